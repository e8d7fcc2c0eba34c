package com.renmevio.remake.state;

import com.renmevio.remake.items.base.BindMode;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.util.tasks.ItemTask;
import com.renmevio.remake.util.teleport.Position;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Interface representing an entity that can be tied, gagged, collared or held captive.
 *
 * Implemented by players (PlayerBindState), damsels and their subclasses, and MCA villagers
 * (MCAKidnappedAdapter). KidnappedHelper.getKidnappedState picks the implementation for an entity.
 */
public interface I_Kidnapped {
	// ========== CAPTURE / FREE ==========

	/**
	 * Try to become the captive of a captor.
	 *
	 * @return true if the capture happened, false if it was refused
	 */
	boolean getCapturedBy(I_Kidnapper captor);

	/**
	 * Free from captivity and drop the leash.
	 */
	void free();

	/**
	 * Free from captivity.
	 *
	 * @param transportState true to drop the leash/transport
	 */
	void free(boolean transportState);

	/**
	 * Move to a new captor, if the current captor allows transfers.
	 */
	void transferCaptivityTo(I_Kidnapper newCaptor);

	boolean isEnslavable();

	/**
	 * @return true if a captor is set and the entity is leashed
	 */
	boolean isCaptive();

	boolean canBeRenmeVio();

	boolean isTiedToPole();

	boolean tieToClosestPole(int searchRadius);

	// ========== SALE ==========

	boolean isForSell();

	@Nullable
	ItemTask getSalePrice();

	void putForSale(ItemTask price);

	void cancelSale();

	boolean canBeKidnappedByEvents();

	// ========== RELATIONS / TRANSPORT ==========

	@Nullable
	I_Kidnapper getCaptor();

	@Nullable
	Entity getTransport();

	// ========== BONDAGE STATUS QUERIES ==========

	boolean isRenmeVio();

	boolean isGagged();

	boolean isBlindfolded();

	boolean hasEarplugs();

	boolean hasCollar();

	boolean hasLockedCollar();

	boolean hasNamedCollar();

	boolean hasClothes();

	boolean hasMittens();

	boolean hasClothesWithSmallArms();

	boolean isBoundAndGagged();

	boolean hasGaggingEffect();

	boolean hasBlindingEffect();

	boolean hasKnives();

	// ========== PUT ON ==========

	void putBindOn(ItemStack bind);

	void putGagOn(ItemStack gag);

	void putBlindfoldOn(ItemStack blindfold);

	void putEarplugsOn(ItemStack earplugs);

	void putCollarOn(ItemStack collar);

	void putClothesOn(ItemStack clothes);

	void putMittensOn(ItemStack mittens);

	// ========== TAKE OFF (never null, EMPTY when nothing came off) ==========

	ItemStack takeBindOff();

	ItemStack takeGagOff();

	ItemStack takeBlindfoldOff();

	ItemStack takeEarplugsOff();

	ItemStack takeCollarOff();

	/**
	 * @param force true to remove even a locked collar
	 */
	ItemStack takeCollarOff(boolean force);

	ItemStack takeClothesOff();

	ItemStack takeMittensOff();

	// ========== CURRENT ITEMS (never null) ==========

	ItemStack getCurrentBind();

	ItemStack getCurrentGag();

	ItemStack getCurrentBlindfold();

	ItemStack getCurrentEarplugs();

	ItemStack getCurrentCollar();

	ItemStack getCurrentClothes();

	ItemStack getCurrentMittens();

	// ========== REPLACE (returns the old stack) ==========

	ItemStack replaceBind(ItemStack newBind);

	ItemStack replaceBind(ItemStack newBind, boolean force);

	ItemStack replaceGag(ItemStack newGag);

	ItemStack replaceGag(ItemStack newGag, boolean force);

	ItemStack replaceBlindfold(ItemStack newBlindfold);

	ItemStack replaceBlindfold(ItemStack newBlindfold, boolean force);

	ItemStack replaceEarplugs(ItemStack newEarplugs);

	ItemStack replaceEarplugs(ItemStack newEarplugs, boolean force);

	ItemStack replaceCollar(ItemStack newCollar);

	ItemStack replaceCollar(ItemStack newCollar, boolean force);

	ItemStack replaceClothes(ItemStack newClothes);

	ItemStack replaceClothes(ItemStack newClothes, boolean force);

	ItemStack replaceMittens(ItemStack newMittens);

	ItemStack replaceMittens(ItemStack newMittens, boolean force);

	// ========== BULK ==========

	/**
	 * Put on every non-empty stack (mittens are not part of the set).
	 */
	void applyBondage(ItemStack bind, ItemStack gag, ItemStack blindfold,
			ItemStack earplugs, ItemStack collar, ItemStack clothes);

