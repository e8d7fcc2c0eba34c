/*
 * Keeps one restraint-state object per player UUID on each side, and passes almost every
 * I_Kidnapped and IPlayerBindStateHost call on to a component built in the constructor.
 * getInstance picks the client or server map from the f_46443_ flag of the player's level. It
 * creates the state on first use and, when a different Player object with the same UUID arrives,
 * swaps it in through refreshPlayer, which also replaces the captor manager. Components hold this
 * object as their host and read the player back through it, so they follow whichever Player object
 * was last set. Component state itself is never rebuilt after construction.
 */
package com.renmevio.remake.state;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.network.sync.SyncManager;
import com.renmevio.remake.state.components.PlayerCaptivity;
import com.renmevio.remake.state.components.PlayerClothesPermission;
import com.renmevio.remake.state.components.PlayerDataRetrieval;
import com.renmevio.remake.state.components.PlayerEquipment;
import com.renmevio.remake.state.components.PlayerLifecycle;
import com.renmevio.remake.state.components.PlayerSale;
import com.renmevio.remake.state.components.PlayerShockCollar;
import com.renmevio.remake.state.components.PlayerSpecialActions;
import com.renmevio.remake.state.components.PlayerStateQuery;
import com.renmevio.remake.state.components.PlayerStruggle;
import com.renmevio.remake.state.components.PlayerTaskManagement;
import com.renmevio.remake.state.hosts.IPlayerBindStateHost;
import com.renmevio.remake.state.struggle.StruggleBinds;
import com.renmevio.remake.tasks.PlayerStateTask;
import com.renmevio.remake.tasks.TimedInteractTask;
import com.renmevio.remake.tasks.TyingTask;
import com.renmevio.remake.tasks.UntyingTask;
import com.renmevio.remake.util.RestraintUtils;
import com.renmevio.remake.util.tasks.ItemTask;
import com.renmevio.remake.util.teleport.Position;
import com.renmevio.remake.util.teleport.TeleportHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * PlayerBindState - The restraint state of a player (tied, gagged, collared, captive...).
 *
 * <p>A facade over the components in state/components, which all receive this object as
 * their IPlayerBindStateHost. Bondage items live in the player's IBondageEquipment
 * capability (read and written through BondageInventoryHelper); this object itself is
 * never saved.</p>
 *
 * <p>Instances are cached per player UUID, one cache for the logical server and one for
 * the client, so that both sides of a single-player game stay apart.</p>
 */
public final class PlayerBindState implements I_Kidnapped, IPlayerBindStateHost {

    // ===== STATIC CACHES =====

    private static final Map<UUID, PlayerBindState> SERVER_INSTANCES = new ConcurrentHashMap<>();
    /**
     * Both maps are ConcurrentHashMaps, so computeIfAbsent in getInstance creates at most one
     * state per UUID per side even under concurrent calls. Entries stay until removeInstance is
     * called for the matching side.
     */
    private static final Map<UUID, PlayerBindState> CLIENT_INSTANCES = new ConcurrentHashMap<>();

    /**
     * Get or create the state of a player.
     *
     * The side is chosen from the player's level. When the player object changed (respawn,
     * reconnect, re-created client entity), the stored reference is refreshed.
     *
     * @param player The player
     * @return The player's state, null only for a null player
     */
    @Nullable
    public static PlayerBindState getInstance(Player player) {
        // A null player returns before the level lookup, which would otherwise dereference null.
        if (player == null) {
            return null;
        }
        // The same f_46443_ flag drives isClientSide, so a state object is only ever stored in the
        // map for the side its player belongs to.
        Map<UUID, PlayerBindState> instances = player.m_9236_().f_46443_ ? CLIENT_INSTANCES : SERVER_INSTANCES;
        // Only the first call for a UUID on a side builds the state, and with it a fresh captor
        // manager and all components. Later calls get the cached object even when the Player
        // passed in is a new instance.
        PlayerBindState state = instances.computeIfAbsent(player.m_20148_(), id -> new PlayerBindState(player));
        // This is a reference comparison. A respawned or reconnected player keeps its UUID but is
        // a different object, so without this the cached state would keep pointing at the old
        // entity. refreshPlayer repeats the check under its lock.
        if (state.player != player) {
            state.refreshPlayer(player);
        }
        return state;
    }

