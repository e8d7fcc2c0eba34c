// Stand-in for Minecraft 1.20.1 (net.minecraft.commands.arguments.EntityArgument): entity/player targets.
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Errors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;
    private final boolean playersOnly;

    protected EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public static EntityArgument entity() { return new EntityArgument(true, false); }
    public static EntityArgument entities() { return new EntityArgument(false, false); }
    public static EntityArgument players() { return new EntityArgument(false, true); }

    /** player() */
    public static EntityArgument m_91466_() { return new EntityArgument(true, true); }
    public static EntityArgument player() { return m_91466_(); }

    public static Entity getEntity(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, EntitySelector.class).findSingleEntity(ctx.getSource());
    }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        Collection<? extends Entity> list = ctx.getArgument(name, EntitySelector.class).findEntities(ctx.getSource());
        if (list.isEmpty()) throw EntitySelector.NO_ENTITIES.create();
        return list;
    }

    /** getPlayer */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, EntitySelector.class).findSinglePlayer(ctx.getSource());
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return m_91474_(ctx, name);
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        Collection<ServerPlayer> list = ctx.getArgument(name, EntitySelector.class).findPlayers(ctx.getSource());
        if (list.isEmpty()) throw EntitySelector.NO_PLAYERS.create();
        return new ArrayList<>(list);
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw Errors.simple("Missing selector type").createWithContext(reader);
            char kind = reader.read();
            if ("spaer".indexOf(kind) < 0) {
                reader.setCursor(start);
                throw Errors.dynamic("Unknown selector type '%s'").createWithContext(reader, "@" + kind);
            }
            int limit = kind == 's' || kind == 'p' || kind == 'r' ? 1 : Integer.MAX_VALUE;
            String name = null;
            ResourceLocation type = null;
            double maxDistance = -1;
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                while (reader.canRead() && reader.peek() != ']') {
                    reader.skipWhitespace();
                    String option = reader.readUnquotedString();
                    reader.skipWhitespace();
                    reader.expect('=');
                    reader.skipWhitespace();
                    int valueStart = reader.getCursor();
                    while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']') reader.skip();
                    String value = reader.getString().substring(valueStart, reader.getCursor()).trim();
                    // Only the limit, name, type and distance options are read here; any other
                    // option Minecraft accepts, such as sort, tag or x, fails as unknown. Each
                    // value is taken raw up to the next comma or closing bracket, so the quoted
                    // strings and the leading "!" that Minecraft reads for names are not
                    // interpreted.
                    switch (option) {
                        case "limit":
                            try {
                                // Minecraft rejects a limit below 1, but this stub keeps any
                                // integer, so a limit of 0 is accepted and then finds nothing.
                                limit = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                                throw Errors.dynamic("Invalid integer '%s'").createWithContext(reader, value);
                            }
                            break;
                        case "name": name = value; break;
                        // In this stub a type that does not parse becomes null and silently drops
                        // the type filter, where Minecraft rejects an unknown entity type. Entity
                        // type tags are not supported here.
                        case "type": type = ResourceLocation.tryParse(value); break;
                        case "distance":
                            try {
                                // Only an upper bound is kept, so "..5" and "5" both mean within 5
                                // blocks, whereas Minecraft reads "5" as exactly 5. Ranges such as
                                // "5.." or "3..5", which Minecraft accepts, fail to parse here.
                                maxDistance = Double.parseDouble(value.startsWith("..") ? value.substring(2) : value);
                            } catch (NumberFormatException e) {
                                throw Errors.dynamic("Invalid double '%s'").createWithContext(reader, value);
                            }
                            break;
                        default:
                            throw Errors.dynamic("Unknown option '%s'").createWithContext(reader, option);
                    }
                    if (reader.canRead() && reader.peek() == ',') reader.skip();
                }
                reader.expect(']');
            }
            selector = new EntitySelector(kind, name, null, limit, type, maxDistance);
            if (playersOnly && kind == 'e' && (type == null || !type.equals(new ResourceLocation("minecraft", "player")))) {
                reader.setCursor(start);
                throw Errors.simple("Only players may be affected by this command, but the provided selector includes entities").createWithContext(reader);
            }
        } else {
            String text = reader.readUnquotedString();
            if (text.isEmpty()) throw Errors.simple("Invalid name or UUID").createWithContext(reader);
            UUID uuid = null;
            if (text.length() > 16) {
                try {
                    uuid = UUID.fromString(text);
                } catch (IllegalArgumentException e) {
                    reader.setCursor(start);
                    throw Errors.simple("Invalid name or UUID").createWithContext(reader);
                }
            }
            selector = new EntitySelector((char) 0, uuid == null ? text : null, uuid, 1, null, -1);
        }
        if (single && selector.getMaxResults() > 1) {
            reader.setCursor(start);
            throw Errors.simple(playersOnly
                ? "Only one player is allowed, but the provided selector allows more than one"
                : "Only one entity is allowed, but the provided selector allows more than one").createWithContext(reader);
        }
        return selector;
    }
}
