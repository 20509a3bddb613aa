/*
 * Runs a two-zone sebum measurement screen. The user captures one image for the U zone and one for
 * the T zone from a connected camera, then analyses both together. Each zone has an original file
 * and a diagnosis file at fixed paths. Which of these files exist decides whether analysis is
 * offered, whether the result counts as done and which image set can be shown. currentPreview
 * holds the zone being captured and moves from U to T across camera presses, while the two zone
 * scores live in SharedData, where 0 means not measured. Camera events arrive through the listener
 * installed in setListener, and history records come in through setExtras, which copies stored
 * files back into the working paths.
 */
package com.talvatia.lite.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.apm.skin.diagnosis.SebumDiagnosisAsync;
import com.talvatia.lite.base.ACamera;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.CameraListener;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.KeyListener;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.AlgoUtil;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.utils.AramProgress;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.MjpegView;
import com.talvatia.lite.utils.SoundManager;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bundle for the sebum mode that splits one measurement into a U zone (the left files) and a T
 * zone (the right files), and needs both before a result exists.
 */
public class SebumBundle extends DiagnosisBundle {
	private final static String TAG = "TEST";
	
	protected View diagnosisBtn = null;
	protected TextView toggleImageBtn = null;
	protected View sebumUguideImage = null;
	protected View sebumTguideImage = null;
	
	/**
	 * History records for each zone; after setExtras either both are set or both are null, so
	 * hasExtra is true only for a complete pair.
	 */
	private JSONObject mExtraUzone = null;
	private JSONObject mExtraTzone = null;

	/**
	 * The zone container being previewed or captured: null means no zone is chosen, and the next
	 * camera key starts with previewU.
	 */
	protected View currentPreview = null;
	
	protected View previewU = null;
	protected View previewT = null;
	
	private KeyListener mKeyListener = null;
	
	/**
	 * True while the taken photos are shown instead of the diagnosis images; the toggle button and
	 * the title read it.
	 */
	protected boolean isOrgImageShow = false;
	/**
	 * Set when a preview was asked for while the camera was not connected; the WIFI branch of the
	 * connection listener reads it to start the preview once the link is up.
	 */
	protected boolean isCameraPreviewRequest = false;

	public SebumBundle(Activity activity, JSONObject info) {
		super(activity, info);
	}

	/**
	 * The four getters below map the U zone to the left files and the T zone to the right files,
	 * under the names Sebum_U and Sebum_T.
	 */
	protected String getLeftOrgFile() {
		return Define.getOrgFile("Sebum_U");
	}

	protected String getRightOrgFile() {
		return Define.getOrgFile("Sebum_T");
	}

	protected String getLeftDiagFile() {
		return Define.getDiagFile("Sebum_U");
	}
	
	protected String getRightDiagFile() {
		return Define.getDiagFile("Sebum_T");
	}
	

