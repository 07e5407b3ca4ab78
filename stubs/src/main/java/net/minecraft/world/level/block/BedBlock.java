// Stand-in for Minecraft's BedBlock: a two-block bed with FACING and PART.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.Property;

public class BedBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing", Direction.NORTH);
    public static final Property<BedPart> PART = new Property<>("part", BedPart.FOOT);

    public BedBlock() {
        // Only FACING and PART; Minecraft's bed also has OCCUPIED.
        super(false, FACING, PART);
    }
}
