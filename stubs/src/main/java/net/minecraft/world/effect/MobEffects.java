// Stand-in for Minecraft's MobEffects: the effects the mod gives.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect MOVEMENT_SLOWDOWN = new MobEffect("slowness");
    public static final MobEffect DIG_SLOWDOWN = new MobEffect("mining_fatigue");
    public static final MobEffect CONFUSION = new MobEffect("nausea");
    public static final MobEffect BLINDNESS = new MobEffect("blindness");
    public static final MobEffect HUNGER = new MobEffect("hunger");
    public static final MobEffect WEAKNESS = new MobEffect("weakness");
    public static final MobEffect INVISIBILITY = new MobEffect("invisibility");

    private MobEffects() {
    }
}
