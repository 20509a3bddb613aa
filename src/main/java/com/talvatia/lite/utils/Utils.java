/*
 * Static helpers for an Android camera and analysis app, covering bitmap decoding, rotation and
 * mirroring, camera setup, product image lookup, dialogs, file copying and publishing images to
 * the MediaStore. Decoding mostly goes through one option builder, so decoded bitmaps share the
 * same pixel configuration. The dialog helpers share two static dialog fields, and each show call
 * first dismisses whatever is open. The progress timer and its cancel timer use the shared
 * mWaitingDialog field and post their work through one static Handler. scanFile and removeFile
 * share a path-to-timestamp map, which lets a later call find the exact MediaStore entry an
 * earlier call created.
 */
package com.talvatia.lite.utils;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.Define;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All members are static, so the dialog fields, timers, handler and maps are shared by every
 * caller in the process.
 */
public class Utils {
	public static final boolean DELETE_FILE = true;
	/**
	 * Time of the previous setTime call in epoch milliseconds, starting at 0.
	 */
	private static long mTime;

	/**
	 * Logs the milliseconds since the previous call, tagged with num, then resets the reference
	 * time. On the first call mTime is 0, so the logged gap is the whole time since the epoch.
	 */
	public static void setTime(int num) {
		long cur = Calendar.getInstance().getTimeInMillis();
		Log.v("TIME", num + ", gab : " + (cur - mTime));
		mTime = cur;
	}
	/**
	 * Rotates by degree around the bitmap's centre; createBitmap sizes the output to the rotated
	 * bounds, so 90 degrees on a 480x640 bitmap gives 640x480. A zero degree or a null bitmap is
	 * returned untouched.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degree) {
		if (degree != 0 && bitmap != null) {
			Matrix m = new Matrix();
			m.preRotate(degree, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
			try {
				Bitmap tmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				// createBitmap can hand back the same object, and recycling it then would destroy
				// the result, so the source is recycled only when a new bitmap was made.
				if (bitmap != tmp) {
					bitmap.recycle();
					bitmap = tmp;
				}
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Same as rotate above, plus an optional horizontal flip applied after the rotation. The flip
	 * only happens inside the degree check, so mirror with degree 0 returns the bitmap unchanged.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degree, boolean mirror) {
		if (degree != 0 && bitmap != null) {
			Matrix m = new Matrix();
			m.preRotate(degree, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
			if (mirror) {
				m.postScale(-1, 1);
			}
			try {
				Bitmap tmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != tmp) {
					bitmap.recycle();
					bitmap = tmp;
				}
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Fixed to PNG; scanFile derives the MIME type it registers from this value.
	 */
	public static Bitmap.CompressFormat getCompressFormat() {
        return Bitmap.CompressFormat.PNG;
	}

	/**
	 * Builds the lookup key as service_part_page, lowercased; part comes before page. For example
	 * ("Hair2", "Good", "HairDensity") gives "hair2_hairdensity_good".
	 */
	public static String getRecommendProductFilePath(String path, String service, String page, String part) {
		return getRecommendProductFilePath(path, String.format("%s_%s_%s", service, part, page).toLowerCase());
	}

	/**
	 * Key is page_type, lowercased; for example ("Skin_Acne", 1) gives "skin_acne_1".
	 */
	public static String getRecommendProductFilePath(String path, String page, int type) {
		return getRecommendProductFilePath(path, String.format("%s_%s", page, String.valueOf(type)).toLowerCase());
	}

