package com.renvatec.theprotocol;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HallucinationTest {
    /**
     * The save sign is matched only by its prefix.
     */
    private static final String[] SIGNS = {"[RADIO: DISTRESS]", "[INVENTORY] Data corruption detected.",
            "[TIME] Clock synchronization lost.", "[SYSTEM] World save"};

    private static TestClient tunedAndLate(SessionState.Mode mode) throws Exception {
        TestClient client = TestClient.start(mode);
        // The bread lands in slot 1 next to the radio in slot 0. A single use tunes the radio
        // before the late broadcast.
        client.run("give minecraft:bread", "useon 2 1 2", "use", "/protocol test broadcast late");
        return client;
    }

    @Test
    void fullModeHearsVoicesCorruptsTheInventoryDesyncsTheClockAndFakesSaves() throws Exception {
        TestClient client = tunedAndLate(SessionState.Mode.FULL);
        long dayBefore = client.mc.level.getDayTime();
        String out = "";
        int ticks = 0;
        // This ticks one at a time until the inventory corruption starts, with a cap of 400 ticks.
        while (SessionState.inventoryCorruptionTicks == 0 && ticks < 400) {
            out += client.run("tick 1");
            ticks++;
        }
        assertTrue(client.run("inventory").matches("(?s).*\\[inventory] 1: (DO NOT OPEN|UNSAFE OBJECT|IT KNOWS|RULE 3 BREACHED)(\n.*)?"));
        // Day time must advance by exactly the ticks run plus the desync offset. The offset is at
        // least 1200 in either direction.
        assertEquals(dayBefore + ticks + SessionState.clockDesyncOffset, client.mc.level.getDayTime());
        assertTrue(Math.abs(SessionState.clockDesyncOffset) >= 1200);

        // Within 120 more ticks the corruption is over and the real item name is back.
        out += client.run("tick 120");
        assertTrue(client.run("inventory").contains("[inventory] 1: Bread"));
        for (String sign : SIGNS) {
            assertTrue(out.contains(sign), sign);
        }
    }

    @Test
    void safeModeHasNoneOfThem() throws Exception {
        // SAFE mode must show none of the signs across the same 400 ticks.
        String out = tunedAndLate(SessionState.Mode.SAFE).run("tick 400");
        for (String sign : SIGNS) {
            assertFalse(out.contains(sign), sign);
        }
    }
}
