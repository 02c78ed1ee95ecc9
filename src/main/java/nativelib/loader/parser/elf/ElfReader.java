/*
 * Reads unsigned 16-bit and 32-bit fields and signed 64-bit fields from a file at absolute
 * offsets, using positional reads on a FileChannel. The caller supplies and reuses a ByteBuffer.
 */
package nativelib.loader.parser.elf;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads fixed-size fields of an ELF file at absolute offsets. The caller's buffer gives the byte
 * order; only the first 2, 4 or 8 bytes of it are used, whatever its capacity.
 */
public class ElfReader implements Closeable {
    private final FileChannel channel;

    public ElfReader(File file) throws IOException {
        channel = new FileInputStream(file).getChannel();
    }

    /**
     * Masking turns the signed short into 0 to 65535. Two bytes of 0xFF read as 65535, not -1.
     */
    public int readShort(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 2);
        return buffer.getShort() & 0xFFFF;
    }

    public long readInt(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 4);
        return buffer.getInt() & 0xFFFFFFFFL;
    }

    public long readLong(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 8);
        return buffer.getLong();
    }

    private void read(ByteBuffer buffer, long offset, int length) throws IOException {
        buffer.clear();
        // limit throws IllegalArgumentException when length exceeds the capacity, so the buffer
        // must hold at least 8 bytes for readLong.
        buffer.limit(length);
        long position = offset;
        while (buffer.hasRemaining()) {
            // A positional read leaves the channel's own position unchanged. One call may fill
            // only part of the buffer, so the loop moves the position on by the count read until
            // all bytes are read.
            int read = channel.read(buffer, position);
            if (read < 0) {
                throw new EOFException("ELF file ends before offset " + (offset + length));
            }
            position += read;
        }
        // flip makes the bytes just read available to the following get, starting at index 0.
        buffer.flip();
    }

    @Override
    public void close() throws IOException {
        channel.close();
    }
}
