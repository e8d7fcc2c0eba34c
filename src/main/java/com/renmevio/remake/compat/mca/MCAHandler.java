package com.renmevio.remake.compat.mca;

import com.renmevio.remake.compat.mca.capability.MCAKidnappedAdapter;
import com.renmevio.remake.compat.mca.capability.MCAKidnappedCapability;
import com.renmevio.remake.compat.mca.render.MCABondageRenderLayer;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.state.I_Kidnapped;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Lazy-loaded handler for MCA (Minecraft Comes Alive) integration.
 * This class is only used when MCA is loaded.
 *
 * <p>MCA classes are looked up by name via reflection; there are no
 * direct MCA imports.
 *
 * @see MCABondageRenderLayer for rendering bondage on MCA villagers
 */
public class MCAHandler {

    // ==================== LAZY CLASS REFERENCES ====================

    private static Class<?> villagerLikeClass;
    /**
     * Both stay null until init succeeds. While null, detection falls through to the registry and
     * class-name checks.
     */
    private static Class<?> villagerEntityClass;

    // ==================== INITIALIZATION ====================

    /**
     * Initialize MCA hooks.
     * Called from MCACompat.init() after we confirm MCA is loaded.
     *
     * <p>Looks up these MCA classes by name:</p>
     * <ul>
     *   <li>forge.net.mca.entity.VillagerLike</li>
     *   <li>forge.net.mca.entity.VillagerEntityMCA</li>
     * </ul>
     */
    public static void init() {
        // If the first lookup fails, the second is never attempted and both stay null. If only the
        // second fails, the first is kept. The ClassNotFoundException is caught here, so MCACompat
        // still treats MCA as loaded.
        try {
            // Load MCA classes for instanceof checks
            villagerLikeClass = Class.forName("forge.net.mca.entity.VillagerLike");
            villagerEntityClass = Class.forName("forge.net.mca.entity.VillagerEntityMCA");

            RenmeVioMod.LOGGER.info("[MCA Compat] Handler initialized successfully via reflection");
        } catch (ClassNotFoundException e) {
            RenmeVioMod.LOGGER.error("[MCA Compat] Failed to load MCA classes via reflection", e);
        }
    }

    // ==================== MCA VILLAGER HOOKS ====================

    /**
     * Check if entity is an MCA villager.
     * Uses reflection - no direct MCA imports.
     *
     * <p>Checks multiple indicators:</p>
     * <ol>
     *   <li>instanceof VillagerLike (if class available)</li>
     *   <li>instanceof VillagerEntityMCA (if class available)</li>
     *   <li>Registry lookup for mca namespace</li>
     *   <li>Class name string check (fallback)</li>
     * </ol>
     *
     * @param entity The entity to check
     * @return true if this is an MCA villager
     */
    public static boolean isMCAVillager(Entity entity) {
        // A null entity is never reported as an MCA villager.
        if (entity == null) return false;

        // Method 1: Check if it's a VillagerLike
        if (villagerLikeClass != null && villagerLikeClass.isInstance(entity)) {
            return true;
        }

        // Method 2: Check if it's a VillagerEntityMCA specifically
        if (villagerEntityClass != null && villagerEntityClass.isInstance(entity)) {
            return true;
        }

        // Method 3: Check registry for mca namespace villager
        var typeId = ForgeRegistries.ENTITY_TYPES.getKey(entity.getType());
        // The registry check works even when the reflective lookup failed, for example
        // "mca:male_villager".
        if (typeId != null && "mca".equals(typeId.getNamespace())) {
            String path = typeId.getPath();
            // Entity type path contains "villager"
            if (path.contains("villager")) {
                return true;
            }
        }

        // Method 4: Class name string check (fallback)
        String className = entity.getClass().getName();
        // Case-sensitive substring test on the fully qualified class name. Both "mca" and
        // "Villager" must appear somewhere in it.
        return className.contains("mca") && className.contains("Villager");
    }

    /**
     * Get kidnapped state wrapper for MCA villager.
     * Returns an adapter that implements I_Kidnapped interface
     * and delegates to the MCA capability.
     *
     * <p>Uses MCAKidnappedAdapter (no direct MCA references).
     *
     * @param entity The entity
     * @return IKidnapped adapter or null if capability not present
     */
    public static I_Kidnapped getKidnappedState(LivingEntity entity) {
        // Returns null both for non-MCA entities and for villagers without the capability
        // attached.
        if (!isMCAVillager(entity)) return null;

        return entity.getCapability(MCACompat.MCA_KIDNAPPED)
            .map(cap -> (I_Kidnapped) new MCAKidnappedAdapter(entity, cap))
            .orElse(null);
    }

    /**
     * Register render layer for MCA villagers.
     * Called during render layer registration on client.
     *
     * <p>Uses MCABondageRenderLayer.
     *
     * @param renderer The renderer to add layer to
     * @param event The AddLayers event
     */
    @OnlyIn(Dist.CLIENT)
    public static void addBondageLayer(LivingEntityRenderer<?, ?> renderer,
                                       EntityRenderersEvent.AddLayers event) {
        // Only humanoid models get the bondage layer
        if (renderer.getModel() instanceof HumanoidModel) {
            // Only the model type is checked at runtime. The generic entity type in this cast is
            // not verified. Renderers whose model is not humanoid are skipped without an error.
            @SuppressWarnings("unchecked")
            LivingEntityRenderer<LivingEntity, HumanoidModel<LivingEntity>> humanoidRenderer =
                (LivingEntityRenderer<LivingEntity, HumanoidModel<LivingEntity>>) renderer;

            humanoidRenderer.addLayer(
                new MCABondageRenderLayer<>(humanoidRenderer, event.getEntityModels())
            );
        }
    }
}
