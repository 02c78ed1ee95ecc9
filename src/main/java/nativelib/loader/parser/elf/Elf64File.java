/*
 * Reads the 64-bit ELF header in the file's byte order, where table offsets are 8 bytes wide and
 * sit later than in the 32-bit header, and builds 64-bit header and dynamic entry readers. The
 * constructor must finish first, because those readers take their table offsets and entry sizes
 * from the fields it sets.
 */
package nativelib.loader.parser.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64File extends ElfFile {
    private final ElfReader store;

    public Elf64File(boolean bigEndian, ElfReader store) throws IOException {
        this.bigEndian = bigEndian;
        this.store = store;

        // Eight bytes so readLong can fill the two table offset fields.
        ByteBuffer wrapper = ByteBuffer.allocate(8);
        wrapper.order(this.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // Header fields at fixed offsets; some are read but not stored
        store.readShort(wrapper, 0x10);
        programHeaderOffset = store.readLong(wrapper, 0x20);
        sectionHeaderOffset = store.readLong(wrapper, 0x28);
        programHeaderEntrySize = store.readShort(wrapper, 0x36);
        programHeaderCount = store.readShort(wrapper, 0x38);
        sectionHeaderEntrySize = store.readShort(wrapper, 0x3A);
        store.readShort(wrapper, 0x3C);
        store.readShort(wrapper, 0x3E);
    }

    @Override
    public SectionHeader readSectionHeader(int index) throws IOException {
        return new Elf64SectionHeader(store, this, index);
    }

    @Override
    public ProgramHeader readProgramHeader(long index) throws IOException {
        return new Elf64ProgramHeader(store, this, index);
    }

    @Override
    public ElfDynamic readDynamic(long tableOffset, int entry) throws IOException {
        return new Elf64Dynamic(store, this, tableOffset, entry);
    }
}
