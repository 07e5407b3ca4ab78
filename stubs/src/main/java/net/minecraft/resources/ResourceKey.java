// Stand-in for Minecraft's ResourceKey: the id of a registry entry such as a dimension.
package net.minecraft.resources;

public final class ResourceKey<T> {
    private final ResourceLocation location;

    public ResourceKey(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() {
        return location;
    }
}
