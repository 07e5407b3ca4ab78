// Stand-in for Minecraft's BlockPos: an integer block position, with a mutable cursor.
package net.minecraft.core;

import net.minecraft.util.Mth;

public class BlockPos {
    protected int x;
    protected int y;
    protected int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos relative(Direction direction) {
        return offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    public BlockPos above() {
        return relative(Direction.UP);
    }

    public BlockPos below() {
        return relative(Direction.DOWN);
    }

    public BlockPos immutable() {
        return this;
    }

    public double distSqr(BlockPos other) {
        double dx = x - other.getX();
        double dy = y - other.getY();
        double dz = z - other.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && x == p.getX() && y == p.getY() && z == p.getZ();
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        // Prints x,y,z, where Minecraft's BlockPos prints BlockPos{x=..., y=..., z=...}. The world
        // line in Main shows this shorter form.
        return x + "," + y + "," + z;
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos set(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(x, y, z);
        }
    }
}
