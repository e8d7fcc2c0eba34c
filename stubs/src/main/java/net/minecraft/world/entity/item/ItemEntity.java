// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.item.ItemEntity): only what the mod uses.
package net.minecraft.world.entity.item;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A dropped stack: it ages, waits out its pickup delay, and a touching player takes it into the inventory. */
public class ItemEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.m_135353_(ItemEntity.class, EntityDataSerializers.f_135033_);
    private static final int LIFETIME = 6000;
    private int age;
    private int pickupDelay;
    @Nullable
    private UUID thrower;
    @Nullable
    private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, 0.0, 0.2, 0.0);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        m_20334_(dx, dy, dz);
        m_32045_(stack);
    }

    @Override
    protected void m_8097_() { this.f_19804_.m_135372_(DATA_ITEM, ItemStack.f_41583_); }

    /** getItem */
    public ItemStack m_32055_() { return this.f_19804_.m_135370_(DATA_ITEM); }
    public ItemStack getItem() { return m_32055_(); }

    /** setItem */
    public void m_32045_(ItemStack stack) { this.f_19804_.m_135381_(DATA_ITEM, stack); }

    /** setDefaultPickUpDelay */
    public void m_32060_() { pickupDelay = 10; }

    /** setPickUpDelay */
    public void m_32010_(int ticks) { pickupDelay = ticks; }

    /** setThrower */
    public void m_32052_(@Nullable UUID thrower) { this.thrower = thrower; }

    @Override
    public void m_8119_() {
        if (m_32055_().m_41619_()) {
            m_146870_();
            return;
        }
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != 32767) --pickupDelay;
        Vec3 motion = m_20184_();
        if (!m_20068_()) m_20256_(motion = motion.m_82520_(0.0, -0.04, 0.0));
        if (motion.m_82556_() > 1.0E-7) m_6478_(net.minecraft.world.entity.MoverType.SELF, motion);
        // On the ground, motion is set to zero here. Minecraft instead scales it by the block's
        // friction and reverses half of any downward speed.
        m_20256_(m_20096_() ? Vec3.f_82478_ : m_20184_().m_82490_(0.98));
        // Age rises every tick with no exception here. Minecraft never advances or expires an item
        // whose age is -32768.
        if (!m_9236_().f_46443_ && ++age >= LIFETIME) m_146870_();
    }

    /** playerTouch: the player takes what fits into its inventory */
    @Override
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || pickupDelay > 0) return;
        if (target != null && !target.equals(player.m_20148_())) return;
        ItemStack stack = m_32055_();
        // The stack is added to the inventory directly. Minecraft adds a copy, calls the player's
        // take method and awards a pickup stat.
        if (player.m_150109_().m_36054_(stack) && stack.m_41619_()) m_146870_();
        else if (stack.m_41619_()) m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Health and the pickup target are not saved. Minecraft stores both, the target as Owner.
        tag.m_128376_("Age", (short) age);
        tag.m_128376_("PickupDelay", (short) pickupDelay);
        if (thrower != null) tag.m_128362_("Thrower", thrower);
        if (!m_32055_().m_41619_()) tag.m_128365_("Item", m_32055_().m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        age = tag.m_128448_("Age");
        pickupDelay = tag.m_128448_("PickupDelay");
        if (tag.m_128403_("Thrower")) thrower = tag.m_128342_("Thrower");
        m_32045_(ItemStack.m_41712_(tag.m_128469_("Item")));
        if (m_32055_().m_41619_()) m_146870_();
    }
}