	/**
	 * Filled lazily on the first getProductRename call, then reused for later calls.
	 */
	private static HashMap<String, String> mFileNames = new HashMap<String, String>();
	/**
	 * Maps a lowercase result key to a product image base name. The trailing digit follows the
	 * key's last word: good 0, careneeded 1 and intensivecare 2 for most modes, with their own
	 * orders for moisture and sebum.
	 */
	public static String getProductRename(String fileName) {
		if (mFileNames.size() == 0) {
			mFileNames.put("hair2_exposureofscalp_careneeded", "product_hair_exposure_of_scalp_202_1");
			mFileNames.put("hair2_exposureofscalp_good", "product_hair_exposure_of_scalp_202_0");
			mFileNames.put("hair2_exposureofscalp_intensivecare", "product_hair_exposure_of_scalp_202_2");
			mFileNames.put("hair2_hairdensity_careneeded", "product_hair_density_202_1");
			mFileNames.put("hair2_hairdensity_good", "product_hair_density_202_0");
			mFileNames.put("hair2_hairdensity_intensivecare", "product_hair_density_202_2");
			mFileNames.put("hair2_hairlossstatus_careneeded", "product_hair_loss_202_1");
			mFileNames.put("hair2_hairlossstatus_good", "product_hair_loss_202_0");
			mFileNames.put("hair2_hairlossstatus_intensivecare", "product_hair_loss_202_2");
			mFileNames.put("hair2_hairporestatus_careneeded", "product_hair_pore_status_202_1");
			mFileNames.put("hair2_hairporestatus_good", "product_hair_pore_status_202_0");
			mFileNames.put("hair2_hairporestatus_intensivecare", "product_hair_pore_status_202_2");
			mFileNames.put("hair2_hairthickness_careneeded", "product_hair_thickness_202_1");
			mFileNames.put("hair2_hairthickness_good", "product_hair_thickness_202_0");
			mFileNames.put("hair2_hairthickness_intensivecare", "product_hair_thickness_202_2");
			mFileNames.put("hair2_keratinofscalp_careneeded", "product_hair_keratin_of_scalp_202_1");
			mFileNames.put("hair2_keratinofscalp_good", "product_hair_keratin_of_scalp_202_0");
			mFileNames.put("hair2_keratinofscalp_intensivecare", "product_hair_keratin_of_scalp_202_2");
			mFileNames.put("hair2_scalpstatus_careneeded", "product_hair_scalp_status_202_1");
			mFileNames.put("hair2_scalpstatus_good", "product_hair_scalp_status_202_0");
			mFileNames.put("hair2_scalpstatus_intensivecare", "product_hair_scalp_status_202_2");
			mFileNames.put("hair3_cuticlestatus_careneeded", "product_hair_cuticle_203_1");
			mFileNames.put("hair3_cuticlestatus_good", "product_hair_cuticle_203_0");
			mFileNames.put("hair3_cuticlestatus_intensivecare", "product_hair_cuticle_203_2");
			mFileNames.put("hair3_hairlossstatus_careneeded", "product_hair_loss_203_1");
			mFileNames.put("hair3_hairlossstatus_good", "product_hair_loss_203_0");
			mFileNames.put("hair3_hairlossstatus_intensivecare", "product_hair_loss_203_2");
			mFileNames.put("hair3_hairporestatus_careneeded", "product_hair_pore_status_203_1");
			mFileNames.put("hair3_hairporestatus_good", "product_hair_pore_status_203_0");
			mFileNames.put("hair3_hairporestatus_intensivecare", "product_hair_pore_status_203_2");
			mFileNames.put("hair3_hairthickness_careneeded", "product_hair_thickness_203_1");
			mFileNames.put("hair3_hairthickness_good", "product_hair_thickness_203_0");
			mFileNames.put("hair3_hairthickness_intensivecare", "product_hair_thickness_203_2");
			mFileNames.put("skin_acne_careneeded", "product_acne_1");
			mFileNames.put("skin_acne_good", "product_acne_0");
			mFileNames.put("skin_acne_intensivecare", "product_acne_2");
			mFileNames.put("skin_melanin_careneeded", "product_melanin_1");
			mFileNames.put("skin_melanin_good", "product_melanin_0");
			mFileNames.put("skin_melanin_intensivecare", "product_melanin_2");
			mFileNames.put("skin_moisture_dry", "product_moisture_elasticy_2");
			mFileNames.put("skin_moisture_moisture", "product_moisture_elasticy_0");
			mFileNames.put("skin_moisture_normal", "product_moisture_elasticy_1");
			mFileNames.put("skin_pore_careneeded", "product_pore_1");
			mFileNames.put("skin_pore_good", "product_pore_0");
			mFileNames.put("skin_pore_intensivecare", "product_pore_2");
			mFileNames.put("skin_sebum_combination", "product_sebum_1");
			mFileNames.put("skin_sebum_dry", "product_sebum_2");
			mFileNames.put("skin_sebum_oily", "product_sebum_0");
			mFileNames.put("skin_sensitivity_careneeded", "product_sensitivity_1");
			mFileNames.put("skin_sensitivity_good", "product_sensitivity_0");
			mFileNames.put("skin_sensitivity_intensivecare", "product_sensitivity_2");
			mFileNames.put("skin_wrinkle_careneeded", "product_wrinkle_1");
			mFileNames.put("skin_wrinkle_good", "product_wrinkle_0");
			mFileNames.put("skin_wrinkle_intensivecare", "product_wrinkle_2");
		}

		// Unknown keys pass through unchanged, so callers always get a usable base name.
		if (mFileNames.get(fileName) == null) {
			return fileName;
		} else {
			return mFileNames.get(fileName);
		}
	}

	/**
	 * Probes path/fileName with .jpg, .png and .bmp in that order. The existence check uses the
	 * key name, but the returned path uses the renamed name. Example: if
	 * "dir/hair2_hairdensity_good.jpg" exists, the result is "dir/product_hair_density_202_0.jpg".
	 * With no match, the renamed name is returned with no extension.
	 */
	public static String getRecommendProductFilePath(String path, String fileName) {
		String productRename = getProductRename(fileName);
		path = String.format("%s/", path);
		final String ext[] = {".jpg", ".png", ".bmp"};
		for (int i = 0; i < ext.length; ++i) {
	        if (new File(path, fileName + ext[i]).exists()) {
        		Log.v("HTML", "filePath:" + path + ", fileName : " + fileName + ", res : " + productRename + ", ext : " + ext[i]);
	        	return path + productRename + ext[i];
	        }
		}
		Log.v("HTML", "filePath:" + path + ", fileName : " + fileName + ", res : " + productRename);
		return path + productRename;
	}
	
