// Stand-in for Forge 47 (net.minecraftforge), written from this mod's callers.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
