package nativelib.loader.parser.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32Dynamic extends ElfDynamic {

    public Elf32Dynamic(ElfReader store, ElfFile file, long tableOffset, int entry) throws IOException {
        ByteBuffer wrapper = ByteBuffer.allocate(4);
        wrapper.order(file.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // Each 32-bit entry is 8 bytes, with the value 4 bytes after the tag. Example: entry 3 has
        // the tag at tableOffset + 24 and the value at tableOffset + 28.
        tag = store.readInt(wrapper, tableOffset + entry*(4+4));
        value = store.readInt(wrapper, tableOffset + entry*(4+4) + 4);
    }
}