	/**
	 * Turns a camera JPEG frame into the app's orientation and returns re-encoded JPEG bytes at
	 * quality 100. On phones, a 480x640 region at (bmpLeft, bmpTop) is cut out and rotated to
	 * 640x480. Frames from a front camera (facing 1) are then flipped horizontally. A non-phone
	 * frame from any other camera comes back as the same array.
	 */
	public static byte[] getNativeCameraMirror(Context context, byte[] data, int cameraIndex,int bmpLeft, int bmpTop) {
		Bitmap mirror = null;
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraIndex, info);

		if (ConnectActivity.isPhone(context)) {
			Bitmap source = Utils.decodeByteArray(data, 0, data.length);
			// Back camera frames turn 90 degrees and front camera frames turn 270, so both end
			// upright before the front frame is mirrored.
			int degree = 90;
			if (info.facing == 1){
				degree = 270;
			}
			// The crop must lie inside the decoded frame, or createBitmap throws
			// IllegalArgumentException.
			mirror = Bitmap.createBitmap(source, bmpLeft, bmpTop, 480, 640);

			mirror = rotate(mirror, degree); 
				
			ByteArrayOutputStream bOutput = new ByteArrayOutputStream(); 
			mirror.compress(CompressFormat.JPEG, 100, bOutput);
			try {
				bOutput.flush(); 
				data = bOutput.toByteArray();
				bOutput.close();
			} catch (Exception ex) {}
		}
		Log.v("CAM", "info.facing : " + info.facing);
		if (info.facing == 1) { // front cam
			Matrix matrixMirrorY = new Matrix();
			matrixMirrorY.preScale(-1.0f, 1.0f);
			
			// Reuses the rotated phone bitmap when there is one, otherwise decodes the raw frame;
			// either way the first 640x480 pixels are mirrored.
			Bitmap src = (mirror == null ? decodeByteArray(data, 0, data.length) : mirror);
			mirror = Bitmap.createBitmap(src, 0, 0, 640, 480, matrixMirrorY, false);
			// The files under Define.ROOT_DIR() are deleted again before returning, so only the
			// returned bytes carry the result.
			String srcPath = Define.ROOT_DIR() + "/src.png";
			String dstPath = Define.ROOT_DIR() + "/dst.png";
			try {
				FileOutputStream fos1 = new FileOutputStream(dstPath);
				src.compress(CompressFormat.JPEG, 100, fos1);
				fos1.flush();
				fos1.close();

				fos1 = new FileOutputStream(dstPath);
				mirror.compress(CompressFormat.JPEG, 100, fos1);
				fos1.flush();
				fos1.close();
			} catch (Exception ex) {}
			// src and mirror are recycled only after their last compress call, because compressing
			// a recycled bitmap fails.
			src.recycle(); // recycle

			ByteArrayOutputStream bOutput = new ByteArrayOutputStream(); 
			mirror.compress(CompressFormat.JPEG, 100, bOutput);
			try {
				bOutput.flush(); 
				data = bOutput.toByteArray();
				bOutput.close();
			} catch (IOException e) {
				Log.e("BITMAP", e.toString(), e);
			}
			mirror.recycle(); // recycle

			File fs = new File(srcPath);
			File fd = new File(dstPath);
			fs.delete();
			fd.delete();
		}
		return data;
	}

	/**
	 * Animates the bar from 0 up to value rather than from its current progress.
	 */
	public static void setProgress(ProgressBar pb, int value) {
		ProgressBarAnimation anim = new ProgressBarAnimation(pb, 0, value);
		pb.startAnimation(anim);
	}

	/**
	 * The growth step for the accumulation buffer in getBytesFromInputStream.
	 */
	private static final int ONE_CLUSTER_SIZE = 512 * 1024;
	private static final int BUFFER_SIZE = 2048;
	/**
	 * Reads the stream to its end in 8 KB chunks into a buffer that grows by 512 KB whenever the
	 * next chunk would overflow it. It then trims the result to the exact size and closes the
	 * stream. Example: 600 KB of input grows the buffer once to 1 MB and returns a 600 KB array.
	 * If a read fails, the bytes read so far are returned.
	 */
	public static byte[] getBytesFromInputStream(InputStream is) {
		byte[] bytes = new byte[ONE_CLUSTER_SIZE];
		byte[] buff = new byte[8192];
		int size = 0;
		try {
			int count = -1;
			while ((count = is.read(buff)) >= 0) {
				if (size + count > bytes.length) {
					byte[] tmp = new byte[bytes.length + ONE_CLUSTER_SIZE];
					System.arraycopy(bytes, 0, tmp, 0, size);
					bytes = tmp;
				}
				System.arraycopy(buff, 0, bytes, size, count);
				size += count;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		byte[] tmp = new byte[size];
		System.arraycopy(bytes, 0, tmp, 0, size);
		bytes = tmp;
		try {
			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Treats px as a dp value and scales it by the display density, so 10 at density 2.0 returns
	 * 20.
	 */
	public static float getDipFromPx(Context context, float px) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, metrics);
	}
	
	/**
	 * Calls a no-argument GetDisplayValue declared on the object's own runtime class; inherited
	 * methods are not found. A missing method, a non-Integer result or any other failure is logged
	 * and gives 0.
	 */
	public static int getDisplayValue(Object obj) {
		try {
			Method getDisplayValue = obj.getClass().getDeclaredMethod("GetDisplayValue");
			return (Integer)getDisplayValue.invoke(obj);
		} catch (Exception ex) {
			Log.e("ERR", ex.toString());
		}
		return 0;
	}

	public static boolean USE_HORIZONTAL = false;
	/**
	 * Holds the dialog from showProgressDialog, kept apart from mWaitingDialog so each can be
	 * dismissed on its own.
	 */
	private static Dialog mProgressDialog = null;
	/**
	 * The no-argument Handler binds to the looper of the thread that first loads Utils, and all
	 * posted timer work runs on that thread.
	 */
	private static Handler mHandler = new Handler();
	/**
	 * The single shared slot for message, yes/no, select and timer waiting dialogs; each new one
	 * replaces and dismisses the last.
	 */
	private static Dialog mWaitingDialog = null;
	/**
	 * Non-null from startProgressTimer until stopProgressTimer, even after the timer has fired.
	 */
	private static Timer mProgressTimer = null;
	private static Timer mCancelTimer = null;

	public static final boolean USER_WEBVIEW = false;

	

	/**
	 * Shows the connection failure text with an OK button that only closes the dialog.
	 */
	public static void showDisconnectDialog(Context context) {
        showMessageDialog(context, context.getString(R.string.ConnectionFail));
	}
	
	public static void showMessageDialog(Context context, String message) {
        showMessageDialog(context, message,
        		context.getResources().getString(R.string.OK),
        		new DialogInterface.OnClickListener() {
            	@Override
            	public void onClick(DialogInterface dialogInterface, int i) {
            	}
        	});
	}

	/**
	 * Closes both shared dialogs first so only one is on screen. The button is added only when
	 * btnMessage is non-empty, so an empty label gives a dialog with no button. Because it can't
	 * be cancelled, such a dialog stays open until dismissDialog is called.
	 */
	public static void showMessageDialog(Context context, String message, String btnMessage, OnClickListener onClickListener) {
		dismissDialog();
		dismissProgressDialog();
		
		Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		if (!TextUtils.isEmpty(btnMessage)) {
			builder.setNeutralButton(btnMessage, onClickListener);
		}
        mWaitingDialog = builder.create();
        mWaitingDialog.setCancelable(false);
        AramDialog.getInstance().showDialog(mWaitingDialog);
	}

	/**
	 * Unlike the four-argument form, this always adds a positive button and can attach a dismiss
	 * listener.
	 */
	public static void showMessageDialog(Context context, String message, String btnMessage, OnClickListener onClickListener, OnDismissListener dismissListener) {
		dismissDialog();
		dismissProgressDialog();
		
		Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(btnMessage, onClickListener);
        mWaitingDialog = builder.create();
        if (dismissListener != null) {
	        mWaitingDialog.setOnDismissListener(dismissListener);
        }
        mWaitingDialog.setCancelable(false);
        AramDialog.getInstance().showDialog(mWaitingDialog);
	}

	/**
	 * Shown through ProgressDialog.show and tracked in mProgressDialog, not mWaitingDialog. Errors
	 * while showing are logged, and the field may then still hold the dialog.
	 */
	public static void showProgressDialog(Context context, String message) {
		dismissDialog();
		dismissProgressDialog();
		try {
			mProgressDialog = ProgressDialog.show(context, null, message);
			AramDialog.getInstance().showDialog(mProgressDialog);
		} catch(Exception ex) {
			Log.e("DIALOG", ex.toString(), ex);
		}
	}

	/**
	 * Two-button dialog that can't be cancelled, so the user must pick yes or no. Both earlier
	 * dialogs are closed first.
	 */
	public static void showYesNoDialog(Context context, String message, String okLabel, String noLabel, OnClickListener yesListener, OnClickListener noListener) {
		Log.v("READY", "showYesNo, context : " + context + ", mWaitingDialog : " + mWaitingDialog);
        
        dismissDialog();
		dismissProgressDialog();
        
		mWaitingDialog = new AlertDialog.Builder(context)
			.setMessage(message)
			.setPositiveButton(okLabel, yesListener)
	        .setNegativeButton(noLabel, noListener)
	        .create();
        mWaitingDialog.setCancelable(false);
        AramDialog.getInstance().showDialog(mWaitingDialog);
        Log.v("READY", "mWaitingDialog call... why?");
	}

	/**
	 * List dialog; picking an item calls listener with its index. Unlike the others it keeps the
	 * default cancelable setting.
	 */
	public static void showSelectDialog(Context context, String[] items, OnClickListener listener) {
		dismissDialog();
		dismissProgressDialog();
		
		mWaitingDialog = new AlertDialog.Builder(context)
    	.setItems(items, listener)
    	.create();	
		AramDialog.getInstance().showDialog(mWaitingDialog);
	}

	/**
	 * Exceptions from dismiss are logged, and the field is cleared in any case so the next show
	 * starts with an empty slot.
	 */
	public static void dismissProgressDialog() {
		if (null != mProgressDialog) {
			try {
				mProgressDialog.dismiss();
			} catch(Exception ex) { 
				ex.printStackTrace();
			}
			mProgressDialog = null;
		}
	}

	public static void dismissDialog() {
		if (mWaitingDialog != null) {
			try {
				mWaitingDialog.dismiss();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			mWaitingDialog = null;
		}
 	}

	/**
	 * Deletes the MediaStore image that scanFile registered for filePath. When a timestamp is
	 * recorded, it is inserted before every dot of the file name, so "a.png" with 12345 becomes
	 * "a_12345.png", matching the name scanFile used. Without a recorded timestamp the plain file
	 * name is searched. Only the first matching row is deleted, and the map entry is dropped only
	 * when a row was found.
	 */
	public static void removeFile(Context context, String filePath) {
		ContentResolver contentResolver = context.getContentResolver();
		Uri collectionUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = new String[] { MediaStore.Images.Media._ID };
		final File file = new File(filePath);
		long scanTimeStamp = -1;
		if (scanTimeStampMap != null && scanTimeStampMap.containsKey(filePath)) {
			scanTimeStamp = scanTimeStampMap.get(filePath);
		}
		String displayName = file.getName();
		if (scanTimeStamp > 0) {
			displayName = displayName.replace(".", "_" + scanTimeStamp + ".");
		}
		String selection = MediaStore.Images.Media.DISPLAY_NAME + " = ?";
		String[] selectionArgs = new String[]{displayName};
		Cursor cursor = contentResolver.query(collectionUri, projection, selection, selectionArgs, null);
		Uri findUri = null;
		if (cursor != null && cursor.moveToFirst()) {
			long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
			cursor.close();
			findUri = ContentUris.withAppendedId(collectionUri, id);
		}
		if (cursor != null) {
			cursor.close();
		}
		if (findUri != null) {
			Log.d("Utils", "###removeFile, path : " + filePath + ", scanTimeStamp : " + scanTimeStamp + " -> findUri : " + findUri);
			contentResolver.delete(findUri, null, null);
			scanTimeStampMap.remove(filePath);
		}
	}

	/**
	 * Copies between two paths; see the File overload.
	 */
	public static void fileCopy(String from, String to) {
		fileCopy(new File(from), new File(to));
	}

	/**
	 * Copies through a single FileChannel.transferTo call when the source exists, replacing any
	 * existing target. A missing source is only logged, and errors are printed rather than thrown.
	 */
	public static void fileCopy(File from, File to) {
		try {
			Log.v("EXTRA", "fileCopy from source : " + from + ", to : " + to + ", source exist : " + from.exists());
			if (from.exists()) {
				try (FileInputStream fis = new FileInputStream(from);
						FileOutputStream fos = new FileOutputStream(to)) {
					FileChannel fcin = fis.getChannel();
					FileChannel fcout = fos.getChannel();
					long size = fcin.size();
					fcin.transferTo(0, size, fcout);
				}
			}
			Log.v("EXTRA", "copy complete, source exist : " + new File(from.toString()).exists() + ", dest exist : " + new File(to.toString()).exists());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Buffers the whole input in memory, writes it out, then closes both streams. Errors are
	 * logged and not thrown.
	 */
	public static void fileCopy(InputStream in, OutputStream out) {
		try {
			out.write(getBytesFromInputStream(in));
			out.flush();
			out.close();
			in.close();
		} catch (Exception ex) {
			Log.e("EXTRA", ex.toString(), ex);
		}
	}

	/**
	 * Broadcasts ACTION_SHOW_COVER_IMAGE at once and shows a waiting dialog after 300 ms. A
	 * stopProgressTimer call within those 300 ms cancels the timer, so the dialog never appears.
	 * When cancelRunnable is given, it is posted to mHandler 10 s after the dialog appears unless
	 * stopProgressTimer cancels it first.
	 */
	public static void startProgressTimer(final Context context, final Runnable cancelRunnable) {
		context.sendBroadcast(new Intent("ACTION_SHOW_COVER_IMAGE"));
		Log.v("WE", "start timer?");
		mProgressTimer = new Timer();
		mProgressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.v("WE", "in timter?");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the handler thread because dialogs must be handled on the UI
						// thread. Any previous waiting dialog and any pending cancel timer are
						// cleared first, so only one timeout is active.
						if (mWaitingDialog != null) {
							mWaitingDialog.dismiss();
							mWaitingDialog = null;
						}
						if (mCancelTimer != null) {
							mCancelTimer.cancel();
							mCancelTimer = null;
						}
						if (cancelRunnable != null) {
							final Timer cancelTimer = new Timer();
							mCancelTimer = cancelTimer;
							mCancelTimer.schedule(new TimerTask() {
								public void run() {
									Utils.mHandler.post(cancelRunnable);
									cancelTimer.cancel();
									mCancelTimer = null;
								}
							}, 10000); // cancel timeout
						}
						try {
							mWaitingDialog = ProgressDialog.show(context, null, context.getString(R.string.Waiting));
							mWaitingDialog.setOnDismissListener(new OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {
									// The field is cleared only if it still holds this dialog, so
									// a dialog shown later is not lost.
									if (mWaitingDialog == arg0) {
										mWaitingDialog = null;
									}
								}
							});
						} catch(Exception ex) {
							try {
								Log.e("DIALOG", ex.toString(), ex);
							} catch(Exception ex1) {
								ex1.printStackTrace();
								mWaitingDialog = null;
							}
						}
					}
				});
			}
		}, 300);
	}

	/**
	 * Cancels the delayed show, broadcasts ACTION_HIDE_COVER_IMAGE and cancels the pending cancel
	 * timeout. Dismissing the waiting dialog is posted to the handler thread, so it happens after
	 * this method returns.
	 */
	public static void stopProgressTimer(Context context) {
        Log.v("WE", "stop timer?");
        if (mProgressTimer != null) {
        	mProgressTimer.cancel();
        	mProgressTimer = null;
        }
        context.sendBroadcast(new Intent("ACTION_HIDE_COVER_IMAGE"));
        mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mWaitingDialog != null) {
					mWaitingDialog.dismiss();
					mWaitingDialog = null;
				}
			}
		});

		if (mCancelTimer != null) {
			mCancelTimer.cancel();
			mCancelTimer = null;
		}
	}

	/**
	 * True from startProgressTimer until stopProgressTimer, whether or not the dialog is showing
	 * yet.
	 */
	public static boolean isNowWaitingCamResolution() {
		return (mProgressTimer != null);
	}

	/**
	 * Creates the file when it is missing, then writes data, appending when append is true.
	 * Failures are printed, not thrown.
	 */
	public static void writeFileString(String path, String data, boolean append){
		try {
			File file = new File(path);
			if (file.exists()) {
			    try (FileWriter writer = new FileWriter(file, append)) {
			        writer.write(data);
			    }
			}else{
				file.createNewFile();
				try (FileWriter writer = new FileWriter(file, append)) {
				    writer.write(data);
				}
			} 
		} catch (IOException e) {
		    e.printStackTrace();
		}

	}
	/**
	 * Reads the whole file in 1024-character chunks using the platform default charset. Returns
	 * null on any read failure, including a missing file.
	 */
	public static String readFileAsString(String path) {
		BufferedReader reader = null;
		try {
			StringBuffer strBuff = new StringBuffer();
			reader = new BufferedReader(new FileReader(path));
			char[] buf = new char[1024];
			int numRead = 0;
			while ((numRead = reader.read(buf)) != -1) {
				String readData = String.valueOf(buf, 0, numRead);
				strBuff.append(readData);
			}// end while
			reader.close();
			return strBuff.toString();
		} catch (FileNotFoundException ex) {
			Logger.getLogger(Utils.class.getName()).log(Level.SEVERE, null, ex);
			return null;
		} catch (Exception ex) {
			Logger.getLogger(Utils.class.getName()).log(Level.SEVERE, null, ex);
			return null;
		}finally{
			 try {
			 	if(reader != null){
					reader.close();
			 	}
			 } catch (IOException ex) {
			 		Logger.getLogger(Utils.class.getName()).log(Level.SEVERE, null, ex);
			 }
		}
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100 into memory and returns a stream over those bytes;
	 * the bitmap is left intact.
	 */
	public static InputStream getStreamFromBitmap(Bitmap bm) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100 , stream);
		byte[] bitmapByte = stream.toByteArray();
		ByteArrayInputStream inputStream = new ByteArrayInputStream(bitmapByte);
		return inputStream;
	}

	/**
	 * The decoded bitmap is recycled right after encoding, since the returned stream holds its own
	 * copy of the bytes.
	 */
	public static InputStream getStreamFromResource(Context context, int resId) {
		Bitmap bitmap = decodeResource(context.getResources(), resId);
		InputStream result = getStreamFromBitmap(bitmap);
		bitmap.recycle();
		return result;
	}

	/**
	 * Reads the file one byte at a time. Returns null when file is null or missing; read errors
	 * are thrown to the caller.
	 */
	public static byte[] getBytes(File file) throws IOException {
		if (file != null && file.exists()) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			FileInputStream fis = new FileInputStream(file);
			int b = fis.read();
			while (b != -1) {
				bos.write(b);
				b = fis.read();
			}
			fis.close();
			bos.close();
			return bos.toByteArray();
		} else {
			return null;
		}
	}

	/**
	 * getIdentifier returns 0 when no drawable has that name, and that case returns null.
	 */
	public static InputStream getStreamFromResourceName(Context context, String resName) {
		final Resources resources = context.getResources();
		final int resId = resources.getIdentifier(resName, "drawable", context.getPackageName());
		if (resId == 0) {
			return null;
		}
		return getStreamFromResource(context, resId);
	}

	/**
	 * Exact, case-sensitive match to a fixed index from 0 to 12, for example "Wrinkle" gives 3.
	 * Unknown names give -1, and a null name throws NullPointerException.
	 */
	public static int getModeNameIndex(String modeName) {
		if (modeName.equals("Pore")) {
			return 0;
		} else if (modeName.equals("Melanin")) {
			return 1;
		} else if (modeName.equals("Acne")) {
			return 2;
		} else if (modeName.equals("Wrinkle")) {
			return 3;
		} else if (modeName.equals("Sensitivity")) {
			return 4;
		} else if (modeName.equals("HairLoss")) {
			return 5;
		} else if (modeName.equals("ScalpStatus")) {
			return 6;
		} else if (modeName.equals("HairDensity")) {
			return 7;
		} else if (modeName.equals("KeratinOfScalp")) {
			return 8;
		} else if (modeName.equals("ExposureOfScalp")) {
			return 9;
		} else if (modeName.equals("HairThickness")) {
			return 10;
		} else if (modeName.equals("HairPoreStatus")) {
			return 11;
		} else if (modeName.equals("Cuticle")) {
			return 12;
		} else {
			return -1;
		}
	}
	
	/**
	 * Running type 0 uses the skin color, 1 and 2 the hair color, and any other value gives black.
	 */
	public static int getDefaultColor(Context context) {
		int runningType = ConnectActivity.getRunningType(context);
		switch(runningType) {
		case 0:
			return context.getResources().getColor(R.color.color_skin);
		case 1:
		case 2:
			return context.getResources().getColor(R.color.color_hair);
		}
		return Color.BLACK;
	}
	/**
	 * On phones, walks the supported picture sizes from the end of the list. It picks the first
	 * with height over 640 that is also a supported preview size, and uses it for both picture and
	 * preview. Otherwise, or on other devices, both are set to 640x480. The parameters are applied
	 * to the camera and returned.
	 */
	public static Camera.Parameters setCameraParams(Context context, Camera mCamera, int mCameraIndex) {
		Camera.Parameters p = mCamera.getParameters();
		boolean isLastParams = false;
		if (ConnectActivity.isPhone(context)) {
			List<Camera.Size> sizes = p.getSupportedPictureSizes();
			int count = sizes.size();
			List<Camera.Size> supportedPreviewSizes = p.getSupportedPreviewSizes();
			for (int i = 0; i < count; ++i) {
				Camera.Size item = sizes.get(count - i - 1);
				if (item.height > 640) {
					for (Camera.Size size : supportedPreviewSizes) {
						if (item.width == size.width && item.height == size.height) {
							Log.v("SIZE", "shot, size, x : " + item.width + ", y : " + item.height);
							p.setPreviewSize(item.width, item.height);
							p.setPictureSize(item.width, item.height);
							isLastParams = true;
							break;
						}
					}
					if (isLastParams) {
						break;
					}
				}
			}
		}
		if (!isLastParams) {
			p.setPictureSize(640, 480);
			p.setPreviewSize(640, 480);
		}
		mCamera.setParameters(p);
		return p;
	}

	/**
	 * Sets ARGB_8888, no density scaling and no dither on the given options, or on new ones when
	 * null. A caller's options object is changed in place.
	 */
	private static Options getOptions(Options options) {
		options = (options == null) ? new Options() : options;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPreferQualityOverSpeed = true;
		options.inScaled = false;
		options.inDither = false;
		return options;
	}

	/**
	 * Each decodeFile, decodeStream and decodeByteArray overload goes through getOptions, so its
	 * result is unscaled ARGB_8888.
	 */
	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path, getOptions(null));
	}

	public static Bitmap decodeFile(String path, Options options) {
		return BitmapFactory.decodeFile(path, getOptions(options));
	}

	public static Bitmap decodeStream(InputStream is, Rect outPadding) {
		return BitmapFactory.decodeStream(is, outPadding, getOptions(null));
	}

	public static Bitmap decodeStream(InputStream is) {
		return BitmapFactory.decodeStream(is, null, getOptions(null));
	}

	public static Bitmap decodeStream(InputStream is, Rect outPadding, Options options) {
		return BitmapFactory.decodeStream(is, outPadding, getOptions(options));
	}

	public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
		return BitmapFactory.decodeByteArray(data, offset, length, getOptions(null));
	}

	public static Bitmap decodeByteArray(byte[] data, int offset, int length, Options options) {
		return BitmapFactory.decodeByteArray(data, offset, length, getOptions(options));
	}

	/**
	 * Unlike the other decoders, this skips getOptions, so the platform default density scaling
	 * applies.
	 */
	public static Bitmap decodeResource(Resources res, int id) {
		return BitmapFactory.decodeResource(res, id);
	}

	/**
	 * Passes the caller's options unchanged, without getOptions.
	 */
	public static Bitmap decodeResource(Resources res, int id, Options options) {
		return BitmapFactory.decodeResource(res, id, options);
	}

	/**
	 * Buckets by decade: below 20 gives Age10 (negative ages included), 35 gives Age30, and 80 or
	 * more gives Age80.
	 */
	public static String getAgeUnit(Context context, int age) {
		if (age < 20) {
			return context.getString(R.string.Age10);
		} else if (age < 30) {
			return context.getString(R.string.Age20);
		} else if (age < 40) {
			return context.getString(R.string.Age30);
		} else if (age < 50) {
			return context.getString(R.string.Age40);
		} else if (age < 60) {
			return context.getString(R.string.Age50);
		} else if (age < 70) {
			return context.getString(R.string.Age60);
		} else if (age < 80) {
			return context.getString(R.string.Age70);
		}
		return context.getString(R.string.Age80);
	}

	/**
	 * A string that isn't a whole number is returned unchanged after the parse error is printed.
	 */
	public static String getAgeUnit(Context context, String age) {
		try {
			return getAgeUnit(context, Integer.parseInt(age));
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return age;
	}

	/**
	 * Maps a source path to the timestamp in its MediaStore display name, written by scanFile and
	 * read by removeFile.
	 */
	private static HashMap<String, Long> scanTimeStampMap = new HashMap<>();
	/**
	 * After clearing, removeFile searches by plain file name and can no longer match entries made
	 * by earlier scans.
	 */
	public static void clearHashMap() {
		Log.d("Utils", "###clearHashMap");
		if (scanTimeStampMap != null) {
			scanTimeStampMap.clear();
		}
	}

	/**
	 * Publishes a copy of the file to the shared Pictures collection under its parent folder name.
	 * The timestamp added to the display name keeps each scan distinct. A path scanned before has
	 * its old entry removed first, so repeated scans leave one entry per path. The timestamp is
	 * recorded only when the insert returns a URI.
	 */
	public static void scanFile(Context context, String path) {
		Log.d("Utils", "###scanFile, path : " + path);
		if (scanTimeStampMap.containsKey(path)) {
			removeFile(context, path);
		} 
		final String mimeType;
		if (CompressFormat.PNG.equals(Utils.getCompressFormat())) {
			mimeType = "image/png";
		} else {
			mimeType = "image/jpeg";
		}
		final File file = new File(path);
		if (file.exists()) {
			String displayName = file.getName();
			final long scanTimeStamp = System.currentTimeMillis();
			displayName = displayName.replace(".", "_" + scanTimeStamp + ".");
			final String folderName = file.getParentFile().getName();
			final ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
			Log.d("FileUtil", "ContentValues, DISPLAY_NAME : " + displayName);
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
			Log.d("FileUtil", "ContentValues, MIME_TYPE : " + mimeType);
			String result = null;
			// From Android Q, RELATIVE_PATH places the file; older versions need an absolute DATA
			// path whose folder must already exist.
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
				result = Environment.DIRECTORY_PICTURES + "/" + folderName;
				Log.d("FileUtil", "ContentValues, RELATIVE_PATH : " + result);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, result);
			} else {
				String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/" + folderName;
				File checkPath = new File(dirPath);
				if (!checkPath.exists()) { 
					checkPath.mkdirs(); 
				}
				result = dirPath + "/" + file.getName();
				Log.d("FileUtil", "ContentValues, DATA : " + result);
				values.put(MediaStore.MediaColumns.DATA, result);
			}
			final ContentResolver contentResolver = context.getContentResolver();
			final Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (uri != null) {
				scanTimeStampMap.put(path, scanTimeStamp);
				// The bytes are copied into the new entry after the URI is recorded, so a copy
				// failure still leaves a registered entry that removeFile can find.
				try (final OutputStream outputStream = contentResolver.openOutputStream(uri);
						final FileInputStream fis = new FileInputStream(file)) {
					byte[] buffer = new byte[1024];
					int read = 0;
					while ((read = fis.read(buffer)) != -1) {
						outputStream.write(buffer, 0, read);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Log.i("Utils", "###scanFile, path : " + path + " -> " + result + ", uri : " + uri + ", scanTimeStamp : " + scanTimeStamp);
		}
	}

	public static void dummy() {}
	
	/**
	 * Drives a ProgressBar from one value to another over 10 ms per unit of progress.
	 */
	static class ProgressBarAnimation extends Animation {
		private ProgressBar progressBar;
		private float from;
		private float  to;

		public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
			super();
		    this.progressBar = progressBar;
		    this.from = from;
		    this.to = to;
		    
		    // Example: from 0 to 75 gives 750 ms; a target below the start gives a negative value,
		    // clamped to 0.
		    int duration = (int)(10 * (to - from));
		    Log.v("DU", "to : " + to + ", from : " + from + "(int) (10 * (to - from)) : " + duration);
		    setDuration(Math.max(duration, 0));
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			float value = from + (to - from) * interpolatedTime;
			progressBar.setProgress((int) value);
		}
	}
}
