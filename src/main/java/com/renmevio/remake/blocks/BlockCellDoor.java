/*
 * A door block with no behaviour of its own; it only hands DoorBlock a fixed set of properties and
 * the BlockSetType f_271132_.
 */
package com.renmevio.remake.blocks;

import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.MapColor;

public class BlockCellDoor extends DoorBlock {

    public BlockCellDoor() {
        super(
            BlockBehaviour.Properties.m_284310_() // of
            .m_284180_(MapColor.f_283906_)
            .m_60913_(5.0f, 45.0f)
            .m_60918_(SoundType.f_56743_)
            .m_60999_()
            .m_60955_(),
            BlockSetType.f_271132_
        );
    }
}
