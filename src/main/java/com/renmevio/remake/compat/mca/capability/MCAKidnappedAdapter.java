/*
 * Lets a living entity, usually a villager, be captured, bound, gagged, collared and sold through
 * the shared I_Kidnapped interface, with every piece of state read from and written to the wrapped
 * MCAKidnappedCapability. Capture links the entity to a captor by storing the captor's UUID, and
 * getCaptor resolves that UUID back through the server level. Put, take and replace methods move
 * ItemStacks in and out of capability slots, honouring locks unless forced. Most state changes
 * notify the MCABondageManager singleton and then push the new state to clients through
 * syncToClients.
 */
package com.renmevio.remake.compat.mca.capability;

import com.renmevio.remake.compat.mca.MCABondageManager;
import com.renmevio.remake.items.base.IHasBlindingEffect;
import com.renmevio.remake.items.base.IHasGaggingEffect;
import com.renmevio.remake.items.base.IHasResistance;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.I_Kidnapper;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.util.tasks.ItemTask;
import com.renmevio.remake.util.teleport.Position;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Adapter that wraps a MCA villager (via MCAKidnappedCapability) to implement
 * I_Kidnapped. Allows villagers to be captured, bound, gagged, and owned using
 * the generic bondage system.
 */
public class MCAKidnappedAdapter implements I_Kidnapped {

    /**
     * The wrapped entity, used for world access, Mob-specific calls, item drops and as the key
     * passed to MCABondageManager.
     */
    private final LivingEntity entity;
    /**
     * Holds all slot stacks, resistances, the captor UUID and sale data; the adapter keeps no
     * other state of its own.
     */
    private final MCAKidnappedCapability cap;

    public MCAKidnappedAdapter(LivingEntity entity, MCAKidnappedCapability cap) {
        this.entity = entity;
        this.cap = cap;
    }

    // ================================================== //
    // Capture / Free
    // ================================================== //

    @Override
    public boolean getCapturedBy(I_Kidnapper captor) {
        // Only a bound or collared entity can be captured (see isEnslavable); otherwise nothing
        // changes and false is returned.
        if (!this.isEnslavable()) return false;
        // The captor registers the captive before the entity check, so a captor whose getEntity is
        // null still lists this captive, but no UUID is stored for it.
        captor.addCaptive(this);
        Entity captorEntity = captor.getEntity();
        if (captorEntity != null) {
            // Storing the UUID is what lets getCaptor find this captor again later, including
            // after the adapter is recreated from the same capability.
            this.cap.setCaptorUUID(captorEntity.m_20148_());
        }
        // Mob entities additionally get m_21463_ with the captor entity; a non-Mob entity is
        // linked only through the stored UUID.
        if (this.entity instanceof Mob mob && captorEntity != null) {
            mob.m_21463_(captorEntity, true);
        }

        // The manager is told only after the UUID is stored, so it sees the new captor state.
        MCABondageManager.getInstance().onVillagerCaptured(this.entity, captorEntity);
        return true;
    }

    @Override
    public void free() {
        // The no-argument form passes transportState true.
        this.free(true);
    }

    @Override
    public void free(boolean transportState) {
        // The captor must be resolved before the UUID is cleared below; clearing first would make
        // getCaptor return null and the captor would never drop this captive.
        I_Kidnapper captor = this.getCaptor();
        if (captor != null) {
            captor.removeCaptive(this, transportState);
        }
        this.cap.setCaptorUUID(null);
        if (this.entity instanceof Mob mob) {
            // The same transportState flag reaches both the captor and the Mob call, so both sides
            // agree on it.
            mob.m_21455_(true, transportState);
        }

        MCABondageManager.getInstance().onVillagerFreed(this.entity);
    }

    @Override
    public void transferCaptivityTo(I_Kidnapper newCaptor) {
        // A transfer is refused silently when the current captor disallows it. If there is no
        // current captor, the transfer always proceeds.
        I_Kidnapper currentCaptor = this.getCaptor();
        if (currentCaptor != null && !currentCaptor.allowCaptiveTransfer())
            return;
        // free(false) runs before recapture. If getCapturedBy then fails because the entity is
        // neither bound nor collared, the entity ends up free rather than still held by the old
        // captor.
        this.free(false);
        this.getCapturedBy(newCaptor);
    }

