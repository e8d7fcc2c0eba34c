package com.renmevio.remake.items.base;

import com.renmevio.remake.core.ModSounds;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperState;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.sync.PacketSyncCollarRegistry;
import com.renmevio.remake.network.sync.SyncManager;
import com.renmevio.remake.state.CollarRegistry;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.ModGameRules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Abstract base class for all collar items in the RenmeVio mod.
 *
 * <p>This class provides common functionality for collars including:</p>
 * <ul>
 *   <li>Owner management (UUID-based, supports multiple owners)</li>
 *   <li>Lock/unlock mechanics</li>
 *   <li>Resistance system for struggling</li>
 *   <li>Kidnapping mode</li>
 *   <li>Tooltip rendering</li>
 * </ul>
 */
public abstract class ItemCollar extends Item implements IBondageItem, ILockable {

    // ===== CONSTANTS =====

    private static final String NBT_OWNERS = "owners"; // List<CompoundTag> with uuid and name
    /**
     * These keys are read from saved item stacks. Renaming one loses the value on existing collars
     * unless it is migrated the way the resistance key is.
     */
    private static final String NBT_LOCKED = "locked";
    private static final String NBT_LOCKED_BY_KEY_UUID = "lockedByKeyUUID";
    private static final String NBT_NICKNAME = "nickname";
    private static final String NBT_CURRENT_RESISTANCE = "currentResistance";
    /** @deprecated Legacy all-lowercase key. Read-only for migration, never write. */
    private static final String NBT_CURRENT_RESISTANCE_LEGACY = "currentresistance";
    private static final String NBT_CAN_BE_STRUGGLED_OUT = "canBeStruggledOut";

    private static final String NBT_KIDNAPPING_MODE = "kidnappingMode";
    private static final String NBT_TIE_TO_POLE = "tieToPole";
    private static final String NBT_WARN_MASTERS = "warnMasters";

    // Service Mode
    private static final String NBT_BONDAGE_SERVICE = "bondageservice";
    /**
     * The service keys are all lowercase; changing them needs the same migration as the resistance
     * key.
     */
    private static final String NBT_SERVICE_SENTENCE = "servicesentence";

    // Blacklist/Whitelist (List<CompoundTag> with uuid and name)
    private static final String NBT_BLACKLIST = "blacklist";
    private static final String NBT_WHITELIST = "whitelist";

    // Kidnapping data
    private static final String NBT_CELL_ID = "cellId";

    // ThreadLocal to track legitimate removal
    private static final ThreadLocal<Boolean> SUPPRESS_REMOVAL_ALERT =
            ThreadLocal.withInitial(() -> false);

    // ===== REMOVAL SUPPRESSION =====

    /**
     * Execute a legitimate collar removal without triggering the kidnapper alert.
     *
     * @param action The removal operation to execute
     */
    public static void runWithSuppressedAlert(Runnable action) {
        SUPPRESS_REMOVAL_ALERT.set(true);
        try {
            action.run();
        } finally {
            // The flag is reset to false, not to its earlier value, so a nested call ends
            // suppression for the outer one too. The flag is per thread, so a removal on another
            // thread is never suppressed by this call.
            SUPPRESS_REMOVAL_ALERT.set(false);
        }
    }

    /**
     * Start suppressing kidnapper alerts for legitimate collar removal.
     *
     * @deprecated Use {@link #runWithSuppressedAlert(Runnable)} instead. This method
     *             is error-prone: if the caller forgets to call endLegitimateRemoval(),
     *             the suppression flag leaks and silently disables future kidnapper alerts.
     */
    @Deprecated
    public static void beginLegitimateRemoval() {
        // Must always be paired with endLegitimateRemoval on the same thread, including on
        // exceptions.
        SUPPRESS_REMOVAL_ALERT.set(true);
    }

    /**
     * Stop suppressing kidnapper alerts after legitimate collar removal.
     *
     * @deprecated Use {@link #runWithSuppressedAlert(Runnable)} instead. This method
     *             is error-prone: if not called, all future kidnapper alerts are
     *             silently suppressed.
     */
    @Deprecated
    public static void endLegitimateRemoval() {
        SUPPRESS_REMOVAL_ALERT.set(false);
    }

    /**
     * Check if kidnapper alerts are currently suppressed.
     * @return true if collar removal should not trigger alerts
     */
    public static boolean isRemovalAlertSuppressed() {
        // Checked in onUnequipped to decide whether a removal counts as forced.
        return SUPPRESS_REMOVAL_ALERT.get();
    }

    // ===== CONSTRUCTOR =====

    public ItemCollar(Properties properties) {
        super(properties.m_41487_(1));
    }

    // ===== TOOLTIP =====

