// Stand-in for Minecraft 1.20.1 (net.minecraft.network.FriendlyByteBuf): wraps a netty ByteBuf and exposes
// the reads/writes the mod uses (the real class extends ByteBuf; the mod never uses it as a plain ByteBuf).
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    /** Plain: the wrapped netty buffer. */
    public ByteBuf unwrap() { return source; }

    // ---- netty ByteBuf methods the mod and the stand-in use ----
    public int readableBytes() { return source.readableBytes(); }

    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }
    public long readLong() { return source.readLong(); }
    public FriendlyByteBuf writeLong(long v) { source.writeLong(v); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public byte readByte() { return source.readByte(); }
    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }
    public float readFloat() { return source.readFloat(); }
    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }

    // ---- VarInt ----

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & -128) != 0) {
            source.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public FriendlyByteBuf writeVarInt(int value) { return m_130130_(value); }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (b & 127) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 128) == 128);
        return value;
    }

    public int readVarInt() { return m_130242_(); }

    // ---- strings ----

    /** writeUtf(text) */
    public FriendlyByteBuf m_130070_(String text) { return m_130072_(text, MAX_STRING_LENGTH); }

    /** writeUtf(text, maxLength) */
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        // Throws IllegalArgumentException, where Minecraft throws netty's EncoderException.
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** readUtf() */
    public String m_130277_() { return m_130136_(MAX_STRING_LENGTH); }

    /** readUtf(maxLength) */
    public String m_130136_(int maxLength) {
        int len = m_130242_();
        // Both checks throw IllegalStateException, where Minecraft throws netty's
        // DecoderException.
        if (len > maxLength * 3 || len < 0) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + len + " > " + maxLength * 3 + ")");
        }
        byte[] bytes = new byte[len];
        source.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    // ---- UUID, BlockPos, enums, ResourceLocation ----

    /** writeUUID */
    public FriendlyByteBuf m_130077_(UUID uuid) {
        source.writeLong(uuid.getMostSignificantBits());
        source.writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    /** readUUID */
    public UUID m_130259_() { return new UUID(source.readLong(), source.readLong()); }

    /** writeBlockPos */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        source.writeLong(pos.m_121878_());
        return this;
    }

    /** readBlockPos */
    public BlockPos m_130135_() { return BlockPos.m_122022_(source.readLong()); }

    /** writeEnum */
    public FriendlyByteBuf m_130068_(Enum<?> value) { return m_130130_(value.ordinal()); }

    /** readEnum */
    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }

    /** writeResourceLocation */
    public FriendlyByteBuf m_130085_(ResourceLocation id) { return m_130070_(id.toString()); }

    /** readResourceLocation */
    public ResourceLocation m_130281_() { return new ResourceLocation(m_130136_(MAX_STRING_LENGTH)); }

    // ---- NBT ----

    /** writeNbt (null allowed) */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            NbtIo.writeAny(tag, out);
        } catch (IOException e) {
            throw new RuntimeException("Failed to write NBT", e);
        }
        source.writeBytes(bytes.toByteArray());
        return this;
    }

    /** readNbt (null when null was written) */
    public CompoundTag m_130260_() {
        // No size quota is applied; Minecraft's readNbt limits a tag to 2097152 bytes through an
        // NbtAccounter.
        int start = source.readerIndex();
        byte[] rest = new byte[source.readableBytes()];
        source.getBytes(start, rest);
        ByteArrayInputStream in = new ByteArrayInputStream(rest);
        try (DataInputStream data = new DataInputStream(in)) {
            Tag t = NbtIo.readAny(data);
            source.readerIndex(start + rest.length - in.available());
            if (t != null && !(t instanceof CompoundTag)) throw new IllegalStateException("Expected a compound tag, got " + t);
            return (CompoundTag) t;
        } catch (IOException e) {
            throw new RuntimeException("Failed to read NBT", e);
        }
    }

    // ---- ItemStack: present flag, item id, count, tag ----

    /** writeItem */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            source.writeBoolean(false);
            return this;
        }
        source.writeBoolean(true);
        // Writes the item's registry name as a string, whereas Minecraft writes its numeric
        // registry id as a VarInt, so these bytes differ from the real format.
        m_130085_(BuiltInRegistries.ITEM.getKey(stack.m_41720_()));
        source.writeByte(stack.m_41613_());
        m_130079_(stack.m_41783_());
        return this;
    }

    public FriendlyByteBuf writeItem(ItemStack stack) { return m_130055_(stack); }

    /** readItem */
    public ItemStack m_130267_() {
        if (!source.readBoolean()) return ItemStack.f_41583_;
        // Reads the item by name to match the write above; Minecraft reads a VarInt registry id
        // here.
        Item item = BuiltInRegistries.ITEM.get(m_130281_());
        int count = source.readByte();
        CompoundTag tag = m_130260_();
        ItemStack stack = new ItemStack(item, count);
        if (tag != null) stack.m_41751_(tag);
        return stack;
    }

    public ItemStack readItem() { return m_130267_(); }
}
