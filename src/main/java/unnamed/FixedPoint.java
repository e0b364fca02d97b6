package unnamed;

/**
 * 16.16 fixed-point arithmetic, where 65536 is 1.0.
 */
public final class FixedPoint {

    public static int mul(int a, int b) {
        return (int) (((long) a * b) >> 16);
    }

}
