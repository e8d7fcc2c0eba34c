/*
 * Implements ISaleHost by forwarding world, captive, name, get-out and captive-transfer flags to
 * one EntityKidnapper. Sale code can check for and fetch a captive, then set the transfer and
 * get-out flags on the entity through this interface alone. The host keeps no copy of either flag.
 */
package com.renmevio.remake.entities.kidnapper.hosts;

import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.kidnapper.components.ISaleHost;
import com.renmevio.remake.state.I_Kidnapped;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

/**
 * Host for ISaleHost.
 */
public class SaleHost implements ISaleHost {

    private final EntityKidnapper entity;

    public SaleHost(EntityKidnapper entity) {
        this.entity = entity;
    }

    @Override
    public Level level() {
        return entity.m_9236_();
    }

    @Override
    public boolean hasCaptives() {
        return entity.hasCaptives();
    }

    @Override
    @Nullable
    public I_Kidnapped getCaptive() {
        // May be null even when hasCaptives has just returned true, if the entity's state changes
        // between the two calls, so callers should check the result.
        return entity.getCaptive();
    }

    @Override
    public String getDamselName() {
        return entity.getDamselName();
    }

    @Override
    public void setGetOutState(boolean state) {
        entity.setGetOutState(state);
    }

    @Override
    public boolean getAllowCaptiveTransferFlag() {
        return entity.getAllowCaptiveTransferFlag();
    }

    @Override
    public void setAllowCaptiveTransferFlag(boolean value) {
        // The flag lives on the entity, so getAllowCaptiveTransferFlag on any host for the same
        // entity returns what was set here.
        entity.setAllowCaptiveTransferFlag(value);
    }
}
