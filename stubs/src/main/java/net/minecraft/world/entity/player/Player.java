// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.player.Player, with Forge 47's additions): only what the mod uses.
package net.minecraft.world.entity.player;


import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;

/**
 * A player: name, inventory (equipment comes from it), abilities, food, menus. Each tick posts Forge's
 * PlayerTickEvent START and END around the living tick, and picks up touching items on the server. It moves by its
 * input (walking, sprinting, climbing, swimming), wakes when the day comes and, sneaking, gets off what it rides.
 */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final String name;
    private final Inventory inventory;
    private final Abilities abilities = new Abilities();
    protected FoodData f_36097_ = new FoodData();
    /** inventoryMenu */
    public final InventoryMenu f_36095_;
    /** containerMenu */
    public AbstractContainerMenu f_36096_;
    @Nullable
    private Pose forcedPose;

    public Player(Level level, BlockPos pos, float yRot, java.util.UUID uuid, String name) {
        this(level, pos, yRot, new GameProfile(uuid, name));
    }

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        this.name = profile.getName();
        this.inventory = new Inventory(this);
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = f_36095_;
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    /** createAttributes */
    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1)
            .m_22266_(Attributes.f_22283_).m_22266_(Attributes.f_22286_);
    }

    // ------------------------------------------------------------------ identity and messages

    /** getGameProfile */
    public GameProfile m_36316_() { return gameProfile; }

    /** getAddEntityPacket: the add-player packet */
    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_5654_() {
        return new net.minecraft.network.protocol.game.ClientboundAddPlayerPacket(this);
    }

    /** Plain: the player's name. */
    public String getPlainName() { return name; }

    @Override
    public Component m_7755_() { return Component.m_237113_(name); }

    @Override
    public Component m_5446_() { return m_7755_(); }

    @Override
    public String m_6302_() { return name; }

    /** displayClientMessage(message, actionBar): nothing on a plain player (the server and local players show it) */
    public void m_5661_(Component message, boolean actionBar) {}
    public void displayClientMessage(Component message, boolean actionBar) { m_5661_(message, actionBar); }

    /** sendSystemMessage */
    public void m_213846_(Component message) {}
    public void sendSystemMessage(Component message) { m_213846_(message); }

    /** isCreative */
    public boolean m_7500_() { return abilities.f_35937_; }

    /** isSpectator */
    @Override
    public boolean m_5833_() { return false; }

    /** getPermissionLevel */
    protected int m_8088_() { return 0; }

    /** hasPermissions */
    public boolean m_20310_(int level) { return m_8088_() >= level; }

    // ------------------------------------------------------------------ inventory, abilities, food

    /** getInventory */
    public Inventory m_150109_() { return inventory; }
    public Inventory getInventory() { return inventory; }

    /** getAbilities */
    public Abilities m_150110_() { return abilities; }

    /** onUpdateAbilities (nothing to send in one JVM) */
    public void m_6885_() {}

    /** getFoodData */
    public FoodData m_36324_() { return f_36097_; }

    /** addItem */
    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }

    /** canEat(ignoreHunger) */
    public boolean m_36391_(boolean ignoreHunger) { return abilities.f_35934_ || ignoreHunger || f_36097_.m_38721_(); }

    /** eat */
    @Override
    public ItemStack m_5584_(Level level, ItemStack stack) {
        f_36097_.m_38712_(stack.m_41720_(), stack);
        if (!m_150110_().f_35937_) stack.m_41774_(1);
        return stack;
    }

    /** drop(stack, includeThrower): Forge's ItemTossEvent may cancel; the item joins the level. */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        ItemEntity item = createDrop(stack, false, includeThrower);
        if (item == null) return null;
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, this))) return null;
        if (!m_9236_().f_46443_) m_9236_().m_7967_(item);
        return item;
    }

    /** drop(stack, dropAround, includeThrower): the dropped item (a server player adds it to the level) */
    @Nullable
    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean includeThrower) {
        return createDrop(stack, dropAround, includeThrower);
    }

    @Nullable
    private ItemEntity createDrop(ItemStack stack, boolean dropAround, boolean includeThrower) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        if (includeThrower) item.m_32052_(m_20148_());
        if (dropAround) {
            double a = m_217043_().m_188500_() * Math.PI * 2.0;
            item.m_20334_(-Math.sin(a) * 0.5, 0.2, Math.cos(a) * 0.5);
        } else {
            item.m_20256_(m_20154_().m_82490_(0.3).m_82520_(0.0, 0.1, 0.0));
        }
        return item;
    }

    @Override
    public Iterable<ItemStack> m_6168_() { return inventory.f_35975_; }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.m_36056_();
        if (slot == EquipmentSlot.OFFHAND) return inventory.f_35976_.get(0);
        return inventory.f_35975_.get(slot.m_20749_());
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        m_181122_(stack);
        if (slot == EquipmentSlot.MAINHAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.f_35976_.set(0, stack);
        else inventory.f_35975_.set(slot.m_20749_(), stack);
    }

    @Override
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    // ------------------------------------------------------------------ state

    /** stopFallFlying */
    public void m_36321_() {}

    /** Forge: setForcedPose */
    public void setForcedPose(@Nullable Pose pose) { this.forcedPose = pose; }

    @Override
    public Pose m_20089_() { return forcedPose != null ? forcedPose : super.m_20089_(); }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        if (pose == Pose.SLEEPING) return EntityDimensions.m_20398_(0.2F, 0.2F);
        if (pose == Pose.CROUCHING) return EntityDimensions.m_20395_(0.6F, 1.5F);
        return super.m_6972_(pose);
    }

    @Override
    public float m_20192_() {
        return m_20089_() == Pose.CROUCHING ? 1.27F : m_20089_() == Pose.SLEEPING ? 0.2F : 1.62F;
    }

    @Override
    public SoundSource m_5720_() { return SoundSource.PLAYERS; }

    /** playSound: heard by others (the player's own client plays it itself) */
    @Override
    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        m_9236_().m_6263_(this, m_20185_(), m_20186_(), m_20189_(), sound, m_5720_(), volume, pitch);
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return super.m_6673_(source) || (abilities.f_35934_ && source.m_7639_() != null);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        if (abilities.f_35934_) return false;
        return super.m_6469_(source, amount);
    }

    /** dropEquipment: the whole inventory drops (keepInventory is off). */
    @Override
    protected void m_5907_() {
        super.m_5907_();
        inventory.m_36071_();
    }

    /**
     * Forge's getDigSpeed: the held stack's mining speed on the block (the game's enchantment, effect, water and
     * air modifiers are not in the stand-in), then Forge's BreakSpeed event (-1 when cancelled).
     */
    public float getDigSpeed(net.minecraft.world.level.block.state.BlockState state, @Nullable BlockPos pos) {
        net.minecraftforge.event.entity.player.PlayerEvent.BreakSpeed event = new net.minecraftforge.event.entity.player.PlayerEvent.BreakSpeed(
            this, state, inventory.m_36020_(state), java.util.Optional.ofNullable(pos));
        return MinecraftForge.EVENT_BUS.post(event) ? -1.0F : event.getNewSpeed();
    }

    /** openMenu: only the server player opens menus */
    public java.util.OptionalInt m_5893_(@Nullable net.minecraft.world.MenuProvider provider) { return java.util.OptionalInt.empty(); }

    // ------------------------------------------------------------------ ticking

    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        // Forge's sleeping time check: on the server, day wakes a sleeper
        if (m_5803_() && !m_9236_().f_46443_ && m_9236_().m_46461_()) m_5796_();
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            f_36097_.m_38710_(this);
            if (f_36096_ != null && f_36096_ != f_36095_ && !f_36096_.m_6875_(this)) f_36096_ = f_36095_;
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    /** rideTick: on the server a sneaking rider gets off (stopRiding, which Forge's EntityMountEvent may refuse) */
    @Override
    public void m_6083_() {
        if (!m_9236_().f_46443_ && m_6144_() && m_20159_()) {
            m_8127_();
            m_20260_(false);
        } else super.m_6083_();
    }

    /**
     * travel: the input (xxa, zza) pushes the player along his facing, on the ground by his movement speed (1.3
     * times sprinting, as the game's sprint modifier), else by 0.02 (0.026 sprinting in the air); in a ladder the
     * fall is slowed (held by sneaking) and walking into a wall or jumping climbs; then gravity and friction, or in
     * water the water's drag (sprinting in water is swimming).
     */
    @Override
    public void m_7023_(net.minecraft.world.phys.Vec3 input) {
        if (m_20159_()) return;
        boolean water = m_20069_(), ground = m_20096_();
        m_20282_(m_20142_() && water);
        float sprint = m_20142_() ? 1.3F : 1.0F;
        m_19920_(water ? 0.02F : ground ? (float) m_21133_(Attributes.f_22279_) * sprint : 0.02F * sprint, input);
        net.minecraft.world.phys.Vec3 v = m_20184_();
        if (m_6147_()) {
            m_183634_();
            v = new net.minecraft.world.phys.Vec3(Math.max(-0.15, Math.min(0.15, v.f_82479_)), Math.max(v.f_82480_, m_6144_() ? 0.0 : -0.15),
                Math.max(-0.15, Math.min(0.15, v.f_82481_)));
            m_20256_(v);
        }
        m_6478_(net.minecraft.world.entity.MoverType.SELF, v);
        v = m_20184_();
        double y = (f_19862_ || f_20899_) && m_6147_() ? 0.2 : v.f_82480_;
        if (water) {
            double drag = m_20142_() ? 0.9 : 0.8;
            m_20334_(v.f_82479_ * drag, y * 0.8 - (m_20068_() ? 0.0 : 0.005), v.f_82481_ * drag);
        } else {
            double slip = ground ? 0.546 : 0.91;
            m_20334_(v.f_82479_ * slip, (m_20068_() ? y : y - 0.08) * 0.98, v.f_82481_ * slip);
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        inventory.m_36068_();
        if (!m_9236_().f_46443_ && m_6084_() && !m_5833_()) {
            AABB area = m_20191_().m_82377_(1.0, 0.5, 1.0);
            for (Entity e : m_9236_().m_6249_(this, area, e -> !e.m_213877_())) e.m_6123_(this);
        }
    }

    // ------------------------------------------------------------------ save and load

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.m_36026_(new net.minecraft.nbt.ListTag()));
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        abilities.m_35945_(tag);
        f_36097_.m_38719_(tag);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.m_36035_(tag.m_128437_("Inventory", 10));
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        abilities.m_35950_(tag);
        f_36097_.m_38715_(tag);
    }

    public enum BedSleepingProblem {
        NOT_POSSIBLE_HERE,
        NOT_POSSIBLE_NOW(Component.m_237115_("block.minecraft.bed.no_sleep")),
        TOO_FAR_AWAY(Component.m_237115_("block.minecraft.bed.too_far_away")),
        OBSTRUCTED(Component.m_237115_("block.minecraft.bed.obstructed")),
        OTHER_PROBLEM,
        NOT_SAFE(Component.m_237115_("block.minecraft.bed.not_safe"));

        @Nullable
        private final Component message;

        BedSleepingProblem() { this.message = null; }

        BedSleepingProblem(Component message) { this.message = message; }

        /** getMessage */
        @Nullable
        public Component m_36423_() { return message; }
    }
}