    // ================================================== //
    // Queries
    // ================================================== //

    @Override
    public boolean isEnslavable() {
        // Example: a villager with only a collar is enslavable, and one with neither a bind nor a
        // collar is not.
        return this.isRenmeVio() || this.hasCollar();
    }

    @Override
    public boolean isCaptive() {
        // Mobs report captivity through m_21523_, so the capability's captured flag is consulted
        // only for non-Mob entities.
        if (this.entity instanceof Mob mob) {
            return mob.m_21523_();
        }
        // Fallback to capability flag
        return this.cap.isCaptured();
    }

    @Override
    public boolean canBeRenmeVio() {
        // True exactly when no bind is on, since isRenmeVio checks the bind slot.
        return !this.isRenmeVio();
    }

    @Override
    public boolean isTiedToPole() {
        // Counts as tied to a pole when the Mob's m_21523_ holds and its m_21524_ holder is a
        // non-living entity. A player holder gives false, and so does a null holder.
        if (this.entity instanceof Mob mob && mob.m_21523_()) {
            Entity holder = mob.m_21524_();
            return holder != null && !(holder instanceof LivingEntity);
        }
        return false;
    }

    @Override
    public boolean tieToClosestPole(int searchRadius) {
        // Villagers are never tied to poles through this adapter
        return false;
    }

    // ================================================== //
    // For Sale (Marketplace)
    // ================================================== //

    @Override
    public boolean isForSell() {
        return this.cap.isForSale();
    }

    @Override
    @Nullable
    public ItemTask getSalePrice() {
        return this.cap.getSalePrice();
    }

    @Override
    public void putForSale(ItemTask price) {
        // The flag and the price are set together, and cancelSale clears both, so getSalePrice
        // returns null after a cancel.
        this.cap.setForSale(true);
        this.cap.setSalePrice(price);
    }

    @Override
    public void cancelSale() {
        this.cap.setForSale(false);
        this.cap.setSalePrice(null);
    }

    @Override
    public boolean canBeKidnappedByEvents() {
        return true;
    }

    // ================================================== //
    // Relations / Transport
    // ================================================== //

    @Override
    @Nullable
    public I_Kidnapper getCaptor() {
        // Without a stored UUID there is no captor, and the level is not queried.
        UUID captorUUID = this.cap.getCaptorUUID();
        if (captorUUID == null) return null;
        // The lookup only happens on a ServerLevel, so on the client this always returns null even
        // when a UUID is stored.
        if (this.entity.m_9236_() instanceof ServerLevel serverLevel) {
            Entity captorEntity = serverLevel.m_8791_(captorUUID);
            // An entity that is itself an I_Kidnapper is used directly. A Player is mapped to its
            // PlayerBindState captor manager. Any other entity type, or an entity not found by the
            // lookup, gives null.
            if (captorEntity instanceof I_Kidnapper kidnapper) return kidnapper;
            if (captorEntity instanceof Player player) {
                return PlayerBindState.getInstance(player).getCaptorManager();
            }
        }
        return null;
    }

    @Override
    @Nullable
    public Entity getTransport() {
        return null; // Villagers don't sit in transport
    }

    // ================================================== //
    // Bondage Status Queries
    // ================================================== //

    @Override
    public boolean isRenmeVio() {
        // "Bound" is defined purely by a non-empty bind slot in the capability.
        return this.cap.hasBind();
    }

    @Override
    public boolean isGagged() {
        return this.cap.hasGag();
    }

    @Override
    public boolean isBlindfolded() {
        return this.cap.hasBlindfold();
    }

    @Override
    public boolean hasEarplugs() {
        return this.cap.hasEarplugs();
    }

    @Override
    public boolean hasCollar() {
        return this.cap.hasCollar();
    }

    @Override
    public boolean hasLockedCollar() {
        // Needs all three conditions: a stack that fails the m_41619_ check, an item implementing
        // ILockable, and that item reporting this stack as locked.
        ItemStack collar = this.cap.getCollar();
        return !collar.m_41619_()
                && collar.m_41720_() instanceof ILockable lockable
                && lockable.isLocked(collar);
    }

