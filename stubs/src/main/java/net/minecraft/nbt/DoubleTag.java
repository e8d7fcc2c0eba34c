// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.DoubleTag).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) { this.data = data; }

    /** valueOf */
    public static DoubleTag m_128500_(double data) { return new DoubleTag(data); }
    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }

    @Override public byte m_7060_() { return TAG_DOUBLE; }
    @Override public DoubleTag m_6426_() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeDouble(data); }
    /**
     * These casts truncate, so -1.5 reads as -1; Minecraft floors every integer read of a double,
     * giving -2.
     */
    @Override public long m_7046_() { return (long) data; }
    @Override public int m_7047_() { return (int) data; }
    @Override public short m_7053_() { return (short) data; }
    @Override public byte m_7063_() { return (byte) data; }
    @Override public double m_7061_() { return data; }
    @Override public float m_7057_() { return (float) data; }
    @Override public Number m_8103_() { return data; }
    @Override public String toString() { return data + "d"; }
}
