package nativelib.loader.parser.elf;

import java.io.IOException;

/**
 * Header fields are filled by the 32- or 64-bit constructor and then used to locate entries.
 */
public abstract class ElfFile {
    public boolean bigEndian;
    public long programHeaderOffset;
    public int programHeaderEntrySize;
    public int programHeaderCount;
    public int sectionHeaderEntrySize;
    public long sectionHeaderOffset;

    public abstract SectionHeader readSectionHeader(int index) throws IOException;
    public abstract ProgramHeader readProgramHeader(long index) throws IOException;
    /**
     * index is the file offset of the dynamic table and i is the entry number within it.
     */
    public abstract ElfDynamic readDynamic(long index, int i) throws IOException;
}