    @Override
    public boolean hasNamedCollar() {
        ItemStack collar = this.cap.getCollar();
        // Reports a named collar when a collar stack is present and m_41788_ holds for it;
        // getNameFromCollar uses the same test.
        return !collar.m_41619_() && collar.m_41788_();
    }

    @Override
    public boolean hasClothes() {
        return this.cap.hasClothes();
    }

    @Override
    public boolean hasMittens() {
        return this.cap.hasMittens();
    }

    @Override
    public boolean hasClothesWithSmallArms() {
        // Villagers don't have arm-type clothes — always false
        return false;
    }

    @Override
    public boolean isBoundAndGagged() {
        // Example: bound with an empty gag slot gives false, and bound and gagged gives true.
        return this.isRenmeVio() && this.isGagged();
    }

    @Override
    public boolean hasGaggingEffect() {
        // Wearing a gag is not enough; the gag item must implement IHasGaggingEffect, so a plain
        // item in the gag slot still gives false.
        ItemStack gag = this.cap.getGag();
        return !gag.m_41619_() && gag.m_41720_() instanceof IHasGaggingEffect;
    }

    @Override
    public boolean hasBlindingEffect() {
        ItemStack blindfold = this.cap.getBlindfold();
        return !blindfold.m_41619_()
                && blindfold.m_41720_() instanceof IHasBlindingEffect;
    }

    @Override
    public boolean hasKnives() {
        return false; // Villagers don't have knives
    }

    // ================================================== //
    // Bondage Manipulation
    // ================================================== //

    @Override
    public void putBindOn(ItemStack bind) {
        this.cap.setBind(bind);
        // Initialize bind resistance from item
        if (bind.m_41720_() instanceof IHasResistance resistance) {
            // Resistance starts at the item's base value for this entity. For an item without
            // IHasResistance the stored bind resistance is not touched.
            this.cap.setBindResistance(resistance.getBaseResistance(this.entity));
        }

        // The manager hears about the tie before the after-apply check sends the state to clients.
        MCABondageManager.getInstance().onVillagerTied(this.entity, bind);
        this.checkBindAfterApply();
    }

    @Override
    public void putGagOn(ItemStack gag) {
        this.cap.setGag(gag);

        // Gag and blindfold changes share one manager callback for sensory restrictions, and
        // removing either one uses it too.
        MCABondageManager.getInstance().onSensoryRestrictionChanged(this.entity);
        this.checkGagAfterApply();
    }

    @Override
    public void putBlindfoldOn(ItemStack blindfold) {
        this.cap.setBlindfold(blindfold);

        MCABondageManager.getInstance().onSensoryRestrictionChanged(this.entity);
        this.checkBlindfoldAfterApply();
    }

    @Override
    public void putEarplugsOn(ItemStack earplugs) {
        this.cap.setEarplugs(earplugs);
        this.checkEarplugsAfterApply();
    }

    @Override
    public void putCollarOn(ItemStack collar) {
        this.cap.setCollar(collar);
        // Initialize collar resistance from item
        if (collar.m_41720_() instanceof IHasResistance resistance) {
            this.cap.setCollarResistance(resistance.getBaseResistance(this.entity));
        }
        MCABondageManager.getInstance().onCollarChanged(this.entity, true);
        this.checkCollarAfterApply();
    }

    @Override
    public void putClothesOn(ItemStack clothes) {
        this.cap.setClothes(clothes);
        // Clothes have no after-apply check method, so the sync is called directly.
        this.syncToClients();
    }

    @Override
    public void putMittensOn(ItemStack mittens) {
        this.cap.setMittens(mittens);
        this.checkMittensAfterApply();
    }

    // ================================================== //
    // Taking Off
    // ================================================== //

    @Override
    public ItemStack takeBindOff() {
        ItemStack current = this.cap.getBind();
        // A locked bind is left in place and the f_41583_ stack is returned instead of the bind,
        // so callers can tell nothing was removed.
        if (this.isLocked(current, false)) return ItemStack.f_41583_;
        this.cap.setBind(ItemStack.f_41583_);
        // Resistance goes back to 0 with the bind removed, and putBindOn sets it fresh from the
        // next bind.
        this.cap.setBindResistance(0);

        MCABondageManager.getInstance().onVillagerUntied(this.entity);
        this.syncToClients();
        // The removed stack is returned rather than dropped, so the caller decides where it goes;
        // see kidnappedDropItem.
        return current;
    }

