// Stand-in of Minecraft's FriendlyByteBuf for this mod: reads and writes a netty ByteBuf.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

public class FriendlyByteBuf {
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf buf) {
        this.buf = buf;
    }

    public FriendlyByteBuf writeInt(int value) { buf.writeInt(value); return this; }

    public int readInt() { return buf.readInt(); }

    public FriendlyByteBuf writeBoolean(boolean value) { buf.writeBoolean(value); return this; }

    public boolean readBoolean() { return buf.readBoolean(); }

    /** writeVarInt: 7 bits a byte, low bits first, high bit set while more follow */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** writeUtf: VarInt byte length, then UTF-8 */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // Throws IllegalArgumentException where Minecraft's writeUtf throws an EncoderException.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (" + s.length() + " > " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    /** readUtf */
    public String m_130136_(int maxLength) {
        int len = m_130242_();
        // Failures here are IllegalStateException, where Minecraft's readUtf throws a
        // DecoderException.
        if (len < 0 || len > maxLength * 3) throw new IllegalStateException("String too long: " + len + " bytes");
        if (len > buf.readableBytes()) throw new IllegalStateException("String past the end of the buffer");
        byte[] bytes = new byte[len];
        buf.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("String too long: " + s.length() + " > " + maxLength);
        return s;
    }

    /** writeByteArray: VarInt length, then the bytes */
    public FriendlyByteBuf m_130087_(byte[] bytes) {
        m_130130_(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    /** readByteArray */
    public byte[] m_130101_(int maxSize) {
        int len = m_130242_();
        if (len < 0 || len > maxSize) throw new IllegalStateException("ByteArray too big: " + len + " > " + maxSize);
        byte[] bytes = new byte[len];
        buf.readBytes(bytes);
        return bytes;
    }
}
