/*
 * Keeps the restraint, captivity and sale state of one EntityDamsel and answers the I_Kidnapped
 * calls for it. Each of the seven worn stacks lives in the entity's synced data under a DATA_ key,
 * so queries and getters read that slot directly and put/take methods write it, calling onEquipped
 * or onUnequipped on IBondageItem stacks; the replace and drop methods are built on those calls.
 * The captor field and pendingCaptorUUID are the only captivity state held here, while whether the
 * damsel is captive is read from m_21523_ on the entity. loadFromTag only records a captor UUID,
 * so restoreCaptorFromUUID must run afterwards, once the level can be searched, to rebuild the
 * captor link; saveToTag writes the same item, CaptorUUID and sale keys that loadFromTag reads.
 */
package com.renmevio.remake.entities.damsel.components;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.BondageServiceHandler;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.items.base.IBondageItem;
import com.renmevio.remake.items.base.IHasBlindingEffect;
import com.renmevio.remake.items.base.IHasGaggingEffect;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.I_Kidnapper;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.util.RestraintUtils;
import com.renmevio.remake.util.RenmeVioSounds;
import com.renmevio.remake.util.tasks.ItemTask;
import com.renmevio.remake.util.teleport.Position;
import com.renmevio.remake.util.teleport.TeleportHelper;

import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Manages bondage state and operations for EntityDamsel.
 *
 * This component handles all I_Kidnapped interface methods:
 * - Bondage state queries (isRenmeVio, isGagged, etc.)
 * - Bondage item management (putOn, takeOff, replace, etc.)
 * - Captivity operations (getCapturedBy, free, transferCaptivityTo, etc.)
 *
 * This component serves as the bridge between:
 * - The entity (EntityDamsel) via SynchedEntityData
 * - The host (IBondageHost) for messages and log names
 * - The restraint utilities (RestraintUtils) for complex operations
 *
 * @see I_Kidnapped
 * @see IBondageHost
 * @see RestraintUtils
 */
public class DamselBondageManager implements I_Kidnapped {

    // === CORE REFERENCES ===

    private final EntityDamsel entity;
    /**
     * Source of the UUID, name, health setter, item drops and dialogue used by this manager; the
     * entity itself is used for the synced slots, sounds and the m_21523_ / m_21463_ / m_21455_
     * holder calls.
     */
    private final IBondageHost host;

    // === CAPTIVITY STATE ===

    private I_Kidnapper captor;

    /**
     * Pending captor UUID for deferred restoration after session restart.
     */
    private UUID pendingCaptorUUID;

    // === SUB-HANDLERS ===
    private final BondageServiceHandler bondageService;

    // === SALE STATE ===
    private boolean forSale;
    /**
     * Price attached by putForSale; isForSell needs both this and forSale, so a forSale flag
     * without a price does not count as for sale.
     */
    private ItemTask salePrice;

    // ==================== CONSTRUCTOR ====================

    public DamselBondageManager(EntityDamsel entity, IBondageHost host) {
        // A new manager starts with no captor, no pending UUID and not for sale; bondageService is
        // built once from the same entity and is only read through isBondageServiceEnabled and
        // getBondageServiceMessage.
        this.entity = entity;
        this.host = host;
        this.bondageService = new BondageServiceHandler(entity);
        this.forSale = false;
        this.salePrice = null;
    }

    // ==================== STATE QUERIES ====================

    @Override
    public Entity getTransport() {
        // No transport is modelled for a damsel, so callers always get null here.
        return null;
    }

    @Override
    public UUID getKidnappedUniqueId() {
        // Identity comes from the host; getKidnappedName likewise returns host.getDamselName, the
        // same name every log line in this class uses.
        return host.getUUID();
    }

    @Override
    public String getKidnappedName() {
        return host.getDamselName();
    }

    @Override
    public boolean isRenmeVio() {
        // Each slot query is true exactly when the stack stored under its DATA_ key fails
        // m_41619_; for DATA_BIND the writers include putBindOn, takeBindOff, replaceBind, untie
        // and loadFromTag.
        return !entity.m_20088_().m_135370_(EntityDamsel.DATA_BIND).m_41619_();
    }

    @Override
    public boolean isGagged() {
        return !entity.m_20088_().m_135370_(EntityDamsel.DATA_GAG).m_41619_();
    }

    @Override
    public boolean isBlindfolded() {
        return !entity.m_20088_().m_135370_(EntityDamsel.DATA_BLINDFOLD)
                .m_41619_();
    }

    @Override
    public boolean hasEarplugs() {
        return !entity.m_20088_().m_135370_(EntityDamsel.DATA_EARPLUGS)
                .m_41619_();
    }

    @Override
    public boolean hasCollar() {
        return !entity.m_20088_().m_135370_(EntityDamsel.DATA_COLLAR)
                .m_41619_();
    }

    public boolean isCollarOwner(Player player) {
        // With no collar worn, or a collar whose item is not an ItemCollar, every player passes;
        // only an ItemCollar stack defers to its own isOwner check.
        if (!hasCollar()) {
            return true; // No collar = anyone can interact
        }
        ItemStack collar = getCurrentCollar();
        if (collar.m_41720_() instanceof ItemCollar collarItem) {
            return collarItem.isOwner(collar, player);
        }
        return true; // Not an ItemCollar = no owner check
    }

    @Override
    public boolean hasClothes() {
        return !entity.m_20088_().m_135370_(EntityDamsel.DATA_CLOTHES)
                .m_41619_();
    }

    @Override
    public boolean hasMittens() {
        return !entity.m_20088_().m_135370_(EntityDamsel.DATA_MITTENS)
                .m_41619_();
    }

    @Override
    public boolean isBoundAndGagged() {
        // Both DATA_BIND and DATA_GAG must hold a stack for which m_41619_ does not hold; either
        // slot alone gives false.
        return isRenmeVio() && isGagged();
    }

    // ==================== ITEM GETTERS ====================

    @Override
    public ItemStack getCurrentBind() {
        // Getters return whatever m_135370_ yields for the slot, including the f_41583_ stack
        // written when something is taken off, so callers test the result with m_41619_ rather
        // than against null.
        return entity.m_20088_().m_135370_(EntityDamsel.DATA_BIND);
    }

    @Override
    public ItemStack getCurrentGag() {
        return entity.m_20088_().m_135370_(EntityDamsel.DATA_GAG);
    }

    @Override
    public ItemStack getCurrentBlindfold() {
        return entity.m_20088_().m_135370_(EntityDamsel.DATA_BLINDFOLD);
    }

    @Override
    public ItemStack getCurrentEarplugs() {
        return entity.m_20088_().m_135370_(EntityDamsel.DATA_EARPLUGS);
    }

    @Override
    public ItemStack getCurrentCollar() {
        return entity.m_20088_().m_135370_(EntityDamsel.DATA_COLLAR);
    }

    @Override
    public ItemStack getCurrentClothes() {
        return entity.m_20088_().m_135370_(EntityDamsel.DATA_CLOTHES);
    }

