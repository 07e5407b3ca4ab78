package com.renvatec.theprotocol;

import static org.junit.jupiter.api.Assertions.*;

import com.renvatec.theprotocol.content.OldRadioItem;

import org.junit.jupiter.api.Test;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

class OldRadioTest {
    @Test
    void useCyclesTheChannelsAndSneakUseSwitchesThePower() throws Exception {
        TestClient client = TestClient.start(SessionState.Mode.SAFE);
        // The channel order is DISTRESS BAND, FRIENDLINE, NULL FREQUENCY, CIVIL DEFENSE. Four uses
        // end on CIVIL DEFENSE.
        String out = client.run("use");
        assertTrue(out.contains("[actionbar] Tuned to DISTRESS BAND\n[chat] ...anyone... please..."), out);
        out = client.run("use", "use", "use");
        assertTrue(out.indexOf("Tuned to FRIENDLINE") < out.indexOf("Tuned to NULL FREQUENCY"));
        assertTrue(out.indexOf("Tuned to NULL FREQUENCY") < out.indexOf("Tuned to CIVIL DEFENSE"));

        assertTrue(client.run("sneak on", "use").contains("[actionbar] Radio powered off."));
        // A use while powered off prints "silent" and leaves the channel at CIVIL DEFENSE, as the
        // tooltip shows.
        out = client.run("sneak off", "use", "inventory");
        assertTrue(out.contains("[actionbar] The radio is silent."));
        assertTrue(out.contains("[inventory] 0: Old Radio\n[inventory]   It still picks something up.\n"
                + "[inventory]   Use: change channel. Sneak + use: switch power.\n"
                + "[inventory]   Channel: CIVIL DEFENSE\n[inventory]   Power: OFF"), out);
        assertTrue(client.run("sneak on", "use").contains("[actionbar] Radio powered on."));
    }

    @Test
    void theActiveChannelNeedsAPoweredRadioInEitherHand() throws Exception {
        TestClient client = TestClient.start(SessionState.Mode.SAFE);
        client.run("use", "use");
        Inventory inventory = client.player().getInventory();
        ItemStack radio = inventory.items.get(0);
        // Two uses from the starting channel leave index 2.
        assertEquals(2, OldRadioItem.getActiveChannel(client.player()));

        // A radio moved to the off hand still sets the active channel.
        inventory.offhand.set(0, radio);
        inventory.items.set(0, ItemStack.EMPTY);
        assertEquals(2, OldRadioItem.getActiveChannel(client.player()));

        client.run("sneak on");
        // Calling use directly on the off hand while sneaking powers the radio off, and the
        // channel then reads -1.
        radio.getItem().use(client.mc.level, client.player(), InteractionHand.OFF_HAND);
        assertEquals(-1, OldRadioItem.getActiveChannel(client.player()));

        // With no radio in either hand, the channel is also -1.
        inventory.offhand.set(0, ItemStack.EMPTY);
        assertEquals(-1, OldRadioItem.getActiveChannel(client.player()));
    }
}
