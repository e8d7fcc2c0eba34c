// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.LivingEntity, with Forge 47's event hooks): only what the mod uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * An entity with health (max health from its attributes), damage through hurt() (Forge's LivingHurtEvent may change
 * or cancel it; LivingDeathEvent when it dies; a fall past three blocks hurts), effects that tick down, attributes,
 * equipment, hands, climbing (ladders) and sleeping.
 */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();

    /** yBodyRot, yBodyRotO, yHeadRot, yHeadRotO */
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    /** jumping */
    protected boolean f_20899_;
    /** xxa, yya, zza */
    public float f_20900_;
    public float f_20901_;
    public float f_20902_;
    /** hurtTime, deathTime */
    public int f_20916_;
    public int f_20919_;
    /** swinging, swingTime, swingingArm */
    public boolean f_20911_;
    public int f_20913_;
    /** invulnerableTime (Entity in vanilla) */
    public int f_19802_;

    protected boolean dead;
    protected float lastHurt;
    private float speed;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    @Nullable
    protected Player lastHurtByPlayer;
    protected ItemStack useItem = ItemStack.f_41583_;
    protected int useItemRemaining;
    @Nullable
    private InteractionHand usedItemHand;
    @Nullable
    private BlockPos sleepingPos;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        // Minecraft takes the type's registered default attributes only; the fallback chosen by
        // class exists only in this stub.
        AttributeSupplier supplier = DefaultAttributes.m_22297_(type);
        if (supplier == null) supplier = fallbackAttributes(this).m_22265_();
        this.attributes = new AttributeMap(supplier);
        this.m_21153_(this.m_21233_());
        this.f_20883_ = (float) (Math.random() * 360.0);
        this.f_20885_ = this.f_20883_;
    }

    private static AttributeSupplier.Builder fallbackAttributes(LivingEntity entity) {
        if (entity instanceof Player) return Player.m_36340_();
        if (entity instanceof net.minecraft.world.entity.monster.Zombie) return net.minecraft.world.entity.monster.Zombie.m_34328_();
        if (entity instanceof net.minecraft.world.entity.monster.AbstractSkeleton) return net.minecraft.world.entity.monster.AbstractSkeleton.m_32166_();
        if (entity instanceof Mob) return Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.25);
        return m_21183_();
    }

    /** createLivingAttributes */
    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
            .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_HEALTH_ID, 1.0F);
    }

    // ------------------------------------------------------------------ attributes

    /** getAttribute */
    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }

    /** getAttributeValue */
    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }

    // ------------------------------------------------------------------ health and damage

    /** getHealth */
    public float m_21223_() { return this.f_19804_.m_135370_(DATA_HEALTH_ID); }

    /** setHealth */
    public void m_21153_(float health) {
        this.f_19804_.m_135381_(DATA_HEALTH_ID, Math.max(0.0F, Math.min(m_21233_(), health)));
    }

    /** getMaxHealth */
    public final float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }

    /** heal */
    public void m_5634_(float amount) {
        float h = m_21223_();
        if (h > 0.0F) m_21153_(h + amount);
    }

    /** isDeadOrDying */
    public boolean m_21224_() { return m_21223_() <= 0.0F; }

    @Override
    public boolean m_6084_() { return !m_213877_() && m_21223_() > 0.0F; }

    /** hurt: Forge's LivingHurtEvent sets the amount (or cancels); health drops; die() when it reaches zero. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        if (m_9236_() != null && m_9236_().f_46443_) return false;
        if (m_21224_()) return false;
        if (m_5803_()) m_5796_();
        float toApply = amount;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            toApply = amount - lastHurt;
            lastHurt = amount;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            f_20916_ = 10;
        }
        // Only LivingHurtEvent is posted, unlike Forge's hurt, which also posts LivingAttackEvent
        // first and LivingDamageEvent later, and which applies armor, absorption, knockback and
        // the cooldown bypass.
        LivingHurtEvent event = new LivingHurtEvent(this, source, toApply);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        toApply = event.getAmount();
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) m_6703_(living);
        if (attacker instanceof Player player) lastHurtByPlayer = player;
        if (toApply > 0.0F) m_21153_(m_21223_() - toApply);
        this.f_19864_ = true;
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /** die: posts Forge's LivingDeathEvent (a cancelled death leaves the entity as it is). */
    public void m_6667_(DamageSource source) {
        if (m_213877_() || dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        Entity killer = source.m_7639_();
        if (killer instanceof LivingEntity living) living.m_21335_(this);
        m_20124_(Pose.DYING);
        // Death loot here only reaches the empty dropEquipment, so there is no loot table,
        // experience, kill score or LivingDropsEvent, as there is in Minecraft.
        if (m_9236_() != null && !m_9236_().f_46443_) m_6668_(source);
    }

    /** dropAllDeathLoot */
    protected void m_6668_(DamageSource source) { m_5907_(); }

    /** dropEquipment */
    protected void m_5907_() {}

    /** tickDeath: removed 20 ticks after dying */
    protected void m_6153_() {
        ++f_20919_;
        if (f_20919_ >= 20 && !m_213877_()) m_142687_(RemovalReason.KILLED);
    }

    /**
     * Minecraft's LivingEntity.kill only hurts and leaves removal to the death ticks; this stub
     * also removes the entity at once.
     */
    @Override
    public void m_6074_() { m_6469_(m_269291_().m_269341_(), Float.MAX_VALUE); if (!m_213877_() && m_21224_()) m_142687_(RemovalReason.KILLED); }

    /** causeFallDamage: a point of damage for each block fallen past the third (hurt by the fall source) */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // Jump Boost does not lower the damage, and Forge's LivingFallEvent is not posted, unlike
        // the game.
        int damage = (int) Math.ceil((distance - 3.0F) * multiplier);
        if (damage <= 0) return false;
        m_6469_(source, damage);
        return true;
    }

    /** knockback(strength, x, z) */
    public void m_147240_(double strength, double x, double z) {
        // Forge's LivingKnockBackEvent is not posted here, so listeners cannot change or cancel
        // the knockback.
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0) return;
        this.f_19812_ = true;
        Vec3 motion = m_20184_();
        Vec3 push = new Vec3(x, 0.0, z).m_82541_().m_82490_(strength);
        m_20334_(motion.f_82479_ / 2.0 - push.f_82479_, m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_,
            motion.f_82481_ / 2.0 - push.f_82481_);
    }

    /** getLastHurtByMob */
    @Nullable
    public LivingEntity m_21188_() { return lastHurtByMob; }

    /** setLastHurtByMob */
    public void m_6703_(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = this.f_19797_;
    }

    /** getLastHurtMob */
    @Nullable
    public LivingEntity m_21214_() { return lastHurtMob; }

    /** setLastHurtMob */
    public void m_21335_(Entity entity) {
        this.lastHurtMob = entity instanceof LivingEntity l ? l : null;
    }

    /** getLastAttacker */
    @Nullable
    public LivingEntity m_271686_() { return m_21188_(); }

    /** getKillCredit */
    @Nullable
    public LivingEntity m_21232_() {
        if (lastHurtByPlayer != null) return lastHurtByPlayer;
        return lastHurtByMob;
    }

    /** canAttack */
    public boolean m_6779_(LivingEntity target) {
        return !(target instanceof Player p && m_9236_() != null && p.m_7500_()) && target.m_142066_();
    }

    /** canBeSeenAsEnemy */
    public boolean m_142066_() { return !m_20147_() && m_142065_(); }

    /** canBeSeenByAnyone */
    public boolean m_142065_() { return !m_5833_() && m_6084_(); }

    /** hasLineOfSight: in the same level, within 128 blocks, and no block's collision shape on the line eye to eye. */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = m_146892_(), to = other.m_146892_();
        return to.m_82554_(from) <= 128.0 && clearLine(from, to);
    }

    /** BlockGetter.clip with the COLLIDER shapes: steps block by block along the line, from the start block on. */
    private boolean clearLine(Vec3 from, Vec3 to) {
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_}, d = {to.f_82479_ - o[0], to.f_82480_ - o[1], to.f_82481_ - o[2]};
        int[] cell = new int[3], end = new int[3], step = new int[3];
        double[] next = new double[3], delta = new double[3];
        for (int i = 0; i < 3; i++) {
            cell[i] = (int) Math.floor(o[i]);
            end[i] = (int) Math.floor(o[i] + d[i]);
            step[i] = d[i] > 0 ? 1 : d[i] < 0 ? -1 : 0;
            delta[i] = step[i] == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(d[i]);
            next[i] = step[i] == 0 ? Double.MAX_VALUE : (step[i] > 0 ? cell[i] + 1 - o[i] : o[i] - cell[i]) * delta[i];
        }
        while (true) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            BlockState state = m_9236_().m_8055_(pos);
            if (!state.m_60795_()) {
                for (AABB box : state.m_60812_(m_9236_(), pos).m_83299_()) if (box.m_82338_(pos).m_82371_(from, to).isPresent()) return false;
            }
            if (cell[0] == end[0] && cell[1] == end[1] && cell[2] == end[2]) return true;
            int i = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            if (next[i] > 1.0) return true;
            cell[i] += step[i];
            next[i] += delta[i];
        }
    }
    public boolean hasLineOfSight(Entity other) { return m_142582_(other); }

    // ------------------------------------------------------------------ effects

    /** addEffect */
    public boolean m_7292_(MobEffectInstance effect) { return m_147207_(effect, null); }

    /** addEffect(effect, source) */
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        // Minecraft's canBeAffected refuses poison and regeneration for undead mobs, and Forge
        // posts the Applicable and Added effect events; here every effect is accepted and no event
        // is posted.
        if (!m_7301_(effect)) return false;
        MobEffectInstance existing = activeEffects.get(effect.m_19544_());
        if (existing == null) {
            activeEffects.put(effect.m_19544_(), effect);
            return true;
        }
        return existing.m_19558_(effect);
    }

    /** canBeAffected */
    public boolean m_7301_(MobEffectInstance effect) { return true; }

    /** hasEffect */
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }

    /** getEffect */
    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }

    /** getActiveEffects */
    public java.util.Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) { return activeEffects.remove(effect) != null; }

    /** tickEffects: each effect applies on its ticks and counts down; run-out effects are removed. */
    protected void m_21217_() {
        Iterator<MobEffect> it = new ArrayList<>(activeEffects.keySet()).iterator();
        while (it.hasNext()) {
            MobEffect effect = it.next();
            MobEffectInstance inst = activeEffects.get(effect);
            if (inst == null) continue;
            if (!inst.m_19552_(this, () -> {})) {
                if (!m_9236_().f_46443_ && activeEffects.get(effect) == inst) activeEffects.remove(effect);
            }
        }
    }

    // ------------------------------------------------------------------ equipment and hands

    /** getArmorSlots */
    public abstract Iterable<ItemStack> m_6168_();

    /** getItemBySlot */
    public abstract ItemStack m_6844_(EquipmentSlot slot);

    /** setItemSlot */
    public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);

    /** verifyEquippedItem */
    public void m_181122_(ItemStack stack) {}

    /** getMainArm */
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    /** getMainHandItem */
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack getMainHandItem() { return m_21205_(); }

    /** getOffhandItem */
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public ItemStack getOffhandItem() { return m_21206_(); }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        if (hand == InteractionHand.MAIN_HAND) return m_6844_(EquipmentSlot.MAINHAND);
        if (hand == InteractionHand.OFF_HAND) return m_6844_(EquipmentSlot.OFFHAND);
        throw new IllegalArgumentException("Invalid hand " + hand);
    }
    public ItemStack getItemInHand(InteractionHand hand) { return m_21120_(hand); }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) m_8061_(EquipmentSlot.MAINHAND, stack);
        else if (hand == InteractionHand.OFF_HAND) m_8061_(EquipmentSlot.OFFHAND, stack);
        else throw new IllegalArgumentException("Invalid hand " + hand);
    }

    /** broadcastBreakEvent(slot) (accepted) */
    public void m_21166_(EquipmentSlot slot) {}

    /** broadcastBreakEvent(hand) */
    public void m_21190_(InteractionHand hand) {
        // broadcastBreakEvent(slot) is empty here, so no break particles or sound follow, unlike
        // the game.
        m_21166_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** swing(hand) */
    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }

    /** swing(hand, updateSelf) */
    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        // The hand and updateSelf are ignored: no swinging arm is set, no animation is sent, and
        // the 6-tick swing length is not changed by Haste or Mining Fatigue.
        if (!f_20911_ || f_20913_ >= 3 || f_20913_ < 0) {
            f_20913_ = -1;
            f_20911_ = true;
        }
    }
    public void swing(InteractionHand hand, boolean updateSelf) { m_21011_(hand, updateSelf); }

    /** updateSwingTime */
    protected void m_21203_() {
        if (f_20911_) {
            ++f_20913_;
            if (f_20913_ >= 6) {
                f_20913_ = 0;
                f_20911_ = false;
            }
        } else {
            f_20913_ = 0;
        }
    }

    // ------------------------------------------------------------------ using items

    /** startUsingItem */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        // Forge's startUsingItem returns when the event's duration is zero or less; this stub
        // starts use anyway.
        LivingEntityUseItemEvent.Start start = new LivingEntityUseItemEvent.Start(this, stack, stack.m_41720_().m_8105_(stack));
        if (MinecraftForge.EVENT_BUS.post(start)) return;
        useItem = stack;
        useItemRemaining = start.getDuration();
        usedItemHand = hand;
    }

    /** isUsingItem */
    public boolean m_6117_() { return !useItem.m_41619_() && usedItemHand != null; }

    /** getUsedItemHand */
    public InteractionHand m_7655_() { return usedItemHand == null ? InteractionHand.MAIN_HAND : usedItemHand; }

    /** releaseUsingItem */
    public void m_21253_() {
        if (!useItem.m_41619_()) useItem.m_41720_().m_5551_(useItem, m_9236_(), this, useItemRemaining);
        m_5810_();
    }

    /** stopUsingItem */
    public void m_5810_() {
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
        usedItemHand = null;
    }

    /** completeUsingItem */
    protected void m_8095_() {
        InteractionHand hand = m_7655_();
        ItemStack result = useItem.m_41720_().m_5922_(useItem, m_9236_(), this);
        if (result != useItem) m_21008_(hand, result);
        m_5810_();
    }

    private void updatingUsingItem() {
        if (!m_6117_()) return;
        // Minecraft compares with ItemStack.isSameItem and posts the Tick use event; here the
        // check is by identity and no event is posted.
        if (m_21120_(m_7655_()) != useItem) {
            m_5810_();
            return;
        }
        useItem.m_41720_().m_5929_(m_9236_(), this, useItem, useItemRemaining);
        if (--useItemRemaining == 0 && !m_9236_().f_46443_) m_8095_();
    }

    /** eat: one item of the stack is used up */
    public ItemStack m_5584_(Level level, ItemStack stack) {
        // Minecraft's eat also plays a sound, applies food effects and spares creative players'
        // stacks; this stub only shrinks the stack.
        stack.m_41774_(1);
        return stack;
    }

    // ------------------------------------------------------------------ sleeping

    /** isSleeping */
    public boolean m_5803_() { return sleepingPos != null; }
    public boolean isSleeping() { return m_5803_(); }

    /** getSleepingPos */
    public Optional<BlockPos> m_21257_() { return Optional.ofNullable(sleepingPos); }

    /** setSleepingPos */
    public void m_21250_(BlockPos pos) { this.sleepingPos = pos; }

    /** clearSleepingPos */
    public void m_21251_() { this.sleepingPos = null; }

    /** startSleeping */
    public void m_5802_(BlockPos pos) {
        if (m_20159_()) m_8127_();
        m_20124_(Pose.SLEEPING);
        m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.6875, pos.m_123343_() + 0.5);
        m_21250_(pos);
        m_20256_(Vec3.f_82478_);
    }

    /** stopSleeping */
    public void m_5796_() {
        m_21251_();
        m_20124_(Pose.STANDING);
    }

    // ------------------------------------------------------------------ misc state

    /** isFallFlying */
    public boolean m_21255_() { return false; }

    /** onClimbable: standing in a climbable block (a ladder) */
    public boolean m_6147_() {
        return !m_5833_() && m_9236_() != null && m_9236_().m_8055_(m_20183_()).m_204336_(net.minecraft.tags.BlockTags.f_13082_);
    }

    /** isBaby */
    public boolean m_6162_() { return false; }

    /** setSpeed */
    public void m_7910_(float speed) { this.speed = speed; }

    /** setJumping */
    public void m_6862_(boolean jumping) { this.f_20899_ = jumping; }

    /** jumpFromGround */
    protected void m_6135_() {
        Vec3 v = m_20184_();
        // The jump power is fixed, with no Jump Boost, block jump factor, sprint boost or Forge
        // LivingJumpEvent as in the game.
        m_20334_(v.f_82479_, 0.42, v.f_82481_);
        this.f_19812_ = true;
    }

    @Override
    public boolean m_6094_() { return m_6084_() && !m_5833_() && !m_6147_(); }

    @Override
    public boolean m_6087_() { return !m_213877_(); }

    /** pushEntities */
    protected void m_6138_() {}

    /** doPush */
    protected void m_7324_(Entity other) { other.m_7334_(this); }

    @Override
    public float m_6080_() { return f_20885_; }

    @Override
    public void m_5616_(float yHeadRot) { this.f_20885_ = yHeadRot; }

    // ------------------------------------------------------------------ ticking

    /** tick: Forge's LivingTickEvent first (cancelling skips the tick), then effects and movement. */
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        if (f_19802_ > 0) --f_19802_;
        if (f_20916_ > 0) --f_20916_;
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) m_6703_(null);
        if (m_6084_()) {
            BlockPos eye = BlockPos.m_274561_(m_20185_(), m_20188_(), m_20189_());
            // Water Breathing, Respiration and mobs that can breathe underwater are not considered
            // here, unlike Minecraft's drowning check.
            if (!m_9236_().m_6425_(eye).m_76178_() && !(this instanceof Player p && p.m_150110_().f_35934_)) {
                m_20301_(m_20146_() - 1);
                if (m_20146_() == -20) {
                    m_20301_(0);
                    m_6469_(m_269291_().m_269264_(), 2.0F);
                }
            } else if (m_20146_() < m_6062_()) {
                m_20301_(Math.min(m_20146_() + 4, m_6062_()));
            }
        }
        if (m_21224_()) {
            m_6153_();
        }
        if (!m_21224_() || this instanceof Player) m_21217_();
        updatingUsingItem();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        if (!m_21224_()) m_8107_();
        m_21203_();
        m_5632_(m_146908_(), 0.0F);
    }

    /** aiStep: moves by the current motion (friction slows it) */
    public void m_8107_() {
        f_20900_ *= 0.98F;
        f_20902_ *= 0.98F;
        if (f_20899_ && m_20069_()) m_20256_(m_20184_().m_82520_(0.0, 0.04, 0.0));
        else if (f_20899_ && m_20096_()) m_6135_();
        m_7023_(new Vec3(f_20900_, f_20901_, f_20902_));
        // pushEntities is empty, so living entities never push their neighbours, unlike the game.
        m_6138_();
    }

    /** travel */
    public void m_7023_(Vec3 input) {
        // The input vector is ignored; Minecraft's travel turns it into acceleration and also
        // handles water, lava and elytra flight.
        Vec3 motion = m_20184_();
        if (m_20159_()) return;
        if (motion.m_82556_() > 1.0E-7) m_6478_(MoverType.SELF, motion);
        motion = m_20184_();
        double y = motion.f_82480_;
        if (!m_20068_()) y -= 0.08;
        m_20334_(motion.f_82479_ * 0.6, y * 0.98, motion.f_82481_ * 0.6);
        if (Math.abs(m_20184_().f_82479_) < 0.003 && Math.abs(m_20184_().f_82481_) < 0.003 && Math.abs(m_20184_().f_82480_) < 0.003) {
            m_20256_(Vec3.f_82478_);
        }
    }

    /** tickHeadTurn: the body turns toward yRot and never lags more than 75 degrees behind the facing */
    protected float m_5632_(float yRot, float animStep) {
        f_20883_ += wrapDegrees(yRot - f_20883_) * 0.3F;
        float lag = wrapDegrees(m_146908_() - f_20883_);
        if (Math.abs(lag) > 75.0F) f_20883_ += lag - Math.signum(lag) * 75.0F;
        return animStep;
    }

    private static float wrapDegrees(float v) {
        float f = v % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    // ------------------------------------------------------------------ save and load

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", m_21223_());
        tag.m_128376_("HurtTime", (short) f_20916_);
        tag.m_128376_("DeathTime", (short) f_20919_);
        tag.m_128365_("Attributes", attributes.m_22180_());
        if (!activeEffects.isEmpty()) {
            ListTag list = new ListTag();
            for (MobEffectInstance inst : activeEffects.values()) list.add(inst.m_19555_(new CompoundTag()));
            // Minecraft 1.20.1 saves and reads this list under "ActiveEffects", not under this
            // key.
            tag.m_128365_("active_effects", list);
        }
        if (sleepingPos != null) {
            tag.m_128405_("SleepingX", sleepingPos.m_123341_());
            tag.m_128405_("SleepingY", sleepingPos.m_123342_());
            tag.m_128405_("SleepingZ", sleepingPos.m_123343_());
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128425_("Attributes", 9)) attributes.m_22168_(tag.m_128437_("Attributes", 10));
        if (tag.m_128425_("active_effects", 9)) {
            ListTag list = tag.m_128437_("active_effects", 10);
            for (int i = 0; i < list.size(); i++) {
                MobEffectInstance inst = MobEffectInstance.m_19560_(list.m_128728_(i));
                if (inst != null) activeEffects.put(inst.m_19544_(), inst);
            }
        }
        if (tag.m_128425_("Health", 99)) m_21153_(tag.m_128457_("Health"));
        f_20916_ = tag.m_128448_("HurtTime");
        f_20919_ = tag.m_128448_("DeathTime");
        if (tag.m_128441_("SleepingX")) {
            sleepingPos = new BlockPos(tag.m_128451_("SleepingX"), tag.m_128451_("SleepingY"), tag.m_128451_("SleepingZ"));
            m_20124_(Pose.SLEEPING);
        }
    }
}
