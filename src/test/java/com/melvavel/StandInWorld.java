package com.melvavel;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.StandInLoader;
import net.rbk.froglins.Froglins;

/** Shared test fixture: the host loads Froglins and MelvaVel once, then tests build levels and post events. */
final class StandInWorld {
    static {
        StandInLoader.load(Froglins.class, MelvaVel.class);
    }

    private StandInWorld() {
    }

    static ServerLevel level() {
        return new ServerLevel();
    }

    /** Spawns an entity by id ("froglin" means froglins:froglin) at x, 0, z; it joins the level through the host. */
    static Mob spawn(ServerLevel level, String id, double x, double z) {
        ResourceLocation location = id.contains(":") ? new ResourceLocation(id) : new ResourceLocation("froglins", id);
        Mob mob = (Mob) BuiltInRegistries.f_256780_.m_7745_(location).m_20615_(level);
        mob.m_6034_(x, 0.0D, z);
        level.m_7967_(mob);
        return mob;
    }

    static ServerPlayer player(ServerLevel level, ItemLike held, boolean sneaking) {
        ServerPlayer player = new ServerPlayer(level, "Steve");
        player.setItemInHand(InteractionHand.MAIN_HAND, held == null ? ItemStack.f_41583_ : new ItemStack(held));
        player.setShiftKeyDown(sneaking);
        level.m_7967_(player);
        return player;
    }

    /** The player right-clicks the target with the main hand; returns the posted event. */
    static PlayerInteractEvent.EntityInteract interact(ServerPlayer player, Entity target) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    static void tick(ServerLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick();
        }
    }
}
