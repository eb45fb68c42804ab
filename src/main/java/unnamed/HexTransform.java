package unnamed;

import kotlin.jvm.functions.Function1;

/** Writes a byte as lowercase hex, left-padded with zeros to the given number of digits. */
public final class HexTransform implements Function1<Byte, CharSequence> {
    private final String format;

    public HexTransform(final int digits) {
        this.format = "%0" + digits + "x";
    }

    @Override
    public CharSequence invoke(final Byte value) {
        return String.format(format, value & 0xff);
    }
}
