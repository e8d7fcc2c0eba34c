/*
 * Builds an operator-only /debug command tree whose four subcommands report on the captivity data
 * kept per level: a player's prisoner record, the PrisonerManager's debug summary, and a camp's
 * details with its indexed cells. createDebugCommand only returns the tree, so a caller has to
 * register it. Each handler reads the level-scoped PrisonerManager, CampOwnership or
 * CellRegistryV2 through their get methods, formats text and sends it through the command source.
 * Each handler wraps its work in a try block, so any exception becomes a red message built from
 * the exception's message, and the handler returns 0 instead of 1.
 */
package com.renmevio.remake.commands;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.renmevio.remake.cells.CampOwnership;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.PrisonerRecord;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * admin debug commands for captivity system (camps, cells, prisoner tracking).
 *
 * <p>Usage: /debug &lt;prisoner|validate|repair|camp&gt; [args]
 */
public class CaptivityDebugCommand {

    /**
     * Create debug command tree (operator only).
     *
     * @return debug literal command builder
     */
    public static LiteralArgumentBuilder<CommandSourceStack> createDebugCommand() {
        // requires sits on the root literal, so the operator check gates all four branches at
        // once; prisoner and camp have no executor of their own and need their argument.
        return Commands.m_82127_("debug")
            .requires(CommandHelper.REQUIRES_OP)
            .then(
                Commands.m_82127_("prisoner").then(
                    Commands.m_82129_("player", EntityArgument.m_91466_()).executes(
                        CaptivityDebugCommand::debugPrisoner
                    )
                )
            )
            .then(
                Commands.m_82127_("validate").executes(
                    CaptivityDebugCommand::validateSystem
                )
            )
            .then(
                Commands.m_82127_("repair").executes(
                    CaptivityDebugCommand::repairSystem
                )
            )
            .then(
                Commands.m_82127_("camp").then(
                    Commands.m_82129_(
                        "campIdPrefix",
                        StringArgumentType.string()
                    ).executes(CaptivityDebugCommand::debugCamp)
                )
            );
    }

    /**
     * Execute: /debug prisoner <player>
     */
    private static int debugPrisoner(
        CommandContext<CommandSourceStack> ctx
    ) {
        // Catching Exception also takes in the CommandSyntaxException from a bad player argument,
        // so that case shows as a red Error line instead of the usual syntax feedback.
        try {
            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
            // The manager lookup uses the target's level rather than the command source's level.
            ServerLevel level = target.m_284548_();
            PrisonerManager manager = PrisonerManager.get(level);
            PrisonerRecord record = manager.getRecord(target.m_20148_());

            StringBuilder debugInfo = new StringBuilder();
            debugInfo
                .append("Player: ")
                .append(target.m_7755_().getString())
                .append("\n");
            debugInfo.append("State: ").append(record.getState()).append("\n");
            debugInfo
                .append("Camp ID: ")
                .append(record.getCampId())
                .append("\n");
            debugInfo
                .append("Cell ID: ")
                .append(record.getCellId())
                .append("\n");
            debugInfo
                .append("Captor ID: ")
                .append(record.getCaptorId())
                .append("\n");
            debugInfo
                .append("Protection Expiry: ")
                .append(record.getProtectionExpiry())
                .append("\n");
            // Protection is checked against the level's current game time, so the same record can
            // show true or false depending on when the command runs.
            debugInfo
                .append("Is Protected: ")
                .append(record.isProtected(level.m_46467_()))
                .append("\n");
            debugInfo
                .append("Is Captive: ")
                .append(record.isCaptive())
                .append("\n");

            // Sent with the broadcast flag false, unlike validate and repair, which pass true.
            ctx
                .getSource()
                .m_288197_(
                    () ->
                        Component.m_237113_(
                            "=== Captivity Debug Info ===\n" + debugInfo
                        ).m_130940_(ChatFormatting.YELLOW),
                    false
                );

            return 1;
        } catch (Exception e) {
            ctx
                .getSource()
                .m_81352_(
                    Component.m_237113_("Error: " + e.getMessage()).m_130940_(
                        ChatFormatting.RED
                    )
                );
            return 0;
        }
    }

    /**
     * Execute: /debug validate
     */
    private static int validateSystem(CommandContext<CommandSourceStack> ctx) {
        try {
            // Unlike debugPrisoner, the level passed to PrisonerManager.get here is the command
            // source's, not a player's.
            ServerLevel level = ctx.getSource().m_81372_();
            ctx
                .getSource()
                .m_288197_(
                    () ->
                        Component.m_237113_("Checking captivity system...").m_130940_(
                            ChatFormatting.YELLOW
                        ),
                    true
                );

            PrisonerManager manager = PrisonerManager.get(level);
            // The summary is built into a local String first, so the message supplier below only
            // captures a finished value.
            String debugInfo = manager.toDebugString();

            ctx
                .getSource()
                .m_288197_(
                    () ->
                        Component.m_237113_(debugInfo).m_130940_(
                            ChatFormatting.GREEN
                        ),
                    true
                );
            return 1;
        } catch (Exception e) {
            ctx
                .getSource()
                .m_81352_(
                    Component.m_237113_(
                        "Error during validation: " + e.getMessage()
                    ).m_130940_(ChatFormatting.RED)
                );
            return 0;
        }
    }

