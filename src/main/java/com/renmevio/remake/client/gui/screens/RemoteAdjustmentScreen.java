/*
 * Adjustment screen for a kidnapped entity handled remotely. The getters give the base screen the
 * slave's living entity, current gag and current blindfold. sendAdjustment turns the chosen mode
 * into a PacketAdjustRemote addressed by the stored UUID.
 */
package com.renmevio.remake.client.gui.screens;

import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.item.PacketAdjustRemote;
import com.renmevio.remake.state.I_Kidnapped;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * GUI for adjusting gag/blindfold positions on a kidnapped slave.
 * Uses PacketAdjustRemote to communicate changes to server.
 */
@OnlyIn(Dist.CLIENT)
public class RemoteAdjustmentScreen extends BaseAdjustmentScreen {

    private final I_Kidnapped slave;
    /**
     * UUID that names the slave in outgoing packets, while the I_Kidnapped reference is only read
     * for its entity, items and name.
     */
    private final UUID slaveId;

    public RemoteAdjustmentScreen(I_Kidnapped slave, UUID slaveId) {
        super(Component.m_237115_("gui.renmevio.adjust_position"));
        this.slave = slave;
        this.slaveId = slaveId;
    }

    @Override
    protected LivingEntity getTargetEntity() {
        return slave.asLivingEntity();
    }

    @Override
    protected ItemStack getGag() {
        return slave.getCurrentGag();
    }

    @Override
    protected ItemStack getBlindfold() {
        return slave.getCurrentBlindfold();
    }

    @Override
    protected void sendAdjustment(Mode mode, float bodyRotation, float blindfoldScale) {
        // A switch expression must cover every Mode constant, so a new mode needs a case here.
        // BOTH maps to null because the packet carries a single item type.
        BondageItemType itemType = switch (mode) {
            case GAG -> BondageItemType.GAG;
            case BLINDFOLD -> BondageItemType.BLINDFOLD;
            case BOTH -> null; // No single item to adjust; skip packet
        };
        // In BOTH mode nothing is sent, so changes reach the server only while a single item is
        // selected.
        if (itemType != null) {
            ModNetwork.sendToServer(new PacketAdjustRemote(
                slaveId, itemType, bodyRotation, blindfoldScale));
        }
    }

    @Override
    protected String getExtraInfo() {
        return "Adjusting: " + slave.getKidnappedName();
    }

    @Override
    public void m_7379_() {
        super.m_7379_();
    }
}
