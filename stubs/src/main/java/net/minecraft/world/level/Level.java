// Stand-in for Minecraft's Level: blocks in a map over flat grass at y=0, entities, and time.
package net.minecraft.world.level;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.withDefaultNamespace("overworld"));
    public static final int MIN_Y = -64;

    public final boolean isClientSide;
    private final long seed;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private int topY = 0;
    private long gameTime;
    private long dayTime;

    public Level(boolean isClientSide, long seed) {
        this.isClientSide = isClientSide;
        this.seed = seed;
    }

    public long getSeed() {
        return seed;
    }

    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) {
            return state;
        }
        return (pos.getY() == 0 ? Blocks.GRASS_BLOCK : Blocks.AIR).defaultBlockState();
    }

    public boolean setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos.immutable(), state);
        topY = Math.max(topY, pos.getY());
        // Returns true even when nothing changes, whereas Minecraft returns false for an unchanged
        // or out-of-range block.
        return true;
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
    }

    /**
     * Ignores the heightmap type and counts any non-air block, so leaves raise the result, unlike
     * MOTION_BLOCKING_NO_LEAVES in Minecraft.
     */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = topY; y >= MIN_Y; y--) {
            if (!getBlockState(new BlockPos(x, y, z)).isAir()) {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public boolean isNight() {
        long time = Math.floorMod(dayTime, 24000L);
        return time >= 13000L && time < 23000L;
    }

    public void tickTime() {
        gameTime++;
        dayTime++;
    }

    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        return true;
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getId());
    }

    public Collection<Entity> entitiesForRendering() {
        return entities.values();
    }
}
