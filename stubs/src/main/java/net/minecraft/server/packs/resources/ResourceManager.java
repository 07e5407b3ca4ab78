// Stand-in for Minecraft's ResourceManager: reads assets/<namespace>/<path> from the classpath.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    public BufferedReader openAsReader(ResourceLocation location) throws IOException {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new FileNotFoundException(location.toString());
        }
        return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
}