    @Override
    public ItemStack takeGagOff() {
        ItemStack current = this.cap.getGag();
        if (this.isLocked(current, false)) return ItemStack.f_41583_;
        this.cap.setGag(ItemStack.f_41583_);

        MCABondageManager.getInstance().onSensoryRestrictionChanged(this.entity);
        this.syncToClients();
        return current;
    }

    @Override
    public ItemStack takeBlindfoldOff() {
        ItemStack current = this.cap.getBlindfold();
        if (this.isLocked(current, false)) return ItemStack.f_41583_;
        this.cap.setBlindfold(ItemStack.f_41583_);

        MCABondageManager.getInstance().onSensoryRestrictionChanged(this.entity);
        this.syncToClients();
        return current;
    }

    @Override
    public ItemStack takeEarplugsOff() {
        ItemStack current = this.cap.getEarplugs();
        if (this.isLocked(current, false)) return ItemStack.f_41583_;
        this.cap.setEarplugs(ItemStack.f_41583_);
        this.syncToClients();
        return current;
    }

    @Override
    public ItemStack takeCollarOff() {
        return this.takeCollarOff(false);
    }

    @Override
    public ItemStack takeCollarOff(boolean force) {
        ItemStack current = this.cap.getCollar();
        // force skips the lock check, so a locked collar can still be removed this way; the
        // no-argument form never forces.
        if (!force && this.isLocked(current, false)) return ItemStack.f_41583_;
        this.cap.setCollar(ItemStack.f_41583_);
        this.cap.setCollarResistance(0);

        MCABondageManager.getInstance().onCollarChanged(this.entity, false);
        this.syncToClients();
        return current;
    }

    @Override
    public ItemStack takeClothesOff() {
        // Clothes are never lock-checked, so this always empties the slot and returns whatever was
        // there.
        ItemStack current = this.cap.getClothes();
        this.cap.setClothes(ItemStack.f_41583_);
        this.syncToClients();
        return current;
    }

    @Override
    public ItemStack takeMittensOff() {
        ItemStack current = this.cap.getMittens();
        if (this.isLocked(current, false)) return ItemStack.f_41583_;
        this.cap.setMittens(ItemStack.f_41583_);
        this.syncToClients();
        return current;
    }

    // ================================================== //
    // Current Items
    // ================================================== //

    @Override
    public ItemStack getCurrentBind() {
        return this.cap.getBind();
    }

    @Override
    public ItemStack getCurrentGag() {
        return this.cap.getGag();
    }

    @Override
    public ItemStack getCurrentBlindfold() {
        return this.cap.getBlindfold();
    }

    @Override
    public ItemStack getCurrentEarplugs() {
        return this.cap.getEarplugs();
    }

    @Override
    public ItemStack getCurrentCollar() {
        return this.cap.getCollar();
    }

    @Override
    public ItemStack getCurrentClothes() {
        return this.cap.getClothes();
    }

    @Override
    public ItemStack getCurrentMittens() {
        return this.cap.getMittens();
    }

    // ================================================== //
    // Replace Items
    // ================================================== //

    @Override
    public ItemStack replaceBind(ItemStack newBind) {
        return this.replaceBind(newBind, false);
    }

    @Override
    public ItemStack replaceBind(ItemStack newBind, boolean force) {
        ItemStack old = this.cap.getBind();
        // A locked old bind blocks the swap unless forced, and the new bind is then not applied.
        // Only the capability changes here: no manager callback and no sync happen in any replace
        // method.
        if (!force && this.isLocked(old, false)) return ItemStack.f_41583_;
        this.cap.setBind(newBind);
        // As in putBindOn, resistance is reset from the new item only when it implements
        // IHasResistance.
        if (newBind.m_41720_() instanceof IHasResistance resistance) {
            this.cap.setBindResistance(resistance.getBaseResistance(this.entity));
        }
        return old;
    }

    @Override
    public ItemStack replaceGag(ItemStack newGag) {
        return this.replaceGag(newGag, false);
    }

