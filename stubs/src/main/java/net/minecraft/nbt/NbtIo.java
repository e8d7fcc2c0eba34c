// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.NbtIo): binary NBT read/write (plain and gzip).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    /** read(in): the root compound */
    public static CompoundTag m_128928_(DataInput in) throws IOException {
        Tag t = readAny(in);
        if (t instanceof CompoundTag c) return c;
        throw new IOException("Root tag must be a named compound tag");
    }

    /** readCompressed(stream) */
    public static CompoundTag m_128939_(InputStream in) throws IOException {
        return m_128928_(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))));
    }

    /** Writes one tag with its type id and an empty name (null writes an end tag). */
    public static void writeAny(Tag tag, DataOutput out) throws IOException {
        if (tag == null) {
            out.writeByte(Tag.TAG_END);
            return;
        }
        out.writeByte(tag.m_7060_());
        if (tag.m_7060_() != Tag.TAG_END) {
            out.writeUTF("");
            tag.write(out);
        }
    }

    /** Reads one tag written by writeAny (an end tag reads as null). */
    public static Tag readAny(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type == Tag.TAG_END) return null;
        in.readUTF();
        return readPayload(type, in, 0);
    }

    static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (type) {
            case Tag.TAG_END: return EndTag.INSTANCE;
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int n = in.readInt();
                int[] a = new int[n];
                for (int i = 0; i < n; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_BYTE_ARRAY: {
                // no byte-array tag in this stand-in: read as a list of bytes
                int n = in.readInt();
                // Writing this back emits a list of byte tags (id 9), where Minecraft would keep
                // the byte array (id 7).
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(ByteTag.valueOf(in.readByte()));
                return l;
            }
            // Long arrays likewise become lists of long tags, so they are written back as id 9
            // rather than 12 as in Minecraft.
            case Tag.TAG_LONG_ARRAY: {
                int n = in.readInt();
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(LongTag.valueOf(in.readLong()));
                return l;
            }
            case Tag.TAG_LIST: {
                byte elem = in.readByte();
                int n = in.readInt();
                if (elem == Tag.TAG_END && n > 0) throw new IOException("Missing type on ListTag");
                List<Tag> items = new ArrayList<>(Math.max(0, n));
                for (int i = 0; i < n; i++) items.add(readPayload(elem, in, depth + 1));
                return new ListTag(items, n == 0 ? Tag.TAG_END : elem);
            }
            case Tag.TAG_COMPOUND: {
                Map<String, Tag> map = new LinkedHashMap<>();
                byte t;
                while ((t = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    map.put(key, readPayload(t, in, depth + 1));
                }
                return new CompoundTag(map);
            }
            default: throw new IOException("Invalid tag id: " + type);
        }
    }
}
