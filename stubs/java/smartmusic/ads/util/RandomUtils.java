// Stand-in for the ad library's random helper, which is not served.
package smartmusic.ads.util;

import java.util.Random;

public class RandomUtils {
    private static final Random random = new Random();

    /** A random int from min (inclusive) to max (exclusive). */
    public static int nextInt(int min, int max) {
        return min + random.nextInt(max - min);
    }
}
