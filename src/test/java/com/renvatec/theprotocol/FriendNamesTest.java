package com.renvatec.theprotocol;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.renvatec.theprotocol.client.SteamNameResolver;

import org.junit.jupiter.api.Test;

class FriendNamesTest {
    /**
     * These are the names resolved from the Steam folder in the test environment, in order.
     */
    private static final List<String> NAMES = List.of("Night Shift Operator", "Marrow", "Quiet Neighbour");

    @Test
    void fullModeTakesSteamNamesAndGhostChatSpeaksAsOne() throws Exception {
        TestClient client = TestClient.start(SessionState.Mode.FULL);
        assertEquals(NAMES, SessionState.friendCandidates);
        String out = client.run("useon 2 1 2", "tick 1");
        // Ghost chat speaks under one of these names, not under USER.
        assertTrue(NAMES.stream().anyMatch(name -> out.contains("[chat] [" + name + "]: ")), out);
    }

    @Test
    void safeModeAndMissingFilesLeaveTheNameUser() throws Exception {
        TestClient client = TestClient.start(SessionState.Mode.SAFE);
        assertEquals(List.of("USER"), SessionState.friendCandidates);
        assertTrue(client.run("useon 2 1 2", "tick 1").contains("[chat] [USER]: "));

        // Moving the Steam folder away makes FULL mode fall back to USER. The finally block moves
        // it back so later tests still find it.
        Path steam = Path.of(System.getenv("ProgramFiles"), "Steam");
        Path hidden = steam.resolveSibling("Steam.hidden");
        Files.move(steam, hidden);
        try {
            TestClient.start(SessionState.Mode.FULL);
            assertEquals(List.of("USER"), SessionState.friendCandidates);
        } finally {
            Files.move(hidden, steam);
        }
    }

    @Test
    void onlyFriendsBlockNamesAreKeptAndEveryNameIsSanitized() {
        // loginusers.vdf: a 27-character persona with a tab and a run of spaces, and one named "user";
        // localconfig.vdf: two friends, and a "name" in the apps block after the friends block closes.
        assertEquals(NAMES, SteamNameResolver.resolveNamesOrDefault());
    }
}
