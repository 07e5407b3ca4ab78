package com.renvatec.theprotocol;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;

/** Starts the stand-in client as its start does and drives it with the start's input lines. */
final class TestClient {
    final Main main;
    final Minecraft mc;

    private TestClient(Main main) {
        this.main = main;
        this.mc = main.minecraft();
    }

    /** A fresh game; with a mode, it is chosen on the notice screen and one more tick hands out the radio. */
    static TestClient start(SessionState.Mode mode) throws Exception {
        // SessionState is static and shared by every test in the JVM, so it is reset before each
        // new game.
        SessionState.mode = SessionState.Mode.UNSET;
        SessionState.resetForWorldJoin();
        // Each game gets its own directory under target, so files written at an ending never leak
        // into another test.
        File gameDirectory = Files.createTempDirectory(Path.of("target"), "run-").toFile();
        TestClient client = new TestClient(Main.start(Main.DEFAULT_SEED, gameDirectory));
        if (mode != SessionState.Mode.UNSET) {
            // The first tick opens the notice, the click picks the mode, and the second tick hands
            // out the radio.
            client.run("tick 1", "click " + (mode == SessionState.Mode.FULL ? "full" : "safe"), "tick 1");
        }
        return client;
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) {
        // The transcript only grows, so only the entries added by these lines are returned.
        int from = mc.transcript().size();
        for (String line : lines) {
            main.run(line);
        }
        return String.join("\n", mc.transcript().subList(from, mc.transcript().size()));
    }

    LocalPlayer player() {
        return mc.player;
    }
}