    @Override
    public ItemStack getCurrentMittens() {
        return entity.m_20088_().m_135370_(EntityDamsel.DATA_MITTENS);
    }

    // ==================== ITEM SETTERS - PUT ON ====================

    @Override
    public void putBindOn(ItemStack bind) {
        // A stack for which m_41619_ holds is ignored, leaving the slot, sounds and dialogue
        // untouched; the replace methods rely on this when their new stack is absent.
        if (bind.m_41619_()) return;

        // Read before the slot is overwritten, so a bind that replaces an existing bind does not
        // repeat the captured dialogue.
        boolean wasAlreadyTied = isRenmeVio();
        // The slot receives bind.m_41777_() rather than the caller's stack, while onEquipped below
        // is handed the caller's stack.
        entity.m_20088_().m_135381_(EntityDamsel.DATA_BIND, bind.m_41777_());

        if (bind.m_41720_() instanceof IBondageItem bondageItem) {
            bondageItem.onEquipped(bind, entity);
        }

        // Apply movement penalty when tied
        RestraintUtils.applyBindSpeedReduction(entity);
        // The speed reduction above, this sound and the m_21573_().m_26573_() call follow every
        // stored bind, including a bind that replaces another.
        RenmeVioSounds.playBindSound(entity);
        entity.m_21573_().m_26573_();

        // Trigger dialogue if damsel wasn't already tied
        if (!wasAlreadyTied && !entity.m_9236_().m_5776_()) {
            // The radius is read from ModConfig.SERVER.dialogueRadius at the moment of binding,
            // and the branch runs only when the level's m_5776_ is false.
            host.talkToPlayersInRadius(
                    EntityDialogueManager.DialogueCategory.DAMSEL_CAPTURED,
                    ModConfig.SERVER.dialogueRadius.get()
            );
        }

        RenmeVioMod.LOGGER.debug("[EntityDamsel] {} tied up", host.getDamselName());
    }

    @Override
    public void putGagOn(ItemStack gag) {
        // Unlike putBindOn, the gag, blindfold, earplugs and clothes setters play no sound and
        // start no dialogue; they only store the stack, notify an IBondageItem and log.
        if (gag.m_41619_()) return;

        entity.m_20088_().m_135381_(EntityDamsel.DATA_GAG, gag.m_41777_());

        if (gag.m_41720_() instanceof IBondageItem bondageItem) {
            bondageItem.onEquipped(gag, entity);
        }

        RenmeVioMod.LOGGER.debug("[EntityDamsel] {} gagged", host.getDamselName());
    }

    @Override
    public void putBlindfoldOn(ItemStack blindfold) {
        if (blindfold.m_41619_()) return;

        entity.m_20088_().m_135381_(
            EntityDamsel.DATA_BLINDFOLD,
            blindfold.m_41777_()
        );

        if (blindfold.m_41720_() instanceof IBondageItem bondageItem) {
            bondageItem.onEquipped(blindfold, entity);
        }

        RenmeVioMod.LOGGER.debug("[EntityDamsel] {} blindfolded", host.getDamselName());
    }

    @Override
    public void putEarplugsOn(ItemStack earplugs) {
        if (earplugs.m_41619_()) return;

        entity.m_20088_().m_135381_(
            EntityDamsel.DATA_EARPLUGS,
            earplugs.m_41777_()
        );

        if (earplugs.m_41720_() instanceof IBondageItem bondageItem) {
            bondageItem.onEquipped(earplugs, entity);
        }

        RenmeVioMod.LOGGER.debug("[EntityDamsel] {} has earplugs", host.getDamselName());
    }

    @Override
    public void putCollarOn(ItemStack collar) {
        if (collar.m_41619_()) return;

        // putCollarOn does not look at any collar already stored; replaceCollar is the path that
        // takes the old collar off first.
        entity.m_20088_().m_135381_(EntityDamsel.DATA_COLLAR, collar.m_41777_());

        if (collar.m_41720_() instanceof IBondageItem bondageItem) {
            bondageItem.onEquipped(collar, entity);
        }

        // The lock sound here pairs with the unlock sound in takeCollarOff; the collar is the only
        // slot with sounds on both put and take.
        RenmeVioSounds.playLockSound(entity);
        RenmeVioMod.LOGGER.debug("[EntityDamsel] {} collared", host.getDamselName());
    }

    @Override
    public void putClothesOn(ItemStack clothes) {
        if (clothes.m_41619_()) return;

        entity.m_20088_().m_135381_(
            EntityDamsel.DATA_CLOTHES,
            clothes.m_41777_()
        );

        if (clothes.m_41720_() instanceof IBondageItem bondageItem) {
            bondageItem.onEquipped(clothes, entity);
        }

        RenmeVioMod.LOGGER.debug("[EntityDamsel] {} changed clothes", host.getDamselName());
    }

    @Override
    public void putMittensOn(ItemStack mittens) {
        if (mittens.m_41619_()) return;

        entity.m_20088_().m_135381_(EntityDamsel.DATA_MITTENS, mittens.m_41777_());

        if (mittens.m_41720_() instanceof IBondageItem bondageItem) {
            bondageItem.onEquipped(mittens, entity);
        }

        checkMittensAfterApply();

        RenmeVioMod.LOGGER.debug("[EntityDamsel] {} has mittens", host.getDamselName());
    }

    // ==================== ITEM SETTERS - TAKE OFF ====================

    @Override
    public ItemStack takeBindOff() {
        // Take methods return f_41583_ both when the slot holds nothing and when its item reports
        // locked, and leave the slot unchanged in either case; only a successful take clears the
        // slot and returns the stack that was there.
        ItemStack current = getCurrentBind();
        if (current.m_41619_()) {
            return ItemStack.f_41583_;
        }

        // Check if item is locked
        if (current.m_41720_() instanceof ILockable lockable) {
            if (lockable.isLocked(current)) {
                return ItemStack.f_41583_; // Cannot remove locked items
            }
        }

        // The slot is cleared before onUnequipped runs, so the item sees the damsel already
        // without a bind.
        entity.m_20088_().m_135381_(EntityDamsel.DATA_BIND, ItemStack.f_41583_);

        if (current.m_41720_() instanceof IBondageItem bondageItem) {
            bondageItem.onUnequipped(current, entity);
        }

        // Remove movement penalty when untied
        RestraintUtils.removeBindSpeedReduction(entity);

        RenmeVioMod.LOGGER.debug("[EntityDamsel] {} untied", host.getDamselName());
        return current;
    }

    @Override
    public ItemStack takeGagOff() {
        // Unlike takeBindOff, no speed change follows; the gag, blindfold, earplugs and mittens
        // takes only clear the slot and notify the item.
        ItemStack current = getCurrentGag();
        if (current.m_41619_()) {
            return ItemStack.f_41583_;
        }

        // Check if item is locked
        if (current.m_41720_() instanceof ILockable lockable) {
            if (lockable.isLocked(current)) {
                return ItemStack.f_41583_; // Cannot remove locked items
            }
        }

        entity.m_20088_().m_135381_(EntityDamsel.DATA_GAG, ItemStack.f_41583_);

        if (current.m_41720_() instanceof IBondageItem bondageItem) {
            bondageItem.onUnequipped(current, entity);
        }

        return current;
    }

