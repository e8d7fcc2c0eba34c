/*
 * Drives the mod's client through the GameTest harness, covering restraint letters and prompts on
 * the HUD, the tying progress bar, earplug muffling of played sounds, and inventory syncs that
 * reach the client before the player they describe. Every test acts on the harness player, whose
 * client runs in this JVM. Setup repositions him, resets client state and ticks once. Teardown
 * unties him, resyncs his inventory and sends an empty labor packet, so HUD state from one test
 * does not carry into the next. sound and zero build the stand-alone sound used for the music
 * check.
 */
package com.renmevio.remake.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.labor.PacketSyncLaborProgress;
import com.renmevio.remake.network.sync.PacketSyncInventory;
import com.renmevio.remake.state.PlayerBindState;
import java.lang.reflect.Proxy;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J83 HUD overlays (J29's tying bar), J68 earplugs on the client (a sound played on the server), J87 sync of players the client does not know yet. Uses Dev. */
class HudAndSyncTest extends GameTest {
    /**
     * The harness player, fetched again before each test; release acts on this same reference, so
     * it must still name the player the test used.
     */
    ServerPlayer dev;

    @BeforeEach
    void atThreeThousand() {
        dev = game().player;
        // x 3000.5 keeps this class's players away from the command tests, which use x 1000.5 to
        // 1040.5; the players added below use z 18.5 to 24.5, a few blocks from Dev.
        dev.m_6021_(3000.5, 64, 20.5);
        Minecraft.m_91087_().m_91152_(null);
        // One tick lets the new position and the client reset settle before the test body runs.
        game().tick(1);
    }

    @AfterEach
    void release() {
        // Runs after every test, tied or not, so each test starts with an untied Dev; the sync
        // after it is what carries the cleared state to the client, as the first test itself
        // shows.
        PlayerBindState.getInstance(dev).untie(false);
        com.renmevio.remake.network.sync.SyncManager.syncInventory(dev);
        // A progress packet built with no arguments is sent to drop the labor task the first test
        // put on the HUD.
        ModNetwork.sendToPlayer(new PacketSyncLaborProgress(), dev);
        Minecraft.m_91087_().f_91077_ = null;
    }

    @Test
    void hudShowsOwnRestraintsUntiePromptAndLaborTask() {
        run(dev, "/renmevio tie Dev");
        run(dev, "/renmevio gag Dev");
        // Each of Dev's own restraints shows as a letter: B once tied, G once gagged.
        assertTrue(game().hud().containsAll(List.of("B", "G")));
        PlayerBindState.getInstance(dev).untie(false);
        // The untie only reaches the HUD after this sync, so the check below must follow it.
        com.renmevio.remake.network.sync.SyncManager.syncInventory(dev);
        assertFalse(game().hud().contains("B"));

        ServerPlayer tied = newPlayer("Tied", false);
        tied.m_6021_(3000.5, 64, 22.5);
        run(dev, "/renmevio tie " + tied.m_7755_().getString());
        game().tick(1); // the client is sent him
        game().aim(dev, tied, null); // the crosshair on the client's copy of him
        // The untie prompt shows only while the crosshair is on a tied player; the whole HUD is
        // the failure message.
        assertTrue(String.join("\n", game().hud()).contains("Untie"), game().hud().toString());

        // Only the task text is checked; the numbers are passed as given.
        ModNetwork.sendToPlayer(new PacketSyncLaborProgress("Mine 10 iron ore", 3, 10, 25), dev);
        String hud = String.join("\n", game().hud());
        assertTrue(hud.contains("Mine 10 iron ore"), hud);
    }

    @Test
    void tyingBarFollowsTheTaskFrameByFrame() {
        ServerPlayer bob = newPlayer("Bob", false);
        bob.m_6021_(3000.5, 64, 18.5);
        game().hold(dev, new ItemStack(ModItems.getBind(com.renmevio.remake.items.base.BindVariant.ROPES)));
        game().aim(dev, bob, null);
        game().useOn(dev, bob);
        game().tick(56); // 2 whole seconds of the 5 s tying time (40%), the bar eased in each frame
        // The bar is the HUD line ending in %; if no bar is drawn, "none" reaches parseInt below
        // and fails with that text.
        String bar = game().hud().stream().filter(s -> s.endsWith("%")).findFirst().orElse("none");
        game().useOnBlock(dev, dev.m_20183_().m_7495_()); // stops tying
        // The bar was read before tying stopped, so emptying the hand here does not affect the
        // value.
        game().hold(dev, ItemStack.f_41583_);
        // Passes for any reading from 37 to 43 %, the leeway the per-frame easing needs.
        assertEquals(40, Integer.parseInt(bar.replace("%", "")), 3, bar);
    }

    @Test
    void earplugsMuffleGameSoundsButNotMusic() {
        run(dev, "/renmevio putearplugs Dev");
        // A hostile-category sound played on the server side at volume 1.0 must reach Dev's client
        // and be wrapped there.
        game().level.m_5594_(null, dev.m_20183_().m_7918_(4, 0, 0), net.minecraft.sounds.SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0f, 1.0f);
        // The music proxy goes straight to the client's sound system, with no server step.
        Minecraft.m_91087_().m_91106_().m_120367_(sound(SoundSource.MUSIC));
        List<SoundInstance> played = Minecraft.m_91087_().m_91106_().playedForHost();
        // The hostile sound is second to last and the music last, in the order they were played.
        SoundInstance hostile = played.get(played.size() - 2), music = played.get(played.size() - 1);
        assertTrue(hostile instanceof MuffledSoundInstance);
        // The server played it at volume 1.0, so the muffled volume must equal the configured
        // multiplier itself, within 1e-4.
        assertEquals(ModConfig.CLIENT.earplugVolumeMultiplier.get().floatValue(), hostile.m_7769_(), 1e-4);
        assertFalse(music instanceof MuffledSoundInstance);
    }

    @Test
    void syncForAPlayerNotYetSeenIsAppliedOnceThePlayerArrives() {
        // Created but not yet added to the player list, so Dev's client has no copy when the
        // packet comes; nanoTime modulo 1000 adds a suffix from 0 to 999 to the name.
        ServerPlayer late = new ServerPlayer(game().server, game().level, "Late" + System.nanoTime() % 1000);
        // Seven slots of empty stacks rather than null, with a medical gag in slot 1; the isGagged
        // check at the end relies on that slot.
        ItemStack[] inventory = new ItemStack[7];
        java.util.Arrays.fill(inventory, ItemStack.f_41583_);
        inventory[1] = new ItemStack(ModItems.MEDICAL_GAG.get());
        // Sent to Dev about Late while Late is still unknown to the client, which must hold the
        // sync until he arrives.
        ModNetwork.sendToPlayer(new PacketSyncInventory(late.m_20148_(), inventory), dev);

        late.m_6021_(3000.5, 64, 24.5);
        game().server.m_6846_().addPlayer(late);
        // Six ticks for the client to receive the new player and apply the held sync.
        game().tick(6);
        net.minecraft.world.entity.player.Player copy = Minecraft.m_91087_().f_91073_.m_46003_(late.m_20148_());
        // The copy must be another player's client entity, and it must carry the gag from the
        // early packet.
        assertTrue(copy instanceof net.minecraft.client.player.RemotePlayer && PlayerBindState.getInstance(copy).isGagged());
    }

    @Test
    void syncQueuedOnAnyTickIsRetriedUntilThePlayerArrives() {
        ItemStack[] inventory = new ItemStack[7];
        java.util.Arrays.fill(inventory, ItemStack.f_41583_);
        inventory[1] = new ItemStack(ModItems.MEDICAL_GAG.get());
        List<ServerPlayer> late = new java.util.ArrayList<>();
        for (int i = 0; i < 2; i++) { // queued on two ticks in a row: at least one is not a multiple of five
            late.add(new ServerPlayer(game().server, game().level, "Slow" + i + System.nanoTime() % 1000));
            ModNetwork.sendToPlayer(new PacketSyncInventory(late.get(i).m_20148_(), inventory), dev);
            game().tick(1);
        }
        game().tick(10); // tried and not found yet
        for (ServerPlayer p : late) {
            p.m_6021_(3000.5, 64, 24.5);
            game().server.m_6846_().addPlayer(p);
        }
        // Ten more ticks after both join, so the retries can find them.
        game().tick(10);
        for (ServerPlayer p : late) {
            // The player's name is the failure message, showing which of the two was missed.
            assertTrue(PlayerBindState.getInstance(Minecraft.m_91087_().f_91073_.m_46003_(p.m_20148_())).isGagged(), p.m_7755_().getString());
        }
    }

    /** A plain sound of the given category, as the game would play. */
    static SoundInstance sound(SoundSource source) {
        // A dynamic proxy answers SoundInstance methods by name. It returns the given category for
        // m_8070_, 1.0f for m_7769_ and m_7783_, and a fixed location for m_7904_. equals and
        // hashCode go by identity, and every other method returns a zero value.
        return (SoundInstance) Proxy.newProxyInstance(SoundInstance.class.getClassLoader(), new Class<?>[] {SoundInstance.class},
            (proxy, m, args) -> switch (m.getName()) {
                case "m_8070_" -> source;
                case "m_7769_", "m_7783_" -> 1.0f;
                case "toString" -> "sound " + source;
                case "hashCode" -> System.identityHashCode(proxy);
                // Identity equality matches the identity hash above, keeping the equals and
                // hashCode contract.
                case "equals" -> proxy == args[0];
                case "m_7904_" -> new net.minecraft.resources.ResourceLocation("minecraft", "entity.zombie.ambient");
                // Any other method gets the zero value zero picks for its return type.
                default -> zero(m.getReturnType());
            });
    }

    /**
     * Covers boolean, int, double and float; every other type, object types included, gets null.
     */
    static Object zero(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == double.class) return 0.0;
        if (type == float.class) return 0f;
        return null;
    }
}