	/**
	 * @param drop true to drop the removable items, false to clear the slots without dropping
	 */
	void untie(boolean drop);

	void dropBondageItems(boolean drop);

	void dropBondageItems(boolean drop, boolean dropBind);

	void dropBondageItems(boolean drop, boolean dropBind, boolean dropGag,
			boolean dropBlindfold, boolean dropEarplugs, boolean dropCollar, boolean dropClothes);

	void dropClothes();

	int getBondageItemsWhichCanBeRemovedCount();

	// ========== CLOTHES ==========

	boolean canTakeOffClothes(Player player);

	boolean canChangeClothes(Player player);

	boolean canChangeClothes();

	// ========== ACTIONS ==========

	void tighten(Player tightener);

	void applyChloroform(int duration);

	void shockKidnapped();

	void shockKidnapped(String messageAddon, float damage);

	void takeBondageItemBy(I_Kidnapped taker, int slotIndex);

	// ========== POST-APPLY HOOKS (no-op unless overridden) ==========

	default void checkBindAfterApply() {
	}

	default void checkGagAfterApply() {
	}

	default void checkBlindfoldAfterApply() {
	}

	default void checkEarplugsAfterApply() {
	}

	default void checkCollarAfterApply() {
	}

	default void checkMittensAfterApply() {
	}

	// ========== DEATH ==========

	/**
	 * @return true if the death was handled
	 */
	boolean onDeathKidnapped(Level world);

	// ========== IDENTITY ==========

	UUID getKidnappedUniqueId();

	String getKidnappedName();

	String getNameFromCollar();

	void kidnappedDropItem(ItemStack stack);

	// ========== TELEPORT ==========

	void teleportToPosition(Position position);

	// ========== RESISTANCE ==========

	default int getCurrentBindResistance() {
		ItemStack stack = getCurrentBind();
		if (stack.m_41619_() || !(stack.m_41720_() instanceof ItemBind bind)) {
			return 0;
		}
		return bind.getCurrentResistance(stack, asLivingEntity());
	}

	default void setCurrentBindResistance(int resistance) {
		ItemStack stack = getCurrentBind();
		if (stack.m_41619_() || !(stack.m_41720_() instanceof ItemBind bind)) {
			return;
		}
		bind.setCurrentResistance(stack, resistance);
	}

	default int getCurrentCollarResistance() {
		ItemStack stack = getCurrentCollar();
		if (stack.m_41619_() || !(stack.m_41720_() instanceof ItemCollar collar)) {
			return 0;
		}
		return collar.getCurrentResistance(stack, asLivingEntity());
	}

	default void setCurrentCollarResistance(int resistance) {
		ItemStack stack = getCurrentCollar();
		if (stack.m_41619_() || !(stack.m_41720_() instanceof ItemCollar collar)) {
			return;
		}
		collar.setCurrentResistance(stack, resistance);
	}

	// ========== ENTITY ==========

	LivingEntity asLivingEntity();

	// ========== DERIVED QUERIES ==========

	/**
	 * @return true if the worn bind binds the arms
	 */
	default boolean hasArmsBound() {
		ItemStack bind = getCurrentBind();
		if (bind.m_41619_() || !(bind.m_41720_() instanceof ItemBind)) {
			return false;
		}
		BindMode mode = ItemBind.getBindMode(bind);
		return mode.hasArmsBound();
	}

	/**
	 * @return true if the worn bind binds the legs
	 */
	default boolean hasLegsBound() {
		ItemStack bind = getCurrentBind();
		if (bind.m_41619_() || !(bind.m_41720_() instanceof ItemBind)) {
			return false;
		}
		BindMode mode = ItemBind.getBindMode(bind);
		return mode.hasLegsBound();
	}

	/**
	 * @param force true to ignore the lock
	 * @return true if the stack is a locked ILockable (and force is false)
	 */
	default boolean isLocked(ItemStack stack, boolean force) {
		if (force) {
			return false;
		}
		if (stack.m_41619_()) {
			return false;
		}
		if (stack.m_41720_() instanceof ILockable lockable) {
			return lockable.isLocked(stack);
		}
		return false;
	}

	/**
	 * Reset the auto-shock collar timer (no-op unless overridden).
	 */
	default void resetAutoShockTimer() {
	}

	/**
	 * Send a message to the entity if it is a player; ignored otherwise.
	 */
	default void sendMessage(Component message, boolean actionBar) {
		if (asLivingEntity() instanceof Player player) {
			player.m_5661_(message, actionBar);
		}
	}
}
