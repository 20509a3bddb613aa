/*
 * Runs the hair-loss screen on top of the sebum bundle's two panes: the U pane takes the front
 * photo and the T pane the temporal photo. Photos come from a camera preview. The user then picks
 * a hair-loss class from 1 to 7 in a dialog. Men also pick a pattern from 1 to 4; women always get
 * pattern 5. On OK the pick is stored in SharedData under this mode as classScore + pattern *
 * 1000, and the matching reference drawables are written as diagnosis images. The committed fields
 * mSelectedMainType and mSelectedSubType are restored from history by setExtras and saved by
 * getSavedJSON. The dialog edits only the Temp copies until OK is pressed.
 */
package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PreviewCallback;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.lens100.SebumBundle;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.AramProgress;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.SoundManager;
import com.talvatia.lite.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reuses the parent's preview panes (previewU, previewT, currentPreview), guide images and
 * diagnosis and toggle buttons. It replaces measurement with a manual class choice, so no
 * diagnosis task ever runs.
 */
public class HairLossBundle extends SebumBundle {
	/**
	 * Maps a committed pattern code to the prefix used in reference drawable names, e.g. 2 gives
	 * "to" and so "loss_to_3_front". Any code outside 1–5 returns null, which string concatenation
	 * turns into the text "null".
	 */
	protected String getTypeFromSubSelect(int subSelect) {
		switch (subSelect) {
			case 1: return "tm";
			case 2: return "to";
			case 3: return "tu";
			case 4: return "tc";
			case 5: return "tw";
			default: return null;
		}
	}

	/**
	 * Camera surface for one preview session: surfaceCreated opens the camera at mCameraIndex,
	 * surfaceChanged starts it and surfaceDestroyed releases it. takeShotByKey reads mCamera
	 * directly, so mCamera is null whenever no camera is held.
	 */
	class Preview extends SurfaceView implements SurfaceHolder.Callback {
        SurfaceHolder mHolder;
        Camera mCamera;

        Preview(Context context) {
            super(context);
            mHolder = getHolder();
            mHolder.addCallback(this);
            // Push-buffer surfaces are required for camera preview on older Android versions and
            // ignored on newer ones.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        public void surfaceCreated(SurfaceHolder holder) {
        	// The Surface has been created, acquire the camera and tell it where
        	// to draw.
        	mCamera = Camera.open(mCameraIndex);
        	try {
        		mCamera.setPreviewDisplay(holder);
                Camera.Parameters parameters = Utils.setCameraParams(getActivity(), mCamera, mCameraIndex);
                
        		// Margins centre a 480x640 crop inside the preview frame. For a 1280x720 preview
        		// the width margin is (1280-480)/2 = 400 and the height margin is (720-640)/2 =
        		// 40, so the crop spans x 400..880 and y 40..680. Both the frame callback and the
        		// captured picture use these margins.
        		mMarginWidth = (parameters.getPreviewSize().width - 480) / 2;
        		mMarginHeight = (parameters.getPreviewSize().height - 640) / 2;
            } catch (IOException exception) {
            	mCamera.release();
            	mCamera = null;
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
        	// Surface will be destroyed when we return, so stop the preview.
            Log.v("GG", "destroy?");
        	if (mCamera != null) {
        		// The frame callback is cleared before stopping and releasing, so no frame handler
        		// runs against a released camera.
        		mCamera.setPreviewCallback(null);
        		mCamera.stopPreview();
        		mCamera.release();
        		mCamera = null;
        	}
        }


        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            if (mCamera == null)
            	return;
            // On phones the SurfaceView is shrunk to 1x1 by startPreview, so each frame is
            // processed here and painted into mPreviewCover. On other devices the surface itself
            // shows the preview and no per-frame work is done.
            if (ConnectActivity.isPhone(getActivity()))
            	mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview();
        }
		
        /**
         * Each frame is cropped to the centred 480x640 region and JPEG-encoded at quality 50. It
         * is then decoded, rotated 270° for a front camera or 90° for a back camera, and shown in
         * the cover image.
         */
        private PreviewCallback mPreviewCallback = new PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				Log.v("FRAME", "data : " + data);
				Utils.setTime(0);
                Camera.Parameters parameters = camera.getParameters();
                int width = parameters.getPreviewSize().width;
                int height = parameters.getPreviewSize().height;
                CameraInfo camInfo = new CameraInfo();
                Camera.getCameraInfo(mCameraIndex, camInfo);
                boolean isFrontCamera = (camInfo.facing == CameraInfo.CAMERA_FACING_FRONT);
                int orientation = isFrontCamera ? 270 : 90;

