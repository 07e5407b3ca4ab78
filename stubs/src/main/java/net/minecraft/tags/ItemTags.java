// Stand-in for Minecraft's ItemTags: the beds tag.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    /**
     * Only the red bed, unlike Minecraft's tag.
     */
    public static final TagKey<Item> BEDS = new TagKey<>(ResourceLocation.withDefaultNamespace("beds"),
            Set.of("minecraft:red_bed"));

    private ItemTags() {
    }
}
