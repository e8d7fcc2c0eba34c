// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.CompoundTag): only what the mod uses.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Entries stay in insertion order because a LinkedHashMap backs them, so write and toString follow
 * that order; Minecraft's compound uses a HashMap with no set order.
 */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    public CompoundTag() { this(new LinkedHashMap<>()); }

    CompoundTag(Map<String, Tag> tags) { this.tags = tags; }

    @Override public byte m_7060_() { return TAG_COMPOUND; }

    /** getAllKeys */
    public Set<String> m_128431_() { return tags.keySet(); }

    /** isEmpty */
    public boolean m_128456_() { return tags.isEmpty(); }

    /** put */
    public Tag m_128365_(String key, Tag value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    /** putByte */
    public void m_128344_(String key, byte v) { tags.put(key, ByteTag.valueOf(v)); }
    /** putShort */
    public void m_128376_(String key, short v) { tags.put(key, ShortTag.valueOf(v)); }
    /** putInt */
    public void m_128405_(String key, int v) { tags.put(key, IntTag.valueOf(v)); }
    /** putLong */
    public void m_128356_(String key, long v) { tags.put(key, LongTag.valueOf(v)); }
    /** putFloat */
    public void m_128350_(String key, float v) { tags.put(key, FloatTag.valueOf(v)); }
    /** putDouble */
    public void m_128347_(String key, double v) { tags.put(key, DoubleTag.valueOf(v)); }
    /** putString */
    public void m_128359_(String key, String v) { tags.put(key, StringTag.valueOf(v)); }
    /** putBoolean */
    public void m_128379_(String key, boolean v) { tags.put(key, ByteTag.valueOf(v ? (byte) 1 : (byte) 0)); }
    /** putUUID */
    public void m_128362_(String key, UUID v) { tags.put(key, NbtUtils.m_129226_(v)); }

    /** get */
    public Tag m_128423_(String key) { return tags.get(key); }

    /** getTagType: 0 when absent */
    public byte m_128435_(String key) {
        Tag t = tags.get(key);
        return t == null ? TAG_END : t.m_7060_();
    }

    /** contains(key) */
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** contains(key, type): 99 matches any number */
    public boolean m_128425_(String key, int type) {
        int actual = m_128435_(key);
        if (actual == type) return true;
        if (type != TAG_ANY_NUMERIC) return false;
        return actual >= TAG_BYTE && actual <= TAG_DOUBLE;
    }

    /** hasUUID */
    public boolean m_128403_(String key) {
        Tag t = tags.get(key);
        return t instanceof IntArrayTag a && a.m_128648_().length == 4;
    }

    /** getUUID */
    public UUID m_128342_(String key) { return NbtUtils.m_129233_(tags.get(key)); }

    private NumericTag numeric(String key) {
        return m_128425_(key, TAG_ANY_NUMERIC) ? (NumericTag) tags.get(key) : null;
    }

    /** getByte */
    public byte m_128445_(String key) { NumericTag n = numeric(key); return n == null ? 0 : n.m_7063_(); }
    /** getShort */
    public short m_128448_(String key) { NumericTag n = numeric(key); return n == null ? 0 : n.m_7053_(); }
    /** getInt */
    public int m_128451_(String key) { NumericTag n = numeric(key); return n == null ? 0 : n.m_7047_(); }
    /** getLong */
    public long m_128454_(String key) { NumericTag n = numeric(key); return n == null ? 0L : n.m_7046_(); }
    /** getFloat */
    public float m_128457_(String key) { NumericTag n = numeric(key); return n == null ? 0.0F : n.m_7057_(); }
    /** getDouble */
    public double m_128459_(String key) { NumericTag n = numeric(key); return n == null ? 0.0 : n.m_7061_(); }
    /** getBoolean */
    public boolean m_128471_(String key) { return m_128445_(key) != 0; }
    public boolean getBoolean(String key) { return m_128471_(key); }

    /** getString: "" when absent or not a string */
    public String m_128461_(String key) {
        return m_128425_(key, TAG_STRING) ? tags.get(key).m_7916_() : "";
    }

    /** getIntArray */
    public int[] m_128465_(String key) {
        return m_128425_(key, TAG_INT_ARRAY) ? ((IntArrayTag) tags.get(key)).m_128648_() : new int[0];
    }

    /** getCompound: a new empty (detached) compound when absent */
    public CompoundTag m_128469_(String key) {
        return m_128425_(key, TAG_COMPOUND) ? (CompoundTag) tags.get(key) : new CompoundTag();
    }

    /** getList(key, elementType): a new empty list when absent or of another element type */
    public ListTag m_128437_(String key, int elementType) {
        if (m_128435_(key) == TAG_LIST) {
            ListTag list = (ListTag) tags.get(key);
            if (!list.isEmpty() && list.m_7264_() != elementType) return new ListTag();
            return list;
        }
        return new ListTag();
    }

    /** remove */
    public void m_128473_(String key) { tags.remove(key); }

    /** copy (deep) */
    @Override
    public CompoundTag m_6426_() {
        Map<String, Tag> copy = new LinkedHashMap<>();
        tags.forEach((k, v) -> copy.put(k, v.m_6426_()));
        return new CompoundTag(copy);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().m_7060_());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    /**
     * Keys print in insertion order here, unlike Minecraft, which sorts them alphabetically before
     * printing.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            String k = e.getKey();
            sb.append(k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.valueOf(k).toString()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