    @Override
    public ItemStack takeBlindfoldOff() {
        ItemStack current = getCurrentBlindfold();
        if (current.m_41619_()) {
            return ItemStack.f_41583_;
        }

        // Check if item is locked
        if (current.m_41720_() instanceof ILockable lockable) {
            if (lockable.isLocked(current)) {
                return ItemStack.f_41583_; // Cannot remove locked items
            }
        }

        entity.m_20088_().m_135381_(
            EntityDamsel.DATA_BLINDFOLD,
            ItemStack.f_41583_
        );

        if (current.m_41720_() instanceof IBondageItem bondageItem) {
            bondageItem.onUnequipped(current, entity);
        }

        return current;
    }

    @Override
    public ItemStack takeEarplugsOff() {
        ItemStack current = getCurrentEarplugs();
        if (current.m_41619_()) {
            return ItemStack.f_41583_;
        }

        // Check if item is locked
        if (current.m_41720_() instanceof ILockable lockable) {
            if (lockable.isLocked(current)) {
                return ItemStack.f_41583_; // Cannot remove locked items
            }
        }

        entity.m_20088_().m_135381_(
            EntityDamsel.DATA_EARPLUGS,
            ItemStack.f_41583_
        );

        if (current.m_41720_() instanceof IBondageItem bondageItem) {
            bondageItem.onUnequipped(current, entity);
        }

        return current;
    }

    @Override
    public ItemStack takeCollarOff() {
        // Delegates with force false, so a locked collar stays on; dropBondageItems and
        // takeBondageItemBy use this form.
        return takeCollarOff(false);
    }

    @Override
    public ItemStack takeCollarOff(boolean force) {
        // With force true the ILockable check is skipped and a locked collar is removed anyway;
        // the unlock sound plays on every successful removal, forced or not.
        ItemStack current = getCurrentCollar();
        if (current.m_41619_()) {
            return ItemStack.f_41583_;
        }

        // Check if item is locked (force bypasses lock check)
        if (
            !force &&
            current.m_41720_() instanceof ILockable lockable &&
            lockable.isLocked(current)
        ) {
            return ItemStack.f_41583_; // Cannot remove locked items
        }

        // The slot is cleared before onUnequipped and the unlock sound, so both run with the
        // collar slot already empty.
        entity.m_20088_().m_135381_(EntityDamsel.DATA_COLLAR, ItemStack.f_41583_);

        if (current.m_41720_() instanceof IBondageItem bondageItem) {
            bondageItem.onUnequipped(current, entity);
        }

        RenmeVioSounds.playUnlockSound(entity);
        return current;
    }

    @Override
    public ItemStack takeClothesOff() {
        // Clothes have no lock check, so this take succeeds whenever the slot holds a stack;
        // getBondageItemsWhichCanBeRemovedCount and replaceClothes depend on that.
        ItemStack current = getCurrentClothes();
        if (current.m_41619_()) {
            return ItemStack.f_41583_;
        }

        entity.m_20088_().m_135381_(
            EntityDamsel.DATA_CLOTHES,
            ItemStack.f_41583_
        );

        if (current.m_41720_() instanceof IBondageItem bondageItem) {
            bondageItem.onUnequipped(current, entity);
        }

        return current;
    }

    @Override
    public ItemStack takeMittensOff() {
        ItemStack current = getCurrentMittens();
        if (current.m_41619_()) {
            return ItemStack.f_41583_;
        }

        // Check if item is locked
        if (current.m_41720_() instanceof ILockable lockable) {
            if (lockable.isLocked(current)) {
                return ItemStack.f_41583_; // Cannot remove locked items
            }
        }

        entity.m_20088_().m_135381_(EntityDamsel.DATA_MITTENS, ItemStack.f_41583_);

        if (current.m_41720_() instanceof IBondageItem bondageItem) {
            bondageItem.onUnequipped(current, entity);
        }

        return current;
    }

    // ==================== CAPTIVITY OPERATIONS ====================

    @Override
    public boolean isCaptive() {
        // Single source of truth: Minecraft's leash system
        return entity.m_21523_();
    }

    /**
     * A captor can take the damsel only when m_21523_ is false and DATA_BIND holds a stack;
     * getCapturedBy and forceCapturedBy both start from this check, which is why
     * transferCaptivityTo frees first.
     */
    @Override
    public boolean isEnslavable() {
        // Can be taken captive if not already leashed/captive
        if (entity.m_21523_()) {
            return false;
        }
        // Must be tied up
        return isRenmeVio();
    }

    /**
     * Check if the damsel can be leashed by a player directly.
     * Unlike kidnapping (via captors), human players can leash any tied up
     * damsel, even if she has a collar.
     *
     * @return true if vanilla leash can attach (tied but allows player leash)
     */
    protected boolean canBeLeashed() {
        // The result is true only in the isRenmeVio branch; a damsel that is already held, wears
        // only a collar, or wears nothing gets false.
        if (entity.m_21523_()) {
            return false; // Already leashed
        }
        // Tied up - can always be leashed (even with collar)
        if (isRenmeVio()) {
            return true;
        }
        // Collar non-tied - cannot leash (collar without ropes)
        if (hasCollar()) {
            ItemStack collar = getCurrentCollar();
            if (collar.m_41720_() instanceof ItemCollar) {
                return false;
            }
        }
        // No restraint - cannot leash
        return false;
    }

    @Override
    public I_Kidnapper getCaptor() {
        // captor is set by getCapturedBy, forceCapturedBy and restoreCaptorFromUUID and cleared by
        // free and clearCaptor; isCaptive does not read it.
        return captor;
    }

    /**
     * Drops only the reference; the holder set through m_21463_ and the captor's own captive list
     * are left as they are, unlike free.
     */
    public void clearCaptor() {
        this.captor = null;
    }

    @Override
    public boolean getCapturedBy(I_Kidnapper newCaptor) {
        // Checks run in order: a null or non-enslavable target, a captor whose canCapture refuses,
        // then a captor with no entity; each returns false before anything is changed.
        if (newCaptor == null || !isEnslavable()) {
            return false;
        }

        // Check capacity/restrictions
        if (!newCaptor.canCapture(this)) {
            return false;
        }

        Entity captorEntity = newCaptor.getEntity();
        if (captorEntity == null) return false;

        // Set leash via vanilla system
        entity.m_21463_(captorEntity, true);

        // Set captor
        this.captor = newCaptor;
        // The link is two-way: this side keeps newCaptor, and the captor is given the entity
        // itself to add to its captives.
        newCaptor.addCaptive(this.entity);

        RenmeVioMod.LOGGER.info("[EntityDamsel] {} captured by {}", host.getDamselName(),
            captorEntity.m_7755_().getString());

        return true;
    }

