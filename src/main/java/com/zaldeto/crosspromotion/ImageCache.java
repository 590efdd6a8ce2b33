package com.zaldeto.crosspromotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Promotion images, kept as files in the app's cache dir.
 */
public class ImageCache {

	private static File cacheDir;

	public static void init(Context ctx) {
		cacheDir = new File(ctx.getCacheDir(), "crosspromotion");
		cacheDir.mkdirs();
	}

	public static boolean contains(String path) {
		return new File(cacheDir, path).isFile();
	}

	/**
	 * write the stream to a temporary file, then rename it, so that a half
	 * written image is never found
	 */
	public static void save(String path, InputStream in) throws IOException {
		File tmp = new File(cacheDir, path + ".tmp");
		try {
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		if (!tmp.renameTo(new File(cacheDir, path))) {
			throw new IOException("Can not save image " + path);
		}
	}

	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(new File(cacheDir, path).getPath());
	}
}
