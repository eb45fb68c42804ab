package unnamed;

/** Raises an error with the message. */
public final class Errors {
    public static void error(final String message) {
        throw new IllegalStateException(message);
    }
}
