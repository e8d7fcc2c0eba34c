package com.renmevio.remake.entities;

import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.skins.Gender;
import com.renmevio.remake.entities.skins.ShinyDamselSkinManager;
import com.renmevio.remake.util.ModGameRules;

import java.awt.Color;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/**
 * Shiny damsel - a special version of EntityDamsel.
 *
 * <p>Uses its own shiny skin pool (textures/entity/damsel/shiny/), displays
 * its name with a rainbow gradient and emits rainbow particles on the client.
 * The selected variant is synced to clients and saved to NBT.
 *
 * @see EntityDamsel to understand the base logic
 */
public class EntityDamselShiny extends EntityDamsel {

    // Variant id, synced with the client
    private static final EntityDataAccessor<String> DATA_SHINY_NAME =
        SynchedEntityData.m_135353_(
            EntityDamselShiny.class,
            EntityDataSerializers.f_135030_
        );

    // Cache of variant for performance
    @Nullable
    private DamselVariant shinyVariant;

    public EntityDamselShiny(
        EntityType<? extends EntityDamselShiny> type,
        Level level
    ) {
        super(type, level);
    }

    /**
     * Create attributes for the Shiny Damsel.
     * 20 HP, speed 0.35, knockback resistance 0.1.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, 20.0)
            .m_22268_(Attributes.f_22279_, 0.35)
            .m_22268_(Attributes.f_22278_, 0.1);
    }

    // ==================== SYNCED DATA ====================

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // An empty string means no variant has been chosen yet. onAddedToWorld, getShinyVariant,
        // getSkinTexture and the NBT save all test for it.
        this.f_19804_.m_135372_(DATA_SHINY_NAME, "");
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> data) {
        super.m_7350_(data);
        // Clearing the cache on sync lets a client re-resolve the variant when the server changes
        // the id.
        if (DATA_SHINY_NAME.equals(data)) {
            // Invalidate cache when synced data changes
            this.shinyVariant = null;
        }
    }

    /**
     * Called when the entity is added to the world.
     * Assigns a shiny variant if none is set yet.
     */
    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();

