/*
 * Rounds up to an int; results beyond the int range saturate.
 */
package unnamed;

public class Numbers {
    public static int ceil(float value) {
        return (int) Math.ceil(value);
    }
}
