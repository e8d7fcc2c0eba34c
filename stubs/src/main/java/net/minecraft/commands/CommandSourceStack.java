// Stand-in for Minecraft 1.20.1 (net.minecraft.commands.CommandSourceStack): who runs a command, where, with what rights.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Errors;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private static final SimpleCommandExceptionType ERROR_NOT_PLAYER = Errors.simple("A player is required to run this command here");
    private static final SimpleCommandExceptionType ERROR_NOT_ENTITY = Errors.simple("An entity is required to run this command here");

    /** Plain: where console (no entity) feedback goes; the host may replace it. */
    public static Consumer<Component> consoleSink = c -> System.out.println("[Server] " + c.getString());

    private final Entity entity;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final MinecraftServer server;
    private final boolean silent;

    public CommandSourceStack(Entity entity, Vec3 worldPosition, ServerLevel level, int permissionLevel, String textName,
            MinecraftServer server, boolean silent) {
        // textName is dropped here; Minecraft keeps it as the source's text name.
        this.entity = entity;
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.server = server;
        this.silent = silent;
    }

    /** Plain: the source of a command typed by a player (rights: the player's operator level in the player list). */
    public static CommandSourceStack forPlayer(ServerPlayer player) {
        MinecraftServer server = player.m_284548_().getServer();
        int opLevel = server == null ? 0 : server.m_6846_().getOpLevel(player.m_20148_());
        return new CommandSourceStack(player, player.m_20182_(), player.m_284548_(), opLevel, player.m_7755_().getString(),
            server, false);
    }

    /** getEntity */
    public Entity m_81373_() { return entity; }
    public Entity getEntity() { return entity; }

    /** getEntityOrException */
    public Entity m_81374_() throws CommandSyntaxException {
        if (entity == null) throw ERROR_NOT_ENTITY.create();
        return entity;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw ERROR_NOT_PLAYER.create();
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException { return m_81375_(); }

    /** getLevel */
    public ServerLevel m_81372_() { return level; }
    public ServerLevel getLevel() { return level; }

    /** getPosition */
    public Vec3 m_81371_() { return worldPosition; }
    public Vec3 getPosition() { return worldPosition; }

    /** getServer */
    public MinecraftServer m_81377_() { return server; }
    public MinecraftServer getServer() { return server; }

    /** hasPermission(level) */
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    /** sendSuccess(message, allowLogging) */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored and the sendCommandFeedback rule is never checked; in Minecraft
        // a player's feedback obeys that rule, and allowLogging also tells other operators and the
        // server log.
        if (!silent) deliver(message.get());
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) { m_288197_(message, allowLogging); }

    /** sendFailure: shown in red */
    public void m_81352_(Component message) {
        if (!silent) deliver(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    public void sendFailure(Component message) { m_81352_(message); }

    private void deliver(Component message) {
        if (entity instanceof ServerPlayer p) {
            p.m_213846_(message);
        } else if (entity == null) {
            consoleSink.accept(message);
        }
    }
}
