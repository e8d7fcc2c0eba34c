package com.renmevio.remake.client.animation.tick;

import com.renmevio.remake.client.animation.BondageAnimationManager;
import com.renmevio.remake.client.animation.util.AnimationIdBuilder;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.entities.ai.master.MasterState;
import com.renmevio.remake.items.base.BindMode;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.PoseType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * NpcAnimationTickHandler - Client tick handler for entity animation state
 * management.
 *
 * Checks all damsels (including masters) each client tick and
 * triggers bondage animations when they are in a pose state:
 * isRenmeVio() || isSitting() || isKneeling().
 *
 * Masters sitting in the HUMAN_CHAIR state use a dedicated chair animation.
 *
 * The last played animation ID is tracked per entity so playAnimation()
 * is only called when the ID changes.
 *
 * @see BondageAnimationManager for animation playback
 * @see AnimationIdBuilder for animation ID construction
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "renmevio", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NpcAnimationTickHandler {

    /** Track last animation ID per entity UUID to detect changes */
    private static final Map<UUID, String> lastNpcAnimId = new HashMap<>();

    /** Track the entity instance (network ID) the last animation was played on */
    private static final Map<UUID, Integer> lastNpcEntityId = new HashMap<>();

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so each entity is checked once per client tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.m_91104_())
            return;

        // Iterate through all client entities
        for (Entity entity : mc.f_91073_.m_104735_()) {
            // Only process damsels (including masters) that are alive and not removed
            if (entity instanceof EntityDamsel damsel && entity.m_6084_() && !entity.m_213877_()) {
                // Dead or removed entities are skipped, so their last ID stays in the map until
                // clearAll.
                updateNpcAnimation(damsel);
            }
        }
    }

    /**
     * Update animation for a single entity.
     *
     * Starts a new animation when the expected animation ID differs from the
     * last one played, and stops it once the entity leaves its pose state.
     *
     * @param entity The entity to update animation for
     */
    private static void updateNpcAnimation(EntityDamsel entity) {
        // Check if should be animated (posed state)
        boolean shouldAnimate = entity.isRenmeVio() || entity.isSitting() || entity.isKneeling();

        UUID uuid = entity.m_20148_();

        if (shouldAnimate) {
            String newAnimId = buildNpcAnimationId(entity);
            String currentAnimId = lastNpcAnimId.get(uuid);
            Integer lastEntityId = lastNpcEntityId.get(uuid);
            if (lastEntityId == null || lastEntityId != entity.m_19879_()) {
                currentAnimId = null;
            }

            // If animation changed, play it
            if (!newAnimId.equals(currentAnimId)) {
                // The return value of playAnimation is ignored and the ID is stored either way. A
                // failed start is not retried until the expected ID changes.
                BondageAnimationManager.playAnimation(entity, newAnimId);
                lastNpcAnimId.put(uuid, newAnimId);
                lastNpcEntityId.put(uuid, entity.m_19879_());
            }
        } else {
            // Entity is no longer in a pose state -> Stop animation
            if (lastNpcAnimId.containsKey(uuid)) {
                BondageAnimationManager.stopAnimation(entity);
                lastNpcAnimId.remove(uuid);
                lastNpcEntityId.remove(uuid);
            }
        }
    }

    /**
     * Build the animation ID for an NPC based on state.
     *
     * @param entity The NPC
     * @return Animation ID string
     */
    private static String buildNpcAnimationId(EntityDamsel entity) {
        // Determine Position Prefix
        // null = normal pose based on bind type, else specific position override
        String positionPrefix = null;
        // Sitting takes precedence when both sitting and kneeling are set.
        if (entity.isSitting()) {
            positionPrefix = "sit";
        } else if (entity.isKneeling()) {
            positionPrefix = "kneel";
        }

        // Determine PoseType and BindMode from the bind item if present
        ItemStack bind = entity.getCurrentBind();
        PoseType poseType = PoseType.STANDARD;
        BindMode bindMode = BindMode.FULL;
        // hasBind stays false without an ItemBind, which selects the "_free" names for sit and
        // kneel.
        boolean hasBind = false;

        if (bind.m_41720_() instanceof ItemBind itemBind) {
            poseType = itemBind.getPoseType();
            bindMode = ItemBind.getBindMode(bind);
            hasBind = true;
        }

        boolean isStruggling = entity.isStruggling();
        boolean isSneaking = entity.m_6047_();
        boolean isMoving = entity.m_20184_().m_165925_() > 0.000001;

        // Use unified AnimationIdBuilder
        String animId = AnimationIdBuilder.build(
            poseType, bindMode, positionPrefix,
            isStruggling, hasBind, isSneaking, isMoving
        );

        // Handle Master Human Chair sitting state
        if (entity instanceof EntityMaster master) {
            // This replaces whatever build produced, so a master sitting in the chair state
            // ignores bind, struggle, sneak and movement.
            if (master.getMasterState() == MasterState.HUMAN_CHAIR && master.isSitting()) {
                animId = "master_chair_sit_idle";
            }
        }

        return animId;
    }

    /**
     * Clear all NPC animation data.
     */
    public static void clearAll() {
        lastNpcAnimId.clear();
        lastNpcEntityId.clear();
    }
}
