// Stand-in for Minecraft 1.20.1 (net.minecraft), written from this mod's callers.
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect f_19601_ = new MobEffect("minecraft:instant_health");
    public static final MobEffect f_19614_ = new MobEffect("minecraft:poison");
}
