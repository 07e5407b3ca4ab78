// Stand-in for Minecraft's client: the player, level, screen and window, and the lines the host prints.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static Minecraft instance;

    public final File gameDirectory;
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public MultiPlayerGameMode gameMode;
    private final Window window = new Window(854, 480, "Minecraft* 1.21.1");
    private final ResourceManager resourceManager = new ResourceManager();
    private final List<String> transcript = new ArrayList<>();
    private IntegratedServer singleplayerServer;
    private boolean running = true;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void joinSingleplayer(ClientLevel level, LocalPlayer player, long seed) {
        this.singleplayerServer = new IntegratedServer(seed);
        this.level = level;
        this.player = player;
        this.gameMode = new MultiPlayerGameMode(this);
    }

    /**
     * Lays every screen out at the fixed 427x240 size and never calls removed() on the screen it
     * replaces. Minecraft instead derives the size from the window's GUI scale and calls
     * removed().
     */
    public void setScreen(Screen screen) {
        Screen previous = this.screen;
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
            say("[screen] " + screen.getTitle().getString());
        } else if (previous != null) {
            say("[screen] closed");
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        if (running) {
            running = false;
            say("[game] stopped");
        }
    }

    public void say(String line) {
        transcript.add(line);
        System.out.println(line);
    }

    public List<String> transcript() {
        return transcript;
    }
}
