/*
 * Gives an entity one shared BondageEquipment through a Forge capability and saves it to NBT.
 * getCapability returns the same LazyOptional for BONDAGE_EQUIPMENT and an empty one for any other
 * capability. serializeNBT writes the seven-slot inventory and, when set, the pole position, pole
 * dimension and captor UUID. deserializeNBT reads the same keys back through the package-private
 * setters. invalidate should run when the provider is discarded.
 */
package com.renmevio.remake.capability;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Capability provider for bondage equipment data.
 *
 * Usage:
 * <pre>
 * // Get from LivingEntity
 * entity.getCapability(BondageEquipmentProvider.BONDAGE_EQUIPMENT).ifPresent(handler -> {
 *     // Use handler here
 * });
 *
 * // Use helper for safe access
 * IBondageEquipment handler = BondageInventoryHelper.getBondageEquipment(entity);
 * if (handler != null) {
 *     // Use handler here
 * }
 * </pre>
 */
public class BondageEquipmentProvider
    implements ICapabilitySerializable<CompoundTag>
{

    /**
     * Capability instance for accessing bondage equipment.
     */
    public static final Capability<IBondageEquipment> BONDAGE_EQUIPMENT =
        CapabilityManager.get(new CapabilityToken<>() {});

    private final BondageEquipment bondageEquipment = new BondageEquipment();
    /**
     * Built once, so every request for this capability gets the same optional wrapping the same
     * equipment object.
     */
    private final LazyOptional<IBondageEquipment> bondageEquipmentOptional =
        LazyOptional.of(() -> bondageEquipment);

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(
        @NotNull Capability<T> cap,
        @Nullable Direction side
    ) {
        if (cap == BONDAGE_EQUIPMENT) {
            // The identity match above is what lets this optional be cast to the caller's type
            // parameter.
            return bondageEquipmentOptional.cast();
        }
        return LazyOptional.empty();
    }

    @Override
    public @NotNull CompoundTag serializeNBT() {
        CompoundTag nbt = new CompoundTag();
        nbt.m_128365_("bondage_inventory", bondageEquipment.getInventory().serializeNBT());

        // Serialize pole data if present
        BlockPos polePos = bondageEquipment.getSavedPolePosition();
        ResourceKey<Level> poleDim = bondageEquipment.getSavedPoleDimension();
        // Position and dimension are written only as a pair, and loading needs both keys, so a
        // half-saved pole is never restored.
        if (polePos != null && poleDim != null) {
            // The position is packed into a single long, which the matching call on load unpacks.
            nbt.m_128356_("pole_position", polePos.m_121878_());
            // The dimension is kept as its resource location text, for example
            // "minecraft:overworld", and rebuilt as a dimension key on load.
            nbt.m_128359_("pole_dimension", poleDim.m_135782_().toString());
        }

        // Serialize captor UUID if present
        UUID captorUUID = bondageEquipment.getSavedCaptorUUID();
        if (captorUUID != null) {
            nbt.m_128362_("captor_uuid", captorUUID);
        }

        return nbt;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        // A missing inventory key leaves the current slots untouched, unlike the pole and captor
        // data, which are cleared when absent.
        if (nbt.m_128441_("bondage_inventory")) {
            bondageEquipment
                .getInventory()
                .deserializeNBT(nbt.m_128469_("bondage_inventory"));
        }

        // Deserialize pole data
        if (nbt.m_128441_("pole_position") && nbt.m_128441_("pole_dimension")) {
            BlockPos polePos = BlockPos.m_122022_(nbt.m_128454_("pole_position"));
            ResourceKey<Level> poleDim = ResourceKey.m_135785_(
                Registries.f_256858_,
                ResourceLocation.parse(nbt.m_128461_("pole_dimension"))
            );
            bondageEquipment.setSavedPolePosition(polePos);
            bondageEquipment.setSavedPoleDimension(poleDim);
        } else {
            // Clear pole data if not present in NBT
            bondageEquipment.clearSavedPoleLeash();
        }

        // Deserialize captor UUID
        if (nbt.m_128441_("captor_uuid")) {
            UUID captorUUID = nbt.m_128342_("captor_uuid");
            bondageEquipment.setSavedCaptorUUID(captorUUID);
        } else {
            // Clearing here means a captor held before the load does not outlive data that has
            // none.
            bondageEquipment.clearSavedCaptor();
        }
    }

    /**
     * Invalidate the LazyOptional when this provider is removed.
     */
    public void invalidate() {
        // Invalidating marks the shared optional as no longer present for anyone still holding it.
        bondageEquipmentOptional.invalidate();
    }
}