    /**
     * Same steps as getCapturedBy with the canCapture check left out, so the captor's capacity and
     * restrictions are not consulted; isEnslavable still applies.
     */
    public boolean forceCapturedBy(I_Kidnapper newCaptor) {
        if (newCaptor == null || !isEnslavable()) {
            return false;
        }

        Entity captorEntity = newCaptor.getEntity();
        if (captorEntity == null) return false;

        // Set leash via vanilla system
        entity.m_21463_(captorEntity, true);

        // Set captor
        this.captor = newCaptor;
        newCaptor.addCaptive(this.entity);

        RenmeVioMod.LOGGER.info(
            "[EntityDamsel] {} force-captured by {} (managed op)",
            host.getDamselName(),
            captorEntity.m_7755_().getString()
        );

        return true;
    }

    @Override
    public void free() {
        // The one-argument form treats the release as real liberation, with the freed dialogue and
        // the info log.
        free(true);
    }

    @Override
    public void free(boolean transportState) {
        // Nothing happens unless m_21523_ reports the damsel held, even if a captor reference is
        // set.
        if (!isCaptive()) return;

        // transportState true marks a real release with dialogue and an info log; false marks a
        // handover where only a debug line is written. The same flag is passed to m_21455_ and to
        // the captor's removeCaptive.
        if (transportState) {
            RenmeVioMod.LOGGER.info("[EntityDamsel] {} freed from captivity", host.getDamselName());

            // Trigger freed dialogue (only on server, real liberation)
            if (!entity.m_9236_().m_5776_()) {
                host.talkToPlayersInRadius(
                        EntityDialogueManager.DialogueCategory.DAMSEL_FREED,
                        ModConfig.SERVER.dialogueRadius.get()
                );
            }
        } else {
            RenmeVioMod.LOGGER.debug("[EntityDamsel] {} transferred (leash dropped)", host.getDamselName());
        }

        // Clear leash
        entity.m_21455_(true, transportState);

        // Clear captor
        if (captor != null) {
            // The captor is told before the field is nulled, receiving the entity and the same
            // transportState.
            captor.removeCaptive(this.entity, transportState);
            captor = null;
        }
    }

    @Override
    public void transferCaptivityTo(I_Kidnapper newCaptor) {
        // The damsel must be held, have a captor reference, and that captor must allow transfers;
        // only then is she freed without the release dialogue and handed to getCapturedBy.
        if (!isCaptive()) return;

        I_Kidnapper currentCaptor = getCaptor();

        // Safety: Never free() without a captor to replace it
        if (currentCaptor == null) return;

        // The current captor must allow the transfer
        if (!currentCaptor.allowCaptiveTransfer()) {
            RenmeVioMod.LOGGER.warn(
                "[EntityDamsel] {} transfer blocked by current captor",
                host.getDamselName()
            );
            return;
        }

        // free(false) must come first because getCapturedBy refuses a damsel for which m_21523_ is
        // still true; newCaptor's canCapture check still applies afterwards.
        free(false);
        getCapturedBy(newCaptor);

        RenmeVioMod.LOGGER.info("[EntityDamsel] {} transferred to new captor", host.getDamselName());
    }

    // ==================== ITEM REPLACEMENT ====================

    @Override
    public ItemStack replaceBind(ItemStack newBind) {
        // The new bind is offered whenever either stack is present and the slot is empty after the
        // take; putBindOn itself ignores a newBind for which m_41619_ holds. takeBindOff's result
        // does not tell a locked bind apart from an absent one, so the slot is read again.
        ItemStack oldBind = takeBindOff();
        if (!isRenmeVio() && (!oldBind.m_41619_() || !newBind.m_41619_())) {
            putBindOn(newBind);
        }
        return oldBind;
    }

    @Override
    public ItemStack replaceBind(ItemStack newBind, boolean force) {
        // Like the other replace methods, newBind is put on unless both stacks are m_41619_, or a
        // locked bind stayed on without force. With force the lock is ignored, and the old stack
        // is returned for the caller to keep or drop.
        ItemStack oldBind;
        if (force) {
            // Forced drop: directly get current bind, ignore lock
            oldBind = getCurrentBind();
        } else {
            oldBind = takeBindOff();
        }
        if ((force || !isRenmeVio()) && (!oldBind.m_41619_() || !newBind.m_41619_())) {
            if (force && !oldBind.m_41619_()) {
                // Directly remove the old bind (forced drop)
                // IMPORTANT: Call onUnequipped() to remove bondage renderer
                entity
                    .m_20088_()
                    .m_135381_(
                        EntityDamsel.DATA_BIND,
                        ItemStack.f_41583_
                    );
                if (oldBind
                    .m_41720_() instanceof IBondageItem bondageItem) {
                    bondageItem.onUnequipped(oldBind, entity);
                }
            }
            // Example with force true, a locked stack A in the slot and a new stack B: oldBind is
            // A, the slot is cleared and A's onUnequipped runs, then B is put on and A is returned
            // to the caller.
            putBindOn(newBind);
        }
        return oldBind;
    }

    @Override
    public ItemStack replaceGag(ItemStack newGag) {
        // Each one-argument replace for gag, blindfold, earplugs, collar, clothes and mittens
        // passes force false to its two-argument form.
        return replaceGag(newGag, false);
    }

    @Override
    public ItemStack replaceGag(ItemStack newGag, boolean force) {
        // Without force, a locked gag makes takeGagOff return f_41583_ while isGagged stays true,
        // so nothing is put on and f_41583_ is returned. With force the current stack is read
        // without the lock check and the slot is cleared directly before putGagOn.
        ItemStack oldGag = force ? getCurrentGag() : takeGagOff();
        if ((force || !isGagged()) && (!oldGag.m_41619_() || !newGag.m_41619_())) {
            if (force && !oldGag.m_41619_()) {
                entity.m_20088_().m_135381_(EntityDamsel.DATA_GAG, ItemStack.f_41583_);
            }
            putGagOn(newGag);
        }
        return oldGag;
    }

    @Override
    public ItemStack replaceBlindfold(ItemStack newBlindfold) {
        return replaceBlindfold(newBlindfold, false);
    }

    @Override
    public ItemStack replaceBlindfold(ItemStack newBlindfold, boolean force) {
        // Same rule as replaceGag; example: an unlocked blindfold A replaced by B gives
        // oldBlindfold A and an empty slot after the take, so B is put on and A returned.
        ItemStack oldBlindfold = force ? getCurrentBlindfold() : takeBlindfoldOff();
        if ((force || !isBlindfolded()) && (!oldBlindfold.m_41619_() || !newBlindfold.m_41619_())) {
            if (force && !oldBlindfold.m_41619_()) {
                entity.m_20088_().m_135381_(
                    EntityDamsel.DATA_BLINDFOLD,
                    ItemStack.f_41583_
                );
            }
            putBlindfoldOn(newBlindfold);
        }
        return oldBlindfold;
    }

    @Override
    public ItemStack replaceEarplugs(ItemStack newEarplugs) {
        return replaceEarplugs(newEarplugs, false);
    }