	@Override
	public JSONArray getSavedJSON(File src_path, String date) {
		if(getResultValue() == 0)
			return null;
		
		try
		{
			JSONObject item1 = new JSONObject();
			item1.put("DisplayName", getJSONKeyName());
			item1.put("Name", "Sebum_U");
			item1.put("Result", SharedData.getInstance().getSebumUResultValue());
			// Result_Ext holds the diagnosis image and ImagePath the original, each passed through
			// moveToUserFolder with the save folder and date.
			item1.put("Result_Ext", moveToUserFolder(getLeftDiagFile(), src_path, date));
			item1.put("ImagePath", moveToUserFolder(getLeftOrgFile(), src_path, date));
			
			JSONObject item2 = new JSONObject();
			item2.put("DisplayName", getJSONKeyName());
			item2.put("Name", "Sebum_T");
			item2.put("Result", SharedData.getInstance().getSebumTResultValue());
			item2.put("Result_Ext", moveToUserFolder(getRightDiagFile(), src_path, date));
			item2.put("ImagePath", moveToUserFolder(getRightOrgFile(), src_path, date));
			
			JSONArray subItems = new JSONArray();
			subItems.put(item1);
			subItems.put(item2);
			
			return subItems;
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected boolean hasExtra() {
		return mExtraUzone != null || mExtraTzone != null;
	}
	
	@Override
	public void setExtras(JSONArray array) {
		try {
			for(int i=0; i<array.length(); i++)
			{
				JSONObject item = array.getJSONObject(i);
				
				Log.v("EXTRA", "item : " + item);
				
				if(item.getString("Name").equals("Sebum_U"))
					mExtraUzone = item;
				else if(item.getString("Name").equals("Sebum_T"))
					mExtraTzone = item;
				
				// Stops scanning once both zones are found; when a name appears twice before that,
				// the later entry wins.
				if(mExtraTzone != null && mExtraUzone != null)
					break;
			}
			
			// A record with only one zone is dropped completely, so no files are copied and the
			// scores stay as they were.
			if(mExtraTzone == null || mExtraUzone == null)
			{
				mExtraTzone = null;
				mExtraUzone = null;
				return;
			}
			
			// Stored paths are relative to the folder from getParentFromExtra; each copy is
			// skipped when its key is absent.
			if(mExtraUzone.has("ImagePath"))
				Utils.fileCopy(getParentFromExtra() + "/" + mExtraUzone.getString("ImagePath"), getLeftOrgFile());
			if(mExtraUzone.has("Result_Ext"))
				Utils.fileCopy(getParentFromExtra() + "/" + mExtraUzone.getString("Result_Ext"), getLeftDiagFile());
			
			if(mExtraTzone.has("ImagePath"))
				Utils.fileCopy(getParentFromExtra() + "/" + mExtraTzone.getString("ImagePath"), getRightOrgFile());
			if(mExtraTzone.has("Result_Ext"))
				Utils.fileCopy(getParentFromExtra() + "/" + mExtraTzone.getString("Result_Ext"), getRightDiagFile());
			
			// getInt throws when Result is missing, and the catch below swallows it, so the files
			// may already be copied while the scores are left unchanged.
			SharedData.getInstance().setSebumUResultValue(mExtraUzone.getInt("Result"));
			SharedData.getInstance().setSebumTResultValue(mExtraTzone.getInt("Result"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public View createView(LayoutInflater inflater) {
		View result = super.createView(inflater);
		TextView Uguide = (TextView) result.findViewById(R.id.uzone_guide);
		TextView Tguide = (TextView) result.findViewById(R.id.tzone_guide);
		
		Uguide.setText(getDiagnosisModeName(getActivity()) +" "+ getString(R.string.MeasurePoint));
		Tguide.setText(getDiagnosisModeName(getActivity()) +" "+ getString(R.string.MeasurePoint));
		
		return result;
	}

	@Override
	public void refreshBg() {
		getView();
		if(previewU == null)
			return;

		ImageView Uguide = (ImageView) previewU.findViewById(R.id.bg_image);
		ImageView Tguide = (ImageView) previewT.findViewById(R.id.bg_image);

		// The gender check picks male or female guide drawables for both zones; any value other
		// than gender_male gets the female set.
		if(SharedData.getInstance().getUserGender().equals("gender_male"))
		{
			Uguide.setImageResource(R.drawable.guide_sebum_u_male);	
			Tguide.setImageResource(R.drawable.guide_sebum_t_male);	
		}
		else
		{
			Uguide.setImageResource(R.drawable.guide_sebum_u_female);	
			Tguide.setImageResource(R.drawable.guide_sebum_t_female);	
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen cancels a running preview without keeping an image, which also steps
		// currentPreview back (see stopPreview).
		stopPreview(false);
	}
	
	/**
	 * Resets all four progress bars to 0 without animation, and does nothing when no view exists
	 * yet.
	 */
	protected void initProgress() {
		View v = getView();
		if(v == null)
			return;
		
		((AramProgress)v.findViewById(R.id.tzone_ave)).setProgress(0, false);
		((AramProgress)v.findViewById(R.id.tzone_value)).setProgress(0, false);
		((AramProgress)v.findViewById(R.id.uzone_ave)).setProgress(0, false);
		((AramProgress)v.findViewById(R.id.uzone_value)).setProgress(0, false);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(!isResumed())
			return;
		
		refreshProgress(true, true);
		refreshRatingBar();
		refreshResultDescription();
	}
	
	@Override
	public String[] registBroadcastList() {
		return new String[]{
				"ACTION_AGE_CHANGED"
		};
	}

	@Override
	public KeyListener getKeyListener() {
		if(mKeyListener == null)
			mKeyListener = new KeyListener() {
				@Override
				public boolean onKey(KEY_ID id, KEY_STATE state) {
					if(CameraData.getInstance().isResultView())
						return false;
					
					switch (id) {
					// Up and down keys only cancel a visible preview; with no preview they fall
					// through and are not consumed.
					case KEY_ID_MENU_UP:
					case KEY_ID_MENU_DOWN:
						if(CameraData.getInstance().isPreviewVisible())
						{
							SoundManager.playClick();
							stopPreview(false);
							return true;
						}
						break;
					case KEY_ID_MENU_CAMERA:
						return onKeyCamera();
					case KEY_ID_MENU_MODE:
						return onKeyMode();
					}
					
					return false;
				}
			};
		
		return mKeyListener;
	}

	@Override
	protected boolean onKeyMode() {
		
		if(getDiagnosisDialog() != null)
		{
			SoundManager.playClick();
			return true;
		}
		
		if(CameraData.getInstance().isPreviewVisible())
		{
			SoundManager.playClick();
			return true;
		}else{
			SoundManager.playClick();
			
			if(isExistUOrgImage() && isExistTOrgImage())
			{
				if(!isDiagnosised())
				{
					runDiagnosis();
					return true;
				}
				else
					return false;
			}
			else
				return false;
		}
	}
	
	@Override
	protected boolean onKeyCamera() {
		
		if(getDiagnosisDialog() != null)
		{
			SoundManager.playClick();
			return true;
		}

		if(ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI || ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB)
		{
			// History records cannot be re-captured, so the key is consumed with only a sound.
			if(CameraData.getInstance().isHistoryMode())
			{
				SoundManager.playClick();
				return true;
			}
			
			if(CameraData.getInstance().isPreviewVisible())
				takeShotByKey();				
			else
			{
				// Advances the zone: null becomes U and U becomes T, while T stays T, so pressing
				// the key after the T capture previews T again until analysis resets
				// currentPreview to null.
				if(currentPreview == null)
					currentPreview = previewU;
				else
				{
					if(currentPreview == previewU)
						currentPreview = previewT;
				}
			
				startPreview();
			}
			
			return true;
		}
		else
		{
			// While no ping is in progress a new one is sent and the request is remembered for the
			// connection callback; if a ping is already running the disconnect dialog is shown
			// instead.
			if(!CameraData.getInstance().isPingProcessRunning())
			{
				LiteCamera camera = CameraData.getInstance().getCameraInstance();
				if(camera != null)
					camera.makeCameraPing();
				
				isCameraPreviewRequest = true;
				return true;
			}
			else
			{
				Utils.showDisconnectDialog(getActivity());
				return false;
			}
		}
	}

	/**
	 * Assumes a camera instance exists, which holds on the paths that call it after checking for a
	 * visible preview or an active link.
	 */
	protected void takeShotByKey() {
		LiteCamera camera = CameraData.getInstance().getCameraInstance();
		
		camera.takeShot(true);
	}
	
	@Override
	protected void runDiagnosis() {
	
		if(!new File(getLeftOrgFile()).exists())
		{
			Toast.makeText(getActivity(), getActivity().getString(R.string.AnalysisFail), Toast.LENGTH_SHORT).show();	
			return;
		}

		if(!new File(getRightOrgFile()).exists())
		{
			Toast.makeText(getActivity(), getActivity().getString(R.string.AnalysisFail), Toast.LENGTH_SHORT).show();	
			return;
		}

		SebumDiagnosisAsync async = new SebumDiagnosisAsync(getActivity(), new OnDiagnosisListener() {
			
			@Override
			public void onPrepare() {
				
			}
			
			@Override
			public void onCompleteDiagnosis(Object... results) {
				// No results means the analysis or the saving of its images failed.
				if(results == null) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.AnalysisFail), Toast.LENGTH_SHORT).show();
					return;
				}

				// Scores are forced to at least 1, because 0 means not measured elsewhere; a raw
				// result of 0 is stored as 1, so finished analysis always counts as done.
				// results[0] is the U score and results[1] the T score.
				int uResult = Math.max(1, ((Integer) results[0]).intValue());
				int tResult = Math.max(1, ((Integer) results[1]).intValue());
				
				SharedData.getInstance().setSebumUResultValue(uResult == 0 ? 1 : uResult);	
				SharedData.getInstance().setSebumTResultValue(tResult == 0 ? 1 : tResult);	
				
				showDiagImage();
				refreshRatingBar();
				refreshResultDescription();
				refreshProgress(true, false);
				
				refreshDiagnosisBtn();
				
				// Clearing the zone makes the next camera key start again from the U zone.
				currentPreview = null;
				
				notifyDiagnosis();
			}
		});
		async.execute(getLeftOrgFile(), getRightOrgFile(), Integer.valueOf(AlgoUtil.getAlgo("SEBUM_R")));
	}

	@Override
	protected void startPreview() {
		Log.e(TAG, "currentPreview:" + currentPreview);
		CameraData.getInstance().startPreview(getLED());
		
		Utils.startProgressTimer(getActivity(), new Runnable() {
			@Override
			public void run() {
				stopPreview(false);
			}
		});
	}

	@Override
	public View getPreviewLayout() {
		return currentPreview;
	}

	@Override
	public boolean onPreviewReady() {
		Utils.stopProgressTimer(getActivity());

		diagnosisBtn.setEnabled(isAlwaysAnalysis());
		toggleImageBtn.setEnabled(false);
		
		if(currentPreview != null)
			currentPreview.findViewById(R.id.preview_cancel_button).setVisibility(View.VISIBLE);
		// Any value other than previewU, including null, hides the T guide image.
		if(currentPreview == previewU)
			sebumUguideImage.setVisibility(View.INVISIBLE);
		else
			sebumTguideImage.setVisibility(View.INVISIBLE);

		if(currentPreview != null && currentPreview.findViewById(R.id.captured_image) != null)
			currentPreview.findViewById(R.id.captured_image).setVisibility(View.GONE);
		refreshTitle();
		
		View imageView = null;
		if(currentPreview != null)
			imageView = currentPreview.findViewById(R.id.camera_image);				
		
		// The camera view type decides the path: an MjpegView is simply shown and then fed frames
		// by onPreview, while a WebView loads the stream itself through onPreviewWebview.
		if(imageView != null)
		{
			if(imageView instanceof MjpegView)
			{
				MjpegView v = (MjpegView) imageView;
				v.setVisibility(View.VISIBLE);
			}
			else if(imageView instanceof WebView)
			{
				onPreviewWebview();
			}
		}
		
		return true;
	}

	@Override
	protected void refreshDiagnosisBtn() {
		File orgFile1 = new File(getLeftOrgFile());
		File orgFile2 = new File(getRightOrgFile());
		
		if(diagnosisBtn != null)
		{
			if(orgFile1.exists() && orgFile2.exists() && !isDiagnosised()) //분석이 가능할때
				diagnosisBtn.setEnabled(true);
			else
				diagnosisBtn.setEnabled(isAlwaysAnalysis());
		}
	}
	
	@Override
	public void onAnimationEnd() {
		decodeAnalysisBottomTitle();
		refreshRatingBar();
		refreshResultDescription();
		refreshProgress(true, true);
		refreshTitle();
		refreshImageToggleBtn(isOrgImageShow);
		refreshDiagnosisBtn();
		
		if(isOrgImageExist())
		{
			if(isOrgImageShow)
				showOrgImage(true);
			else
				showDiagImage();
		}else{
			if(CameraData.getInstance().isHistoryMode())
			{
				refreshCaptureImage(previewU);
				refreshCaptureImage(previewT);
			}
		}
	}

	@Override
	public boolean isOrgImageExist() {
		try {
			if(!new File(getRightOrgFile()).exists() || !new File(getLeftOrgFile()).exists())
				return false;

			return true;
		}catch (Exception e) {
			return false;
		}
	}
	
	@Override
	public void refreshTitle() {
		// The zone containers may not be bound yet, so they are bound here first, because the
		// comparisons with previewU below depend on them.
		if(previewU == null)
			initView(getView());
		
		View v = getView();
		TextView uGuideText = null;
		TextView tGuideText = null;
		
		if(v != null)
		{
			uGuideText = (TextView) v.findViewById(R.id.uzone_guide);
			tGuideText = (TextView) v.findViewById(R.id.tzone_guide);
		}


		// During a preview only the active zone's caption changes; any zone other than U,
		// including none, counts as T.
		if(CameraData.getInstance().isPreviewVisible())
		{
			if(currentPreview == previewU)
			{
				if(uGuideText != null)
					uGuideText.setText(R.string.Previewing);
			}
			else
			{
				if(tGuideText != null)
					tGuideText.setText(R.string.Previewing);
			}
		}
		else if(CameraData.getInstance().isHistoryMode())
		{
			Log.v("SEB", "hasExtra : " + hasExtra());
			if(hasExtra())
			{
				// The caption uses only the part of mDiagnosisDate before its first space, or an
				// empty string when no date is set.
				String date = "";
				if(!TextUtils.isEmpty(mDiagnosisDate))
					date = mDiagnosisDate.split(" ")[0];
				
				Log.v("SEB", "isOrgImageShow : " + isOrgImageShow);
				
				if(isOrgImageShow)
				{
					if(uGuideText != null)
						uGuideText.setText(date +" "+ getString(R.string.TakenImage));
					if(tGuideText != null)
						tGuideText.setText(date +" "+ getString(R.string.TakenImage));
				}
				else
				{
					if(uGuideText != null)
						uGuideText.setText(date +" "+ getString(R.string.DiagnosisImage));
					if(tGuideText != null)
						tGuideText.setText(date +" "+ getString(R.string.DiagnosisImage));
				}
			}
			else
			{
				if(uGuideText != null)
					uGuideText.setText(R.string.None);
				if(tGuideText != null)
					tGuideText.setText(R.string.None);
			}
		}
		else
		{
			// In a live measurement a zone with a score shows Complete. A zone without one shows
			// the measure-point prompt while its guide image is visible, or otherwise the name of
			// the image set on screen.
			int u = SharedData.getInstance().getSebumUResultValue();
			int t = SharedData.getInstance().getSebumTResultValue();
			if(currentPreview == previewU)
			{
				if(u == 0)
				{
					if(sebumUguideImage.isShown())
						uGuideText.setText(getDiagnosisModeName(getActivity()) +" "+ getString(R.string.MeasurePoint));
					else
					{
						if(isOrgImageShow)
							uGuideText.setText(R.string.TakenImage);
						else
							uGuideText.setText(R.string.DiagnosisImage);
					}
				}
				else
					uGuideText.setText(R.string.Complete);
			}
			else
			{
				if(t == 0)
				{
					if(sebumTguideImage.isShown())
						tGuideText.setText(getDiagnosisModeName(getActivity()) +" "+ getString(R.string.MeasurePoint));
					else
					{
						if(isOrgImageShow)
							tGuideText.setText(R.string.TakenImage);
						else
							tGuideText.setText(R.string.DiagnosisImage);
					}
				}
				else
					tGuideText.setText(R.string.Complete);
			}
			
			// Once both zones have scores, both captions read Complete whichever zone is active.
			if(u != 0 && t != 0)
			{
				uGuideText.setText(R.string.Complete);
				tGuideText.setText(R.string.Complete);
			}
		}
		
	}

	@Override
	public void setListener() {
		CameraListener listener = new CameraListener() {
			@Override
			public boolean onShot(byte[] imageArray) {
				return SebumBundle.this.onShot(imageArray);
			}
						
			@Override
			public boolean onPreview(byte[] imageArray) {
				return SebumBundle.this.onPreview(imageArray);
			}
			
			@Override
			public boolean onPreviewReady() {
				return SebumBundle.this.onPreviewReady();
			}
			
			@Override
			public boolean onPreviewFailed() {
				stopPreview(false);
				return true;
			}
			
			@Override
			public boolean onConnection(CONNECTION_STATE state) {
				// A disconnect cancels the preview only when the active zone's cancel button is on
				// screen, which is the case while a preview runs.
				if(state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED)
				{
					if(currentPreview != null && currentPreview.findViewById(R.id.preview_cancel_button).isShown())
						stopPreview(false);
				}
				else if(state == CONNECTION_STATE.CONNECTION_STATE_WIFI)
				{
					// A pending request from a ping is resumed on the UI thread; the flag is
					// cleared first so a second WIFI event does not start another preview.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(isCameraPreviewRequest)
							{
								File uFile = new File(getLeftOrgFile());
								isCameraPreviewRequest = false;
								File tFile = new File(getRightOrgFile());
															
								// An active zone is kept only when the U original already exists;
								// with no zone or no U image the preview starts on U.
								if((currentPreview != null && uFile.exists()))
								{
									if(currentPreview == previewU)
									{
										startPreview();
										return;
									}
									else if(currentPreview == previewT)
									{
										startPreview();
										return;
									}
								}
								else
									currentPreview = previewU;
								
								startPreview();
								isCameraPreviewRequest = false;
							}	
						}
					});	
				}
				else if(state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE)
				{
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// When another device takes the camera, a visible preview is cancelled
							// on the UI thread.
							if(CameraData.getInstance().isPreviewVisible())
								stopPreview(false);
						}
					});
				}
				// Every connection event returns false, including the handled ones.
				return false;
			}

