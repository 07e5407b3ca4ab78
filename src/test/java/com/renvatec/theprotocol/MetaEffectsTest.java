package com.renvatec.theprotocol;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;

import com.mojang.blaze3d.platform.Window;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class MetaEffectsTest {
    @Test
    void thePopupShakesTheWindowTurnsThePlayerAndIsRestored() throws Exception {
        TestClient client = TestClient.start(SessionState.Mode.FULL);
        Window window = client.mc.getWindow();
        int x = window.getX();
        int y = window.getY();
        float yaw = client.player().getYRot();

        client.run("/protocol test meta");
        assertEquals(900, window.getWidth());
        assertEquals(520, window.getHeight());
        assertEquals(GLFW.GLFW_TRUE, GLFW.glfwGetWindowAttrib(window.getWindow(), GLFW.GLFW_FLOATING));
        // The popup is recentred on the old 854x480 window: (854 - 900) / 2 = -23 and (480 - 520)
        // / 2 = -20, clamped at 0.
        int popupX = Math.max(0, x + (854 - 900) / 2);
        int popupY = Math.max(0, y + (480 - 520) / 2);

        Set<String> places = new HashSet<>();
        // More than one distinct position over ten ticks counts as shaking.
        for (int i = 0; i < 10; i++) {
            client.run("tick 1");
            places.add(window.getX() + "," + window.getY());
        }
        assertTrue(places.size() > 1, "shaking");
        assertNotEquals(yaw, client.player().getYRot());

        // After 135 ticks in total the shaking has stopped, with the window resting at its popup
        // position.
        client.run("tick 125");
        assertEquals(popupX + "," + popupY, window.getX() + "," + window.getY());
        // Reset restores the original position and size and clears the floating attribute.
        client.run("/protocol test reset");
        assertEquals(x + "," + y + " 854x480", window.getX() + "," + window.getY() + " " + window.getWidth() + "x" + window.getHeight());
        assertEquals(GLFW.GLFW_FALSE, GLFW.glfwGetWindowAttrib(window.getWindow(), GLFW.GLFW_FLOATING));
    }

    @Test
    void theClipboardWarningComesAfterTheToxicRainInFullModeOnly() throws Exception {
        for (SessionState.Mode mode : new SessionState.Mode[]{SessionState.Mode.SAFE, SessionState.Mode.FULL}) {
            TestClient client = TestClient.start(mode);
            // A known value is placed in the clipboard so that any overwrite can be seen.
            client.mc.keyboardHandler.setClipboard("clean");
            // From a counter of 1, this reaches 6120 with the clipboard untouched. The change must
            // come on the very next tick, after the rain at 6000.
            client.run("tick 6119");
            assertEquals("clean", client.mc.keyboardHandler.getClipboard());
            client.run("tick 1");
            assertEquals(mode == SessionState.Mode.FULL ? "DO NOT OPEN THE DOOR" : "clean", client.mc.keyboardHandler.getClipboard());
        }
    }
}
