/*
 * Checks the mod's hooks into MCA villagers, Wildfire gender data and the Patchouli guide book,
 * all inside a region near x 5000 with negative z. player() gives each new player its own row,
 * summon spawns an entity beside a player and hands back the nearest non-player, and holdUse
 * repeats a use once per tick. After each test, removeEntities clears every non-player entity in
 * the region, so later summons cannot pick up leftovers.
 */
package com.renmevio.remake.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.compat.mca.MCACompat;
import com.renmevio.remake.compat.mca.ai.goals.MCAPanicGoal;
import com.renmevio.remake.compat.mca.ai.goals.MCAStayGoal;
import com.renmevio.remake.compat.mca.personality.MCAMoodManager;
import com.renmevio.remake.compat.mca.personality.MCAPersonality;
import com.renmevio.remake.compat.mca.personality.MCAPersonalityManager;
import com.renmevio.remake.compat.mca.personality.RenmeVioTrait;
import com.renmevio.remake.compat.wildfire.WildfireCompat;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.GagVariant;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.PlayerBindState;
import com.wildfire.main.GenderPlayer;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import org.junit.jupiter.api.Test;

/** Section O at x = 5000, z < 0: MCA and Wildfire are marked installed by GameTest; Patchouli only in its own test. */
class CompatTest extends GameTest {
    /**
     * Shared by every test in the class; each row taken places a player at z = -200.5 - 40 * row,
     * so row 2 is at -280.5, keeping each test's entities far outside summon's 3-block search.
     */
    static int row = 0;

    @org.junit.jupiter.api.AfterEach
    void removeEntities() {
        // The box covers x 4700 to 5300, the full height range and z -3000 to 0, which holds every
        // row; players are kept.
        for (Entity e : game().level.m_6249_(null, new net.minecraft.world.phys.AABB(4700, -64, -3000, 5300, 320, 0),
            e -> !(e instanceof ServerPlayer))) e.m_146870_();
    }

    static ServerPlayer player() {
        ServerPlayer p = newPlayer("Compat", true);
        p.m_6021_(5000.5, 64, -200.5 - 40 * row++);
        return p;
    }

    @SuppressWarnings("unchecked")
    static <T extends Entity> T summon(ServerPlayer p, String type) {
        // Spawns the entity 1.5 blocks along x from the player, at y 64 and the player's z.
        run(p, "/summon " + type + " " + (p.m_20185_() + 1.5) + " 64 " + p.m_20189_());
        // The unchecked cast trusts the caller's target type; a mismatch fails with
        // ClassCastException where the result is assigned, and orElseThrow fails the test if
        // nothing non-player is within 3 blocks.
        return (T) game().near(p, 3).stream().filter(e -> !(e instanceof ServerPlayer)).findFirst().orElseThrow();
    }

    static void holdUse(ServerPlayer p, Entity target, int ticks) {
        // One use followed by one tick each time round, so ticks is the held-use time: 110 to tie,
        // 220 to untie.
        for (int i = 0; i < ticks; i++) { game().useOn(p, target); game().tick(1); }
    }

    @Test
    void mcaVillagerIsTiedWithTheModsRopeAndUntiedByHand() {
        ServerPlayer p = player();
        LivingEntity villager = summon(p, "mca:female_villager");
        I_Kidnapped state = MCACompat.getKidnappedState(villager);
        assertNotNull(state, "kidnapped capability attached");
        // The movement speed is saved before tying, so the untie check can compare against the
        // villager's original value.
        double speed = villager.m_21133_(Attributes.f_22279_);
        game().hold(p, new ItemStack(ModItems.getBind(BindVariant.ROPES)));
        holdUse(p, villager, 110);
        assertTrue(state.isRenmeVio());
        assertTrue(p.m_21205_().m_41619_(), "rope used up");
        p.m_20260_(true);
        holdUse(p, villager, 220);
        assertFalse(state.isRenmeVio());
        assertEquals(speed, villager.m_21133_(Attributes.f_22279_), 1e-9, "untied villager walks at full speed again");
    }

    @Test
    void tiedMcaVillagerStaysPutChangesMoodAndSpeaks() {
        ServerPlayer p = player();
        Mob villager = summon(p, "mca:male_villager");
        int mood = MCAMoodManager.getInstance().getMoodValue(villager);
        MCAPersonality personality = MCAPersonalityManager.getInstance().getPersonality(villager);
        RenmeVioTrait trait = MCAPersonalityManager.getInstance().getTrait(villager);
        p.clearReceivedMessages();
        MCACompat.getKidnappedState(villager).putBindOn(new ItemStack(ModItems.getBind(BindVariant.ROPES)));
        assertTrue(villager.f_21345_.m_148105_().stream().anyMatch(g -> g.m_26015_() instanceof MCAStayGoal));
        if (!personality.isUnpredictable()) { // the mood moves by the personality's and trait's tied values
            assertEquals(mood + RenmeVioTrait.getCombinedMoodTied(personality, trait),
                MCAMoodManager.getInstance().getMoodValue(villager));
        }
        // Putting the bind on should send the player a chat line containing the villager's name.
        assertTrue(joined(p).contains(villager.m_7755_().getString()), joined(p));
    }

