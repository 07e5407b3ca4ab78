/*
 * Holds the mod's deferred item register, whose single entry is an old radio that stacks to one.
 * Register must be given the mod event bus so that Forge creates the items during registration.
 */
package com.renvatec.theprotocol.content;

import com.renvatec.theprotocol.ProtocolMod;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ProtocolItems {
	public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, ProtocolMod.MODID);

	public static final RegistryObject<Item> OLD_RADIO = ITEMS.register("old_radio",
			() -> new OldRadioItem(new Item.Properties().stacksTo(1)));

	private ProtocolItems() {
	}

	public static void register(IEventBus modBus) {
		ITEMS.register(modBus);
	}
}
