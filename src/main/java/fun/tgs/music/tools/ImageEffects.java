package fun.tgs.music.tools;

import android.graphics.Bitmap;

/**
 * Bitmap effects for the player background.
 */
public class ImageEffects {

    /**
     * @return a blurred copy of src: a box blur over (2 * radius + 1) pixels, across then down
     */
    public static Bitmap blur(Bitmap src, int radius) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        int[] across = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        // The first pass goes along each row: height lines of width pixels, with lines width apart
        // and pixels 1 apart. Its output goes into across.
        boxBlur(pixels, across, height, width, width, 1, radius);
        boxBlur(across, pixels, width, height, 1, width, radius);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each channel of every pixel with its neighbours on the same line, clamped at the
     * line's ends. Line l starts at l * lineStep; pixels on it are step apart.
     */
    private static void boxBlur(int[] in, int[] out, int lines, int length, int lineStep,
                                int step, int radius) {
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    int p = in[l * lineStep + Math.min(length - 1, Math.max(0, i + k)) * step];
                    // The unsigned shift keeps alpha positive; a signed shift would make any alpha
                    // from 128 up negative.
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                }
                // The full window is the divisor even at the ends, because clamped indexes count
                // the edge pixel again. Radius 2 averages 5 samples, and radius 0 copies.
                int n = 2 * radius + 1;
                out[l * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
    }
}
