// Stand-in for Minecraft's ServerLevel: the server's side of a level, known here by its seed.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(long seed) {
        super(false, seed);
    }
}
