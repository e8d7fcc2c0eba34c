/*
 * Runs a trading version of the elite kidnapper. It sells generated items until something hurts it
 * or restrains it, then runs kidnapper AI for a limited time before going back to trading. The
 * mode is held in currentState and copied into synced entity data whenever it changes. The damage
 * hook and the restraint hooks call transitionToHostile. Each server tick counts
 * hostileCooldownTicks down and calls revertToMerchant when the count runs out or the attacker is
 * the held or last-sold captive. Trades are generated when the entity joins a level with no
 * trades, and are kept in the save tag; a static map ties each trading player to one merchant.
 */
package com.renmevio.remake.entities;

import com.renmevio.remake.blocks.ModBlocks;
import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.SpeakerType;
import com.renmevio.remake.entities.ai.ConditionalGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperBringToCellGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperCaptureGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperDecideNextActionGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperFightBackGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperFindTargetGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperFleeSafeGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperFleeWithSlaveGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperPatrolGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperWaitForBuyerGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperWaitForJobGoal;
import com.renmevio.remake.entities.skins.Gender;
import com.renmevio.remake.entities.skins.MerchantKidnapperSkinManager;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.BlindfoldVariant;
import com.renmevio.remake.items.base.EarplugsVariant;
import com.renmevio.remake.items.base.GagVariant;
import com.renmevio.remake.items.base.ItemColor;
import com.renmevio.remake.items.base.KnifeVariant;
import com.renmevio.remake.items.base.MittensVariant;
import com.renmevio.remake.items.clothes.GenericClothes;
import com.renmevio.remake.personality.PersonalityType;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.I_Kidnapper;
import com.renmevio.remake.util.GameConstants;
import com.renmevio.remake.util.MessageDispatcher;
import com.renmevio.remake.util.ModGameRules;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.joml.Vector3f;

public class EntityKidnapperMerchant extends EntityKidnapperElite {
    /**
     * Each mode carries a numeric id for saving and syncing; fromId maps 1 to HOSTILE and any
     * other value, unknown ones included, to MERCHANT.
     */
    public enum MerchantState {
        MERCHANT(0), HOSTILE(1);
        private final int id;
        MerchantState(int id) { this.id = id; }
        public int getId() { return id; }
        public static MerchantState fromId(int id) { return id == 1 ? HOSTILE : MERCHANT; }
    }

    /**
     * Synced integer holding the current MerchantState id; it is written on every transition and
     * again when the save tag is loaded.
     */
    private static final EntityDataAccessor<Integer> DATA_MERCHANT_STATE = SynchedEntityData.m_135353_(EntityKidnapperMerchant.class, EntityDataSerializers.f_135028_);

    /**
     * Mode that every server-side check reads; it changes only through transitionToHostile,
     * revertToMerchant and loading the save tag.
     */
    private MerchantState currentState = MerchantState.MERCHANT;
    /**
     * Holds the four fixed utility trades first, then the randomly chosen ones, in the order
     * generateRandomTrades adds them.
     */
    private List<MerchantTrade> trades = new ArrayList<>();
    /**
     * Counts down one per server tick, but only while HOSTILE; it is set from config on each
     * transition to HOSTILE.
     */
    private int hostileCooldownTicks = 0;
    /**
     * UUID of whoever made the merchant hostile; capturing or selling that entity ends hostility
     * early.
     */
    @Nullable private UUID attackerUUID = null;
    /**
     * Set by completeSale so an attacker who has already been sold on still counts as captured.
     */
    @Nullable private UUID lastSoldCaptiveUUID = null;
    /**
     * Players in an open trading session; while it is non-empty, the strolling and random-look
     * goals stay paused.
     */
    private final Set<UUID> tradingPlayers = new HashSet<>();
    /**
     * Shared by every merchant instance and maps player UUID to merchant UUID, so a player maps to
     * at most one merchant and a new put replaces the old entry.
     */
    private static final ConcurrentHashMap<UUID, UUID> playerToMerchant = new ConcurrentHashMap<>();

