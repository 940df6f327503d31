/*
 * Shrinks, saves, loads and checks bitmaps kept in folders on external storage. The folder paths
 * come from the static fields of Parameter. saveBitmap writes under HomeDir, while getBitmap and
 * pictureIntact look under ImageDir. pictureIntact compares a file's length with the byte count
 * written in its name.
 */
package com.privebex.autotribe.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class HandleBitmap {

	// Scales the bitmap down, keeping the aspect ratio, until it fits the given size
	// when it exceeds it; otherwise returns it unchanged.
	public static Bitmap zoomBitmap(Bitmap bm, int newWidth, int newHeight) {
		// Scales by the smaller of the two side ratios, so both sides end within their bounds.
		// For example, 2000x1000 with 500x500 gives n = 0.25 and a 500x250 result.
		Bitmap bmResult = null;
		if (bm.getWidth() > newWidth || bm.getHeight() > newHeight) {
			float n = Math.min(((float) newWidth) / bm.getWidth(), ((float) newHeight) / bm.getHeight());
			Matrix matrix = new Matrix();
			matrix.postScale(n, n);
			bmResult = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} else {
			bmResult = bm;
		}
		return bmResult;
	}

	/**
	 * Compresses the bitmap to JPEG at quality 80 in memory, then writes it as bitName under
	 * HomeDir, creating the folder if needed; returns the file path, or null when any step throws.
	 */
	public static String saveBitmap(Bitmap image, String bitName) {
		String results = null;
		FileOutputStream fileos = null;
		BufferedOutputStream bufferos = null;
		ByteArrayOutputStream outstream = null;
		try {
			outstream = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 80, outstream);
			byte[] bytes = outstream.toByteArray();
			String fileDir = Environment.getExternalStorageDirectory() + Parameter.HomeDir;
			File file = new File(fileDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(fileDir, bitName);
			file.delete();
			if (!file.exists()) {
				file.createNewFile();
			}
			fileos = new FileOutputStream(file);
			bufferos = new BufferedOutputStream(fileos);
			bufferos.write(bytes);
			results = file.getPath();
		} catch (Exception ex) {
			ex.printStackTrace();
			results = null;
		} finally {
			if (outstream != null) {
				try {
					outstream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// The buffered stream must close before the file stream, since closing it flushes
			// buffered bytes into the still-open file; in the other order those bytes are lost.
			if (bufferos != null) {
				try {
					bufferos.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (fileos != null) {
				try {
					fileos.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return results;
	}

	/**
	 * Creates ImageDir if absent, then decodes the named file; returns null when the file is
	 * missing, empty or cannot be decoded.
	 */
	public static Bitmap getBitmap(String fileName) {
		String fileDir = Environment.getExternalStorageDirectory() + Parameter.ImageDir;
		File file = new File(fileDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(fileDir, fileName);
		Bitmap bitmap = null;
		FileInputStream fileis = null;
		if (file.exists() && file.length() > 0) {
			try {
				fileis = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(fileis);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					if (fileis != null) {
						fileis.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * For "pic_2048.jpg", the text between the first underscore and the first dot gives 2048, so
	 * the check passes only when the file is exactly 2048 bytes.
	 */
	public static boolean pictureIntact(String fileName) {
		String fileDir = Environment.getExternalStorageDirectory() + Parameter.ImageDir;
		File file = new File(fileDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(fileDir, fileName);
		if (file.exists()) {
			// A missing file returns false before this parse; a name whose segment is not a number
			// makes Long.valueOf throw out of the method.
			long suffixSize = Long.valueOf(fileName.substring(fileName.indexOf("_") + 1, fileName.indexOf(".")));
			if (file.length() == suffixSize) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
