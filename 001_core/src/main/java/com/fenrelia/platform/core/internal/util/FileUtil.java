/*
 * Static helpers that work on absolute paths. Reads and writes hold the whole file in one byte
 * array, and only writeFile throws; the other helpers swallow their failures.
 */
package com.fenrelia.platform.core.internal.util;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files on the external storage (the SD card), by absolute path.
 */
public class FileUtil {

	/**
	 * True when the external storage is mounted for reading and writing.
	 */
	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * True when a file or folder is at path; false for a null path.
	 */
	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Creates an empty file at path, with any missing parent folders. flag is the kind to create;
	 * every caller passes 1, a file.
	 */
	public static void createFile(String path, int flag) {
		File file = new File(path);
		// mkdirs creates any missing folders; createNewFile then leaves an existing file
		// untouched.
		file.getParentFile().mkdirs();
		try {
			file.createNewFile();
		} catch (IOException e) {
			// The failure is printed, not thrown, so the caller sees no error.
			e.printStackTrace();
		}
	}

	public static void deleteFile(String path) {
		// The result of delete is dropped, so a missing file is not an error.
		new File(path).delete();
	}

	/**
	 * The entries of a folder; null when dirPath is no folder.
	 */
	public static File[] listFiles(String dirPath) {
		return new File(dirPath).listFiles();
	}

	/**
	 * The whole file, or null when it can't be read.
	 */
	public static byte[] readFile(String path) {
		File file = new File(path);
		// The array is sized before the file is opened; a missing file has length 0, then fails to
		// open and gives null.
		byte[] data = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(data);
			return data;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Replaces the file's content with data.
	 */
	public static void writeFile(String path, byte[] data) throws IOException {
		// try-with-resources closes the stream even when the write fails, and the exception then
		// reaches the caller.
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(data);
		}
	}
}
