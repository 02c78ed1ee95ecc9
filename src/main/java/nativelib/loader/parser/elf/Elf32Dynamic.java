package nativelib.loader.parser.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32Dynamic extends ElfDynamic {

    public Elf32Dynamic(ElfReader store, ElfFile file, long index, int i) throws IOException {
        ByteBuffer wrapper = ByteBuffer.allocate(4);
        wrapper.order(file.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // Each 32-bit entry is 8 bytes, with the value 4 bytes after the tag. Example: i = 3 gives
        // the tag at index + 24 and the value at index + 28.
        tag = store.readInt(wrapper, index + i*(4+4));
        value = store.readInt(wrapper, index + i*(4+4) + 4);
    }
}
