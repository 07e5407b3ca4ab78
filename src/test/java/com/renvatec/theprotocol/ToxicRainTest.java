package com.renvatec.theprotocol;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.world.effect.MobEffects;

class ToxicRainTest {
    @Test
    void toxicRainHurtsUnderOpenSkyOnly() throws Exception {
        TestClient client = TestClient.start(SessionState.Mode.SAFE);
        client.run("/protocol test toxicrain on", "tick 80");
        // After 80 ticks at the start position there must be no effects and no particles, so the
        // rain must depend on where the player stands.
        assertTrue(client.player().getActiveEffectsMap().isEmpty());
        assertEquals(0, client.mc.level.getParticleCount());

        // Forty ticks at 12 1 0 must bring all three effects and some particles.
        client.run("tp 12 1 0", "tick 40");
        assertTrue(client.player().hasEffect(MobEffects.HUNGER));
        assertTrue(client.player().hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(client.player().hasEffect(MobEffects.BLINDNESS));
        assertTrue(client.mc.level.getParticleCount() > 0);
    }
}