    /**
     * Drop the cached state of a player (logout).
     *
     * @param playerId The player's UUID
     * @param clientSide true for the client cache, false for the server cache
     */
    public static void removeInstance(UUID playerId, boolean clientSide) {
        // A null UUID is ignored rather than passed on, since ConcurrentHashMap.remove throws
        // NullPointerException for a null key.
        if (playerId == null) {
            return;
        }
        (clientSide ? CLIENT_INSTANCES : SERVER_INSTANCES).remove(playerId);
    }

    // ===== FIELDS =====

    private volatile Player player;
    /**
     * This manager is tied to one Player object and refreshPlayer replaces it, so callers should
     * fetch it through getCaptorManager rather than keep an old reference.
     */
    private volatile PlayerCaptorManager captorManager;
    /**
     * Only written through setCaptor. refreshPlayer does not touch it, so the captor survives a
     * change of Player object.
     */
    private volatile I_Kidnapper captor;
    /**
     * Starts true in the constructor and only changes through setOnline.
     */
    private volatile boolean online;
    /**
     * setStruggling writes this flag and struggleStartTick together, while setStrugglingClient
     * changes only the flag and leaves the tick as it was.
     */
    private volatile boolean struggling;
    private volatile long struggleStartTick;

    /**
     * Every component except sale and tasks receives this object as its host, so all of them share
     * the fields above through the host methods.
     */
    private final PlayerCaptivity captivity;
    private final PlayerClothesPermission clothes;
    private final PlayerDataRetrieval data;
    private final PlayerEquipment equipment;
    private final PlayerLifecycle lifecycle;
    private final PlayerShockCollar shock;
    private final PlayerSpecialActions special;
    private final PlayerStateQuery query;
    private final PlayerStruggle struggle;
    private final PlayerSale sale;
    private final PlayerTaskManagement tasks;

    /**
     * Player, captor manager and online are assigned first. The host-taking components then get
     * this while the object is still under construction, so a component that reads host state in
     * its own constructor sees only those fields set.
     */
    private PlayerBindState(Player player) {
        this.player = player;
        this.captorManager = new PlayerCaptorManager(player);
        this.online = true;
        this.captivity = new PlayerCaptivity(this);
        this.clothes = new PlayerClothesPermission(this);
        this.data = new PlayerDataRetrieval(this);
        this.equipment = new PlayerEquipment(this);
        this.lifecycle = new PlayerLifecycle(this);
        this.shock = new PlayerShockCollar(this);
        this.special = new PlayerSpecialActions(this);
        this.query = new PlayerStateQuery(this);
        this.struggle = new PlayerStruggle(this);
        // PlayerSale and PlayerTaskManagement take no host, so their contents do not depend on
        // which Player object is current and carry over through refreshPlayer.
        this.sale = new PlayerSale();
        this.tasks = new PlayerTaskManagement();
    }

    /**
     * Switch to a new player object with the same UUID.
     * The captor manager belongs to one player object, so a new one is made; the captives
     * of the old one are freed, as on logout.
     */
    private synchronized void refreshPlayer(Player newPlayer) {
        // This check is repeated inside the synchronized method because two threads can both see a
        // mismatch in getInstance. Only the first should replace the manager; without the check
        // the second would build yet another manager.
        if (this.player == newPlayer) {
            return;
        }
        // The old manager is kept so its captives can be freed after the new one is in place.
        PlayerCaptorManager oldManager = this.captorManager;
        this.player = newPlayer;
        this.captorManager = new PlayerCaptorManager(newPlayer);
        // Freeing runs only on the server side (f_46443_ false) and only if the old manager has
        // captives. On the client the old manager is simply dropped.
        if (oldManager != null && oldManager.hasCaptives() && !newPlayer.m_9236_().f_46443_) {
            RenmeVioMod.LOGGER.debug("[PlayerBindState] {} changed player object - freeing {} captives",
                newPlayer.m_7755_().getString(), oldManager.getCaptiveCount());
            oldManager.freeAllCaptives(true);
        }
    }