    @Override
    public ItemStack replaceEarplugs(ItemStack newEarplugs, boolean force) {
        ItemStack oldEarplugs = force ? getCurrentEarplugs() : takeEarplugsOff();
        // Earplugs follow the replaceGag pattern, keyed on hasEarplugs.
        if ((force || !hasEarplugs()) && (!oldEarplugs.m_41619_() || !newEarplugs.m_41619_())) {
            if (force && !oldEarplugs.m_41619_()) {
                entity.m_20088_().m_135381_(
                    EntityDamsel.DATA_EARPLUGS,
                    ItemStack.f_41583_
                );
            }
            putEarplugsOn(newEarplugs);
        }
        return oldEarplugs;
    }

    @Override
    public ItemStack replaceCollar(ItemStack newCollar) {
        return replaceCollar(newCollar, false);
    }

    @Override
    public ItemStack replaceCollar(ItemStack newCollar, boolean force) {
        // Use takeCollarOff which respects the force parameter for lock
        // checking
        ItemStack oldCollar = takeCollarOff(force);
        // force is passed to takeCollarOff, so only the lock check changes. The new collar is
        // offered whenever either stack is present and the slot is empty after the take.
        if (!hasCollar() && (!oldCollar.m_41619_() || !newCollar.m_41619_())) {
            // Example: a locked collar with force false makes takeCollarOff return f_41583_ while
            // hasCollar stays true, so newCollar is not put on and the caller gets f_41583_ back.
            putCollarOn(newCollar);
        }
        return oldCollar;
    }

    @Override
    public ItemStack replaceClothes(ItemStack newClothes) {
        return replaceClothes(newClothes, false);
    }

    @Override
    public ItemStack replaceClothes(ItemStack newClothes, boolean force) {
        // Note: takeClothesOff does not check for lock
        ItemStack oldClothes = takeClothesOff();
        // force is not read here; since clothes carry no lock, the take always empties the slot
        // and newClothes is offered whenever either stack is present.
        if (!oldClothes.m_41619_() || !newClothes.m_41619_()) {
            putClothesOn(newClothes);
        }
        return oldClothes;
    }

    @Override
    public ItemStack replaceMittens(ItemStack newMittens) {
        return replaceMittens(newMittens, false);
    }

    @Override
    public ItemStack replaceMittens(ItemStack newMittens, boolean force) {
        // Mittens follow the replaceGag pattern, and putMittensOn, with its checkMittensAfterApply
        // call, runs on the new stack in both the forced and unforced paths.
        ItemStack oldMittens = force ? getCurrentMittens() : takeMittensOff();
        if ((force || !hasMittens()) && (!oldMittens.m_41619_() || !newMittens.m_41619_())) {
            if (force && !oldMittens.m_41619_()) {
                entity.m_20088_().m_135381_(EntityDamsel.DATA_MITTENS, ItemStack.f_41583_);
            }
            putMittensOn(newMittens);
        }
        return oldMittens;
    }

    // ==================== COMPLEX OPERATIONS ====================

    @Override
    public void applyBondage(ItemStack bind, ItemStack gag,
                             ItemStack blindfold, ItemStack earplugs,
                             ItemStack collar, ItemStack clothes) {
        // Each present stack goes through its put method in the order bind, gag, blindfold,
        // earplugs, collar, clothes; mittens are not a parameter, absent stacks leave their slots
        // untouched, and the info log is written even when all six are absent.
        if (!bind.m_41619_()) putBindOn(bind);
        if (!gag.m_41619_()) putGagOn(gag);
        if (!blindfold.m_41619_()) putBlindfoldOn(blindfold);
        if (!earplugs.m_41619_()) putEarplugsOn(earplugs);
        if (!collar.m_41619_()) putCollarOn(collar);
        if (!clothes.m_41619_()) putClothesOn(clothes);
        RenmeVioMod.LOGGER.info("[EntityDamsel] {} fully restrained", host.getDamselName());
    }

    @Override
    public void untie(boolean drop) {
        // With drop true, items go through the take methods, so locked ones stay on; with drop
        // false all seven slots are set to f_41583_ regardless of locks, with no onUnequipped
        // calls and nothing dropped.
        if (drop) {
            dropBondageItems(true);
        } else {
            // Clear all bondage items without dropping
            entity
                .m_20088_()
                .m_135381_(EntityDamsel.DATA_BIND, ItemStack.f_41583_);
            entity
                .m_20088_()
                .m_135381_(
                    EntityDamsel.DATA_GAG,
                    ItemStack.f_41583_
                );
            entity
                .m_20088_()
                .m_135381_(
                    EntityDamsel.DATA_BLINDFOLD,
                    ItemStack.f_41583_
                );
            entity
                .m_20088_()
                .m_135381_(
                    EntityDamsel.DATA_EARPLUGS,
                    ItemStack.f_41583_
                );
            entity
                .m_20088_()
                .m_135381_(
                    EntityDamsel.DATA_COLLAR,
                    ItemStack.f_41583_
                );
            entity
                .m_20088_()
                .m_135381_(
                    EntityDamsel.DATA_CLOTHES,
                    ItemStack.f_41583_
                );
            entity
                .m_20088_()
                .m_135381_(
                    EntityDamsel.DATA_MITTENS,
                    ItemStack.f_41583_
                );
        }

        // Remove movement penalty when untied
        RestraintUtils.removeBindSpeedReduction(entity);

        RenmeVioMod.LOGGER.info("[EntityDamsel] {} freed from restraints", host.getDamselName());
    }

    @Override
    public void dropBondageItems(boolean drop) {
        // Drops every slot that can be taken; the seven-argument form also handles mittens.
        dropBondageItems(drop, true, true, true, true, true, true);
    }

    @Override
    public void dropBondageItems(boolean drop, boolean dropBind) {
        // Lets a caller keep the bind: dropBondageItems(true, false) leaves DATA_BIND as is and
        // drops gag, blindfold, earplugs, collar, clothes and mittens where they can be taken.
        dropBondageItems(drop, dropBind, true, true, true, true, true);
    }

    @Override
    public void dropBondageItems(boolean drop, boolean dropBind,
                                  boolean dropGag, boolean dropBlindfold,
                                  boolean dropEarplugs, boolean dropCollar,
                                  boolean dropClothes) {
        // With drop false nothing is removed at all; otherwise each selected slot goes through its
        // take method, so a locked item, including a locked collar taken without force, stays worn
        // and is not dropped.
        if (!drop) return;

        if (dropBind) {
            // Dropped stacks go through this manager's kidnappedDropItem, which hands them to
            // host.dropItemStack.
            ItemStack bind = takeBindOff();
            if (!bind.m_41619_()) {
                kidnappedDropItem(bind);
            }
        }
        if (dropGag) {
            ItemStack gag = takeGagOff();
            if (!gag.m_41619_()) {
                kidnappedDropItem(gag);
            }
        }
        if (dropBlindfold) {
            ItemStack blindfold = takeBlindfoldOff();
            if (!blindfold.m_41619_()) {
                kidnappedDropItem(blindfold);
            }
        }
        if (dropEarplugs) {
            ItemStack earplugs = takeEarplugsOff();
            if (!earplugs.m_41619_()) {
                kidnappedDropItem(earplugs);
            }
        }
        if (dropCollar) {
            ItemStack collar = takeCollarOff();
            if (!collar.m_41619_()) {
                kidnappedDropItem(collar);
            }
        }
        if (dropClothes) {
            ItemStack clothes = takeClothesOff();
            if (!clothes.m_41619_()) {
                kidnappedDropItem(clothes);
            }
        }
        // Always drop mittens if present (no toggle for mittens)
        ItemStack mittens = takeMittensOff();
        if (!mittens.m_41619_()) {
            kidnappedDropItem(mittens);
        }
    }

