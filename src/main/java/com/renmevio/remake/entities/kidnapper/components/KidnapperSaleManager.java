package com.renmevio.remake.entities.kidnapper.components;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityDamselShiny;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.PrisonerRecord;
import com.renmevio.remake.state.I_Kidnapper;
import com.renmevio.remake.util.tasks.ItemTask;
import com.renmevio.remake.util.tasks.SaleLoader;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Sale System Component for EntityKidnapper.
 *
 * <p>Manages captive sales.
 *
 * <h3>Responsibilities:</h3>
 * <ul>
 *   <li>Sale eligibility checking</li>
 *   <li>Price calculation with multipliers</li>
 *   <li>Sale initiation and completion</li>
 *   <li>Captive transfer to an I_Kidnapper buyer</li>
 * </ul>
 */
public class KidnapperSaleManager {

    private final ISaleHost host;

    public KidnapperSaleManager(ISaleHost host) {
        this.host = host;
    }

    // ===== SALE STATUS QUERIES =====

    /**
     * Check if kidnapper is currently selling a captive.
     *
     * @return true if selling
     */
    public boolean isSellingCaptive() {
        // Short-circuits so that getCaptive() is only called once a captive exists.
        return host.hasCaptives() && host.getCaptive().isForSell();
    }

    // ===== SALE OPERATIONS =====

    /**
     * Start selling a captive with a random price.
     *
     * <p>Price is calculated based on captive type:
     * <ul>
     *   <li>Other captives: 1x random sale price</li>
     *   <li>Player: 2x random sale price</li>
     *   <li>EntityDamselShiny: 3x random sale price</li>
     * </ul>
     *
     * @return true if sale started successfully
     */
    public boolean startSale() {
        // Both guards log and return false without touching the captive. An existing sale is never
        // overwritten.
        if (!host.hasCaptives()) {
            RenmeVioMod.LOGGER.warn("[KidnapperSaleManager] {} can't start sale - no captive",
                host.getDamselName());
            return false;
        }

        if (host.getCaptive().isForSell()) {
            RenmeVioMod.LOGGER.warn("[KidnapperSaleManager] {} captive already for sale",
                host.getDamselName());
            return false;
        }

        // Get random sale price from SaleLoader
        ItemTask basePrice = SaleLoader.getRandomSale();

        // Determine multiplier based on captive type
        int multiplier = 1;
        // Player is tested before EntityDamselShiny. Any other captive keeps multiplier 1, and
        // then the base ItemTask object is reused as is. For example, a base price of 5 of an item
        // becomes 10 of the same item for a player and 15 for a shiny damsel.
        LivingEntity captiveEntity = host.getCaptive().asLivingEntity();

        if (captiveEntity instanceof Player) {
            multiplier = 2;
        } else if (captiveEntity instanceof EntityDamselShiny) {
            multiplier = 3;
        }

        // Apply multiplier
        ItemTask finalPrice = multiplier > 1
            ? new ItemTask(basePrice.getItemId(), basePrice.getAmount() * multiplier)
            : basePrice;

        host.getCaptive().putForSale(finalPrice);

        RenmeVioMod.LOGGER.info("[KidnapperSaleManager] {} started selling {} for {} ({}x multiplier)",
            host.getDamselName(),
            host.getCaptive().getKidnappedName(),
            finalPrice.toDisplayString(),
            multiplier);

        return true;
    }

    /**
     * Start selling a captive with a specific price.
     *
     * @param price The price to use
     * @return true if sale started successfully
     */
    public boolean startSale(ItemTask price) {
        // Unlike the random overload, this one applies no multiplier and logs nothing. A null
        // price is rejected.
        if (!host.hasCaptives() || price == null) {
            return false;
        }

        if (host.getCaptive().isForSell()) {
            return false;
        }

        host.getCaptive().putForSale(price);
        return true;
    }

    /**
     * Cancel ongoing sale of captive.
     */
    public void cancelSale() {
        // Does nothing when there is no captive or nothing is for sale.
        if (host.hasCaptives() && host.getCaptive().isForSell()) {
            host.getCaptive().cancelSale();
        }
    }

    /**
     * Complete sale to another kidnapper.
     *
     * <p>Transfers captive ownership to the buyer via transferCaptivityTo().
     *
     * <p>Uses the allowCaptiveTransfer flag to permit the transfer,
     * since normally the kidnapper doesn't want to lose their captive.
     *
     * @param buyer The I_Kidnapper buying the captive
     * @return true if sale completed successfully
     */
    public boolean completeSale(I_Kidnapper buyer) {
        // Each rejection returns false and leaves the sale state as it was.
        if (!host.hasCaptives() || buyer == null) {
            return false;
        }

        if (!host.getCaptive().isForSell()) {
            return false;
        }

        // Cancel the sale first
        host.getCaptive().cancelSale();

        // Update PrisonerRecord captor BEFORE transfer
        if (host.level() instanceof ServerLevel serverLevel && buyer.getEntity() != null) {
            // The prisoner record is updated before the transfer so that its captor already names
            // the buyer. This step is skipped off the server or when the buyer has no entity.
            com.renmevio.remake.prison.PrisonerManager manager =
                com.renmevio.remake.prison.PrisonerManager.get(serverLevel);
            java.util.UUID captiveId = host.getCaptive().asLivingEntity().m_20148_();
            com.renmevio.remake.prison.PrisonerRecord record = manager.getRecord(captiveId);
            record.setCaptorId(buyer.getEntity().m_20148_());
        }

        // Set flag to allow transfer (bypass the "kidnapper keeps their captive" rule)
        host.setAllowCaptiveTransferFlag(true);

        // Transfer captive ownership
        host.getCaptive().transferCaptivityTo(buyer);

        // Reset flag
        host.setAllowCaptiveTransferFlag(false);

        // By here the captive has gone to the buyer, and the allow-transfer flag was raised only
        // around transferCaptivityTo. Getout state then makes isSuitableTarget and
        // isTargetStillValidForChase reject every target.
        RenmeVioMod.LOGGER.info("[KidnapperSaleManager] {} sold captive to {}",
            host.getDamselName(),
            buyer.getEntity() != null ? buyer.getEntity().m_7755_().getString() : "unknown");

        // Sale complete - go into getout state
        host.setGetOutState(true);

        return true;
    }

    // ===== NBT PERSISTENCE =====

    /**
     * Save sale manager data to NBT.
     *
     * @param tag The compound tag to save to
     */
    public void saveToNBT(CompoundTag tag) {
        // No sale-specific state to persist here
    }

    /**
     * Load sale manager data from NBT.
     *
     * @param tag The compound tag to load from
     */
    public void loadFromNBT(CompoundTag tag) {
        // No sale-specific state to load here
    }
}
