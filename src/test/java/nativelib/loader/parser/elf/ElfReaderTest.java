/*
 * Tests the ELF readers on real shared objects of both classes and on a small raw file. ElfReader
 * opens a file and reads unsigned fields at given offsets, in the byte order of the buffer it is
 * passed. Elf32File or Elf64File is chosen from the identification bytes and reads headers through
 * that reader. needed follows the dynamic linking data: from the program headers to the dynamic
 * segment, from its entries to the needed names and the string table, then from the table's
 * virtual address back to a file offset.
 */
package nativelib.loader.parser.elf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.EOFException;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ElfReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsSharedObjectsOfBothClasses() throws Exception {
        // rootbeer-lib's JNI library, unpacked from its aar by the build: x86 (ELF32) and x86_64 (ELF64).
        Properties config = new Properties();
        // The build writes this properties file, and the aar directory lies two levels above the
        // resource APK it names.
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        File jni = new File(new File(config.getProperty("android_resource_apk")).getParentFile().getParentFile(),
                "aar/main/com.scottyab.rootbeer-lib-0.1.0/jni");
        // The program header table starts right after the 52- or 64-byte ELF header, with 32- or
        // 56-byte entries, and section header entries are 40 or 64 bytes.
        check(new File(jni, "x86/libtoolChecker.so"), Elf32File.class, 52, 32, 3272, 40);
        check(new File(jni, "x86_64/libtoolChecker.so"), Elf64File.class, 64, 56, 4048, 64);
    }

    private static void check(File so, Class<?> type, long programHeaderOffset, int programHeaderSize,
            long sectionHeaderOffset, int sectionHeaderSize) throws Exception {
        // The whole file is also read into an array so that the identification bytes and the
        // strings can be taken from it directly.
        byte[] bytes = Files.readAllBytes(so.toPath());
        try (ElfReader reader = new ElfReader(so)) {
            ElfFile elf = open(reader, bytes);
            assertEquals(type, elf.getClass());
            assertEquals(programHeaderOffset, elf.programHeaderOffset);
            assertEquals(programHeaderSize, elf.programHeaderEntrySize);
            assertEquals(10, elf.programHeaderCount);
            assertEquals(sectionHeaderOffset, elf.sectionHeaderOffset);
            assertEquals(sectionHeaderSize, elf.sectionHeaderEntrySize);
            // The needed libraries are expected in the order of their entries in the dynamic
            // segment.
            assertEquals(Arrays.asList("libandroid.so", "liblog.so", "libm.so", "libdl.so", "libc.so"), needed(elf, bytes));
            // Section 3 is .dynsym; its info is the index of the first global symbol, after the null one.
            assertEquals(1, elf.readSectionHeader(3).info);
        }
    }

    @Test
    public void readsFieldsInTheBufferOrderAndStopsAtTheEnd() throws Exception {
        File f = tmp.newFile("be.bin");
        // Ten bytes in all, so a 4-byte read at offset 8 is two bytes short.
        Files.write(f.toPath(), new byte[] {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0, (byte) 0xFF, (byte) 0xFE});
        ByteBuffer big = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);
        try (ElfReader reader = new ElfReader(f)) {
            assertEquals(0x1234, reader.readShort(big, 0));
            // 0x9ABCDEF0 is compared as a long, so the int read must not be sign-extended.
            assertEquals(0x9ABCDEF0L, reader.readInt(big, 4));
            assertEquals(0x123456789ABCDEF0L, reader.readLong(big, 0));
            // Two bytes only, though the buffer holds eight, and unsigned.
            assertEquals(0xFFFE, reader.readShort(big, 8));
            // The same first four bytes read in little-endian order come out reversed.
            assertEquals(0x78563412L, reader.readInt(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN), 0));
            try {
                reader.readInt(big, 8);
                fail("read past the end");
            } catch (EOFException expected) {
            }
        }
    }

    private static ElfFile open(ElfReader reader, byte[] ident) throws Exception {
        // Byte 5 of the identification is the data encoding, where 2 means big-endian, and byte 4
        // is the class, where 1 means 32-bit.
        boolean bigEndian = ident[5] == 2;
        return ident[4] == 1 ? new Elf32File(bigEndian, reader) : new Elf64File(bigEndian, reader);
    }

    /** Names in DT_NEEDED entries of the PT_DYNAMIC segment, the string table located via PT_LOAD. */
    private static List<String> needed(ElfFile elf, byte[] bytes) throws Exception {
        ProgramHeader dynamic = null;
        List<ProgramHeader> loads = new ArrayList<>();
        for (int i = 0; i < elf.programHeaderCount; i++) {
            ProgramHeader header = elf.readProgramHeader(i);
            // Type 2 is PT_DYNAMIC and type 1 is PT_LOAD; if there are several dynamic headers,
            // the last one is kept.
            if (header.type == 2) dynamic = header;
            else if (header.type == 1) loads.add(header);
        }
        assertNotNull("PT_DYNAMIC", dynamic);
        List<Long> nameOffsets = new ArrayList<>();
        long strtab = -1;
        // Dynamic entries run until the DT_NULL tag 0; tag 1 is DT_NEEDED, whose value is an
        // offset into the string table, and tag 5 is DT_STRTAB, whose value is a virtual address.
        for (int i = 0; ; i++) {
            ElfDynamic entry = elf.readDynamic(dynamic.offset, i);
            if (entry.tag == 0) break;
            if (entry.tag == 1) nameOffsets.add(entry.value);
            if (entry.tag == 5) strtab = entry.value;
        }
        long strtabOffset = -1;
        for (ProgramHeader load : loads) {
            // Maps the address to the file through the load segment that contains it; for example,
            // strtab 0x1200 in a segment at virtual address 0x1000 and file offset 0x800 gives
            // 0xA00.
            if (load.virtualAddress <= strtab && strtab < load.virtualAddress + load.memorySize) {
                strtabOffset = strtab - load.virtualAddress + load.offset;
            }
        }
        assertTrue("DT_STRTAB in a PT_LOAD segment", strtabOffset >= 0);
        List<String> names = new ArrayList<>();
        for (long nameOffset : nameOffsets) {
            // Each name is NUL-terminated, so the loop stops at the zero byte and the bytes before
            // it are decoded as ASCII.
            int start = (int) (strtabOffset + nameOffset), end = start;
            while (bytes[end] != 0) end++;
            names.add(new String(bytes, start, end - start, StandardCharsets.US_ASCII));
        }
        return names;
    }
}
