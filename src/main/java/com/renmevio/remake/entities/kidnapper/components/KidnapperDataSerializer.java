package com.renmevio.remake.entities.kidnapper.components;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;

/**
 * Data Serializer Component for EntityKidnapper.
 *
 * <p>Handles NBT persistence for the kidnapper entity by delegating
 * to component managers and serializing core entity data.
 */
public class KidnapperDataSerializer {

    private final IDataSerializerHost host;

    // SynchedEntityData accessor (shared with entity)
    private final EntityDataAccessor<Boolean> dataKidnappingMode;

    public KidnapperDataSerializer(
            IDataSerializerHost host,
            EntityDataAccessor<Boolean> dataKidnappingMode) {
        this.host = host;
        this.dataKidnappingMode = dataKidnappingMode;
    }

    /**
     * Save all kidnapper data to NBT.
     * Delegates to component managers and serializes core data.
     *
     * @param tag The compound tag to save to
     */
    public void saveToNBT(CompoundTag tag) {
        // Delegate to component managers
        host.getAppearance().saveToNBT(tag);
        // Save and load call the components in the same order. All of them write into one flat
        // tag, so their keys must not collide with each other or with "KidnappingMode",
        // "GetOutState" or the state key.
        host.getAggressionSystem().saveToNBT(tag);

        // Captive data via manager
        host.getCaptiveManager().saveToNBT(tag);

        // Core data
        tag.m_128379_("KidnappingMode", host.getEntityData(dataKidnappingMode));
        tag.m_128379_("GetOutState", host.isGetOutState());

        // FSM state name
        tag.m_128359_(host.getStateManager().getNBTKey(), host.getStateManager().serializeState());

        // Camp data
        host.getCampManager().saveToNBT(tag);

        // Job data
        host.getJobManager().save(tag);
    }

    /**
     * Load all kidnapper data from NBT.
     * Delegates to component managers and deserializes core data.
     *
     * @param tag The compound tag to load from
     */
    public void loadFromNBT(CompoundTag tag) {
        // Delegate to component managers
        host.getAppearance().loadFromNBT(tag);
        host.getAggressionSystem().loadFromNBT(tag);

        // Captive data via manager
        host.getCaptiveManager().loadFromNBT(tag);

        // Core data
        if (tag.m_128441_("KidnappingMode")) {
            // A missing key leaves the current value unchanged, so a tag without these flags keeps
            // the entity's defaults.
            host.setEntityData(dataKidnappingMode, tag.m_128471_("KidnappingMode"));
        }
        if (tag.m_128441_("GetOutState")) {
            host.setGetOutState(tag.m_128471_("GetOutState"));
        }

        // Load FSM state, falling back to the "AIState" key
        String stateKey = host.getStateManager().getNBTKey();
        // The current key wins when both keys are present. Save never writes "AIState", so it is
        // only read when "CurrentState" is absent.
        if (tag.m_128441_(stateKey)) {
            host.getStateManager().deserializeState(tag.m_128461_(stateKey));
        } else if (tag.m_128441_("AIState")) {
            host.getStateManager().deserializeState(tag.m_128461_("AIState"));
        }

        // Camp data
        host.getCampManager().loadFromNBT(tag);

        // Job data
        host.getJobManager().load(tag);
    }
}
