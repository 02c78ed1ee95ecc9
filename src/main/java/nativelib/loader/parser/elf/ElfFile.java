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
     * Reads entry number entry of the dynamic table that starts at file offset tableOffset.
     */
    public abstract ElfDynamic readDynamic(long tableOffset, int entry) throws IOException;
}
