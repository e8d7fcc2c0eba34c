/*
 * Checks the mod's startup and core rules: registries, configs, the /renmevio command, the
 * prisoner manager, the gag-range config, the collar-resistance game rule, the creative tab and
 * spawn egg, and the choke effect. Players are placed along z at x 1010.5 by at. Any test that
 * changes a config value, game rule or game mode puts it back in a finally block, so a failed
 * assertion does not leak into later tests.
 */
package com.renmevio.remake.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.items.ItemChokeCollar;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.state.PlayerBindState;
import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import org.junit.jupiter.api.Test;

/** J1-J6: bootstrap, server start, config, game rules, creative tab + spawn egg, choke effect. */
class CoreSetupTest extends GameTest {

    /**
     * Places the player at x 1010.5, y 64 and the given z, and returns it for chaining.
     */
    private static ServerPlayer at(ServerPlayer p, double z) {
        p.teleportTo(p.serverLevel(), 1010.5, 64, z, 0, 0);
        return p;
    }

    /**
     * The name is compared with the creative screen's text, where each listed item appears after
     * two spaces.
     */
    private static String name(Item item) {
        return new ItemStack(item).m_41786_().getString();
    }

    /**
     * Looks up an item by its path in the renmevio namespace.
     */
    private static Item item(String id) {
        return BuiltInRegistries.ITEM.m_7745_(new ResourceLocation("renmevio", id));
    }

