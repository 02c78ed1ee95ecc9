/*
 * Holds one dynamic table entry's tag and value; 32-bit entries are widened into the same long
 * fields.
 */
package nativelib.loader.parser.elf;

public abstract class ElfDynamic {
    public long tag;
    public long value;
}
