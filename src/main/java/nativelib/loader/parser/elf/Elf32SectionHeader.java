/*
 * Reads only the info field of a 32-bit section header, its eighth 4-byte word. Example: a table
 * at 1000 with 40-byte entries reads index 3's info at 1148.
 */
package nativelib.loader.parser.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32SectionHeader extends SectionHeader {
    public Elf32SectionHeader(ElfReader store, ElfFile file, int index) throws IOException {
        ByteBuffer wrapper = ByteBuffer.allocate(4);
        wrapper.order(file.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        long offset = file.sectionHeaderOffset + index * file.sectionHeaderEntrySize;
        info = store.readInt(wrapper, offset + 7*4);
    }
}
