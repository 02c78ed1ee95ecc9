/*
 * Reads only the info field of a 64-bit section header, 44 bytes in, after 40 bytes of earlier
 * fields and the 4-byte link word. Example: a table at 2000 with 64-byte entries reads index 2 at
 * 2172.
 */
package nativelib.loader.parser.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64SectionHeader extends SectionHeader {

    public Elf64SectionHeader(ElfReader store, ElfFile file, int index) throws IOException {
        ByteBuffer wrapper = ByteBuffer.allocate(8);
        wrapper.order(file.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        long offset = file.sectionHeaderOffset + index * file.sectionHeaderEntrySize;
        info = store.readInt(wrapper, offset + 5*8 + 4);
    }
}
