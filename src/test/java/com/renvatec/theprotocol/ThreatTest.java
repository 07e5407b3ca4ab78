package com.renvatec.theprotocol;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

class ThreatTest {
    @Test
    void theWindowThreatEscalatesOverTheAudioLayers() throws Exception {
        TestClient client = TestClient.start(SessionState.Mode.SAFE);
        // 700 ticks with an anchor run the window threat through all four of its stages.
        String out = client.run("useon 2 1 2", "tick 700");
        int knock = out.indexOf("[actionbar] [WINDOW] Knocking detected.");
        int scratch = out.indexOf("[actionbar] [WINDOW] Scratching pattern detected.");
        int impact = out.indexOf("[actionbar] [WINDOW] Impact detected on glass.");
        int silhouette = out.indexOf("[chat] [WINDOW] Silhouette confirmed.");
        // Requiring 0 <= knock also proves knocking occurred; the chain then proves the rest
        // appeared in order.
        assertTrue(0 <= knock && knock < scratch && scratch < impact && impact < silhouette, out);
        // Each audio layer is identified by its own volume: 0.2 low, 0.26 mid and 0.34 high.
        assertTrue(out.matches("(?s).*\\[sound] minecraft:(ambient.cave|block.chain.step|block.beacon.deactivate) 0.2 .*"), "low layer");
        assertTrue(out.matches("(?s).*\\[sound] minecraft:(entity.enderman.ambient|entity.ghast.hurt|entity.phantom.ambient"
                + "|block.respawn_anchor.charge) 0.26 .*"), "mid layer");
        assertTrue(out.matches("(?s).*\\[sound] minecraft:(entity.lightning_bolt.thunder|block.glass.break|entity.wither.spawn"
                + "|entity.warden.nearby_closer) 0.34 .*"), "high layer");
    }

    @Test
    void thePeripheralEndermanHidesWhenLookedAt() throws Exception {
        TestClient client = TestClient.start(SessionState.Mode.SAFE);
        client.run("/protocol test anchor set", "/protocol test breach");
        Entity enderman = client.mc.level.getEntity(SessionState.peripheralEntityId);
        Vec3 to = enderman.position().subtract(client.player().getEyePosition());
        // Yaw is atan2(-dx, dz) and pitch is atan2(-dy, horizontal distance), which faces the eyes
        // straight at the enderman.
        float yaw = (float) Math.toDegrees(Math.atan2(-to.x, to.z));
        float pitch = (float) Math.toDegrees(Math.atan2(-to.y, Math.hypot(to.x, to.z)));

        // With the back turned and pitch level, the enderman stays visible.
        client.run("look " + (yaw + 180) + " 0", "tick 1");
        assertFalse(enderman.isInvisible());
        client.run("look " + yaw + " " + pitch, "tick 1");
        assertTrue(enderman.isInvisible());
        // A second breach must remove the earlier enderman.
        client.run("/protocol test breach");
        assertNull(client.mc.level.getEntity(enderman.getId()), "the first enderman stays beside the new one");
    }

    @Test
    void theMirrorRepeatsThePose24TicksLateThenTurnsAway() throws Exception {
        TestClient client = TestClient.start(SessionState.Mode.SAFE);
        client.run("/protocol test anchor set", "/protocol test breach");
        RemotePlayer mirror = (RemotePlayer) client.mc.level.getEntity(SessionState.mirrorEntityId);
        List<Float> poses = new ArrayList<>();
        // The player's yaw is set to i * 7 on each tick, and the mirror replays the yaw from 24
        // ticks earlier. For example, at i = 30 it shows 42.
        for (int i = 0; i < 40; i++) {
            poses.add(i * 7f);
            client.run("look " + i * 7 + " 0", "tick 1");
            if (i >= 24) {
                assertEquals(poses.get(i - 24), mirror.getYRot(), "tick " + i);
            }
        }

        assertTrue(client.run("tick 200").contains("[chat] [USER]: It's not me outside."));
        // The last look is 39 * 7 = 273, so the mirror must read 453 exactly, with no wrapping.
        assertEquals(client.player().getYRot() + 180f, mirror.getYRot());
    }
}
