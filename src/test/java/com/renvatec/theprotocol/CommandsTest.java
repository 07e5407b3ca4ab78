package com.renvatec.theprotocol;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CommandsTest {
    /**
     * Each expected line only has to appear somewhere in the output. On failure, the message shows
     * the command and the full output.
     */
    private static void answers(TestClient client, String command, String... expected) {
        String out = client.run(command);
        for (String line : expected) {
            assertTrue(out.contains(line), command + " -> " + out);
        }
    }

    @Test
    void helpStatusModeAndUnknownSubcommands() throws Exception {
        TestClient client = TestClient.start(SessionState.Mode.SAFE);
        answers(client, "/protocol help", "[chat] [Protocol] Commands:", "[chat] /protocol test broadcast <primary|late>");
        // Only the tick after the mode choice is counted, so a fresh session shows ticks=1.
        answers(client, "/protocol status", "[chat] [Protocol] mode=SAFE, ticks=1,");
        answers(client, "/protocol mode full", "[chat] [Protocol] mode set to FULL");
        assertEquals(SessionState.Mode.FULL, SessionState.mode);
        // Setting UNSET makes the very next tick reopen the mode notice.
        answers(client, "/protocol mode unset", "[chat] [Protocol] mode set to UNSET");
        answers(client, "tick 1", "[screen] Emergency Notice");
        answers(client, "/protocol mode safe", "[chat] [Protocol] mode set to SAFE");
        assertEquals(SessionState.Mode.SAFE, SessionState.mode);
        // An unknown subcommand and a bare "test" get the same error.
        answers(client, "/protocol nonsense", "Unknown or incomplete command");
        answers(client, "/protocol test", "Unknown or incomplete command");
    }

    @Test
    void testSubcommandsSetTheSessionUp() throws Exception {
        TestClient client = TestClient.start(SessionState.Mode.SAFE);
        // SAFE mode offers exactly one candidate, USER.
        answers(client, "/protocol test friends", "[chat] [Protocol] friend name candidates: 1", "[chat] [Protocol] - USER");
        answers(client, "/protocol test toxicrain on", "[chat] [Protocol] toxic rain = true");
        assertTrue(SessionState.toxicRainStarted);
        answers(client, "/protocol test toxicrain off", "[chat] [Protocol] toxic rain = false");
        assertFalse(SessionState.toxicRainStarted);
        answers(client, "/protocol test anchor set", "[chat] [Protocol] anchor = true");
        assertTrue(SessionState.anchorRegistered);
        answers(client, "/protocol test anchor clear", "[chat] [Protocol] anchor = false");
        assertFalse(SessionState.anchorRegistered);
        answers(client, "/protocol test broadcast primary", "[OFFICIAL ANNOUNCER] Attention citizens. This is the Central",
                "[chat] [Protocol] primary broadcast triggered");
        answers(client, "/protocol test broadcast late", "[DISTRESSED VOICE] You can't stay there!",
                "[chat] [Protocol] late broadcast triggered");
        answers(client, "/protocol test meta", "[chat] [Protocol] meta effects triggered");
        assertTrue(SessionState.popupApplied);
        // Reset clears the popup and the anchor, and also empties the friend-name cache checked
        // below.
        answers(client, "/protocol test reset", "[chat] [Protocol] session state reset");
        assertFalse(SessionState.popupApplied || SessionState.anchorRegistered);
        answers(client, "/protocol test friends", "[chat] [Protocol] friend name cache is empty");
        answers(client, "/protocol test breach", "[chat] [Protocol] breach sequence triggered");
        assertTrue(SessionState.breachSpawned);
        // Opening the notice screen puts the mode back to UNSET.
        answers(client, "/protocol test screen", "[screen] Emergency Notice");
        assertEquals(SessionState.Mode.UNSET, SessionState.mode);
        answers(client, "/protocol test terminate", "[chat] Manual termination command.", "[chat] [Protocol] termination triggered");
        assertTrue(SessionState.terminating);
    }

    @Test
    void scenariosStepThroughTheSession() throws Exception {
        TestClient client = TestClient.start(SessionState.Mode.SAFE);
        answers(client, "/protocol test scenario intro", "[chat] [Protocol] Scenario: intro");
        // The intro scenario prints the incident signature on the next tick, not at once.
        answers(client, "tick 1", "Incident signature:");
        answers(client, "/protocol test scenario anchor", "[OFFICIAL ANNOUNCER] Attention citizens. This is the Central",
                "[chat] [Protocol] Scenario: anchor");
        // The anchor scenario grants APPROVED directly, whereas a normal chest anchor starts at
        // TEMPORARY.
        assertEquals(SessionState.ShelterGrade.APPROVED, SessionState.shelterGrade);
        answers(client, "/protocol test scenario late", "[DISTRESSED VOICE] You can't stay there!", "[chat] [Protocol] Scenario: late");
        answers(client, "/protocol test scenario breach", "[chat] [Protocol] Scenario: breach");
        assertTrue(SessionState.breachSpawned);
        answers(client, "/protocol test scenario ending", "[chat] Scenario forced ending.");
        // The forced ending needs 81 ticks to show NO SIGNAL and stop the game.
        answers(client, "tick 81", "[screen] NO SIGNAL", "[game] stopped");
    }
}
