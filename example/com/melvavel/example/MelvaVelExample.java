/*
 * Builds a small world and posts the events the mods react to, then reads back what changed. It
 * loads both mod classes, adds a player and three mobs from the froglins registry, and sets the
 * player sneaking. The player then offers one item to each of two froglins, and the level ticks
 * five times. The first froglin is rendered into a RecordingBufferSource. Last, it prints the
 * player's messages, the MelvaVelBefriended flag, max health, navigation goal and speed, and the
 * distinct textures drawn. spawn and offer are the only helpers, and offer depends on the sneaking
 * state set earlier in main.
 */
package com.melvavel.example;

import com.melvavel.MelvaVel;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.RecordingBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.StandInLoader;
import net.rbk.froglins.Froglins;

/** Plays the host's part: loads Froglins and MelvaVel, has a player tame a froglin, ticks, renders, prints what the mod did. */
public final class MelvaVelExample {
    public static void main(String[] args) {
        // Loading runs before anything else touches the registry that spawn reads from.
        StandInLoader.load(Froglins.class, MelvaVel.class);
        ServerLevel level = new ServerLevel();
        ServerPlayer player = new ServerPlayer(level, "Steve");
        level.m_7967_(player);
        Mob tamed = spawn(level, "froglin", 12.0, 0.0);
        Mob other = spawn(level, "froglin", -3.0, 2.0);
        spawn(level, "tropical_froglin", 4.0, -4.0);

        // Sneaking is set once and stays on for both offers, since offer changes only the held
        // item.
        player.setShiftKeyDown(true);
        offer(player, tamed, Items.f_42780_);  // sweet berries: the froglin's offering
        offer(player, other, Items.f_42533_);  // cocoa beans: the tropical froglin's, not this one's
        // The results below are read only after these ticks, so they include anything the mods do
        // on tick.
        for (int i = 0; i < 5; i++) {
            level.tick();
        }
        RecordingBufferSource buffers = new RecordingBufferSource();
        EntityRenderDispatcher.render(tamed, new PoseStack(), buffers);

        PathNavigation navigation = tamed.m_21573_();
        System.out.println("Player messages: " + player.getMessages());
        System.out.println("Tamed froglin befriended: " + tamed.getPersistentData().m_128471_("MelvaVelBefriended"));
        System.out.println("Tamed froglin max health: " + tamed.m_21233_());
        // Prints "the player" only when navigation aims at that exact player object; otherwise it
        // prints the target position.
        System.out.println("Tamed froglin sent to: " + (navigation.getTargetEntity() == player ? "the player"
                : navigation.getTargetPos()) + " at speed " + navigation.getSpeed());
        // distinct() collapses repeats, so a texture used by several draws is listed once.
        System.out.println("Textures drawn: " + buffers.draws().stream().map(draw -> draw.type().texture()).distinct().toList());
        // Negated, so true here means the MelvaVelBefriended lookup came back false for the
        // froglin offered the other species' item.
        System.out.println("Other froglin stays wild: " + !other.getPersistentData().m_128471_("MelvaVelBefriended"));
    }

    private static Mob spawn(ServerLevel level, String id, double x, double z) {
        // Only ids in the froglins namespace resolve here, and the cast to Mob throws
        // ClassCastException if the type creates some other entity.
        Mob mob = (Mob) BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation("froglins", id)).m_20615_(level);
        mob.m_6034_(x, 0.0, z);
        level.m_7967_(mob);
        return mob;
    }

    private static void offer(ServerPlayer player, Mob target, Item item) {
        // The item goes into the main hand before posting, and the event names the main hand too,
        // so listeners that read the held item see it.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target));
    }
}
