package com.zaldeto.crosspromotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageUtils {

	/**
	 * the cache file name of an image url
	 */
	public static String getImagePath(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * load a bitmap from the app's assets, null when absent
	 */
	public static Bitmap loadBitmap(Context ctx, String path) {
		try {
			return decodeStream(ctx.getAssets().open(path));
		} catch (IOException ex) {
			return null;
		}
	}

	/**
	 * decode a bitmap and close its stream, null when the stream is absent
	 */
	public static Bitmap decodeStream(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * scale a size designed for the base length to the actual length
	 */
	public static int scaleSize(int size, int base, int actual) {
		return size * actual / base;
	}

	public static int dpToPx(Context ctx, float dp) {
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5F);
	}
}