    /**
     * Note: Owners list is not shown in tooltip.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Nickname
        if (hasNickname(stack)) {
            tooltip.add(Component.m_237113_("Nickname: ")
                    .m_130940_(ChatFormatting.AQUA)
                    .m_7220_(Component.m_237113_(getNickname(stack))
                            .m_130940_(ChatFormatting.WHITE)));
        }

        // Lock status
        if (isLocked(stack)) {
            tooltip.add(Component.m_237113_("Locked")
                    .m_130940_(ChatFormatting.RED));
        }

        // Kidnapping mode
        if (isKidnappingModeEnabled(stack)) {
            tooltip.add(Component.m_237113_("Kidnapping Mode: ON")
                    .m_130940_(ChatFormatting.DARK_RED));
        }

        // Tie to pole
        if (shouldTieToPole(stack)) {
            tooltip.add(Component.m_237113_("Tie to Pole: ON")
                    .m_130940_(ChatFormatting.GRAY));
        }

        // Bondage Service
        if (isBondageServiceEnabled(stack)) {
            tooltip.add(Component.m_237113_("Bondage Service: ON")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }

        // Cell
        UUID cellId = getCellId(stack);
        if (cellId != null) {
            // A UUID string is always 36 characters, so taking the first 8 cannot go out of range.
            tooltip.add(Component.m_237113_("Cell: ")
                    .m_130940_(ChatFormatting.DARK_PURPLE)
                    .m_7220_(Component.m_237113_(cellId.toString().substring(0, 8) + "...")
                            .m_130940_(ChatFormatting.LIGHT_PURPLE)));
        }
    }

    // ===== NICKNAME =====

    /**
     * Get the nickname of a collar.
     * @param stack The collar ItemStack
     * @return The nickname or null if not set
     */
    public String getNickname(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Returns null rather than an empty string when unset. Note that hasNickname is true for a
        // stored empty string.
        if (tag != null && tag.m_128441_(NBT_NICKNAME)) {
            return tag.m_128461_(NBT_NICKNAME);
        }
        return null;
    }

    /**
     * Set the nickname of a collar.
     * @param stack The collar ItemStack
     * @param nickname The nickname to set
     */
    public void setNickname(ItemStack stack, String nickname) {
        // No check on the value: an empty string still counts as a nickname and shows an empty
        // entry in the tooltip.
        stack.m_41784_().m_128359_(NBT_NICKNAME, nickname);
    }

    /**
     * Check if a collar has a nickname.
     * @param stack The collar ItemStack
     * @return true if the collar has a nickname
     */
    public boolean hasNickname(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128441_(NBT_NICKNAME);
    }

    // ===== COLLAR TYPE SYSTEM =====

    /**
     * Collars implement the "collar" type.
     * Required by IBondageItem interface.
     */
    @Override
    public BondageItemType getBondageType() {
        return BondageItemType.COLLAR;
    }

    /**
     * Returns the collar type identifier in lowercase.
     * @return "collar"
     */
    public String getItemName() {
        return "collar";
    }

    // ===== SHOCK CAPABILITY =====

    /**
     * Check if this collar can deliver electric shocks to the wearer.
     * The base collar returns false; subclasses may override.
     *
     * @return true if this collar can deliver electric shocks
     */
    public boolean canShock() {
        return false;
    }

    /**
     * Check if this collar has GPS tracking capability.
     * The base collar returns false; subclasses may override.
     *
     * @return true if this collar provides GPS location tracking
     */
    public boolean hasGPS() {
        return false;
    }

    // ===== INTERACTION =====

    /**
     * Called when the collar is used on another entity.
     * Puts the collar on the entity if they are tied up and don't have a collar.
     * If they have an unlocked collar, the new collar replaces it and the old collar drops.
     *
     * @param stack The collar ItemStack
     * @param player The player using the collar
     * @param target The entity target
     * @param hand The hand holding the collar
     * @return SUCCESS if the collar was put on, FAIL if the old collar is locked, PASS otherwise
     */
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Client-side: return SUCCESS to prevent vanilla item usage (equipping on player)
        if (player.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        // Get target's kidnapped state
        I_Kidnapped targetState = KidnappedHelper.getKidnappedState(target);
        if (targetState == null) {
            return InteractionResult.PASS; // Not a valid target
        }

        // Check if target is tied up
        if (!targetState.isRenmeVio()) {
            return InteractionResult.PASS; // Must be tied up first
        }

        // Create a copy of the collar to equip
        ItemStack newCollar = stack.m_41777_();

        // Add the player as owner
        if (!isOwner(newCollar, player)) {
            // addOwner skips duplicate UUIDs anyway; this check only avoids the duplicate log
            // line.
            addOwner(newCollar, player);
        }

        // Check if target already has a collar
        if (!targetState.hasCollar()) {
            // No collar, just put the new one on
            targetState.putCollarOn(newCollar);

            // Take 1 item from player's hand
            stack.m_41774_(1);

            // Register in CollarRegistry for kidnapper targeting
            registerCollarInRegistry(target, newCollar, player);

            // Send localized message
            SystemMessageManager.sendToTarget(player, target,
                SystemMessageManager.MessageCategory.COLLARED);

            // Sync inventory to client for player targets
            if (target instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                // Only player targets need their inventory synced; other entities are skipped.
                com.renmevio.remake.network.sync.SyncManager.syncInventory(serverPlayer);
            }

            RenmeVioMod.LOGGER.info("[ItemCollar] {} put collar on {}",
                player.m_7755_().getString(),
                target.m_7755_().getString());

            // The sound plays only when a collar is put on a bare neck; the replacement branch
            // plays none.
            player.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.COLLAR_PUT.get(), SoundSource.PLAYERS, 1.0F, 1.0F);

            return InteractionResult.SUCCESS;
        } else {
            // Target already has a collar - replace it

            ItemStack oldCollar = targetState.getCurrentCollar();
            // A current collar that is not an ItemCollar falls through to PASS without consuming
            // the held item.
            if (oldCollar != null && oldCollar.m_41720_() instanceof ItemCollar) {
                ItemCollar oldCollarItem = (ItemCollar) oldCollar.m_41720_();

                // Check if old collar is locked - cannot replace locked collar
                if (oldCollarItem.isLocked(oldCollar)) {
                    RenmeVioMod.LOGGER.info("[ItemCollar] {} tried to replace locked collar on {}",
                        player.m_7755_().getString(),
                        target.m_7755_().getString());

                    SystemMessageManager.sendToPlayer(player,
                        SystemMessageManager.MessageCategory.ERROR,
                        "Target's collar is locked! You cannot replace it.");
                    // FAIL leaves both the held stack and the target's collar unchanged.
                    return InteractionResult.FAIL;
                }

                // Old collar is not locked, proceed with replacement
                ItemStack replacedCollar = targetState.replaceCollar(newCollar);

                // A null result means nothing was replaced; the held item is kept and the method
                // ends with PASS.
                if (replacedCollar != null) {
                    // Take 1 item from player's hand (the new collar is consumed)
                    stack.m_41774_(1);

                    // Drop the old collar
                    targetState.kidnappedDropItem(replacedCollar);

                    // Unregister old collar and register new one
                    unregisterCollarFromRegistry(target);
                    // Unregister runs first because both calls are keyed by the wearer's UUID.
                    // Running it second would drop the owners just registered for the new collar.
                    registerCollarInRegistry(target, newCollar, player);

                    // Send localized message
                    SystemMessageManager.sendToTarget(player, target,
                        SystemMessageManager.MessageCategory.COLLARED);

                    // Sync inventory to client for player targets
                    if (target instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                        com.renmevio.remake.network.sync.SyncManager.syncInventory(serverPlayer);
                    }

                    RenmeVioMod.LOGGER.info("[ItemCollar] {} replaced collar on {}",
                        player.m_7755_().getString(),
                        target.m_7755_().getString());

                    return InteractionResult.SUCCESS;
                }
            }
        }