                YuvImage yuv = new YuvImage(data, parameters.getPreviewFormat(), width, height, null);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                yuv.compressToJpeg(new Rect(mMarginWidth, mMarginHeight, mMarginWidth + 480, mMarginHeight + 640), 50, out);
                byte[] bytes = out.toByteArray();
                // The third argument is true only for a front camera on a phone, which is the one
                // case where the rotated frame is also flagged for mirroring.
                Bitmap bitmap = Utils.rotate(Utils.decodeByteArray(bytes, 0, bytes.length), orientation, ConnectActivity.isPhone(getActivity()) && isFrontCamera);
                mPreviewCover.setImageBitmap(bitmap);
                Utils.setTime(1);
			}
        };
	}
	
	/**
	 * Created anew by each startPreview and added to mFrameLayout; its views are removed by
	 * stopPreview or after a shot.
	 */
	private Preview									mPreview = null;
	/**
	 * Full-size black ImageView laid over the 1x1 surface on phones, so the user sees the
	 * processed frames.
	 */
	private ImageView								mPreviewCover = null;
	private FrameLayout								mFrameLayout = null;
	/**
	 * True from takePicture until its callback finishes; blocks a second shot and any new preview
	 * meanwhile.
	 */
	private boolean									mIsShot = false;
	/**
	 * True between a successful startPreview and stopPreview; prevents stacking a second Preview
	 * into the frame.
	 */
	private boolean									mIsPreview = false;
	
	/**
	 * Committed hair-loss class, 1–7, or 0 when nothing is chosen or restored; hasExtra and most
	 * refresh methods test it against 0.
	 */
	private int										mSelectedMainType = 0;
	/**
	 * Committed pattern: 1 M, 2 O, 3 U, 4 complex for men, 5 for women, 0 when unset.
	 */
	private int										mSelectedSubType = 0;
	/**
	 * Dialog working copies of the two committed values: runDiagnosis loads them, the dialogs
	 * change them, and only onDialogOk copies them back, so cancelling leaves the result
	 * untouched.
	 */
	private int										mSelectedMainTypeTemp = 0;
	private int										mSelectedSubTypeTemp = 0;
	/**
	 * Reference images for the current class and pattern; onDialogOk compresses them into the
	 * front and temporal diagnosis files.
	 */
	private Bitmap									mSelectedLeftBitmap = null;
	private Bitmap									mSelectedRightBitmap = null;
	/**
	 * Indexed by class minus one, so class 1 shows "I" and class 7 shows "VII".
	 */
	private String [] 								mSelectedLatinNumber = new String[]{"I", "II", "III", "IV", "V", "VI", "VII"};
	
	/**
	 * Non-null only while a class dialog is open; the dismiss listener clears it, which lets
	 * showManDialog and showWomanDialog refuse to open a second one.
	 */
	private Dialog									mDialog = null;
	
	private ArrayList<String>						mOrgFileNames = new ArrayList<String>();
	private ArrayList<String>						mDiagFileNames = new ArrayList<String>();
	
	private boolean									mIsFemale = true;
	/**
	 * Index into the device cameras, cycled by the switch buttons and read when the camera opens
	 * and when a picture is mirrored.
	 */
	private int 									mCameraIndex = 0;
	private int										mMarginWidth = 0;
	private int 									mMarginHeight = 0;


	public HairLossBundle(Activity activity, JSONObject customerInfo) {
		super(activity, customerInfo);
	}
		
	/**
	 * Gender must be known before super.initView and refreshBg, because refreshBg picks the male
	 * or female guide pictures from mIsFemale. A customer gender of 1 means female. Without
	 * customer info, or if "gender" cannot be read, the app user's stored gender decides.
	 */
	protected void initView(View view) {
		JSONObject customerInfo = getCustomerInfo();
		if (customerInfo == null)
			mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
		else {
			try {
				mIsFemale = customerInfo.getInt("gender") == 1;
			} catch (Exception e) {
				e.printStackTrace();
				mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
			}
		}
		
		super.initView(view);
		refreshBg();
		// The average bar and dots are hidden; only the measured result bar and the star rating
		// are shown on this screen.
		View progressAve = getView().findViewById(R.id.progress_ave);
		if (progressAve != null)
			progressAve.setVisibility(View.GONE);
		View averageDotLayout = getView().findViewById(R.id.average_dot_layout);
		if (averageDotLayout != null)
			averageDotLayout.setVisibility(View.GONE);
		
		notUseCompare();
		RatingBar result_star = (RatingBar) view.findViewById(R.id.diagnosis_result_star);
		if (result_star != null)
			result_star.setVisibility(View.VISIBLE);
		getView().findViewById(R.id.diagnosis_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Taps are ignored while Utils reports that the camera resolution is still
				// pending.
				if (Utils.isNowWaitingCamResolution()) return;

				runDiagnosis();
			}
		});

		// Both panes get the same handler. It advances to the next camera, wrapping to 0: with two
		// cameras the index goes 0, 1, 0. It then drops the current preview without keeping a shot
		// and reopens through onKeyCamera.
		View switchU = previewU.findViewById(R.id.preview_camera_switching);
		View switchT = previewT.findViewById(R.id.preview_camera_switching);

		switchU.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCameraIndex++;
				if (mCameraIndex >= Camera.getNumberOfCameras())
					mCameraIndex = 0;
				stopPreview(false);
				HairLossBundle.this.onKeyCamera();
			}
		});
		
		switchT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCameraIndex++;
				if (mCameraIndex >= Camera.getNumberOfCameras())
					mCameraIndex = 0;
				stopPreview(false);
				HairLossBundle.this.onKeyCamera();
			}
		});
	}
	
	/**
	 * Every path plays a click. An open dialog or a visible preview swallows the key and returns
	 * true. A disabled diagnosis button returns false. Otherwise the class dialog opens only when
	 * no result exists yet, returning true; an existing result returns false.
	 */
	protected boolean onKeyMode() {
		if (getDiagnosisDialog() != null) {
			SoundManager.playClick();
			return true;
		}

		if (CameraData.getInstance().isPreviewVisible()) {
			SoundManager.playClick();
			return true;
		}
		
		if (!getView().findViewById(R.id.diagnosis_btn).isEnabled()) {
			SoundManager.playClick();
			return false;
		}
		
		SoundManager.playClick();
		if (getResultValue() == 0) {
			runDiagnosis();
			return true;
		}
		return false;
	}
	
	public void onResume() {
		super.onResume();
		Log.v("HD", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode());
		// Outside history mode, alwaysUseAnalysis is switched on at each resume.
		if (!CameraData.getInstance().isHistoryMode())
			alwaysUseAnalysis();
	}

	/**
	 * Refreshes every result widget once the entry animation ends: title, bottom title, stars,
	 * description, both progress bars, toggle button, diagnosis button and rating animation.
	 */
	public void onAnimationEnd() {
		refreshTitle();
		decodeAnalysisBottomTitle();
		refreshRatingBar();
		refreshResultDescription();
		refreshProgress(true, true);
		refreshImageToggleBtn(false);
		refreshDiagnosisBtn();
		doResultAnimation();
		if (isOrgImageExist()) {
			if (isOrgImageShow)
				showOrgImage();
			else
				showDiagImage();
		}
		
		Log.v("BUNDLE", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode());
		if (CameraData.getInstance().isHistoryMode()) {
			Log.v("BUNDLE", "getExtra : " + getExtra());
			if (getExtra() != null) {
				View compare_btn = getView().findViewById(R.id.compare_btn);
				if (compare_btn != null)
					compare_btn.setEnabled(true);
			}
		}
		
		Log.v("AS", "isOrgImageExist() ; " + isOrgImageExist());
		// In history mode the diagnosis image is always shown here, replacing whatever the earlier
		// original/diagnosis choice displayed; otherwise the same choice is repeated.
		if (CameraData.getInstance().isHistoryMode())
			showDiagImage();
		else if (isOrgImageExist()) {
			if (isOrgImageShow)
				showOrgImage();
			else
				showDiagImage();
		}
		
		Log.v("BUNDLE", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode());
		if (CameraData.getInstance().isHistoryMode()) {
			Log.v("BUNDLE", "getExtra : " + getExtra());
			if (getExtra() != null) {
				View compare_btn = getView().findViewById(R.id.compare_btn);
				if (compare_btn != null)
					compare_btn.setEnabled(true);
			}
		}
	}
	
	/**
	 * Restores a saved result from the first history item named "HairLoss"; later matches are
	 * ignored by the break. The stored Result is decoded the inverse way onDialogOk encodes it:
	 * Result 2045 gives pattern 2045 / 1000 = 2 and class score 45, which HairConverter turns back
	 * into a class. Types are decoded before the files so that missing diagnosis images can be
	 * rebuilt from them.
	 */
	public void setExtras(JSONArray extras) {
		Log.v("ZZ", "call setExtra");
		try {
            for (int i = 0; i < extras.length(); i++) {
                JSONObject item = extras.getJSONObject(i);
                Log.v("EXTRA", "item : " + item);
                // A missing "Name" key throws and lands in the outer catch, which ends the scan of
                // all remaining items.
                if (!item.getString("Name").equals(getJSONKeyName())) continue;
                
                setExtra(item);
                setResultValue(item.getInt("Result"));
                if (item.has("ExValue"))
					setExternResultValue(item.getDouble("ExValue"));
                mSelectedMainType = HairConverter.getHairLossClassRevertScore(getResultValue() % 1000);
				mSelectedSubType = getResultValue() / 1000;

                if (item.has("ImagePath")) {
                	// Stored image paths are relative to the history folder; they are copied into
                	// this mode's working files, which the rest of the class reads.
                	Utils.fileCopy(getParentFromExtra() + "/" + item.getString("ImagePath"), getLeftOrgFile());
                }

				if (item.has("Result_Ext")) {
					// When the saved front diagnosis image is missing, it is regenerated from the
					// reference drawable for the restored class and pattern instead of being
					// copied.
					if(!(new File(getParentFromExtra() + "/" + item.getString("Result_Ext")).exists())) {
						makeHairLossFrontDiagFile();
					}else {
						Utils.fileCopy(getParentFromExtra() + "/" + item.getString("Result_Ext"), getLeftDiagFile());
					}
					Log.v("FFFF", "getParentFromExtra() + / + item.getString(Define.JsonKey.RESULT_EXT) : " + getParentFromExtra() + "/" + item.getString("Result_Ext"));
				}
				
				if (item.has("ImagePath2")) {
					Utils.fileCopy(getParentFromExtra() + "/" + item.getString("ImagePath2"), getRightOrgFile());
				}
				
				if (item.has("Result_Ext2")) {
					if(!(new File(getParentFromExtra() + "/" + item.getString("Result_Ext2")).exists())) {
						makeHairLossTemporalDiagFile();
					}else {
						Utils.fileCopy(getParentFromExtra() + "/" + item.getString("Result_Ext2"), getRightDiagFile());
					}
				}

                break;
            }
        } catch (Exception e) {
            e.printStackTrace();	
        }
	}
	
	/**
	 * Writes the front reference drawable for the committed pattern and class as a JPEG at quality
	 * 100 into the front diagnosis file. It uses the committed fields, not the Temp copies, so it
	 * works right after setExtras without a dialog.
	 */
	private void makeHairLossFrontDiagFile() {
		mSelectedLeftBitmap = Utils.decodeResource(getActivity().getResources(),
				getActivity().getResources().getIdentifier(
						"loss_" + getTypeFromSubSelect(mSelectedSubType) + "_" + mSelectedMainType + "_front", "drawable", getActivity().getPackageName()));
		
		try {
			FileOutputStream fout = new FileOutputStream(getLeftDiagFile());
			try {
				mSelectedLeftBitmap.compress(CompressFormat.JPEG, 100, fout);
				fout.flush();
			} finally {
				fout.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Temporal counterpart of makeHairLossFrontDiagFile, writing to the temporal diagnosis file
	 * with the same committed pattern and class.
	 */
	private void makeHairLossTemporalDiagFile() {
		mSelectedRightBitmap = Utils.decodeResource(getActivity().getResources(),
				getActivity().getResources().getIdentifier(
						"loss_" + getTypeFromSubSelect(mSelectedSubType) + "_" + mSelectedMainType + "_temporal", "drawable", getActivity().getPackageName()));
			
		try {
			FileOutputStream fout = new FileOutputStream(getRightDiagFile());
			try {
				mSelectedRightBitmap.compress(CompressFormat.JPEG, 100, fout);
				fout.flush();
			} finally {
				fout.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected Dialog getDiagnosisDialog() {
		return mDialog;
	}
	
	/**
	 * Returns null when no result is set. Otherwise it moves all four working images into the user
	 * folder for diagDate and records the values moveToUserFolder returns under the same keys
	 * setExtras reads back.
	 */
	public JSONArray getSavedJSON(File parent, String diagDate) {
		if (getResultValue() == 0) return null;
		
		try {
			JSONObject data = new JSONObject();
			data.put("DisplayName", getJSONKeyName());
			data.put("Name", "HairLoss");
			data.put("Result", getResultValue());
			data.put("Result_Ext", moveToUserFolder(getLeftDiagFile(), parent, diagDate));
			data.put("ImagePath", moveToUserFolder(getLeftOrgFile(), parent, diagDate));
			data.put("Result_Ext2", moveToUserFolder(getRightDiagFile(), parent, diagDate));
			data.put("ImagePath2", moveToUserFolder(getRightOrgFile(), parent, diagDate));
			
			JSONArray result = new JSONArray();
			result.put(data);

			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Ignored while a shot is being taken or a preview already runs. It shows the camera frame of
	 * the current pane, hides its guide image and captured image, and shows the cancel and
	 * camera-switch controls.
	 */
	protected void startPreview() {
		if (mIsShot || mIsPreview) return;
		
		mIsPreview = true;
		mFrameLayout = (FrameLayout) currentPreview.findViewById(R.id.camera_image);
		mFrameLayout.setVisibility(View.VISIBLE);
				
		diagnosisBtn.setEnabled(isAlwaysAnalysis());
		toggleImageBtn.setEnabled(false);
		if (currentPreview != null)
			currentPreview.findViewById(R.id.preview_cancel_button).setVisibility(View.VISIBLE);
		if (currentPreview == previewU)
			sebumUguideImage.setVisibility(View.INVISIBLE);
		else
			sebumTguideImage.setVisibility(View.INVISIBLE);
		currentPreview.findViewById(R.id.captured_image).setVisibility(View.GONE);
		currentPreview.findViewById(R.id.preview_camera_switching).setVisibility(View.VISIBLE);
		
		mPreview = new Preview(getActivity());
		
		// On phones the real surface is made 1x1 and a black full-size ImageView is prepared to
		// show the processed frames instead.
		if (ConnectActivity.isPhone(getActivity())) {
			FrameLayout.LayoutParams layoutParams  = new FrameLayout.LayoutParams(1, 1);
			mPreview.setLayoutParams(layoutParams);
			mPreviewCover = new ImageView(getActivity());
			layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			mPreviewCover.setLayoutParams(layoutParams);
			mPreviewCover.setBackgroundColor(Color.BLACK);
		}
		
		mFrameLayout.addView(mPreview);
		
		// The cover is added after the surface, so the FrameLayout draws it on top.
		if (ConnectActivity.isPhone(getActivity()))
			mFrameLayout.addView(mPreviewCover);
		// Tapping anywhere on the preview takes the picture.
		mFrameLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takeShotByKey();
			}
		});
		
		CameraData.getInstance().setPreviewVisible(true);
		refreshTitle();
		getView().findViewById(R.id.diagnosis_btn).setEnabled(false);

	}
		
	public View createView(LayoutInflater inflater) {
		View view = super.createView(inflater);
		return view;
	}

	/**
	 * The progress timer is stopped on every call, but the rest only runs while a preview is
	 * visible and a pane is current. It tears down the preview views, restores the original or
	 * diagnosis image, and hides both cancel buttons and the current pane's camera controls.
	 */
	public void stopPreview(final boolean isShot) {
		Utils.stopProgressTimer(getActivity());
		if (!CameraData.getInstance().isPreviewVisible()) return;
		if (currentPreview == null) return;
		
		mFrameLayout.removeAllViews();
		mFrameLayout.setVisibility(View.GONE);
		CameraData.getInstance().setPreviewVisible(false);
		if (isOrgImageShow) {
			Log.v("SE", "1");
			showOrgImage(false);
		} else
			showDiagImage();
		
		previewU.findViewById(R.id.preview_cancel_button).setVisibility(View.INVISIBLE);
		previewT.findViewById(R.id.preview_cancel_button).setVisibility(View.INVISIBLE);
		currentPreview.findViewById(R.id.camera_image).setVisibility(View.GONE);
		currentPreview.findViewById(R.id.preview_camera_switching).setVisibility(View.GONE);
		
		// Without a shot the current pane steps back: T becomes U and U becomes null, so a
		// cancelled front capture leaves no pane selected. After a shot the pane is kept.
		if (!isShot) {
			if (currentPreview == previewU)
				currentPreview = null;
			else if (currentPreview == previewT)
				currentPreview = previewU;
		}
		getView().findViewById(R.id.diagnosis_btn).setEnabled(true);
		mIsPreview = false;
    }
	
    /**
     * Only works with an open camera and no shot in progress; mIsShot blocks repeated taps until
     * the picture callback finishes.
     */
    protected void takeShotByKey() {
    	if (mPreview == null || mPreview.mCamera == null) return;
    	if (mIsShot) return;
    	mIsShot = true;
    	
    	mPreview.mCamera.takePicture(null, null, new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera camera) {
				SoundManager.playShutter();
		    	// The JPEG is processed for the active camera and the same crop margins used by
		    	// the live frames before being handed to onShot.
		    	byte[] result = Utils.getNativeCameraMirror(getActivity(), data, mCameraIndex, mMarginWidth, mMarginHeight);
		    	
				onShot(result);
				mFrameLayout.removeAllViews();
				mFrameLayout.setVisibility(View.GONE);
				// mFrameLayout is nulled after a shot; startPreview looks it up again from the
				// current pane each time.
				mFrameLayout = null;
				CameraData.getInstance().setPreviewVisible(false);
				refreshTitle();
				mIsShot = false;
			}
    	});
    }

	/**
	 * Clears the shared result, its extern value and selected index for this mode, plus all
	 * committed and working type fields.
	 */
	@Override
	protected void clearResultValue() {
		setResultValue(0);
		SharedData.getInstance().setExternResultValue(getMode(), 0.0);
		SharedData.getInstance().setSelectedIndex(getMode(), null);
		
		mSelectedMainType = 0;
		mSelectedMainTypeTemp = 0;
		mSelectedSubType = 0;
		mSelectedSubTypeTemp = 0;
	}
	
	/**
	 * Seeds the dialog's working copies from the committed choice; the dialog is chosen by the
	 * resolved gender.
	 */
	protected void runDiagnosis() {
		mSelectedMainTypeTemp = mSelectedMainType;
		mSelectedSubTypeTemp = mSelectedSubType;
		if (isFemail()) showWomanDialog();
		else showManDialog();
	}
	
	
	
	
	
	
	
	
	
	
	/**
	 * Clears the selection ring on the seven class icons "loss_tw_1_icon" to "loss_tw_7_icon";
	 * both dialog layouts use these ids.
	 */
	private void removeAllBackground(View view) {
		for (int i = 1; i <= 7; i++) {
			view.findViewById(getActivity().getResources().getIdentifier("loss_tw_" + i + "_icon", "id", getActivity().getPackageName())).setBackgroundDrawable(null);
		}
	}
	
	/**
	 * Patterns form a ring, M(1), O(2), U(3), Complex(4), and the header shows the previous,
	 * current and next names. For example, working pattern 2 gives M on the left, O in the centre
	 * and U on the right. Any other value leaves all three labels empty.
	 */
	private void decodeToLeftRight(View view) {
		String lt = null, t = null, rt = null;
		
		switch (mSelectedSubTypeTemp) {
			case 1: lt = getString(R.string.HairTypeComplex); t = getString(R.string.HairTypeM); rt = getString(R.string.HairTypeO); break;
			case 2: lt = getString(R.string.HairTypeM); t = getString(R.string.HairTypeO); rt = getString(R.string.HairTypeU); break;
			case 3: lt = getString(R.string.HairTypeO); t = getString(R.string.HairTypeU); rt = getString(R.string.HairTypeComplex); break;
			case 4: lt = getString(R.string.HairTypeU); t = getString(R.string.HairTypeComplex); rt = getString(R.string.HairTypeM); break;
			default: break;
		}
		
		((TextView) view.findViewById(R.id.to_left_text)).setText(lt);
		((TextView) view.findViewById(R.id.to_right_text)).setText(rt);
		((TextView) view.findViewById(R.id.selected_type)).setText(t);
	}
	
	/**
	 * Opens the men's class dialog unless one is already open, defaulting the working class and
	 * pattern to 1 when unset. Captured front and temporal photos are scaled to the sample
	 * drawable's size. Their placeholders are hidden only when the photo file decodes.
	 */
	private void showManDialog() {
		if (mDialog != null) return;
		
		CameraData.getInstance().setIsDialog(true);
		
		if (mSelectedMainTypeTemp == 0)
			mSelectedMainTypeTemp = 1;
		if (mSelectedSubTypeTemp == 0)
			mSelectedSubTypeTemp = 1;
		
		final View view = getActivity().getLayoutInflater().inflate(R.layout.hair_loss_analysis_dialog_man, null);
		ImageView frontImage = (ImageView) view.findViewById(R.id.front_image);
		ImageView temporalImage = (ImageView) view.findViewById(R.id.temporal_image);
		Bitmap sampleBitmap = Utils.decodeResource(getActivity().getResources(), R.drawable.hair_sample_hair_pore_status_dandruff_1);
		Bitmap frontBitmap = Utils.decodeFile(getLeftOrgFile());
		frontBitmap = frontBitmap != null ? Bitmap.createScaledBitmap(frontBitmap, sampleBitmap.getWidth(), sampleBitmap.getHeight(), false) : null;
		if (frontBitmap != null) {
			frontImage.setImageBitmap(frontBitmap);
			view.findViewById(R.id.front_empty_view).setVisibility(View.GONE);
		}
		Bitmap temporalBitmap = Utils.decodeFile(getRightOrgFile());
		temporalBitmap = temporalBitmap != null ? Bitmap.createScaledBitmap(temporalBitmap, sampleBitmap.getWidth(), sampleBitmap.getHeight(), false) : null;
		if (temporalBitmap != null) {
			temporalImage.setImageBitmap(temporalBitmap);
			view.findViewById(R.id.teporal_empty_view).setVisibility(View.GONE);
		}
		
		decodeToLeftRight(view);
		
		((TextView) view.findViewById(R.id.selected_latin)).setText(mSelectedLatinNumber[mSelectedMainTypeTemp - 1]);
		((TextView) view.findViewById(R.id.selected_type_dec)).setText(getActivity().getResources().getIdentifier("Class" + mSelectedMainTypeTemp + "Desc", "string", getActivity().getPackageName()));
		
		view.findViewById(R.id.to_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changing the pattern resets the working class to 1. The left arrow steps
				// backwards round the ring (1 to 4, 2 to 1, 3 to 2, 4 to 3).
				mSelectedMainTypeTemp = 1;
				switch (mSelectedSubTypeTemp) {
					case 1: mSelectedSubTypeTemp = 4; break;
					case 2: mSelectedSubTypeTemp = 1; break;
					case 3: mSelectedSubTypeTemp = 2; break;
					case 4: mSelectedSubTypeTemp = 3; break;
					default: break;
				}
				
				decodeToLeftRight(view);
				setMainTypeButton(view);
			}
		});
		
		view.findViewById(R.id.to_right).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right arrow steps forwards round the ring (1 to 2, 2 to 3, 3 to 4, 4 to 1),
				// also resetting the class to 1.
				mSelectedMainTypeTemp = 1;
				switch (mSelectedSubTypeTemp) {
					case 1: mSelectedSubTypeTemp = 2; break;
					case 2: mSelectedSubTypeTemp = 3; break;
					case 3: mSelectedSubTypeTemp = 4; break;
					case 4: mSelectedSubTypeTemp = 1; break;
					default: break;
				}
				
				decodeToLeftRight(view);
				setMainTypeButton(view);
			}
		});
		
		setMainTypeButton(view);
		
		// Phones get a full-screen dialog with the layout's own close and OK buttons. Other
		// devices get a non-cancelable AlertDialog whose OK commits and whose Cancel just
		// dismisses.
		if (ConnectActivity.isPhone(getActivity())) {
			mDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
			mDialog.setContentView(view);
			view.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			view.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onDialogOk();
					
					mDialog.dismiss();
				}
			});
		} else {
			mDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.HairLossStatus).setView(view)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						onDialogOk();
					}
				})
				.setNegativeButton(R.string.Cancel, null).create();
			mDialog.setCancelable(false);
		}
		// Every way of closing clears mDialog and the shared dialog flag, which re-enables opening
		// and key handling.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				mDialog = null;
				CameraData.getInstance().setIsDialog(false);
			}
		});
		AramDialog.getInstance().showDialog(mDialog);
	}
	
	/**
	 * Sets the star bar to the level of the committed class; does nothing when the view or the
	 * star bar is absent.
	 */
	public void doResultAnimation()
	{
		Log.v("HL", "call doResutlAni");
		View view = getView();
		if (view == null) return;
		RatingBar diagnosis_result_star = (RatingBar) view.findViewById(R.id.diagnosis_result_star);
		if (diagnosis_result_star == null) return;
		diagnosis_result_star.setRating(getCurrentModeLevel());
		
	}
	
	/**
	 * Loads the front and temporal reference images for the working pattern and class. For
	 * example, pattern 2 and class 3 load "loss_to_3_front" and "loss_to_3_temporal". It refreshes
	 * the Roman numeral and description, then rebuilds the seven class icons for that pattern.
	 */
	private void setMainTypeButton(final View view) {
		mSelectedLeftBitmap = Utils.decodeResource(getActivity().getResources(),
				getActivity().getResources().getIdentifier(
						"loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_front", "drawable", getActivity().getPackageName()));
		
		mSelectedRightBitmap = Utils.decodeResource(getActivity().getResources(),
				getActivity().getResources().getIdentifier(
						"loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_temporal", "drawable", getActivity().getPackageName()));
		
		((ImageView) view.findViewById(R.id.analysis_front)).setImageBitmap(mSelectedLeftBitmap);
		((ImageView) view.findViewById(R.id.analysis_temporal)).setImageBitmap(mSelectedRightBitmap);
		removeAllBackground(view);
		((ImageView) view.findViewById(getActivity().getResources().getIdentifier("loss_tw_1_icon", "id", getActivity().getPackageName()))).setBackgroundResource(R.drawable.hair_type_circle_selected);
		
		((TextView) view.findViewById(R.id.selected_latin)).setText(mSelectedLatinNumber[mSelectedMainTypeTemp - 1]);
		((TextView) view.findViewById(R.id.selected_type_dec)).setText(getActivity().getResources().getIdentifier("Class" + mSelectedMainTypeTemp + "Desc", "string", getActivity().getPackageName()));
		
		
		for (int i = 1; i <= 7; i++) {
			ImageView view2 = (ImageView) view.findViewById(getActivity().getResources().getIdentifier("loss_tw_" + i + "_icon", "id", getActivity().getPackageName()));
			view2.setImageResource(getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect() + "_" + i + "_icon", "drawable", getActivity().getPackageName()));
			if (i == mSelectedMainTypeTemp)
				view2.setBackgroundResource(R.drawable.hair_type_circle_selected);
			else
				view2.setBackgroundDrawable(null);

			final int current = i;
			// Picking an icon moves the ring, sets the working class, and reloads its numeral,
			// description and both reference images.
			view2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeAllBackground(view);
					v.setBackgroundResource(R.drawable.hair_type_circle_selected);
					mSelectedMainTypeTemp = current;
					((TextView) view.findViewById(R.id.selected_latin)).setText(mSelectedLatinNumber[mSelectedMainTypeTemp - 1]);
					((TextView) view.findViewById(R.id.selected_type_dec)).setText(getActivity().getResources().getIdentifier("Class" + mSelectedMainTypeTemp + "Desc", "string", getActivity().getPackageName()));
					
					mSelectedLeftBitmap = Utils.decodeResource(getActivity().getResources(),
							getActivity().getResources().getIdentifier(
									"loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_front", "drawable", getActivity().getPackageName()));
					
					mSelectedRightBitmap = Utils.decodeResource(getActivity().getResources(),
							getActivity().getResources().getIdentifier(
									"loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_temporal", "drawable", getActivity().getPackageName()));
					
					((ImageView) view.findViewById(R.id.analysis_front)).setImageBitmap(mSelectedLeftBitmap);
					((ImageView) view.findViewById(R.id.analysis_temporal)).setImageBitmap(mSelectedRightBitmap);
				}
			});
		}
	}
	
	/**
	 * Working-copy counterpart of getTypeFromSubSelect(int) used by the men's dialog; it has no
	 * case for 5, since the women's dialog builds its "loss_tw_" names itself.
	 */
	protected String getTypeFromSubSelect() {
		switch (mSelectedSubTypeTemp) {
			case 1: return "tm";
			case 2: return "to";
			case 3: return "tu";
			case 4: return "tc";
			default: return null;
		}
	}
	
	/**
	 * Women's version of the header refresh: numeral, description and the "loss_tw_<class>" front
	 * and temporal reference images.
	 */
	private void decodeWomanLeftRight(View view) {
		((TextView) view.findViewById(R.id.selected_latin)).setText(mSelectedLatinNumber[mSelectedMainTypeTemp - 1]);
		((TextView) view.findViewById(R.id.selected_type_dec)).setText(getActivity().getResources().getIdentifier("Class" + mSelectedMainTypeTemp + "Desc", "string", getActivity().getPackageName()));
		
		mSelectedLeftBitmap = Utils.decodeResource(getActivity().getResources(),
				getActivity().getResources().getIdentifier(
						"loss_tw_" + mSelectedMainTypeTemp + "_front", "drawable", getActivity().getPackageName()));
		
		mSelectedRightBitmap = Utils.decodeResource(getActivity().getResources(),
				getActivity().getResources().getIdentifier(
						"loss_tw_" + mSelectedMainTypeTemp + "_temporal", "drawable", getActivity().getPackageName()));
		
		((ImageView) view.findViewById(R.id.analysis_front)).setImageBitmap(mSelectedLeftBitmap);
		((ImageView) view.findViewById(R.id.analysis_temporal)).setImageBitmap(mSelectedRightBitmap);
	}

	/**
	 * Opens the women's class dialog unless one is open. The working pattern is forced to 5 and
	 * the class defaults to 1. There are no pattern arrows, only the seven class icons; buttons
	 * and dismiss handling match the men's dialog.
	 */
	private void showWomanDialog() {
		if (mDialog != null) return;
		
		CameraData.getInstance().setIsDialog(true);
		
		if (mSelectedMainTypeTemp == 0)
			mSelectedMainTypeTemp = 1;
		mSelectedSubTypeTemp = 5;
		
		mSelectedLeftBitmap = Utils.decodeResource(getActivity().getResources(),
				getActivity().getResources().getIdentifier(
						"loss_tw_" + mSelectedMainTypeTemp + "_front", "drawable", getActivity().getPackageName()));
		
		mSelectedRightBitmap = Utils.decodeResource(getActivity().getResources(),
				getActivity().getResources().getIdentifier(
						"loss_tw_" + mSelectedMainTypeTemp + "_temporal", "drawable", getActivity().getPackageName()));
		
		final View view = getActivity().getLayoutInflater().inflate(R.layout.hair_loss_analysis_dialog_woman, null);
		ImageView frontImage = (ImageView) view.findViewById(R.id.front_image);
		ImageView temporalImage = (ImageView) view.findViewById(R.id.temporal_image);
		Bitmap sampleBitmap = Utils.decodeResource(getActivity().getResources(), R.drawable.hair_sample_hair_pore_status_dandruff_1);
		Bitmap frontBitmap = Utils.decodeFile(getLeftOrgFile());
		frontBitmap = frontBitmap != null ? Bitmap.createScaledBitmap(frontBitmap, sampleBitmap.getWidth(), sampleBitmap.getHeight(), false) : null;
		if (frontBitmap != null) {
			frontImage.setImageBitmap(frontBitmap);
			view.findViewById(R.id.front_empty_view).setVisibility(View.GONE);
		}
		Bitmap temporalBitmap = Utils.decodeFile(getRightOrgFile());
		temporalBitmap = temporalBitmap != null ? Bitmap.createScaledBitmap(temporalBitmap, sampleBitmap.getWidth(), sampleBitmap.getHeight(), false) : null;
		if (temporalBitmap != null) {
			temporalImage.setImageBitmap(temporalBitmap);
			view.findViewById(R.id.teporal_empty_view).setVisibility(View.GONE);
		}
		
		decodeWomanLeftRight(view);
		
		for (int i = 1; i <= 7; i++) {
			final View view2 = view.findViewById(getActivity().getResources().getIdentifier("loss_tw_" + i + "_icon", "id", getActivity().getPackageName()));
			if (i == mSelectedMainTypeTemp)
				view2.setBackgroundResource(R.drawable.hair_type_circle_selected);
			else
				view2.setBackgroundDrawable(null);

			final int current = i;
			view2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeAllBackground(view);
					v.setBackgroundResource(R.drawable.hair_type_circle_selected);
					mSelectedMainTypeTemp = current;
					decodeWomanLeftRight(view);
				}
			});
		}
		
		if (ConnectActivity.isPhone(getActivity())) {
			mDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
			mDialog.setContentView(view);
			view.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			view.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onDialogOk();
					
					mDialog.dismiss();
				}
			});
		} else {
			mDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.HairLossStatus).setView(view)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						onDialogOk();
					}
				})
				.setNegativeButton(R.string.Cancel, null).create();
			mDialog.setCancelable(false);
		}
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				mDialog = null;
				CameraData.getInstance().setIsDialog(false);
			}
		});
		AramDialog.getInstance().showDialog(mDialog);
	}

	/**
	 * Commits the working choice and encodes it as classScore + pattern * 1000; for example,
	 * pattern 5 with class score 45 stores 5045. setExtras and the refresh methods split it again
	 * with / 1000 and % 1000, so the class score must stay below 1000. Both reference images are
	 * written as JPEGs in one try block, so a failure on the front file skips the temporal one.
	 */
	private void onDialogOk() {
		mSelectedMainType = mSelectedMainTypeTemp;
		mSelectedSubType = mSelectedSubTypeTemp;
		setResultValue(HairConverter.getHairLossClassScore(mSelectedMainType) + mSelectedSubType * 1000);
		try {
			FileOutputStream fout = new FileOutputStream(getLeftDiagFile());
			try {
				mSelectedLeftBitmap.compress(CompressFormat.JPEG, 100, fout);
				fout.flush();
			} finally {
				fout.close();
			}
			
			fout = new FileOutputStream(getRightDiagFile());
			try {
				mSelectedRightBitmap.compress(CompressFormat.JPEG, 100, fout);
				fout.flush();
			} finally {
				fout.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		// After the files are written, every result widget is refreshed and the compare button is
		// enabled before listeners are notified.
		doResultAnimation();
		showDiagImage();
		
		refreshRatingBar();
		refreshResultDescription();
		refreshProgress(true, false);
		refreshDiagnosisBtn();
		refreshTitle();
		
		View compare_btn = getView().findViewById(R.id.compare_btn);
		if (compare_btn != null)
			compare_btn.setEnabled(true); 
		
		notifyDiagnosis();
	}
	
	protected int[] getCompareImages() {
		return new int[]{};
	}

	/**
	 * No measurement task exists for this mode; the result comes only from the dialog, so
	 * execution reports true without running anything.
	 */
	public boolean executeDiagnosisTask(final AsyncTask task) {
		return true;
	}

	public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
		return null;
	}

	/**
	 * True once a class has been committed or restored from history.
	 */
	protected boolean hasExtra() {
		return mSelectedMainType != 0;
	}
	
	/**
	 * Sets the U and T pane titles, building the view first if the panes are not yet set up.
	 * During preview only the active pane shows "Previewing". In history mode both show the part
	 * of mDiagnosisDate before the first space plus the taken or diagnosis label, or "None"
	 * without a restored class. Otherwise an empty result shows the measure-point prompt while the
	 * guide image is visible, and any result shows "Complete".
	 */
	public void refreshTitle() {
    	if (previewU == null) initView(getView());
    	View view = getView();
    	TextView uguide_title = (TextView) view.findViewById(R.id.uzone_guide);
    	TextView tguide_title = (TextView) view.findViewById(R.id.tzone_guide);

    	if (CameraData.getInstance().isPreviewVisible()) {
    		if (currentPreview == previewU)
	    		uguide_title.setText(R.string.Previewing);
	    	else
	    		tguide_title.setText(R.string.Previewing);
    		return;
    	}
    	
    	int value = getResultValue() % 1000;
    	Log.v("SE", "value : " + value + ", sebumUguideImage.isShown() : " + sebumUguideImage.isShown() + ", sebumTguideImage.isShown() : " + sebumTguideImage.isShown());
    	Log.v("ANA", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode() + ", hasExtra() : " + hasExtra());
    	if (CameraData.getInstance().isHistoryMode()) {
    		if (hasExtra()) {
    			String dateShort = "";
    			if (!TextUtils.isEmpty(mDiagnosisDate))
    				dateShort = mDiagnosisDate.split(" ")[0];
    			if (isOrgImageShow) {
    				uguide_title.setText(dateShort + " " + getString(R.string.TakenImage));
    				tguide_title.setText(dateShort + " " + getString(R.string.TakenImage));
    			} else {
    				uguide_title.setText(dateShort + " " + getString(R.string.DiagnosisImage));
    				tguide_title.setText(dateShort + " " + getString(R.string.DiagnosisImage));
    			}
    		} else {
    			uguide_title.setText(R.string.None);
    			tguide_title.setText(R.string.None);
    		}
    		return;
    	}

    	if (value == 0) {
    		if (sebumUguideImage.isShown())
				uguide_title.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
			else {
				if (isOrgImageShow)
					uguide_title.setText(R.string.TakenImage);
				else
					uguide_title.setText(R.string.DiagnosisImage);
			}

    		if (sebumTguideImage.isShown())
				tguide_title.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
			else {
				if (isOrgImageShow)
					tguide_title.setText(R.string.TakenImage);
				else
					tguide_title.setText(R.string.DiagnosisImage);
			}
		} else {
			uguide_title.setText(R.string.Complete);
			tguide_title.setText(R.string.Complete);
		}
    }
    
    public String getDiagnosisModeName(Context context) {
    	return context.getString(R.string.HairLossStatus);
    }
    
    protected void notUseCompare() {
    	View compareButton = getView().findViewById(R.id.compare_btn);
    	if (compareButton != null)
    		compareButton.setVisibility(View.GONE);
    }
    
    /**
     * Does nothing until a class is chosen. The average bar is updated only when the condition
     * changed. The result bar shows the class score, e.g. 5045 % 1000 = 45, labelled "Class" plus
     * the reverted class, or blank when that class is 0.
     */
    public void refreshProgress(boolean isAnimate, boolean isChangedCondition) {
    	if (mSelectedMainType == 0) return;
    	
    	if (isChangedCondition) {
	    	((AramProgress) getView().findViewById(R.id.progress_ave)).setProgress(
	    			SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), isAnimate);
    	}

    	AramProgress progress_value = ((AramProgress) getView().findViewById(R.id.progress_value));

    	int value = getResultValue() % 1000;
    	
    	int level = HairConverter.getHairLossClassRevertScore(value);
    	progress_value.setProgress(value, level == 0 ? "" : getString(R.string.Class) + " " + level, isAnimate);
    }
    
    /**
     * Resets the result bar to 0 with an empty label, for example after a gender change clears the
     * result.
     */
    protected void initProgress() {
    	if (getView() == null) return;
    	
    	AramProgress progress = (AramProgress) getView().findViewById(R.id.progress_value);
    	progress.setProgress(0, "", true);
    }
    
    /**
     * Returns HairConverter's level for the zero-based committed class, e.g. class 3 looks up
     * index 2, or 0 when nothing is committed.
     */
    public int getCurrentModeLevel() {
    	(new HairConverter()).setMode(getMode());
		if (0 < mSelectedMainType) return HairConverter.getLevelHairLoss(mSelectedMainType - 1);
		else return 0;
    }
    
    /**
     * Maps star counts 1–5 to their hair-loss level texts; any other count gives the default text.
     */
    protected String getResultStringByStar(int count) {
		Log.v("XX", "startCount : " + count);
		String value = "";
		switch(count) {
			case 5: value = getString(R.string.HairLossLevel5); break;
			case 4: value = getString(R.string.HairLossLevel4); break;
			case 3: value = getString(R.string.HairLossLevel3); break;
			case 2: value = getString(R.string.HairLossLevel2); break;
			case 1: value = getString(R.string.HairLossLevel1); break;
			default: value = getString(R.string.HairLossDefault); break;
		}
		
		return value;
    }
    
    /**
     * Uses title index -1 when no result is stored, otherwise the committed class.
     */
    protected String getResultTitle() {
    	ResultStringUtil resultString = new ResultStringUtil(getActivity());
    	(new HairConverter()).setMode(getMode());
    	int value = getResultValue();
    	String text = value == 0 ? resultString.getResultTitleHairLoss(-1) : resultString.getResultTitleHairLoss(mSelectedMainType);
    	Log.v("HL", "value : " + value + ", text : " + text);
    	return text;
    }
    
    /**
     * Sets the sub-title and a summary line formatted as "<pattern> | <Class> <numeral>
     * (<description>)". Women always show the woman pattern name. The summary is blank when either
     * the class score or the committed class is 0.
     */
    protected void refreshRatingBar() {
        ((TextView) getView().findViewById(R.id.diagnosis_result_sub_title)).setText(getResultTitle());

		int result = getResultValue() % 1000;		
		TextView subTitleResult = ((TextView) getView().findViewById(R.id.diagnosis_result_sub_result));
		
		if (result == 0 || mSelectedMainType == 0)
			subTitleResult.setText("");
		else if (subTitleResult != null) {
			String desc = getString(getActivity().getResources().getIdentifier("Class" + mSelectedMainType + "Desc", "string", getActivity().getPackageName()));
			String typeWithLine = (isFemail() ? getString(R.string.HairTypeWoman) : getTypeBySubSelect()) + " | ";
			subTitleResult.setText(typeWithLine + getString(R.string.Class) + " " + mSelectedLatinNumber[mSelectedMainType - 1] + " (" + desc + ")");
		}
    }
    
    /**
     * Display name for the committed pattern, 1–5; other values give null.
     */
    private String getTypeBySubSelect() {
    	switch (mSelectedSubType) {
			case 1: return getString(R.string.HairTypeM);
			case 2: return getString(R.string.HairTypeO);
			case 3: return getString(R.string.HairTypeU);
			case 4: return getString(R.string.HairTypeComplex);
			case 5: return getString(R.string.HairTypeWoman);
			default: return null;
		}
    }
    
    /**
     * Working image paths used during a session: front and temporal originals and diagnosis
     * images, keyed "HairLoss_front" and "HairLoss_temporal".
     */
    protected String getLeftOrgFile() {
    	return Define.getOrgFile("HairLoss_front");
    }
    
    protected String getRightOrgFile() {
    	return Define.getOrgFile("HairLoss_temporal");
    }
    
    protected String getLeftDiagFile() {
    	return Define.getDiagFile("HairLoss_front");
    }

    protected String getRightDiagFile() {
    	return Define.getDiagFile("HairLoss_temporal");
    }
    
    /**
     * Copies each side's working original and diagnosis image into the guest folder, skipping
     * files that do not exist. The front files become "hairloss_front.png" and
     * "hairloss_front_diag.png", and the temporal files follow the same pattern.
     */
    public void saveAsGuest(File parent) {
    	String				leftFilePathForRecord = getLeftOrgFile();
		String				rightFilePathForRecord = getLeftDiagFile();
		File leftSrc = !TextUtils.isEmpty(leftFilePathForRecord) ? new File(leftFilePathForRecord) : null;
		File leftDest = !TextUtils.isEmpty(rightFilePathForRecord) ? new File(rightFilePathForRecord) : null;
		File leftSave = new File(parent, getModeName().toLowerCase() + "_front.png");
		File leftSave2 = new File(parent, getModeName().toLowerCase() + "_front_diag.png");
		if (leftSrc != null && leftSrc.exists())
			Utils.fileCopy(leftSrc, leftSave);
		if (leftDest != null && leftDest.exists())
			Utils.fileCopy(leftDest, leftSave2);

		leftFilePathForRecord = getRightOrgFile();
		rightFilePathForRecord = getRightDiagFile();
		leftSrc = !TextUtils.isEmpty(leftFilePathForRecord) ? new File(leftFilePathForRecord) : null;
		leftDest = !TextUtils.isEmpty(rightFilePathForRecord) ? new File(rightFilePathForRecord) : null;
		leftSave = new File(parent, getModeName().toLowerCase() + "_temporal.png");
		leftSave2 = new File(parent, getModeName().toLowerCase() + "_temporal_diag.png");
		if (leftSrc != null && leftSrc.exists())
			Utils.fileCopy(leftSrc, leftSave);
		if (leftDest != null && leftDest.exists())
			Utils.fileCopy(leftDest, leftSave2);
    }
    
    /**
     * Groups star counts into three bands: 1–2 give 0, 3 gives 1, 4–5 give 2, anything else gives
     * -1.
     */
    public int getResultIntByStar(int count) {
		switch (count) {
		case 1:
		case 2: return 0;
		case 3: return 1;
		case 4:
		case 5: return 2;
				
		default: return -1;
		}
    }
	
	/**
	 * The result lives in SharedData under "MODE_HAIR_LOSS", not in this object, so it survives
	 * while the singleton keeps it and is visible to anything reading that mode.
	 */
	public int getResultValue() {
		return SharedData.getInstance().getResultValue(getMode());
	}

    protected void setResultValue(int resultValue) {
		SharedData.getInstance().setResultValue(getMode(), resultValue);
	}
	
	public String getJSONKeyName() {
		return "HairLoss";
	}

	public String getLenseType() {
		return null;
	}

	protected int getLayout() {
		return R.layout.hair_loss_fragment_webview;
	}

	public ArrayList<String> getOrgFileNames() {
		return mOrgFileNames;
	}
	
	public ArrayList<String> getDIagFileNames() {
		return mDiagFileNames;
	}
	
	public String getMode() {
		return "MODE_HAIR_LOSS";
	}
	
	public String getModeName() {
		return "HairLoss";
	}
	
	public String getOrgFileName() {
		return Define.getOrgFile(getModeName());
	}
	
	public String getDiagFileName() {
		return Define.getDiagFile(getModeName());
	}
	
	protected int getGuideBgId() {
		return R.drawable.guide_hair_female;
	}
	
	/**
	 * Chooses male or female front and temporal guide backgrounds from the resolved gender.
	 */
	public void refreshBg() {
		View uguide = getView().findViewById(R.id.uzone_diagnosis_start);
		View tguide = getView().findViewById(R.id.tzone_diagnosis_start);
		((ImageView) uguide.findViewById(R.id.bg_image)).setImageResource(isFemail() ? R.drawable.guide_hair_loss_front_female : R.drawable.guide_hair_loss_front_male);
		((ImageView) tguide.findViewById(R.id.bg_image)).setImageResource(isFemail() ? R.drawable.guide_hair_loss_temporal_female : R.drawable.guide_hair_loss_temporal_male);
	}
	
	protected boolean isFemail() {
		return mIsFemale;
	}

	/**
	 * Called when the customer's gender may have changed; any preview is stopped first. If the
	 * customer's gender still matches mIsFemale, nothing else happens. Without customer info, or
	 * if the gender cannot be read, the code falls through: it re-resolves the gender, deletes the
	 * diagnosis images, clears the result and all type fields, and refreshes every widget and the
	 * guide backgrounds.
	 */
	public void refreshGender() {
		stopPreview(false);
		
		JSONObject customerInfo = getCustomerInfo();
		if (customerInfo != null) {
			try {
				int gender = customerInfo.getInt("gender");
				if (mIsFemale) {
					if (gender == 1) return;
				} else {
					if (gender != 1) return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (customerInfo == null)
			mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
		else {
			try {
				mIsFemale = customerInfo.getInt("gender") == 1;
			} catch (Exception e) {
				e.printStackTrace();
				mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
			}
		}
		Log.v("ZZ", "call from refreshGender");
		deleteDiagnosisImage();
		setResultValue(0);
		mSelectedLeftBitmap = null;
		mSelectedRightBitmap = null;
		mSelectedMainType = 0;
		mSelectedMainTypeTemp = 0;
		mSelectedSubType = 0;
		mSelectedSubTypeTemp = 0;
		
		showOrgImage(true);
		refreshTitle();
		refreshRatingBar();
		refreshResultDescription();
		initProgress();
		refreshDiagnosisBtn();
		refreshImageToggleBtn(false);
		notifyDiagnosis();
		refreshBg();
	}
}