    @Override
    public ItemStack replaceGag(ItemStack newGag, boolean force) {
        ItemStack old = this.cap.getGag();
        if (!force && this.isLocked(old, false)) return ItemStack.f_41583_;
        this.cap.setGag(newGag);
        return old;
    }

    @Override
    public ItemStack replaceBlindfold(ItemStack newBlindfold) {
        return this.replaceBlindfold(newBlindfold, false);
    }

    @Override
    public ItemStack replaceBlindfold(ItemStack newBlindfold, boolean force) {
        ItemStack old = this.cap.getBlindfold();
        if (!force && this.isLocked(old, false)) return ItemStack.f_41583_;
        this.cap.setBlindfold(newBlindfold);
        return old;
    }

    @Override
    public ItemStack replaceEarplugs(ItemStack newEarplugs) {
        return this.replaceEarplugs(newEarplugs, false);
    }

    @Override
    public ItemStack replaceEarplugs(ItemStack newEarplugs, boolean force) {
        ItemStack old = this.cap.getEarplugs();
        if (!force && this.isLocked(old, false)) return ItemStack.f_41583_;
        this.cap.setEarplugs(newEarplugs);
        return old;
    }

    @Override
    public ItemStack replaceCollar(ItemStack newCollar) {
        return this.replaceCollar(newCollar, false);
    }

    @Override
    public ItemStack replaceCollar(ItemStack newCollar, boolean force) {
        ItemStack old = this.cap.getCollar();
        if (!force && this.isLocked(old, false)) return ItemStack.f_41583_;
        this.cap.setCollar(newCollar);
        if (newCollar.m_41720_() instanceof IHasResistance resistance) {
            this.cap.setCollarResistance(resistance.getBaseResistance(this.entity));
        }
        return old;
    }

    @Override
    public ItemStack replaceClothes(ItemStack newClothes) {
        return this.replaceClothes(newClothes, false);
    }

    @Override
    public ItemStack replaceClothes(ItemStack newClothes, boolean force) {
        ItemStack old = this.cap.getClothes();
        // The force flag has no effect for clothes because this slot is never lock-checked.
        this.cap.setClothes(newClothes);
        return old;
    }

    @Override
    public ItemStack replaceMittens(ItemStack newMittens) {
        return this.replaceMittens(newMittens, false);
    }

    @Override
    public ItemStack replaceMittens(ItemStack newMittens, boolean force) {
        ItemStack old = this.cap.getMittens();
        if (!force && this.isLocked(old, false)) return ItemStack.f_41583_;
        this.cap.setMittens(newMittens);
        return old;
    }

    // ================================================== //
    // Application (Batch)
    // ================================================== //

    @Override
    public void applyBondage(ItemStack bind, ItemStack gag, ItemStack blindfold,
            ItemStack earplugs, ItemStack collar, ItemStack clothes) {
        // Slots are filled in bind, gag, blindfold, earplugs, collar, clothes order, and each one
        // goes through its put method, so each sends its own callbacks and sync. Empty arguments
        // leave their slot as it is. There is no mittens parameter.
        if (!bind.m_41619_()) this.putBindOn(bind);
        if (!gag.m_41619_()) this.putGagOn(gag);
        if (!blindfold.m_41619_()) this.putBlindfoldOn(blindfold);
        if (!earplugs.m_41619_()) this.putEarplugsOn(earplugs);
        if (!collar.m_41619_()) this.putCollarOn(collar);
        if (!clothes.m_41619_()) this.putClothesOn(clothes);
    }

    // ================================================== //
    // Drop Operations
    // ================================================== //

    @Override
    public void untie(boolean drop) {
        // Items are handled before release, so a free captive still wearing unlocked gear drops it
        // as part of the same call.
        this.dropBondageItems(drop);
        this.free();
    }

    @Override
    public void dropBondageItems(boolean drop) {
        this.dropBondageItems(drop, true, true, true, true, true, true);
    }

    @Override
    public void dropBondageItems(boolean drop, boolean dropBind) {
        this.dropBondageItems(drop, dropBind, true, true, true, true, true);
    }

