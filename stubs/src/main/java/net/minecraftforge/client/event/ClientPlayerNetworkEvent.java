// Stand-in for Forge's ClientPlayerNetworkEvent: LoggingIn is posted when the player joins a world.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }
}
