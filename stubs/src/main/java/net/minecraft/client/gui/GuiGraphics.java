// Stand-in for Minecraft's GuiGraphics: fills and centred text drawn into an image with Java2D, no OpenGL.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;

public class GuiGraphics {
    private final Graphics2D graphics;

    public GuiGraphics(Graphics2D graphics) {
        this.graphics = graphics;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        graphics.setFont(font.awtFont());
        graphics.setColor(new Color(color, true));
        graphics.drawString(text, x - font.width(text) / 2, y + font.ascent());
    }
}