    @Override
    public void dropBondageItems(boolean drop, boolean dropBind, boolean dropGag,
            boolean dropBlindfold, boolean dropEarplugs, boolean dropCollar, boolean dropClothes) {
        // With drop false nothing is removed at all, so untie(false) releases the entity but
        // leaves every item on it.
        if (!drop) return;
        // Each slot is lock-checked before its take method runs, so a locked item stays on and
        // nothing is dropped for it; the take method's own check would also return f_41583_, which
        // kidnappedDropItem ignores.
        if (dropBind && !this.isLocked(this.cap.getBind(), false))
            this.kidnappedDropItem(this.takeBindOff());
        if (dropGag && !this.isLocked(this.cap.getGag(), false))
            this.kidnappedDropItem(this.takeGagOff());
        if (dropBlindfold && !this.isLocked(this.cap.getBlindfold(), false))
            this.kidnappedDropItem(this.takeBlindfoldOff());
        if (dropEarplugs && !this.isLocked(this.cap.getEarplugs(), false))
            this.kidnappedDropItem(this.takeEarplugsOff());
        if (dropCollar && !this.isLocked(this.cap.getCollar(), false))
            this.kidnappedDropItem(this.takeCollarOff());
        // Clothes drop whenever requested, since they have no lock.
        if (dropClothes) this.kidnappedDropItem(this.takeClothesOff());
    }

    @Override
    public void dropClothes() {
        this.kidnappedDropItem(this.takeClothesOff());
    }

    // ================================================== //
    // Utility
    // ================================================== //

    @Override
    public int getBondageItemsWhichCanBeRemovedCount() {
        // Example: a locked bind, an unlocked gag, an empty blindfold slot and clothes worn give
        // 2, from the gag and the clothes; mittens are not counted.
        int count = 0;
        if (!this.cap.getBind().m_41619_()
                && !this.isLocked(this.cap.getBind(), false))
            count++;
        if (!this.cap.getGag().m_41619_()
                && !this.isLocked(this.cap.getGag(), false))
            count++;
        if (!this.cap.getBlindfold().m_41619_()
                && !this.isLocked(this.cap.getBlindfold(), false))
            count++;
        if (!this.cap.getEarplugs().m_41619_()
                && !this.isLocked(this.cap.getEarplugs(), false))
            count++;
        if (!this.cap.getCollar().m_41619_()
                && !this.isLocked(this.cap.getCollar(), false))
            count++;
        // Clothes count whenever present because they are never lock-checked.
        if (!this.cap.getClothes().m_41619_()) count++;
        return count;
    }

