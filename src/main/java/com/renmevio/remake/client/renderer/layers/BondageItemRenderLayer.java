package com.renmevio.remake.client.renderer.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.client.renderer.models.BondageLayerDefinitions;
import com.renmevio.remake.client.renderer.models.BondageModelRegistry;
import com.renmevio.remake.client.renderer.models.IBondageItemModel;
import com.renmevio.remake.client.renderer.obj.ObjModel;
import com.renmevio.remake.client.renderer.obj.ObjModelRegistry;
import com.renmevio.remake.client.renderer.obj.ObjModelRenderer;
import com.renmevio.remake.entities.KidnapperItemSelector;
import com.renmevio.remake.items.GenericBind;
import com.renmevio.remake.items.base.AdjustmentHelper;
import com.renmevio.remake.items.base.BindMode;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.IBondageItem;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.ItemColor;
import com.renmevio.remake.items.bondage3d.IHas3DModelConfig;
import com.renmevio.remake.items.bondage3d.Model3DConfig;
import com.renmevio.remake.state.HumanChairHelper;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Armor-aware bondage item render layer.
 *
 * <p>Renders bondage items (clothes, gags, binds, collars, blindfolds, earplugs, mittens)
 * over the base entity model using humanoid model parts.
 *
 * <p>Armor awareness: bondage straps are rendered over armor by scaling outward
 * based on the armor piece covering each body part.
 *
 * @param <T> The entity type
 * @param <M> The humanoid model type
 */