        return InteractionResult.PASS;
    }

    // ===== OWNER MANAGEMENT =====

    /**
     * Add an owner to the collar by UUID and name.
     * @param stack The collar ItemStack
     * @param ownerUUID The owner's UUID
     * @param ownerName The owner's display name
     */
    public void addOwner(ItemStack stack, UUID ownerUUID, String ownerName) {
        // An empty stack or a null UUID is ignored without creating a tag.
        if (stack.m_41619_() || ownerUUID == null) {
            return;
        }

        CompoundTag tag = stack.m_41784_();
        ListTag owners;

        if (tag.m_128441_(NBT_OWNERS)) {
            // Type 10 selects compound entries, which every owner entry is.
            owners = tag.m_128437_(NBT_OWNERS, 10); // 10 = CompoundTag
        } else {
            owners = new ListTag();
        }

        // Check if already an owner
        for (int i = 0; i < owners.size(); i++) {
            CompoundTag ownerTag = owners.m_128728_(i);
            // Duplicates are detected by UUID only. An existing entry keeps its old name even if
            // ownerName differs.
            if (ownerTag.m_128342_("uuid").equals(ownerUUID)) {
                RenmeVioMod.LOGGER.debug("[ItemCollar] {} is already an owner", ownerName);
                return;
            }
        }

        // Add the new owner
        CompoundTag ownerTag = new CompoundTag();
        ownerTag.m_128362_("uuid", ownerUUID);
        // A null name is stored as "Unknown" so every entry has a name field.
        ownerTag.m_128359_("name", ownerName != null ? ownerName : "Unknown");
        owners.add(ownerTag);

        // The list is written back because a newly created list is not yet attached to the tag.
        tag.m_128365_(NBT_OWNERS, owners);

        // Note: only the NBT is updated here; CollarRegistry registration is left to the caller.

        RenmeVioMod.LOGGER.info("[ItemCollar] Added {} as owner", ownerName);
    }

    /**
     * Add an owner to the collar from a player object.
     * Convenience method that extracts UUID and name automatically.
     * @param stack The collar ItemStack
     * @param owner The owner player
     */
    public void addOwner(ItemStack stack, Player owner) {
        if (owner == null) {
            return;
        }
        addOwner(stack, owner.m_20148_(), owner.m_7755_().getString());
    }

    /**
     * Remove an owner from the collar by UUID.
     * @param stack The collar ItemStack
     * @param ownerUUID The owner's UUID to remove
     */
    public void removeOwner(ItemStack stack, UUID ownerUUID) {
        if (stack.m_41619_() || ownerUUID == null) {
            return;
        }

        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(NBT_OWNERS)) {
            return;
        }

        ListTag owners = tag.m_128437_(NBT_OWNERS, 10);
        ListTag newOwners = new ListTag();

        for (int i = 0; i < owners.size(); i++) {
            CompoundTag ownerTag = owners.m_128728_(i);
            // Every entry with this UUID is dropped, and a fresh list replaces the old one. An
            // absent UUID still rewrites the list and logs the removal.
            if (!ownerTag.m_128342_("uuid").equals(ownerUUID)) {
                newOwners.add(ownerTag);
            }
        }

        tag.m_128365_(NBT_OWNERS, newOwners);
        RenmeVioMod.LOGGER.info("[ItemCollar] Removed owner {}", ownerUUID);
    }

    /**
     * Get the list of owner UUIDs for this collar.
     * @param stack The collar ItemStack
     * @return List of owner UUIDs (empty list if no owners)
     */
    public List<UUID> getOwners(ItemStack stack) {
        if (stack.m_41619_()) {
            // A fresh mutable list is returned on every path, so callers may modify it without
            // touching the stack.
            return new ArrayList<>();
        }

        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(NBT_OWNERS)) {
            return new ArrayList<>();
        }

        ListTag owners = tag.m_128437_(NBT_OWNERS, 10);
        List<UUID> ownerUUIDs = new ArrayList<>();

        for (int i = 0; i < owners.size(); i++) {
            CompoundTag ownerTag = owners.m_128728_(i);
            ownerUUIDs.add(ownerTag.m_128342_("uuid"));
        }

        return ownerUUIDs;
    }

    /**
     * Check if an entity is an owner of the collar (by UUID check).
     * @param stack The collar ItemStack
     * @param player The entity to check
     * @return true if the entity is an owner
     */
    public boolean isOwner(ItemStack stack, Player player) {
        if (player == null) {
            return false;
        }
        // Ownership is decided by UUID alone, so a renamed player stays an owner.
        return hasUUIDInList(stack, NBT_OWNERS, player.m_20148_());
    }

    /**
     * Check if the collar has at least one owner.
     * @param stack The collar ItemStack
     * @return true if there is at least one owner
     */
    public boolean hasOwner(ItemStack stack) {
        return !getOwners(stack).isEmpty();
    }

    // ===== BLACKLIST/WHITELIST =====

    public void addToBlacklist(ItemStack stack, UUID uuid, String name) {
        addToList(stack, NBT_BLACKLIST, uuid, name);
    }

    /**
     * Add an entity to the blacklist.
     * @param stack The collar ItemStack
     * @param player The entity to add
     */
    public void addToBlacklist(ItemStack stack, Player player) {
        if (player == null) {
            return;
        }
        addToBlacklist(stack, player.m_20148_(), player.m_7755_().getString());
    }

    /**
     * Remove an entity from the blacklist.
     * @param stack The collar ItemStack
     * @param uuid The entity UUID to remove
     */
    public void removeFromBlacklist(ItemStack stack, UUID uuid) {
        removeFromList(stack, NBT_BLACKLIST, uuid);
    }

    /**
     * Get the list of blacklisted entity UUIDs.
     * @param stack The collar ItemStack
     * @return List of blacklisted UUIDs
     */
    public List<UUID> getBlacklist(ItemStack stack) {
        return getListUUIDs(stack, NBT_BLACKLIST);
    }

    /**
     * Check if an entity is on the blacklist (by UUID check).
     * @param stack The collar ItemStack
     * @param uuid The entity UUID to check
     * @return true if the entity is blacklisted
     */
    public boolean isBlacklisted(ItemStack stack, UUID uuid) {
        return hasUUIDInList(stack, NBT_BLACKLIST, uuid);
    }

    /**
     * Check if an entity is on the blacklist.
     * @param stack The collar ItemStack
     * @param player The entity to check
     * @return true if the entity is blacklisted
     */
    public boolean isBlacklisted(ItemStack stack, Player player) {
        return player != null && isBlacklisted(stack, player.m_20148_());
    }

    /**
     * Add an entity UUID to the whitelist.
     * @param stack The collar ItemStack
     * @param uuid The entity UUID to add
     * @param name The entity name for display
     */
    public void addToWhitelist(ItemStack stack, UUID uuid, String name) {
        addToList(stack, NBT_WHITELIST, uuid, name);
    }

    /**
     * Add an entity to the whitelist.
     * @param stack The collar ItemStack
     * @param player The entity to add
     */
    public void addToWhitelist(ItemStack stack, Player player) {
        if (player == null) {
            return;
        }
        addToWhitelist(stack, player.m_20148_(), player.m_7755_().getString());
    }

    /**
     * Remove an entity UUID from the whitelist.
     * @param stack The collar ItemStack
     * @param uuid The entity UUID to remove
     */
    public void removeFromWhitelist(ItemStack stack, UUID uuid) {
        removeFromList(stack, NBT_WHITELIST, uuid);
    }

    /**
     * Get the list of whitelisted entity UUIDs.
     * @param stack The collar ItemStack
     * @return List of whitelisted UUIDs
     */
    public List<UUID> getWhitelist(ItemStack stack) {
        return getListUUIDs(stack, NBT_WHITELIST);
    }

    /**
     * Check if an entity UUID is on the whitelist.
     * @param stack The collar ItemStack
     * @param uuid The entity UUID to check
     * @return true if the entity is whitelisted
     */
    public boolean isWhitelisted(ItemStack stack, UUID uuid) {
        return hasUUIDInList(stack, NBT_WHITELIST, uuid);
    }

    /**
     * Check if an entity is on the whitelist.
     * @param stack The collar ItemStack
     * @param player The entity to check
     * @return true if the entity is whitelisted
     */
    public boolean isWhitelisted(ItemStack stack, Player player) {
        return player != null && isWhitelisted(stack, player.m_20148_());
    }

    // ===== LIST HELPERS =====

    /**
     * Check if a UUID exists in the specified list.
     * @param stack The collar ItemStack
     * @param listKey The NBT key for the list
     * @param uuid The UUID to check
     * @return true if the UUID is in the list
     */
    private boolean hasUUIDInList(ItemStack stack, String listKey, UUID uuid) {
        if (stack.m_41619_() || uuid == null) {
            return false;
        }

        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(listKey)) {
            return false;
        }

        ListTag list = tag.m_128437_(listKey, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            if (entry.m_128342_("uuid").equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Add a UUID to the specified list.
     * @param stack The collar ItemStack
     * @param listKey The NBT key for the list
     * @param uuid The UUID to add
     * @param name The entity name for display
     */
    private void addToList(ItemStack stack, String listKey, UUID uuid, String name) {
        if (stack.m_41619_() || uuid == null) {
            return;
        }

        CompoundTag tag = stack.m_41784_();
        ListTag list;

        if (tag.m_128441_(listKey)) {
            list = tag.m_128437_(listKey, 10);
        } else {
            list = new ListTag();
        }

        // Check if already in list
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Same duplicate rule as owners: an existing UUID keeps its first name.
            if (entry.m_128342_("uuid").equals(uuid)) {
                return; // Already in list
            }
        }

        // Add the new entry
        CompoundTag entry = new CompoundTag();
        entry.m_128362_("uuid", uuid);
        entry.m_128359_("name", name != null ? name : "Unknown");
        list.add(entry);

        tag.m_128365_(listKey, list);
    }

    /**
     * Remove a UUID from the specified list.
     * @param stack The collar ItemStack
     * @param listKey The NBT key for the list
     * @param uuid The UUID to remove
     */
    private void removeFromList(ItemStack stack, String listKey, UUID uuid) {
        if (stack.m_41619_() || uuid == null) {
            return;
        }

        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(listKey)) {
            return;
        }

        ListTag list = tag.m_128437_(listKey, 10);
        ListTag newList = new ListTag();

        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Builds a new list without the matches rather than editing in place, so every entry
            // with this UUID is dropped.
            if (!entry.m_128342_("uuid").equals(uuid)) {
                newList.add(entry);
            }
        }

        tag.m_128365_(listKey, newList);
    }

    /**
     * Get a list of UUIDs from the specified list.
     * @param stack The collar ItemStack
     * @param listKey The NBT key for the list
     * @return List of UUIDs
     */
    private List<UUID> getListUUIDs(ItemStack stack, String listKey) {
        if (stack.m_41619_()) {
            return new ArrayList<>();
        }

        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(listKey)) {
            return new ArrayList<>();
        }

        ListTag list = tag.m_128437_(listKey, 10);
        List<UUID> uuids = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            uuids.add(entry.m_128342_("uuid"));
        }

        return uuids;
    }

    // ===== LOCK MANAGEMENT =====

    /**
     * Check if the collar is locked.
     * @param stack The collar ItemStack
     * @return true if the collar is locked
     */
    @Override
    public boolean isLocked(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }

        CompoundTag tag = stack.m_41783_();
        // A missing tag or key reads as unlocked.
        return tag != null && tag.m_128471_(NBT_LOCKED);
    }

    /**
     * Set the lock state of the collar.
     * @param stack The collar ItemStack
     * @param locked The lock state
     * @return The same ItemStack for chaining
     */
    @Override
    public ItemStack setLocked(ItemStack stack, boolean locked) {
        if (stack.m_41619_()) {
            return stack;
        }

        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(NBT_LOCKED, locked);

        RenmeVioMod.LOGGER.debug("[ItemCollar] Set locked={}", locked);
        return stack;
    }

    /**
     * Collars default to lockable=true when no "lockable" tag is present.
     */
    @Override
    public boolean isLockable(ItemStack stack) {
        if (stack.m_41619_()) return false;
        CompoundTag tag = stack.m_41783_();
        // Collars without a "lockable" key count as lockable; only an explicit false disables it.
        return tag == null || !tag.m_128441_("lockable") || tag.m_128471_("lockable");
    }

    @Override
    public ItemStack setLockable(ItemStack stack, boolean state) {
        if (stack.m_41619_()) return stack;
        stack.m_41784_().m_128379_("lockable", state);
        return stack;
    }

    @Override
    public boolean dropLockOnUnlock() {
        // Unlocking never drops a separate lock item for collars.
        return false; // Lock is integrated into the collar
    }

    /**
     * Get the UUID of the key that locked the collar.
     */
    @Override
    @Nullable
    public UUID getLockedByKeyUUID(ItemStack stack) {
        if (stack.m_41619_()) return null;
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128403_(NBT_LOCKED_BY_KEY_UUID)) {
            return tag.m_128342_(NBT_LOCKED_BY_KEY_UUID);
        }
        return null;
    }

    /**
     * Set or clear the key UUID that locked the collar.
     * Synchronizes the boolean 'locked' state automatically.
     */
    @Override
    public void setLockedByKeyUUID(ItemStack stack, @Nullable UUID keyUUID) {
        if (stack.m_41619_()) return;
        CompoundTag tag = stack.m_41784_();
        // The key UUID and the locked flag are kept in step: clearing the key also unlocks.
        // setLocked changes only the flag and leaves any stored key UUID in place.
        if (keyUUID == null) {
            tag.m_128473_(NBT_LOCKED_BY_KEY_UUID);
            tag.m_128379_(NBT_LOCKED, false);
        } else {
            tag.m_128362_(NBT_LOCKED_BY_KEY_UUID, keyUUID);
            tag.m_128379_(NBT_LOCKED, true);
        }
    }

    // ===== RESISTANCE MANAGEMENT =====

    /**
     * Get the base resistance value for struggling out of the collar.
     * This is the initial/maximum resistance before any damage is accumulated.
     * @param entity Entity whose level game rules are used (null for default)
     * @return The base resistance value
     */
    public int getBaseResistance(LivingEntity entity) {
        // A null entity uses 100. Otherwise the game rule is looked up by getItemName(): every
        // collar reads the collar rule.
        if (entity == null) return 100;
        return com.renmevio.remake.util.ModGameRules.getResistance(
                entity.m_9236_().m_46469_(),
                getItemName()
        );
    }

    /**
     * Get the current resistance of the collar.
     * This is the remaining resistance that decreases when struggling fails.
     * @param stack The collar ItemStack
     * @param entity Entity used for the base resistance fallback (null for default)
     * @return The current resistance value
     */
    public int getCurrentResistance(ItemStack stack, LivingEntity entity) {
        if (stack.m_41619_()) {
            return 0;
        }

        CompoundTag tag = stack.m_41783_();

        // Primary key (camelCase)
        if (tag != null && tag.m_128441_(NBT_CURRENT_RESISTANCE)) {
            // The camelCase key always wins, so a stack holding both keys returns this value and
            // keeps the legacy key untouched.
            return tag.m_128451_(NBT_CURRENT_RESISTANCE);
        }

        // Legacy key (all-lowercase) - migrate transparently
        if (tag != null && tag.m_128441_(NBT_CURRENT_RESISTANCE_LEGACY)) {
            // Migration runs inside a getter and rewrites the stack: the lowercase key is always
            // removed, and its value is copied to the camelCase key only when it is positive.
            // Example: legacy 40 stores and returns 40; legacy 0 removes the key and returns the
            // base resistance (100 with a null entity), with nothing stored.
            int legacy = tag.m_128451_(NBT_CURRENT_RESISTANCE_LEGACY);
            tag.m_128473_(NBT_CURRENT_RESISTANCE_LEGACY);
            if (legacy > 0) {
                tag.m_128405_(NBT_CURRENT_RESISTANCE, legacy);
            }
            return legacy > 0 ? legacy : getBaseResistance(entity);
        }

        // With neither key present, the base value is returned but not stored, so it follows later
        // game rule changes until setCurrentResistance writes one.
        return getBaseResistance(entity);
    }

    /**
     * Set the current resistance of the collar.
     * @param stack The collar ItemStack
     * @param resistance The new resistance value
     */
    public void setCurrentResistance(ItemStack stack, int resistance) {
        if (stack.m_41619_()) {
            return;
        }

        CompoundTag tag = stack.m_41784_();
        // The value is stored as given, with no clamping; zero and negative values are kept.
        tag.m_128405_(NBT_CURRENT_RESISTANCE, resistance);
    }

    /**
     * Reset the current resistance to the base value.
     * @param stack The collar ItemStack
     * @param entity Entity used for the base resistance (null for default)
     */
    public void resetCurrentResistance(ItemStack stack, LivingEntity entity) {
        setCurrentResistance(stack, getBaseResistance(entity));
    }

    /**
     * Check if the collar can be struggled out of.
     * @param stack The collar ItemStack
     * @return true if struggling is allowed
     */
    public boolean canBeStruggledOut(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }

        CompoundTag tag = stack.m_41783_();
        // Containment is checked first so an absent key defaults to true rather than reading as
        // false.
        if (tag != null && tag.m_128441_(NBT_CAN_BE_STRUGGLED_OUT)) {
            return tag.m_128471_(NBT_CAN_BE_STRUGGLED_OUT);
        }

        return true; // Default: can be struggled out
    }

    /**
     * Set whether the collar can be struggled out of.
     * @param stack The collar ItemStack
     * @param canStruggle true if struggling is allowed
     */
    public void setCanBeStruggledOut(ItemStack stack, boolean canStruggle) {
        if (stack.m_41619_()) {
            return;
        }

        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(NBT_CAN_BE_STRUGGLED_OUT, canStruggle);
    }

    // ===== CELL MANAGEMENT =====

    /**
     * Get the cell ID assigned to this collar.
     */
    @Nullable
    public UUID getCellId(ItemStack stack) {
        if (stack.m_41619_()) return null;
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128403_(NBT_CELL_ID)) {
            return tag.m_128342_(NBT_CELL_ID);
        }
        return null;
    }

    /**
     * Assign a cell to this collar, or clear it when null.
     * @param cellId The cell building ID
     */
    public void setCellId(ItemStack stack, @Nullable UUID cellId) {
        if (stack.m_41619_()) return;
        CompoundTag tag = stack.m_41784_();
        if (cellId == null) {
            tag.m_128473_(NBT_CELL_ID);
        } else {
            tag.m_128362_(NBT_CELL_ID, cellId);
        }
    }

    /**
     * Check if this collar has a cell assigned.
     */
    public boolean hasCellAssigned(ItemStack stack) {
        return getCellId(stack) != null;
    }

    // ===== KIDNAPPING MODE =====

    /**
     * Check if kidnapping mode is enabled for this collar.
     * @param stack The collar ItemStack
     * @return true if kidnapping mode is enabled
     */
    public boolean isKidnappingModeEnabled(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }

        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(NBT_KIDNAPPING_MODE);
    }

    /**
     * Enable or disable kidnapping mode for this collar.
     * @param stack The collar ItemStack
     * @param enabled The enable state
     */
    public void setKidnappingModeEnabled(ItemStack stack, boolean enabled) {
        if (stack.m_41619_()) {
            return;
        }

        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(NBT_KIDNAPPING_MODE, enabled);

        RenmeVioMod.LOGGER.info("[ItemCollar] Kidnapping mode set to {}", enabled);
    }

    /**
     * Check if kidnapping mode is both enabled AND properly configured.
     * Kidnapping mode requires:
     * - mode enabled
     * - cell linked
     *
     * @param stack The collar ItemStack
     * @return true if kidnapping mode is fully configured and ready to use
     */
    public boolean isKidnappingModeReady(ItemStack stack) {
        // Both the enabled flag and a linked cell are required; either alone is not ready.
        if (!isKidnappingModeEnabled(stack)) {
            return false;
        }
        // Requires cell to be set
        return hasCellAssigned(stack);
    }

    // ===== TIE TO POLE =====

    /**
     * Check if "tie to pole" mode is enabled for this collar.
     * @param stack The collar ItemStack
     * @return true if tie to pole is enabled (default: false)
     */
    public boolean shouldTieToPole(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }

        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(NBT_TIE_TO_POLE);
    }

    /**
     * Enable or disable "tie to pole" mode for this collar.
     * @param stack The collar ItemStack
     * @param enabled The enable state
     */
    public void setTieToPole(ItemStack stack, boolean enabled) {
        if (stack.m_41619_()) {
            return;
        }

        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(NBT_TIE_TO_POLE, enabled);
    }

    // ===== WARN MASTERS =====

    /**
     * Check if "warn masters" mode is enabled for this collar.
     * @param stack The collar ItemStack
     * @return true if warn masters is enabled (default: true)
     */
    public boolean shouldWarnMasters(ItemStack stack) {
        if (stack.m_41619_()) {
            // Unlike the other flag getters, an empty stack reports true here, matching the
            // default.
            return true;
        }

        CompoundTag tag = stack.m_41783_();
        // Only an explicit false disables warnings; an absent key means enabled.
        if (tag != null && tag.m_128441_(NBT_WARN_MASTERS)) {
            return tag.m_128471_(NBT_WARN_MASTERS);
        }

        return true; // Default: warn is enabled
    }

    /**
     * Enable or disable "warn masters" mode for this collar.
     * @param stack The collar ItemStack
     * @param enabled The enable state
     */
    public void setWarnMasters(ItemStack stack, boolean enabled) {
        if (stack.m_41619_()) {
            return;
        }

        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(NBT_WARN_MASTERS, enabled);
    }

    // ===== BONDAGE SERVICE SYSTEM =====

    /**
     * Check if bondage service is enabled for this collar.
     * @param stack The collar ItemStack
     * @return true if bondage service is enabled (default: false)
     */
    public boolean isBondageServiceEnabled(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }

        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(NBT_BONDAGE_SERVICE);
    }

    /**
     * Enable or disable bondage service for this collar.
     * @param stack The collar ItemStack
     * @param enabled The enable state
     */
    public void setBondageServiceEnabled(ItemStack stack, boolean enabled) {
        if (stack.m_41619_()) {
            return;
        }

        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(NBT_BONDAGE_SERVICE, enabled);
    }

    /**
     * Get the service sentence for this collar (internal storage format).
     * @param stack The collar ItemStack
     * @return The service sentence string or null if not set
     */
    @Nullable
    public String getServiceSentence(ItemStack stack) {
        if (stack.m_41619_()) {
            return null;
        }

        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(NBT_SERVICE_SENTENCE)) {
            return tag.m_128461_(NBT_SERVICE_SENTENCE);
        }

        return null;
    }

    /**
     * Set the service sentence for this collar (internal storage format).
     * @param stack The collar ItemStack
     * @param sentence The sentence string, or null/empty to clear
     */
    public void setServiceSentence(ItemStack stack, String sentence) {
        if (stack.m_41619_()) {
            return;
        }

        // An empty string clears the key rather than storing "", so the getter returns null
        // afterward.
        if (sentence == null || sentence.isEmpty()) {
            stack.m_41784_().m_128473_(NBT_SERVICE_SENTENCE);
        } else {
            stack.m_41784_().m_128359_(NBT_SERVICE_SENTENCE, sentence);
        }
    }

    // ===== COLLAR REGISTRY (for kidnapper targeting) =====

    /**
     * Register this collar in the CollarRegistry when equipped.
     * Uses the wearer explicitly to ensure correct registration.
     */
    private void registerCollarInRegistry(LivingEntity wearer, ItemStack collarStack, Player primaryOwner) {
        if (wearer == null || wearer.m_9236_().m_5776_()) {
            // Registry changes happen only on the server; the client-side level never reaches the
            // registry.
            return; // Only on server side
        }

        if (!(wearer.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        CollarRegistry registry = CollarRegistry.get(serverLevel);
        if (registry == null) {
            return;
        }

        // Get all owner UUIDs for this collar
        List<UUID> owners = getOwners(collarStack);
        // Owners stored on the collar take priority; the acting player is only a fallback when the
        // list is empty. List.of gives an immutable list, which is only iterated below.
        if (owners.isEmpty() && primaryOwner != null) {
            owners = List.of(primaryOwner.m_20148_());
        }

        // Register the wearer with all their owners
        for (UUID ownerUUID : owners) {
            registry.registerCollar(wearer.m_20148_(), ownerUUID);
        }

        // Sync to owners
        syncRegistryToOwners(serverLevel, owners);

        RenmeVioMod.LOGGER.debug("[CollarRegistry] Registered {} with {} owners",
            wearer.m_7755_().getString(), owners.size());
    }

    /**
     * Unregister this collar from the CollarRegistry when removed.
     * Called with the wearer before the collar is removed, so we can sync to owners.
     */
    private void unregisterCollarFromRegistry(LivingEntity wearer) {
        if (wearer == null || wearer.m_9236_().m_5776_()) {
            return;
        }

        if (!(wearer.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        CollarRegistry registry = CollarRegistry.get(serverLevel);
        if (registry == null) {
            return;
        }

        // Get owners before removing
        Set<UUID> owners = registry.getOwners(wearer.m_20148_());

        // Unregister the wearer
        registry.unregisterWearer(wearer.m_20148_());

        // Sync to former owners (now with fewer slaves)
        syncRegistryToOwners(serverLevel, owners);

        RenmeVioMod.LOGGER.debug("[CollarRegistry] Unregistered {}", wearer.m_7755_().getString());
    }

    /**
     * Unregister the wearer and alert nearby kidnappers when a collar is forcibly removed.
     */
    public static void onCollarRemoved(LivingEntity wearer, boolean forced) {
        if (wearer == null || wearer.m_9236_().m_5776_()) {
            return;
        }

        // A non-forced call returns here before any registry cleanup, so only the forced path
        // unregisters the wearer in this method.
        if (!forced) {
            return; // Only alert on forced removal
        }

        if (!(wearer.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        RenmeVioMod.LOGGER.info("[ItemCollar] {} collar was forcibly removed - alerting kidnappers",
            wearer.m_7755_().getString());

        CollarRegistry registry = CollarRegistry.get(serverLevel);
        if (registry != null) {
            // Unlike unregisterCollarFromRegistry, no sync packet goes to the former owners here.
            registry.unregisterWearer(wearer.m_20148_());
        }

        // Only alert truly free kidnappers (not captives themselves)
        final double ALERT_RADIUS = 50.0;
        // ALERT_RADIUS is applied on both horizontal axes and a fixed 20 vertically, so the search
        // box is much flatter than it is wide.
        AABB searchBox = wearer.m_20191_().m_82377_(ALERT_RADIUS, 20.0, ALERT_RADIUS);
        List<EntityKidnapper> kidnappers = serverLevel.m_45976_(EntityKidnapper.class, searchBox);

        for (EntityKidnapper kidnapper : kidnappers) {
            // Skip if kidnapper has captives
            if (kidnapper.hasCaptives()) {
                continue;
            }

            // Skip if kidnapper is a captive (tied up)
            if (kidnapper.isRenmeVio()) {
                continue;
            }

            // Set target as the entity to hunt down
            kidnapper.setAlertTarget(wearer);
            // The target is set before the state change, so the ALERT state never starts without a
            // target.
            kidnapper.setCurrentState(KidnapperState.ALERT);

            // Broadcast alert to other kidnappers
            kidnapper.broadcastAlert(wearer);

            RenmeVioMod.LOGGER.debug("[ItemCollar] Alerted kidnapper {} about collar removal",
                kidnapper.getDamselName());
        }
    }

    /**
     * Sync registry data to multiple owners.
     */
    private void syncRegistryToOwners(ServerLevel level, Collection<UUID> ownerUUIDs) {
        MinecraftServer server = level.m_7654_();
        if (server == null) return;

        // The registry is fetched again from the server so every owner gets its own current slave
        // set, including entries from other collars.
        CollarRegistry registry = CollarRegistry.get(server);
        if (registry == null) return;

        for (UUID ownerUUID : ownerUUIDs) {
            // Owners who are not online are skipped; they receive nothing until a later sync.
            ServerPlayer owner = server.m_6846_().m_11259_(ownerUUID);
            if (owner != null) {
                Set<UUID> slaves = registry.getSlaves(ownerUUID);
                ModNetwork.sendToPlayer(new PacketSyncCollarRegistry(slaves), owner);
            }
        }
    }

    // ===== EQUIPMENT CALLBACKS =====

    /**
     * Called when this collar is removed.
     * Treats the removal as forced unless alerts are currently suppressed.
     *
     * @param stack The collar ItemStack being removed
     * @param entity The entity wearing the collar
     */
    @Override
    public void onUnequipped(ItemStack stack, LivingEntity entity) {
        // Check if this is a legitimate removal
        if (isRemovalAlertSuppressed()) {
            // A suppressed removal also leaves the CollarRegistry unchanged; the caller handles
            // any unregistering.
            RenmeVioMod.LOGGER.debug("[ItemCollar] Collar removal for {} - alert suppressed (legitimate removal)",
                entity.m_7755_().getString());
            return;
        }

        // This is a FORCED removal - alert kidnappers!
        // Legitimate removal paths use runWithSuppressedAlert()/beginLegitimateRemoval()
        onCollarRemoved(entity, true);
    }

    @Override
    public String getTextureSubfolder() {
        return "collars";
    }
}
