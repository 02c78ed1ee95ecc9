/*
 * Decodes one 64-bit program header; its type is a 4-byte word at the start, and the 8-byte fields
 * read here begin at byte 8.
 */
package nativelib.loader.parser.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64ProgramHeader extends ProgramHeader {

    public Elf64ProgramHeader(ElfReader store, ElfFile file, long index) throws IOException {
        ByteBuffer wrapper = ByteBuffer.allocate(8);
        wrapper.order(file.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // Example: a table at 64 with 56-byte entries puts index 1 at 120, with memory size at
        // 160.
        long offset = file.programHeaderOffset + index * file.programHeaderEntrySize;
        type = store.readInt(wrapper, offset + 0);
        this.offset = store.readLong(wrapper, offset + 1*8);
        virtualAddress = store.readLong(wrapper, offset + 2*8);
        memorySize = store.readLong(wrapper, offset + 5*8);
    }
}
