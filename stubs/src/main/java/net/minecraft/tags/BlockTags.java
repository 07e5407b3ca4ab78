// Stand-in for Minecraft's BlockTags: the planks tag.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    /**
     * Only oak planks, unlike Minecraft's tag.
     */
    public static final TagKey<Block> PLANKS = new TagKey<>(ResourceLocation.withDefaultNamespace("planks"),
            Set.of("minecraft:oak_planks"));

    private BlockTags() {
    }
}
