/*
 * Blurs a mutable ARGB_8888 copy of the bitmap by running a separable box blur twice. Each run
 * averages along rows and then along columns, ping-ponging between the pix and tmp arrays before
 * the result is written back.
 */
package cn.com.evsaria.yun.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片模糊：对位图做两遍盒式模糊（先横后纵，滑动窗口求和），返回新的位图，原图不变。应在子线程调用。
 */
public class Blur {

	public static Bitmap fastblur(Context context, Bitmap source, int radius) {
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		// A radius below 1 returns the copy unblurred.
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pix, tmp, w, h, radius, true);
			// The column pass writes back into pix, so after both rounds the result is in pix.
			boxBlur(tmp, pix, w, h, radius, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** One box pass along rows (horizontal) or columns, edges clamped. */
	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		// This is the window width. With r = 2, five pixels are averaged.
		int div = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int base = horizontal ? line * w : line;
			int a = 0, rs = 0, gs = 0, bs = 0;
			// This primes the window centred on index 0. Indices off the edge are clamped, so with
			// r = 2 the first pixel is counted three times.
			for (int i = -r; i <= r; i++) {
				int p = in[base + Math.min(Math.max(i, 0), len - 1) * step];
				// Alpha uses >>> so that its high bit does not make the sum negative.
				a += p >>> 24; rs += (p >> 16) & 0xff; gs += (p >> 8) & 0xff; bs += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				// Integer division truncates each channel's average.
				out[base + i * step] = ((a / div) << 24) | ((rs / div) << 16) | ((gs / div) << 8) | (bs / div);
				// This slides the window one step: it adds the clamped pixel entering at i + r + 1
				// and removes the one leaving at i - r.
				int p = in[base + Math.min(i + r + 1, len - 1) * step];
				int q = in[base + Math.max(i - r, 0) * step];
				a += (p >>> 24) - (q >>> 24);
				rs += ((p >> 16) & 0xff) - ((q >> 16) & 0xff);
				gs += ((p >> 8) & 0xff) - ((q >> 8) & 0xff);
				bs += (p & 0xff) - (q & 0xff);
			}
		}
	}
}
