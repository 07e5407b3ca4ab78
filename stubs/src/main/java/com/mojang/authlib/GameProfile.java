// Stand-in for authlib's GameProfile: an id, a name and its properties.
package com.mojang.authlib;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;
    private final Map<String, String> properties = new HashMap<>();

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * A plain map, unlike authlib's PropertyMap of Property values.
     */
    public Map<String, String> getProperties() {
        return properties;
    }
}
