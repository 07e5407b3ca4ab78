/*
 * Full-black screen with two fixed red and grey text lines. It adds no widgets, ignores Esc and
 * reports itself as a pause screen, so nothing inside this screen lets the player leave it.
 */
package com.renvatec.theprotocol.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class NoSignalScreen extends Screen {
    public NoSignalScreen() {
        super(Component.literal("NO SIGNAL"));
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return true;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(0, 0, this.width, this.height, 0xFF000000);
        // Both lines are centred horizontally, one 10 px above the vertical middle and one 8 px
        // below it.
        guiGraphics.drawCenteredString(this.font, "NO SIGNAL", this.width / 2, this.height / 2 - 10, 0xFFFF2222);
        guiGraphics.drawCenteredString(this.font, "SUBJECT STATUS: TERMINATED", this.width / 2, this.height / 2 + 8, 0xFFBBBBBB);
    }
}
