// Stand-in for Minecraft's IntegratedServer: the single-player server and its overworld.
package net.minecraft.client.server;

import net.minecraft.server.level.ServerLevel;

public class IntegratedServer {
    private final ServerLevel overworld;

    public IntegratedServer(long seed) {
        this.overworld = new ServerLevel(seed);
    }

    public ServerLevel overworld() {
        return overworld;
    }
}
