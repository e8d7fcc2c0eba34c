// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.Entity, with Forge 47's additions): only what the mod uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.EntityMountEvent;

/**
 * A thing in a level: id, UUID, position, rotation, motion, passengers, name, tags, persistent data, synched data
 * (the custom name and its visibility among them, as the game syncs them) and save/load. Forge's capabilities come from CapabilityProvider (gathered at the end of construction).
 */
public abstract class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    /** DATA_CUSTOM_NAME, DATA_CUSTOM_NAME_VISIBLE */
    private static final EntityDataAccessor<java.util.Optional<Component>> DATA_CUSTOM_NAME =
        SynchedEntityData.m_135353_(Entity.class, net.minecraft.network.syncher.EntityDataSerializers.f_135032_);
    private static final EntityDataAccessor<Boolean> DATA_CUSTOM_NAME_VISIBLE =
        SynchedEntityData.m_135353_(Entity.class, net.minecraft.network.syncher.EntityDataSerializers.f_135035_);

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    private Level level;

    private Vec3 position = Vec3.f_82478_;
    private BlockPos blockPosition = BlockPos.f_121853_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private AABB bb;
    private EntityDimensions dimensions;
    private Pose pose = Pose.STANDING;
    private boolean onGround = true;

    /** xo, yo, zo: the position at the start of this tick */
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    /** xOld, yOld, zOld */
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    /** yRotO, xRotO */
    public float f_19859_;
    public float f_19860_;
    /** noPhysics */
    public boolean f_19794_;
    /** fallDistance */
    public float f_19789_;
    /** horizontalCollision: the last move was stopped along x or z */
    public boolean f_19862_;
    /** hurtMarked */
    public boolean f_19864_;
    /** hasImpulse */
    public boolean f_19812_;
    /** tickCount (SRG name) */
    public int f_19797_;
    /** tickCount (plain name; kept equal to f_19797_ every tick) */
    public int tickCount;
    /** random */
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    /** entityData */
    protected final SynchedEntityData f_19804_;

    @Nullable
    private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private Entity vehicle;
    private final Set<String> tags = new HashSet<>();
    @Nullable
    private CompoundTag persistentData;
    private boolean noGravity;
    private boolean invisible;
    private boolean invulnerable;
    private boolean silent;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean swimming;
    private boolean glowing;
    private int airSupply = 300;
    private float maxUpStep = 0.6F;
    private int remainingFireTicks;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.uuid = UUID.randomUUID();
        this.dimensions = type.m_20680_();
        this.bb = dimensions.m_20384_(0, 0, 0);
        this.f_19804_ = new SynchedEntityData(this);
        this.f_19804_.m_135372_(DATA_CUSTOM_NAME, java.util.Optional.empty());
        this.f_19804_.m_135372_(DATA_CUSTOM_NAME_VISIBLE, false);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
        // Forge posts an EntityConstructing event on the bus just before gathering capabilities;
        // this stub posts none, so only the capabilities attached during gathering are there.
        this.gatherCapabilities();
    }

    // ------------------------------------------------------------------ identity

    /** getType */
    public EntityType<?> m_6095_() { return type; }
    public EntityType<?> getType() { return type; }

    /** getId */
    public int m_19879_() { return id; }
    public int getId() { return id; }

    /** setId */
    public void m_20234_(int id) { this.id = id; }

    /** getUUID */
    public UUID m_20148_() { return uuid; }
    public UUID getUUID() { return uuid; }

    /** setUUID */
    public void m_20084_(UUID uuid) { this.uuid = uuid; }

    /** getStringUUID */
    public String m_20149_() { return uuid.toString(); }

    /** getScoreboardName */
    public String m_6302_() { return m_20149_(); }

    /** level() */
    public Level m_9236_() { return level; }
    public Level level() { return level; }

    /** setLevel */
    public void m_284535_(Level level) { this.level = level; }

    /** getServer */
    @Nullable
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    @Nullable
    public MinecraftServer getServer() { return m_20194_(); }

    /** getRandom */
    public RandomSource m_217043_() { return f_19796_; }

    /** damageSources */
    public DamageSources m_269291_() { return DAMAGE_SOURCES; }

    /**
     * The game's damageSources() returns the level's own set of damage sources; this stub hands
     * every entity one shared static set made without a level.
     */
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    // ------------------------------------------------------------------ synched data

    /** getEntityData */
    public SynchedEntityData m_20088_() { return f_19804_; }

    /** defineSynchedData */
    protected abstract void m_8097_();

    /** onSyncedDataUpdated */
    public void m_7350_(EntityDataAccessor<?> key) {}

    // ------------------------------------------------------------------ position

    /** getX */
    public final double m_20185_() { return position.f_82479_; }
    public final double getX() { return m_20185_(); }

    /** getY */
    public final double m_20186_() { return position.f_82480_; }
    public final double getY() { return m_20186_(); }

    /** getZ */
    public final double m_20189_() { return position.f_82481_; }
    public final double getZ() { return m_20189_(); }

    /** getY(scale): a height within the box */
    public double m_20227_(double scale) { return position.f_82480_ + dimensions.f_20378_ * scale; }

    /** getEyeHeight */
    public float m_20192_() { return dimensions.f_20378_ * 0.85F; }

    /** getEyeY */
    public double m_20188_() { return position.f_82480_ + m_20192_(); }

    /** getEyePosition */
    public final Vec3 m_146892_() { return new Vec3(m_20185_(), m_20188_(), m_20189_()); }

    /** getPosition(partialTick): between the start-of-tick and the current position */
    public final Vec3 m_20318_(float partialTick) {
        return new Vec3(f_19854_ + (m_20185_() - f_19854_) * partialTick,
                f_19855_ + (m_20186_() - f_19855_) * partialTick,
                f_19856_ + (m_20189_() - f_19856_) * partialTick);
    }

    /** getEyePosition(partialTick) */
    public final Vec3 m_20299_(float partialTick) {
        double x = f_19854_ + (m_20185_() - f_19854_) * partialTick;
        double y = f_19855_ + (m_20186_() - f_19855_) * partialTick + m_20192_();
        double z = f_19856_ + (m_20189_() - f_19856_) * partialTick;
        return new Vec3(x, y, z);
    }
    public final Vec3 getEyePosition(float partialTick) { return m_20299_(partialTick); }

    /** position */
    public final Vec3 m_20182_() { return position; }

    /** blockPosition */
    public BlockPos m_20183_() { return blockPosition; }
    public BlockPos blockPosition() { return m_20183_(); }

    /** setPosRaw */
    public final void m_20343_(double x, double y, double z) {
        if (position.f_82479_ != x || position.f_82480_ != y || position.f_82481_ != z) {
            position = new Vec3(x, y, z);
            blockPosition = BlockPos.m_274561_(x, y, z);
        }
    }

    /** setPos(x, y, z) */
    public void m_6034_(double x, double y, double z) {
        m_20343_(x, y, z);
        m_20011_(dimensions.m_20384_(x, y, z));
    }

    /** setOldPosAndRot */
    public void m_146867_() {
        f_19854_ = f_19790_ = m_20185_();
        f_19855_ = f_19791_ = m_20186_();
        f_19856_ = f_19792_ = m_20189_();
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    /** moveTo(x, y, z, yRot, xRot) */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        m_146867_();
    }

    /** teleportTo(x, y, z) */
    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
        for (Entity p : m_20197_()) positionRider(p);
    }

    public void teleportTo(double x, double y, double z) { m_6021_(x, y, z); }

    /**
     * move(type, delta): the box stops at the collision shapes of the blocks it meets (up to maxUpStep is stepped
     * over); a blocked axis stops the motion along it, and a blocked fall puts the entity on the ground.
     */
    public void m_6478_(MoverType type, Vec3 delta) {
        if (delta.m_82556_() == 0.0) return;
        if (f_19794_ || level == null) {
            m_6034_(m_20185_() + delta.f_82479_, m_20186_() + delta.f_82480_, m_20189_() + delta.f_82481_);
            return;
        }
        // Only the block boxes the level returns are collided with here. The game's move also
        // collides with other entities and the world border, slows for stuck-in-block speed, keeps
        // sneaking players from walking off edges and calls the blocks' step-on and fall-on
        // handling.
        Vec3 moved = collide(bb, delta);
        boolean blockedX = moved.f_82479_ != delta.f_82479_, blockedZ = moved.f_82481_ != delta.f_82481_;
        if (maxUpStep > 0.0F && (onGround || delta.f_82480_ < 0.0 && moved.f_82480_ != delta.f_82480_) && (blockedX || blockedZ)) {
            Vec3 up = collide(bb, new Vec3(delta.f_82479_, maxUpStep, delta.f_82481_));
            if (up.m_165925_() > moved.m_165925_()) moved = up.m_82549_(collide(bb.m_82383_(up), new Vec3(0.0, delta.f_82480_ - up.f_82480_, 0.0)));
        }
        m_6034_(m_20185_() + moved.f_82479_, m_20186_() + moved.f_82480_, m_20189_() + moved.f_82481_);
        boolean blockedY = moved.f_82480_ != delta.f_82480_;
        f_19862_ = moved.f_82479_ != delta.f_82479_ || moved.f_82481_ != delta.f_82481_;
        if (delta.f_82480_ != 0.0) onGround = blockedY && delta.f_82480_ < 0.0;
        checkFallDamage(moved.f_82480_);
        if (moved.f_82479_ != delta.f_82479_ || blockedY || moved.f_82481_ != delta.f_82481_) {
            m_20334_(moved.f_82479_ != delta.f_82479_ ? 0.0 : deltaMovement.f_82479_, blockedY ? 0.0 : deltaMovement.f_82480_,
                moved.f_82481_ != delta.f_82481_ ? 0.0 : deltaMovement.f_82481_);
        }
    }

    /**
     * checkFallDamage: a fall adds up in fallDistance; landing hands it to causeFallDamage and clears it, as being in
     * water does.
     */
    private void checkFallDamage(double dy) {
        if (m_20069_()) m_183634_();
        else if (onGround) {
            if (f_19789_ > 0.0F) m_142535_(f_19789_, 1.0F, m_269291_().m_268989_());
            m_183634_();
        } else if (dy < 0.0) f_19789_ -= (float) dy;
    }

    /** causeFallDamage(distance, multiplier, source): a plain entity takes none */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    /** moveRelative(amount, input): the input, turned to the facing and scaled to amount, adds to the motion */
    public void m_19920_(float amount, Vec3 input) {
        double len = input.m_82556_();
        if (len < 1.0E-7) return;
        Vec3 d = (len > 1.0 ? input.m_82541_() : input).m_82490_(amount);
        double sin = Math.sin(yRot * Math.PI / 180.0), cos = Math.cos(yRot * Math.PI / 180.0);
        m_20256_(deltaMovement.m_82520_(d.f_82479_ * cos - d.f_82481_ * sin, d.f_82480_, d.f_82481_ * cos + d.f_82479_ * sin));
    }

    /** collideBoundingBox: the part of the delta the box can move, along y, then x, then z. */
    private Vec3 collide(AABB box, Vec3 delta) {
        List<AABB> shapes = level.blockCollisions(box.m_82369_(delta));
        double dy = delta.f_82480_, dx = delta.f_82479_, dz = delta.f_82481_;
        for (AABB s : shapes) if (overlaps(s.f_82288_, s.f_82291_, box.f_82288_, box.f_82291_) && overlaps(s.f_82290_, s.f_82293_, box.f_82290_, box.f_82293_)) dy = clip(s.f_82289_, s.f_82292_, box.f_82289_, box.f_82292_, dy);
        box = box.m_82386_(0.0, dy, 0.0);
        for (AABB s : shapes) if (overlaps(s.f_82289_, s.f_82292_, box.f_82289_, box.f_82292_) && overlaps(s.f_82290_, s.f_82293_, box.f_82290_, box.f_82293_)) dx = clip(s.f_82288_, s.f_82291_, box.f_82288_, box.f_82291_, dx);
        box = box.m_82386_(dx, 0.0, 0.0);
        for (AABB s : shapes) if (overlaps(s.f_82288_, s.f_82291_, box.f_82288_, box.f_82291_) && overlaps(s.f_82289_, s.f_82292_, box.f_82289_, box.f_82292_)) dz = clip(s.f_82290_, s.f_82293_, box.f_82290_, box.f_82293_, dz);
        return new Vec3(dx, dy, dz);
    }

    private static boolean overlaps(double min, double max, double boxMin, double boxMax) {
        return max > boxMin + 1.0E-7 && min < boxMax - 1.0E-7;
    }

    private static double clip(double min, double max, double boxMin, double boxMax, double d) {
        if (d > 0.0 && min >= boxMax - 1.0E-7) return Math.min(d, min - boxMax);
        if (d < 0.0 && max <= boxMin + 1.0E-7) return Math.max(d, max - boxMin);
        return d;
    }

    /** getBoundingBox */
    public final AABB m_20191_() { return bb; }
    public final AABB getBoundingBox() { return bb; }

    /** setBoundingBox */
    public final void m_20011_(AABB box) { this.bb = box; }

    /** getDimensions(pose) */
    public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); }

    /** getBbWidth */
    public float m_20205_() { return dimensions.f_20377_; }

    /** getBbHeight */
    public float m_20206_() { return dimensions.f_20378_; }

    /** getPose */
    public Pose m_20089_() { return pose; }

    /** setPose */
    public void m_20124_(Pose pose) { this.pose = pose; }

    // ------------------------------------------------------------------ rotation

    /** getYRot */
    public float m_146908_() { return yRot; }

    /** setYRot */
    public void m_146922_(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    /** getXRot */
    public float m_146909_() { return xRot; }

    /** setXRot */
    public void m_146926_(float xRot) {
        // Every call clamps the pitch to -90..90 here. The game's setXRot only refuses non-finite
        // values and stores anything else as given; it clamps only in moveTo and similar absolute
        // moves.
        if (Float.isFinite(xRot)) this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot % 360.0F));
    }

    /** setRot */
    protected void m_19915_(float yRot, float xRot) {
        m_146922_(yRot % 360.0F);
        m_146926_(xRot % 360.0F);
    }

    /** getYHeadRot */
    public float m_6080_() { return 0.0F; }

    /** setYHeadRot */
    public void m_5616_(float yHeadRot) {}

    /** getViewVector */
    public Vec3 m_20252_(float partialTick) { return m_20171_(m_146909_(), m_146908_()); }

    /** calculateViewVector */
    protected final Vec3 m_20171_(float xRot, float yRot) {
        float f = xRot * ((float) Math.PI / 180F);
        float f1 = -yRot * ((float) Math.PI / 180F);
        float f2 = (float) Math.cos(f1);
        float f3 = (float) Math.sin(f1);
        float f4 = (float) Math.cos(f);
        float f5 = (float) Math.sin(f);
        return new Vec3(f3 * f4, -f5, f2 * f4);
    }

    /** getLookAngle */
    public Vec3 m_20154_() { return m_20252_(1.0F); }
    public Vec3 getLookAngle() { return m_20154_(); }

    // ------------------------------------------------------------------ motion

    /** getDeltaMovement */
    public Vec3 m_20184_() { return deltaMovement; }

    /** setDeltaMovement(Vec3) */
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }

    /** setDeltaMovement(x, y, z) */
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }

    /** push(entity) */
    public void m_7334_(Entity other) {}

    /** isPushable */
    public boolean m_6094_() { return false; }

    /** isPickable */
    public boolean m_6087_() { return false; }

    /** interact: what a player's right click on this entity does */
    /** interactAt: a right-click at a point of this entity (vanilla passes). */
    public net.minecraft.world.InteractionResult m_7111_(Player player, net.minecraft.world.phys.Vec3 vec, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    public net.minecraft.world.InteractionResult m_6096_(Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** playerTouch */
    public void m_6123_(Player player) {}

    /** onGround */
    public boolean m_20096_() { return onGround; }

    /** isNoGravity */
    public boolean m_20068_() { return noGravity; }

    /** setNoGravity */
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }

    /** maxUpStep */
    public float m_274421_() { return maxUpStep; }

    /** setMaxUpStep */
    public void m_274367_(float step) { this.maxUpStep = step; }

    /** resetFallDistance */
    public void m_183634_() { f_19789_ = 0.0F; }

    /** getRopeHoldPosition */
    public Vec3 m_7398_(float partialTick) {
        // The partial tick is ignored and the current position is used. The game starts from the
        // position interpolated by partialTick and adds 0.7 of the eye height.
        return new Vec3(m_20185_(), m_20186_() + m_20192_() * 0.7, m_20189_());
    }

    /** getLeashOffset */
    protected Vec3 m_7939_() { return new Vec3(0.0, m_20192_(), m_20205_() * 0.4F); }

    // ------------------------------------------------------------------ ticking

    /** tick */
    public void m_8119_() { m_6075_(); }

    /** rideTick: a passenger's tick (its vehicle carries it), then the vehicle puts it in its seat */
    public void m_6083_() {
        m_20256_(Vec3.f_82478_);
        m_8119_();
        if (vehicle != null) vehicle.positionRider(this);
    }

    /** baseTick */
    public void m_6075_() {
        // The game's base tick also counts down fire with damage, handles portals, freezing, lava
        // and fluid state, and the level, not baseTick, advances tickCount; here only the old
        // position, the fire counter, the tick count and a stale vehicle are dealt with.
        m_146867_();
        if (remainingFireTicks > 0) remainingFireTicks--;
        f_19797_++;
        tickCount = f_19797_;
        if (vehicle != null && (vehicle.m_213877_() || !vehicle.passengers.contains(this))) m_8127_();
    }

    // ------------------------------------------------------------------ removal

    /** isAlive */
    public boolean m_6084_() { return !m_213877_(); }
    public boolean isAlive() { return m_6084_(); }

    /** isRemoved */
    public final boolean m_213877_() { return removalReason != null; }

    /** remove(reason) */
    public void m_142687_(RemovalReason reason) { m_142467_(reason); }

    /** setRemoved */
    public final void m_142467_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        // Passengers are let off only for reasons that destroy, and the rider keeps its vehicle on
        // a dimension change. The game stops its own riding when destroyed, lets every passenger
        // off for any reason and reports the removal to the level's entity storage.
        if (removalReason.m_146965_()) m_20153_();
        if (removalReason != RemovalReason.CHANGED_DIMENSION && vehicle != null) m_8127_();
        invalidateCaps();
    }

    /** discard */
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

    /** kill */
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }

    // ------------------------------------------------------------------ passengers and vehicle

    /** startRiding(vehicle, force) */
    public boolean m_7998_(Entity newVehicle, boolean force) {
        if (newVehicle == this.vehicle) return false;
        for (Entity e = newVehicle.vehicle; e != null; e = e.vehicle) if (e == this) return false;
        if (newVehicle == this) return false;
        // Only the vehicle's canAddPassenger is asked when not forced. The game also requires this
        // entity's canRide, which fails while it sneaks or its boarding cooldown runs.
        if (!force && !newVehicle.m_7310_(this)) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, newVehicle, level, true))) return false;
        if (m_20159_()) m_8127_();
        m_20124_(Pose.STANDING);
        this.vehicle = newVehicle;
        newVehicle.m_20348_(this);
        newVehicle.positionRider(this);
        return true;
    }

    public boolean startRiding(Entity vehicle, boolean force) { return m_7998_(vehicle, force); }

    /** removeVehicle */
    public void m_6038_() {
        if (vehicle != null) {
            Entity old = vehicle;
            if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, old, level, false))) return;
            vehicle = null;
            old.m_20351_(this);
        }
    }

    /** stopRiding */
    public void m_8127_() { m_6038_(); }
    public void stopRiding() { m_8127_(); }

    /** ejectPassengers */
    public void m_20153_() {
        for (Entity p : new ArrayList<>(passengers)) p.m_8127_();
    }

    /** addPassenger */
    protected void m_20348_(Entity passenger) {
        if (passenger.vehicle != this) throw new IllegalStateException("Use x.startRiding(y), not y.addPassenger(x)");
        passengers.add(passenger);
    }

    /** removePassenger */
    protected void m_20351_(Entity passenger) {
        passengers.remove(passenger);
    }

    /** canAddPassenger */
    protected boolean m_7310_(Entity passenger) { return passengers.isEmpty(); }

    /** getPassengers */
    public final List<Entity> m_20197_() { return List.copyOf(passengers); }
    public final List<Entity> getPassengers() { return m_20197_(); }

    /** hasPassenger(entity) */
    public boolean m_20363_(Entity entity) { return passengers.contains(entity); }

    /** isVehicle */
    public boolean m_20160_() { return !passengers.isEmpty(); }

    /** isPassenger */
    public boolean m_20159_() { return vehicle != null; }
    public boolean isPassenger() { return m_20159_(); }

    /** getVehicle */
    @Nullable
    public Entity m_20202_() { return vehicle; }

    /** getPassengersRidingOffset */
    public double m_6048_() { return dimensions.f_20378_ * 0.75; }

    /** getMyRidingOffset */
    public double m_6049_() { return 0.0; }

    /** positionRider(passenger) */
    public void positionRider(Entity passenger) {
        if (m_20363_(passenger)) {
            passenger.m_6034_(m_20185_(), m_20186_() + m_6048_() + passenger.m_6049_(), m_20189_());
        }
    }

    // ------------------------------------------------------------------ names

    /** getName */
    public Component m_7755_() {
        Component custom = m_7770_();
        return custom != null ? custom : m_5677_();
    }
    public Component getName() { return m_7755_(); }

    /** getTypeName */
    protected Component m_5677_() { return type.m_20676_(); }

    /** getDisplayName */
    public Component m_5446_() { return m_7755_(); }
    /**
     * Both spellings give the plain name. The game's display name is styled by the entity's team
     * and carries a hover event with the entity's details and its UUID as insertion text.
     */
    public Component getDisplayName() { return m_5446_(); }

    /** getCustomName */
    @Nullable
    public Component m_7770_() { return f_19804_.m_135370_(DATA_CUSTOM_NAME).orElse(null); }

    /** setCustomName */
    public void m_6593_(@Nullable Component name) { f_19804_.m_135381_(DATA_CUSTOM_NAME, java.util.Optional.ofNullable(name)); }

    /** hasCustomName */
    public boolean m_8077_() { return m_7770_() != null; }

    /** setCustomNameVisible */
    public void m_20340_(boolean visible) { f_19804_.m_135381_(DATA_CUSTOM_NAME_VISIBLE, visible); }

    // ------------------------------------------------------------------ tags and persistent data

    /** Forge: getPersistentData */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ------------------------------------------------------------------ state flags

    /** isShiftKeyDown */
    public boolean m_6144_() { return shiftKeyDown; }
    public boolean isShiftKeyDown() { return m_6144_(); }

    /** setShiftKeyDown */
    public void m_20260_(boolean down) { this.shiftKeyDown = down; }

    /** isCrouching */
    public boolean m_6047_() { return pose == Pose.CROUCHING || shiftKeyDown; }

    /** isSprinting */
    public boolean m_20142_() { return sprinting; }

    /** setSprinting */
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }

    /** isSwimming */
    public boolean m_6069_() { return swimming; }

    /** setSwimming */
    public void m_20282_(boolean swimming) { this.swimming = swimming; }

    /** isInWater: true when the block at the entity's feet is a water block */
    public boolean m_20069_() {
        // The game keeps a flag that its tick sets from the fluid heights over the whole bounding
        // box and pushes the entity along flowing water; here only the fluid at the block position
        // is read, and nothing is pushed.
        return level != null && level.m_6425_(blockPosition).m_76152_() != net.minecraft.world.level.material.Fluids.f_76191_;
    }

    /** updateInWaterStateAndDoFluidPushing */
    public boolean m_20073_() { return m_20069_(); }

    /** isOnFire */
    public boolean m_6060_() { return remainingFireTicks > 0; }

    /** isInvisible */
    public boolean m_20145_() { return invisible; }

    /** setInvisible */
    public void m_6842_(boolean invisible) { this.invisible = invisible; }

    /** isInvulnerable */
    public boolean m_20147_() { return invulnerable; }

    /** setInvulnerable */
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }

    /** isInvulnerableTo */
    public boolean m_6673_(DamageSource source) {
        // The damage source is ignored here. In the game a source of a type that bypasses
        // invulnerability, or from a creative player, still gets through, and fire types are
        // refused for fire-immune entities.
        return m_213877_() || invulnerable;
    }

    /** isSilent */
    public boolean m_20067_() { return silent; }

    /** getAirSupply */
    public int m_20146_() { return airSupply; }

    /** setAirSupply */
    public void m_20301_(int air) { this.airSupply = air; }

    /** getMaxAirSupply */
    public int m_6062_() { return 300; }

    /** isSpectator */
    public boolean m_5833_() { return false; }

    /** hurt: a plain entity only takes note of the hit */
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        f_19864_ = true;
        return false;
    }

    /** getTeam */
    @Nullable
    public net.minecraft.world.scores.Team m_5647_() {
        return level == null ? null : level.m_6188_().m_83500_(m_6302_());
    }

    /** isAlliedTo(entity) */
    public boolean m_7307_(Entity other) {
        net.minecraft.world.scores.Team team = m_5647_();
        return team != null && team == other.m_5647_();
    }

    // ------------------------------------------------------------------ distances

    /** distanceTo */
    public float m_20270_(Entity other) {
        double dx = m_20185_() - other.m_20185_(), dy = m_20186_() - other.m_20186_(), dz = m_20189_() - other.m_20189_();
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
    public float distanceTo(Entity other) { return m_20270_(other); }

    /** distanceToSqr(x, y, z) */
    public double m_20275_(double x, double y, double z) {
        double dx = m_20185_() - x, dy = m_20186_() - y, dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** distanceToSqr(entity) */
    public double m_20280_(Entity other) { return m_20238_(other.m_20182_()); }

    /** distanceToSqr(Vec3) */
    public double m_20238_(Vec3 pos) { return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    // ------------------------------------------------------------------ sounds and drops

    /** playSound: heard around the entity */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (!m_20067_()) m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, m_5720_(), volume, pitch);
    }

    /** getSoundSource */
    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }

    /** spawnAtLocation(stack) */
    @Nullable
    public ItemEntity m_19983_(ItemStack stack) { return m_5552_(stack, 0.0F); }

    /** spawnAtLocation(stack, yOffset) */
    @Nullable
    public ItemEntity m_5552_(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || level == null || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_() + yOffset, m_20189_(), stack);
        item.m_32010_(10);
        level.m_7967_(item);
        return item;
    }

    // ------------------------------------------------------------------ network

    /** getAddEntityPacket */
    public Packet<ClientGamePacketListener> m_5654_() { return new ClientboundAddEntityPacket(this); }

    // ------------------------------------------------------------------ save and load

    /** saveWithoutId */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("Pos", doubles(m_20185_(), m_20186_(), m_20189_()));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rotation = new ListTag();
        rotation.add(net.minecraft.nbt.FloatTag.m_128566_(yRot));
        rotation.add(net.minecraft.nbt.FloatTag.m_128566_(xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128376_("Fire", (short) remainingFireTicks);
        tag.m_128376_("Air", (short) airSupply);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        // The name is saved as its plain text and loaded back as a literal, so colours and other
        // styling are lost. The game stores the component as JSON and parses it back.
        if (m_7770_() != null) tag.m_128359_("CustomName", m_7770_().getString());
        if (f_19804_.m_135370_(DATA_CUSTOM_NAME_VISIBLE)) tag.m_128379_("CustomNameVisible", true);
        if (silent) tag.m_128379_("Silent", true);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (glowing) tag.m_128379_("Glowing", true);
        if (invisible) tag.m_128379_("Invisible", true);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        CompoundTag caps = serializeCaps();
        if (caps != null) tag.m_128365_("ForgeCaps", caps);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.m_129297_(t));
            tag.m_128365_("Tags", list);
        }
        m_7380_(tag);
        return tag;
    }

    /** newDoubleList */
    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(net.minecraft.nbt.DoubleTag.m_128500_(v));
        return list;
    }

    /** load */
    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6), motion = tag.m_128437_("Motion", 6), rotation = tag.m_128437_("Rotation", 5);
        // Stored values are used as they are. The game clamps the position to the world's limits,
        // zeroes any motion part larger than 10 in size and throws on non-finite position or
        // rotation.
        m_6034_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
        m_20334_(motion.m_128772_(0), motion.m_128772_(1), motion.m_128772_(2));
        m_146922_(rotation.m_128775_(0));
        m_146926_(rotation.m_128775_(1));
        m_146867_();
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128448_("Fire");
        if (tag.m_128441_("Air")) airSupply = tag.m_128448_("Air");
        // A missing OnGround key loads as on the ground here; the game reads a missing key as
        // false.
        onGround = !tag.m_128441_("OnGround") || tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        m_6593_(tag.m_128441_("CustomName") ? Component.m_237113_(tag.m_128461_("CustomName")) : null);
        m_20340_(tag.m_128471_("CustomNameVisible"));
        silent = tag.m_128471_("Silent");
        noGravity = tag.m_128471_("NoGravity");
        glowing = tag.m_128471_("Glowing");
        invisible = tag.m_128471_("Invisible");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        if (tag.m_128441_("ForgeCaps")) deserializeCaps(tag.m_128469_("ForgeCaps"));
        tags.clear();
        if (tag.m_128441_("Tags")) {
            ListTag list = tag.m_128437_("Tags", 8);
            for (int i = 0; i < list.size(); i++) tags.add(list.m_128778_(i));
        }
        m_7378_(tag);
    }

    /** readAdditionalSaveData */
    protected abstract void m_7378_(CompoundTag tag);

    /** addAdditionalSaveData */
    protected abstract void m_7380_(CompoundTag tag);

    // ------------------------------------------------------------------ Forge: level membership, dimensions

    /** Forge: called by the level when the entity joins it (Level.addFreshEntity) */
    public void onAddedToWorld() {}

    /** Forge: called by the level when the entity leaves it (Level.removeEntityFromLevel) */
    public void onRemovedFromWorld() {}

    /** Forge: changeDimension(dest, teleporter): moves this entity into another level where the teleporter says. */
    @Nullable
    public Entity changeDimension(ServerLevel dest, ITeleporter teleporter) {
        if (!(level instanceof ServerLevel from) || m_213877_()) return null;
        PortalInfo info = teleporter.getPortalInfo(this, dest, l -> new PortalInfo(m_20182_(), m_20184_(), m_146908_(), m_146909_()));
        if (info == null) return null;
        m_20153_();
        m_8127_();
        // The same object is moved into the destination level. The game's version first posts
        // Forge's travel-to-dimension event, then makes a new entity of the same type in the
        // destination, copies this one's data into it and removes this one as having changed
        // dimension.
        return teleporter.placeEntity(this, from, dest, m_146908_(), spawnPortal -> {
            from.removeEntityFromLevel(this);
            this.level = dest;
            m_7678_(info.f_77676_.f_82479_, info.f_77676_.f_82480_, info.f_77676_.f_82481_, info.f_77678_, info.f_77679_);
            m_20256_(info.f_77677_);
            dest.m_7967_(this);
            return this;
        });
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + String.format("%.2f", m_20185_())
            + ", y=" + String.format("%.2f", m_20186_()) + ", z=" + String.format("%.2f", m_20189_()) + "]";
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;

        /**
         * The save flag is dropped here; the game stores it and reports it through shouldSave.
         */
        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
        }

        /** shouldDestroy */
        public boolean m_146965_() { return destroy; }
    }
}