public class BondageItemRenderLayer<T extends LivingEntity, M extends HumanoidModel<T>>
    extends RenderLayer<T, M> {

    // Armor-aware bondage rendering uses BondageRenderHelper constants
    // See BondageRenderHelper for HEAVY_ARMOR_INFLATION, LIGHT_ARMOR_INFLATION, etc.

    private final IBondageItemModel normalBondageModel;
    private final IBondageItemModel slimBondageModel;

    public BondageItemRenderLayer(
        RenderLayerParent<T, M> renderer,
        EntityModelSet modelSet
    ) {
        super(renderer);
        // Both bondage models are built once here and reused for every entity and slot.
        // getBondageModel picks between them per entity.
        this.normalBondageModel = BondageModelRegistry.createModel(
            modelSet.m_171103_(BondageLayerDefinitions.BONDAGE_LAYER)
        );
        this.slimBondageModel = BondageModelRegistry.createModel(
            modelSet.m_171103_(BondageLayerDefinitions.BONDAGE_LAYER_SLIM)
        );
    }

    /**
     * Get the appropriate bondage item model based on entity model type.
     * Returns slim model for Alex-style (small arms) entities, normal otherwise.
     *
     * @param entity The entity to render
     * @return The bondage item model matching the entity's model style
     */
    private IBondageItemModel getBondageModel(LivingEntity entity) {
        if (entity instanceof AbstractClientPlayer player) {
            String modelName = player.m_108564_();
            // Only the exact name "slim" selects the slim model. Any other name, and every entity
            // that is not a client player, gets the normal model.
            if (modelName != null && "slim".equals(modelName)) {
                return slimBondageModel;
            }
        }
        return normalBondageModel;
    }

    /**
     * Armor-aware inflation using BondageRenderHelper.
     *
     * <p>Calculates how much bondage straps should inflate based on the armor
     * piece covering the relevant body part.
     *
     * @param entity     The entity wearing both armor and bondage
     * @param bondageSlot The bondage slot being rendered
     * @return Inflation amount in model units
     */
    private float getArmorAwareInflation(LivingEntity entity, BondageItemType bondageSlot) {
        // With no armor the result equals BASE_INFLATION, which applyArmorAwareScaling treats as
        // no scaling. A helmet gives 1.0 + 0.10 = 1.10, and leggings give 0.5 + 0.10 = 0.60.
        ItemStack armorStack = getArmorForSlot(entity, bondageSlot);

        if (armorStack.m_41619_()) {
            // No armor -> base inflation for visual separation
            return BondageRenderHelper.BASE_INFLATION;
        }

        // Has armor -> armor piece inflation + offset
        float armorInflation = getArmorInflation(armorStack);
        return armorInflation + BondageRenderHelper.ARMOR_INFLATION_OFFSET;
    }

    /**
     * Get the armor piece that covers a specific bondage slot.
     *
     * <p>Body part mapping:
     * <ul>
     *   <li>HEAD (helmet) -> GAG, BLINDFOLD, EARPLUGS</li>
     *   <li>CHEST (chestplate) -> COLLAR, CLOTHES</li>
     *   <li>CHEST, else LEGS -> BIND</li>
     *   <li>CHEST -> MITTENS (arms follow chest)</li>
     * </ul>
     *
     * @param entity     The entity
     * @param bondageSlot The bondage slot to check
     * @return The armor stack covering that slot, or ItemStack.EMPTY
     */
    private ItemStack getArmorForSlot(LivingEntity entity, BondageItemType bondageSlot) {
        return switch (bondageSlot) {
            case GAG, BLINDFOLD, EARPLUGS -> entity.m_6844_(EquipmentSlot.HEAD);
            case COLLAR, CLOTHES -> entity.m_6844_(EquipmentSlot.CHEST);
            case BIND -> {
                // For BIND, prefer the chest piece; fall back to legs
                ItemStack chest = entity.m_6844_(EquipmentSlot.CHEST);
                ItemStack legs = entity.m_6844_(EquipmentSlot.LEGS);
                // The chest piece wins when both are worn. With neither worn, the empty legs stack
                // comes back, which gives base inflation.
                yield !chest.m_41619_() ? chest : legs;
            }
            case MITTENS -> entity.m_6844_(EquipmentSlot.CHEST);  // Arms
            // Any slot not listed gets an empty stack, so it never scales for armor.
            default -> ItemStack.f_41583_;
        };
    }

    /**
     * Get inflation amount based on armor type.
     *
     * <p>Different armor pieces have different visual bulk:
     * <ul>
     *   <li>Helmets/Chestplates: 1.0 (more bulk on upper body)</li>
     *   <li>Leggings/Boots: 0.5 (less visual impact)</li>
     *   <li>Non-armor items: BondageRenderHelper.LIGHT_ARMOR_INFLATION (safe default)</li>
     * </ul>
     *
     * @param armorStack The equipped armor
     * @return Inflation amount
     */
    private float getArmorInflation(ItemStack armorStack) {
        if (armorStack.m_41619_()) return 0.0f;

        if (armorStack.m_41720_() instanceof ArmorItem armor) {
            // This switch expression has no default, so it must list every armor type.
            return switch (armor.m_266204_()) {
                case HELMET -> BondageRenderHelper.HEAVY_ARMOR_INFLATION;
                case CHESTPLATE -> BondageRenderHelper.HEAVY_ARMOR_INFLATION;
                case LEGGINGS -> BondageRenderHelper.LIGHT_ARMOR_INFLATION;
                case BOOTS -> BondageRenderHelper.LIGHT_ARMOR_INFLATION;
            };
        }

        // A non-empty armor slot holding something other than an ArmorItem still counts as light
        // armor, giving 0.5 + 0.10 = 0.60 in total.
        return BondageRenderHelper.LIGHT_ARMOR_INFLATION;
    }

    /** Render order: clothes first (base layer), then restraints on top */
    private static final BondageItemType[] RENDER_ORDER = {
        BondageItemType.CLOTHES, // 1. Base clothing layer
        BondageItemType.BIND, // 2. Body restraints
        BondageItemType.COLLAR, // 3. Neck
        BondageItemType.GAG, // 4. Mouth
        BondageItemType.BLINDFOLD, // 5. Eyes
        BondageItemType.EARPLUGS, // 6. Ears
        BondageItemType.MITTENS, // 7. Arms
    };

    /**
     * Only slots listed in RENDER_ORDER are ever drawn, and they are drawn in that array's order.
     */
    @Override
    public void m_6494_(
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        T entity,
        float limbSwing,
        float limbSwingAmount,
        float partialTick,
        float ageInTicks,
        float netHeadYaw,
        float headPitch
    ) {
        // Skip removed or dead entities
        if (entity.m_213877_() || !entity.m_6084_()) {
            return;
        }
        // Only render for entities that have a kidnapped state
        I_Kidnapped state = KidnappedHelper.getKidnappedState(entity);
        // Entities without a kidnapped state draw nothing from this layer, even if their bondage
        // slots hold items.
        if (state == null) {
            return;
        }

        // Render each bondage slot in order
        for (BondageItemType slot : RENDER_ORDER) {
            renderBondageItem(
                poseStack, buffer, packedLight,
                entity, slot, limbSwing, limbSwingAmount, partialTick
            );
        }
    }

    /**
     * Render a bondage item for a specific slot.
     *
     * <p>Renders a 3D OBJ model if the item implements IBondageItem, uses3DModel() returns true
     * and the model is loaded. Otherwise falls back to the cube-based model.
     */
    private void renderBondageItem(
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        LivingEntity entity,
        BondageItemType slot,
        float limbSwing,
        float limbSwingAmount,
        float partialTick
    ) {
        ItemStack stack =
            BondageInventoryHelper.getItemStackFromSlot(entity, slot);

        // Skip if slot is empty
        if (stack.m_41619_()) {
            return;
        }

        // Skip BIND slot while human chair mode is active
        if (
            slot == BondageItemType.BIND && HumanChairHelper.isActive(stack)
        ) {
            // Only the bind is hidden while human chair mode is active on it. The other slots
            // still render.
            return;
        }

        // Skip MITTENS if the bind is a WRAP/LATEX_SACK variant
        // (arms are already covered by the full-body wrap/sack)
        if (slot == BondageItemType.MITTENS && isBindHidingMittens(entity)) {
            // Mittens are drawn unless the bind is a full-body wrap variant.
            return;
        }

        // Get combined overlay (red flash when hurt)
        int packedOverlay = LivingEntityRenderer.m_115338_(entity, 0.0f);

        // Every return after this push must pop first. The clothes branch pops on its own, and the
        // other paths reach the pop at the end. The early returns above come before the push, so
        // they need no pop. The armor scale applied next affects all drawing for this slot.
        poseStack.m_85836_();

        // =====================================================================
        // Armor-aware scaling via BondageRenderHelper
        // =====================================================================

        // Calculate target inflation based on worn armor
        float targetInflation = getArmorAwareInflation(entity, slot);

        // Apply scaling if needed (delegated to BondageRenderHelper)
        BondageRenderHelper.applyArmorAwareScaling(poseStack, targetInflation);

        // =====================================================================
        // 3D RENDERING - Check for OBJ model first
        // =====================================================================
        if (m_117386_() instanceof PlayerModel) {
            // Only PlayerModel parents get past this check. For any other parent nothing is drawn,
            // but the push above is still matched by the final pop.
            @SuppressWarnings("unchecked")
            PlayerModel<?> parentModel = (PlayerModel<?>) m_117386_();

            // =====================================================================
            // CLOTHES rendering (dynamic rendering only)
            // =====================================================================
            if (slot == BondageItemType.CLOTHES) {
                // Clothes return here whatever the result, so they never reach the 3D or
                // procedural paths.
                if (ClothesRenderHelper.tryRenderDynamic(stack, entity, poseStack, buffer, packedLight, packedOverlay, parentModel)) {
                    poseStack.m_85849_();
                    return;
                }
                // Clothes have no fallback - if dynamic rendering fails, skip rendering
                poseStack.m_85849_();
                return;
            }

            // Try to render 3D OBJ model if item supports it
            boolean rendered3D = false;
            // 3D rendering needs all of these: an IBondageItem with uses3DModel true, a non-null
            // location, and a model found in ObjModelRegistry. Failing any one drops to procedural
            // rendering.
            if (stack.m_41720_() instanceof IBondageItem bondageItem
                    && bondageItem.uses3DModel()) {
                ResourceLocation modelLoc = bondageItem.get3DModelLocation();
                if (modelLoc != null) {
                    ObjModel objModel = ObjModelRegistry.get(modelLoc);
                    if (objModel != null) {
                        Model3DConfig config = null;
                        // The config is optional. renderObjModel treats null as no offsets and
                        // unit scale.
                        if (stack.m_41720_() instanceof IHas3DModelConfig item3D) {
                            config = item3D.getModelConfig();
                        }
                        renderObjModel(poseStack, buffer, packedLight, packedOverlay,
                                      entity, objModel, parentModel, config, stack, slot);
                        rendered3D = true;
                    }
                }
            }

            // Procedural rendering (fallback for all bondage items)
            if (!rendered3D) {
                // One model instance serves every slot and entity, so pose and visibility are set
                // again on each call before drawing.
                IBondageItemModel bondageModel = getBondageModel(entity);

                // Sync pose from parent model
                bondageModel.prepareMobModel(
                    parentModel,
                    entity,
                    limbSwing,
                    limbSwingAmount,
                    partialTick
                );

                // Set visibility based on slot
                if (slot == BondageItemType.BIND) {
                    // Special case: visibility varies by BindMode
                    BindMode mode = ItemBind.getBindMode(stack);
                    // Bind visibility depends on the bind mode, not on the slot alone.
                    bondageModel.setupBindVisibility(mode);
                } else {
                    bondageModel.setupVisibility(slot);
                }

                // Apply Y-axis head adjustment for masks (delegated to helper)
                BondageRenderHelper.applyYAdjustment(poseStack, stack, slot);

                // Get texture based on item type
                ResourceLocation texture = getTexture(stack);

                // Create vertex consumer
                VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110458_(texture));

                // Render the bondage model
                bondageModel.render(
                    poseStack,
                    vertexConsumer,
                    packedLight,
                    packedOverlay,
                    1.0f,
                    1.0f,
                    1.0f,
                    1.0f
                );
            }
        }

        poseStack.m_85849_();
    }

    /**
     * Get the texture for a bondage item using item ID naming convention.
     *
     * <p>Uses the item registry name (after remapping) as the texture name.
     *
     * <p><b>Texture path:</b> {@code textures/models/bondage/<category>/<itemId><colorSuffix>.png}
     *
     * @param stack The item stack
     * @return The texture resource location
     */
    private ResourceLocation getTexture(ItemStack stack) {
        // Get the item's registry ID
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // The texture name is the registry path. For example, shock_collar_auto in category c
        // becomes textures/models/bondage/c/shock_collar followed by the color suffix and .png.
        String itemName = itemId.m_135815_();

        // Get category from IBondageItem interface
        String category;
        if (stack.m_41720_() instanceof IBondageItem bondageItem) {
            category = bondageItem.getTextureSubfolder();
        } else {
            // Items that are not an IBondageItem look in the misc folder.
            category = "misc";  // Fallback for unknown items
        }

        // Remap specific items to shared textures
        String texturePath = remapItemToTexture(itemName);

        // Get color suffix from stored color
        String colorSuffix = KidnapperItemSelector.getColorSuffix(stack);

        return ResourceLocation.fromNamespaceAndPath(
            "renmevio",
            "textures/models/bondage/" + category + "/" + texturePath + colorSuffix + ".png"
        );
    }

    /**
     * Remap item IDs to texture names when they don't match.
     *
     * <p>This allows items to use different texture names while keeping
     * their item IDs consistent. Color suffixes are applied later.
     *
     * @param itemName The item's registry name (without color suffix)
     * @return The texture name to use
     */
    private String remapItemToTexture(String itemName) {
        // Keep this in step with BondageRenderHelper.remapItemToTexture, which holds the same
        // mapping.
        if ("shock_collar_auto".equals(itemName)) return "shock_collar";

        // For all other items, use the item name directly
        return itemName;
    }

    // =====================================================================
    // 3D OBJ MODEL RENDERING
    // =====================================================================

    /**
     * Render a 3D OBJ model for a bondage item.
     *
     * <p>Transform application order:
     * <ol>
     *   <li>Position at body part (body for COLLAR, head otherwise)</li>
     *   <li>Rotate to match body part orientation</li>
     *   <li>Apply Y-axis adjustment (if slot is GAG/BLINDFOLD)</li>
     *   <li>Apply model config offsets (pos, rot from IHas3DModelConfig)</li>
     *   <li>Apply config scale multiplied by the item's user scale (AdjustmentHelper.getScale)</li>
     * </ol>
     *
     * @param poseStack Transform stack
     * @param buffer Buffer source
     * @param packedLight Light level
     * @param packedOverlay Hurt flash overlay
     * @param entity The wearing entity
     * @param model Parsed OBJ model to render
     * @param parentModel Player/humanoid model for anchoring
     * @param config Model configuration (pos/rot/scale offsets) - may be null
     * @param stack The bondage item ItemStack (for adjustment, scale and color)
     * @param slot The bondage slot (needed for anchor and Y-adjustment)
     */
    private void renderObjModel(PoseStack poseStack, MultiBufferSource buffer,
                               int packedLight, int packedOverlay,
                               LivingEntity entity, ObjModel model,
                               PlayerModel<?> parentModel, Model3DConfig config,
                               ItemStack stack, BondageItemType slot) {
        // The nested push keeps the anchor, offsets and scale local to this model. The caller's
        // armor scale still applies underneath, so it scales the anchor position too.
        poseStack.m_85836_();

        // ========== STEP 1: Position at body part ==========
        // Select anchoring body part based on slot
        ModelPart anchor;
        // COLLAR follows the body part. Every other slot follows the head, including binds and
        // mittens.
        if (slot == BondageItemType.COLLAR) {
            anchor = parentModel.f_102810_;  // Body
        } else {
            anchor = parentModel.f_102808_;  // Head
        }

        // Part pivots are in pixels; 16 pixels per block
        poseStack.m_252880_(anchor.f_104200_ / 16.0f,
                anchor.f_104201_ / 16.0f,
                anchor.f_104202_ / 16.0f);

        // ========== STEP 2: Rotate to match body part ==========
        if (anchor.f_104205_ != 0.0f) {
            // The order is Z, then Y, then X. Rotations don't commute, so reordering changes the
            // result whenever two angles are non-zero. Zero angles are skipped.
            poseStack.m_252781_(Axis.f_252403_.m_252961_(anchor.f_104205_));  // Z
        }
        if (anchor.f_104204_ != 0.0f) {
            poseStack.m_252781_(Axis.f_252436_.m_252961_(anchor.f_104204_));  // Y
        }
        if (anchor.f_104203_ != 0.0f) {
            poseStack.m_252781_(Axis.f_252529_.m_252961_(anchor.f_104203_));  // X
        }

        // ========== STEP 3: Apply Y-axis adjustment ==========
        BondageRenderHelper.applyYAdjustment(poseStack, stack, slot);

        // ========== STEP 4: Apply model config offsets ==========
        // Per-model position offsets
        float offsetX = (config != null) ? config.posOffsetX() : 0.0f;
        float offsetY = (config != null) ? config.posOffsetY() : 0.0f;
        float offsetZ = (config != null) ? config.posOffsetZ() : 0.0f;
        float scale = (config != null) ? config.scale() : 1.0f;

        // Offsets go in without the /16 conversion, so config positions are in blocks. They are
        // measured in the anchor's rotated frame, after any Y adjustment.
        poseStack.m_252880_(offsetX, offsetY, offsetZ);

        if (config != null) {
            // Apply rotation offsets
            // Order: Y first (turn), then X (pitch), then Z (tilt)
            if (config.rotOffsetY() != 0.0f) {
                poseStack.m_252781_(Axis.f_252436_.m_252977_(config.rotOffsetY()));
            }
            if (config.rotOffsetX() != 0.0f) {
                poseStack.m_252781_(Axis.f_252529_.m_252977_(config.rotOffsetX()));
            }
            if (config.rotOffsetZ() != 0.0f) {
                poseStack.m_252781_(Axis.f_252403_.m_252977_(config.rotOffsetZ()));
            }
        }

        // ========== STEP 5: Apply scales ==========
        float userScale = AdjustmentHelper.getScale(stack);
        // Example: a config scale of 0.8 with a user scale of 1.25 gives 1.0. Scaling comes last,
        // so it does not move the offsets applied above.
        float finalScale = scale * userScale;

        poseStack.m_85841_(finalScale, finalScale, finalScale);

        // ========== STEP 6: Render with color ==========
        ItemColor color = KidnapperItemSelector.getColor(stack);
        // With no stored color, a null suffix is passed on to the renderer.
        String colorSuffix = (color != null) ? color.getName() : null;
        ObjModelRenderer.renderWithColoredTextures(
            model, poseStack, buffer, packedLight, packedOverlay, colorSuffix
        );

        poseStack.m_85849_();
    }

    /**
     * Check if the bind (GenericBind) is a full-body wrap variant that
     * covers the arms, making MITTENS redundant.
     */
    private boolean isBindHidingMittens(LivingEntity entity) {
        ItemStack bindStack = BondageInventoryHelper
            .getItemStackFromSlot(entity, BondageItemType.BIND);
        // Only GenericBind in WRAP or LATEX_SACK hides mittens. An empty bind slot or any other
        // bind item leaves them drawn.
        if (bindStack.m_41619_()) return false;
        if (!(bindStack.m_41720_() instanceof GenericBind bind)) return false;
        BindVariant variant = bind.getVariant();
        return variant == BindVariant.WRAP
            || variant == BindVariant.LATEX_SACK;
    }
}
