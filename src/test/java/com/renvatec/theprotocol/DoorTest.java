package com.renvatec.theprotocol;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DoorTest {
    @Test
    void openingTheDoorAfterAnAnchorEndsTheSession() throws Exception {
        TestClient client = TestClient.start(SessionState.Mode.SAFE);
        // Without an anchor, the door produces nothing beyond the echoed command.
        assertEquals("> useon 0 1 -4", client.run("useon 0 1 -4"));

        String out = client.run("useon 2 1 2", "useon 0 1 -4");
        // NO SIGNAL is printed before the chat line that names the cause.
        assertTrue(out.contains("[actionbar] NO SIGNAL\n[chat] The door was opened."));
        assertTrue(SessionState.terminating);
    }

    @Test
    void theDoorDuringTheFalseAllClearResumesTheBreachAndIsRemembered() throws Exception {
        TestClient client = TestClient.start(SessionState.Mode.SAFE);
        // The late scenario plus 1800 ticks puts the session inside the false all-clear.
        client.run("/protocol test scenario late", "tick 1800");
        assertTrue(SessionState.falseAllClearActive);

        // Here the door does not end the session. It ends the false all-clear and contaminates the
        // shelter.
        assertTrue(client.run("useon 0 1 -4").contains("[chat] All-clear was counterfeit."));
        assertFalse(SessionState.terminating);
        assertFalse(SessionState.falseAllClearActive);
        assertEquals(SessionState.ShelterGrade.CONTAMINATED, SessionState.shelterGrade);
        assertTrue(client.run("tick 45").contains("[actionbar] [MEMORY] "));
    }
}
