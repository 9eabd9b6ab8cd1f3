/*
 * Blurs a bitmap by running a one-dimensional sliding-window mean twice, transposing the pixel
 * array on each pass so the same row routine covers both directions. The result is a new ARGB_8888
 * bitmap of the source size; the source is only read.
 */
package pony.games360apps.timepassword.lockscreen.unicorn.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * A box blur in plain Java: each pixel becomes the mean of the pixels within radius, first along
 * the rows, then along the columns.
 */
public class BitmapBlur {

	public static Bitmap blur(Context context, Bitmap source, int radius) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		// Each pass writes its result transposed, so the second pass blurs the columns and turns
		// the picture back.
		pixels = blurRowsTransposed(blurRowsTransposed(pixels, width, height, radius), height, width, radius);
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int[] blurRowsTransposed(int[] in, int width, int height, int radius) {
		int[] out = new int[width * height];
		long[] sum = new long[4];
		for (int y = 0; y < height; y++) {
			Arrays.fill(sum, 0);
			// first and last bound the window, which is clipped at both ends of the row, so its
			// size varies. With width 5 and radius 1, x 0 holds pixels 0 to 1 (count 2) and x 2
			// holds pixels 1 to 3 (count 3).
			int first = 0, last = -1;
			for (int x = 0; x < width; x++) {
				while (last < Math.min(width - 1, x + radius)) {
					add(sum, in[y * width + ++last], 1);
				}
				while (first < x - radius) {
					add(sum, in[y * width + first++], -1);
				}
				int count = last - first + 1;
				int color = 0;
				for (int channel = 0; channel < 4; channel++) {
					// Channel 0 is the top byte, alpha, so shifting left by 8 per channel rebuilds
					// the ARGB order that add takes apart; integer division floors each mean.
					color = color << 8 | (int) (sum[channel] / count);
				}
				out[x * height + y] = color;
			}
		}
		return out;
	}

	private static void add(long[] sum, int color, int sign) {
		for (int channel = 0; channel < 4; channel++) {
			sum[channel] += sign * ((color >>> (24 - 8 * channel)) & 0xff);
		}
	}
}
