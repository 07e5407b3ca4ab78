/*
 * Entry point the mod loader builds under the id "theprotocol". Its constructor passes the mod
 * event bus from the loading context to ProtocolItems.register, and the class also exposes one
 * shared logger.
 */
package com.renvatec.theprotocol;

import com.mojang.logging.LogUtils;
import com.renvatec.theprotocol.content.ProtocolItems;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(ProtocolMod.MODID)
public final class ProtocolMod {
    /**
     * Mod id used by the annotation, and the namespace under which ModeSelectScreen looks up its
     * notice text.
     */
    public static final String MODID = "theprotocol";
    public static final Logger LOGGER = LogUtils.getLogger();

    public ProtocolMod(FMLJavaModLoadingContext context) {
        IEventBus modBus = context.getModEventBus();
        ProtocolItems.register(modBus);
    }
}
