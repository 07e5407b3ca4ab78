// Stand-in for Minecraft's Screen: a titled screen with its buttons, laid out at the GUI size.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Font font;
    public int width;
    public int height;
    private final List<Button> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        renderables.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends Button> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return widget;
    }

    public List<Button> children() {
        return renderables;
    }

    /**
     * Draws the buttons alone, while Minecraft's Screen.render draws a background before its
     * renderables.
     */
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (Button button : renderables) {
            button.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public boolean isPauseScreen() {
        return true;
    }
}