        // Only on server side and if not already set
        if (!this.m_9236_().f_46443_ && this.getShinyVariantName().isEmpty()) {
            // Check for gamerule override
            Gender preferredGender = null;
            // Skipped when an id is already set, so a stored variant is never replaced here.
            int gameRuleMode = ModGameRules.getSpawnGenderMode(this.m_9236_().m_46469_());

            // A game rule of 1 or 2 forces a gender and overrides the config. Any other value
            // defers to the config, where a mixed setting means no preference.
            if (gameRuleMode == 1) {
                // Force female
                preferredGender = Gender.FEMALE;
            } else if (gameRuleMode == 2) {
                // Force male
                preferredGender = Gender.MALE;
            } else {
                // Check config
                ModConfig.ServerConfig.SpawnGenderMode configMode = ModConfig.SERVER.spawnGenderMode.get();
                if (configMode == ModConfig.ServerConfig.SpawnGenderMode.FEMALE_ONLY) {
                    preferredGender = Gender.FEMALE;
                } else if (configMode == ModConfig.ServerConfig.SpawnGenderMode.MALE_ONLY) {
                    preferredGender = Gender.MALE;
                }
                // Otherwise no preference (null)
            }

            // Deterministic skin based on UUID
            DamselVariant variant = ShinyDamselSkinManager.CORE.getVariantForEntity(
                this.m_20148_(),
                preferredGender
            );
            // Also overwrites the damsel name and the slim-arms flag with the variant's values.
            setShinyVariant(variant);
            RenmeVioMod.LOGGER.info(
                "[EntityDamselShiny] Spawned shiny: {}",
                variant.defaultName()
            );
        }
    }

    // ==================== VARIANT MANAGEMENT ====================

    /**
     * Get the Shiny variant of this Damsel.
     * If a name has been set via NBT, uses that variant.
     * Otherwise, returns a deterministic variant based on UUID.
     *
     * @return The Shiny variant
     */
    @Nullable
    public DamselVariant getShinyVariant() {
        // If we have a stored name from NBT, use it
        if (shinyVariant == null && !this.getShinyVariantName().isEmpty()) {
            // If this lookup yields null, the UUID-based pick below is used instead. The synced id
            // itself is left unchanged.
            shinyVariant = ShinyDamselSkinManager.CORE.getVariant(
                this.getShinyVariantName()
            );
        }

        // Fallback to deterministic based on UUID
        if (shinyVariant == null) {
            // Unlike onAddedToWorld, no gender preference is passed here.
            shinyVariant = ShinyDamselSkinManager.CORE.getVariantForEntity(
                this.m_20148_()
            );
        }

        // The cached result is reused until the synced id changes or NBT is loaded.
        return shinyVariant;
    }

    /**
     * Define the variant of this Shiny Damsel.
     * Saves the variant and syncs to client.
     *
     * @param variant The variant to apply
     */
    public void setShinyVariant(DamselVariant variant) {
        // Null is ignored, keeping the current variant, name and arms.
        if (variant == null) {
            return;
        }
        this.shinyVariant = variant;
        this.f_19804_.m_135381_(DATA_SHINY_NAME, variant.id());
        // Also update damsel name from the variant
        this.setDamselName(variant.defaultName());
        // Update slim arms from the variant
        this.setSlimArms(variant.hasSlimArms());
    }

    /**
     * Get the internal name of the variant (for NBT).
     */
    public String getShinyVariantName() {
        return this.f_19804_.m_135370_(DATA_SHINY_NAME);
    }

    /**
     * Get the appropriate skin for this Shiny Damsel.
     * Uses the variant's texture, or a default skin if there is no variant.
     *
     * @return The skin's ResourceLocation
     */
    public ResourceLocation getShinySkin() {
        DamselVariant variant = this.getShinyVariant();
        if (variant != null) {
            return variant.texture();
        }
        // Fallback to ellen
        return ResourceLocation.fromNamespaceAndPath(
            "renmevio",
            "textures/entity/damsel/shiny/ellen.png"
        );
    }

    /**
     * Delegates to the base implementation; slim arms are set from the
     * variant in setShinyVariant.
     */
    @Override
    public boolean hasSlimArms() {
        return super.hasSlimArms();
    }

    /**
     * Override getSkinTexture to use the Shiny-specific textures.
     * Path: textures/entity/damsel/shiny/[variant].png
     */
    @Override
    public ResourceLocation getSkinTexture() {
        String variantId = this.getShinyVariantName();

        // Built from the synced id alone, so it can differ from getShinySkin when the id does not
        // resolve and the UUID fallback is used there.
        if (!variantId.isEmpty()) {
            return ResourceLocation.fromNamespaceAndPath(
                "renmevio",
                "textures/entity/damsel/shiny/" + variantId + ".png"
            );
        }

        // Default fallback
        return ResourceLocation.fromNamespaceAndPath(
            "renmevio",
            "textures/entity/damsel/shiny/ellen.png"
        );
    }

    // ==================== DISPLAY ====================

    /**
     * Override getDisplayName to display the Damsel's name with rainbow color gradient.
     * Each letter has a different color based on the position in the rainbow.
     */
    @Override
    public Component m_5446_() {
        String name = this.getDamselName();
        MutableComponent result = Component.m_237113_("");

        // An empty name yields an empty component.
        for (int i = 0; i < name.length(); i++) {
            // Calculate hue based on character position (creates smooth rainbow gradient)
            float hue = (float) i / (float) name.length();
            // Hue runs from 0 to just under 1 across the name, so the last letter never wraps back
            // to red. For example, a 4-letter name uses hues 0, 0.25, 0.5 and 0.75. The mask drops
            // the alpha byte.
            int rgb = Color.HSBtoRGB(hue, 0.9f, 1.0f) & 0xFFFFFF;

            result.m_7220_(
                Component.m_237113_(String.valueOf(name.charAt(i))).m_130948_(
                    Style.f_131099_.m_178520_(rgb)
                )
            );
        }

        return result;
    }

    // ==================== VARIANT (not used for Shiny) ====================

    /**
     * {@inheritDoc}
     *
     * <p>Ignored for Shiny Damsels; use {@link #setShinyVariant(DamselVariant)}.
     *
     * @param variant ignored for Shiny Damsels
     */
    @Override
    public void setVariant(DamselVariant variant) {
        // No-op: Shiny variants are set through setShinyVariant(DamselVariant)
    }

    // ==================== NBT ====================

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Written only when an id exists. A tag without the key keeps the empty default, so
        // onAddedToWorld can still assign a variant.
        if (!this.getShinyVariantName().isEmpty()) {
            tag.m_128359_("ShinyVariantName", this.getShinyVariantName());
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("ShinyVariantName")) {
            String variantName = tag.m_128461_("ShinyVariantName");
            // Set directly rather than through setShinyVariant, so the name and arm flag loaded by
            // the base class are not overwritten.
            this.f_19804_.m_135381_(DATA_SHINY_NAME, variantName);
            this.shinyVariant = null; // Invalidate cache
        }
    }

    // ==================== AI ====================

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Client-side: rainbow particle effects
        if (this.m_9236_().f_46443_ && this.f_19796_.m_188501_() < 0.2f) {
            double x = this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.6;
            double y = this.m_20186_() + this.f_19796_.m_188500_() * 1.8;
            double z = this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.6;
            
            // Generate rainbow color based on tickCount and random offset
            float hue = (this.f_19797_ * 3 + this.f_19796_.m_188503_(60)) % 360 / 360.0f;
            // Hue is (ticks × 3 + random offset) mod 360, scaled to 0..1. For example, tick 100
            // with offset 20 gives 320/360 ≈ 0.89.
            int rgb = Color.HSBtoRGB(hue, 0.9f, 1.0f);
            // The packed RGB channels are unpacked and scaled to 0..1 for the dust colour.
            float r = ((rgb >> 16) & 0xFF) / 255f;
            float g = ((rgb >> 8) & 0xFF) / 255f;
            float b = (rgb & 0xFF) / 255f;
            
            DustParticleOptions rainbowDust = new DustParticleOptions(new Vector3f(r, g, b), 0.8f);
            this.m_9236_().m_7106_(rainbowDust, x, y, z, 0.0, 0.02, 0.0);
        }
    }

}
