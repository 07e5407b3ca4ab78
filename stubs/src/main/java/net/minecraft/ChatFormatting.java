// Stand-in for Minecraft's ChatFormatting: the styles the mod names (printed text ignores them).
package net.minecraft;

public enum ChatFormatting {
    DARK_GREEN,
    DARK_RED,
    GOLD,
    GRAY,
    DARK_GRAY,
    GREEN,
    AQUA,
    RED,
    BOLD,
    ITALIC
}
