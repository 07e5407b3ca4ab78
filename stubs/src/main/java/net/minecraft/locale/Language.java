// Stand-in for Minecraft's Language: en_us texts read from assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, Map<String, String>> byNamespace = new HashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    public String getOrDefault(String key) {
        String[] parts = key.split("\\.");
        // The namespace is the second key segment: "item.foo.bar" reads assets/foo; Minecraft
        // loads every language file together.
        String namespace = parts.length > 1 ? parts[1] : "minecraft";
        return byNamespace.computeIfAbsent(namespace, Language::load).getOrDefault(key, key);
    }

    private static Map<String, String> load(String namespace) {
        String path = "assets/" + namespace + "/lang/en_us.json";
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return Map.of();
            }
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() { }.getType());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
