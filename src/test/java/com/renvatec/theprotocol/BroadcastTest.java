package com.renvatec.theprotocol;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import com.renvatec.theprotocol.client.ProtocolClientEvents;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

class BroadcastTest {
    @Test
    void broadcastsFollowTheAnchorAndTheBreachAndFalseAllClearFollowTheLateOne() throws Exception {
        // Starting in SAFE takes two ticks, and status then reports ticks=1. Using the chest at 2
        // 1 2 registers the anchor that the broadcasts follow.
        TestClient client = TestClient.start(SessionState.Mode.SAFE);
        client.run("useon 2 1 2");

        // This brings the session counter from 1 to 1400.
        String primary = client.run("tick 1399");
        assertTrue(primary.contains("[chat] [OFFICIAL ANNOUNCER] Attention citizens. This is the Central Civil Defense Alert Control Center."));
        for (String rule : new String[]{"1: Secure all windows. Do not look down from a window.", "2: Do not leave your residence.",
                "3: Do not open the door for anyone.", "4: Do not contact authorities.",
                "5: If knocking or unnatural sounds are heard, move away from windows.",
                "20: Do not make eye contact. Cover your eyes if encountered."}) {
            assertTrue(primary.contains("[chat] [GUIDELINE] Rule " + rule), rule);
        }

        // The counter is now 14399, and by then the manual has drifted to its top level, 3.
        String drifting = client.run("tick 12999");
        assertTrue(drifting.contains("[chat] [MANUAL UPDATE] Text integrity mismatch detected."));
        assertTrue(drifting.contains("Rule 4: Do not contact authorities. If entry occurs without opening, escape through a window."));
        assertEquals(3, SessionState.manualDriftLevel);

        // This single extra tick, reaching 14400, is what brings the late broadcast and the
        // breach.
        String late = client.run("tick 1");
        assertTrue(late.contains("[chat] [DISTRESSED VOICE] You can't stay there! Everyone watching this - get out now!"));
        // Only listed hostile types that are targeting this player count as breach mobs.
        long mobs = client.mc.level.entitiesForRendering().stream().filter(e -> e instanceof Mob mob
                && Set.of("minecraft:zombie", "minecraft:skeleton", "minecraft:spider", "minecraft:creeper", "minecraft:husk")
                .contains(mob.getType().toString()) && mob.getTarget() == client.player()).count();
        assertTrue(mobs >= 8, "breach mobs: " + mobs);
        assertInstanceOf(RemotePlayer.class, client.mc.level.getEntity(SessionState.mirrorEntityId));
        Entity enderman = client.mc.level.getEntity(SessionState.peripheralEntityId);
        assertEquals("minecraft:enderman", enderman.getType().toString());
        // The late broadcast also applies the popup: 900 pixels wide and floating.
        assertEquals(900, client.mc.getWindow().getWidth());
        assertEquals(GLFW.GLFW_TRUE, GLFW.glfwGetWindowAttrib(client.mc.getWindow().getWindow(), GLFW.GLFW_FLOATING));

        // The false all-clear arrives 1800 ticks after the late broadcast, and its correction 900
        // ticks after that.
        String allClear = client.run("tick 1800");
        assertTrue(allClear.contains("[chat] [GUIDELINE] Rule 14: This manual is part of a drill."));
        assertTrue(SessionState.falseAllClearActive);
        assertTrue(client.run("tick 900").contains("[chat] [OFFICIAL ANNOUNCER] Correction: previous all-clear invalid."));
        assertFalse(SessionState.falseAllClearActive);
    }

    @Test
    void eachRuleDriftsAtItsOwnLevel() throws Exception {
        Method compose = ProtocolClientEvents.class.getDeclaredMethod("composeRuleLine", int.class, int.class);
        compose.setAccessible(true);
        // This maps each rule number to the first drift level at which its text changes.
        Map<Integer, Integer> driftsAt = Map.of(1, 2, 2, 3, 3, 2, 4, 1, 5, 1, 20, 3);
        driftsAt.forEach((rule, level) -> {
            try {
                String plain = (String) compose.invoke(null, rule, 0);
                // A rule's text must stay plain below its level, change at its level, and then
                // stay fixed up to level 3.
                assertEquals(plain, compose.invoke(null, rule, level - 1), "rule " + rule);
                assertNotEquals(plain, compose.invoke(null, rule, level), "rule " + rule);
                assertEquals(compose.invoke(null, rule, level), compose.invoke(null, rule, 3), "rule " + rule);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        // At the top drift level, rule 14 is replaced outright by this line.
        assertEquals("Await further instructions.", compose.invoke(null, 14, 3));
    }
}
