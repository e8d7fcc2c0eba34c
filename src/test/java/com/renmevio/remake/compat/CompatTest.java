package com.renmevio.remake.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.compat.mca.MCACompat;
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
import com.renmevio.remake.mixin.MixinMCAOpenAIChatAI;
import com.renmevio.remake.mixin.client.MixinCamera;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.PlayerBindState;
import com.wildfire.main.GenderPlayer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Section O at x = 5000, z < 0: MCA and Wildfire are marked installed by GameTest; Patchouli only in its own test. */
class CompatTest extends GameTest {
    static int row = 0;

    @org.junit.jupiter.api.AfterEach
    void removeEntities() {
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
        run(p, "/summon " + type + " " + (p.m_20185_() + 1.5) + " 64 " + p.m_20189_());
        return (T) game().near(p, 3).stream().filter(e -> !(e instanceof ServerPlayer)).findFirst().orElseThrow();
    }

    static void holdUse(ServerPlayer p, Entity target, int ticks) {
        for (int i = 0; i < ticks; i++) { game().useOn(p, target); game().tick(1); }
    }

    @Test
    void mcaVillagerIsTiedWithTheModsRopeAndUntiedByHand() {
        ServerPlayer p = player();
        LivingEntity villager = summon(p, "mca:female_villager");
        I_Kidnapped state = MCACompat.getKidnappedState(villager);
        assertNotNull(state, "kidnapped capability attached");
        game().hold(p, new ItemStack(ModItems.getBind(BindVariant.ROPES)));
        holdUse(p, villager, 110);
        assertTrue(state.isRenmeVio());
        assertTrue(p.m_21205_().m_41619_(), "rope used up");
        p.m_20260_(true);
        holdUse(p, villager, 220);
        assertFalse(state.isRenmeVio());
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
        assertTrue(joined(p).contains(villager.m_7755_().getString()), joined(p));
    }

    @Test
    void gaggedMcaVillagersChatAiAnswerIsMuffledAndCarriesBondageContext() throws Exception {
        ServerPlayer p = player();
        LivingEntity villager = summon(p, "mca:female_villager");
        I_Kidnapped state = MCACompat.getKidnappedState(villager);
        state.putBindOn(new ItemStack(ModItems.getBind(BindVariant.ROPES)));
        state.putGagOn(new ItemStack(ModItems.getGag(GagVariant.values()[0])));
        MixinMCAOpenAIChatAI mixin = new MixinMCAOpenAIChatAI();

        List<String> parameters = new ArrayList<>();
        Method context = MixinMCAOpenAIChatAI.class.getDeclaredMethod("renmevio$injectBondageContext", Object.class,
            Object.class, String.class, CallbackInfoReturnable.class, Object.class, boolean.class, String.class,
            String.class, long.class, List.class, List.class);
        context.setAccessible(true);
        context.invoke(mixin, p, villager, "hi", null, null, false, "P", "V", 0L, List.of(), parameters);
        assertFalse(parameters.isEmpty(), "bondage context added to the prompt");

        CallbackInfoReturnable<Optional<String>> answer = new CallbackInfoReturnable<>("answer", true, Optional.of("Hello there, how are you?"));
        Method muffle = MixinMCAOpenAIChatAI.class.getDeclaredMethod("renmevio$transformGaggedResponse", Object.class,
            Object.class, String.class, CallbackInfoReturnable.class);
        muffle.setAccessible(true);
        muffle.invoke(mixin, p, villager, "hi", answer);
        assertNotEquals("Hello there, how are you?", answer.getReturnValue().orElseThrow());
    }

    @Test
    void wildfireGetsTheDamselsGenderAndAStablePhysicsPair() {
        ServerPlayer p = player();
        EntityDamsel damsel = summon(p, "renmevio:damsel");
        assertTrue(WildfireCompat.isLoaded());
        GenderPlayer info = WildfireCompat.getGenderInfo(damsel);
        assertEquals(damsel.getGender().name(), info.getGender().name());
        if (info.getGender() == GenderPlayer.Gender.FEMALE) {
            assertTrue(info.getBustSize() >= 0.4f && info.getBustSize() <= 0.8f && info.hasBreastPhysics());
        }
        assertSame(WildfireCompat.getNpcPhysics(damsel, info), WildfireCompat.getNpcPhysics(damsel, info));
    }

    @Test
    void guideGivesPatchoulisBookWhenPatchouliIsInstalled() {
        ServerPlayer p = player();
        ModList.get().markLoaded("patchouli");
        vazkii.patchouli.api.PatchouliAPI.registerGuideBookItem();
        try {
            game().hold(p, new ItemStack(ModItems.RENMEVIO_GUIDE.get()));
            game().use(p);
            ItemStack book = ItemStack.f_41583_;
            for (ItemStack s : p.m_150109_().f_35974_) {
                CompoundTag tag = s.m_41783_();
                if (tag != null && "renmevio:guide".equals(tag.m_128461_("patchouli:book"))) book = s;
            }
            assertFalse(book.m_41619_(), "guide book handed out");
            game().hold(game().player, book);   // the local player opens it: the mod's book.json names it and greets
            game().use(game().player);
            String screen = String.valueOf(game().screen());
            assertTrue(screen.contains("RenmeVio! Guide") && screen.contains("Welcome to the"), screen);
        } finally {
            ModList.get().markUnloaded("patchouli");
            game().hold(game().player, ItemStack.f_41583_);
            game().minecraft.m_91152_(null);
        }
    }

    /** Mixins are not applied here; the camera mixin's own handler is run on a bare subclass. */
    static class TestCamera extends MixinCamera {
        Vec3 position = new Vec3(0, 70, 0);
        @Override protected void m_90581_(Vec3 pos) { position = pos; setField(pos); }
        void setField(Vec3 pos) {
            try { Field f = MixinCamera.class.getDeclaredField("f_90552_"); f.setAccessible(true); f.set(this, pos); }
            catch (ReflectiveOperationException e) { throw new AssertionError(e); }
        }
    }

    @Test
    void cameraMixinLowersTheViewOnlyForDogPoseBinds() throws Exception {
        ServerPlayer p = player();
        Method setup = MixinCamera.class.getDeclaredMethod("renmevio$lowerCameraForDogPose",
            net.minecraft.world.level.BlockGetter.class, Entity.class, boolean.class, boolean.class, float.class, CallbackInfo.class);
        setup.setAccessible(true);
        PlayerBindState state = PlayerBindState.getInstance(p);
        for (BindVariant v : new BindVariant[] {BindVariant.ROPES, BindVariant.DOGBINDER}) {
            state.putBindOn(new ItemStack(ModItems.getBind(v)));
            TestCamera camera = new TestCamera();
            camera.setField(camera.position);
            setup.invoke(camera, game().level, p, false, false, 0f, new CallbackInfo("setup", false));
            boolean dog = ((com.renmevio.remake.items.base.ItemBind) state.getCurrentBind().m_41720_()).getPoseType()
                == com.renmevio.remake.items.base.PoseType.DOG;
            assertEquals(dog ? 69.4 : 70.0, camera.position.f_82480_, 1e-6, v.name());
            state.takeBindOff();
        }
    }
}
