package com.renmevio.remake.network.action;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.network.PacketRateLimiter;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.I_Kidnapper;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S Packet: Tighten ropes on a tied entity
 *
 * <p>Sent by a player to tighten the binds of the tied entity they are looking at.
 * Allowed for the captor, the collar owner, or an operator.</p>
 */
public class PacketTighten {

    // ========== Constructors ==========

    public PacketTighten() {
        // Empty packet - no data needed
    }

    // ========== Encoding ==========

    public void encode(FriendlyByteBuf buf) {
        // No data to encode
    }

    // ========== Decoding ==========

    public static PacketTighten decode(FriendlyByteBuf buf) {
        return new PacketTighten();
    }

    // ========== Handling ==========

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer tightener = ctx.get().getSender();
            if (tightener == null) return;

            handleServer(tightener);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * The rate check ("action": burst 10, 2 per second) comes before the entity search, so spam
     * does not trigger repeated searches.
     */
    private void handleServer(ServerPlayer tightener) {
        // Rate limit: prevent spamming
        if (!PacketRateLimiter.allowPacket(tightener, "action")) return;
        // Find the entity the player is looking at
        Vec3 eyePos = tightener.m_146892_();
        Vec3 lookVec = tightener.m_20154_();
        // This 5-block limit bounds the search box, the distance check and the starting
        // closestDistance.
        double maxDistance = 5.0; // Max tightening range

        // Get entities around the player
        AABB searchBox = new AABB(
            eyePos.f_82479_ - maxDistance, eyePos.f_82480_ - maxDistance, eyePos.f_82481_ - maxDistance,
            eyePos.f_82479_ + maxDistance, eyePos.f_82480_ + maxDistance, eyePos.f_82481_ + maxDistance
        );

        // The box is a cube whose corners lie farther than 5 blocks, so distance is checked again
        // below. The tightener and dead entities are excluded.
        List<LivingEntity> nearbyEntities = tightener.m_9236_().m_6443_(
            LivingEntity.class,
            searchBox,
            entity -> entity != tightener && entity.m_6084_()
        );

        // Find the closest visible tied entity
        LivingEntity closestTarget = null;
        I_Kidnapped closestState = null;
        double closestDistance = maxDistance;

        for (LivingEntity entity : nearbyEntities) {
            I_Kidnapped state = KidnappedHelper.getKidnappedState(entity);
            // Only entities with a kidnapped state that are currently tied up qualify.
            if (state == null || !state.isRenmeVio()) continue;

            // Check if player is looking at this entity
            Vec3 entityCenter = entity.m_20182_().m_82520_(0, entity.m_20206_() / 2.0F, 0);
            Vec3 toEntity = entityCenter.m_82546_(eyePos);
            // Distance is measured from the eyes to the target's mid-height, not to its feet.
            double distance = toEntity.m_82553_();

            if (distance > maxDistance) continue;

            // Check if entity is roughly in front of player (within ~25 degree cone)
            Vec3 toEntityNorm = toEntity.m_82541_();
            double dot = lookVec.m_82526_(toEntityNorm);
            // For unit vectors the dot product is the cosine of the angle, and 0.9 is about 25.8
            // degrees. The strict comparison keeps the nearest match, and ties keep the first one
            // found.
            if (dot > 0.9 && distance < closestDistance) {
                closestTarget = entity;
                closestState = state;
                closestDistance = distance;
            }
        }

        if (closestTarget == null || closestState == null) {
            RenmeVioMod.LOGGER.debug("[PACKET] {} tried to tighten but no valid target found",
                tightener.m_7755_().getString());
            return;
        }

        // Verify the tightener has permission (is the captor or collar owner)
        boolean hasPermission = false;

        // Check if they're the captor
        if (closestState.isCaptive()) {
            // Any one of three grants permission: captor (matched by UUID), collar owner, or the
            // level-2 check below.
            I_Kidnapper captor = closestState.getCaptor();
            if (captor != null && captor.getEntity() != null &&
                captor.getEntity().m_20148_().equals(tightener.m_20148_())) {
                hasPermission = true;
            }
        }

        // Check if they're the collar owner
        if (!hasPermission && closestState.hasCollar()) {
            ItemStack collar = closestState.getCurrentCollar();
            if (collar.m_41720_() instanceof ItemCollar collarItem) {
                if (collarItem.isOwner(collar, tightener)) {
                    hasPermission = true;
                }
            }
        }

        // OP can always tighten
        if (!hasPermission && tightener.m_20310_(2)) {
            hasPermission = true;
        }

        // Without permission nothing changes; the attempt is logged at debug level only.
        if (!hasPermission) {
            RenmeVioMod.LOGGER.debug("[PACKET] {} tried to tighten {} but has no permission",
                tightener.m_7755_().getString(), closestTarget.m_7755_().getString());
            return;
        }

        // Tighten the binds
        closestState.tighten(tightener);

        RenmeVioMod.LOGGER.info("[PACKET] {} tightened {}'s binds",
            tightener.m_7755_().getString(), closestTarget.m_7755_().getString());
    }
}