    /**
     * Execute: /debug repair
     */
    private static int repairSystem(CommandContext<CommandSourceStack> ctx) {
        try {
            // Sends two fixed messages only; no manager is read or changed, so this branch leaves
            // stored data untouched.
            ctx
                .getSource()
                .m_288197_(
                    () ->
                        Component.m_237113_(
                            "Repair functionality has been simplified with the new PrisonerManager system."
                        ).m_130940_(ChatFormatting.YELLOW),
                    true
                );

            ctx
                .getSource()
                .m_288197_(
                    () ->
                        Component.m_237113_(
                            "The new system maintains consistency automatically."
                        ).m_130940_(ChatFormatting.GREEN),
                    true
                );

            return 1;
        } catch (Exception e) {
            ctx
                .getSource()
                .m_81352_(
                    Component.m_237113_("Error: " + e.getMessage()).m_130940_(
                        ChatFormatting.RED
                    )
                );
            return 0;
        }
    }

    /**
     * Execute: /debug camp <campIdPrefix>
     */
    private static int debugCamp(
        CommandContext<CommandSourceStack> ctx
    ) {
        try {
            ServerLevel level = ctx.getSource().m_81372_();
            // StringArgumentType.string() accepts a single unquoted word or a quoted string, so a
            // prefix containing spaces needs quotes.
            String campIdPrefix = StringArgumentType.getString(
                ctx,
                "campIdPrefix"
            );

            CampOwnership ownership = CampOwnership.get(level);
            CellRegistryV2 cellRegistry = CellRegistryV2.get(level);

            // Find camp by prefix
            UUID matchingCamp = null;
            // The first camp whose id text starts with the prefix wins and the loop stops; when
            // several match, the choice follows the iteration order of getAllCamps. UUID text is
            // lowercase hex, so an uppercase prefix finds nothing.
            for (CampOwnership.CampData camp : ownership.getAllCamps()) {
                String campIdStr = camp.getCampId().toString();
                if (campIdStr.startsWith(campIdPrefix)) {
                    matchingCamp = camp.getCampId();
                    break;
                }
            }

            if (matchingCamp == null) {
                ctx
                    .getSource()
                    .m_81352_(
                        Component.m_237113_(
                            "No camp found with ID prefix: " + campIdPrefix
                        ).m_130940_(ChatFormatting.RED)
                    );
                return 0;
            }

            CampOwnership.CampData campData = ownership.getCamp(matchingCamp);

            // Build detailed info
            StringBuilder sb = new StringBuilder();
            // The first 8 characters of a UUID's text form are its first hyphen-free group; that
            // short form is used here and for cell and owner ids below.
            sb.append(
                String.format(
                    "=== Camp %s ===\n",
                    matchingCamp.toString().substring(0, 8)
                )
            );
            sb.append(String.format("Trader: %s\n", campData.getTraderUUID()));
            sb.append(String.format("Maid: %s\n", campData.getMaidUUID()));
            sb.append(String.format("Alive: %s\n", campData.isAlive()));
            sb.append(String.format("Center: %s\n", campData.getCenter()));

            // Only cells the registry has indexed under this camp id are listed; an empty list
            // yields the warning line instead of any cell rows.
            List<CellDataV2> cells = cellRegistry.getCellsByCamp(matchingCamp);
            sb.append(
                String.format("\n=== Indexed Cells (%d) ===\n", cells.size())
            );

            if (cells.isEmpty()) {
                sb.append("\u26a0 NO CELLS INDEXED for this camp!\n");
            } else {
                // subList with Math.min keeps the view in range when there are fewer than 10
                // cells; with 13 cells, the first 10 rows are printed and the note below reads and
                // 3 more.
                for (CellDataV2 cell : cells.subList(
                    0,
                    Math.min(cells.size(), 10)
                )) { // Limit to 10
                    // The owner id is checked for null first because calling toString on a null
                    // owner would throw; a missing owner prints as the text null.
                    sb.append(
                        String.format(
                            "- Cell %s at %s (type=%s, owner=%s, interior=%d, walls=%d)\n",
                            cell.getId().toString().substring(0, 8),
                            cell.getCorePos().m_123344_(),
                            cell.isCampOwned() ? "CAMP" : "PLAYER",
                            cell.getOwnerId() != null
                                ? cell
                                    .getOwnerId()
                                    .toString()
                                    .substring(0, 8)
                                : "null",
                            cell.getInteriorBlocks().size(),
                            cell.getWallBlocks().size()
                        )
                    );
                }
                if (cells.size() > 10) {
                    sb.append(
                        String.format(
                            "... and %d more\n",
                            cells.size() - 10
                        )
                    );
                }
            }

            // All camp and cell lines go out as one yellow message with the broadcast flag false.
            String campInfo = sb.toString();
            ctx
                .getSource()
                .m_288197_(
                    () ->
                        Component.m_237113_(campInfo).m_130940_(
                            ChatFormatting.YELLOW
                        ),
                    false
                );
            return 1;
        } catch (Exception e) {
            ctx
                .getSource()
                .m_81352_(
                    Component.m_237113_("Error: " + e.getMessage()).m_130940_(
                        ChatFormatting.RED
                    )
                );
            return 0;
        }
    }
}
