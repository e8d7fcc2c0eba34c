package com.renmevio.remake.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.items.GenericBind;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.state.PlayerBindState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * First-Person Mittens Renderer.
 *
 * Renders mittens over the player's arms in first person perspective.
 * This ensures the player sees that their hands have mittens even in
 * first person view.
 *
 * Uses Forge's RenderArmEvent to overlay the mittens texture on arms.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(
    modid = "renmevio",
    bus = Mod.EventBusSubscriber.Bus.FORGE,
    value = Dist.CLIENT
)
public class FirstPersonMittensRenderer {

    /**
     * Namespace "renmevio" matches the modid in the subscriber annotation, so the texture is looked
     * up among this mod's own assets.
     */
    private static final ResourceLocation MITTENS_TEXTURE =
        ResourceLocation.fromNamespaceAndPath(
            "renmevio",
            "textures/models/bondage/mittens/mittens.png"
        );

    /**
     * Intercept arm rendering to add mittens overlay.
     */
    @SubscribeEvent
    public static void onRenderArm(RenderArmEvent event) {
        // The event is never cancelled, so the normal arm still draws and this adds a second
        // textured layer on top. Each check below returns early, and the cheap state checks run
        // before the inventory lookup.
        AbstractClientPlayer player = event.getPlayer();

        PlayerBindState state = PlayerBindState.getInstance(player);
        // A player without bind state is treated as having no mittens.
        if (state == null) return;

        // Don't render mittens if player is tied up
        if (state.isRenmeVio()) return;

        // Check if player has mittens
        if (!state.hasMittens()) return;

        // Don't render if bind hides hands (WRAP, LATEX_SACK specific variants)
        if (isBindHidingMittens(player)) return;

        // Render mittens overlay using the player's own model
        renderMittensOnArm(event);
    }

    /**
     * Render mittens over the arm by re-rendering the player's arm with the mittens texture overlay.
     */
    private static void renderMittensOnArm(RenderArmEvent event) {
        // Pose, buffer and light come from the event so the overlay lines up with the arm being
        // drawn this frame.
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource buffer = event.getMultiBufferSource();
        int packedLight = event.getPackedLight();
        AbstractClientPlayer player = event.getPlayer();
        HumanoidArm arm = event.getArm();

        Minecraft mc = Minecraft.m_91087_();
        EntityRenderer<? super AbstractClientPlayer> renderer = mc.m_91290_().m_114382_(player);

        // Only a PlayerRenderer exposes the player model; any other renderer draws no overlay and
        // does nothing else.
        if (renderer instanceof PlayerRenderer playerRenderer) {
            PlayerModel<AbstractClientPlayer> playerModel = playerRenderer.m_7200_();

            // This call and the matching one after drawing keep the scale below local to this
            // overlay.
            poseStack.m_85836_();

            // Any arm value other than RIGHT takes the second model part.
            ModelPart armPart = arm == HumanoidArm.RIGHT ? playerModel.f_102811_ : playerModel.f_102812_;
            ModelPart sleevePart = arm == HumanoidArm.RIGHT ? playerModel.f_103375_ : playerModel.f_103374_;

            // Scale slightly larger to overlay on existing geometry
            poseStack.m_85841_(1.001F, 1.001F, 1.001F);

            // Arm and sleeve write to the same consumer, so both use the mittens texture.
            VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110446_(MITTENS_TEXTURE));

            armPart.m_104301_(poseStack, vertexConsumer, packedLight, OverlayTexture.f_118083_);
            // The sleeve is drawn only when its f_104207_ flag is set. Otherwise the arm is drawn
            // alone.
            if (sleevePart.f_104207_) {
                sleevePart.m_104301_(poseStack, vertexConsumer, packedLight, OverlayTexture.f_118083_);
            }

            poseStack.m_85849_();
        }
    }

    /**
     * Check if the player's current bind hides the mittens.
     * WRAP and LATEX_SACK variants completely cover the arms.
     */
    private static boolean isBindHidingMittens(AbstractClientPlayer player) {
        ItemStack bindStack =
            BondageInventoryHelper.getItemStackFromSlot(
                player,
                BondageItemType.BIND
            );
        // An empty bind slot never hides the mittens.
        if (bindStack.m_41619_()) return false;  // No bind equipped — render normally
        // Only GenericBind items are checked for variants. Any other bind item leaves the mittens
        // visible.
        if (bindStack.m_41720_() instanceof GenericBind bind) {
            BindVariant variant = bind.getVariant();
            // These variants cover arms - hide mittens
            return variant == BindVariant.WRAP || variant == BindVariant.LATEX_SACK;
        }
        return false;
    }
}
