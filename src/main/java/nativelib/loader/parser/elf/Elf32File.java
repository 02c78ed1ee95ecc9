/*
 * Reads the 32-bit ELF header from an ElfReader in the file's byte order and builds 32-bit section
 * header, program header and dynamic entry readers on demand. The constructor fills the shared
 * ElfFile fields those readers use to locate their tables, so it must complete before any read
 * method is called.
 */
package nativelib.loader.parser.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32File extends ElfFile {
    private final ElfReader store;

    public Elf32File(boolean bigEndian, ElfReader store) throws IOException {
        this.bigEndian = bigEndian;
        this.store = store;

        // Four bytes covers the widest field read from the 32-bit header.
        ByteBuffer wrapper = ByteBuffer.allocate(4);
        wrapper.order(this.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // Header fields at fixed offsets; some are read but not stored
        store.readShort(wrapper, 0x10);
        // Offsets follow the 32-bit ELF header layout, where 0x1C and 0x20 hold 4-byte program and
        // section table offsets.
        programHeaderOffset = store.readInt(wrapper, 0x1C);
        sectionHeaderOffset = store.readInt(wrapper, 0x20);
        programHeaderEntrySize = store.readShort(wrapper, 0x2A);
        programHeaderCount = store.readShort(wrapper, 0x2C);
        sectionHeaderEntrySize = store.readShort(wrapper, 0x2E);
        store.readShort(wrapper, 0x30);
        store.readShort(wrapper, 0x32);
    }

    @Override
    public SectionHeader readSectionHeader(int index) throws IOException {
        return new Elf32SectionHeader(store, this, index);
    }

    @Override
    public ProgramHeader readProgramHeader(long index) throws IOException {
        return new Elf32ProgramHeader(store, this, index);
    }

    @Override
    public ElfDynamic readDynamic(long tableOffset, int entry) throws IOException {
        return new Elf32Dynamic(store, this, tableOffset, entry);
    }
}
