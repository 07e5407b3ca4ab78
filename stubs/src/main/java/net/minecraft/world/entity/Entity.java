// Stand-in for Minecraft's Entity: id, level, position, rotation and flags.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final int id = NEXT_ID.incrementAndGet();
    private final EntityType<?> type;
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private float yHeadRot;
    private boolean shiftKeyDown;
    private boolean invisible;
    private boolean silent;
    private boolean invulnerable;
    private boolean noGravity;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Seeded from the level seed plus the id, so it is deterministic, whereas Minecraft
        // creates the entity random unseeded.
        this.random = RandomSource.create(level.getSeed() + id);
    }

    public int getId() {
        return id;
    }

    public EntityType<?> getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public RandomSource getRandom() {
        return random;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /**
     * Fixed for every entity and pose, while Minecraft derives it from the entity's dimensions and
     * pose.
     */
    public float getEyeHeight() {
        return 1.62f;
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public float distanceTo(Entity other) {
        return (float) position().subtract(other.position()).length();
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /**
     * Follows the shift flag alone, whereas Minecraft checks for the crouching pose.
     */
    public boolean isCrouching() {
        return shiftKeyDown;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void discard() {
        level.removeEntity(this);
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!silent) {
            // Prints a line through the client instead of playing the sound in the level as
            // Minecraft does.
            Minecraft.getInstance().say("[sound] " + sound.location() + " " + volume + " " + pitch);
        }
    }
}
