// Stand-in for Minecraft 1.20.1 (net.minecraft.commands.arguments.selector.EntitySelector): @s/@p/@a/@e/@r,
// a player name or a UUID, resolved against the server's levels.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Errors;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
    public static final SimpleCommandExceptionType NO_ENTITIES = Errors.simple("No entity was found");
    public static final SimpleCommandExceptionType NO_PLAYERS = Errors.simple("No player was found");

    /** 's', 'p', 'a', 'e', 'r' for selectors; 0 for a name or UUID */
    private final char kind;
    private final String name;
    private final UUID uuid;
    private final int limit;
    private final ResourceLocation type;
    private final double maxDistance;

    public EntitySelector(char kind, String name, UUID uuid, int limit, ResourceLocation type, double maxDistance) {
        this.kind = kind;
        this.name = name;
        this.uuid = uuid;
        this.limit = limit;
        this.type = type;
        this.maxDistance = maxDistance;
    }

    public int getMaxResults() { return limit; }

    /**
     * Unlike Minecraft, this stub makes no permission check before resolving an @-selector. A
     * distance limit also does not confine the search to the source's own level, so players and
     * entities in every level are compared against the source position.
     */
    public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        MinecraftServer server = source.getServer();
        Vec3 pos = source.getPosition();
        List<Entity> found = new ArrayList<>();
        switch (kind) {
            case 's':
                if (source.getEntity() != null && matches(source.getEntity(), pos)) found.add(source.getEntity());
                break;
            case 'e':
                for (ServerLevel level : server.m_129785_()) {
                    for (Entity e : level.m_8583_()) if (e.m_6084_() && matches(e, pos)) found.add(e);
                }
                break;
            case 'p':
            case 'a':
            case 'r':
                for (ServerPlayer p : server.m_6846_().m_11314_()) if (matches(p, pos)) found.add(p);
                if (kind == 'p') found.sort(Comparator.comparingDouble(e -> e.m_20238_(pos)));
                if (kind == 'r') java.util.Collections.shuffle(found);
                break;
            default:
                if (uuid != null) {
                    for (ServerLevel level : server.m_129785_()) {
                        Entity e = level.m_8791_(uuid);
                        if (e != null) {
                            found.add(e);
                            break;
                        }
                    }
                } else {
                    for (ServerPlayer p : server.m_6846_().m_11314_()) {
                        if (p.m_7755_().getString().equalsIgnoreCase(name)) {
                            found.add(p);
                            break;
                        }
                    }
                }
        }
        if (found.size() > limit) return new ArrayList<>(found.subList(0, limit));
        return found;
    }

    private boolean matches(Entity e, Vec3 pos) {
        if (type != null && !type.equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.m_6095_()))) return false;
        if (name != null && kind != 0 && !e.m_7755_().getString().equals(name)) return false;
        return !(maxDistance >= 0 && e.m_20238_(pos) > maxDistance * maxDistance);
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> list = findEntities(source);
        if (list.isEmpty()) throw NO_ENTITIES.create();
        if (list.size() > 1) throw Errors.simple("Only one entity is allowed, but the provided selector allows more than one").create();
        return list.get(0);
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : findEntities(source)) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> list = findPlayers(source);
        if (list.size() != 1) throw NO_PLAYERS.create();
        return list.get(0);
    }
}
