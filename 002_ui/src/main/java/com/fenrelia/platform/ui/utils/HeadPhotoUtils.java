/*
 * Stores, loads and crops user head photos. cropPhoto opens the system crop screen, the caller
 * saves the returned bitmap with saveHeadPhoto, and getHeadPhoto later reads it back as a round
 * image. Both file methods resolve the path through getHeadPhotoFile, which needs the SDK's
 * context.
 */
package com.fenrelia.platform.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.fenrelia.platform.core.api.KYPlatformCore;
import com.fenrelia.platform.core.api.entity.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Head photos are kept one file per user name in the app's private files folder.
 */
public class HeadPhotoUtils {

	/**
	 * The request code PersonalCenterActivity.onActivityResult reads the cropped photo under.
	 */
	private static final int REQUEST_CROP_PHOTO = 3;

	/**
	 * Returns the user's saved head photo made round for display, or null when none was saved.
	 */
	public static Bitmap getHeadPhoto(User user) {
		File file = getHeadPhotoFile(user);
		if (file == null || !file.exists()) {
			return null;
		}
		// decodeFile returns null for a file it can't decode, and that case is then reported the
		// same as a missing photo.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		return bitmap == null ? null : CircleBitmapUtils.toRoundBitmap(bitmap);
	}

	/**
	 * Saves the photo as it is given (square), replacing the user's earlier one.
	 */
	public static void saveHeadPhoto(User user, Bitmap photo) {
		File file = getHeadPhotoFile(user);
		if (file == null || photo == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality value of 100 has no effect; FileOutputStream
				// truncates the file, so the old photo is replaced from the start.
				photo.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the system crop screen on the image; it returns a square Bitmap in the extra "data".
	 */
	public static void cropPhoto(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Asks for a 200x200 result inside a 1:1 crop frame.
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_CROP_PHOTO);
	}

	private static File getHeadPhotoFile(User user) {
		// A null or empty user name gives null, which both callers treat as nothing to do; for
		// u1001 the file is head_photo_u1001.png.
		if (user == null || user.getUserName() == null || user.getUserName().length() == 0) {
			return null;
		}
		return new File(KYPlatformCore.getInstance().getContext().getFilesDir(), "head_photo_" + user.getUserName() + ".png");
	}
}
