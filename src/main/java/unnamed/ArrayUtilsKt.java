package unnamed;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

public final class ArrayUtilsKt {
    // Kotlin's joinToString of all the bytes; mask 30 leaves prefix, postfix, limit and truncated at their defaults.
    public static String joinToString(final byte[] bytes, final CharSequence separator,
                                      final Function1<? super Byte, ? extends CharSequence> transform, final int mask) {
        return ArraysKt.joinToString(bytes, separator, "", "", -1, "...", transform);
    }
}
