// Stand-in for Minecraft's Font: a Java2D monospaced font the size of the game's.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class Font {
    private final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);
    private final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(awtFont);

    public int width(String text) {
        return metrics.stringWidth(text);
    }

    java.awt.Font awtFont() {
        return awtFont;
    }

    int ascent() {
        return metrics.getAscent();
    }
}
