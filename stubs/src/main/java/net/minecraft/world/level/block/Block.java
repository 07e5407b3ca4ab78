// Stand-in for Minecraft's Block: whether it blocks motion, and its default state.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final boolean blocksMotion;
    private final BlockState defaultState;

    public Block(boolean blocksMotion, Property<?>... properties) {
        this.blocksMotion = blocksMotion;
        Map<Property<?>, Object> values = new LinkedHashMap<>();
        for (Property<?> property : properties) {
            values.put(property, property.defaultValue());
        }
        this.defaultState = new BlockState(this, values);
    }

    public boolean blocksMotion() {
        return blocksMotion;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
