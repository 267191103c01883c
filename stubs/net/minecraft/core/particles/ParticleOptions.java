// Stand-in for Minecraft 1.20.1 (net.minecraft), written from this mod's callers.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
