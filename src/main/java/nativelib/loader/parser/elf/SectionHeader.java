/*
 * Section header data kept by both decoders: only the info field, as a long.
 */
package nativelib.loader.parser.elf;

public abstract class SectionHeader {
    public long info;
}
