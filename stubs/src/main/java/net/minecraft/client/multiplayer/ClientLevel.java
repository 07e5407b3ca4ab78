// Stand-in for Minecraft's ClientLevel: the client's level, which also counts the particles spawned in it.
package net.minecraft.client.multiplayer;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private int particles;

    public ClientLevel(long seed) {
        super(true, seed);
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles++;
    }

    public int getParticleCount() {
        return particles;
    }
}
