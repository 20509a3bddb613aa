package com.talvatia.lite.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MyPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.CameraListener;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.KeyListener;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.ui.bundles.HairLossBundle;
import com.talvatia.lite.ui.bundles.lens100.AcneBundle;
import com.talvatia.lite.ui.bundles.lens100.MelaninBundle;
import com.talvatia.lite.ui.bundles.lens100.MoistureBundle;
import com.talvatia.lite.ui.bundles.lens100.PoreBundle;
import com.talvatia.lite.ui.bundles.lens100.SebumBundle;
import com.talvatia.lite.ui.bundles.lens100.SensitivityBundle;
import com.talvatia.lite.ui.bundles.lens100.WrinkleBundle;
import com.talvatia.lite.ui.bundles.lens202.DensityBundle;
import com.talvatia.lite.ui.bundles.lens202.ExposureOfScalpsVesselBundle;
import com.talvatia.lite.ui.bundles.lens202.HairPore202Bundle;
import com.talvatia.lite.ui.bundles.lens202.KeratinOfScalpBundle;
import com.talvatia.lite.ui.bundles.lens202.ScalpStatusBundle;
import com.talvatia.lite.ui.bundles.lens202.Thickness202Bundle;
import com.talvatia.lite.ui.bundles.lens203.Cuticle203Bundle;
import com.talvatia.lite.ui.bundles.lens203.HairPore203Bundle;
import com.talvatia.lite.ui.bundles.lens203.Thickness203Bundle;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.CoverPageFactory;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.ResultLayout;
import com.talvatia.lite.utils.SoundManager;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the item list's layout behaviour through the abstract hooks near the end:
 * selecting a label, the current bundle, and what the up and down device keys do.
 */
public abstract class DiagnosisActivity extends ConnectActivity
{
	private static final String TAG = "TEST";
	/**
	 * Extras of the ACTION_SHOW_COMPARE broadcast: an int array of drawable ids, a parallel array
	 * of page titles, the mode name placed before the title, and the path of the customer image
	 * decoded for the left-hand side.
	 */
	public static final String KEY_COMPARE_FILES = "COMPARE_FILES";
	public static final String KEY_COMPARE_NAMES = "COMPARE_NAMES";
	public static final String KEY_MODE_NAME     = "MODE_NAME";
	public static final String KEY_ORG_FILE      = "ORG_FILE";
	/**
	 * Broadcast action that, when received, sends a KEY_ID_MENU_CAMERA key-up to the current
	 * camera, if one exists.
	 */
	public  static final String CONNECT_ALLOW_BY_OTHER_DEVICE = "CONNECT_ALLOW_BY_OTHER_DEVICE";

	/**
	 * Filled each time the compare panel opens and read by MyAdapter; getCount uses the length of
	 * mCompareResources, so mCompareNames must have at least as many entries.
	 */
	private int[] mCompareResources = null;
	private String[] mCompareNames = null;
	
	/**
	 * Both request codes open the customer list; on return either one removes mEmptyKeyListener,
	 * whatever the result code.
	 */
	private static final int REQUEST_FOR_CHOOSE_CUSTOMER   = 0;
	private static final int REQUEST_FOR_CHANGE_CUSTOMER = 1;
	
	/**
	 * Null until initItemList runs inside the runnable posted from onCreate; the loops over it
	 * elsewhere assume that has happened. Its order is the label order, and each bundle's index is
	 * its position here.
	 */
	protected DiagnosisBundle[] mItems = null;
	
	/**
	 * Set from the USER_INFO extra in onCreate or from a REQUEST_FOR_CHANGE_CUSTOMER result; null
	 * means a guest session.
	 */
	private JSONObject  mCustomerInfo = null;
	/**
	 * Non-null only when the launching intent carried a DIAGNOSIS extra; that is history mode, in
	 * which saved results are shown instead of measured, and several back and menu paths skip the
	 * save prompts.
	 */
	private JSONArray   mDiagnosisInfo = null;
	private String mDiagnosisDate = null;
	
	protected JSONObject getCustomerInfo()
	{
		return mCustomerInfo;
	}

	protected JSONArray getDiagnosisInfo()
	{
		return mDiagnosisInfo;
	}

