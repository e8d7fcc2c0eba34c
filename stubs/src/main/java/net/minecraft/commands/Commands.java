// Stand-in for Minecraft 1.20.1 (net.minecraft.commands.Commands): the server's command dispatcher, with plain
// /gamerule, /give, /summon, /tp, /setblock, /time set, /kill and /deop as a server has them.
package net.minecraft.commands;

import java.util.Collection;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Errors;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.RegisterCommandsEvent;

public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        registerGameRule();
        registerGive();
        registerSummon();
        registerTeleport();
        registerEffect();
        registerSetBlock();
        registerTime();
        registerKill();
        registerGameMode();
        registerDeop();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }
    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return m_82127_(name); }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return m_82129_(name, type);
    }

    /** getDispatcher */
    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }
    public CommandDispatcher<CommandSourceStack> getDispatcher() { return m_82094_(); }

    /** performPrefixedCommand: runs "/..." (the slash is optional); errors reach the source as failures. */
    public int m_230957_(CommandSourceStack source, String command) {
        String text = command.startsWith("/") ? command.substring(1) : command;
        return m_242674_(dispatcher.parse(text, source), text);
    }

    public int performPrefixedCommand(CommandSourceStack source, String command) { return m_230957_(source, command); }

    /** performCommand(parse, text) */
    public int m_242674_(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            CommandEvent event = new CommandEvent(parse);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                if (event.getException() != null) {
                    source.m_81352_(Component.m_237113_(String.valueOf(event.getException().getMessage())));
                }
                return 1;
            }
            return dispatcher.execute(event.getParseResults());
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                // as vanilla: up to 10 characters before the cursor, then the unparsed rest, then the marker
                int j = Math.min(e.getInput().length(), e.getCursor());
                // Plain text here; Minecraft greys this line, underlines the unparsed rest in red
                // and lets a click put the command back in the chat box.
                source.m_81352_(Component.m_237113_((j > 10 ? "..." : "") + e.getInput().substring(Math.max(0, j - 10), j)
                    + e.getInput().substring(j) + "<--[HERE]"));
            }
            return 0;
        } catch (RuntimeException e) {
            // Here the exception is appended to the text; Minecraft sends only the fixed sentence,
            // puts the exception's message in its hover text and logs it.
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
            e.printStackTrace();
            return 0;
        }
    }

    // ---- argument types used by the vanilla commands here (plain) ----

    /** A namespaced id such as minecraft:stone or renmevio:rope. */
    private static final ArgumentType<ResourceLocation> ID = reader -> {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        ResourceLocation id = ResourceLocation.tryParse(reader.getString().substring(start, reader.getCursor()));
        if (id == null) {
            reader.setCursor(start);
            throw Errors.simple("Invalid resource location").createWithContext(reader);
        }
        return id;
    };

    /** Three coordinates, each absolute or ~relative to the source position. */
    private record Coordinates(double[] values, boolean[] relative) {
        Vec3 resolve(Vec3 origin) {
            return new Vec3(values[0] + (relative[0] ? origin.f_82479_ : 0), values[1] + (relative[1] ? origin.f_82480_ : 0),
                values[2] + (relative[2] ? origin.f_82481_ : 0));
        }
    }

    /**
     * No ^ local coordinates, and whole absolute x and z are not centred: /tp 10 64 10 goes to 10,
     * 64, 10 here, where Minecraft's position argument gives 10.5, 64, 10.5.
     */
    private static final ArgumentType<Coordinates> COORDINATES = reader -> {
        double[] v = new double[3];
        boolean[] rel = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw Errors.simple("Incomplete (expected 3 coordinates)").createWithContext(reader);
                reader.skip();
            }
            if (reader.canRead() && reader.peek() == '~') {
                reader.skip();
                rel[i] = true;
                v[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0;
            } else {
                v[i] = reader.readDouble();
            }
        }
        return new Coordinates(v, rel);
    };

    private static boolean isOp(CommandSourceStack s) { return s.m_6761_(LEVEL_GAMEMASTERS); }

    // ---- /gamerule ----

    private static GameRules gameRules(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        return level != null ? level.m_46469_() : source.m_81377_().m_129783_().m_46469_();
    }

    private void registerGameRule() {
        dispatcher.register(m_82127_("gamerule").requires(Commands::isOp)
            .then(m_82129_("rule", StringArgumentType.word())
                .suggests((ctx, builder) -> {
                    for (String name : GameRules.keysByName().keySet()) builder.suggest(name);
                    return builder.buildFuture();
                })
                .executes(ctx -> {
                    String rule = StringArgumentType.getString(ctx, "rule");
                    String value = gameRules(ctx.getSource()).getAsString(rule);
                    if (value == null) throw Errors.dynamic("Unknown game rule: %s").create(rule);
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + rule + " is currently set to: " + value), false);
                    return 1;
                })
                .then(m_82129_("value", StringArgumentType.word())
                    .executes(ctx -> {
                        String rule = StringArgumentType.getString(ctx, "rule");
                        String value = StringArgumentType.getString(ctx, "value");
                        GameRules rules = gameRules(ctx.getSource());
                        if (rules.getAsString(rule) == null) throw Errors.dynamic("Unknown game rule: %s").create(rule);
                        if (!rules.setFromString(rule, value)) throw Errors.dynamic2("Invalid value '%s' for game rule %s").create(value, rule);
                        String now = rules.getAsString(rule);
                        ctx.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + rule + " is now set to: " + now), true);
                        return 1;
                    }))));
    }

    // ---- /give ----

    private void registerGive() {
        dispatcher.register(m_82127_("give").requires(Commands::isOp)
            .then(m_82129_("targets", EntityArgument.players())
                .then(m_82129_("item", ID)
                    .executes(ctx -> give(ctx, 1))
                    .then(m_82129_("count", IntegerArgumentType.integer(1))
                        .executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "count")))))));
    }

    private static int give(CommandContext<CommandSourceStack> ctx, int count) throws CommandSyntaxException {
        ResourceLocation id = ctx.getArgument("item", ResourceLocation.class);
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw Errors.dynamic("Unknown item '%s'").create(id);
        Item item = BuiltInRegistries.ITEM.get(id);
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
        // No upper limit on count here; Minecraft refuses more than 100 full stacks of the item at
        // once.
        for (ServerPlayer player : targets) {
            int left = count;
            while (left > 0) {
                ItemStack stack = new ItemStack(item, 1);
                int n = Math.min(Math.max(1, stack.m_41741_()), left);
                stack.m_41764_(n);
                left -= n;
                if (!player.m_36356_(stack) || !stack.m_41619_()) player.m_36176_(stack, false);
            }
        }
        String who = targets.size() == 1 ? targets.iterator().next().m_7755_().getString() : targets.size() + " players";
        ctx.getSource().m_288197_(() -> Component.m_237113_("Gave " + count + " [" + id + "] to " + who), true);
        return targets.size();
    }

    // ---- /summon ----

    private void registerSummon() {
        dispatcher.register(m_82127_("summon").requires(Commands::isOp)
            .then(m_82129_("entity", ID)
                .executes(ctx -> summon(ctx, ctx.getSource().m_81371_()))
                .then(m_82129_("pos", COORDINATES)
                    .executes(ctx -> summon(ctx, ctx.getArgument("pos", Coordinates.class).resolve(ctx.getSource().m_81371_()))))));
    }

    private static int summon(CommandContext<CommandSourceStack> ctx, Vec3 pos) throws CommandSyntaxException {
        ResourceLocation id = ctx.getArgument("entity", ResourceLocation.class);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
        if (type == null) throw Errors.dynamic("Unknown entity type '%s'").create(id);
        // Minecraft refuses a position outside the world's spawnable bounds with "Invalid position
        // for summon"; no such check here.
        ServerLevel level = ctx.getSource().m_81372_();
        Entity entity = type.m_20615_(level);
        if (entity == null) throw Errors.simple("Unable to summon entity").create();
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, entity.m_146908_(), entity.m_146909_());
        if (entity instanceof Mob mob && !Mob.finalizeSpawnWithForge(mob, level, MobSpawnType.COMMAND, null, null)) {
            throw Errors.simple("Unable to summon entity").create();
        }
        level.m_7967_(entity);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Summoned new ").m_7220_(entity.m_7755_()), true);
        return 1;
    }

    // ---- /tp ----

    private void registerTeleport() {
        dispatcher.register(m_82127_("tp").requires(Commands::isOp)
            .then(m_82129_("location", COORDINATES)
                .executes(ctx -> teleportTo(ctx, java.util.List.of(ctx.getSource().m_81374_()),
                    ctx.getArgument("location", Coordinates.class).resolve(ctx.getSource().m_81371_()))))
            .then(m_82129_("destination", EntityArgument.entity())
                .executes(ctx -> teleportTo(ctx, java.util.List.of(ctx.getSource().m_81374_()),
                    EntityArgument.getEntity(ctx, "destination").m_20182_())))
            .then(m_82129_("targets", EntityArgument.entities())
                .then(m_82129_("location", COORDINATES)
                    .executes(ctx -> teleportTo(ctx, EntityArgument.getEntities(ctx, "targets"),
                        ctx.getArgument("location", Coordinates.class).resolve(ctx.getSource().m_81371_()))))
                .then(m_82129_("destination", EntityArgument.entity())
                    .executes(ctx -> teleportTo(ctx, EntityArgument.getEntities(ctx, "targets"),
                        EntityArgument.getEntity(ctx, "destination").m_20182_())))));
    }

    // ---- /effect give <targets> <effect> [seconds] [amplifier] ----

    private void registerEffect() {
        dispatcher.register(m_82127_("effect").requires(Commands::isOp)
            .then(m_82127_("give").then(m_82129_("targets", EntityArgument.entities()).then(m_82129_("effect", ID)
                .executes(ctx -> giveEffect(ctx, 30, 0))
                .then(m_82129_("seconds", IntegerArgumentType.integer(1, 1000000))
                    .executes(ctx -> giveEffect(ctx, IntegerArgumentType.getInteger(ctx, "seconds"), 0))
                    .then(m_82129_("amplifier", IntegerArgumentType.integer(0, 255))
                        .executes(ctx -> giveEffect(ctx, IntegerArgumentType.getInteger(ctx, "seconds"), IntegerArgumentType.getInteger(ctx, "amplifier")))))))));
    }

    private static int giveEffect(CommandContext<CommandSourceStack> ctx, int seconds, int amplifier) throws CommandSyntaxException {
        ResourceLocation id = ctx.getArgument("effect", ResourceLocation.class);
        net.minecraft.world.effect.MobEffect effect = BuiltInRegistries.MOB_EFFECT.get(id);
        if (effect == null) throw Errors.dynamic("Unknown effect '%s'").create(id);
        int given = 0;
        for (Entity e : EntityArgument.getEntities(ctx, "targets")) {
            // Seconds always become ticks times 20 here; Minecraft uses the number as ticks for
            // instant effects and gives them 1 tick by default instead of 30 seconds.
            if (e instanceof net.minecraft.world.entity.LivingEntity living
                && living.m_147207_(new net.minecraft.world.effect.MobEffectInstance(effect, seconds * 20, amplifier), ctx.getSource().m_81373_())) given++;
        }
        if (given == 0) throw Errors.simple("Unable to apply this effect").create();
        int n = given;
        ctx.getSource().m_288197_(() -> Component.m_237113_("Applied effect " + id + " to " + n + " target(s)"), true);
        return given;
    }

    // ---- /gamemode ----

    private void registerGameMode() {
        for (net.minecraft.world.level.GameType type : net.minecraft.world.level.GameType.values()) {
            dispatcher.register(m_82127_("gamemode").requires(Commands::isOp).then(m_82127_(type.m_46405_()).executes(ctx -> {
                // Feedback is sent every time here; Minecraft reports, and counts, only a player
                // whose mode actually changed.
                ctx.getSource().m_81375_().m_143403_(type);
                ctx.getSource().m_288197_(() -> Component.m_237113_("Set own game mode to " + type.m_46405_()), true);
                return 1;
            })));
        }
    }

    private static int teleportTo(CommandContext<CommandSourceStack> ctx, Collection<? extends Entity> targets, Vec3 pos) {
        // Only the position changes; Minecraft's /tp to an entity also takes its rotation and
        // dimension.
        for (Entity e : targets) e.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        String where = String.format(java.util.Locale.ROOT, "%.2f, %.2f, %.2f", pos.f_82479_, pos.f_82480_, pos.f_82481_);
        String who = targets.size() == 1 ? targets.iterator().next().m_7755_().getString() : targets.size() + " entities";
        ctx.getSource().m_288197_(() -> Component.m_237113_("Teleported " + who + " to " + where), true);
        return targets.size();
    }

    // ---- /setblock ----

    private void registerSetBlock() {
        dispatcher.register(m_82127_("setblock").requires(Commands::isOp)
            .then(m_82129_("pos", COORDINATES)
                .then(m_82129_("block", StringArgumentType.greedyString())
                    .executes(ctx -> setBlock(ctx, StringArgumentType.getString(ctx, "block"))))));
    }

    /** block: an id with optional [property=value,...] */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int setBlock(CommandContext<CommandSourceStack> ctx, String spec) throws CommandSyntaxException {
        int bracket = spec.indexOf('[');
        ResourceLocation id = ResourceLocation.tryParse(bracket < 0 ? spec.trim() : spec.substring(0, bracket));
        if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) throw Errors.dynamic("Unknown block type '%s'").create(spec);
        net.minecraft.world.level.block.Block block = BuiltInRegistries.BLOCK.get(id);
        net.minecraft.world.level.block.state.BlockState state = block.m_49966_();
        if (bracket >= 0) {
            for (String pair : spec.substring(bracket + 1, spec.lastIndexOf(']')).split(",")) {
                String[] kv = pair.split("=", 2);
                net.minecraft.world.level.block.state.properties.Property property = block.m_49965_().m_61081_(kv[0].trim());
                java.util.Optional<?> value = property == null || kv.length < 2 ? java.util.Optional.empty() : property.m_6215_(kv[1].trim());
                if (value.isEmpty()) throw Errors.dynamic("Invalid block property '%s'").create(pair);
                state = state.m_61124_(property, (Comparable) value.get());
            }
        }
        // Decimal coordinates are accepted for /setblock here; Minecraft's block position argument
        // takes whole numbers only.
        BlockPos pos = BlockPos.m_274446_(ctx.getArgument("pos", Coordinates.class).resolve(ctx.getSource().m_81371_()));
        // Always reported as changed here; Minecraft fails with "Could not set the block" when
        // that state is already in place.
        ctx.getSource().m_81372_().m_7731_(pos, state, 3);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Changed the block at " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_()), true);
        return 1;
    }

    // ---- /time set ----

    private void registerTime() {
        dispatcher.register(m_82127_("time").requires(Commands::isOp)
            .then(m_82127_("set")
                .then(m_82127_("day").executes(ctx -> setTime(ctx, 1000)))
                .then(m_82127_("night").executes(ctx -> setTime(ctx, 13000)))
                .then(m_82129_("time", IntegerArgumentType.integer(0))
                    .executes(ctx -> setTime(ctx, IntegerArgumentType.getInteger(ctx, "time"))))));
    }

    private static int setTime(CommandContext<CommandSourceStack> ctx, int time) {
        for (ServerLevel level : ctx.getSource().m_81377_().m_129785_()) level.setDayTimeValue(time);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Set the time to " + time), true);
        // Returns the time given; Minecraft returns the day time modulo 24000, so /time set 30000
        // gives 6000 there and 30000 here.
        return time;
    }

    // ---- /deop ----

    private void registerDeop() {
        dispatcher.register(m_82127_("deop").requires(s -> s.m_6761_(3))
            .then(m_82129_("targets", EntityArgument.players()).executes(ctx -> {
                Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
                // Every target is reported here; Minecraft skips players who are not operators and
                // fails if none was.
                for (ServerPlayer p : targets) {
                    p.setPermissionLevel(0);
                    ctx.getSource().m_81377_().m_6846_().setOpLevel(p.m_20148_(), 0);
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Made " + p.m_7755_().getString() + " no longer a server operator"), true);
                }
                return targets.size();
            })));
    }

    // ---- /kill ----

    private void registerKill() {
        dispatcher.register(m_82127_("kill").requires(Commands::isOp)
            .executes(ctx -> kill(ctx, java.util.List.of(ctx.getSource().m_81374_())))
            .then(m_82129_("targets", EntityArgument.entities())
                .executes(ctx -> kill(ctx, EntityArgument.getEntities(ctx, "targets")))));
    }

    private static int kill(CommandContext<CommandSourceStack> ctx, Collection<? extends Entity> targets) {
        for (Entity e : targets) e.m_6074_();
        String who = targets.size() == 1 ? targets.iterator().next().m_7755_().getString() : targets.size() + " entities";
        ctx.getSource().m_288197_(() -> Component.m_237113_("Killed " + who), true);
        return targets.size();
    }
}
