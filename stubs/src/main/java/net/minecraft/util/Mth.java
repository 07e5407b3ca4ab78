// Stand-in for Minecraft's Mth: the math helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }
}
