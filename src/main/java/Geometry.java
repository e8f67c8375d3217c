/**
 * Integer geometry helpers.
 */
public final class Geometry {
    /** Integer square root, rounded down; 0 for values below 1. */
    public static int sqrt(int value) {
        if (value <= 0)
            return 0;
        int root = value;
        int next = (root + 1) / 2;
        // Newton steps shrink the guess until it no longer falls.
        while (next < root) {
            root = next;
            next = (root + value / root) / 2;
        }
        return root;
    }
}
