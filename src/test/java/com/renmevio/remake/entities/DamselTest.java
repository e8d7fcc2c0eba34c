/*
 * Tests damsel NPCs in a running game using the NpcTestSupport helpers. Each test puts a fresh
 * player on its own row and summons the NPC a set number of blocks east with /summon. It then
 * advances the server with game().tick and checks distances, chat lines, bind and gag items, or
 * saved tag data. The captive test needs a kidnapper summoned one block from the damsel to catch
 * her before the player is moved close.
 */
package com.renmevio.remake.entities;

import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.GagVariant;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.items.base.ItemGag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class DamselTest extends NpcTestSupport {

    @Test
    void damselFleesFromAStranger() {
        ServerPlayer stranger = playerAtOwnRow("Stranger", true);
        // She is summoned 3 blocks east, so a measured gap above 5 after 60 ticks means she moved
        // off by more than 2 blocks.
        EntityDamsel damsel = summon(stranger, "damsel", 3);
        game().tick(60);
        assertTrue(damsel.m_20270_(stranger) > 5, "damsel ran away: " + damsel.m_20270_(stranger));
    }

    @Test
    void capturedDamselCallsANearbyPlayerForHelp() {
        ServerPlayer op = playerAtOwnRow("Op", true);
        EntityDamsel damsel = summon(op, "damsel", 30);
        EntityKidnapper kidnapper = summon(op, "kidnapper", 31);
        // The damsel is at 30 and the kidnapper at 31, one block apart and far from the player.
        // The loop waits at most 600 ticks and stops as soon as the kidnapper holds a captive.
        for (int i = 0; i < 60 && !kidnapper.hasCaptives(); i++) game().tick(10);
        assertTrue(damsel.isCaptive());
        // Old messages are cleared so only lines sent after the capture count, and the player is
        // then set 4 blocks from the damsel along x.
        op.clearReceivedMessages();
        op.m_6021_(damsel.m_20185_() - 4, 64, damsel.m_20189_());
        game().tick(200);
        String name = op.m_7755_().getString();
        // A matching line must start with the damsel's name in angle brackets, name the player and
        // contain "help" in any case.
        assertTrue(messages(op).stream().anyMatch(m -> m.startsWith("<" + damsel.getDamselName() + ">")
                && m.contains(name) && m.toLowerCase().contains("help")), joined(op));
    }

    @Test
    void clientCopyOfATiedDamselShowsHerBind() {
        ServerPlayer dev = game().player;
        // The client's own player is used because the check reads the client level, and it is put
        // on a fresh row with the same formula as playerAtOwnRow.
        dev.m_6021_(5000.5, 64, 200.5 + 60 * nextZ++);
        EntityDamsel damsel = summon(dev, "damsel", 2);
        run(dev, "/renmevio npc tie");
        game().tick(1);
        // One tick lets the tie reach the client; the client copy is looked up by the server
        // entity's id.
        EntityDamsel copy = (EntityDamsel) game().minecraft.f_91073_.m_6815_(damsel.m_19879_());
        assertNotSame(damsel, copy);
        assertEquals(damsel.getCurrentBind().m_41720_(), copy.getCurrentBind().m_41720_());
        assertFalse(copy.getCurrentBind().m_41619_());
    }

    @Test
    void shinyDamselKeepsItsVariantAndHasARainbowName() {
        ServerPlayer op = playerAtOwnRow("Op", true);
        EntityDamselShiny shiny = summon(op, "damsel_shiny", 4);
        String variant = shiny.getShinyVariantName();
        assertFalse(variant.isEmpty());
        Component name = shiny.m_5446_();
        assertEquals(shiny.getDamselName(), name.getString());
        // The rainbow name needs one sibling per character, and the first two siblings must differ
        // in the compared style value.
        assertEquals(shiny.getDamselName().length(), name.m_7360_().size());
        assertNotEquals(name.m_7360_().get(0).m_7383_().m_131135_(), name.m_7360_().get(1).m_7383_().m_131135_());

        // The shiny damsel is saved into a tag and loaded into a new entity of the same type, so
        // the check covers the saved form of the variant.
        CompoundTag saved = new CompoundTag();
        shiny.m_7380_(saved);
        EntityDamselShiny copy = (EntityDamselShiny) shiny.m_6095_().m_20615_(game().level);
        copy.m_7378_(saved);
        assertEquals(variant, copy.getShinyVariantName());
    }

    @Test
    void lockedBindAndGagStayOnADamselWhenOthersAreUsedOnHer() {
        ServerPlayer op = playerAtOwnRow("Op", true);
        EntityDamsel damsel = summon(op, "damsel", 2);
        run(op, "/renmevio npc tie");
        // The tie command put ropes on her, and both the ropes and the ball gag are locked before
        // any other item is tried.
        ItemStack ropes = damsel.getCurrentBind(), gag = new ItemStack(ModItems.getGag(GagVariant.BALL_GAG));
        ((ILockable) ropes.m_41720_()).setLocked(ropes, true);
        ((ItemGag) gag.m_41720_()).setLocked(gag, true);
        game().hold(op, gag);
        game().useOn(op, damsel);
        game().hold(op, new ItemStack(ModItems.getBind(BindVariant.CHAIN)));
        game().useOn(op, damsel);
        // The chain was used on her after the locked ropes, so the ropes must still be the current
        // bind.
        assertSame(ModItems.getBind(BindVariant.ROPES), damsel.getCurrentBind().m_41720_(), "the locked ropes stay on");
        game().hold(op, new ItemStack(ModItems.getGag(GagVariant.TAPE_GAG)));
        game().useOn(op, damsel);
        assertSame(ModItems.getGag(GagVariant.BALL_GAG), damsel.getCurrentGag().m_41720_(), "the locked gag stays on");
    }
}