    @Override
    public boolean canTakeOffClothes(Player player) {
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

    @Override
    public void tighten(Player tightener) {
        // Reset resistance to the bind's base value
        ItemStack bind = this.cap.getBind();
        // Resistance is restored to the item's base value, which undoes any progress made in
        // lowering it; nothing happens without a bind or with an item lacking IHasResistance.
        if (!bind.m_41619_() && bind.m_41720_() instanceof IHasResistance resistance) {
            this.cap.setBindResistance(resistance.getBaseResistance(this.entity));
        }
    }

    @Override
    public void applyChloroform(int duration) {
        // Two effects are applied for the same duration in ticks, with amplifiers 4 and 1.
        this.entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, 4));
        this.entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration, 1));
    }

    @Override
    public void shockKidnapped() {
        this.shockKidnapped("", 1.0f);
    }

    @Override
    public void shockKidnapped(String messageAddon, float damage) {
        // Damage uses the source returned by m_269425_ on the entity's own damage sources; the
        // no-argument form deals 1.0.
        this.entity.m_6469_(
                this.entity.m_269291_().m_269425_(),
                damage
        );
    }

    @Override
    public void takeBondageItemBy(I_Kidnapped taker, int slotIndex) {
        // Slot indices run 0 to 5 from bind through clothes. Any other index, or a locked item,
        // yields f_41583_, and nothing is dropped.
        ItemStack taken = switch (slotIndex) {
            case 0 -> this.takeBindOff();
            case 1 -> this.takeGagOff();
            case 2 -> this.takeBlindfoldOff();
            case 3 -> this.takeEarplugsOff();
            case 4 -> this.takeCollarOff();
            case 5 -> this.takeClothesOff();
            default -> ItemStack.f_41583_;
        };
        if (!taken.m_41619_()) {
            // The item is spawned by the taker's kidnappedDropItem, so it appears at the taker
            // rather than at this entity.
            taker.kidnappedDropItem(taken);
        }
    }

    // ================================================== //
    // After-Apply Checks
    // ================================================== //

    private void syncToClients() {
        // Single path by which this adapter pushes bondage state to clients, through the manager.
        MCABondageManager.getInstance().syncBondageState(this.entity);
    }

    /**
     * Each after-apply check does nothing but sync clients; the put methods rely on these to make
     * their changes visible.
     */
    @Override
    public void checkBindAfterApply() { this.syncToClients(); }
    @Override
    public void checkGagAfterApply() { this.syncToClients(); }
    @Override
    public void checkBlindfoldAfterApply() { this.syncToClients(); }
    @Override
    public void checkEarplugsAfterApply() { this.syncToClients(); }
    @Override
    public void checkCollarAfterApply() { this.syncToClients(); }
    @Override
    public void checkMittensAfterApply() { this.syncToClients(); }

    // ================================================== //
    // Death
    // ================================================== //

    @Override
    public boolean onDeathKidnapped(Level world) {
        // Items drop first, then the captor link is cleared, and last the manager forgets the
        // entity. Locked items are not dropped by this path.
        this.dropBondageItems(true);
        this.free();
        MCABondageManager.getInstance().removeVillager(this.entity);
        return true;
    }

    // ================================================== //
    // Misc
    // ================================================== //

    @Override
    public UUID getKidnappedUniqueId() {
        return this.entity.m_20148_();
    }

    @Override
    public String getKidnappedName() {
        return this.entity.m_7755_().getString();
    }

    @Override
    public String getNameFromCollar() {
        ItemStack collar = this.cap.getCollar();
        // The collar's custom name is used when m_41788_ holds; otherwise it falls back to the
        // entity's own display name.
        if (!collar.m_41619_() && collar.m_41788_()) {
            return collar.m_41786_().getString();
        }
        return this.getKidnappedName();
    }

    @Override
    public void kidnappedDropItem(ItemStack stack) {
        // Nothing is spawned for a stack that passes m_41619_, or when the level's f_46443_ flag
        // is set.
        if (stack.m_41619_() || this.entity.m_9236_().f_46443_) return;
        // The item appears at the entity's position, raised by 0.5 on the second coordinate.
        ItemEntity itemEntity = new ItemEntity(
                this.entity.m_9236_(),
                this.entity.m_20185_(),
                this.entity.m_20186_() + 0.5,
                this.entity.m_20189_(),
                stack
        );
        itemEntity.m_32060_();
        this.entity.m_9236_().m_7967_(itemEntity);
    }

    @Override
    public void teleportToPosition(Position position) {
        // ServerPlayer gets its own call path. Other entities move only on a ServerLevel, so on
        // the client this does nothing for them.
        if (this.entity instanceof ServerPlayer serverPlayer) {
            serverPlayer.m_6021_(
                    position.getX(),
                    position.getY(),
                    position.getZ()
            );
        } else if (this.entity.m_9236_() instanceof ServerLevel) {
            this.entity.m_6021_(
                    position.getX(),
                    position.getY(),
                    position.getZ()
            );
        }
    }

    // ================================================== //
    // Resistance
    // ================================================== //

    @Override
    public int getCurrentBindResistance() {
        // Raw read of the stored value; the put, replace, take and tighten methods are what keep
        // it in line with the worn item.
        return this.cap.getBindResistance();
    }

    @Override
    public void setCurrentBindResistance(int resistance) {
        this.cap.setBindResistance(resistance);
    }

    @Override
    public int getCurrentCollarResistance() {
        return this.cap.getCollarResistance();
    }

    @Override
    public void setCurrentCollarResistance(int resistance) {
        // The value is written as given, with no range check against the collar's base resistance.
        this.cap.setCollarResistance(resistance);
    }

    // ================================================== //
    // Utility
    // ================================================== //

    @Override
    public LivingEntity asLivingEntity() {
        // Returns the same entity passed to the constructor, letting callers reach entity APIs
        // that the interface does not expose.
        return this.entity;
    }
}
