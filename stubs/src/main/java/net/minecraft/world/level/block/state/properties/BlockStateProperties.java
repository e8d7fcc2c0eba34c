// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.state.properties.BlockStateProperties): only what the mod uses.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/**
 * Horizontal facing here lists its directions in enum order (north, south, west, east), while
 * Minecraft uses north, east, south, west, so cycling and the order of generated states differ.
 */
public final class BlockStateProperties {
    private BlockStateProperties() {}

    /** LIT */
    public static final BooleanProperty f_61443_ = BooleanProperty.m_61465_("lit");
    /** OPEN */
    public static final BooleanProperty f_61446_ = BooleanProperty.m_61465_("open");
    /** POWERED */
    public static final BooleanProperty f_61448_ = BooleanProperty.m_61465_("powered");
    /** WATERLOGGED */
    public static final BooleanProperty f_61362_ = BooleanProperty.m_61465_("waterlogged");
    /** HANGING */
    public static final BooleanProperty f_61435_ = BooleanProperty.m_61465_("hanging");
    /** OCCUPIED */
    public static final BooleanProperty f_61391_ = BooleanProperty.m_61465_("occupied");
    /** CANDLES (1..4) */
    public static final IntegerProperty f_155994_ = IntegerProperty.m_61631_("candles", 1, 4);
    /** LEVEL_CAULDRON (1..3) */
    public static final IntegerProperty f_61418_ = IntegerProperty.m_61631_("level", 1, 3);
    /** LAYERS (1..8) */
    public static final IntegerProperty f_61417_ = IntegerProperty.m_61631_("layers", 1, 8);
    /** AGE_3 */
    public static final IntegerProperty f_61407_ = IntegerProperty.m_61631_("age", 0, 3);
    /** AGE_7 */
    public static final IntegerProperty f_61409_ = IntegerProperty.m_61631_("age", 0, 7);
    /** HORIZONTAL_FACING */
    public static final DirectionProperty f_61374_ = DirectionProperty.m_156949_("facing", d -> d.m_122434_().m_122479_());
    /** FACING */
    public static final DirectionProperty f_61372_ = DirectionProperty.m_61549_("facing", Direction.values());
    /** DOUBLE_BLOCK_HALF */
    public static final EnumProperty<DoubleBlockHalf> f_61401_ = EnumProperty.m_61587_("half", DoubleBlockHalf.class);
    /** DOOR_HINGE */
    public static final EnumProperty<DoorHingeSide> f_61394_ = EnumProperty.m_61587_("hinge", DoorHingeSide.class);
    /** BED_PART */
    public static final EnumProperty<BedPart> f_61390_ = EnumProperty.m_61587_("part", BedPart.class);
    /** SLAB_TYPE */
    public static final EnumProperty<SlabType> f_61397_ = EnumProperty.m_61587_("type", SlabType.class);
    /** CHEST_TYPE */
    public static final EnumProperty<ChestType> f_61392_ = EnumProperty.m_61587_("type", ChestType.class);
}