    @Test
    void modLoadsItsRegistriesConfigsAndServerHooks() {
        // Calling game() first makes sure the game is started before the registries are read.
        game();
        // J1: deferred registers filled, configs registered
        assertEquals(ModItems.getBind(com.renmevio.remake.items.base.BindVariant.ROPES), item("ropes"));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.m_7804_(new ResourceLocation("renmevio", "damsel")));
        assertEquals(ModEffects.CHOKE.get(), BuiltInRegistries.MOB_EFFECT.m_7745_(new ResourceLocation("renmevio", "choke")));
        // Collects the config types registered under the mod id; both SERVER and CLIENT must be
        // present.
        List<net.minecraftforge.fml.config.ModConfig.Type> types = ModLoadingContext.get().getConfigs().stream()
            .filter(c -> c.getModId().equals("renmevio")).map(c -> c.getType()).collect(Collectors.toList());
        assertTrue(types.contains(net.minecraftforge.fml.config.ModConfig.Type.SERVER) && types.contains(net.minecraftforge.fml.config.ModConfig.Type.CLIENT));
        // J2: server start registered /renmevio and made the prisoner manager
        assertTrue(game().server.m_129892_().getDispatcher().getRoot().getChild("renmevio") != null);
        assertTrue(PrisonerManager.get(game().level) != null);
    }

    @Test
    void serverConfigGagRangeDecidesWhoHearsAGaggedPlayer() {
        ServerPlayer op = at(newPlayer("Op", true), 0);
        // Gagged is at z 100 and the listener at z 106, 6 blocks apart, so a range of 3 silences
        // the speaker and a range of 10 does not.
        ServerPlayer gagged = at(newPlayer("Gagged", false), 100);
        ServerPlayer listener = at(newPlayer("Ear", false), 106);
        run(op, "/renmevio gag " + gagged.m_7755_().getString());
        ForgeConfigSpec.DoubleValue range = ModConfig.SERVER.gagRange.get("cloth");
        try {
            range.set(3.0);
            listener.clearReceivedMessages();
            game().chat(gagged, "hello there");
            assertTrue(messages(listener).isEmpty());
            range.set(10.0);
            game().chat(gagged, "hello there");
            // At range 10 exactly one line arrives, in the usual angle-bracket chat form; only its
            // prefix is checked because the text after it may be muffled.
            assertEquals(1, messages(listener).size());
            assertTrue(messages(listener).get(0).startsWith("<" + gagged.m_7755_().getString() + "> "));
        } finally {
            // Restores the configured default even when an assertion above fails.
            range.set(range.getDefault());
        }
    }

    @Test
    void gameRuleResistanceIsWhatANewCollarStartsWith() {
        ServerPlayer op = at(newPlayer("Op", true), 4);
        ServerPlayer target = at(newPlayer("Target", false), 6);
        assertEquals(List.of("Gamerule resistanceCollar is now set to: 77"), run(op, "/gamerule resistanceCollar 77"));
        try {
            run(op, "/renmevio collar " + target.m_7755_().getString());
            // A collar put on after the rule change starts with resistance 77.
            assertEquals(77, PlayerBindState.getInstance(target).getCurrentCollarResistance());
            ServerPlayer pet = at(newPlayer("Pet", false), 5);
            run(op, "/renmevio tie " + pet.m_7755_().getString());
            game().hold(op, new ItemStack(ModItems.CHOKE_COLLAR.get()));
            game().useOn(op, pet);
            assertEquals(77, PlayerBindState.getInstance(pet).getCurrentCollarResistance(), "a choke collar too");
        } finally {
            // Puts the rule back to 100 whether or not the checks passed.
            run(op, "/gamerule resistanceCollar 100");
        }
    }

    @Test
    void creativeTabListsTheKitButNotAdminToolsAndTheEggSpawnsADamsel() {
        // Saves the client player's position so it can be restored at the end.
        net.minecraft.world.phys.Vec3 was = game().player.m_20182_();
        ServerPlayer dev = at(game().player, 8);
        dev.m_150109_().m_6211_();
        game().slot(dev, 0);
        game().minecraft.m_91152_(null); // keys reach the game with no screen open
        run(dev, "/gamemode creative");
        try {
            game().key("inventory");
            // Opens the mod's creative tab by clicking its label.
            assertTrue(game().click("RenmeVio!"));
            List<String> screen = game().screen();
            for (Item shown : List.of(item("ropes"), ModItems.DAMSEL_SPAWN_EGG.get())) assertTrue(screen.contains("  " + name(shown)));
            for (Item hidden : List.of(ModItems.TASER.get(), ModItems.ADMIN_WAND.get(), ModItems.DEBUG_WAND.get(),
                    ModItems.CELL_KEY.get(), ModItems.SHOCK_COLLAR_AUTO.get())) {
                assertFalse(screen.contains("  " + name(hidden)), name(hidden));
            }
            assertTrue(game().click(name(ModItems.DAMSEL_SPAWN_EGG.get())));
            game().press(256);
            // The click on the egg's entry left the egg in the selected slot 0, and it is used on
            // the block below the player's row.
            game().useOnBlock(dev, new BlockPos(1012, 63, 8)); // with the egg the click gave
        } finally {
            // Presses the same key again, returns to survival and empties the inventory, so later
            // tests start in a known state even after a failure.
            game().press(256);
            run(dev, "/gamemode survival");
            dev.m_150109_().m_6211_();
        }
        // Exactly one damsel must be within 4 blocks; it is removed afterwards so it cannot affect
        // other tests.
        List<Entity> spawned = game().near(dev, 4).stream().filter(e -> e instanceof EntityDamsel).collect(Collectors.toList());
        assertEquals(1, spawned.size());
        spawned.forEach(Entity::m_146870_);
        dev.m_6021_(was.f_82479_, was.f_82480_, was.f_82481_);
    }

    @Test
    void chokeDrainsAirAndHurtsButNeverKillsAMasteredPlayer() {
        ServerPlayer free = at(newPlayer("Free", false), 20);
        ServerPlayer pet = at(newPlayer("Pet", true), 30);
        run(pet, "/renmevio mastertest");            // pet gets the master's choke collar
        ItemStack collar = PlayerBindState.getInstance(pet).getCurrentCollar();
        ((ItemChokeCollar) collar.m_41720_()).setChoking(collar, true);
        // The free player is choked for 400 ticks at level 0, while the pet's health is set to 3
        // so a short choke could bring it to zero.
        free.m_7292_(new MobEffectInstance(ModEffects.CHOKE.get(), 400, 0));
        pet.m_21153_(3.0F);

        game().tick(60);
        // After 60 ticks the free player's air value has dropped below 100.
        assertTrue(free.m_20146_() < 100, "air " + free.m_20146_());
        game().tick(200);
        assertTrue(free.m_21223_() < 16.0F);
        assertTrue(pet.m_21023_(ModEffects.CHOKE.get()));
        // The pet still has the effect but its health has stopped at exactly 1.0, so choking a
        // mastered player never kills.
        assertEquals(1.0F, pet.m_21223_());
        // Removes the master that mastertest placed near the pet.
        game().near(pet, 10).stream().filter(e -> e instanceof EntityMaster).forEach(Entity::m_146870_);
    }
}
