/*
 * Program header fields shared by the 32- and 64-bit decoders, stored as long for both widths.
 */
package nativelib.loader.parser.elf;

public abstract class ProgramHeader {
    public long type;
    public long offset;

    public long virtualAddress;

    public long memorySize;
}
