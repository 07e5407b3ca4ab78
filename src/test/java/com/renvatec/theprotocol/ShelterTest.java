package com.renvatec.theprotocol;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;

import com.renvatec.theprotocol.client.ProtocolClientEvents;

import org.junit.jupiter.api.Test;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

class ShelterTest {
    @Test
    void aChestInsideTheHouseRegistersTheAnchorButNotInTheOpen() throws Exception {
        TestClient client = TestClient.start(SessionState.Mode.SAFE);
        // At 12 1 0 the player stands in the open, so the same chest use registers nothing.
        String out = client.run("tp 12 1 0", "useon 2 1 2");
        assertFalse(out.contains("House Anchor registered."));
        assertFalse(SessionState.anchorRegistered);

        out = client.run("tp 0.5 1 0.5", "useon 2 1 2");
        // A newly registered anchor always starts at TEMPORARY.
        assertTrue(out.contains("[actionbar] House Anchor registered.\n[chat] Shelter Grade: TEMPORARY"));
        assertEquals(SessionState.ShelterGrade.TEMPORARY, SessionState.shelterGrade);
        // The anchor records 0 1 0, not the clicked position 2 1 2.
        assertEquals(new BlockPos(0, 1, 0), SessionState.anchorPos);
    }

    @Test
    void aBedIsRefusedBeforeAnAnchorAndBrokenWholeAfter() throws Exception {
        TestClient client = TestClient.start(SessionState.Mode.SAFE);
        // The bed goes to slot 1, and before any anchor exists it is refused.
        String out = client.run("give minecraft:red_bed", "select 1", "useon 2 1 2");
        assertTrue(out.contains("[actionbar] This location is not recognized as shelter."));
        assertFalse(SessionState.anchorRegistered);

        client.run("select 0", "useon -2 1 2");
        assertTrue(SessionState.anchorRegistered);
        // After an anchor exists, the bed is broken whole: both of its halves are gone.
        assertTrue(client.run("useon 2 1 -1").contains("[actionbar] You do not feel safe here."));
        assertTrue(client.mc.level.isEmptyBlock(new BlockPos(2, 1, -1)));
        assertTrue(client.mc.level.isEmptyBlock(new BlockPos(2, 1, -2)));
    }

    @Test
    void theGradeRisesNearTheAnchorThenTurnsContaminatedAsScentBuilds() throws Exception {
        TestClient client = TestClient.start(SessionState.Mode.SAFE);
        client.run("useon 2 1 2", "tick 100");
        // 100 ticks beside the anchor give a scent of 12 + 5 * 4 = 32.
        assertEquals(12 + 5 * 4, SessionState.anchorScent);

        String out = client.run("tick 800");
        // The indexOf check alone would pass with APPROVED missing (-1), so the next line requires
        // APPROVED to be present.
        assertTrue(out.indexOf("Shelter Grade: APPROVED") < out.indexOf("Shelter Grade: CONTAMINATED"), out);
        assertTrue(out.indexOf("Shelter Grade: APPROVED") >= 0);
        assertTrue(out.contains("[actionbar] Anchor scent saturation critical."));
        assertEquals(SessionState.ShelterGrade.CONTAMINATED, SessionState.shelterGrade);
    }

    @Test
    void farFromTheAnchorPanicSetsIn() throws Exception {
        TestClient client = TestClient.start(SessionState.Mode.SAFE);
        // Spending 200 ticks 40 blocks from the anchor brings panic, with nausea and weakness.
        String out = client.run("useon 2 1 2", "tp 40 1 0", "tick 200");
        assertTrue(out.contains("[actionbar] Distance from anchor increasing. Panic response engaged."));
        assertTrue(client.player().hasEffect(MobEffects.CONFUSION));
        assertTrue(client.player().hasEffect(MobEffects.WEAKNESS));
    }

    @Test
    void theShelterScanNeedsSolidBuiltRoofedSurroundings() throws Exception {
        BlockPos center = new BlockPos(0, 1, 0);
        assertTrue(scan(floorAndRoof(Blocks.COBBLESTONE, true), center));
        assertFalse(scan(floorAndRoof(Blocks.COBBLESTONE, false), center), "open sky");
        assertFalse(scan(floorAndRoof(Blocks.GRASS_BLOCK, true), center), "too few built blocks");
        assertFalse(scan(floorAndRoof(Blocks.CHEST, true), center), "too few solid blocks");
        // At y=100 there is nothing around the center, so the scan fails even with the floor
        // below.
        assertFalse(scan(floorAndRoof(Blocks.COBBLESTONE, true), new BlockPos(0, 100, 0)), "nothing around");
    }

    /**
     * The level is a 21x21 floor at y=0, plus, when a roof is asked for, a single plank at 0 3 0
     * over the center column. It has no walls.
     */
    private static ClientLevel floorAndRoof(Block floor, boolean roof) {
        ClientLevel level = new ClientLevel(1L);
        for (int x = -10; x <= 10; x++) {
            for (int z = -10; z <= 10; z++) {
                level.setBlock(new BlockPos(x, 0, z), floor.defaultBlockState());
            }
        }
        if (roof) {
            level.setBlock(new BlockPos(0, 3, 0), Blocks.OAK_PLANKS.defaultBlockState());
        }
        return level;
    }

    private static boolean scan(Level level, BlockPos center) throws Exception {
        // This reaches the private scan by reflection, so renaming it or changing its parameters
        // breaks this helper.
        Method scan = ProtocolClientEvents.class.getDeclaredMethod("passesShelterScan", Level.class, BlockPos.class);
        scan.setAccessible(true);
        return (boolean) scan.invoke(null, level, center);
    }
}