    public EntityKidnapperMerchant(EntityType<? extends EntityKidnapperMerchant> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, 40.0D).m_22268_(Attributes.f_22279_, 0.35D)
            .m_22268_(Attributes.f_22278_, 0.9D).m_22268_(Attributes.f_22277_, 60.0D)
            .m_22268_(Attributes.f_22281_, 8.0D);
    }

    @Override
    protected void m_8097_() { super.m_8097_(); this.f_19804_.m_135372_(DATA_MERCHANT_STATE, MerchantState.MERCHANT.getId()); }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        // The empty check keeps trades that already exist, such as ones restored from the save
        // tag, instead of regenerating them on each join.
        if (!this.m_9236_().f_46443_ && trades.isEmpty()) { generateRandomTrades(); RenmeVioMod.LOGGER.info("[EntityKidnapperMerchant] Generated {} trades for merchant at {}", trades.size(), this.m_20183_()); }
        // Refreshes the name on every join so its style matches the current mode.
        updateCustomName();
    }

    private void updateCustomName() {
        // A trader gets a gold, bold name framed by symbols, and a hostile merchant gets its plain
        // name in a fixed colour; both keep the name visible.
        if (currentState == MerchantState.MERCHANT) { this.m_6593_(Component.m_237113_("\u269c " + getDamselName() + " \u269c").m_130940_(ChatFormatting.GOLD).m_130940_(ChatFormatting.BOLD)); this.m_20340_(true); }
        else { this.m_6593_(Component.m_237113_(getDamselName()).m_130948_(Style.f_131099_.m_178520_(0xAA0000))); this.m_20340_(true); }
    }

    @Override
    protected void m_8099_() {
        // Lower numbers take priority. Each kidnapping goal is wrapped so it runs only while
        // HOSTILE, and the waiting goals run only while MERCHANT. Strolling and random looking
        // stop while anyone trades, while the decide, look-at-player, float and door goals always
        // apply.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new ConditionalGoal(new KidnapperFightBackGoal(this), this::isHostile));
        this.f_21345_.m_25352_(2, new ConditionalGoal(new KidnapperFindTargetGoal(this, 25), this::isHostile));
        this.f_21345_.m_25352_(3, new ConditionalGoal(new KidnapperCaptureGoal(this), this::isHostile));
        this.f_21345_.m_25352_(4, new ConditionalGoal(new KidnapperBringToCellGoal(this), this::isHostile));
        this.f_21345_.m_25352_(5, new KidnapperDecideNextActionGoal(this));
        this.f_21345_.m_25352_(6, new ConditionalGoal(new KidnapperPatrolGoal(this), this::isHostile));
        this.f_21345_.m_25352_(7, new ConditionalGoal(new KidnapperFleeWithSlaveGoal(this), this::isHostile));
        this.f_21345_.m_25352_(8, new ConditionalGoal(new KidnapperFleeSafeGoal(this), this::isHostile));
        this.f_21345_.m_25352_(9, new ConditionalGoal(new KidnapperWaitForBuyerGoal(this), () -> !isHostile()));
        this.f_21345_.m_25352_(10, new ConditionalGoal(new KidnapperWaitForJobGoal(this), () -> !isHostile()));
        this.f_21345_.m_25352_(11, new ConditionalGoal(new WaterAvoidingRandomStrollGoal(this, 1.0D), () -> !isTrading()));
        this.f_21345_.m_25352_(12, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(13, new ConditionalGoal(new RandomLookAroundGoal(this), () -> !isTrading()));
        this.f_21345_.m_25352_(14, new OpenDoorGoal(this, false));
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The damage is applied first, and the returned result is passed on unchanged whatever the
        // mode does.
        boolean result = super.m_6469_(source, amount);
        // Only a living source turns a trader hostile. An already hostile merchant keeps its first
        // attacker and its running cooldown, because the MERCHANT check fails.
        if (!this.m_9236_().f_46443_ && source.m_7639_() instanceof LivingEntity attacker && currentState == MerchantState.MERCHANT) { transitionToHostile(attacker); }
        return result;
    }

    @Override
    public void putBindOn(ItemStack bind) {
        // Putting a non-empty restraint on a trader blames the first nearby player. With no player
        // in range there is no transition, but the item is still applied below.
        if (!this.m_9236_().f_46443_ && currentState == MerchantState.MERCHANT && !bind.m_41619_()) { LivingEntity attacker = findNearbyAttacker(); if (attacker != null) transitionToHostile(attacker); }
        super.putBindOn(bind);
    }

    @Override
    public void putGagOn(ItemStack gag) {
        if (!this.m_9236_().f_46443_ && currentState == MerchantState.MERCHANT && !gag.m_41619_()) { LivingEntity attacker = findNearbyAttacker(); if (attacker != null) transitionToHostile(attacker); }
        super.putGagOn(gag);
    }

    @Override
    public void putBlindfoldOn(ItemStack blindfold) {
        if (!this.m_9236_().f_46443_ && currentState == MerchantState.MERCHANT && !blindfold.m_41619_()) { LivingEntity attacker = findNearbyAttacker(); if (attacker != null) transitionToHostile(attacker); }
        super.putBlindfoldOn(blindfold);
    }

    private LivingEntity findNearbyAttacker() {
        // Searches a box grown by five blocks on every side and ignores spectators; it takes the
        // first player in list order, not the nearest one.
        List<Player> nearbyPlayers = this.m_9236_().m_6443_(Player.class, this.m_20191_().m_82400_(5.0), player -> !player.m_5833_());
        if (!nearbyPlayers.isEmpty()) return nearbyPlayers.get(0);
        return null;
    }

    private void transitionToHostile(LivingEntity attacker) {
        // Sets state, attacker and cooldown before the synced value, held items and name, so the
        // name refresh already sees HOSTILE; the line is spoken to players within 20 blocks.
        currentState = MerchantState.HOSTILE; attackerUUID = attacker.m_20148_(); hostileCooldownTicks = ModConfig.SERVER.merchantHostileDuration.get();
        this.f_19804_.m_135381_(DATA_MERCHANT_STATE, MerchantState.HOSTILE.getId()); setUpHeldItems(); updateCustomName(); talkToPlayersInRadius("You'll regret that!", 20);
        RenmeVioMod.LOGGER.info("[EntityKidnapperMerchant] {} transitioned to HOSTILE (attacked by {})", this.m_7755_().getString(), attacker.m_7755_().getString());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The countdown runs only on the server. For example, a configured duration of 600 reverts
        // the merchant after 600 hostile ticks, unless the attacker is captured or sold sooner.
        if (!this.m_9236_().f_46443_ && currentState == MerchantState.HOSTILE) {
            hostileCooldownTicks--;
            if (hostileCooldownTicks <= 0 || wasAttackerCaptured()) { revertToMerchant(); }
        }
        // Trader sparkle on the client side: each tick it rolls against the configured chance and
        // places gold dust centred on the merchant horizontally and between its feet and the
        // vertical spread above.
        if (this.m_9236_().f_46443_ && currentState == MerchantState.MERCHANT) {
            if (f_19796_.m_188501_() < GameConstants.MERCHANT_SPARKLE_PARTICLE_CHANCE) {
                double x = this.m_20185_() + (f_19796_.m_188500_() - 0.5) * GameConstants.MERCHANT_PARTICLE_SPREAD_XZ;
                double y = this.m_20186_() + f_19796_.m_188500_() * GameConstants.MERCHANT_PARTICLE_SPREAD_Y;
                double z = this.m_20189_() + (f_19796_.m_188500_() - 0.5) * GameConstants.MERCHANT_PARTICLE_SPREAD_XZ;
                DustParticleOptions goldDust = new DustParticleOptions(new Vector3f(1.0f, 0.843f, 0.0f), 1.0f);
                // The particle gets only a small upward speed, so the dust drifts up rather than
                // scattering.
                this.m_9236_().m_7106_(goldDust, x, y, z, 0.0, 0.02, 0.0);
            }
        }
    }

    /**
     * Returns false when no attacker is recorded; otherwise it matches the attacker's UUID against
     * the captive held now and the last captive sold.
     */
    private boolean wasAttackerCaptured() {
        if (attackerUUID == null) return false;
        I_Kidnapped captive = getCaptive();
        if (captive != null && captive.getKidnappedUniqueId().equals(attackerUUID)) return true;
        if (lastSoldCaptiveUUID != null && lastSoldCaptiveUUID.equals(attackerUUID)) return true;
        return false;
    }

    private void revertToMerchant() {
        // Clears both stored UUIDs so a later hostile spell needs a fresh attacker and cannot end
        // at once on an old sale.
        currentState = MerchantState.MERCHANT; attackerUUID = null; lastSoldCaptiveUUID = null; hostileCooldownTicks = 0;
        // Drops the combat target and empties both hands, then restyles the name as a trader.
        this.f_19804_.m_135381_(DATA_MERCHANT_STATE, MerchantState.MERCHANT.getId()); this.m_6710_(null); clearHeldItems(); updateCustomName();
        talkToPlayersInRadius("Alright... business as usual.", 20); RenmeVioMod.LOGGER.info("[EntityKidnapperMerchant] {} reverted to MERCHANT", this.m_7755_().getString());
    }

    @Override
    public KidnapperVariant lookupVariantById(String variantId) { return MerchantKidnapperSkinManager.CORE.getVariant(variantId); }

    @Override
    public KidnapperVariant computeVariantForEntity(UUID entityUUID) {
        Gender preferredGender = null;
        if (this.m_9236_() != null) {
            int gameRuleMode = ModGameRules.getSpawnGenderMode(this.m_9236_().m_46469_());
            if (gameRuleMode == 1) { preferredGender = Gender.FEMALE; }
            else if (gameRuleMode == 2) { preferredGender = Gender.MALE; }
            else {
                ModConfig.ServerConfig.SpawnGenderMode configMode = ModConfig.SERVER.spawnGenderMode.get();
                if (configMode == ModConfig.ServerConfig.SpawnGenderMode.FEMALE_ONLY) { preferredGender = Gender.FEMALE; }
                else if (configMode == ModConfig.ServerConfig.SpawnGenderMode.MALE_ONLY) { preferredGender = Gender.MALE; }
            }
        }
        return MerchantKidnapperSkinManager.CORE.getVariantForEntity(entityUUID, preferredGender);
    }

    @Override public String getVariantTextureFolder() { return "textures/entity/kidnapper/merchant/"; }
    @Override public String getDefaultVariantId() { return "goldy"; }
    @Override public void applyVariantName(KidnapperVariant variant) { setDamselName(variant.defaultName()); }
    @Override public String getVariantNBTKey() { return "MerchantVariantName"; }
    /**
     * The override is empty, so assigning a DamselVariant has no effect on this entity.
     */
    @Override public void setVariant(DamselVariant variant) { }

    @Override
    public Component m_5446_() {
        // A trader with a custom name shows that styled name; a hostile merchant, or one without a
        // custom name, uses the parent's name.
        if (currentState == MerchantState.MERCHANT && m_8077_()) return m_7770_();
        return super.m_5446_();
    }

    @Override
    public boolean completeSale(I_Kidnapper buyer) {
        I_Kidnapped captive = getCaptive();
        // The captive's id is recorded before the parent performs the sale, and it is recorded
        // even when the sale then returns false.
        if (captive != null) lastSoldCaptiveUUID = captive.getKidnappedUniqueId();
        return super.completeSale(buyer);
    }

    private void generateRandomTrades() {
        addGuaranteedUtilities();
        int min = ModConfig.SERVER.merchantMinTrades.get();
        int max = ModConfig.SERVER.merchantMaxTrades.get();
        // Example: with min 3 and max 6 the bound is 4, so 3 to 6 random trades are added on top
        // of the four utilities. If max is below min, the bound is clamped to 1 and count equals
        // min.
        int count = min + f_19796_.m_188503_(Math.max(1, max - min + 1));
        List<ItemStack> items = collectAllModItems();
        // Fisher–Yates shuffle with the entity's random source; the first count items are taken,
        // or every item when fewer exist.
        for (int i = items.size() - 1; i > 0; i--) { int j = f_19796_.m_188503_(i + 1); ItemStack temp = items.get(i); items.set(i, items.get(j)); items.set(j, temp); }
        for (int i = 0; i < Math.min(count, items.size()); i++) { MerchantTrade trade = generateRandomPriceForItem(items.get(i)); trades.add(trade); }
        // The utility count is a fixed number, so this log split is only right while
        // getUtilityCount matches addGuaranteedUtilities.
        RenmeVioMod.LOGGER.debug("[EntityKidnapperMerchant] Generated {} trades ({} utilities + {} random)", trades.size(), getUtilityCount(), trades.size() - getUtilityCount());
    }

    private void addGuaranteedUtilities() {
        // Fixed-price utilities; the two numbers follow the MerchantTrade argument order used in
        // generateRandomPriceForItem, ingots first and nuggets second.
        trades.add(new MerchantTrade(new ItemStack((ItemLike) ModItems.COLLAR_KEY.get()), 4, 0));
        trades.add(new MerchantTrade(new ItemStack((ItemLike) ModItems.COMMAND_WAND.get()), 6, 0));
        trades.add(new MerchantTrade(new ItemStack((ItemLike) ModItems.LOCKPICK.get()), 3, 0));
        trades.add(new MerchantTrade(new ItemStack(((Block) ModBlocks.CELL_CORE.get()).m_5456_()), 12, 0));
    }

    /**
     * Used only for logging, and must be kept equal to the number of trades added in
     * addGuaranteedUtilities.
     */
    private int getUtilityCount() { return 4; }

    private List<ItemStack> collectAllModItems() {
        List<ItemStack> items = new ArrayList<>();
        for (BindVariant variant : BindVariant.values()) {
            // Colourable binds add one stack per colour except CAUTION and CLEAR; each stack is
            // coloured before it is added.
            if (variant.supportsColor()) { for (ItemColor color : ItemColor.values()) { if (color == ItemColor.CAUTION || color == ItemColor.CLEAR) continue; ItemStack stack = new ItemStack(ModItems.getBind(variant)); KidnapperItemSelector.applyColor(stack, color); items.add(stack); } }
            else { items.add(new ItemStack(ModItems.getBind(variant))); }
        }
        for (GagVariant variant : GagVariant.values()) {
            // Same per-colour expansion, but the tape gag keeps CAUTION and CLEAR, so it gets
            // every colour.
            if (variant.supportsColor()) { for (ItemColor color : ItemColor.values()) { if (variant != GagVariant.TAPE_GAG && (color == ItemColor.CAUTION || color == ItemColor.CLEAR)) continue; ItemStack stack = new ItemStack(ModItems.getGag(variant)); KidnapperItemSelector.applyColor(stack, color); items.add(stack); } }
            else { items.add(new ItemStack(ModItems.getGag(variant))); }
        }
        for (BlindfoldVariant variant : BlindfoldVariant.values()) {
            if (variant.supportsColor()) { for (ItemColor color : ItemColor.values()) { if (color == ItemColor.CAUTION || color == ItemColor.CLEAR) continue; ItemStack stack = new ItemStack(ModItems.getBlindfold(variant)); KidnapperItemSelector.applyColor(stack, color); items.add(stack); } }
            else { items.add(new ItemStack(ModItems.getBlindfold(variant))); }
        }
        // Earplugs, mittens and knives add one uncoloured stack per variant.
        for (EarplugsVariant variant : EarplugsVariant.values()) items.add(new ItemStack(ModItems.getEarplugs(variant)));
        for (MittensVariant variant : MittensVariant.values()) items.add(new ItemStack(ModItems.getMittens(variant)));
        for (KnifeVariant variant : KnifeVariant.values()) items.add(new ItemStack(ModItems.getKnife(variant)));
        // Single items at the end; several of these get a higher price tier in getItemTier.
        items.add(new ItemStack((ItemLike) ModItems.CLASSIC_COLLAR.get())); items.add(new ItemStack((ItemLike) ModItems.SHOCK_COLLAR.get())); items.add(new ItemStack((ItemLike) ModItems.GPS_COLLAR.get()));
        items.add(new ItemStack((ItemLike) ModItems.WHIP.get())); items.add(new ItemStack((ItemLike) ModItems.MEDICAL_GAG.get())); items.add(new ItemStack((ItemLike) ModItems.HOOD.get()));
        items.add(new ItemStack((ItemLike) ModItems.CLOTHES.get()));
        return items;
    }

    private MerchantTrade generateRandomPriceForItem(ItemStack item) {
        int tier = getItemTier(item); int minPrice, maxPrice;
        switch (tier) {
            case 2: minPrice = ModConfig.SERVER.tier2PriceMin.get(); maxPrice = ModConfig.SERVER.tier2PriceMax.get(); break;
            case 3: minPrice = ModConfig.SERVER.tier3PriceMin.get(); maxPrice = ModConfig.SERVER.tier3PriceMax.get(); break;
            case 4: minPrice = ModConfig.SERVER.tier4PriceMin.get(); maxPrice = ModConfig.SERVER.tier4PriceMax.get(); break;
            default: minPrice = ModConfig.SERVER.tier1PriceMin.get(); maxPrice = ModConfig.SERVER.tier1PriceMax.get(); break;
        }
        // Example: a tier range of 10 to 30 gives a base from 10 to 30, say 23.
        int baseNuggets = minPrice + f_19796_.m_188503_(Math.max(1, maxPrice - minPrice + 1));
        // A coin flip picks how the price is shown. With 23, heads gives 2 ingots and 5 nuggets
        // and tails gives 0 and 23; at nine nuggets per ingot both come to the same total.
        int ingots = f_19796_.m_188499_() ? baseNuggets / 9 : 0; int nuggets = baseNuggets - (ingots * 9);
        // The trade holds a copy, so it shares no stack with the shuffled list.
        return new MerchantTrade(item.m_41777_(), ingots, nuggets);
    }

    private int getItemTier(ItemStack item) {
        // Tiers are chosen by item identity, with the highest tier checked first; anything
        // unmatched, coloured restraints included, falls to tier 1.
        Item i = item.m_41720_();
        if (i == ModItems.GPS_COLLAR.get()) return 4;
        if (i == ModItems.SHOCK_COLLAR.get() || i == ModItems.TASER.get() || i == ModItems.MASTER_KEY.get()) return 3;
        // Every GenericClothes item counts as tier 2, whatever its other properties.
        if (i == ModItems.CLASSIC_COLLAR.get() || i == ModItems.WHIP.get() || i == ModItems.LOCKPICK.get() || i == ModItems.MEDICAL_GAG.get() || i == ModItems.HOOD.get() || i instanceof GenericClothes) return 2;
        return 1;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // State and cooldown are always written; the UUIDs are written only when set; each trade
        // is stored through MerchantTrade.save.
        tag.m_128405_("MerchantState", currentState.getId()); tag.m_128405_("HostileCooldown", hostileCooldownTicks);
        if (attackerUUID != null) tag.m_128362_("AttackerUUID", attackerUUID);
        if (lastSoldCaptiveUUID != null) tag.m_128362_("LastSoldCaptiveUUID", lastSoldCaptiveUUID);
        ListTag tradesTag = new ListTag(); for (MerchantTrade trade : trades) tradesTag.add(trade.save()); tag.m_128365_("Trades", tradesTag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Pushes the restored state into synced data as well. A missing key leaves the current
        // state, which is MERCHANT for a new entity.
        if (tag.m_128441_("MerchantState")) { currentState = MerchantState.fromId(tag.m_128451_("MerchantState")); this.f_19804_.m_135381_(DATA_MERCHANT_STATE, currentState.getId()); }
        // A missing key reads as 0, so a hostile merchant loaded without it reverts on its next
        // tick.
        hostileCooldownTicks = tag.m_128451_("HostileCooldown");
        if (tag.m_128441_("AttackerUUID")) attackerUUID = tag.m_128342_("AttackerUUID");
        if (tag.m_128441_("LastSoldCaptiveUUID")) lastSoldCaptiveUUID = tag.m_128342_("LastSoldCaptiveUUID");
        // Clearing first makes the list match the tag exactly and drops anything generated before
        // loading; only compound entries are read.
        trades.clear();
        if (tag.m_128441_("Trades")) { ListTag tradesTag = tag.m_128437_("Trades", 10); for (int i = 0; i < tradesTag.size(); i++) trades.add(MerchantTrade.load(tradesTag.m_128728_(i))); }
    }

    public boolean isHostile() { return currentState == MerchantState.HOSTILE; }
    public boolean isMerchant() { return currentState == MerchantState.MERCHANT; }
    /**
     * Returns a copy, so callers cannot add or remove trades.
     */
    public List<MerchantTrade> getTrades() { return new ArrayList<>(trades); }
    public boolean isTrading() { return !tradingPlayers.isEmpty(); }
    /**
     * Records the session on this merchant and in the shared map; a player who was already mapped
     * to another merchant is remapped here.
     */
    public void startTrading(UUID playerUUID) { tradingPlayers.add(playerUUID); playerToMerchant.put(playerUUID, this.m_20148_()); RenmeVioMod.LOGGER.debug("[EntityKidnapperMerchant] Player {} started trading", playerUUID); }
    public void stopTrading(UUID playerUUID) { tradingPlayers.remove(playerUUID); playerToMerchant.remove(playerUUID); RenmeVioMod.LOGGER.debug("[EntityKidnapperMerchant] Player {} stopped trading", playerUUID); }
    /**
     * Does the same removal as stopTrading, without the log line.
     */
    public void cleanupTradingPlayer(UUID playerUUID) { tradingPlayers.remove(playerUUID); playerToMerchant.remove(playerUUID); }
    /**
     * Null when the player has no trading session with any merchant.
     */
    @Nullable public static UUID getMerchantForPlayer(UUID playerUUID) { return playerToMerchant.get(playerUUID); }
    /**
     * Empties both hands; revertToMerchant calls this to put away what setUpHeldItems gave it.
     */
    @Override public void clearHeldItems() { this.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_); this.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_); }

    public void talkToPlayersInRadius(String message, double radius) {
        // Delivery and range filtering are left to MessageDispatcher; the radius is in blocks.
        MessageDispatcher.talkToNearby(this, message, radius);
    }

    // === DIALOGUE INTERFACE IMPLEMENTATION ===
    @Override public SpeakerType getSpeakerType() { return SpeakerType.MERCHANT; }
    /**
     * Personality follows the mode: fierce while hostile, curious while trading.
     */
    @Override public PersonalityType getSpeakerPersonality() { if (isHostile()) return PersonalityType.FIERCE; return PersonalityType.CURIOUS; }
    /**
     * Mood is 30 while hostile, 75 when trades exist, and 60 when the trade list is empty.
     */
    @Override public int getSpeakerMood() { if (isHostile()) return 30; if (!trades.isEmpty()) return 75; return 60; }
    /**
     * Players in an open session with this merchant are its customers; others get the parent's
     * relation.
     */
    @Override public String getTargetRelation(Player player) { if (tradingPlayers.contains(player.m_20148_())) return "customer"; return super.getTargetRelation(player); }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // On the server, empties the session set before removal and logs how many sessions were
        // dropped.
        if (!this.m_9236_().f_46443_) { int count = tradingPlayers.size(); tradingPlayers.clear(); if (count > 0) RenmeVioMod.LOGGER.debug("[EntityKidnapperMerchant] {} clearing {} trading players on removal", getDamselName(), count); }
        super.m_142687_(reason);
    }
}