    @Override
    public void dropClothes() {
        // Clothes have no lock, so any worn clothes are removed and dropped through the host.
        ItemStack clothes = takeClothesOff();
        if (!clothes.m_41619_()) {
            kidnappedDropItem(clothes);
        }
    }

    // ==================== RESTRICTION CHECKS ====================

    @Override
    public int getBondageItemsWhichCanBeRemovedCount() {
        // Worked example: bind, gag and clothes worn with a locked collar counts gag and clothes
        // only, giving 2; with the collar unlocked the bind and collar count too, giving 4.
        // Mittens are never counted.
        int count = 0;

        // Don't count bind if collar is locked
        if (!getCurrentBind().m_41619_() && !hasLockedCollar()) count++;

        // Gag, blindfold, earplugs are counted without a lock check
        if (!getCurrentGag().m_41619_()) count++;
        if (!getCurrentBlindfold().m_41619_()) count++;
        if (!getCurrentEarplugs().m_41619_()) count++;

        // Don't count collar if it's locked (can't be removed anyway)
        if (!getCurrentCollar().m_41619_() && !hasLockedCollar()) count++;

        // Clothes can always be removed (no lock check)
        if (!getCurrentClothes().m_41619_()) count++;

        return count;
    }

    @Override
    public boolean canBeRenmeVio() {
        // Allow tie-up if not already tied
        return !isRenmeVio();
    }

    // ==================== POLE OPERATIONS ====================

    @Override
    public boolean isTiedToPole() {
        // The holder returned by m_21524_ must be a LeashFenceKnotEntity; a captor entity as
        // holder, or no holder, gives false.
        Entity leashHolder = entity.m_21524_();
        return leashHolder instanceof LeashFenceKnotEntity;
    }

    @Override
    public boolean tieToClosestPole(int searchRadius) {
        // The search and attachment are done by RestraintUtils with the given radius; this
        // manager's captor field is not touched.
        return RestraintUtils.tieToClosestPole(entity, searchRadius);
    }

    // ==================== SALE STATE ====================

    @Override
    public boolean isForSell() {
        // Example: a fresh manager loaded from a tag with ForSale set but no SalePrice key has
        // forSale true and salePrice null, so this returns false.
        return forSale && salePrice != null;
    }

    @Nullable
    @Override
    public ItemTask getSalePrice() {
        return salePrice;
    }

    @Override
    public void putForSale(ItemTask price) {
        // A null price is ignored and leaves any existing sale unchanged; otherwise a second call
        // replaces the previous price.
        if (price == null) return;

        this.forSale = true;
        this.salePrice = price;

        // The price's toDisplayString is used only for this log line.
        RenmeVioMod.LOGGER.info("[EntityDamsel] {} put for sale at {}", host.getDamselName(),
            price.toDisplayString());
    }

    @Override
    public void cancelSale() {
        // When forSale is already false the method returns at once, leaving salePrice as it is.
        if (!forSale) return;

        RenmeVioMod.LOGGER.info("[EntityDamsel] {} sale cancelled", host.getDamselName());
        this.forSale = false;
        this.salePrice = null;
    }

    // ==================== KIDNAPPING CHECKS ====================

    @Override
    public boolean canBeKidnappedByEvents() {
        // Cannot kidnap if:
        // - Already captive (leashed)
        // - Wearing a collar (inherently owned)
        return !isCaptive() && !hasCollar();
    }

    // ==================== COLLAR/CLOTHING QUERIES ====================

    @Override
    public boolean hasLockedCollar() {
        // A collar counts as locked only if its item implements ILockable and reports the stack
        // locked; an absent or non-lockable collar gives false. The removable count uses this for
        // both the bind and the collar.
        ItemStack collar = getCurrentCollar();
        if (collar.m_41619_()) {
            return false;
        }
        if (collar.m_41720_() instanceof ILockable lockable) {
            return lockable.isLocked(collar);
        }
        return false;
    }

    @Override
    public boolean hasNamedCollar() {
        // Named means the collar stack reports m_41788_; getNameFromCollar uses the same test to
        // choose between the stack's name and the host's name.
        ItemStack collar = getCurrentCollar();
        if (collar.m_41619_()) {
            return false;
        }
        return collar.m_41788_();
    }

    @Override
    public boolean hasClothesWithSmallArms() {
        // Answered by the entity's hasSlimArms, not by the clothes slot.
        return entity.hasSlimArms();
    }

    @Override
    public boolean hasGaggingEffect() {
        // A worn gag whose item is not an IHasGaggingEffect still makes isGagged true but gives
        // false here; hasBlindingEffect applies the same rule to the blindfold.
        ItemStack gag = getCurrentGag();
        if (gag.m_41619_()) {
            return false;
        }
        // Check if gag extends IHasGaggingEffect (removes speaking ability)
        return gag.m_41720_() instanceof IHasGaggingEffect;
    }

    @Override
    public boolean hasBlindingEffect() {
        ItemStack blindfold = getCurrentBlindfold();
        if (blindfold.m_41619_()) {
            return false;
        }
        // Check if blindfold extends IHasBlindingEffect (removes vision)
        return blindfold.m_41720_() instanceof IHasBlindingEffect;
    }

    /**
     * Always false for a damsel.
     */
    @Override
    public boolean hasKnives() {
        // Damsel doesn't have knives
        return false;
    }

    /**
     * The clothing permission checks ignore the player and always return true.
     */
    @Override
    public boolean canTakeOffClothes(Player player) {
        // Anyone can take off damsel clothes
        return true;
    }

    @Override
    public boolean canChangeClothes(Player player) {
        return true;
    }

    @Override
    public boolean canChangeClothes() {
        return true;
    }

    // ==================== TIGHTEN OPERATION ====================

    @Override
    public void tighten(Player tightener) {
        // Without a stack in DATA_BIND nothing happens; otherwise only a sound plays and a debug
        // line is written, with no change to any stack. tightener must not be null, since its
        // m_7755_ is read for the log.
        if (!isRenmeVio()) return;

        // Play tightening sound
        RenmeVioSounds.playSound(entity, SoundEvents.f_12315_, 1.0f);

        RenmeVioMod.LOGGER.debug(
            "[EntityDamsel] {} tightened by {}",
            host.getDamselName(),
            tightener.m_7755_().getString()
        );
    }

    // ==================== MISC OPERATIONS ====================

    @Override
    public void applyChloroform(int duration) {
        // The duration is passed unchanged to RestraintUtils, which applies the effects to the
        // entity.
        RestraintUtils.applyChloroformEffects(entity, duration);
    }

