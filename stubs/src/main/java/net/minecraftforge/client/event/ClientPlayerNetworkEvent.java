// Stand-in for Forge's ClientPlayerNetworkEvent: LoggingIn is posted when the player joins a world.
package net.minecraftforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    private final LocalPlayer player;

    public ClientPlayerNetworkEvent(LocalPlayer player) {
        this.player = player;
    }

    public LocalPlayer getPlayer() {
        return player;
    }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(LocalPlayer player) {
            super(player);
        }
    }
}