	/**
	 * Handles four actions and is registered as not exported in onCreate. Result and compare
	 * panels are toggled by the same action that opens them, and neither opens while the other is
	 * shown.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if("ACTION_SHOW_RESULT".equals(intent.getAction()))
			{
				// The result panel is refused while the compare panel is visible, so the two never
				// overlap.
				View compare_view = findViewById(R.id.compare_layout);
				if(compare_view != null && compare_view.isShown())
				{
					return;
				}
				
				RelativeLayout layout = (RelativeLayout)findViewById(R.id.result_layout);
				// A fresh result layout is built on every broadcast, even one that will close the
				// panel, so it always reflects the current results; a null layout aborts the
				// toggle.
				mCurrentResultLayout = inflateResultLayout();
				
				if(mCurrentResultLayout == null)
				{
					return;
				}
				
				// Binds customer, history data and history date; in a live session the last two
				// are null.
				mCurrentResultLayout.setUserData(getCustomerInfo(), getDiagnosisInfo(), mDiagnosisDate);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				mCurrentResultLayout.setLayoutParams(lp);
				
				// Clearing the container first keeps exactly one result layout inside it.
				layout.removeAllViews();
				layout.addView(mCurrentResultLayout);
				
				mCurrentResultLayout.setVisibility(View.VISIBLE);

				// The close button hides both panels and clears the result-view flag; the remote
				// controller is brought back only if it is INVISIBLE, so one set to GONE elsewhere
				// stays hidden.
				mCurrentResultLayout.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// close 버튼 눌려지면 result 창 닫음
						findViewById(R.id.compare_layout).setVisibility(View.GONE);
						findViewById(R.id.result_layout).setVisibility(View.GONE);
						CameraData.getInstance().setResultView(false);
						
						View remoteController = findViewById(R.id.remote_controller);
						if(remoteController != null && remoteController.getVisibility() == View.INVISIBLE)
						{
							remoteController.setVisibility(View.VISIBLE);
						}
					}
				});

				layout.invalidate();

				View remoteController = findViewById(R.id.remote_controller);
				// The same action closes the panel when it is showing and opens it otherwise; the
				// remote controller moves between VISIBLE and INVISIBLE with it and is left alone
				// in any other state.
				if(layout.isShown())
				{
					// result 창 보여지고 있는 상태이면 창 감춤
					layout.setVisibility(View.GONE);
					CameraData.getInstance().setResultView(false);
					
					if(remoteController != null && remoteController.getVisibility() == View.INVISIBLE)
					{
						remoteController.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					// result 창 보여지고 있지 않은 상태이면 창 보여줌
					layout.setVisibility(View.VISIBLE);
					CameraData.getInstance().setResultView(true);
					
					if(remoteController != null && remoteController.getVisibility() == View.VISIBLE)
					{
						remoteController.setVisibility(View.INVISIBLE);
					}
				}
				
				// POSITION defaults to -1, as sent by showDiagnosisResult(); a value of 0 or more,
				// such as a bundle index from moveDiagnosis, makes the subclass jump straight to
				// that item.
				int pos = intent.getIntExtra("POSITION", -1);
				if(pos >= 0)
				{
					setSelectionDirect(pos);
				}
				
				// A diagnosis menu left open would sit over the new panel, so it is toggled shut.
				if(isShowDiagnosisMenus())
				{
					toggleDiagnosisMenu();
				}
			}
			else if("ACTION_SHOW_COMPARE".equals(intent.getAction()))
			{
				View result_view = findViewById(R.id.result_layout);
				View remoteController = findViewById(R.id.remote_controller);
				if(result_view != null && result_view.isShown())
				{
					return;
				}

				// The compare panel shares the result panel's rules: its close listener is set
				// again on every broadcast and clears both panels and the result-view flag.
				final View view = findViewById(R.id.compare_layout);
				
				View.OnClickListener lis = new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						findViewById(R.id.compare_layout).setVisibility(View.GONE);
						
						findViewById(R.id.result_layout).setVisibility(View.GONE);
						CameraData.getInstance().setResultView(false);
						
						View remoteController = findViewById(R.id.remote_controller);
						if(remoteController != null && remoteController.getVisibility() == View.INVISIBLE)
						{
							remoteController.setVisibility(View.VISIBLE);
						}

					}
				};
				view.findViewById(R.id.btn_close).setOnClickListener(lis);

				// Closing needs no extras; the extras are read only on opening, so every opening
				// reflects the intent that opened it.
				if(view.isShown())
				{
					view.setVisibility(View.GONE);
					CameraData.getInstance().setResultView(false);
					if(remoteController != null && remoteController.getVisibility() == View.INVISIBLE)
					{
						remoteController.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					// The customer image is decoded from the given path and shown beside the
					// sample pages.
					String orgFile = intent.getStringExtra(KEY_ORG_FILE);
					mCompareResources = intent.getIntArrayExtra(KEY_COMPARE_FILES);
					mCompareNames = intent.getStringArrayExtra(KEY_COMPARE_NAMES);
					
					String modeName = intent.getStringExtra(KEY_MODE_NAME);
					((TextView)view.findViewById(R.id.compare_mode_title)).setText(modeName + " " + getString(R.string.SampleCompare));
					
					((ImageView)view.findViewById(R.id.compare_image_customer)).setImageBitmap(Utils.decodeFile(orgFile));
					
					ViewPager pager = (ViewPager)view.findViewById(R.id.compare_pager);
					pager.setPageMargin(0);
					// The three indicator views are cleared and one re-enabled for the new page;
					// page 0 lights the first, page 1 the second, and every later page, such as
					// page 4, lights the third.
					pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
					{
						@Override
						public void onPageSelected(int page)
						{
							view.findViewById(R.id.first_page).setEnabled(false);
							view.findViewById(R.id.second_page).setEnabled(false);
							view.findViewById(R.id.third_page).setEnabled(false);
							
							if(page == 0)
							{
								view.findViewById(R.id.first_page).setEnabled(true);
							}
							else if(page == 1)
							{
								view.findViewById(R.id.second_page).setEnabled(true);
							}
							else
							{
								view.findViewById(R.id.third_page).setEnabled(true);
							}
							
						}
						
						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2)
						{
						}
						
						@Override
						public void onPageScrollStateChanged(int arg0)
						{
						}
					});
					
					// A new adapter is installed on every opening so the pager reads the arrays
					// just taken from the intent; initPageImage resets the indicators to match,
					// because a new adapter starts at page 0.
					pager.setAdapter(new MyAdapter());
					initPageImage();
					
					view.setVisibility(View.VISIBLE);
					CameraData.getInstance().setResultView(true);
					if(remoteController != null && remoteController.getVisibility() == View.VISIBLE)
					{
						remoteController.setVisibility(View.INVISIBLE);
					}
				}
			}
			else if("ACTION_DIAGNOSIS_COMPLETE".equals(intent.getAction()))
			{
				// 분석 결과가 있는 항목은 완료 아이콘을 보여줌
				boolean allCompleted = SharedData.getInstance().hasDiagnosisData();
				Log.v("RE", "hasDiagnosisData : " + allCompleted);
				if(allCompleted)
				{
					findViewById(R.id.btn_show_result).setEnabled(true);
				}
				else
				{
					findViewById(R.id.btn_show_result).setEnabled(false);
				}
				
				for(DiagnosisBundle item : mItems)
				{
					if(item.getResultValue() > 0)
					{
						item.getDiagnosisLabel().findViewById(R.id.ic_complete).setVisibility(View.VISIBLE);
					}
					else
					{
						item.getDiagnosisLabel().findViewById(R.id.ic_complete).setVisibility(View.GONE);
					}
				}
			}
			else if(DiagnosisActivity.CONNECT_ALLOW_BY_OTHER_DEVICE.equals(intent.getAction()))
			{
				// Acts only when a camera instance exists; a null camera makes the broadcast a
				// no-op.
				LiteCamera mCamera = CameraData.getInstance().getCameraInstance();
				if(mCamera != null)
				{
					mCamera.onKey(KEY_ID.KEY_ID_MENU_CAMERA , KEY_STATE.KEY_STATE_UP);
				}
			}
		}
	};
	
	/**
	 * Pages come from mCompareResources and mCompareNames at the same position; this adapter uses
	 * the View-container overloads of the pager callbacks.
	 */
	protected class MyAdapter extends MyPagerAdapter
	{
		@Override
		public int getCount()
		{
			return mCompareResources.length;
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager)container).removeView((View)object);
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// instantiateItem returns the page view itself, so a page matches its key when the
			// view equals the key.
			return arg0.equals(arg1);
		}

		public Object instantiateItem(View container, int position)
		{
			// Inflated with no parent and then added to the pager by hand; destroyItem removes the
			// same view.
			View view = getLayoutInflater().inflate(R.layout.compare_item, null);
			((TextView)view.findViewById(R.id.compare_title)).setText(mCompareNames[position]);
			((ImageView)view.findViewById(R.id.compare_image)).setImageResource(mCompareResources[position]);
			((ViewPager)container).addView(view);
			return view;
		}
	}
	
	/**
	 * Shows the indicator row and marks the first dot as current, matching the page a new adapter
	 * shows.
	 */
	private void initPageImage()
	{
		View view = findViewById(R.id.compare_layout);
		
		view.findViewById(R.id.pager_container).setVisibility(View.VISIBLE);
		view.findViewById(R.id.first_page).setEnabled(true);
		view.findViewById(R.id.second_page).setEnabled(false);
		view.findViewById(R.id.third_page).setEnabled(false);
	}

	/**
	 * While the camera resolution is pending every touch is consumed. During a preview only an UP
	 * inside the camera image, the cancel button or the remote controller reaches the views;
	 * everything else, including the DOWN and MOVE of those same touches, is swallowed at the end.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Preview 중일 때, Preview 이미지 화면이 아닌 곳에서 발생한 Touch Event는 무시
		// Preview 이미지, 취소 버튼, 리모컨 영역의 Up 이벤트는 
		// Down 이벤트를 먼저 전달한 뒤 다시 전달
		if(Utils.isNowWaitingCamResolution())
		{
			return true;
		}

		if(CameraData.getInstance().isPreviewVisible())
		{
			if(ev.getAction() == MotionEvent.ACTION_UP)
			{
				DiagnosisBundle bundle = getCurrentBundle();
				if(bundle != null)
				{
					View previewLayout = bundle.getPreviewLayout();
					if(previewLayout != null)
					{
						View cameraImage = previewLayout.findViewById(R.id.camera_image);
						View cancelButton = previewLayout.findViewById(R.id.preview_cancel_button);
						if(cameraImage != null && cancelButton != null)
						{
							// Each view's visible rectangle on screen is tested against the event
							// point, so only the part of a view that is showing counts as a hit.
							Rect rectCameraImage = new Rect();
							Rect rectCancelButton = new Rect();
							cameraImage.getGlobalVisibleRect(rectCameraImage);
							cancelButton.getGlobalVisibleRect(rectCancelButton);

							if(rectCameraImage.contains((int)ev.getX(), (int)ev.getY()) ||
								rectCancelButton.contains((int)ev.getX(), (int)ev.getY()))
							{
								// Down 이벤트를 먼저 전달
								MotionEvent clonedEv;
								// Because the earlier DOWN was swallowed, the views would see an
								// UP with no press; a copy of the UP with its action changed to
								// DOWN goes first, then the real UP, so a click completes. The
								// copy is recycled once dispatched.
								clonedEv = MotionEvent.obtain(ev);
								clonedEv.setAction(MotionEvent.ACTION_DOWN);
								super.dispatchTouchEvent(clonedEv);
								clonedEv.recycle();
								
								return super.dispatchTouchEvent(ev);
							}
						}
					}
				}
				
				View remoteController = findViewById(R.id.remote_controller);
				if(remoteController != null)
				{
					if(remoteController != null)
					{
						Rect rectRemote = new Rect();
						// The remote controller gets the same DOWN-then-UP replay as the preview
						// image, so its buttons stay usable during a preview.
						remoteController.getGlobalVisibleRect(rectRemote);

						if(rectRemote.contains((int)ev.getX(), (int)ev.getY()))
						{
							// Down 이벤트를 먼저 전달
							MotionEvent clonedEv;
							clonedEv = MotionEvent.obtain(ev);
							clonedEv.setAction(MotionEvent.ACTION_DOWN);
							super.dispatchTouchEvent(clonedEv);
							clonedEv.recycle();
							
							return super.dispatchTouchEvent(ev);
						}
					}
				}
			}
			// Every event during a preview that is not one of the replayed UPs is consumed here
			// and never reaches a view.
			return true;
		}
		
		
		
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Starts at true; setGender returns early when the value does not change, so a female customer
	 * causes no refresh on first decode.
	 */
	private boolean mIsFemailSelected = true;
	
	private String[] mAges = null;
	private String[] mSkinTypes = null;
	/**
	 * Created when the activity is built on the main thread, so runnables posted from the onCreate
	 * worker thread run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Check-box ids for each analysis type: row 0 for the skin analyses, row 1 for the 202 hair
	 * analyses and row 2 for the 203 hair analyses. The order in each row matches the index passed
	 * to LitePreference.getUseAnalysis in initItemList.
	 */
	private int[][] mAnalysisMenus =
		{
			{
				R.id.check_hydration,
				R.id.check_sebum,
				R.id.check_pore,
				R.id.check_melanin,
				R.id.check_acne,
				R.id.check_wrinkle,
				R.id.check_sensitivity
			},
			{
				R.id.check_hair_loss_status_202,
				R.id.check_scalp_status_202,
				R.id.check_hair_density_202,
				R.id.check_keratin_of_scalp_202,
				R.id.check_exposure_of_scalps_vessel_202,
				R.id.check_hair_thickness_202,
				R.id.check_hair_pore_status_202
			},
			{
				R.id.check_hair_loss_status_203,
				R.id.check_hair_pore_status_203,
				R.id.check_hair_thickness_203,
				R.id.check_cuticle_status_203
			}
		};
	
	/**
	 * Expects the button's tag to hold its row in mAnalysisMenus as an Integer; it finds the
	 * column of the button's id and only logs the change.
	 */
	private CompoundButton.OnCheckedChangeListener mAnalysisListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// tag에는 분석 타입 index가 들어있음
			int typeIndex = (Integer)buttonView.getTag();
			for(int i = 0; i < mAnalysisMenus[typeIndex].length; i++)
			{
				if(buttonView.getId() == mAnalysisMenus[typeIndex][i])
				{
					Log.i(TAG, "onCheckChanged, typeIndex : " + typeIndex + ", index : " + i + ", isChecked : " + isChecked);
					break;
				}
			}
		}
	};

	/**
	 * The age and skin-type labels are built once, on first use, because they need string
	 * resources; the age list has eight entries, for the tens through the eighties.
	 */
	public void onClick(View v)
	{
		if(this.mAges == null)
		{
			this.mAges = new String[]
					{
						getString(R.string.Age10),
						getString(R.string.Age20),
						getString(R.string.Age30),
						getString(R.string.Age40),
						getString(R.string.Age50),
						getString(R.string.Age60),
						getString(R.string.Age70),
						getString(R.string.Age80),
					};
		}

		if(mSkinTypes == null)
		{
			mSkinTypes = new String[Define.SkinTypeResource.length];
			for(int i = 0; i < Define.SkinTypeResource.length; i++)
			{
				mSkinTypes[i] = getString(Define.SkinTypeResource[i]);
			}
		}
		
		switch(v.getId())
		{
			case R.id.btn_show_result:
			{
				if(SharedData.getInstance().hasDiagnosisData())
				{
					showDiagnosisResult();
				}
				break;
			}
				
			case R.id.select_gender:
			{
				// 성별을 바꿀 때, 기존의 정보를 삭제하지 않고 Gender 값만 전달
				setGender(mIsFemailSelected ? false : true);
				break;
			}
				
			case R.id.select_age:
			{
				AramDialog.getInstance().showDialog(
						new AlertDialog.Builder(this)
						.setItems(mAges, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// The chosen row maps to a decade: row 0 stores age 10 and row 7
								// stores age 80.
								SharedData.getInstance().setAgeValue((which + 1) * 10);
								
								((TextView)findViewById(R.id.select_age)).setText(mAges[which]);
								// Only bundles that report being resumed redraw their age and
								// skin-type dependent content now.
								for(DiagnosisBundle item : mItems)
								{
									if(item.isResumed())
									{
										Log.v("PR", "call refreshProgress, 1");
										item.refreshAgeSkinType();
									}
								}
							}
						}).create());
				break;
			}
				
			case R.id.select_skintype:
			{
				// Without the Fitzpatrick scale a plain text list is shown; with it, each row also
				// carries a colour swatch through ImageListAdapter.
				if(CameraData.getInstance().isUseFitzpatrick() == false)
				{
					AramDialog.getInstance().showDialog(
							new AlertDialog.Builder(this)
							.setItems(mSkinTypes, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									int skinType = which;
									// The stored value is the row index, plus 10 when the
									// Fitzpatrick scale is in use at click time; the third row
									// stores 2 without the scale and 12 with it.
									if(CameraData.getInstance().isUseFitzpatrick())
									{
										skinType += 10;
									}

									SharedData.getInstance().setSkinTypeValue(skinType);
									
									((TextView)findViewById(R.id.select_skintype)).setText(mSkinTypes[which]);
									for(DiagnosisBundle item : mItems)
									{
										if(item.isResumed())
										{
											item.refreshAgeSkinType();
										}
									}
								}
							}).create());
				}
				else
				{

					// Labels and colours are paired by index, so Define.FITZPATRICK_COLORS must
					// hold at least as many entries as Define.SkinTypeResource.
					ArrayList<FitzpatrickTypeItem> list = new ArrayList<FitzpatrickTypeItem>();
					for(int i = 0; i < Define.SkinTypeResource.length; i++)
					{
						list.add(new FitzpatrickTypeItem(getString(Define.SkinTypeResource[i]), getResources().getColor(Define.FITZPATRICK_COLORS[i])));
					}
					ImageListAdapter adapter = new ImageListAdapter(this, R.layout.fitzpatrick_dialog_item, list);
					
					AramDialog.getInstance().showDialog(
							new AlertDialog.Builder(this)
							.setAdapter(adapter, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Same mapping as the plain list: row index plus 10 under the
									// Fitzpatrick scale, with the label text taken from mSkinTypes
									// at that row.
									int skinType = which;
									if(CameraData.getInstance().isUseFitzpatrick())
									{
										skinType += 10;
									}

									SharedData.getInstance().setSkinTypeValue(skinType);
									
									((TextView)findViewById(R.id.select_skintype)).setText(mSkinTypes[which]);
									for(DiagnosisBundle item : mItems)
									{
										if(item.isResumed())
										{
											item.refreshAgeSkinType();
										}
									}
								}
							}).create());
				}
				
				break;
			}
			
			case R.id.send_email:
			{
				// The report takes its date and graph from the result layout; unless the result panel
				// shows it, the layout the panel would show is made from the current results and its
				// graph captured.
				if(mCurrentResultLayout == null || !mCurrentResultLayout.isShown())
				{
					mCurrentResultLayout = inflateResultLayout();
					mCurrentResultLayout.setUserData(getCustomerInfo(), getDiagnosisInfo(), mDiagnosisDate);
					mCurrentResultLayout.getResultView().capture();
				}

				// Shows a progress dialog, writes the HTML report off the main thread, and hands
				// its path and the customer email to the main thread to build the send intent.
				new AsyncTask<Object, Object, String[]>()
				{
					@Override
					protected void onPreExecute()
					{
						Utils.showProgressDialog(DiagnosisActivity.this, getString(R.string.Waiting));
					}
					
					@Override
					protected String[] doInBackground(Object... args)
					{
						// The result of creating the folder is not checked, so a folder that
						// already exists is fine.
						new File(Define.EMAIL_FOLDER()).mkdirs();

						// The date text from the result layout has its dashes turned into
						// underscores and is cut to ten characters, so a value shaped yyyy-MM-dd
						// HH:mm becomes yyyy_MM_dd.
						String date = mCurrentResultLayout.getCurrentDate().replace('-', '_');
						if(date.length() > 10) date = date.substring(0, 10);

						
						// A guest or a customer without a name keeps "Guest"; if the name reads
						// but the email key is missing, the name is kept and email stays null.
						String name = "Guest";
						String email = null;
						
						if(getCustomerInfo() != null)
						{
							try
							{
								name = getCustomerInfo().getString("name");
								email = getCustomerInfo().getString("email");
								
							}
							catch(Exception e)
							{
								Log.e("NAME", e.toString(), e);
							}
						}

						// The file name is the email folder, then the URL-encoded name, an
						// underscore, the date and .html; URL encoding turns spaces into plus
						// signs and escapes other special characters.
						String filePath = String.format("%s%s_%s.html", Define.EMAIL_FOLDER(), URLEncoder.encode(name), date);
						
						CoverPageFactory.exportHtmlFile(DiagnosisActivity.this, filePath, mCustomerInfo, date, ConnectActivity.getRunningType(DiagnosisActivity.this));
						
						return new String[]{filePath, email};
					}
					
				    @Override
					protected void onPostExecute(String[] result)
					{
				    	Utils.dismissProgressDialog();
				    	
						String filePath = result[0];
						String email = result[1];
				    	
				    	final Intent it = new Intent(Intent.ACTION_SEND);
				    	// A recipient is filled in only when the customer has a non-empty email;
				    	// otherwise the mail app starts with no address.
				    	if(TextUtils.isEmpty(email) == false)
				    	{
					        it.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
				    	}
				        it.putExtra(Intent.EXTRA_SUBJECT, "");
				        it.putExtra(Intent.EXTRA_TEXT, "");

				        File htmlFile = new File(filePath);
				        
				        Uri uri;
				    	// From API 23 the report is attached as a FileProvider content URI under
				    	// the authority made from the package name plus .provider; earlier
				    	// versions attach a plain file URI.
				    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				    	{
				    		uri = FileProvider.getUriForFile(getActivity(), getPackageName() + ".provider", htmlFile);
				    	}
				    	else
				    	{
				    		uri = Uri.fromFile(htmlFile);
				    	}
				        it.putExtra(Intent.EXTRA_STREAM, uri);
				        // The message/rfc822 type steers the chooser toward mail apps.
				        it.setType("message/rfc822");

				        DiagnosisActivity.this.startActivity(it);
					}
				}.execute(new Object());
				break;
			}
		}
	}
	
	/**
	 * Each press closes only the topmost layer, in this order: sliding menu, compare panel, result
	 * panel, diagnosis menu, camera preview; only then does it leave, either to the caller, with a
	 * save prompt, or home.
	 */
	@Override
	public void onBackPressed()
	{
		if(backUsedFromSlidingMenu())
		{
			return;
		}
		
		View compareView = findViewById(R.id.compare_layout);
		View resultView = findViewById(R.id.result_layout);
		View diagnosisMenus = findViewById(R.id.diagnosis_menus);
		
		if(compareView != null && compareView.isShown())
		{
			compareView.setVisibility(View.GONE);
			CameraData.getInstance().setResultView(false);
			
			View remoteController = findViewById(R.id.remote_controller);
			// The remote controller comes back only when the SHOW_REMOTE preference is on, which
			// it is by default, and the controller is INVISIBLE.
			if(remoteController != null && LitePreference.getBoolean(this, "SHOW_REMOTE", true) && remoteController.getVisibility() == View.INVISIBLE)
			{
				remoteController.setVisibility(View.VISIBLE);
			}
			return;
		}
		
		if(resultView != null && resultView.isShown())
		{
			resultView.setVisibility(View.GONE);
			CameraData.getInstance().setResultView(false);
			
			View remoteController = findViewById(R.id.remote_controller);
			if(remoteController != null && LitePreference.getBoolean(this, "SHOW_REMOTE", true) && remoteController.getVisibility() == View.INVISIBLE)
			{
				remoteController.setVisibility(View.VISIBLE);
			}
			return;
		}
		
		if(diagnosisMenus != null && diagnosisMenus.isShown())
		{
			// The menu is closed by back only when its toggle icon exists; without the icon the
			// press falls through to the next layer.
			ImageView toggle = (ImageView)findViewById(R.id.ic_action_diagnosis_menu_toggle);
			if(toggle != null)
			{
				toggle.setImageResource(R.drawable.ic_action_arrow_down);
				diagnosisMenus.setVisibility(View.GONE);
				CameraData.getInstance().setResultView(false);
				return;
			}
		}
		
		if(CameraData.getInstance().isPreviewVisible())
		{
			// A visible preview is stopped on each resumed bundle instead of leaving the screen.
			for(DiagnosisBundle item : mItems)
			{
				if(item.isResumed())
				{
					item.stopPreview(false);
				}
			}
			return;
		}
		
		// In caller mode, results prompt a choice: Yes sends them with status "1", No sends status
		// "2" with no results, and with no results the activity just finishes. After a send the
		// activity waits for the end broadcast handled by mDinoENdedReceiver.
		if(mDinoplusIntent != null)
		{
			if(SharedData.getInstance().hasDiagnosisData())
			{
				AlertDialog saveDialog = new AlertDialog.Builder(getActivity())
						.setMessage(R.string.SaveQuestionRegiteredUser)
						.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Intent intent = new Intent();
								intent.setAction("com.dinnoplus.service.diagnosis");
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.setType("text/plain");
								
								// The two launch-only extras are dropped so the caller gets back
								// its own extras plus the results, without the flag and the JSON
								// built in onCreate.
								mDinoplusIntent.removeExtra("FROM_DINO");
								mDinoplusIntent.removeExtra("USER_INFO");
								intent.putExtras(mDinoplusIntent);
								
								// Each saved item's Name selects its extras; for example Name
								// "Pore" with Result 3 adds pore=3, poreImg set to the temp folder
								// plus ImagePath, and poreDiagImg set to the temp folder plus
								// Result_Ext. Hydration sends only its value, and other names are
								// ignored.
								JSONArray diagnosisJson = getDiagnosisJson();
								for(int i = 0; i < diagnosisJson.length(); i++)
								{
									try
									{
										JSONObject item = diagnosisJson.getJSONObject(i);
										String name = item.getString("Name");
										int result = item.getInt("Result");
										
										if("Hydration".equals(name))
										{
											intent.putExtra("moisture", result);
										}
										else if("Sebum_U".equals(name))
										{
											String imagePath = Define.TEMP_DIR() + item.getString("ImagePath");
											String diagImagePath = Define.TEMP_DIR() + item.getString("Result_Ext");
											intent.putExtra("sebumU", result);
											intent.putExtra("sebumUImg", imagePath);
											intent.putExtra("sebumUDiagImg", diagImagePath);
										}
										else if("Sebum_T".equals(name))
										{
											String imagePath = Define.TEMP_DIR() + item.getString("ImagePath");
											String diagImagePath = Define.TEMP_DIR() + item.getString("Result_Ext");
											intent.putExtra("sebumT", result);
											intent.putExtra("sebumTImg", imagePath);
											intent.putExtra("sebumTDiagImg", diagImagePath);
										}
										else if("Pore".equals(name))
										{
											String imagePath = Define.TEMP_DIR() + item.getString("ImagePath");
											String diagImagePath = Define.TEMP_DIR() + item.getString("Result_Ext");
											intent.putExtra("pore", result);
											intent.putExtra("poreImg", imagePath);
											intent.putExtra("poreDiagImg", diagImagePath);
										}
										else if("Melanin".equals(name))
										{
											String imagePath = Define.TEMP_DIR() + item.getString("ImagePath");
											String diagImagePath = Define.TEMP_DIR() + item.getString("Result_Ext");
											intent.putExtra("melanin", result);
											intent.putExtra("melaninImg", imagePath);
											intent.putExtra("melaninDiagImg", diagImagePath);
										}
										else if("Acne".equals(name))
										{
											String imagePath = Define.TEMP_DIR() + item.getString("ImagePath");
											String diagImagePath = Define.TEMP_DIR() + item.getString("Result_Ext");
											intent.putExtra("acne", result);
											intent.putExtra("acneImg", imagePath);
											intent.putExtra("acneDiagImg", diagImagePath);
										}
										else if("Wrinkle".equals(name))
										{
											String imagePath = Define.TEMP_DIR() + item.getString("ImagePath");
											String diagImagePath = Define.TEMP_DIR() + item.getString("Result_Ext");
											intent.putExtra("wrinkle", result);
											intent.putExtra("wrinkleImg", imagePath);
											intent.putExtra("wrinkleDiagImg", diagImagePath);
										}
										else if("Sensitivity".equals(name))
										{
											String imagePath = Define.TEMP_DIR() + item.getString("ImagePath");
											String diagImagePath = Define.TEMP_DIR() + item.getString("Result_Ext");
											intent.putExtra("sensitivity", result);
											intent.putExtra("sensitivityImg", imagePath);
											intent.putExtra("sensitivityDiagImg", diagImagePath);
										}
									}
									catch(JSONException e)
									{
										Log.e("DINO", e.toString(), e);
									}
								}
								
								intent.putExtra("status", "1");
								startCallerService(intent);
								Log.v("DINO", "start service");
								// This progress dialog stays up until the end broadcast dismisses
								// it and finishes the activity.
								Utils.showProgressDialog(getActivity(), getString(R.string.Waiting));
							}
						})
						.setNegativeButton(R.string.No, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Intent intent = new Intent();
								intent.setAction("com.dinnoplus.service.diagnosis");
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.setType("text/plain");
								
								mDinoplusIntent.removeExtra("FROM_DINO");
								mDinoplusIntent.removeExtra("USER_INFO");
								intent.putExtras(mDinoplusIntent);
								
								intent.putExtra("status", "2");
								startCallerService(intent);
								Log.v("DINO", "start service");
							}
						})
						.create();
				AramDialog.getInstance().showDialog(saveDialog);
			}
			else
			{
				finish();
			}
			return;
		}
		
		// With a customer known: history mode leaves at once; a live session with results asks to
		// save them under the customer's user_id; either way a customer that came in with the
		// launch intent returns to the customer list, otherwise the app goes home.
		if(getCustomerInfo() != null)
		{
			if(getDiagnosisInfo() == null)
			{
				if(SharedData.getInstance().hasDiagnosisData())
				{
					AramDialog.getInstance().showDialog(
							new AlertDialog.Builder(this)
							.setMessage(R.string.SaveQuestionRegiteredUser)
							.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									try
									{
										// A failed save is only printed; the user still leaves the
										// screen.
										addDiagnosisJson(getCustomerInfo().getInt("user_id"));
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
									
									if(mIsCustomerFromCreate)
									{
										finishToClient();
									}
									else
									{
										DiagnosisActivity.super.onMainMenuClick(findViewById(R.id.main_menu_home));
									}
								}
							})
							.setNegativeButton(R.string.No, null)
							.create());
				}
				else if(mIsCustomerFromCreate)
				{
					finishToClient();
				}
				else
				{
					super.onMainMenuClick(findViewById(R.id.main_menu_home));
				}
			}
			else if(mIsCustomerFromCreate)
			{
				finishToClient();
			}
			else
			{
				super.onMainMenuClick(findViewById(R.id.main_menu_home));
			}
		}
		else
		{
			// A guest uses this class's own onMainMenuClick, which offers the register, guest,
			// discard and cancel choices when results exist.
			onMainMenuClick(findViewById(R.id.main_menu_home));
		}
	}
	
	/**
	 * History mode ignores the CRM item, reopens the diagnosis screen after stopping any preview,
	 * and passes other items straight on. In a live session without results it navigates at once;
	 * with results a guest gets a four-way save dialog and a customer gets a save confirmation.
	 */
	@Override
	public void onMainMenuClick(View v)
	{
		if(getDiagnosisInfo() != null)
		{
			switch(v.getId())
			{
				case R.id.main_menu_crm:
					break;
					
				case R.id.main_menu_diagnosis:
				{
					getMyClass(this, "DiagnosisActivity");
					if(CameraData.getInstance().isPreviewVisible())
					{
						CameraData.getInstance().stopPreview();
					}
					super.onMainMenuClick(v, null);
					break;
				}
				
				default:
					super.onMainMenuClick(v);
					break;
			}
			return;
		}
		
		boolean hasDiagnosisData = SharedData.getInstance().hasDiagnosisData();
		Log.v("DINO", "hasDiagnosisData : " + hasDiagnosisData + ", mDinoplusIntent : " + mDinoplusIntent);

		if(hasDiagnosisData)
		{
			JSONObject info = getCustomerInfo();
			if(info == null)
			{ 
				// Four choices: register sends the user to pick a customer, and the save finishes
				// in onActivityResult; guest saves into a timestamped folder; discard clears the
				// results; cancel only closes the dialog.
				final View view = getLayoutInflater().inflate(R.layout.diagnosis_save_options, null);

				final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
				
				view.findViewById(R.id.save_as_register).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View button)
					{
						dialog.dismiss();
						// While the customer list is open, device keys hit mEmptyKeyListener and
						// only click; onActivityResult removes it again.
						CameraData.getInstance().setKeyListener(mEmptyKeyListener);
						
						Intent intent = new Intent(DiagnosisActivity.this, getMyClass(DiagnosisActivity.this, "CustomerListActivity"));
						// The tapped menu id travels through the customer list so onActivityResult
						// can finish the navigation the user started.
						intent.putExtra("VIEW_ID", v.getId());
						intent.putExtra("CHOOSE_CUSTOMER", true);
						startActivityForResult(intent, REQUEST_FOR_CHOOSE_CUSTOMER);
					}
				});

				view.findViewById(R.id.save_as_guest).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View button)
					{
						dialog.dismiss();

						Calendar c = Calendar.getInstance();
						// The folder name is zero-padded yyyyMMdd_HHmmss; Calendar months start at
						// 0, hence the +1, so month index 2 is written as 03.
						String folderName = String.format("%04d%02d%02d_%02d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
								c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
						
						File dir = new File(Define.USER_IMAGE_DIR() + "Guest_" + folderName);
						
						dir.mkdirs();
						
						// Only bundles holding a measurement write their files into the guest
						// folder.
						for(DiagnosisBundle item : mItems)
						{
							if(item.isDiagnosised())
							{
								item.saveAsGuest(dir);
							}
						}

						DiagnosisActivity.super.onMainMenuClick(v);
						Toast.makeText(getActivity(), R.string.SaveAsGuest, Toast.LENGTH_SHORT).show();
					}
				});
				
				view.findViewById(R.id.do_not_save).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View button)
					{
						dialog.dismiss();
						// Discarding clears the shared results before navigating, so the next
						// screen sees no data.
						SharedData.getInstance().resetAllResult();
						DiagnosisActivity.super.onMainMenuClick(v);
					}
				});

				view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View button)
					{
						dialog.dismiss();
					}
				});
				
				AramDialog.getInstance().showDialog(dialog);
			}
			else
			{
				AramDialog.getInstance().showDialog(
						new AlertDialog.Builder(this)
						.setMessage(R.string.SaveQuestionRegiteredUser)
						.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								try
								{
									// The customer's user_id is the key for the save; a missing
									// key or failed save is printed and navigation still happens.
									int userId = getCustomerInfo().getInt("user_id");
									addDiagnosisJson(userId);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								DiagnosisActivity.super.onMainMenuClick(v);
							}
						})
						.setNegativeButton(R.string.Cancel, null)
						.create());
			}
		}
		else
		{
			DiagnosisActivity.super.onMainMenuClick(v);
		}
	}
	
	protected void setSelectedMainManu(int id)
	{
		// A layout without this menu item is ignored.
		if(findViewById(id) != null)
		{
			findViewById(id).setSelected(true);
		}
	}
	
	/**
	 * Holds the launching intent when it carried FROM_DINO set to true; non-null switches back
	 * handling to the caller hand-off and makes onDestroy unregister mDinoENdedReceiver.
	 */
	private Intent mDinoplusIntent = null;
	/**
	 * On the end action, both open dialog kinds are dismissed and the activity finishes, ending a
	 * caller session.
	 */
	private BroadcastReceiver mDinoENdedReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if("com.talvatia.activity.diagnosis.end".equals(intent.getAction()))
			{
				Utils.dismissDialog();
				Utils.dismissProgressDialog();
				finish();
			}
		}
	};
	
	/**
	 * Set by the onCreate worker when the launch intent held USER_INFO; it sends back navigation
	 * to finishToClient instead of home.
	 */
	private boolean mIsCustomerFromCreate = false;
	
	/**
	 * Reopens the customer list with the current customer as JSON and fades out; callers reach it
	 * only when a customer is set.
	 */
	protected void finishToClient()
	{
		startActivity(new Intent(this, getMyClass(this, "CustomerListActivity")).putExtra("USER_INFO", mCustomerInfo.toString()));
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}
	
	/**
	 * The synchronous part turns a caller launch into a USER_INFO extra; the rest runs on a worker
	 * thread, posts UI setup to the main thread, and dismisses the progress dialog one second
	 * later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		Log.v("DINO", "intent : " + intent);
		if(intent != null)
		{
			boolean fromDino = false;
			if(intent.hasExtra("FROM_DINO"))
			{
				fromDino = intent.getBooleanExtra("FROM_DINO", false);
			}
			
			if(fromDino)
			{
				mDinoplusIntent = intent;
				// Caller sessions hide the main menu, leaving back as the only way out.
				if(findViewById(R.id.main_menus) != null)
				{
					findViewById(R.id.main_menus).setVisibility(View.GONE);
				}
				
				
				// From API 33 an export flag is passed; the end receiver is registered as
				// exported, so broadcasts from other apps reach it.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				{
					registerReceiver(mDinoENdedReceiver, new IntentFilter("com.talvatia.activity.diagnosis.end"), Context.RECEIVER_EXPORTED);
				}
				else
				{
					registerReceiver(mDinoENdedReceiver, new IntentFilter("com.talvatia.activity.diagnosis.end"));
				}
				
				Bundle bundle = intent.getExtras();
				
				Log.v("DINO", "bundle : " + bundle);
				// Every extra is logged through getString, so a value stored under another type
				// logs as null.
				for(String key : bundle.keySet())
				{
					Log.v("DINO", "key : " + key + ", value : " + bundle.getString(key));
				}
				// Missing extras fall back to "female", age group "10" and skin type "0"; gender
				// becomes "1" for "female" or "femail" and "0" for anything else, so "male" gives
				// "0".
				String female = bundle.getString("female", "female");
				String ageGroup = bundle.getString("ageGroup", "10");
				
				String firstName = bundle.getString("firstName");
				String lastName = bundle.getString("lastName");
				String name = firstName + " " + lastName;
				
				String profileImage = bundle.getString("profileImagePath");
				String email = bundle.getString("email");
				String skinType = bundle.getString("skinType", "0");
				
				JSONObject userInfo = new JSONObject();
				try
				{
					userInfo.put("gender", ("female".equals(female) || "femail".equals(female)) ? "1" : "0");
					userInfo.put("age", ageGroup);
					userInfo.put("first_name", firstName);
					userInfo.put("last_name", lastName);
					userInfo.put("name", name);
					userInfo.put("profile_image_path", profileImage);
					userInfo.put("email", email);
					userInfo.put("skin_type", skinType);

					// The built JSON is stored as USER_INFO and the intent re-set, so the worker's
					// getIntent() check treats a caller launch like a customer launch.
					intent.putExtra("USER_INFO", userInfo.toString());
					setIntent(intent);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		Utils.showProgressDialog(getActivity(), getString(R.string.Waiting));
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.v("AC", "1");

				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
				
				// Previous results are cleared, so hasDiagnosisData starts false for a new
				// session.
				SharedData.getInstance().resetAllResult();
				
				if(mSkinTypes == null)
				{
					mSkinTypes = new String[Define.SkinTypeResource.length];
					for(int i = 0; i < Define.SkinTypeResource.length; i++)
					{
						mSkinTypes[i] = getString(Define.SkinTypeResource[i]);
					}
				}
				if(getIntent().hasExtra("USER_INFO"))
				{
					try
					{
						// The flag is set before the parse, so it is true whenever the extra is
						// present.
						mIsCustomerFromCreate = true;
						mCustomerInfo = new JSONObject(getIntent().getStringExtra("USER_INFO"));
						Log.v("DINO", "has user info, getCustomerInfo() : " + getCustomerInfo());
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				
				File tempDir = new File(Define.TEMP_DIR());
				// Makes sure the temp folder exists; getDiagnosisJson and the caller hand-off
				// resolve saved image names against it.
				WakeLockActivity.mkdirs(tempDir, true);
				File[] files = tempDir.listFiles();
				
				Utils.clearHashMap();
				
				IntentFilter filter = new IntentFilter();
				filter.addAction("ACTION_SHOW_RESULT");
				filter.addAction("ACTION_SHOW_COMPARE");
				filter.addAction("ACTION_DIAGNOSIS_COMPLETE");
				filter.addAction(CONNECT_ALLOW_BY_OTHER_DEVICE);
				// Registered as not exported, so only this app's broadcasts arrive; without a
				// handler argument onReceive runs on the main thread, which its view work needs,
				// even though registration happens here on the worker.
				ContextCompat.registerReceiver(DiagnosisActivity.this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
				
				setKeyListener(true);
				// Age defaults to 10 and is replaced by the customer's age when that key reads;
				// the name is copied when present.
				int age = 10;
				
				if(getCustomerInfo() != null)
				{
					try
					{
						age = getCustomerInfo().getInt("age");
					}
					catch(Exception e)
					{
						Log.v("DINO", e.toString(), e);
					}
					
					
					try
					{
						SharedData.getInstance().setName(getCustomerInfo().getString("name"));
					}
					catch(Exception e)
					{
						Log.v("DINO", e.toString(), e);
					}
				}
				SharedData.getInstance().setAgeValue(age);
				
				// Replaces the camera listener with one that handles nothing.
				setListener();
				
				Log.v("AC", "2");
				
				// Everything that touches views runs in this posted runnable on the main thread.
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						Log.v("AC", "3");

						if(findViewById(R.id.main_menu_diagnosis) != null)
						{
							findViewById(R.id.main_menu_diagnosis).setSelected(false);
						}
						
						
						// A DIAGNOSIS extra puts the screen in history mode: diagnosis_data holds
						// a JSON array as a string and diagnosis_date a string. A parse failure
						// leaves mDiagnosisInfo null and the screen behaves as a live session.
						if(getIntent().hasExtra("DIAGNOSIS"))
						{
							try
							{
								JSONObject diagnosisInfo = new JSONObject(getIntent().getStringExtra("DIAGNOSIS"));
								mDiagnosisInfo = new JSONArray(diagnosisInfo.getString("diagnosis_data"));
								mDiagnosisDate = diagnosisInfo.getString("diagnosis_date");
								
								Log.v("REVIEW", "diagnosis : " + diagnosisInfo.toString(4));
								Log.v("REVIEW", "getDiagnosisInfo() : " + getDiagnosisInfo());
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							
							setSelectedMainManu(R.id.main_menu_crm);
						}
						else
						{
							setSelectedMainManu(R.id.main_menu_diagnosis);
						}
						
		
						// initItemList runs only once per activity, since mItems stays set
						// afterwards.
						if(mItems == null)
						{
							initItemList(getLayoutInflater());
						}
						
						// The skin-type label starts from SharedData; decodeUserInfo replaces it
						// when a customer is present.
						int skinType = SharedData.getInstance().getSkinTypeValue(getActivity());
						((TextView)findViewById(R.id.select_skintype)).setText(Define.getSkinTypeString(getActivity(), skinType));
						
						if(getCustomerInfo() != null)
						{
							Log.v("DINO", "getCustomerInfo() : " + getCustomerInfo());
							decodeUserInfo();
						}
						else
						{
							// A guest can tap the picture to attach a customer, handled as
							// REQUEST_FOR_CHANGE_CUSTOMER; device keys are muted until the list
							// returns.
							findViewById(R.id.user_info_picture).setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									CameraData.getInstance().setKeyListener(mEmptyKeyListener);
									startActivityForResult(new Intent(DiagnosisActivity.this, getMyClass(DiagnosisActivity.this, "CustomerListActivity")).putExtra("CHOOSE_CUSTOMER", true), REQUEST_FOR_CHANGE_CUSTOMER);
								}
							});
						}
						
						initSubViews();
						
		
						if(getCustomerInfo() != null)
						{
							boolean allCompleted = SharedData.getInstance().hasDiagnosisData();
							// For a customer the show-result button follows SharedData's data
							// flag.
							findViewById(R.id.btn_show_result).setEnabled(allCompleted);
							
							//히스토리에서 진입시는 돌아가기 버튼 보여줌.
							if(getDiagnosisInfo() != null)
							{
								View back_button = findViewById(R.id.btn_back_to_diagnosis_list);
								back_button.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										onBackPressed();
									}
								});
								back_button.setVisibility(View.VISIBLE);
							}
							
						}
						Log.v("AC", "4");
					}
				});
				
				// Queued after the setup runnable on the same handler, so the progress dialog
				// closes about one second after setup was posted.
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						Utils.dismissProgressDialog();
					}
				}, 1000);
			}
		}).start();
		Log.v("AC", "call onCreate");
	}

	@Override
	protected void onPause()
	{
		// A running preview is ended the same way the remote's down button ends it before the
		// activity pauses.
		if(CameraData.getInstance().isPreviewVisible())
		{
			onRemoteClick(R.id.remote_btn_down);
		}

		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// mReceiver is registered by the onCreate worker, so it is unregistered without a check;
		// the end receiver exists only in caller mode and a failure there is only logged.
		unregisterReceiver(mReceiver);
		
		if(mDinoplusIntent != null)
		{
			try
			{
				unregisterReceiver(mDinoENdedReceiver);
			}
			catch(Exception e)
			{
				Log.e("DINO", e.toString(), e);
			}
		}
		
		// Every bundle is paused, the key listener removed and the result-view flag cleared, so
		// CameraData no longer routes to this screen.
		for(DiagnosisBundle item : mItems)
		{
			item.onPause();
		}

		setKeyListener(false);

		CameraData.getInstance().setResultView(false);
	}
	
	/**
	 * The listener is built lazily by getKeyListener; the same instance is added and later
	 * removed, so removal finds it.
	 */
	public void setKeyListener(boolean listen)
	{
		KeyListener listener = getKeyListener();
		if(listener == null)
		{
			return;
		}
		
		if(listen)
		{
			CameraData.getInstance().setKeyListener(listener);
		}
		else
		{
			CameraData.getInstance().removeKeyListener(listener);
		}
	}
	
	private void setText(int textViewId, String text)
	{
		TextView tv = (TextView)findViewById(textViewId);
		if(tv != null)
		{
			tv.setText(text);
		}
	}
	
	private void setGender(boolean isFemail)
	{
		// Setting the same gender does nothing, which spares the bundles a refresh.
		if(mIsFemailSelected == isFemail)
		{
			return;
		}

		mIsFemailSelected = isFemail;

		// SharedData stores gender as "gender_female" or "gender_male"; the toggle background, the
		// default picture and each bundle that already has a view follow it.
		SharedData.getInstance().setUserGender(mIsFemailSelected ? "gender_female" : "gender_male");
		findViewById(R.id.select_gender).setBackgroundResource(mIsFemailSelected ? R.drawable.toggle_right_on_skin : R.drawable.toggle_left_on_skin);
		((ImageView)findViewById(R.id.user_info_picture)).setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
		if(mItems != null)
		{
			for(DiagnosisBundle item : mItems)
			{
				if(item.getView() != null)
				{
					item.refreshGender();
				}
			}
		}
	}
	
	/**
	 * Copies the customer's gender, name, age and skin type into SharedData and the header, then
	 * locks the gender, age and skin-type controls. Any missing key ends the method through the
	 * outer catch, leaving the later steps undone.
	 */
	private void decodeUserInfo()
	{
		try
		{
			String gender = getCustomerInfo().getString("gender");
			// Gender "1" selects female; any other value selects male.
			setGender("1".equals(gender));
			
			int age = 10;
			if(getCustomerInfo() != null)
			{
				try
				{
					age = getCustomerInfo().getInt("age");
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			SharedData.getInstance().setName(getCustomerInfo().getString("name"));
			SharedData.getInstance().setAgeValue(age);
			SharedData.getInstance().setSkinTypeValue(getCustomerInfo().getInt("skin_type"));
			
			findViewById(R.id.select_gender).setEnabled(false);
			
			setText(R.id.user_info_name, getCustomerInfo().getString("name"));
			setText(R.id.select_age, Utils.getAgeUnit(getActivity(), getCustomerInfo().getString("age")));
			setText(R.id.select_skintype, Define.getSkinTypeString(getActivity(), getCustomerInfo().getInt("skin_type")));
			
			findViewById(R.id.select_age).setEnabled(false);
			
			View skinTypeView = findViewById(R.id.select_skintype);
			if(skinTypeView != null)
			{
				skinTypeView.setEnabled(false);
			}
			
			// A non-empty profile path shows that picture; otherwise gender "0" shows the male
			// drawable and any other value the female one.
			String profileImagePath = getCustomerInfo().getString("profile_image_path");
			if(TextUtils.isEmpty(profileImagePath) == false)
			{
				((ImageView)findViewById(R.id.user_info_picture)).setImageBitmap(Utils.decodeFile(profileImagePath));
			}
			else if("0".equals(gender))
			{
				((ImageView)findViewById(R.id.user_info_picture)).setImageResource(R.drawable.user_info_male);
			}
			else
			{
				((ImageView)findViewById(R.id.user_info_picture)).setImageResource(R.drawable.user_info_female);
			}
			
			Log.v("GF", "hide setting..");
			findViewById(R.id.ic_settings_small).setVisibility(View.GONE);
		}
		catch(Exception e)
		{
			Log.e("AC", e.toString(), e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_FOR_CHANGE_CUSTOMER || requestCode == REQUEST_FOR_CHOOSE_CUSTOMER)
		{
			CameraData.getInstance().removeKeyListener(mEmptyKeyListener);
		}	
		
		// Only RESULT_OK results go further, and only a user_id above 0 counts as a chosen
		// customer.
		if(resultCode == RESULT_OK)
		{
			if(requestCode == REQUEST_FOR_CHOOSE_CUSTOMER)
			{
				int userId = data.getIntExtra("user_id", -1);
				Log.v("USER", "userId : " + userId);
				if(userId > 0)
				{
					int runningType = getRunningType(this);
					// Running types 1 and 2 save hair results and may check gender first; type 0
					// saves skin results; other values do nothing.
					switch(runningType)
					{
					case 1:
					case 2:
					{
						JSONObject user = DBHelper.getUser(this, userId);
						boolean gender_equal = true;
						
						try
						{
							// The session gender maps "gender_female" to "1" and anything else to
							// "0" and is compared with the stored customer's gender; a read
							// failure leaves the two treated as equal.
							String dinoGender = SharedData.getInstance().getUserGender().equals("gender_female") ? "1" : "0";
							String userGender = user.getString("gender");
							gender_equal = dinoGender.equals(userGender);
							
							Log.v("HL", "gender : " + userGender + ", userGender : " + dinoGender + ", SharedData.getInstance().getUserGender() : " + SharedData.getInstance().getUserGender());
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						
						// A gender mismatch matters only when the hair-loss bundle has a result;
						// then the user must confirm before the results go to that customer.
						if(hasHairLossData())
						{
							if(gender_equal)
							{
								sendHairData(userId, data);
							}
							else
							{
								final int userIdFinal = userId;
								AramDialog.getInstance().showDialog(
										new AlertDialog.Builder(this)
										.setMessage(R.string.ConflictGender)
										.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												sendHairData(userIdFinal, data);
											}
										})
										.setNegativeButton(R.string.Cancel, null)
										.create());
							}
						}
						else
						{
							sendHairData(userId, data);
						}
						
						break;
					}
					
					case 0:
						if(addDiagnosisJson(userId))
						{
							int viewId = data.getIntExtra("VIEW_ID", -1);
							// If the tapped menu was not the diagnosis item, navigation continues
							// there; otherwise a fresh diagnosis screen starts, after stopping any
							// preview, and this one finishes.
							if(viewId != R.id.main_menu_diagnosis)
							{
								DiagnosisActivity.super.onMainMenuClick(findViewById(viewId));
							}
							else
							{
								Class<?> cls = getMyClass(this, "DiagnosisActivity");
								if(CameraData.getInstance().isPreviewVisible())
								{
									CameraData.getInstance().stopPreview();
								}
								startActivity(new Intent(this, cls));
								overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
								finish();
							}
						}
						break;
					}
				}
			}
			else if(requestCode == REQUEST_FOR_CHANGE_CUSTOMER)
			{
				int userId = data.getIntExtra("user_id", -1);
				Log.v("USER", "userId : " + userId);
				if(userId > 0)
				{
					try
					{
						// The chosen customer replaces the guest: the header is refilled, the
						// picture stops opening the list, the settings icon is hidden and each
						// bundle is told the new customer.
						mCustomerInfo = new JSONObject(data.getStringExtra("USER_INFO"));

						decodeUserInfo();
						findViewById(R.id.user_info_picture).setOnClickListener(null);
						findViewById(R.id.ic_settings_small).setVisibility(View.GONE);

						for(DiagnosisBundle item : mItems)
						{
							item.setCustomerInfo(getCustomerInfo());
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}		
	}
	
	/**
	 * Only hair running types can have hair-loss data; the first HairLossBundle found decides, and
	 * a list without one gives false.
	 */
	private boolean hasHairLossData()
	{
		int runningType = getRunningType(this);
		if(runningType == 1 || runningType == 2)
		{
			for(DiagnosisBundle item : mItems)
			{
				if(item instanceof HairLossBundle)
				{
					return item.getResultValue() > 0;
				}
			}
		}
		return false;
	}
	
	/**
	 * Saves for the customer and then continues the navigation recorded in VIEW_ID, the same way
	 * as the skin case; a failed save leaves the user on this screen.
	 */
	private void sendHairData(int userId, Intent data)
	{
		if(addDiagnosisJson(userId))
		{
			int viewId = data.getIntExtra("VIEW_ID", -1);
			if(viewId != R.id.main_menu_diagnosis)
			{
				DiagnosisActivity.super.onMainMenuClick(findViewById(viewId));
			}
			else
			{
				Class<?> cls = getMyClass(this, "DiagnosisActivity");
				if(CameraData.getInstance().isPreviewVisible())
				{
					CameraData.getInstance().stopPreview();
				}
				startActivity(new Intent(this, cls));
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		}
		
	}
	
	/**
	 * Concatenates the saved JSON of every bundle, written against the temp folder and with no
	 * date; bundles returning null add nothing, and any exception makes the whole result null.
	 */
	public JSONArray getDiagnosisJson()
	{
		try
		{
			JSONArray diagnosisJson = new JSONArray();
			File tempDir = new File(Define.TEMP_DIR());
			
			for(DiagnosisBundle item : mItems)
			{
				JSONArray curJson = item.getSavedJSON(tempDir, null);
				Log.v("USER", "item : " + curJson);
				if(curJson != null)
				{
					for(int i = 0; i < curJson.length(); i++)
					{
						diagnosisJson.put(curJson.getJSONObject(i));
					}
				}
			}
			return diagnosisJson;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public boolean addDiagnosisJson(int userId)
	{

		try
		{
			// The customer is looked up by user_id in the full user list; an unknown id leaves it
			// null and the method ends in the catch, returning false.
			JSONArray userList = DBHelper.getUserList(this);
			JSONObject customerInfo = null;
			for(int i = 0; i < userList.length(); i++)
			{
				JSONObject user = userList.getJSONObject(i);
				if(user.getInt("user_id") == userId)
				{
					customerInfo = user;
					break;
				}
			}
			
			Log.v("USER", "customerInfo : " + customerInfo);
			
			JSONArray diagnosisJson = new JSONArray();
			// The current time formatted as yyyy-MM-dd HH:mm:ss loses its dashes and colons and
			// has its space turned into an underscore, giving yyyyMMdd_HHmmss, the name of this
			// session's folder under the user's image folder.
			String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())).replaceAll("-", "").replaceAll(":", "").replace(' ', '_');

			File destDir = new File(Define.USER_IMAGE_DIR() + customerInfo.getInt("user_id"), currentDate);
			mkdirs(destDir, false);
			
			for(DiagnosisBundle item : mItems)
			{
				JSONArray curJson = item.getSavedJSON(destDir, currentDate);
				Log.v("USER", "item : " + curJson);
				if(curJson != null)
				{
					for(int i = 0; i < curJson.length(); i++)
					{
						diagnosisJson.put(curJson.getJSONObject(i));
					}
				}
			}
			// Nothing is written when no bundle produced JSON; running type 1 goes to the 202 hair
			// table, 2 to the 203 hair table and anything else to the skin table, and the DBHelper
			// result is returned.
			if(diagnosisJson.length() > 0)
			{
				switch(ConnectActivity.getRunningType(this))
				{
				case 1:
					return DBHelper.addHair2Diagnosis(this, userId, diagnosisJson);
					
				case 2:
					return DBHelper.addHair3Diagnosis(this, userId, diagnosisJson);
					
				default:
					return DBHelper.addSkinDiagnosis(this, userId, diagnosisJson);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Swallows every device key with a click while another screen chosen from here is open.
	 */
	private KeyListener mEmptyKeyListener = new KeyListener()
	{
		@Override
		public boolean onKey(KEY_ID keyId, KEY_STATE state)
		{
			SoundManager.playClick();
			return true;
		}
	};

	protected KeyListener mKeyListener = null;
	/**
	 * Built once. Keys are taken in this order: an open dialog swallows them; a menu closed by
	 * hideDiagnosisMenu uses the key; the mode key opens results when data exists; on phones up
	 * and down flip the result pager; then, only while keys are enabled, up and down go to the
	 * subclass.
	 */
	public KeyListener getKeyListener()
	{
		if(mKeyListener == null)
		{
			mKeyListener = new KeyListener()
			{
				@Override
				public boolean onKey(KEY_ID keyId, KEY_STATE state)
				{
					Log.v("KEY", "onKey diagnosis activity\n" +
							"CameraData.getInstance().isDialog() : " + CameraData.getInstance().isDialog() + "\n" +
							"(CameraData.getInstance().isResultView() && keyId == KEY_ID.KEY_ID_MENU_MODE) : " + (CameraData.getInstance().isResultView() && keyId == KEY_ID.KEY_ID_MENU_MODE) + "\n" +
							"CameraData.getInstance().isKeyEnable() : " + CameraData.getInstance().isKeyEnable()
					);
					
					if(CameraData.getInstance().isDialog())
					{
						SoundManager.playClick();
						return true;
					}
					
					boolean hasDiagnosisData = SharedData.getInstance().hasDiagnosisData();
					Log.v("MOVE", "hasDiagnosisData : " + hasDiagnosisData);

					if(hideDiagnosisMenu())
					{
						SoundManager.playClick();
						return true;
					}

					if(keyId == KEY_ID.KEY_ID_MENU_MODE)
					{
						if(hasDiagnosisData)
						{
							showDiagnosisResult();
						}
						SoundManager.playClick();
						return true;
					}
					
					if(CameraData.getInstance().isResultView() && keyId == KEY_ID.KEY_ID_MENU_MODE)
					{
						for(DiagnosisBundle item : mItems)
						{
							if(item.getResultValue() > 0)
							{
								showDiagnosisResult();
								SoundManager.playClick();
								return true;
							}
						}
					}

					final RelativeLayout view = (RelativeLayout)findViewById(R.id.result_layout);
					
					Log.v("KEY", "view.isShown() : " + view.isShown());
					switch(keyId)
					{
						// While the result panel shows on a phone, up picks the first result page
						// and down the second instead of moving the selection.
						case KEY_ID_MENU_UP:
							if(view.isShown() && isPhone())
							{
								((ViewPager)view.findViewById(R.id.result_view_pager)).setCurrentItem(0);
								SoundManager.playClick();
								return true;
							}
							break;
							
						case KEY_ID_MENU_DOWN:
							if(view.isShown() && isPhone())
							{
								((ViewPager)view.findViewById(R.id.result_view_pager)).setCurrentItem(1);
								SoundManager.playClick();
								return true;
							}
							break;
					}
					
					// With keys disabled the key is left unconsumed for other listeners.
					if(CameraData.getInstance().isKeyEnable() == false)
					{
						return false;
					}
					
					switch(keyId)
					{
						case KEY_ID_MENU_UP:
							DiagnosisActivity.this.onKeyUp();
							SoundManager.playClick();
							return true;
	
						case KEY_ID_MENU_DOWN:
							DiagnosisActivity.this.onKeyDown();
							SoundManager.playClick();
							return true;
					}
					return false;
				}
			};
		}
		return mKeyListener;
	}
	
	/**
	 * Panels are only opened through broadcasts so the receiver's toggle rules apply; when compare
	 * is open the compare action is sent, which closes that panel instead of opening results.
	 */
	protected void showDiagnosisResult(int pos)
	{
		View compare_view = findViewById(R.id.compare_layout);
		View result_view = findViewById(R.id.result_layout);
		
		if(compare_view != null && compare_view.isShown())
		{
			sendBroadcast(new Intent("ACTION_SHOW_COMPARE"));
		}
		else
		{
			sendBroadcast(new Intent("ACTION_SHOW_RESULT").putExtra("POSITION", pos));
		}
	}
	
	protected void showDiagnosisResult()
	{
		showDiagnosisResult(-1);
	}
	 
	/**
	 * Starts the caller's service answering the intent's action. From API 21 a service intent must
	 * name its package.
	 */
	private void startCallerService(Intent intent)
	{
		// The service that resolves the intent supplies the package set on it; when nothing
		// resolves, the package is cleared.
		ResolveInfo service = getPackageManager().resolveService(intent, 0);
		intent.setPackage(service == null ? null : service.serviceInfo.packageName);
		startService(intent);
	}

	/**
	 * The latest layout the result receiver or the email action built; the email action reuses it
	 * when it is on screen.
	 */
	private ResultLayout mCurrentResultLayout = null;
	
	/**
	 * History mode adds every analysis of the running type; a live session adds only those enabled
	 * in LitePreference, keyed by running type and analysis index. For skin, type 2 keeps only
	 * moisture and sebum. Type comes from the customer's skin_type, or SharedData for a guest.
	 */
	protected void initItemList(android.view.LayoutInflater inflater)
	{
		ArrayList<DiagnosisBundle> list = new ArrayList<DiagnosisBundle>();
		
		int type = 0;
		if(mCustomerInfo != null)
		{
			try
			{
				type = mCustomerInfo.getInt("skin_type");
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			type = SharedData.getInstance().getSkinTypeValue(this);
		}
		
		if(getDiagnosisInfo() != null)
		{
			switch(ConnectActivity.getRunningType(this))
			{
			case 1:
				list.add(new HairLossBundle(this, getCustomerInfo()));
				list.add(new ScalpStatusBundle(this, getCustomerInfo()));
				list.add(new DensityBundle(this, getCustomerInfo()));
				list.add(new KeratinOfScalpBundle(this, getCustomerInfo()));
				list.add(new ExposureOfScalpsVesselBundle(this, getCustomerInfo()));
				list.add(new Thickness202Bundle(this, getCustomerInfo()));
				list.add(new HairPore202Bundle(this, getCustomerInfo()));
				break;
				
			case 2:
				list.add(new HairLossBundle(this, getCustomerInfo()));
				list.add(new HairPore203Bundle(this, getCustomerInfo()));
				list.add(new Thickness203Bundle(this, getCustomerInfo()));
				list.add(new Cuticle203Bundle(this, getCustomerInfo()));
				break;
				
			default:
				list.add(new MoistureBundle(this, getCustomerInfo()));
				list.add(new SebumBundle(this, getCustomerInfo()));
				if(type != 2)
				{
					list.add(new PoreBundle(this, getCustomerInfo()));
					list.add(new MelaninBundle(this, getCustomerInfo()));
					list.add(new AcneBundle(this, getCustomerInfo()));
					list.add(new WrinkleBundle(this, getCustomerInfo()));
					list.add(new SensitivityBundle(this, getCustomerInfo()));
				}
				break;
			}
		}
		else
		{
			switch(ConnectActivity.getRunningType(this))
			{
			case 1:
				if(LitePreference.getUseAnalysis(this, 1, 0))
				{
					list.add(new HairLossBundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 1, 1))
				{
					list.add(new ScalpStatusBundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 1, 2))
				{
					list.add(new DensityBundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 1, 3))
				{
					list.add(new KeratinOfScalpBundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 1, 4))
				{
					list.add(new ExposureOfScalpsVesselBundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 1, 5))
				{
					list.add(new Thickness202Bundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 1, 6))
				{
					list.add(new HairPore202Bundle(this, getCustomerInfo()));
				}
				break;
				
			case 2:
				if(LitePreference.getUseAnalysis(this, 2, 0))
				{
					list.add(new HairLossBundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 2, 1))
				{
					list.add(new HairPore203Bundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 2, 2))
				{
					list.add(new Thickness203Bundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 2, 3))
				{
					list.add(new Cuticle203Bundle(this, getCustomerInfo()));
				}
				break;
				
			default:
				if(LitePreference.getUseAnalysis(this, 0, 0))
				{
					list.add(new MoistureBundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 0, 1))
				{
					list.add(new SebumBundle(this, getCustomerInfo()));
				}
				if(type != 2)
				{
					if(LitePreference.getUseAnalysis(this, 0, 2))
					{
						list.add(new PoreBundle(this, getCustomerInfo()));
					}
					if(LitePreference.getUseAnalysis(this, 0, 3))
					{
						list.add(new MelaninBundle(this, getCustomerInfo()));
					}
					if(LitePreference.getUseAnalysis(this, 0, 4))
					{
						list.add(new AcneBundle(this, getCustomerInfo()));
					}
					if(LitePreference.getUseAnalysis(this, 0, 5))
					{
						list.add(new WrinkleBundle(this, getCustomerInfo()));
					}
					if(LitePreference.getUseAnalysis(this, 0, 6))
					{
						list.add(new SensitivityBundle(this, getCustomerInfo()));
					}
				}
				break;
			}
		}
		
		// The array order is the label order and the index passed to setIndex, which moveDiagnosis
		// and the POSITION extra rely on.
		mItems = list.toArray(new DiagnosisBundle[0]);
		
		LinearLayout root = (LinearLayout)findViewById(R.id.diagnosis_item_list);

		for(int i = 0; i < mItems.length; i++)
		{
			DiagnosisBundle item = mItems[i];
			item.clearImageValues();
			
			if(getDiagnosisInfo() != null)
			{
				Log.v("HD", "set historymode true");
				// In history mode each bundle is loaded from the saved data and date and finishes
				// its entry animation straight away, and the history flag is set on CameraData.
				CameraData.getInstance().setHistoryMode(true);
				
				item.setExtras(getDiagnosisInfo());
				item.setDiagnosisDate(mDiagnosisDate);
				
				View label = item.getDiagnosisLabel();
				
				// Labels without a result are drawn at 255 × 0.2 = 51 grey and those with one at
				// 255 × 0.6 = 153.
				int color = (int)(item.getResultValue() == 0 ? (255 * 0.2f) : (255 * 0.6f));
				
				((TextView)label.findViewById(R.id.name)).setTextColor(Color.rgb(color, color, color));
				label.findViewById(R.id.ic_complete).setVisibility((item.getResultValue() == 0) ? View.GONE : View.VISIBLE);
				
				Log.v("PR", "call onAnimationEnd, 1");
				try{
				item.onAnimationEnd();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				Log.v("HD", "set historymode false");
				CameraData.getInstance().setHistoryMode(false);
			}
			
			LinearLayout subItem = item.getDiagnosisLabel();
			item.setIndex(i);
			
			root.addView(subItem);
			subItem.setOnClickListener(getDiagnosisItemClickListener());
		}
		
		// The first label starts selected, so the list needs at least one bundle; initSubViews
		// then builds the subclass views.
		setSelection(mItems[0].getDiagnosisLabel(), true, false);
		
		initSubViews();
	}
		
	/**
	 * Hooks for the subclass: clearing and setting the selected label, jumping to an index, the
	 * bundle in focus, the label click listener, and the up and down device keys.
	 */
	protected abstract int clearSelection();
	protected abstract void initSubViews();
	protected abstract View.OnClickListener getDiagnosisItemClickListener();
	protected abstract DiagnosisBundle getCurrentBundle();
	protected abstract boolean setSelection(View selected, boolean check, Boolean isHorizontal);
	protected abstract void setSelectionDirect(int pos);
	protected abstract void onKeyDown();
	protected abstract void onKeyUp();
	
	/**
	 * Returns false here; an override returns true when it closed a menu, which makes the key
	 * listener consume that key.
	 */
	protected boolean hideDiagnosisMenu()
	{
		return false;
	}

	/**
	 * Installs a camera listener that returns false for every event, replacing whatever CameraData
	 * held.
	 */
	@Override
	public void setListener()
	{
		CameraListener l = new CameraListener()
		{
			@Override
			public boolean onMessageReceived(String msg)
			{
				Log.v("BT", "receive diagnosis");
				return false;
			}
			
			@Override
			public boolean onShot(byte[] data)
			{
				return false;
			}
			
			@Override
			public boolean onPreviewReady()
			{
				return false;
			}
			
			@Override
			public boolean onPreviewFailed()
			{
				return false;
			}
			
			@Override
			public boolean onPreview(byte[] data)
			{
				return false;
			}
			
			@Override
			public boolean onConnection(CONNECTION_STATE state)
			{
				return false;
			}
		};
		
		CameraData.getInstance().setCameraListener(l);
	}
	
	/**
	 * The view id gives a mode name; a bundle with exactly that mode opens a menu with "move to
	 * diagnosis" and, when its result is above 0, "show product". An unknown id gives a null mode,
	 * which matches no bundle.
	 */
	public void onProductClick(final View view)
	{
		int viewId = view.getId();
		
		String modeName;
		switch(viewId)
		{
			case R.id.layout_hair_density_top:
			case R.id.result_hair_density:
				modeName = "MODE_HAIR_DENSITY";
				break;
				
			case R.id.layout_hair_loss_top:
			case R.id.result_hairloss_status:
				modeName = "MODE_HAIR_LOSS";
				break;
				
			case R.id.layout_moisture_elasticy:
				modeName = "MODE_HYDRATION";
				break;
				
			case R.id.layout_sebum:
				modeName = "MODE_SEBUM";
				break;
				
			case R.id.result_acne:
				modeName = "MODE_ACNE";
				break;
				
			case R.id.result_cuticle:
				modeName = "MODE_HAIR_CUTICLE";
				break;
				
			case R.id.result_hair_exposure_of_scalp:
				modeName = "MODE_HAIR_EXPOSURE_OF_SCALP";
				break;
				
			case R.id.result_hair_pore_status:
				modeName = "MODE_HAIR_PORE_STATUS";
				break;
				
			case R.id.result_hair_scalp_status:
				modeName = "MODE_HAIR_SCALP_STATUS";
				break;
				
			case R.id.result_hair_thickness:
				modeName = "MODE_HAIR_THICKNESS";
				break;
				
			case R.id.result_keratin_of_scalp:
				modeName = "MODE_HAIR_KERATIN_OF_SCALP";
				break;
				
			case R.id.result_melanin:
				modeName = "MODE_MELANIN";
				break;
				
			case R.id.result_pore:
				modeName = "MODE_PORE";
				break;
				
			case R.id.result_sensitivity:
				modeName = "MODE_SENSITIVITY";
				break;
				
			case R.id.result_wrinkle:
				modeName = "MODE_WRINKLE";
				break;
				
			default:
				modeName = null;
				break;
		}
		
		int value = -1;
		boolean found = false;
		for(DiagnosisBundle item : mItems)
		{
			if(item.getMode().equals(modeName))
			{
				value = item.getResultValue();
				found = true;
				break;
			}
		}
		
		Log.v("PEK", "onProduct, viewId : " + viewId);
		if(found)
		{
			String[] menus = value > 0
					? new String[]{getString(R.string.MoveDiagnosisScreen), getString(R.string.ShowRecommendProduct)}
					: new String[]{getString(R.string.MoveDiagnosisScreen)};
			
			AramDialog.getInstance().showDialog(
					new AlertDialog.Builder(this)
					.setItems(menus, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							int id = view.getId();
							// Row 0 is always the move entry; row 1 exists only when the result is
							// above 0.
							if(which == 0)
							{
								moveDiagnosis(id);
							}
							else if(which == 1)
							{
								peekProduct(id);
							}
						}
					}).create());
		}
		else if(value > 0)
		{
			AramDialog.getInstance().showDialog(
					new AlertDialog.Builder(this)
					.setItems(new String[]{getString(R.string.ShowRecommendProduct)}, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							int id = view.getId();
							if(which == 0)
							{
								peekProduct(id);
							}
						}
					}).create());
		}
	}
	
	/**
	 * Uses the same id-to-mode table as onProductClick, but matches by prefix and keeps the last
	 * bundle that matches; its index opens the result panel at that bundle.
	 */
	private void moveDiagnosis(int viewId)
	{
		String modeName;
		switch(viewId)
		{
			case R.id.layout_hair_density_top:
			case R.id.result_hair_density:
				modeName = "MODE_HAIR_DENSITY";
				break;
				
			case R.id.layout_hair_loss_top:
			case R.id.result_hairloss_status:
				modeName = "MODE_HAIR_LOSS";
				break;
				
			case R.id.layout_moisture_elasticy:
				modeName = "MODE_HYDRATION";
				break;
				
			case R.id.layout_sebum:
				modeName = "MODE_SEBUM";
				break;
				
			case R.id.result_acne:
				modeName = "MODE_ACNE";
				break;
				
			case R.id.result_cuticle:
				modeName = "MODE_HAIR_CUTICLE";
				break;
				
			case R.id.result_hair_exposure_of_scalp:
				modeName = "MODE_HAIR_EXPOSURE_OF_SCALP";
				break;
				
			case R.id.result_hair_pore_status:
				modeName = "MODE_HAIR_PORE_STATUS";
				break;
				
			case R.id.result_hair_scalp_status:
				modeName = "MODE_HAIR_SCALP_STATUS";
				break;
				
			case R.id.result_hair_thickness:
				modeName = "MODE_HAIR_THICKNESS";
				break;
				
			case R.id.result_keratin_of_scalp:
				modeName = "MODE_HAIR_KERATIN_OF_SCALP";
				break;
				
			case R.id.result_melanin:
				modeName = "MODE_MELANIN";
				break;
				
			case R.id.result_pore:
				modeName = "MODE_PORE";
				break;
				
			case R.id.result_sensitivity:
				modeName = "MODE_SENSITIVITY";
				break;
				
			case R.id.result_wrinkle:
				modeName = "MODE_WRINKLE";
				break;
				
			default:
				modeName = null;
				break;
		}
		
		Log.v("MOVE", "name : " + modeName);
		
		int index = -1;
		for(DiagnosisBundle item : mItems)
		{
			Log.v("MOVE", "bundle.getMode() : " + item.getMode());
			if(item.getMode().startsWith(modeName))
			{
				index = item.getIndex();
			}
		}
		
		if(index >= 0)
		{
			showDiagnosisResult(index);
		}
	}
	
	/**
	 * Picks the product image for a result: the running type sets the file suffix ("202", "203" or
	 * none), the view id sets the base name and mode, and the bundle's star level for its current
	 * mode level sets the image level.
	 */
	private void peekProduct(int viewId)
	{
		Log.v("PEK", "viewId : " + viewId);
		
		String suffix;
		switch(getRunningType(this))
		{
			case 1:
				suffix = "202";
				break;
				
			case 2:
				suffix = "203";
				break;
				
			default:
				suffix = "";
				break;
		}
		
		String modeName = null;
		String name;
		switch(viewId)
		{
			case R.id.layout_hair_density_top:
			case R.id.result_hair_density:
				name = "product_hair_density_" + suffix;
				modeName = "MODE_HAIR_DENSITY";
				break;
				
			case R.id.layout_hair_loss_top:
			case R.id.result_hairloss_status:
				name = "product_hair_loss_" + suffix;
				modeName = "MODE_HAIR_LOSS";
				break;
				
			case R.id.layout_moisture_elasticy:
				modeName = "MODE_HYDRATION";
				name = "product_moisture_elasticy";
				break;
				
			case R.id.layout_sebum:
				modeName = "MODE_SEBUM";
				name = "product_sebum";
				break;
				
			case R.id.result_acne:
				modeName = "MODE_ACNE";
				name = "product_acne";
				break;
				
			case R.id.result_cuticle:
				name = "product_hair_cuticle_" + suffix;
				modeName = "MODE_HAIR_CUTICLE";
				break;
				
			case R.id.result_hair_exposure_of_scalp:
				name = "product_hair_exposure_of_scalp_" + suffix;
				modeName = "MODE_HAIR_EXPOSURE_OF_SCALP";
				break;
				
			case R.id.result_hair_pore_status:
				name = "product_hair_pore_status_" + suffix;
				modeName = "MODE_HAIR_PORE_STATUS";
				break;
				
			case R.id.result_hair_scalp_status:
				name = "product_hair_scalp_status_" + suffix;
				modeName = "MODE_HAIR_SCALP_STATUS";
				break;
				
			case R.id.result_hair_thickness:
				name = "product_hair_thickness_" + suffix;
				modeName = "MODE_HAIR_THICKNESS";
				break;
				
			case R.id.result_keratin_of_scalp:
				name = "product_hair_keratin_of_scalp_" + suffix;
				modeName = "MODE_HAIR_KERATIN_OF_SCALP";
				break;
				
			case R.id.result_melanin:
				modeName = "MODE_MELANIN";
				name = "product_melanin";
				break;
				
			case R.id.result_pore:
				modeName = "MODE_PORE";
				name = "product_pore";
				break;
				
			case R.id.result_sensitivity:
				modeName = "MODE_SENSITIVITY";
				name = "product_sensitivity";
				break;
				
			case R.id.result_wrinkle:
				modeName = "MODE_WRINKLE";
				name = "product_wrinkle";
				break;
				
			default:
				name = null;
				break;
		}
		
		Log.v("PEK", "modeName : " + modeName + ", name : " + name);
		
		int value = -1;
		for(DiagnosisBundle item : mItems)
		{
			if(item.getMode().equals(modeName))
			{
				value = item.getResultIntByStar(item.getCurrentModeLevel());
				Log.v("PEK", "bundle.getCurrentModeLevel() : " + item.getCurrentModeLevel() + ", value : " + value);
				
				// sebum 이외의 항목은 단계 값을 반대로 사용
				if(value >= 0 && viewId != R.id.layout_sebum)
				{
					// Levels run 0 to 2 and are mirrored for every item but sebum: 0 becomes 2, 2
					// becomes 0 and 1 stays 1; a negative level is kept.
					value = 2 - value;
				}
				break;
			}
		}
		
		Log.v("PEK", "name : " + name + ", value : " + value);
		
		// With no level, because no bundle matched or the lookup gave -1, the general
		// recommendation image is shown: the s100 file for skin running types and the s200 file
		// for the hair types.
		if(value == -1)
		{
			int runningType = getRunningType(this);
			String path = (runningType != 1 && runningType != 2)
					? Define.ROOT_DIR() + "/Product/s100_recommendation_product.png"
					: Define.ROOT_DIR() + "/Product/s200_recommendation_product.png";
			
			File file = new File(path);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri;
			// From API 23 the image goes to the viewer as a FileProvider content URI with read and
			// write grants; earlier versions pass a plain file URI.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			else
			{
				uri = Uri.fromFile(file);
			}
			intent.setDataAndType(uri, "image/*");
			startActivity(intent);
		}
		else if(TextUtils.isEmpty(name) == false)
		{
			try
			{
				// The file comes from the product root, the name and the level; if it does not
				// exist the general recommendation image for the running type is used.
				String path = Utils.getRecommendProductFilePath(getProductRootPath(), name, value);
				File file = new File(path);
				Log.v("NOI", "first, file : " + file + ", exist : " + file.exists());
				
				if(file.exists() == false)
				{
					int runningType = getRunningType(this);
					if(runningType != 1 && runningType != 2)
					{
						path = Define.ROOT_DIR() + "/Product/s100_recommendation_product.png";
					}
					else
					{
						path = Define.ROOT_DIR() + "/Product/s200_recommendation_product.png";
					}
				}
				
				File productFile = new File(path);
				Log.v("NOI", "second, f : " + productFile + ", exist : " + productFile.exists());
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", productFile);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}
				else
				{
					uri = Uri.fromFile(productFile);
				}
				Log.v("NOI", "open uri : " + uri);
				intent.setDataAndType(uri, "image/*");
				startActivity(intent);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The icon is chosen from the state before the flip, so opening shows the up arrow and closing
	 * the down arrow; the result-view flag then follows the menu's new visibility.
	 */
	protected void toggleDiagnosisMenu()
	{
		View toggle = findViewById(R.id.ic_action_diagnosis_menu_toggle);
		View menus = findViewById(R.id.diagnosis_menus);
		
		if(toggle != null)
		{
			((ImageView)toggle).setImageResource(menus.isShown() ? R.drawable.ic_action_arrow_down : R.drawable.ic_action_arrow_up);
		}
		
		if(menus != null)
		{
			menus.setVisibility(menus.isShown() ? View.GONE : View.VISIBLE);
			CameraData.getInstance().setResultView(menus.isShown());
		}
	}
	
	private boolean isShowDiagnosisMenus()
	{
		// A layout without the menu counts as not shown.
		View menus = findViewById(R.id.diagnosis_menus);
		if(menus != null)
		{
			return menus.isShown();
		}
		return false;
	}
	
	/**
	 * One row of the Fitzpatrick dialog: the skin-type label and the colour used as its swatch.
	 */
	class FitzpatrickTypeItem
	{
		public FitzpatrickTypeItem(String s, int color)
		{
			this.name = s;
			this.color = color;
		}
		
		private int color = 0;
		private String name = null;
		
		public String getStr()
		{
			return this.name;
		}
		
		public int getColor()
		{
			return this.color;
		}
	};

	/**
	 * Fills the Fitzpatrick dialog rows, reusing a recycled row view when one is given and setting
	 * its text and swatch colour from the item at that position.
	 */
	public class ImageListAdapter extends ArrayAdapter<FitzpatrickTypeItem>
	{
		public List<FitzpatrickTypeItem> mDatas = null;
 
		public ImageListAdapter(Context pContext, int pResource, List<FitzpatrickTypeItem> pObject)
		{
			super(pContext, pResource, pObject);
			mDatas = pObject;
		}
 
		@Override
		public int getCount()
		{
			return mDatas == null ? -1 : mDatas.size();
		}
 
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.fitzpatrick_dialog_item, null);
			}
 
			((TextView)convertView.findViewById(R.id.name)).setText((mDatas.get(position)).getStr());
			convertView.findViewById(R.id.color_view).setBackgroundColor((mDatas.get(position)).getColor());

			return convertView;
		}
	}
}