    @Override
    public void shockKidnapped() {
        // Default shock: an empty message addon and 1.0 damage.
        shockKidnapped("", 1.0f);
    }

    /**
     * The shock sound plays at volume 0.5 before damage is applied through m_6469_ with the source
     * from m_269291_().m_269425_(); the damage amount is whatever the caller passes.
     */
    @Override
    public void shockKidnapped(String messageAddon, float damage) {
        // Play shock sound
        RenmeVioSounds.playSound(entity, SoundEvents.f_12089_, 0.5f);

        // Deal damage
        entity.m_6469_(
            entity.m_269291_().m_269425_(),
            damage
        );

        RenmeVioMod.LOGGER.debug(
            "[EntityDamsel] {} shocked ({} damage)",
            host.getDamselName(),
            damage
        );
    }

    @Override
    public void takeBondageItemBy(I_Kidnapped taker, int slotIndex) {
        // Slots 0 to 5 map to bind, gag, blindfold, earplugs, collar and clothes; mittens have no
        // index, and any other value leaves taken as f_41583_ so nothing happens. Locked items
        // stay on because the plain take methods are used.
        ItemStack taken = ItemStack.f_41583_;

        switch (slotIndex) {
            case 0 -> taken = takeBindOff();
            case 1 -> taken = takeGagOff();
            case 2 -> taken = takeBlindfoldOff();
            case 3 -> taken = takeEarplugsOff();
            case 4 -> taken = takeCollarOff();
            case 5 -> taken = takeClothesOff();
            default -> {} // Slot 6+ not exposed
        }

        if (!taken.m_41619_()) {
            // The taken stack is dropped through the taker's kidnappedDropItem, not this damsel's.
            taker.kidnappedDropItem(taken);
            RenmeVioMod.LOGGER.debug(
                "[EntityDamsel] {} item taken by {}",
                host.getDamselName(),
                taker.getKidnappedName()
            );
        }
    }

    @Override
    public String getNameFromCollar() {
        // Falls back to the host's name when no collar is worn or the collar stack reports
        // m_41788_ false.
        ItemStack collar = getCurrentCollar();
        if (collar.m_41619_()) {
            return host.getDamselName();
        }
        if (collar.m_41788_()) {
            return collar.m_41786_().getString();
        }
        return host.getDamselName();
    }

    @Override
    public LivingEntity asLivingEntity() {
        return entity;
    }

    @Override
    public void kidnappedDropItem(ItemStack stack) {
        // Drops made through this method end in host.dropItemStack; takeBondageItemBy uses the
        // taker's method instead.
        host.dropItemStack(stack);
    }

    @Override
    public void teleportToPosition(Position position) {
        // A null position, or a level whose f_46443_ flag is set, does nothing.
        if (position != null && !entity.m_9236_().f_46443_) {
            TeleportHelper.teleportEntity(
                entity,
                position
            );
        }
    }

