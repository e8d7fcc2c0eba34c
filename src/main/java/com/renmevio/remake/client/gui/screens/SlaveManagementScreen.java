/*
 * Lists the local player's captives plus any living entity within 50 blocks wearing an ItemCollar
 * whose isOwner check passes for the player. The rows are SlaveEntryWidget entries in a scrolling
 * SlaveList. refreshSlaveList clears and refills the list, taking PlayerCaptorManager captives
 * first and then the area scan. A UUID set stops the scan from adding an entity already listed as
 * a captive. Row callbacks either open RemoteAdjustmentScreen or send a PacketSlaveAction (SHOCK,
 * LOCATE or FREE) carrying the entity's UUID. The static canOpen and shouldShow methods let
 * callers check the local player before building the screen.
 */
package com.renmevio.remake.client.gui.screens;

import com.renmevio.remake.client.gui.util.GuiLayoutConstants;
import com.renmevio.remake.client.gui.widgets.SlaveEntryWidget;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.slave.PacketSlaveAction;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.state.PlayerCaptorManager;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Slave Management Screen - Allows captors to manage their slaves remotely.
 * Uses vanilla ContainerObjectSelectionList for scrolling.
 */
@OnlyIn(Dist.CLIENT)
public class SlaveManagementScreen extends BaseScreen {

    private SlaveList slaveList;
    private Button closeButton;

    public SlaveManagementScreen() {
        super(Component.m_237115_("gui.renmevio.slave_management"));
    }

    @Override
    protected int getPreferredWidth() {
        return GuiLayoutConstants.getResponsiveWidth(this.f_96543_, 0.7f, 350, 500);
    }

    @Override
    protected int getPreferredHeight() {
        return GuiLayoutConstants.getResponsiveHeight(this.f_96544_, 0.8f, 250, 400);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        int listLeft = leftPos + 10;
        int listWidth = imageWidth - 20;
        int listTop = topPos + 20 + 20; // title + gap
        // For imageHeight 250 the list spans topPos + 40 to topPos + 220. That is 180 px, or about
        // 2.8 rows of 65 px.
        int listBottom = topPos + imageHeight - 20 - 10; // above button area

        // Create scrollable slave list
        slaveList = new SlaveList(
            this.f_96541_,
            listWidth,
            listTop,
            listBottom,
            listLeft
        );

        // Must run after slaveList exists, because it begins by clearing that list.
        refreshSlaveList();
        m_142416_(slaveList);

        // Close button at bottom

        int btnWidth = 160;
        closeButton = Button.m_253074_(
            Component.m_237115_("gui.renmevio.close"),
            b -> m_7379_()
        )
            .m_252987_(
                leftPos + (imageWidth - btnWidth) / 2,
                topPos + imageHeight - 20 - 6,
                btnWidth, 20
            )
            .m_253136_();
        m_142416_(closeButton);
    }

    /**
     * Check if there is a local player.
     */
    public static boolean shouldShow() {
        // Only checks that a local player exists, unlike canOpen, which also needs captives.
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null;
    }

    private void refreshSlaveList() {
        // The list is cleared before the player check, so a missing player leaves an empty list
        // rather than stale rows.
        slaveList.clearEntriesPublic();

        if (f_96541_ == null || f_96541_.f_91074_ == null) return;

        Player player = f_96541_.f_91074_;

        // Use Set to track already added UUIDs and avoid duplicates
        Set<UUID> addedUUIDs = new HashSet<>();

        // Add all captives held by the player
        PlayerBindState state = PlayerBindState.getInstance(player);
        // Any null along the state and captor-manager chain skips captives, and the area scan
        // still runs.
        if (state != null) {
            PlayerCaptorManager captorManager = state.getCaptorManager();
            if (captorManager != null) {
                for (I_Kidnapped captive : captorManager.getCaptives()) {
                    addSlaveEntry(captive);
                    LivingEntity captiveEntity = captive.asLivingEntity();
                    // A captive with no entity still gets a row but records no UUID, so the scan
                    // cannot recognise it as already listed.
                    if (captiveEntity != null) {
                        addedUUIDs.add(captiveEntity.m_20148_());
                    }
                }
            }
        }

        // Add nearby entities wearing a collar owned by the player
        AABB searchBox = player.m_20191_().m_82400_(50.0);
        for (LivingEntity entity : player.m_9236_().m_45976_(
            LivingEntity.class, searchBox)) {
            // Skips the player itself and any entity already added.
            if (entity == player || addedUUIDs.contains(entity.m_20148_())) continue;
            I_Kidnapped kidnapped = KidnappedHelper.getKidnappedState(entity);
            if (kidnapped != null && kidnapped.hasCollar()) {
                ItemStack collar = kidnapped.getCurrentCollar();
                // Entities are listed only when their collar stack holds an ItemCollar and isOwner
                // accepts the player.
                if (collar.m_41720_() instanceof ItemCollar itemCollar) {
                    if (itemCollar.isOwner(collar, player)) {
                        addSlaveEntry(kidnapped);
                        addedUUIDs.add(entity.m_20148_());
                    }
                }
            }
        }
    }

