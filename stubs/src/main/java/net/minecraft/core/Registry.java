// Stand-in for Minecraft's Registry: entries by id both ways; an optional factory answers ids it has not seen.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new HashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Function<ResourceLocation, T> factory;

    public Registry(Function<ResourceLocation, T> factory) {
        this.factory = factory;
    }

    public <V extends T> V register(ResourceLocation id, V value) {
        // A repeated id just replaces the entry, where Minecraft's registry throws on a duplicate
        // key or once frozen.
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public T get(ResourceLocation id) {
        T value = byId.get(id);
        if (value == null && factory != null && (value = factory.apply(id)) != null) {
            register(id, value);
        }
        return value;
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }
}