    // ===== IPlayerBindStateHost =====

    @Override
    public Player getPlayer() {
        return player;
    }

    @Override
    public UUID getPlayerUUID() {
        return player.m_20148_();
    }

    @Override
    public Level getLevel() {
        // Returns null when there is no player; isClientSide then answers false, so a missing
        // level counts as the server side.
        return player != null ? player.m_9236_() : null;
    }

    @Override
    public boolean isClientSide() {
        Level level = getLevel();
        return level != null && level.f_46443_;
    }

    @Override
    public I_Kidnapped getKidnapped() {
        return this;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public void syncClothesConfig() {
        // Only the server side sends, and on the client the call does nothing, so components may
        // call it without checking the side first.
        if (!isClientSide()) {
            SyncManager.syncClothesConfig(player);
        }
    }

    @Override
    public void syncEnslavement() {
        // Same side guard as syncClothesConfig: only the server sends the enslavement data.
        if (!isClientSide()) {
            SyncManager.syncEnslavement(player);
        }
    }

    @Override
    @Nullable
    public I_Kidnapper getCaptor() {
        return captor;
    }

    @Override
    public void setCaptor(I_Kidnapper captor) {
        this.captor = captor;
    }

    @Override
    public PlayerCaptorManager getCaptorManager() {
        return captorManager;
    }

    /**
     * Does not sync: callers run SyncManager.syncStruggleState themselves.
     */
    @Override
    public void setStruggling(boolean struggling, long tick) {
        this.struggling = struggling;
        this.struggleStartTick = tick;
    }

    @Override
    public void setStrugglingClient(boolean struggling) {
        // The client copy only tracks the flag, so struggleStartTick keeps whatever value it last
        // had on this side.
        this.struggling = struggling;
    }

    @Override
    public boolean isStruggling() {
        return struggling;
    }

    @Override
    public long getStruggleStartTick() {
        return struggleStartTick;
    }

    // ===== CAPTURE / FREE =====

    @Override
    public boolean getCapturedBy(I_Kidnapper captor) {
        // Capture, free, transfer and the captive checks below all go to PlayerCaptivity, which
        // was given this object as its host.
        return captivity.getCapturedBy(captor);
    }

    @Override
    public void free() {
        captivity.free();
    }

    @Override
    public void free(boolean transportState) {
        captivity.free(transportState);
    }

    @Override
    public void transferCaptivityTo(I_Kidnapper newCaptor) {
        captivity.transferCaptivityTo(newCaptor);
    }

    @Override
    public boolean isEnslavable() {
        return captivity.isEnslavable();
    }

    @Override
    public boolean isCaptive() {
        return captivity.isCaptive();
    }

    /**
     * Not part of I_Kidnapped, so only code holding the concrete PlayerBindState can call it.
     */
    public void checkStillCaptive() {
        captivity.checkStillCaptive();
    }

    @Override
    public boolean canBeRenmeVio() {
        return query.canBeRenmeVio();
    }

    @Override
    public boolean isTiedToPole() {
        // This needs the Player to implement IPlayerLeashAccess; if it does not, the result is
        // false. Being leashed to any holder other than a LeashFenceKnotEntity also gives false.
        return player instanceof IPlayerLeashAccess leashAccess
            && leashAccess.renmevio$isLeashed()
            && leashAccess.renmevio$getLeashHolder() instanceof LeashFenceKnotEntity;
    }

    @Override
    public boolean tieToClosestPole(int searchRadius) {
        // Uses the current player field and passes searchRadius to RestraintUtils unchanged.
        return RestraintUtils.tieToClosestPole(player, searchRadius);
    }

    // ===== SALE =====

    @Override
    public boolean isForSell() {
        // Sale state lives in the host-less PlayerSale, so a listing and its price stay in place
        // across refreshPlayer.
        return sale.isForSell();
    }

    @Override
    @Nullable
    public ItemTask getSalePrice() {
        return sale.getSalePrice();
    }

    @Override
    public void putForSale(ItemTask price) {
        sale.putForSale(price);
    }

    @Override
    public void cancelSale() {
        sale.cancelSale();
    }

    @Override
    public boolean canBeKidnappedByEvents() {
        return query.canBeKidnappedByEvents();
    }

    @Override
    @Nullable
    public Entity getTransport() {
        // The transport entity is kept by PlayerCaptivity, not by this class.
        return captivity.getTransport();
    }

    // ===== QUERIES =====

    @Override
    public boolean isRenmeVio() {
        // Most of the yes/no queries below go to PlayerStateQuery. The collar-name, small-arms and
        // locked-collar checks are answered elsewhere.
        return query.isRenmeVio();
    }

    @Override
    public boolean isGagged() {
        return query.isGagged();
    }

    @Override
    public boolean isBlindfolded() {
        return query.isBlindfolded();
    }

    @Override
    public boolean hasEarplugs() {
        return query.hasEarplugs();
    }

    @Override
    public boolean hasCollar() {
        return query.hasCollar();
    }

    @Override
    public boolean hasLockedCollar() {
        // Unlike hasCollar, this skips the query component and asks PlayerEquipment.isLocked with
        // force false. getBondageItemsWhichCanBeRemovedCount uses the result to hold back both the
        // bind and the collar.
        return isLocked(getCurrentCollar(), false);
    }

    @Override
    public boolean hasNamedCollar() {
        return data.hasNamedCollar();
    }

    @Override
    public boolean hasClothes() {
        return query.hasClothes();
    }

    @Override
    public boolean hasMittens() {
        return query.hasMittens();
    }

    @Override
    public boolean hasClothesWithSmallArms() {
        return data.hasClothesWithSmallArms();
    }

    @Override
    public boolean isBoundAndGagged() {
        return query.isBoundAndGagged();
    }

    @Override
    public boolean hasGaggingEffect() {
        return query.hasGaggingEffect();
    }

    @Override
    public boolean hasBlindingEffect() {
        return query.hasBlindingEffect();
    }

    @Override
    public boolean hasKnives() {
        return query.hasKnives();
    }

    // ===== PUT ON =====

    @Override
    public void putBindOn(ItemStack bind) {
        // Each put method goes straight to PlayerEquipment. The checkXAfterApply hooks further
        // down route to the same component.
        equipment.putBindOn(bind);
    }

    @Override
    public void putGagOn(ItemStack gag) {
        equipment.putGagOn(gag);
    }

    @Override
    public void putBlindfoldOn(ItemStack blindfold) {
        equipment.putBlindfoldOn(blindfold);
    }

    @Override
    public void putEarplugsOn(ItemStack earplugs) {
        equipment.putEarplugsOn(earplugs);
    }

    @Override
    public void putCollarOn(ItemStack collar) {
        equipment.putCollarOn(collar);
    }

    @Override
    public void putClothesOn(ItemStack clothes) {
        equipment.putClothesOn(clothes);
    }

    @Override
    public void putMittensOn(ItemStack mittens) {
        equipment.putMittensOn(mittens);
    }

    // ===== TAKE OFF =====

    @Override
    public ItemStack takeBindOff() {
        // Each take method returns the stack handed back by PlayerEquipment, and dropBondageItems
        // passes these as method references.
        return equipment.takeBindOff();
    }

    @Override
    public ItemStack takeGagOff() {
        return equipment.takeGagOff();
    }

    @Override
    public ItemStack takeBlindfoldOff() {
        return equipment.takeBlindfoldOff();
    }

    @Override
    public ItemStack takeEarplugsOff() {
        return equipment.takeEarplugsOff();
    }

    @Override
    public ItemStack takeCollarOff() {
        return equipment.takeCollarOff();
    }

    @Override
    public ItemStack takeCollarOff(boolean force) {
        // untie(false) calls this overload with true to clear the collar slot.
        return equipment.takeCollarOff(force);
    }

    @Override
    public ItemStack takeClothesOff() {
        return equipment.takeClothesOff();
    }

    @Override
    public ItemStack takeMittensOff() {
        return equipment.takeMittensOff();
    }

    // ===== CURRENT ITEMS =====

    @Override
    public ItemStack getCurrentBind() {
        // The rest of this class calls m_41619_ on these results with no null check, so an empty
        // slot must come back as a stack, not null.
        return data.getCurrentBind();
    }

    @Override
    public ItemStack getCurrentGag() {
        return data.getCurrentGag();
    }

    @Override
    public ItemStack getCurrentBlindfold() {
        return data.getCurrentBlindfold();
    }

    @Override
    public ItemStack getCurrentEarplugs() {
        return data.getCurrentEarplugs();
    }

    @Override
    public ItemStack getCurrentCollar() {
        return data.getCurrentCollar();
    }

    @Override
    public ItemStack getCurrentClothes() {
        return data.getCurrentClothes();
    }

    @Override
    public ItemStack getCurrentMittens() {
        return data.getCurrentMittens();
    }

    // ===== REPLACE =====

    @Override
    public ItemStack replaceBind(ItemStack newBind) {
        // Every replace pair goes to PlayerEquipment except clothes, which goes to
        // PlayerClothesPermission.
        return equipment.replaceBind(newBind);
    }

    @Override
    public ItemStack replaceBind(ItemStack newBind, boolean force) {
        return equipment.replaceBind(newBind, force);
    }

    @Override
    public ItemStack replaceGag(ItemStack newGag) {
        return equipment.replaceGag(newGag);
    }

    @Override
    public ItemStack replaceGag(ItemStack newGag, boolean force) {
        return equipment.replaceGag(newGag, force);
    }

    @Override
    public ItemStack replaceBlindfold(ItemStack newBlindfold) {
        return equipment.replaceBlindfold(newBlindfold);
    }

    @Override
    public ItemStack replaceBlindfold(ItemStack newBlindfold, boolean force) {
        return equipment.replaceBlindfold(newBlindfold, force);
    }

    @Override
    public ItemStack replaceEarplugs(ItemStack newEarplugs) {
        return equipment.replaceEarplugs(newEarplugs);
    }

    @Override
    public ItemStack replaceEarplugs(ItemStack newEarplugs, boolean force) {
        return equipment.replaceEarplugs(newEarplugs, force);
    }

    @Override
    public ItemStack replaceCollar(ItemStack newCollar) {
        return equipment.replaceCollar(newCollar);
    }

    @Override
    public ItemStack replaceCollar(ItemStack newCollar, boolean force) {
        return equipment.replaceCollar(newCollar, force);
    }

    @Override
    public ItemStack replaceClothes(ItemStack newClothes) {
        // Clothes replacement is handled by the permission component, unlike the other slots.
        return clothes.replaceClothes(newClothes);
    }

    @Override
    public ItemStack replaceClothes(ItemStack newClothes, boolean force) {
        return clothes.replaceClothes(newClothes, force);
    }

    @Override
    public ItemStack replaceMittens(ItemStack newMittens) {
        return equipment.replaceMittens(newMittens);
    }

    @Override
    public ItemStack replaceMittens(ItemStack newMittens, boolean force) {
        return equipment.replaceMittens(newMittens, force);
    }

    // ===== BULK =====

    @Override
    public void applyBondage(ItemStack bind, ItemStack gag, ItemStack blindfold,
            ItemStack earplugs, ItemStack collar, ItemStack clothes) {
        // Empty stacks are skipped; mittens are not part of the set.
        if (!bind.m_41619_()) putBindOn(bind);
        // Every argument must be non-null, because m_41619_ is called on each one before its put
        // method.
        if (!gag.m_41619_()) putGagOn(gag);
        if (!blindfold.m_41619_()) putBlindfoldOn(blindfold);
        if (!earplugs.m_41619_()) putEarplugsOn(earplugs);
        if (!collar.m_41619_()) putCollarOn(collar);
        if (!clothes.m_41619_()) putClothesOn(clothes);
    }

    /**
     * drop = true drops the removable items (locked ones stay on); drop = false clears
     * every slot without dropping anything.
     */
    @Override
    public void untie(boolean drop) {
        // In the drop branch the lock checks of dropBondageItems apply. In the other branch none
        // do.
        if (drop) {
            dropBondageItems(true);
        } else {
            // The stacks returned by the take methods are ignored here.
            equipment.takeBindOff();
            equipment.takeGagOff();
            equipment.takeBlindfoldOff();
            // Earplugs and mittens are removed directly through BondageInventoryHelper, so
            // PlayerEquipment's take methods are not called for these two slots.
            BondageInventoryHelper.unequipItem(player, BondageItemType.EARPLUGS);
            equipment.takeCollarOff(true);
            equipment.takeClothesOff();
            BondageInventoryHelper.unequipItem(player, BondageItemType.MITTENS);
        }
        // Runs in both branches, including when a locked bind stayed on in the drop branch.
        RestraintUtils.removeBindSpeedReduction(player);
    }

    @Override
    public void dropBondageItems(boolean drop) {
        // The shorter overloads fill every missing toggle with true, so every slot is considered.
        dropBondageItems(drop, true, true, true, true, true, true);
    }

    @Override
    public void dropBondageItems(boolean drop, boolean dropBind) {
        dropBondageItems(drop, dropBind, true, true, true, true, true);
    }

    @Override
    public void dropBondageItems(boolean drop, boolean dropBind, boolean dropGag,
            boolean dropBlindfold, boolean dropEarplugs, boolean dropCollar, boolean dropClothes) {
        // drop = false leaves every slot as it is. A locked item stays on and is not dropped.
        if (!drop) return;
        // Each line reads the current stack first and hands it to PlayerEquipment together with
        // the matching take method; that component decides whether the item is locked and removes
        // it.
        if (dropBind) equipment.takeBondageItemIfUnlocked(getCurrentBind(), this::takeBindOff);
        if (dropGag) equipment.takeBondageItemIfUnlocked(getCurrentGag(), this::takeGagOff);
        if (dropBlindfold) equipment.takeBondageItemIfUnlocked(getCurrentBlindfold(), this::takeBlindfoldOff);
        if (dropEarplugs) equipment.takeBondageItemIfUnlocked(getCurrentEarplugs(), this::takeEarplugsOff);
        if (dropCollar) equipment.takeBondageItemIfUnlocked(getCurrentCollar(), this::takeCollarOff);
        if (dropClothes) equipment.takeBondageItemIfUnlocked(getCurrentClothes(), this::takeClothesOff);
        // Mittens have no toggle and go with the rest
        equipment.takeBondageItemIfUnlocked(getCurrentMittens(), this::takeMittensOff);
    }

    @Override
    public void dropClothes() {
        // Uses the same unlock check as dropBondageItems but without a drop flag, so the clothes
        // slot is attempted every time.
        equipment.takeBondageItemIfUnlocked(getCurrentClothes(), this::takeClothesOff);
    }

    @Override
    public int getBondageItemsWhichCanBeRemovedCount() {
        // A locked collar also keeps the bind on; mittens are not counted.
        int count = 0;
        boolean lockedCollar = hasLockedCollar();
        // Example: bind, gag and a locked collar on gives 1, because only the gag counts. With the
        // collar unlocked, bind, gag and collar all count, giving 3.
        if (!getCurrentBind().m_41619_() && !lockedCollar) count++;
        if (!getCurrentGag().m_41619_()) count++;
        if (!getCurrentBlindfold().m_41619_()) count++;
        if (!getCurrentEarplugs().m_41619_()) count++;
        if (!getCurrentCollar().m_41619_() && !lockedCollar) count++;
        if (!getCurrentClothes().m_41619_()) count++;
        return count;
    }

    // ===== CLOTHES =====

    @Override
    public boolean canTakeOffClothes(Player player) {
        // The player parameter is the one asking and shadows the field of the same name. It is
        // passed to PlayerClothesPermission as given.
        return clothes.canTakeOffClothes(player);
    }

    @Override
    public boolean canChangeClothes(Player player) {
        return clothes.canChangeClothes(player);
    }

    @Override
    public boolean canChangeClothes() {
        return clothes.canChangeClothes();
    }

    // ===== ACTIONS =====

    @Override
    public void tighten(Player tightener) {
        // Tightening is handled by PlayerStruggle, together with the struggle methods below.
        struggle.tighten(tightener);
    }

    public void struggle() {
        struggle.struggle();
    }

    public StruggleBinds getStruggleBinds() {
        return struggle.getStruggleBinds();
    }

    public boolean shouldStopStruggling(long currentTick) {
        return struggle.shouldStopStruggling(currentTick);
    }

    @Override
    public void applyChloroform(int duration) {
        // Passed to PlayerSpecialActions with the duration unchanged.
        special.applyChloroform(duration);
    }

    @Override
    public void shockKidnapped() {
        // Both shock overloads and the auto-shock timer go to PlayerShockCollar.
        shock.shockKidnapped();
    }

    @Override
    public void shockKidnapped(String messageAddon, float damage) {
        shock.shockKidnapped(messageAddon, damage);
    }

    /**
     * Not an interface method, so only code holding the concrete class can call it.
     */
    public void checkAutoShockCollar() {
        shock.checkAutoShockCollar();
    }

    @Override
    public void resetAutoShockTimer() {
        shock.resetAutoShockTimer();
    }

    @Override
    public void takeBondageItemBy(I_Kidnapped taker, int slotIndex) {
        // slotIndex goes to PlayerSpecialActions with no range check here.
        special.takeBondageItemBy(taker, slotIndex);
    }

    /**
     * The knife-cut target is kept in PlayerSpecialActions, and like all component state it stays
     * across refreshPlayer.
     */
    public BondageItemType getKnifeCutTarget() {
        return special.getKnifeCutTarget();
    }

    public void setKnifeCutTarget(BondageItemType target) {
        special.setKnifeCutTarget(target);
    }

    public void clearKnifeCutTarget() {
        special.clearKnifeCutTarget();
    }

    // ===== POST-APPLY HOOKS =====

    @Override
    public void checkGagAfterApply() {
        // Each post-apply hook goes to PlayerEquipment with no extra logic here.
        equipment.checkGagAfterApply();
    }

    @Override
    public void checkBlindfoldAfterApply() {
        equipment.checkBlindfoldAfterApply();
    }

    @Override
    public void checkEarplugsAfterApply() {
        equipment.checkEarplugsAfterApply();
    }

    @Override
    public void checkCollarAfterApply() {
        equipment.checkCollarAfterApply();
    }

    @Override
    public void checkMittensAfterApply() {
        equipment.checkMittensAfterApply();
    }

    // ===== LIFECYCLE =====

    /**
     * Reset the connection flags for a (possibly new) player object after login or respawn.
     */
    public void resetNewConnection(Player player) {
        // Only a non-null, different player triggers a refresh. A null argument keeps the current
        // player, and lifecycle always receives this.player, which is the object after any
        // refresh.
        if (player != null && this.player != player) {
            refreshPlayer(player);
        }
        lifecycle.resetNewConnection(this.player);
    }

    /**
     * Death resets captivity, then cleans the cell and prison registries.
     */
    @Override
    public boolean onDeathKidnapped(Level world) {
        // free() is only called while captive, so a free player's death goes straight to
        // lifecycle, and lifecycle's result is what this method returns.
        if (isCaptive()) {
            free();
        }
        return lifecycle.onDeathKidnapped(world);
    }

    // ===== IDENTITY =====

    @Override
    public UUID getKidnappedUniqueId() {
        // Same value as getPlayerUUID; both read the current player field, so they follow
        // refreshPlayer.
        return player.m_20148_();
    }

    @Override
    public String getKidnappedName() {
        // The display name is read fresh from the current player object on every call.
        return player.m_7755_().getString();
    }

    @Override
    public String getNameFromCollar() {
        // Reads the name from the collar item through PlayerDataRetrieval, apart from the player's
        // own name above.
        return data.getNameFromCollar();
    }

    @Override
    public void kidnappedDropItem(ItemStack stack) {
        // Dropping is handled by PlayerEquipment.
        equipment.kidnappedDropItem(stack);
    }

    @Override
    public void teleportToPosition(Position position) {
        // Does nothing on the client or without a player, so only the server moves the entity
        // through TeleportHelper.
        if (player == null || isClientSide()) {
            return;
        }
        TeleportHelper.teleportEntity(player, position);
    }

    // ===== RESISTANCE =====

    @Override
    public int getCurrentBindResistance() {
        // Resistance values are held by PlayerEquipment, and the setters pass the int through with
        // no range check here.
        return equipment.getCurrentBindResistance();
    }

    @Override
    public void setCurrentBindResistance(int resistance) {
        equipment.setCurrentBindResistance(resistance);
    }

    @Override
    public int getCurrentCollarResistance() {
        return equipment.getCurrentCollarResistance();
    }

    @Override
    public void setCurrentCollarResistance(int resistance) {
        equipment.setCurrentCollarResistance(resistance);
    }

    @Override
    public boolean isLocked(ItemStack stack, boolean force) {
        // force is passed through unchanged; hasLockedCollar calls this with false.
        return equipment.isLocked(stack, force);
    }

    // ===== TASKS =====

    public TyingTask getCurrentTyingTask() {
        // All task slots are held in PlayerTaskManagement, which is built without a host, so
        // current tasks stay in place across refreshPlayer.
        return tasks.getCurrentTyingTask();
    }

    public void setCurrentTyingTask(TyingTask task) {
        tasks.setCurrentTyingTask(task);
    }

    public UntyingTask getCurrentUntyingTask() {
        return tasks.getCurrentUntyingTask();
    }

    public void setCurrentUntyingTask(UntyingTask task) {
        tasks.setCurrentUntyingTask(task);
    }

    public TimedInteractTask getCurrentFeedingTask() {
        return tasks.getCurrentFeedingTask();
    }

    public void setCurrentFeedingTask(TimedInteractTask task) {
        tasks.setCurrentFeedingTask(task);
    }

    /**
     * The PlayerStateTask slots use their own getter/setter pairs, apart from the typed task slots
     * above.
     */
    public PlayerStateTask getClientTyingTask() {
        return tasks.getClientTyingTask();
    }

    public void setClientTyingTask(PlayerStateTask task) {
        tasks.setClientTyingTask(task);
    }

    public PlayerStateTask getClientUntyingTask() {
        return tasks.getClientUntyingTask();
    }

    public void setClientUntyingTask(PlayerStateTask task) {
        tasks.setClientUntyingTask(task);
    }

    public PlayerStateTask getClientFeedingTask() {
        return tasks.getClientFeedingTask();
    }

    public void setClientFeedingTask(PlayerStateTask task) {
        tasks.setClientFeedingTask(task);
    }

    /**
     * Only a setter for the restrained state is exposed in this class.
     */
    public void setRestrainedState(PlayerStateTask state) {
        tasks.setRestrainedState(state);
    }

    // ===== ENTITY =====

    @Override
    public LivingEntity asLivingEntity() {
        // The LivingEntity view comes from PlayerDataRetrieval.
        return data.asLivingEntity();
    }
}