    /**
     * Returns true when death is replaced by a move to a cell; that needs f_46443_ false, a worn
     * ItemCollar with a non-null getCellId, a ServerLevel on the entity and a cell found in
     * CellRegistryV2 for that id. Any missing piece returns false and changes nothing.
     */
    @Override
    public boolean onDeathKidnapped(Level world) {
        if (world.f_46443_) return false;

        ItemStack collar = getCurrentCollar();
        if (collar.m_41619_()) return false;

        if (
            collar.m_41720_() instanceof ItemCollar itemCollar
        ) {
            UUID cellId = itemCollar.getCellId(collar);
            if (cellId == null) return false;

            if (entity.m_9236_() instanceof ServerLevel serverLevel) {
                CellDataV2 cell =
                    CellRegistryV2.get(serverLevel).getCell(cellId);
                if (cell == null) return false;

                // The cell's spawn point, through m_7494_, and the server level's m_46472_ form
                // the target Position.
                Position cellPosition = new Position(
                    cell.getSpawnPoint().m_7494_(),
                    serverLevel.m_46472_()
                );

                // Release from captivity
                if (isCaptive()) {
                    // Release comes first with transportState false, so no freed dialogue plays
                    // and the captor is told it was a handover.
                    free(false);
                }

                // Locks are cleared before the teleport while the items stay worn; health is then
                // set to m_21233_ of the entity.
                unlockAllItems();

                // Reset health
                host.setHealth(entity.m_21233_());

                // Teleport to cell
                teleportToPosition(cellPosition);

                RenmeVioMod.LOGGER.info(
                    "[EntityDamsel] {} respawned at cell instead of dying",
                    entity.m_7755_().getString()
                );
                // Returning true tells the caller the damsel was moved instead of dying.
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * Only the bind, gag, blindfold, earplugs and collar slots are visited, each read at loop
     * time; stacks that are absent, not ILockable, or already unlocked are skipped.
     */
    private void unlockAllItems() {
        // Unlock all renmevio items
        Supplier<ItemStack>[] getters = new Supplier[] {
            this::getCurrentBind,
            this::getCurrentGag,
            this::getCurrentBlindfold,
            this::getCurrentEarplugs,
            this::getCurrentCollar,
        };

        for (Supplier<ItemStack> getter : getters) {
            ItemStack stack = getter.get();
            if (
                !stack.m_41619_() &&
                stack.m_41720_() instanceof ILockable lockable &&
                lockable.isLocked(stack)
            ) {
                lockable.setLocked(stack, false);
            }
        }
    }

    // ==================== SUB-HANDLER ACCESS ====================

    /**
     * Check if bondage service is enabled.
     *
     * @return true if service mode is active
     */
    public boolean isBondageServiceEnabled() {
        // Both service accessors pass straight through to the BondageServiceHandler built in the
        // constructor.
        return bondageService.isEnabled();
    }

    /**
     * Get the bondage service message to show the player.
     *
     * @return the service message
     */
    public String getBondageServiceMessage() {
        return bondageService.getMessage();
    }

    /**
     * Handle damage with service mode.
     * If service mode is enabled and the damage is from a player,
     * the damage is treated as handled by the service.
     *
     * @param source The damage source
     * @param amount The damage amount
     * @return true if damage was handled by service (should cancel normal
     *         damage)
     */
    public boolean handleDamageWithService(DamageSource source, float amount) {
        // Returns true only when the service is enabled and the source's m_7639_ entity is a
        // Player; example: service on with a non-player attacker gives false.
        if (!isBondageServiceEnabled()) {
            return false;
        }

        Entity attacker = source.m_7639_();
        if (!(attacker instanceof Player)) {
            return false;
        }

        return true;
    }

    // ==================== CAPTOR UUID RESTORATION ====================

    /**
     * Restore captor relationship from pending UUID after session restart.
     */
    public void restoreCaptorFromUUID() {
        // Nothing to do unless loadFromTag stored a CaptorUUID or MasterUUID; callers can repeat
        // this call, since the UUID is kept until a matching entity or player is seen.
        if (pendingCaptorUUID == null) return;

        // Search for captor entity in world
        for (Entity searchEntity : entity
            .m_9236_()
            .m_45933_(
                entity,
                entity.m_20191_().m_82400_(64.0)
            )) {
            // The search covers entities in the damsel's bounding box grown by 64 through
            // m_82400_; a UUID match ends the search even when that entity is not an I_Kidnapper,
            // clearing pendingCaptorUUID without setting a captor.
            if (searchEntity.m_20148_().equals(pendingCaptorUUID)) {
                if (searchEntity instanceof I_Kidnapper kidnapper) {
                    this.captor = kidnapper;
                    // Re-establish bidirectional linking
                    kidnapper.addCaptive(this);
                    RenmeVioMod.LOGGER.info(
                        "[EntityDamsel] {} restored captor relationship with {}",
                        host.getDamselName(),
                        searchEntity.m_7755_().getString()
                    );
                }
                pendingCaptorUUID = null;
                return;
            }
        }

        // Try player lookup (captor may be a player)
        for (Player player : entity.m_9236_().m_6907_()) {
            // Players are checked only after no entity in the box matched; the captor becomes that
            // player's PlayerBindState captor manager, and the UUID is cleared on a match even if
            // no state or manager exists.
            if (player.m_20148_().equals(pendingCaptorUUID)) {
                PlayerBindState bindState = PlayerBindState.getInstance(
                    player
                );
                if (bindState != null) {
                    I_Kidnapper kidnapper = bindState.getCaptorManager();
                    if (kidnapper != null) {
                        this.captor = kidnapper;
                        kidnapper.addCaptive(this);
                        RenmeVioMod.LOGGER.info(
                            "[EntityDamsel] {} restored captor relationship with player {}",
                            host.getDamselName(),
                            player.m_7755_().getString()
                        );
                    }
                }
                pendingCaptorUUID = null;
                return;
            }
        }

        // Captor not found - keep UUID for future retries
    }

    // ==================== NBT SERIALIZATION ====================

    /**
     * Save bondage state to NBT compound.
     *
     * Saves all bondage items, captor UUID, and sale status.
     *
     * @param tag The compound tag to write to
     */
    public void saveToTag(CompoundTag tag) {
        // Save bondage items
        if (!getCurrentBind().m_41619_()) {
            // Only worn slots get a key, each holding the stack written by m_41739_ into a new
            // compound; absent slots are omitted.
            tag.m_128365_(
                "Bind",
                getCurrentBind().m_41739_(new CompoundTag())
            );
        }
        if (!getCurrentGag().m_41619_()) {
            tag.m_128365_(
                "Gag",
                getCurrentGag().m_41739_(new CompoundTag())
            );
        }
        if (!getCurrentBlindfold().m_41619_()) {
            tag.m_128365_(
                "Blindfold",
                getCurrentBlindfold().m_41739_(new CompoundTag())
            );
        }
        if (!getCurrentEarplugs().m_41619_()) {
            tag.m_128365_(
                "Earplugs",
                getCurrentEarplugs().m_41739_(new CompoundTag())
            );
        }
        if (!getCurrentCollar().m_41619_()) {
            tag.m_128365_(
                "Collar",
                getCurrentCollar().m_41739_(new CompoundTag())
            );
        }
        if (!getCurrentClothes().m_41619_()) {
            tag.m_128365_(
                "Clothes",
                getCurrentClothes().m_41739_(new CompoundTag())
            );
        }
        if (!getCurrentMittens().m_41619_()) {
            tag.m_128365_(
                "Mittens",
                getCurrentMittens().m_41739_(new CompoundTag())
            );
        }

        // Save captor UUID
        if (captor != null && captor.getEntity() != null) {
            // CaptorUUID comes from the captor's entity, not from pendingCaptorUUID, so a pending
            // UUID that was never restored is not written back.
            tag.m_128362_(
                "CaptorUUID",
                captor.getEntity().m_20148_()
            );
        }

        // Save sale state
        tag.m_128379_("ForSale", forSale);
        if (salePrice != null) {
            // ForSale is always written; SalePrice only when a price is set, using ItemTask.save.
            tag.m_128365_("SalePrice", salePrice.save());
        }
    }

    /**
     * Load bondage state from NBT compound.
     *
     * Restores bondage items and defers captor reference restoration
     * until the level is available (see restoreCaptorFromUUID).
     *
     * @param tag The compound tag to read from
     */
    public void loadFromTag(CompoundTag tag) {
        // Load bondage items via entity data accessors
        if (tag.m_128441_("Bind")) {
            // Each slot is set only when its key exists; a missing key leaves whatever the slot
            // held before rather than clearing it. Stacks are rebuilt with ItemStack.m_41712_ from
            // the key's compound.
            entity
                .m_20088_()
                .m_135381_(
                    EntityDamsel.DATA_BIND,
                    ItemStack.m_41712_(tag.m_128469_("Bind"))
                );
        }
        if (tag.m_128441_("Gag")) {
            entity
                .m_20088_()
                .m_135381_(
                    EntityDamsel.DATA_GAG,
                    ItemStack.m_41712_(tag.m_128469_("Gag"))
                );
        }
        if (tag.m_128441_("Blindfold")) {
            entity
                .m_20088_()
                .m_135381_(
                    EntityDamsel.DATA_BLINDFOLD,
                    ItemStack.m_41712_(tag.m_128469_("Blindfold"))
                );
        }
        if (tag.m_128441_("Earplugs")) {
            entity
                .m_20088_()
                .m_135381_(
                    EntityDamsel.DATA_EARPLUGS,
                    ItemStack.m_41712_(tag.m_128469_("Earplugs"))
                );
        }
        if (tag.m_128441_("Collar")) {
            entity
                .m_20088_()
                .m_135381_(
                    EntityDamsel.DATA_COLLAR,
                    ItemStack.m_41712_(tag.m_128469_("Collar"))
                );
        }
        if (tag.m_128441_("Clothes")) {
            entity
                .m_20088_()
                .m_135381_(
                    EntityDamsel.DATA_CLOTHES,
                    ItemStack.m_41712_(tag.m_128469_("Clothes"))
                );
        }
        if (tag.m_128441_("Mittens")) {
            entity
                .m_20088_()
                .m_135381_(
                    EntityDamsel.DATA_MITTENS,
                    ItemStack.m_41712_(tag.m_128469_("Mittens"))
                );
        }

        // Store UUID for later restoration (level not available yet)
        if (tag.m_128441_("CaptorUUID")) {
            // CaptorUUID wins when both keys exist; MasterUUID is read only in its absence, and
            // neither sets the captor field directly.
            pendingCaptorUUID = tag.m_128342_("CaptorUUID");
        } else if (tag.m_128441_("MasterUUID")) {
            // Backward compat: old key name
            pendingCaptorUUID = tag.m_128342_("MasterUUID");
        }

        // Load sale state
        this.forSale = tag.m_128471_("ForSale");
        if (tag.m_128441_("SalePrice")) {
            // salePrice is replaced only when SalePrice is present, so loading without it keeps
            // any earlier price while forSale is overwritten from the tag.
            this.salePrice = ItemTask.load(tag.m_128469_("SalePrice"));
        }
    }
}
