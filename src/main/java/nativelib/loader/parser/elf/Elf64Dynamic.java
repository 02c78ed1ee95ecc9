package nativelib.loader.parser.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64Dynamic extends ElfDynamic {

    public Elf64Dynamic(ElfReader store, ElfFile file, long tableOffset, int entry) throws IOException {
        ByteBuffer wrapper = ByteBuffer.allocate(8);
        wrapper.order(file.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // Each 64-bit entry is 16 bytes, with the value 8 bytes after the tag. Example: entry 3
        // has the tag at tableOffset + 48 and the value at tableOffset + 56.
        tag = store.readLong(wrapper, tableOffset + entry*(8+8));
        value = store.readLong(wrapper, tableOffset + entry*(8+8) + 8);
    }
}
