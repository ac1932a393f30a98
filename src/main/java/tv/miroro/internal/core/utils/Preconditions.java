/*
 * Throws on a null reference or a false argument check; checkNotNull returns its argument so it
 * can be used inline.
 */
package tv.miroro.internal.core.utils;

public class Preconditions {

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
