// Stand-in for Minecraft's TagKey: a named tag and the ids it holds.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location, Set<String> members) {
    public boolean contains(ResourceLocation id) {
        return id != null && members.contains(id.toString());
    }
}
