package com.renvatec.theprotocol;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ModeSelectTest {
    @Test
    void theNoticeOpensOnJoiningAndEachButtonDoesItsPart() throws Exception {
        TestClient client = TestClient.start(SessionState.Mode.UNSET);
        // The first tick must print the notice and nothing else.
        assertEquals("> tick 1\n[screen] Emergency Notice", client.run("tick 1"));
        assertTrue(client.run("click full").endsWith("[screen] closed"));
        assertEquals(SessionState.Mode.FULL, SessionState.mode);
        assertNull(client.mc.screen);

        client = TestClient.start(SessionState.Mode.UNSET);
        client.run("tick 1", "click safe");
        assertEquals(SessionState.Mode.SAFE, SessionState.mode);
        assertNull(client.mc.screen);

        client = TestClient.start(SessionState.Mode.UNSET);
        // Exit stops the game from the notice screen itself.
        assertTrue(client.run("tick 1", "click exit").endsWith("[game] stopped"));
        assertFalse(client.mc.isRunning());
    }
}
