// Stand-in for Minecraft's BlockState: a block with its property values.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean blocksMotion() {
        return block.blocksMotion();
    }

    public boolean is(TagKey<Block> tag) {
        return tag.contains(BuiltInRegistries.BLOCK.getKey(block));
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property.name() + " as it does not exist in " + block);
        }
        return (T) values.get(property);
    }

    public <T> BlockState setValue(Property<T> property, T value) {
        Map<Property<?>, Object> copy = new LinkedHashMap<>(values);
        // Adds the property even when the block lacks it, whereas Minecraft throws
        // IllegalArgumentException.
        copy.put(property, value);
        return new BlockState(block, copy);
    }
}