			@Override
			public boolean onMessageReceived(String msg) {
				return false;
			}
		};
		
		CameraData.getInstance().setCameraListener(listener);	
	}
	
	@Override
	public boolean onPreview(final byte[] imageArray) {
		if(currentPreview != null)
		{
			View imageView = currentPreview.findViewById(R.id.camera_image);				
			
			if(imageView instanceof MjpegView)
			{
				MjpegView v = (MjpegView) imageView;
				
				v.drawImage(imageArray);
			}
		}
		return false;
	}
	
	@Override
	public boolean onPreviewWebview() {
		if(currentPreview != null)
		{
			View imageView = currentPreview.findViewById(R.id.camera_image);				
			
			if(imageView instanceof WebView)
			{
				WebView v = (WebView) imageView;
				if(v != null)
				{
					v.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Only the end of a tap acts, and not while the camera resolution is
							// changing; the tap then takes a shot, starts a preview or pings the
							// camera, like the camera key but without moving to the next zone.
							if(event.getAction() == MotionEvent.ACTION_UP)
							{
								if(Utils.isNowWaitingCamResolution())
									return false;
								
								if(ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI || ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB)
								{
									if(CameraData.getInstance().isHistoryMode())
										return false;
	
									if(CameraData.getInstance().isPreviewVisible())
										takeShotByKey();				
									else
										startPreview();
									return true;
								}
								else
								{
									if(!CameraData.getInstance().isPingProcessRunning())
									{
										LiteCamera camera = CameraData.getInstance().getCameraInstance();
										if(camera != null)
											camera.makeCameraPing();
										
										isCameraPreviewRequest = true;		
									}
									else
										Utils.showDisconnectDialog(getActivity());
									
									return true;
								}
							}
							
							return false;
						}
					});
				}
				
				
				WebSettings ws = v.getSettings();
				ws.setJavaScriptCanOpenWindowsAutomatically(true);
				ws.setJavaScriptEnabled(true);
				ws.setLoadsImagesAutomatically(true);
				ws.setLoadWithOverviewMode(true);
				
				// The client shows a cover over the stream while a page loads and hides it once
				// loading finishes.
				v.setWebViewClient(new WebViewClient()
				{
				    // Keeps navigation inside this WebView
				    @Override
				    public boolean shouldOverrideUrlLoading(WebView view, String url)
				    {
				        view.loadUrl(url);
				        return true;
				    }
				    
				    @Override
				    public void onPageFinished(WebView view, String url) {
				    	Log.v("FF", "onPageFinished, currentPreview : " + currentPreview);
				    	super.onPageFinished(view, url);
				    	try {
				    		Log.v("FF", "onPageFinished, currentPreview.findViewById(R.id.camera_image_cover) : " + currentPreview.findViewById(R.id.camera_image_cover));
				    		// The lookup runs on currentPreview, which stopPreview may have set to
				    		// null by the time loading ends; the catch keeps such a failure out of
				    		// the page callback.
				    		currentPreview.findViewById(R.id.camera_image_cover).setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
				    }
				    
				    @Override
				    public void onPageStarted(WebView view, String url,
				    		Bitmap favicon) {
				    	Log.v("FF", "onPageStarted");
				    	super.onPageStarted(view, url, favicon);
				    	if(currentPreview != null)
				    		currentPreview.findViewById(R.id.camera_image_cover).setVisibility(View.VISIBLE);
				    	view.setVisibility(View.VISIBLE);
				    }
				});
				
				// The page is a black, margin-free document whose image points at the stream path,
				// resolved against the camera host on port 8080 given as the base URL.
				v.loadDataWithBaseURL("https://" + Define.DOMAIN + ":8080", "<html><head><title></title></head><body style=\"margin:0; padding:0\" bgcolor=\"#000000\"><img src=\"/?action=stream\"  width=\"100%\" height=\"100%\" /></html>", "text/html", "utf-8", null);
			}
		}
		return false;
	}
	
	@Override
	public boolean onShot(byte[] imageArray) {
		LiteCamera camera = CameraData.getInstance().getCameraInstance();
		if(camera != null)			
			camera.stopPreview();

		// Passing true leaves currentPreview pointing at the zone just captured, so the code below
		// writes to that zone's files.
		stopPreview(true);
		
		// Both scores go to 0 and listeners are told, so any earlier result for the pair no longer
		// counts once one zone is re-taken.
		clearResultValue();
		
		notifyDiagnosis();
		
		try {

			String origPath = null;
			String outputPath = null;
			
			if(currentPreview == previewU)
			{
				origPath = getLeftOrgFile();
				outputPath = getLeftDiagFile();
			}
			else
			{
				origPath = getRightOrgFile();
				outputPath = getRightDiagFile();
			}
			
			// The old diagnosis image is deleted too, so isDiagnosised turns false and analysis is
			// offered again for the new pair.
			File diagFile = new File(outputPath);
			diagFile.delete();
			
			File file = new File(origPath);
			file.delete();

			try (FileOutputStream fos = new FileOutputStream(origPath)) {
				if(imageArray != null)
				{
					// The frame is decoded, passed through get640480bitmap and saved at quality
					// 100 in Utils.getCompressFormat; an IOException is logged and the screen
					// update below still runs.
					Bitmap bitmap = Utils.decodeByteArray(imageArray, 0, imageArray.length);

					bitmap = get640480bitmap(bitmap);
				
					bitmap.compress(Utils.getCompressFormat(), 100, fos);
				
					fos.flush();
				
					Utils.scanFile(getActivity(), new File(origPath).getPath());
				}
			}
			
		} catch (IOException e) {
			Log.e(TAG, e.toString(), e);
		}

		// Only the captured zone's image is refreshed to the new original.
		showOrgImage(false);
		
		doResultAnimation();
		refreshRatingBar();
		refreshResultDescription();
		refreshProgress(false, false);
		refreshDiagnosisBtn();
		refreshTitle();
		refreshImageToggleBtn(false);
		
		// After the T capture the zone is cleared, so the next camera key starts again at U; after
		// a U capture it stays U and the next key moves to T.
		if(currentPreview == previewT)
			currentPreview = null;
		
		// With auto analysis enabled in preferences (off by default), analysis starts as soon as
		// both zones have originals.
		if(LitePreference.getBoolean(getActivity(), "USE_AUTO_ANALYSIS", false))
		{
			File orgFile1 = new File(getLeftOrgFile());
			File orgFile2 = new File(getRightOrgFile());
			
			if(orgFile1.exists() && orgFile2.exists())
				runDiagnosis();		
		}
		
		return false;
	}

	@Override
	protected void refreshImageToggleBtn(final boolean isOrgImage) {
		if(toggleImageBtn == null)
			return;
		
		if(isOrgImage)
			toggleImageBtn.setText(R.string.ShowDiagnosisPhoto);
		else
			toggleImageBtn.setText(R.string.ShowTakenPhoto);

		File diagFile1 = new File(getLeftDiagFile());
		File diagFile2 = new File(getRightDiagFile());

		if(diagFile1.exists() && diagFile2.exists())
			toggleImageBtn.setEnabled(true);
		else
			toggleImageBtn.setEnabled(false); 
	}
	
	@Override
	protected void deleteOrgImage() {
		File orgFile1 = new File(getLeftOrgFile());
		if(orgFile1.exists())
		{
			orgFile1.delete();
		}
		
		File orgFile2 = new File(getRightOrgFile());
		if(orgFile2.exists())
		{
			orgFile2.delete();
		}
	}

	@Override
	protected void deleteDiagnosisImage() {
		Log.v("ZZ", "call delete DiagnosisImage");
		File diagFile1 = new File(getLeftDiagFile());
		if(diagFile1.exists())
		{
			diagFile1.delete();
		}

		File diagFile2 = new File(getRightDiagFile());
		if(diagFile2.exists())
		{
			diagFile2.delete();
		}
	}
	
	@Override
	public void stopPreview(final boolean hasImage) {
		Utils.stopProgressTimer(getActivity());
		
		if(!CameraData.getInstance().isPreviewVisible())
			return;

		if(currentPreview == null)
			return;
			
		CameraData.getInstance().stopPreview();
		
		// The zone view goes back to the image set that was on screen; after a shot isOrgImageShow
		// is usually false, and onShot then shows the new original itself.
		if(isOrgImageShow)
			showOrgImage(false);
		else
			showDiagImage();
		
		if(currentPreview != null)
		{
			previewU.findViewById(R.id.preview_cancel_button).setVisibility(View.INVISIBLE);
			previewT.findViewById(R.id.preview_cancel_button).setVisibility(View.INVISIBLE);
			
			View imageView = currentPreview.findViewById(R.id.camera_image);				
			imageView.setVisibility(View.GONE);
			if(imageView instanceof WebView)
			{
				WebView webview = (WebView) imageView;
				webview.stopLoading();
				// Loading a blank page ends the WebView's stream once the view is hidden.
				webview.loadUrl("about:blank");
			}
		}
		
		// A cancelled preview steps back one zone: U becomes null and T becomes U, so the next
		// camera key offers the same zone again. After a real shot (hasImage true) the zone is
		// kept.
		if(!hasImage)
		{
			if(currentPreview == previewU)
				currentPreview = null;
			else if(currentPreview == previewT)
				currentPreview = previewU;
		}
	}

	@Override
	protected void showOrgImage() {
		showOrgImage(true);
	}
	
	/**
	 * With all set, both zones show their originals. Otherwise only the active zone does, and
	 * nothing is redrawn when no zone is active.
	 */
	protected void showOrgImage(boolean all) {
		isOrgImageShow = true;
		
		if(all)
		{
			refreshCaptureImage(previewU, getLeftOrgFile());
			refreshCaptureImage(previewT, getRightOrgFile());
		}
		else
		{
			String imgPath = null;
			if(currentPreview == previewU)
				imgPath = getLeftOrgFile();
			else if(currentPreview == previewT)
				imgPath = getRightOrgFile();
			
			if(!TextUtils.isEmpty(imgPath))
				refreshCaptureImage(currentPreview, imgPath);
		}
		// The toggle label follows whether diagnosis images exist, so a fresh capture without
		// analysis still offers the diagnosis photo label while the button stays disabled.
		refreshImageToggleBtn(isDiagnosised());
		refreshTitle();
	}

	@Override
	protected void showDiagImage() {
		isOrgImageShow = false;
		
		refreshCaptureImage(previewU, getLeftDiagFile());
		refreshCaptureImage(previewT, getRightDiagFile());
		refreshImageToggleBtn(false);
		refreshTitle();
	}
	
	private boolean isExistUOrgImage() {
		if(new File(getLeftOrgFile()).exists())
			return true;
		else
			return false;
	}

	private boolean isExistTOrgImage() {
		if(new File(getRightOrgFile()).exists())
			return true;
		else
			return false;
	}

	@Override
	public boolean isDiagnosised() {
		if(!new File(getLeftDiagFile()).exists())
			return false;

		if(!new File(getRightDiagFile()).exists())
			return false;
		
		return true;
	}

	@Override
	protected String getResultTitle() {
		return new ResultStringUtil(getActivity()).getResultTitleSebum(SharedData.getInstance().getSebumUResultValue(), SharedData.getInstance().getSebumTResultValue());
	}
	
	@Override
	protected void refreshRatingBar() {
		if(getView() == null)
			return;
		
		TextView title = (TextView) getView().findViewById(R.id.diagnosis_result_sub_title);
		title.setText(getResultTitle());
	}
	
	@Override
	public void refreshProgress(boolean anim, boolean average) {
		Log.v("PR", "call refreshProgress, this : " + this);
		if(getView() == null)
			return;
		
		if(average)
		{
			((AramProgress)getView().findViewById(R.id.tzone_ave)).setProgress(
					SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), anim);
			((AramProgress)getView().findViewById(R.id.uzone_ave)).setProgress(
					SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), anim);
		}
		
		((AramProgress)getView().findViewById(R.id.tzone_value)).setProgress(SharedData.getInstance().getSebumTResultValue(), anim);
		((AramProgress)getView().findViewById(R.id.uzone_value)).setProgress(SharedData.getInstance().getSebumUResultValue(), anim);
	}
	
	@Override
	protected void initView(View parentView) {
		View v = parentView;
		if(v == null)
			return;
		
		previewU = v.findViewById(R.id.uzone_diagnosis_start);
		previewT = v.findViewById(R.id.tzone_diagnosis_start);
		
		sebumUguideImage = previewU.findViewById(R.id.bg_image);
		sebumTguideImage = previewT.findViewById(R.id.bg_image);

		previewU.findViewById(R.id.preview_cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.isNowWaitingCamResolution())
					return;
				
				stopPreview(false);
			}
		});
		// Runs after previewU and previewT are assigned, since refreshBg returns early while
		// previewU is null.
		refreshBg();

		previewT.findViewById(R.id.preview_cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.isNowWaitingCamResolution())
					return;
				
				stopPreview(false);
			}
		});
		
		diagnosisBtn = v.findViewById(R.id.diagnosis_btn);
		diagnosisBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.isNowWaitingCamResolution())
					return;
				
				// Tapping analyse acts only when both originals exist and no diagnosis images
				// exist yet; it does nothing otherwise.
				if(isExistUOrgImage() && isExistTOrgImage())
				{
					if(!isDiagnosised())
						runDiagnosis();
				}
			}
		});
		
		toggleImageBtn = (TextView) v.findViewById(R.id.toggle_img_btn);
		toggleImageBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(Utils.isNowWaitingCamResolution())
					return;
				
				// Switches between the originals of both zones and the diagnosis images of both
				// zones.
				if(isOrgImageShow)
				{
					showDiagImage();
				}
				else
					showOrgImage(true);
			}
		});
		
		// Tapping a zone selects that zone directly, unlike the camera key, then shoots if a
		// preview is visible or starts one; without a camera link it pings and marks a pending
		// request.
		previewU.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.isNowWaitingCamResolution())
					return;
				
				if(ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI || ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB)
				{
					if(CameraData.getInstance().isHistoryMode())
						return;

					if(CameraData.getInstance().isPreviewVisible())
					{
						currentPreview = previewU;
						takeShotByKey();
					}
					else{
						currentPreview = previewU;
						startPreview();
					}
				}
				else
				{
					if(!CameraData.getInstance().isPingProcessRunning())
					{
						LiteCamera camera = CameraData.getInstance().getCameraInstance();
						if(camera != null)
							camera.makeCameraPing();
						
						isCameraPreviewRequest = true;
					}
					else
						Utils.showDisconnectDialog(getActivity());					
				}
				
			}
		});

		previewT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.isNowWaitingCamResolution())
					return;
				
				if(ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI || ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB)
				{
					if(CameraData.getInstance().isHistoryMode())
						return;
					
					if(CameraData.getInstance().isPreviewVisible())
					{
						currentPreview = previewT;
						takeShotByKey();
					}
					else
					{
						currentPreview = previewT;
						startPreview();
					}
				}
				else
				{
					if(!CameraData.getInstance().isPingProcessRunning())
					{
						LiteCamera camera = CameraData.getInstance().getCameraInstance();
						if(camera != null)
							camera.makeCameraPing();
						
						isCameraPreviewRequest = true;
					}
					else
						Utils.showDisconnectDialog(getActivity());
				}
			}
		});
		
		
		
		RatingBar diagnosisResultStar = (RatingBar) v.findViewById(R.id.diagnosis_result_star);
		if(diagnosisResultStar != null)
			diagnosisResultStar.setVisibility(View.GONE);
		
		// The remote button stores its on/off state only in its label: if the label reads
		// RemoconOn it switches to RemoconOff and sends REMOTE_CONTROLLER_ON, and the other way
		// round.
		View remoteButton = v.findViewById(R.id.toggle_remote_controller);
		
		if(remoteButton != null)
		{	
			remoteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TextView t = (TextView) v;
					if(t.getText().toString().equals(getString(R.string.RemoconOn)))
					{
						t.setText(R.string.RemoconOff);
						
						getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_ON"));
					}
					else
					{
						t.setText(R.string.RemoconOn);
						getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_OFF"));
					}
					
				}
			});
		}
	}
	
	@Override
	protected int getGuideBgId() {
		if(SharedData.getInstance().getUserGender().equals("gender_male"))
			return R.drawable.guide_sebum_t_male;
		else
			return R.drawable.guide_sebum_t_female;
	}
	
	@Override
	public String getDiagnosisModeName(Context c) {
		return c.getString(R.string.Sebum);
	}

	@Override
	public int getResultValue() {
		if(SharedData.getInstance().getSebumTResultValue() == 0)
			return 0;
		else if(SharedData.getInstance().getSebumUResultValue() == 0)
			return 0;
		else 
			return (SharedData.getInstance().getSebumUResultValue()+SharedData.getInstance().getSebumTResultValue())/2;
	}

	@Override
	protected void clearResultValue() {
		SharedData.getInstance().setSebumUResultValue(0);
		SharedData.getInstance().setSebumTResultValue(0);
		SharedData.getInstance().setExternResultValue(getMode(), 0.0);
		SharedData.getInstance().setSelectedIndex(getMode(), null);
	}
	
	@Override
	protected void setResultValue(int value) {
		if(currentPreview == previewU)
			SharedData.getInstance().setSebumTResultValue(0);
		if(currentPreview == previewT)
			SharedData.getInstance().setSebumUResultValue(0);
	}
	
	@Override
	protected String getResultStringByStar(int startCount) {
		return new ResultStringUtil(getActivity()).getResultBodySebum(SharedData.getInstance().getSebumUResultValue(), SharedData.getInstance().getSebumTResultValue());
	}

	@Override
	public int getResultIntByStar(int startCount) {
		int avg = SharedData.getInstance().getSebumUResultValue() + SharedData.getInstance().getSebumTResultValue();
		int dif = Math.abs(SharedData.getInstance().getSebumTResultValue() - SharedData.getInstance().getSebumUResultValue());
		
		if(avg == 0)
			return -1;
		else if(avg <= 30 && avg >= 0)
		{
			if(dif <= 50)
				return 2;
			else
				return 1;
		}
		else if(avg >= 70 && avg <= 200)
		{
			if(dif <= 50)
				return 0;
			else
				return 1;
		}
		else
			return 1;
	}
	
	@Override
	public void saveAsGuest(File src_path) {
		String orgPathU = getLeftOrgFile();
		String diagPathU = getLeftDiagFile();

		File orgPathFileU = null;
		File diagPathFileU = null;
		
		if(!TextUtils.isEmpty(orgPathU))
			orgPathFileU = new File(orgPathU);
		
		if(!TextUtils.isEmpty(diagPathU))
			diagPathFileU = new File(diagPathU);
		
		File newOrgPath1 = new File(src_path, getModeName().toLowerCase()+"_u.png");
		File newDiagPath1 = new File(src_path, getModeName().toLowerCase()+"_u_diag.png");

		if(orgPathFileU != null && orgPathFileU.exists())
			Utils.fileCopy(orgPathFileU, newOrgPath1);
		
		if(diagPathFileU != null && diagPathFileU.exists())
			Utils.fileCopy(diagPathFileU, newDiagPath1);
		
		String orgPathT = getRightOrgFile();
		String diagPathT = getRightDiagFile();

		File orgPathFileT = null;
		File diagPathFileT = null;

		if(!TextUtils.isEmpty(orgPathT))
			orgPathFileT = new File(orgPathT);
		if(!TextUtils.isEmpty(diagPathT))
			diagPathFileT = new File(diagPathT);
		
		File newOrgPath2 = new File(src_path, getModeName().toLowerCase()+"_t.png");
		File newDiagPath2 = new File(src_path, getModeName().toLowerCase()+"_t_diag.png");
		
		if(orgPathFileT != null && orgPathFileT.exists())
			Utils.fileCopy(orgPathFileT, newOrgPath2);
		if(diagPathFileT != null && diagPathFileT.exists())
			Utils.fileCopy(diagPathFileT, newDiagPath2);
	}

	@Override
	public void doResultAnimation() {
		
	}

	@Override
	public boolean executeDiagnosisTask(AsyncTask task) {
		return false;
	}

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	protected int[] getCompareImages() {
		return new int[0];
	}

	@Override
	public int getCurrentModeLevel() {
		return 0;
	}

	@Override
	public ArrayList<String> getDIagFileNames() {
		return null;
	}

	@Override
	public String getDiagFileName() {
		return null;
	}

	@Override
	public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
		return null;
	}

	@Override
	public String getJSONKeyName() {
		return "Sebum";
	}

	@Override
	protected int getLED() {
		return 1;
	}

	@Override
	protected int getLayout() {
		return R.layout.sebum_fragment;
	}

	@Override
	public String getMode() {
		return "MODE_SEBUM";
	}

	@Override
	public String getModeName() {
		return "Sebum";
	}

	@Override
	public String getOrgFileName() {
		return null;
	}

	@Override
	public ArrayList<String> getOrgFileNames() {
		return null;
	}
}
