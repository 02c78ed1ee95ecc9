/*
 * Decodes one 32-bit program header's type, file offset, virtual address and memory size from its
 * 4-byte words.
 */
package nativelib.loader.parser.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32ProgramHeader extends ProgramHeader {
    public Elf32ProgramHeader(ElfReader store, ElfFile file, long index) throws IOException {
        ByteBuffer wrapper = ByteBuffer.allocate(4);
        wrapper.order(file.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // Example: a table at 52 with 32-byte entries puts index 2 at 116, so memory size is read
        // at 136.
        long offset = file.programHeaderOffset + index * file.programHeaderEntrySize;
        type = store.readInt(wrapper, offset + 0*4);
        this.offset = store.readInt(wrapper, offset + 1*4);
        virtualAddress = store.readInt(wrapper, offset + 2*4);
        memorySize = store.readInt(wrapper, offset + 5*4);
    }
}
