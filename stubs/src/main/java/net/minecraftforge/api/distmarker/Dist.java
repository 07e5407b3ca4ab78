// Stand-in for Forge's Dist: which side a subscriber is for.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
