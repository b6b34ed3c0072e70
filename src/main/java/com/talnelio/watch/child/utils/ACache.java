/*
 * get hands out one instance per cache folder path. put turns the value into bytes and write adds
 * the deadline header in front. getAsString and file go through read, which splits off the header
 * and deletes expired or headerless files as it reads them. write and read are synchronized on the
 * instance, so two calls on one ACache never overlap on a file.
 */
package com.talnelio.watch.child.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * A key-value cache on disk, one file per key in the app's cache folder. Every entry is saved for
 * a number of seconds; once that time is over it reads as absent and its file is deleted. A file
 * holds the expiry time in milliseconds, a space, then the value (UTF-8 text, or PNG bytes for a
 * bitmap).
 */
public class ACache {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Instances are keyed by the folder's absolute path, so every context of the same app shares
	 * one instance.
	 */
	private static final Map<String, ACache> instances = new HashMap<String, ACache>();

	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static synchronized ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		ACache cache = instances.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(dir);
			instances.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	public void put(String key, String value, int saveSeconds) {
		write(key, value.getBytes(UTF8), saveSeconds);
	}

	public void put(String key, Bitmap value, int saveSeconds) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect here.
		value.compress(Bitmap.CompressFormat.PNG, 100, out);
		write(key, out.toByteArray(), saveSeconds);
	}

	/**
	 * Null when the key was never saved or its time is over.
	 */
	public String getAsString(String key) {
		byte[] value = read(key);
		return value == null ? null : new String(value, UTF8);
	}

	/**
	 * The entry's file, or null when the key was never saved or its time is over.
	 */
	public File file(String key) {
		// read checks the expiry and may delete the file, so a File is returned only for a live
		// entry; its contents still begin with the deadline header.
		return read(key) == null ? null : newFile(key);
	}

	private File newFile(String key) {
		// The file name is the key's String.hashCode; key "a" gives file 97.
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	private synchronized void write(String key, byte[] value, int saveSeconds) {
		// The 1000L makes the product a long, so a large saveSeconds does not overflow int; saving
		// for 60 seconds at time T gives the deadline T + 60000.
		long deadline = System.currentTimeMillis() + saveSeconds * 1000L;
		// mkdirs runs on every write, so the folder comes back if it has been removed.
		cacheDir.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(newFile(key));
			// A deadline of 1000 and the value "hi" are written as the bytes "1000 hi".
			out.write((deadline + " ").getBytes(UTF8));
			out.write(value);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * The saved value without its expiry header, or null.
	 */
	private synchronized byte[] read(String key) {
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		byte[] data;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			data = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
		// Finds the first space; the header, a decimal long, never contains one.
		int space = 0;
		while (space < data.length && data[space] != ' ') {
			space++;
		}
		long deadline;
		try {
			deadline = Long.parseLong(new String(data, 0, space, UTF8));
		} catch (NumberFormatException e) {
			// An unparsable header counts as deadline 0, which is always past, so the file is
			// deleted below.
			deadline = 0;
		}
		// space == data.length means the file has no separator; in both cases the file is deleted
		// so it is not read again.
		if (space == data.length || System.currentTimeMillis() >= deadline) {
			file.delete();
			return null;
		}
		// The value is everything after the single space: "1000 hi" gives space 4 and a 2-byte
		// value.
		byte[] value = new byte[data.length - space - 1];
		System.arraycopy(data, space + 1, value, 0, value.length);
		return value;
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
