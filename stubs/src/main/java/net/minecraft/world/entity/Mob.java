// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.Mob, with Forge 47's event hooks): only what the mod uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

/**
 * A living entity with AI: goal and target selectors run each server tick (every other tick a full selection,
 * in between only the running goals tick, as vanilla does), then navigation and the move/look/jump controls.
 */
public abstract class Mob extends LivingEntity {
    /** goalSelector */
    public final GoalSelector f_21345_;
    /** targetSelector */
    public final GoalSelector f_21346_;
    protected LookControl f_21365_;
    protected MoveControl f_21342_;
    protected JumpControl f_21343_;
    protected PathNavigation f_21344_;
    private final Sensing sensing;
    @Nullable
    private LivingEntity target;
    private final ItemStack[] handItems = {ItemStack.f_41583_, ItemStack.f_41583_};
    private final ItemStack[] armorItems = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};
    private boolean persistenceRequired;
    private boolean canPickUpLoot;
    private boolean leftHanded;
    private boolean noAi;
    @Nullable
    private Entity leashHolder;
    protected int noActionTime;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21345_ = new GoalSelector();
        this.f_21346_ = new GoalSelector();
        this.f_21365_ = new LookControl(this);
        this.f_21342_ = new MoveControl(this);
        this.f_21343_ = new JumpControl(this);
        this.f_21344_ = this.m_6037_(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.f_46443_) this.m_8099_();
    }

    /** registerGoals */
    protected void m_8099_() {}

    /** createMobAttributes */
    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_);
    }

    /** checkMobSpawnRules */
    public static boolean m_217057_(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        BlockPos below = pos.m_7495_();
        // Only requires the block below not to be air, unlike Minecraft, which asks that block's
        // isValidSpawn for this entity type.
        return spawnType == MobSpawnType.SPAWNER || !level.m_8055_(below).m_60795_();
    }

    /** createNavigation */
    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); }

    // ------------------------------------------------------------------ AI accessors

    /** getNavigation */
    public PathNavigation m_21573_() { return f_21344_; }

    /** getLookControl */
    public LookControl m_21563_() { return f_21365_; }
    public LookControl getLookControl() { return f_21365_; }

    /** getMoveControl */
    public MoveControl m_21566_() { return f_21342_; }

    /** getJumpControl */
    public JumpControl m_21569_() { return f_21343_; }

    /** getSensing */
    public Sensing m_21574_() { return sensing; }

    /** getTarget */
    @Nullable
    public LivingEntity m_5448_() { return target; }

    /** setTarget: Forge's LivingChangeTargetEvent may change or cancel the new target. */
    public void m_6710_(@Nullable LivingEntity newTarget) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, newTarget);
        if (!MinecraftForge.EVENT_BUS.post(event)) this.target = event.getNewTarget();
    }

    /** setAggressive */
    public void m_21561_(boolean aggressive) {}

    /** getMaxHeadXRot */
    public int m_8132_() { return 40; }

    /** getHeadRotSpeed */
    public int m_21529_() { return 10; }

    /** setPathfindingMalus (accepted: the stand-in navigation moves straight) */
    public void m_21441_(BlockPathTypes type, float malus) {}

    /** doHurtTarget: hits with the ATTACK_DAMAGE attribute */
    public boolean m_7327_(Entity target) {
        // Uses only the attribute value, unlike Minecraft, which also applies enchantment bonus,
        // knockback, fire aspect and shield disabling.
        float damage = (float) m_21133_(Attributes.f_22281_);
        boolean hurt = target.m_6469_(m_269291_().m_269333_(this), damage);
        if (hurt) m_21335_(target);
        return hurt;
    }

    // ------------------------------------------------------------------ ticking

    @Override
    public void m_8107_() {
        // Unlike Minecraft, the mob never picks up nearby items here, whatever canPickUpLoot says.
        if (!m_9236_().f_46443_ && !noAi) m_6140_();
        super.m_8107_();
    }

    /** serverAiStep: sensing, selectors, navigation, custom step, controls */
    protected final void m_6140_() {
        ++noActionTime;
        sensing.m_26789_();
        // The parity uses the mob's own tick count, unlike Minecraft, which adds the id to the
        // server's tick count.
        boolean full = (f_19797_ + m_19879_()) % 2 == 0 || f_19797_ <= 1;
        if (full) {
            f_21346_.m_25373_();
            f_21345_.m_25373_();
        } else {
            f_21346_.m_186081_(false);
            f_21345_.m_186081_(false);
        }
        f_21344_.m_7638_();
        m_8024_();
        f_21342_.m_8126_();
        f_21365_.m_8128_();
        f_21343_.m_8124_();
    }

    /** customServerAiStep */
    protected void m_8024_() {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Unlike Minecraft, goal control flags are not refreshed every fifth tick here, and the
        // leash is ticked only while the mob is alive.
        if (!m_9236_().f_46443_ && m_6084_()) m_6119_();
    }

    // ------------------------------------------------------------------ interaction and spawning

    /** interact: leash handling, then mobInteract */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (!m_6084_()) return InteractionResult.PASS;
        if (m_21524_() == player) {
            m_21455_(true, !player.m_150110_().f_35937_);
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_150930_(Items.f_42655_) && m_6573_(player)) {
            m_21463_(player, true);
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        // Spawn eggs and name tags get no special handling before mobInteract here, unlike
        // Minecraft.
        InteractionResult result = m_6071_(player, hand);
        return result;
    }

    /** mobInteract */
    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** finalizeSpawn */
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                  @Nullable SpawnGroupData groupData, @Nullable CompoundTag tag) {
        // Unlike Minecraft, no random permanent follow-range bonus is added here; only handedness
        // is rolled, left at 5%.
        leftHanded = m_217043_().m_188501_() < 0.05F;
        return groupData;
    }

    /**
     * Plain helper for spawn code (summon, spawners, structures), as Forge's ForgeEventFactory.onFinalizeSpawn:
     * posts MobSpawnEvent.FinalizeSpawn, runs finalizeSpawn unless the event was cancelled, and answers false when
     * the spawn itself was cancelled (then the mob must not be added to the level).
     */
    public static boolean finalizeSpawnWithForge(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType,
                                                 @Nullable SpawnGroupData groupData, @Nullable CompoundTag tag) {
        net.minecraftforge.event.entity.living.MobSpawnEvent.FinalizeSpawn event =
            new net.minecraftforge.event.entity.living.MobSpawnEvent.FinalizeSpawn(mob, level, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), spawnType);
        boolean cancelled = MinecraftForge.EVENT_BUS.post(event);
        if (event.isSpawnCancelled()) return false;
        if (!cancelled) mob.m_6518_(level, level.m_6436_(mob.m_20183_()), spawnType, groupData, tag);
        return true;
    }

    /** removeWhenFarAway */
    public boolean m_6785_(double distanceToClosestPlayer) { return true; }

    /** isPersistenceRequired */
    public boolean m_21532_() { return persistenceRequired; }

    /** setCanPickUpLoot */
    public void m_21553_(boolean canPickUpLoot) { this.canPickUpLoot = canPickUpLoot; }

    /** setLeftHanded */
    public void m_21559_(boolean leftHanded) { this.leftHanded = leftHanded; }

    @Override
    public HumanoidArm m_5737_() { return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT; }

    // ------------------------------------------------------------------ leash

    /** isLeashed */
    public boolean m_21523_() { return leashHolder != null; }

    /** getLeashHolder */
    @Nullable
    public Entity m_21524_() { return leashHolder; }

    /** setLeashedTo */
    public void m_21463_(Entity holder, boolean broadcast) {
        this.leashHolder = holder;
        if (broadcast) broadcastLeash();
        if (m_20159_()) m_8127_();
    }

    /** dropLeash(broadcast, dropItem) */
    public void m_21455_(boolean broadcast, boolean dropItem) {
        if (leashHolder != null) {
            leashHolder = null;
            if (!m_9236_().f_46443_ && dropItem) m_19983_(new ItemStack(Items.f_42655_));
            if (broadcast) broadcastLeash();
        }
    }

    /** The players seeing this mob are sent its leash. */
    private void broadcastLeash() {
        if (m_9236_() instanceof net.minecraft.server.level.ServerLevel level) {
            level.m_7726_().broadcast(this, new net.minecraft.network.protocol.game.ClientboundSetEntityLinkPacket(this, leashHolder));
        }
    }

    /** canBeLeashed */
    public boolean m_6573_(Player player) { return !m_21523_(); }

    /** tickLeash: the leash breaks when its holder is gone */
    protected void m_6119_() {
        if (leashHolder != null && (!leashHolder.m_6084_() || leashHolder.m_9236_() != m_9236_())) m_21455_(true, true);
    }

    // ------------------------------------------------------------------ equipment

    @Override
    public Iterable<ItemStack> m_6168_() { return Arrays.asList(armorItems); }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems[slot.m_20749_()] : armorItems[slot.m_20749_()];
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        m_181122_(stack);
        if (slot.m_20743_() == EquipmentSlot.Type.HAND) handItems[slot.m_20749_()] = stack;
        else armorItems[slot.m_20749_()] = stack;
    }

    @Override
    protected void m_5907_() {
        super.m_5907_();
    }

    // ------------------------------------------------------------------ save and load

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Unlike Minecraft, leash, drop chances and death loot table are neither saved here nor
        // read back in load.
        tag.m_128379_("CanPickUpLoot", canPickUpLoot);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("LeftHanded", leftHanded);
        if (noAi) tag.m_128379_("NoAI", true);
        ListTag armor = new ListTag();
        for (ItemStack s : armorItems) armor.add(s.m_41619_() ? new CompoundTag() : s.m_41739_(new CompoundTag()));
        tag.m_128365_("ArmorItems", armor);
        ListTag hands = new ListTag();
        for (ItemStack s : handItems) hands.add(s.m_41619_() ? new CompoundTag() : s.m_41739_(new CompoundTag()));
        tag.m_128365_("HandItems", hands);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        canPickUpLoot = tag.m_128471_("CanPickUpLoot");
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        leftHanded = tag.m_128471_("LeftHanded");
        noAi = tag.m_128471_("NoAI");
        if (tag.m_128425_("ArmorItems", 9)) {
            ListTag list = tag.m_128437_("ArmorItems", 10);
            for (int i = 0; i < armorItems.length && i < list.size(); i++) armorItems[i] = ItemStack.m_41712_(list.m_128728_(i));
        }
        if (tag.m_128425_("HandItems", 9)) {
            ListTag list = tag.m_128437_("HandItems", 10);
            for (int i = 0; i < handItems.length && i < list.size(); i++) handItems[i] = ItemStack.m_41712_(list.m_128728_(i));
        }
    }

    /** Plain helper: every goal that is running in either selector (for the console host's view). */
    public List<String> runningGoalNames() {
        List<String> out = new ArrayList<>();
        f_21346_.m_25386_().forEach(g -> out.add(g.m_26015_().getClass().getSimpleName()));
        f_21345_.m_25386_().forEach(g -> out.add(g.m_26015_().getClass().getSimpleName()));
        return out;
    }
}