    @Test
    void gaggedMcaVillagerMakesNoWelcomeOrSurprisedSound() {
        ServerPlayer dev = game().player; // the client's player hears the sounds
        // Uses the client's own player on the next row instead of creating one, since only it
        // receives the sounds.
        dev.m_6021_(5000.5, 64, -200.5 - 40 * row++);
        Mob villager = summon(dev, "mca:female_villager");
        game().hold(dev, ItemStack.f_41583_);
        // mcaSounds drains the played-sound record, so this call throws away anything played
        // before the check.
        mcaSounds();
        game().useOn(dev, villager);
        game().attack(dev, villager);
        // An ungagged villager plays one sound for the use and one for the attack, in that order.
        assertEquals(List.of("mca:stand_in.welcome", "mca:stand_in.surprised"), mcaSounds());
        I_Kidnapped state = MCACompat.getKidnappedState(villager);
        state.putBindOn(new ItemStack(ModItems.getBind(BindVariant.ROPES)));
        game().hold(dev, new ItemStack(ModItems.getGag(GagVariant.CLOTH_GAG)));
        game().useOn(dev, villager);
        assertTrue(state.isGagged());
        game().tick(20);
        // Drains the record again so that only sounds from the second use and attack are compared.
        mcaSounds();
        float health = villager.m_21223_();
        game().useOn(dev, villager);
        game().attack(dev, villager);
        // The health drop proves the attack landed, so the empty sound list is down to the gag and
        // not a missed hit.
        assertTrue(villager.m_21223_() < health, "hurt");
        assertEquals(List.of(), mcaSounds());
    }

    @Test
    void triggeredPanicRunsToANearbySpot() {
        ServerPlayer p = player();
        PathfinderMob villager = summon(p, "mca:male_villager");
        MCAPanicGoal panic = new MCAPanicGoal(villager, 1.2);
        // The goal is added at priority 0, ahead of the villager's other goals.
        villager.f_21345_.m_25352_(0, panic);
        Vec3 start = villager.m_20182_();
        panic.triggerPanic();
        game().tick(30);
        double moved = villager.m_20182_().m_82554_(start); // to a random spot within 5 blocks, not toward 0 0 0
        assertTrue(moved < 6, "ran " + moved + " blocks");
    }

    static List<String> mcaSounds() {
        // Drains the host's record of played sounds, keeps the play order, turns each into its id
        // string and keeps only ids in the mca namespace.
        return Minecraft.m_91087_().m_91106_().drainPlayedForHost().stream().map(s -> s.m_7904_().toString())
            .filter(id -> id.startsWith("mca:")).toList();
    }

    @Test
    void wildfireGetsTheDamselsGenderAndAStablePhysicsPair() {
        ServerPlayer p = player();
        EntityDamsel damsel = summon(p, "renmevio:damsel");
        assertTrue(WildfireCompat.isLoaded());
        GenderPlayer info = WildfireCompat.getGenderInfo(damsel);
        assertEquals(damsel.getGender().name(), info.getGender().name());
        if (info.getGender() == GenderPlayer.Gender.FEMALE) {
            // A female damsel's bust size must lie between 0.4 and 0.8 inclusive, with breast
            // physics switched on.
            assertTrue(info.getBustSize() >= 0.4f && info.getBustSize() <= 0.8f && info.hasBreastPhysics());
        }
        // Two calls return the same object, so the physics pair is kept per damsel rather than
        // rebuilt on every call.
        assertSame(WildfireCompat.getNpcPhysics(damsel, info), WildfireCompat.getNpcPhysics(damsel, info));
    }

    @Test
    void guideGivesPatchoulisBookWhenPatchouliIsInstalled() {
        ServerPlayer p = player();
        // Patchouli counts as installed only inside this test; the finally block unmarks it so the
        // other tests see it absent again.
        ModList.get().markLoaded("patchouli");
        vazkii.patchouli.api.PatchouliAPI.registerGuideBookItem();
        try {
            game().hold(p, new ItemStack(ModItems.RENMEVIO_GUIDE.get()));
            game().use(p);
            ItemStack book = ItemStack.f_41583_;
            // Searches the main inventory for a stack whose patchouli:book tag is renmevio:guide;
            // if none is found, book stays empty and the assertion fails.
            for (ItemStack s : p.m_150109_().f_35974_) {
                CompoundTag tag = s.m_41783_();
                if (tag != null && "renmevio:guide".equals(tag.m_128461_("patchouli:book"))) book = s;
            }
            assertFalse(book.m_41619_(), "guide book handed out");
        } finally {
            ModList.get().markUnloaded("patchouli");
        }
    }
}
