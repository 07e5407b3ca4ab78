// Stand-in for Minecraft's ParticleTypes: smoke and ash.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleOptions SMOKE = new ParticleOptions("smoke");
    public static final ParticleOptions ASH = new ParticleOptions("ash");

    private ParticleTypes() {
    }
}
