// Stand-in for Minecraft's Blocks: the blocks of the stand-in world, registered by id.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    public static final Block AIR = register("air", new Block(false));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(true));
    public static final Block COBBLESTONE = register("cobblestone", new Block(true));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(true));
    public static final Block GLASS = register("glass", new Block(true));
    public static final Block GLASS_PANE = register("glass_pane", new Block(true));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock());
    public static final Block CHEST = register("chest", new Block(false));
    public static final Block FURNACE = register("furnace", new Block(true));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(true));
    public static final Block RED_BED = register("red_bed", new BedBlock());

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
    }
}
