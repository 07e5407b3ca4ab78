// Stand-in for Forge's MinecraftForge: the game's event bus, laid anew by the host at each start.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    public static IEventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {
    }
}
