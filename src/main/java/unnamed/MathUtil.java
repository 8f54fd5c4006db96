/*
 * Fills sine and cosine tables for whole degrees, scaled by 1024 and rounded. The tables are
 * filled only by the constructor, so an instance must be built before sin, cos or tan are used.
 */
package unnamed;

/**
 * Sine and cosine tables per degree, scaled by 1024.
 */
public class MathUtil {
    public static int[] sinTable = new int[360];
    public static int[] cosTable = new int[360];

    public MathUtil() {
        for (int i = 0; i < 360; i++) {
            double r = Math.toRadians(i);
            sinTable[i] = (int) Math.floor(Math.sin(r) * 1024 + 0.5);
            cosTable[i] = (int) Math.floor(Math.cos(r) * 1024 + 0.5);
        }
    }

    private static int wrap(int deg) {
        // Any angle maps into 0..359, so -30 gives 330 and 725 gives 5.
        deg %= 360;
        return deg < 0 ? deg + 360 : deg;
    }

    public static int sin(int deg) {
        return sinTable[wrap(deg)];
    }

    public static int cos(int deg) {
        return cosTable[wrap(deg)];
    }

    /** Tangent scaled by 1024. */
    public static int tan(int deg) {
        int c = cos(deg);
        // At 90 and 270 degrees the cosine is 0, so Integer.MAX_VALUE >> 10 is returned instead of
        // dividing.
        return c == 0 ? Integer.MAX_VALUE >> 10 : (sin(deg) << 10) / c;
    }

    public static int log2(int n) {
        int r = 0;
        while (n > 1) {
            n >>= 1;
            r++;
        }
        return r;
    }
}
