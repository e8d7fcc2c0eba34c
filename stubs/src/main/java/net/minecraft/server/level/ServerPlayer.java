// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ServerPlayer, with Forge 47's additions): only what the mod uses.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

/**
 * A player on the server: connection, game mode, permission level (4 = op), respawn point. Messages it receives
 * are printed as {@code [to <name>] <text>} / {@code [actionbar <name>] <text>} and kept in {@link #receivedMessages()}.
 */
public class ServerPlayer extends Player {
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;
    /** server */
    public final MinecraftServer f_8924_;
    /** gameMode */
    public final ServerPlayerGameMode f_8941_;
    /** Plain: the permission level (0 = none, 4 = op); the host sets it. */
    public int permissionLevel;
    private final List<ReceivedMessage> received = new ArrayList<>();
    private boolean disconnected;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    @Nullable
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        this(server, level, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) {
        this(server, level, new GameProfile(uuid, name));
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0F, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        this.f_8906_ = new ServerGamePacketListenerImpl(server, this);
        m_143399_(f_36095_);
    }

    /** initMenu: the menu's slot changes go to this player's client */
    public void m_143399_(net.minecraft.world.inventory.AbstractContainerMenu menu) {
        menu.m_150416_(new net.minecraft.world.inventory.ContainerSynchronizer() {
            @Override
            public void sendSlotChange(net.minecraft.world.inventory.AbstractContainerMenu m, int slot, ItemStack stack) {
                f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket(m.f_38840_, slot, stack));
            }

            @Override
            public void sendCarriedChange(net.minecraft.world.inventory.AbstractContainerMenu m, ItemStack stack) {
                f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket(-1, -1, stack));
            }
        });
    }

    /** openMenu: as Forge's NetworkHooks.openScreen, with no extra data */
    @Override
    public java.util.OptionalInt m_5893_(@Nullable net.minecraft.world.MenuProvider provider) {
        if (provider == null) return java.util.OptionalInt.empty();
        net.minecraftforge.network.NetworkHooks.openScreen(this, provider);
        return f_36096_ == f_36095_ ? java.util.OptionalInt.empty() : java.util.OptionalInt.of(f_36096_.f_38840_);
    }

    /** setPlayerInput: the client's movement input (xxa, zza, jumping); its sneaking reaches a rider */
    public void m_8980_(float xxa, float zza, boolean jumping, boolean sneaking) {
        f_20900_ = xxa;
        f_20902_ = zza;
        f_20899_ = jumping;
        if (m_20159_()) m_20260_(sneaking);
    }

    /** drop(all): the selected stack (or one of it) leaves the inventory and is tossed (Forge: onPlayerTossEvent, drop(stack, true)) */
    public boolean m_182294_(boolean all) {
        if (m_150109_().m_36056_().m_41619_()) return false;
        return m_36176_(m_150109_().m_182403_(all), true) != null;
    }

    /** tick: then the open menu's and the inventory's changes go to the client */
    @Override
    public void m_8119_() {
        super.m_8119_();
        f_36096_.m_38946_();
        if (f_36096_ != f_36095_) f_36095_.m_38946_();
    }

    // ------------------------------------------------------------------ level and server

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    public ServerLevel serverLevel() { return m_284548_(); }

    @Override
    public MinecraftServer m_20194_() { return f_8924_; }

    /** teleportTo(level, x, y, z, yRot, xRot): within the level or into another one */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        m_8127_();
        if (level != m_9236_()) {
            ServerLevel from = m_284548_();
            from.removeEntityFromLevel(this);
            m_284535_(level);
            m_7678_(x, y, z, yRot, xRot);
            level.m_7967_(this);
        } else {
            f_8906_.m_9774_(x, y, z, yRot, xRot);
        }
        m_5616_(yRot);
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) { m_8999_(level, x, y, z, yRot, xRot); }

    // ------------------------------------------------------------------ game mode and permissions

    /** setGameMode */
    public boolean m_143403_(GameType type) {
        boolean changed = f_8941_.m_143473_(type);
        if (changed) m_6885_();
        return changed;
    }

    @Override
    public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }

    @Override
    public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }

    @Override
    protected int m_8088_() {
        int listed = f_8924_ == null ? 0 : f_8924_.m_6846_().getOpLevel(m_20148_());
        return Math.max(permissionLevel, listed);
    }

    /** Plain: set the permission level (4 = op). */
    public void setPermissionLevel(int level) { this.permissionLevel = level; }

    // ------------------------------------------------------------------ messages

    @Override
    public void m_213846_(Component message) { m_240418_(message, false); }

    /** sendSystemMessage(message, overlay) */
    public void m_240418_(Component message, boolean overlay) { receive(message, overlay); }

    @Override
    public void m_5661_(Component message, boolean actionBar) { receive(message, actionBar); }

    private void receive(Component message, boolean actionBar) {
        ReceivedMessage m = new ReceivedMessage(getPlainName(), message, actionBar);
        synchronized (received) { received.add(m); }
        System.out.println(m);
    }

    /** Plain: every chat and action-bar message this player received, oldest first (a copy). */
    public List<ReceivedMessage> receivedMessages() {
        synchronized (received) { return new ArrayList<>(received); }
    }

    /** Plain: forget the received messages. */
    public void clearReceivedMessages() {
        synchronized (received) { received.clear(); }
    }

    /** A received message; its toString is the printed line. */
    public record ReceivedMessage(String player, Component message, boolean actionBar) {
        public String text() { return message.getString(); }

        @Override
        public String toString() { return (actionBar ? "[actionbar " : "[to ") + player + "] " + message.getString(); }
    }

    /**
     * startSleepInBed: Forge's PlayerSleepInBedEvent first (a problem set there stops it), then the game's checks; the
     * bed becomes the respawn point. Answers the problem, or null when the player lies down (the game answers Either).
     */
    @Nullable
    public Player.BedSleepingProblem startSleepInBed(BlockPos pos) {
        net.minecraftforge.event.entity.player.PlayerSleepInBedEvent event =
            new net.minecraftforge.event.entity.player.PlayerSleepInBedEvent(this, java.util.Optional.of(pos));
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event);
        if (event.getResultStatus() != null) return event.getResultStatus();
        if (m_5803_() || !m_6084_()) return Player.BedSleepingProblem.OTHER_PROBLEM;
        if (m_20275_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5) > 9.0) return Player.BedSleepingProblem.TOO_FAR_AWAY;
        m_9158_(m_9236_().m_46472_(), pos, m_146908_(), false, true);
        if (m_9236_().m_46461_()) return Player.BedSleepingProblem.NOT_POSSIBLE_NOW;
        m_5802_(pos);
        return null;
    }

    // ------------------------------------------------------------------ connection state

    /** hasDisconnected */
    public boolean m_9232_() { return disconnected; }

    // ------------------------------------------------------------------ death and drops

    /** die: Forge's LivingDeathEvent (cancelling keeps the player alive), the death message to everyone, the drops. */
    @Override
    public void m_6667_(DamageSource source) {
        if (dead || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        f_8924_.m_6846_().m_240416_(source.m_6157_(this), false);
        if (!m_5833_()) m_6668_(source);
    }

    @Override
    @Nullable
    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean includeThrower) {
        ItemEntity item = super.m_7197_(stack, dropAround, includeThrower);
        if (item != null) m_9236_().m_7967_(item);
        return item;
    }

    // ------------------------------------------------------------------ respawn

    /** setRespawnPosition(dimension, pos, angle, forced, sendMessage) */
    public void m_9158_(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        if (pos != null) {
            if (sendMessage && !pos.equals(respawnPosition)) {
                m_213846_(Component.m_237115_("block.minecraft.set_spawn"));
            }
            this.respawnPosition = pos;
            this.respawnDimension = dimension;
            this.respawnAngle = angle;
            this.respawnForced = forced;
        } else {
            this.respawnPosition = null;
            this.respawnDimension = Level.f_46428_;
            this.respawnAngle = 0.0F;
            this.respawnForced = false;
        }
    }

    /** getRespawnPosition */
    @Nullable
    public BlockPos m_8961_() { return respawnPosition; }

    /**
     * restoreFrom(old, keepEverything): a respawned player takes over the old one's abilities, respawn point,
     * permission and Forge's "PlayerPersisted" data; inventory, health and food too when keepEverything.
     */
    public void m_9015_(ServerPlayer old, boolean keepEverything) {
        if (keepEverything) {
            m_150109_().m_36006_(old.m_150109_());
            m_21153_(old.m_21223_());
            CompoundTag food = new CompoundTag();
            old.m_36324_().m_38719_(food);
            m_36324_().m_38715_(food);
        }
        m_150110_().copyFrom(old.m_150110_());
        f_8941_.m_143473_(old.f_8941_.m_9290_());
        this.permissionLevel = old.permissionLevel;
        this.respawnDimension = old.respawnDimension;
        this.respawnPosition = old.respawnPosition;
        this.respawnAngle = old.respawnAngle;
        this.respawnForced = old.respawnForced;
        CompoundTag oldData = old.getPersistentData();
        if (oldData.m_128441_("PlayerPersisted")) getPersistentData().m_128365_("PlayerPersisted", oldData.m_128469_("PlayerPersisted"));
        this.f_8906_ = old.f_8906_;
        this.f_8906_.f_9743_ = this;
    }

    // ------------------------------------------------------------------ save

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("playerGameType", f_8941_.m_9290_().m_46392_());
        if (respawnPosition != null) {
            tag.m_128405_("SpawnX", respawnPosition.m_123341_());
            tag.m_128405_("SpawnY", respawnPosition.m_123342_());
            tag.m_128405_("SpawnZ", respawnPosition.m_123343_());
            tag.m_128379_("SpawnForced", respawnForced);
            tag.m_128350_("SpawnAngle", respawnAngle);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("playerGameType")) {
            int id = tag.m_128451_("playerGameType");
            for (GameType t : GameType.values()) if (t.m_46392_() == id) f_8941_.m_143473_(t);
        }
        if (tag.m_128441_("SpawnX")) {
            respawnPosition = new BlockPos(tag.m_128451_("SpawnX"), tag.m_128451_("SpawnY"), tag.m_128451_("SpawnZ"));
            respawnForced = tag.m_128471_("SpawnForced");
            respawnAngle = tag.m_128457_("SpawnAngle");
        }
    }
}
