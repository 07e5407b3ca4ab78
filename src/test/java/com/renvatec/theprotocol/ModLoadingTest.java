package com.renvatec.theprotocol;

import static org.junit.jupiter.api.Assertions.*;

import com.renvatec.theprotocol.content.OldRadioItem;
import com.renvatec.theprotocol.content.ProtocolItems;

import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

class ModLoadingTest {
    @Test
    void theModIsFoundConstructedAndItsRadioCommandsAndHandlersRegistered() throws Exception {
        // The registry entry is read before start, so the check below proves the mod built its own
        // item during start.
        Item before = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("theprotocol", "old_radio"));
        TestClient client = TestClient.start(SessionState.Mode.UNSET);

        assertInstanceOf(OldRadioItem.class, ProtocolItems.OLD_RADIO.get());
        assertNotSame(before, ProtocolItems.OLD_RADIO.get());
        // An UNSET start shows the notice on the first tick.
        assertTrue(client.run("tick 1").contains("[screen] Emergency Notice"));
        assertTrue(client.run("/protocol help").contains("[chat] [Protocol] Commands:"));
    }
}