    private void addSlaveEntry(I_Kidnapped slave) {
        slaveList.addEntryPublic(
            new SlaveEntryWidget(
                slave,
                this::onAdjustClicked,
                this::onShockClicked,
                this::onLocateClicked,
                this::onFreeClicked
            )
        );
    }

    // Open RemoteAdjustmentScreen for the selected slave
    private void onAdjustClicked(I_Kidnapped slave) {
        // If the captive has no entity, the click does nothing.
        LivingEntity entity = slave.asLivingEntity();
        if (entity != null) {
            f_96541_.m_91152_(
                new RemoteAdjustmentScreen(slave, entity.m_20148_())
            );
        }
    }

    private void onShockClicked(I_Kidnapped slave) {
        LivingEntity entity = slave.asLivingEntity();
        if (entity != null) {
            ModNetwork.sendToServer(
                new PacketSlaveAction(
                    entity.m_20148_(),
                    PacketSlaveAction.Action.SHOCK
                )
            );
        }
    }

    private void onLocateClicked(I_Kidnapped slave) {
        LivingEntity entity = slave.asLivingEntity();
        if (entity != null) {
            ModNetwork.sendToServer(
                new PacketSlaveAction(
                    entity.m_20148_(),
                    PacketSlaveAction.Action.LOCATE
                )
            );
        }
    }

    private void onFreeClicked(I_Kidnapped slave) {
        LivingEntity entity = slave.asLivingEntity();
        if (entity != null) {
            ModNetwork.sendToServer(
                new PacketSlaveAction(
                    entity.m_20148_(),
                    PacketSlaveAction.Action.FREE
                )
            );
            // The list is rebuilt at once from client state right after the FREE packet is sent.
            refreshSlaveList();
        }
    }

    @Override
    public void m_88315_(
        GuiGraphics graphics,
        int mouseX,
        int mouseY,
        float partialTick
    ) {
        // Pluralises by count: 0 gives "0 slaves", 1 gives "1 slave" and 3 gives "3 slaves".
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Draw slave count
        String countText =
            slaveList.m_6702_().size() +
            " slave" +
            (slaveList.m_6702_().size() != 1 ? "s" : "");
        graphics.m_280488_(
            f_96547_,
            countText,
            leftPos + 8,
            topPos + 20 + 2,
            0xFFAAAAAA
        );

        // Draw empty message if no slaves
        if (slaveList.m_6702_().isEmpty()) {
            graphics.m_280653_(
                f_96547_,
                Component.m_237115_("gui.renmevio.slave_management.no_slaves"),
                leftPos + imageWidth / 2,
                topPos + imageHeight / 2,
                0xFF666666
            );
        }
    }

    /**
     * Slave list using vanilla ContainerObjectSelectionList.
     * Provides proper scrolling with scrollbar.
     */
    class SlaveList extends ContainerObjectSelectionList<SlaveEntryWidget> {

        private final int listLeft;
        private final int listWidth;

        public SlaveList(
            Minecraft mc,
            int width,
            int listTop,
            int listBottom,
            int left
        ) {
            // The list height is the gap between top and bottom, and each row is 65 px tall.
            super(mc, width, listBottom - listTop, listTop, listBottom, 65); // width,height,top,bottom,itemHeight
            this.listLeft = left;
            this.listWidth = width;

            // Disable default list background rendering
            this.f_93394_ = false;
            this.m_93488_(false);
            this.m_93496_(false);

            // Position left and right edges
            this.f_93393_ = left;
            // Aligns the list's edges with the rectangle computed in m_7856_ rather than with the
            // screen edges.
            this.f_93392_ = left + width;
        }

        /**
         * Exposes m_7085_ so refreshSlaveList can add rows from the outer screen.
         */
        public void addEntryPublic(SlaveEntryWidget entry) {
            this.m_7085_(entry);
        }

        public void clearEntriesPublic() {
            this.m_93516_();
        }

        // Override to provide proper empty space for scrollbar
        @Override
        public int m_5759_() {
            // Rows are 12 px narrower than the list. A 330 px list gives 318 px rows, leaving room
            // for the scrollbar.
            return listWidth - 12; // Leave space for scrollbar
        }

        // Position scrollbar on the right edge of the list
        @Override
        protected int m_5756_() {
            // Places the scrollbar 6 px inside the list's right edge, within the 12 px kept free
            // by m_5759_.
            return listLeft + listWidth - 6;
        }

        // Align rows to the list's left edge
        @Override
        public int m_5747_() {
            return listLeft;
        }
    }

    /**
     * Whether the local player currently holds any captives.
     */
    public static boolean canOpen() {
        // Counts only PlayerCaptorManager captives, so nearby collared entities that
        // refreshSlaveList would list do not make this true. Returns false when there is no
        // player, state or manager.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return false;

        PlayerBindState state = PlayerBindState.getInstance(mc.f_91074_);
        if (state == null) return false;
        PlayerCaptorManager manager = state.getCaptorManager();
        return (manager != null && manager.hasCaptives());
    }
}
