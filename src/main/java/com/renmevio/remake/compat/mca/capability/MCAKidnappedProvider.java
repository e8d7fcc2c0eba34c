/*
 * Attaches one kidnapped-state object to an entity and saves it with it: getCapability hands it
 * out only for the MCA_KIDNAPPED key, and serializeNBT and deserializeNBT pass the tag straight to
 * that same object, so loading restores into the instance already handed out.
 */
package com.renmevio.remake.compat.mca.capability;

import com.renmevio.remake.compat.mca.MCACompat;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Capability provider attached to MCA villagers (see MCACompatEvents).
 *
 * Holds one {@link MCAKidnappedCapability} and saves it with the villager, so its bondage
 * state survives world saves.
 */
public class MCAKidnappedProvider
    implements ICapabilitySerializable<CompoundTag>
{

    private final MCAKidnappedCapability kidnapped = new MCAKidnappedCapability();
    /**
     * Built once, so every lookup returns the same optional over the same object.
     */
    private final LazyOptional<MCAKidnappedCapability> kidnappedOptional =
        LazyOptional.of(() -> kidnapped);

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(
        @NotNull Capability<T> cap,
        @Nullable Direction side
    ) {
        if (cap == MCACompat.MCA_KIDNAPPED) {
            return kidnappedOptional.cast();
        }
        // Any other capability, whatever the side, gets an empty optional.
        return LazyOptional.empty();
    }

    @Override
    public @NotNull CompoundTag serializeNBT() {
        return kidnapped.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        kidnapped.deserializeNBT(nbt);
    }
}
