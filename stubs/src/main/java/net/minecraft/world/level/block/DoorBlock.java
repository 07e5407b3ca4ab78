// Stand-in for Minecraft's DoorBlock: a door with FACING.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class DoorBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing", Direction.NORTH);

    public DoorBlock() {
        super(true, FACING);
    }
}
