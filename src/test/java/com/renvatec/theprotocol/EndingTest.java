package com.renvatec.theprotocol;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class EndingTest {
    @Test
    void deathShowsNoSignalThenWritesTheForensicFilesAndStops() throws Exception {
        TestClient client = TestClient.start(SessionState.Mode.SAFE);
        // 20 ticks take the counter to 21, so death is detected at 22. At 20 ticks a second, that
        // is shown as 00:01.
        client.run("tick 20");
        assertTrue(client.run("hurt 20", "tick 1").contains("[chat] Health reached zero."));
        // After 79 more ticks the screen shows NO SIGNAL, but no files are written and the game is
        // still running.
        assertTrue(client.run("tick 79").contains("[screen] NO SIGNAL"));
        Path dir = client.mc.gameDirectory.toPath();
        assertFalse(Files.exists(dir.resolve("protocol_aftermath.txt")));
        assertTrue(client.mc.isRunning());

        // The 80th tick after death writes the forensic files and stops the game.
        assertTrue(client.run("tick 1").endsWith("[game] stopped"));
        assertTrue(Files.readString(dir.resolve("protocol_aftermath.txt")).startsWith("SUBJECT: USER"));
        String incident = Files.readString(dir.resolve("protocol_incident_log.txt"));
        assertTrue(incident.contains("IncidentCode: " + SessionState.sessionLoreCode));
        assertTrue(incident.contains("Mode: SAFE"));
        assertTrue(incident.contains("TerminationReason: Health reached zero."));
        assertTrue(Files.readString(dir.resolve("protocol_manual_fragment.txt")).contains("Rule 3: Do not open the door for anyone."));
        String audio = Files.readString(dir.resolve("protocol_audio_timestamps.txt"));
        assertTrue(audio.contains("00:00 intro=true") && audio.contains("current_tick=22 (00:01)"), audio);
    }

    @Test
    void aRegisteredAnchorSurvivesTickingButBreakingTheFloorUnderItEndsTheSession() throws Exception {
        TestClient client = TestClient.start(SessionState.Mode.SAFE);
        // A registered anchor alone does not set off destruction over 40 ticks.
        assertFalse(client.run("useon 2 1 2", "tick 40").contains("House anchor destruction detected."));
        assertFalse(SessionState.terminating);
        // The block at 0 0 0 lies directly under the anchor, which sits at 0 1 0.
        assertTrue(client.run("break 0 0 0", "tick 1").contains("[chat] House anchor destruction detected."));
        assertTrue(SessionState.terminating);
    }
}
