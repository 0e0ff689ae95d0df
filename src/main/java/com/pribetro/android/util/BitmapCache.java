package com.pribetro.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapCache implements ImageLoader.ImageCache {
	private final DiskLruCache mDiskLruCache;

	/**
	 * Max images cached per key of the image URL.
	 */
	private final static int MAX_CACHE_ITEMS_PER_KEY = 1;

	/** Cache size - 8MB */
	private final static long MAX_SIZE = 8 * 1024 * 1024;

	/** Directory name for cache */
	private static final String CACHE_DIR = "lruImageCache";
	
	
	/**
	 * Instantiates bitmap cache.
	 * 
	 * @param context
	 *            Context reference
	 * @throws IOException
	 *             Thrown if the cache directory is unavailable or the cache can't be opened
	 */
	
	public BitmapCache(final Context context) throws IOException {
		final File cacheDir = context.getCacheDir();
		if (cacheDir != null) {
			final String diskCachePath = cacheDir.getPath();
			final File diskCacheDir = new File(diskCachePath + File.separator
					+ CACHE_DIR);
			// This stays 0 if the package lookup fails. DiskLruCache drops stored entries when
			// this version differs from the one on disk, so an app update empties the cache.
			int appVersion = 0;
			try {
				final PackageManager packageManager = context
						.getPackageManager();
				if (packageManager != null) {
					PackageInfo info;

					info = context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0);
					appVersion = info.versionCode;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Holds at most 8 MB (8,388,608 bytes), with one value per key, read and written at
			// index 0.
			mDiskLruCache = DiskLruCache.open(diskCacheDir, appVersion,
					MAX_CACHE_ITEMS_PER_KEY, MAX_SIZE);
		} else {
			throw new IOException("Can't get app cache directory!");
		}
	}
	
	/**
	 * Get bitmap from cache.
	 * 
	 * @param url
	 *            Key of the cache. e.g. image URL.
	 */
	
	@Override
	public final Bitmap getBitmap(final String url) {
		DiskLruCache.Snapshot snapshot = null;
		Bitmap bitmap = null;
		try {
			// The key is the URL's hashCode as a decimal string, for example "-1234", so two URLs
			// with equal hashes share one entry. A null url throws NullPointerException.
			snapshot = mDiskLruCache.get(String.valueOf(url.hashCode()));
			if (snapshot == null) {
				return null;
			}
			// This is null when the stored bytes don't decode. The snapshot is closed in every
			// path.
			bitmap = BitmapFactory.decodeStream(snapshot.getInputStream(0));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}
		return bitmap;
	}

	/**
	 * Put bitmap to cache.
	 * 
	 * @param url
	 *            Key of the cache. e.g. image URL.
	 * @param bitmap
	 *            Bitmap to be put into cache
	 */
	
	@Override
	public final void putBitmap(final String url, final Bitmap bitmap) {
		DiskLruCache.Editor editor = null;
		OutputStream outputStream = null;
		try {
			editor = mDiskLruCache.edit(String.valueOf(url
					.hashCode()));
			// DiskLruCache returns null while another edit of the same key is open, so this bitmap
			// is then not stored.
			if (editor == null) {
				return;
			}
			outputStream = new BufferedOutputStream(
					editor.newOutputStream(0), 2 * 1024 /* 2 KB buffer */);
			// JPEG at quality 80 drops any alpha channel. The entry is committed only if
			// compression succeeds and the stream is closed; otherwise it is aborted so no partial
			// file stays.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)) {
				outputStream.close();
				mDiskLruCache.flush();
				editor.commit();
			} else {
				editor.abort();
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (editor != null) {
				try {
					editor.abort();
				} catch (IOException ignored) {
					ignored.printStackTrace();
				}
			} 
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ignored) {
					ignored.printStackTrace();
				}
			}
		}
	}
}
