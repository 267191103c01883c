// Stand-in for Minecraft 1.20.1 (net.minecraft), written from this mod's callers.
package net.minecraft.world.item.alchemy;

public class Potion {
    private final String name;

    Potion(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
