/*
 * Fails with an IllegalArgumentException that has no message when a precondition is false.
 */
package unnamed;

public class Checks {
    public static void require(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }
}
