/*
 * Registers /clothes, whose subcommands edit settings on the GenericClothes stack in the caller's
 * main hand: a dynamic texture URL, three on/off flags and the visibility of each body-part layer.
 * Every handler starts with getHeldClothes, which throws for non-player sources. When the main
 * hand holds no GenericClothes it sends a failure and yields null, so each handler returns 0
 * before touching the item. The toggles read the current value, write back its negation through
 * the item and report the new state with a translation key built from it.
 */
package com.renmevio.remake.commands;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.renmevio.remake.items.clothes.GenericClothes;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class ClothesCommand {

    /**
     * No requires() check is set, so any player may run it on clothes they hold. The url argument
     * is greedy and takes the rest of the input, spaces included.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> createClothesCommand() {
        return Commands.literal("clothes")
            .then(
                Commands.literal("url")
                    .then(
                        Commands.literal("set").then(
                            Commands.argument(
                                "url",
                                StringArgumentType.greedyString()
                            ).executes(ClothesCommand::setUrl)
                        )
                    )
                    .then(
                        Commands.literal("reset").executes(
                            ClothesCommand::resetUrl
                        )
                    )
            )
            .then(
                Commands.literal("fullskin").executes(
                    ClothesCommand::toggleFullSkin
                )
            )
            .then(
                Commands.literal("smallarms").executes(
                    ClothesCommand::toggleSmallArms
                )
            )
            .then(
                Commands.literal("keephead").executes(
                    ClothesCommand::toggleKeepHead
                )
            )
            .then(
                Commands.literal("layer").then(
                    Commands.argument("part", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            // These suggestions are hints only: the part argument accepts any
                            // word, and unknown values are rejected later by mapPartToLayerKey.
                            builder.suggest("head");
                            builder.suggest("body");
                            builder.suggest("leftarm");
                            builder.suggest("rightarm");
                            builder.suggest("leftleg");
                            builder.suggest("rightleg");
                            return builder.buildFuture();
                        })
                        .executes(ClothesCommand::toggleLayer)
                )
            );
    }

    // ========== HELPERS ==========

    /**
     * Get the held item and verify it's a GenericClothes instance.
     * Sends an error message and returns null if not.
     */
    private static ItemStack getHeldClothes(
        CommandContext<CommandSourceStack> ctx
    ) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Only the main hand is checked, so clothes in the off hand are not found.
        ItemStack held = player.getMainHandItem();

        // An empty hand fails the same way as a different item, with a single not_holding message.
        if (held.isEmpty() || !(held.getItem() instanceof GenericClothes)) {
            ctx.getSource().sendFailure(
                Component.translatable("command.renmevio.clothes.not_holding")
            );
            return null;
        }
        return held;
    }

    // ========== SUBCOMMANDS ==========

    private static int setUrl(CommandContext<CommandSourceStack> ctx)
        throws CommandSyntaxException {
        ItemStack clothes = getHeldClothes(ctx);
        if (clothes == null) return 0;

        String url = StringArgumentType.getString(ctx, "url");

        if (!url.startsWith("https://")) {
            ctx.getSource().sendFailure(
                Component.translatable("command.renmevio.clothes.url_must_https")
            );
            return 0;
        }

        // Lengths up to and including 2048 characters pass.
        if (url.length() > 2048) {
            ctx.getSource().sendFailure(
                Component.translatable("command.renmevio.clothes.url_too_long")
            );
            return 0;
        }

        GenericClothes item = (GenericClothes) clothes.getItem();
        item.setDynamicTextureUrl(clothes, url);

        ctx.getSource().sendSuccess(
            () -> Component.translatable("command.renmevio.clothes.url_set"),
            false
        );
        return 1;
    }

    private static int resetUrl(CommandContext<CommandSourceStack> ctx)
        throws CommandSyntaxException {
        ItemStack clothes = getHeldClothes(ctx);
        if (clothes == null) return 0;

        GenericClothes item = (GenericClothes) clothes.getItem();
        item.removeDynamicTextureUrl(clothes);

        ctx.getSource().sendSuccess(
            () -> Component.translatable("command.renmevio.clothes.url_reset"),
            false
        );
        return 1;
    }

    private static int toggleFullSkin(CommandContext<CommandSourceStack> ctx)
        throws CommandSyntaxException {
        ItemStack clothes = getHeldClothes(ctx);
        if (clothes == null) return 0;

        GenericClothes item = (GenericClothes) clothes.getItem();
        // Read, negate, write: if full skin was off, it is turned on and the key becomes
        // command.renmevio.clothes.fullskin_enabled.
        boolean newState = !item.isFullSkinEnabled(clothes);
        item.setFullSkinEnabled(clothes, newState);

        String stateKey = newState ? "enabled" : "disabled";
        ctx.getSource().sendSuccess(
            () -> Component.translatable(
                "command.renmevio.clothes.fullskin_" + stateKey
            ),
            false
        );
        return 1;
    }

    private static int toggleSmallArms(CommandContext<CommandSourceStack> ctx)
        throws CommandSyntaxException {
        ItemStack clothes = getHeldClothes(ctx);
        if (clothes == null) return 0;

        GenericClothes item = (GenericClothes) clothes.getItem();
        // The same read-negate-write pattern, here for forced small arms.
        boolean newState = !item.shouldForceSmallArms(clothes);
        item.setForceSmallArms(clothes, newState);

        String stateKey = newState ? "enabled" : "disabled";
        ctx.getSource().sendSuccess(
            () -> Component.translatable(
                "command.renmevio.clothes.smallarms_" + stateKey
            ),
            false
        );
        return 1;
    }

    private static int toggleKeepHead(CommandContext<CommandSourceStack> ctx)
        throws CommandSyntaxException {
        ItemStack clothes = getHeldClothes(ctx);
        if (clothes == null) return 0;

        GenericClothes item = (GenericClothes) clothes.getItem();
        boolean newState = !item.isKeepHeadEnabled(clothes);
        item.setKeepHeadEnabled(clothes, newState);

        String stateKey = newState ? "enabled" : "disabled";
        ctx.getSource().sendSuccess(
            () -> Component.translatable(
                "command.renmevio.clothes.keephead_" + stateKey
            ),
            false
        );
        return 1;
    }

    private static int toggleLayer(CommandContext<CommandSourceStack> ctx)
        throws CommandSyntaxException {
        ItemStack clothes = getHeldClothes(ctx);
        if (clothes == null) return 0;

        // Lower-casing lets "LeftArm" or "LEFTARM" match "leftarm", which maps to the camel-case
        // key "leftArm".
        String part = StringArgumentType.getString(ctx, "part").toLowerCase();
        String layerKey = mapPartToLayerKey(part);

        if (layerKey == null) {
            // The failure message receives the lower-cased part as its argument.
            ctx.getSource().sendFailure(
                Component.translatable(
                    "command.renmevio.clothes.unknown_layer",
                    part
                )
            );
            return 0;
        }

        GenericClothes item = (GenericClothes) clothes.getItem();
        boolean newState = !item.isLayerEnabled(clothes, layerKey);
        item.setLayerEnabled(clothes, layerKey, newState);

        // Layers report visible or hidden rather than enabled or disabled, and the success message
        // also receives the part name.
        String stateKey = newState ? "visible" : "hidden";
        ctx.getSource().sendSuccess(
            () -> Component.translatable(
                "command.renmevio.clothes.layer_" + stateKey,
                part
            ),
            false
        );
        return 1;
    }

    /**
     * Map a user-friendly part name to the layer map key.
     *
     * @return the layer key ("head", "body", "leftArm", "rightArm", "leftLeg",
     *         "rightLeg"), or null if unknown
     */
    private static String mapPartToLayerKey(String part) {
        // The input must already be lower case; anything outside the six names yields null, which
        // toggleLayer treats as an unknown layer.
        return switch (part) {
            case "head" -> "head";
            case "body" -> "body";
            case "leftarm" -> "leftArm";
            case "rightarm" -> "rightArm";
            case "leftleg" -> "leftLeg";
            case "rightleg" -> "rightLeg";
            default -> null;
        };
    }
}
