// Stand-in for Forge 47 (net.minecraftforge), written from this mod's callers.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;

public interface IForgeRegistry<T> {
    Registry<T> registry();
}
