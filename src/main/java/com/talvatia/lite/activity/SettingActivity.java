/*
 * Drives a settings screen with five sections: general, analysis, recommended products, device
 * activation and about. showItemView shows one section at a time, and the matching load method in
 * onClick fills it when its menu entry is clicked. Choices are read from and written back to
 * LitePreference, so each section shows the stored values every time it opens. The camera reaches
 * the screen in two ways: through the CameraListener installed in onResume, whose text messages
 * drive the device sleep timer and the Wi-Fi access point list, and through the Handler set in
 * init, which reports certification, product download and update-check results. Image pickers and
 * the database import return through onActivityResult, keyed by request code, while ProductInfo
 * maps a product group, mode and level to a view id and an image file name.
 */
package com.talvatia.lite.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.DeviceInfo;
import com.talvatia.lite.db.ExportTask;
import com.talvatia.lite.db.ImportTask;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.CameraListener;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.ApInfo;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;
import com.talvatia.lite.utils.ZipUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SettingActivity extends ConnectActivity implements View.OnClickListener {

	/**
	 * KEY_CELL to KEY_QUALITY are the prefixes parseApList matches against each line of the access
	 * point list after its spaces are removed, so none of them contains a space.
	 */
	private static String KEY_CELL = "Cell";

	private static String KEY_SSID = "ESSID:";
	private final static String KEY_ENCRYPTION = "Encryption:";
	private final static String KEY_SIGNAL = "Signal:";
	private final static String KEY_QUALITY = "Quality:";

	private final static String TAG = "TEST";
	
	private View mGeneral = null;
	private View mAnalysis = null;
	private View mProduct = null;
	private View mDeviceActivation = null;
	private View mAbout = null;
	private ProgressDialog mProgressDialog;

	/**
	 * Request codes for startActivityForResult. The background pickers use 1000 to 1002 by
	 * background index, the database import uses 1003, and onProductClick uses 0 for a product
	 * image, so all of them stay distinct in onActivityResult.
	 */
	private final int SELECT_PHOTO_SKIN = 1000;
	private final int SELECT_PHOTO_HAIR202 = 1001;
	private final int SELECT_PHOTO_HAIR203 = 1002;
	private final int SELECT_IMPORT_DB = 1003;

	private int mSelectProductIndex = -1;

	// 분석 메뉴 체크박스 (0: skin, 1: hair 202, 2: hair 203)
	private int[][] mAnalysisMenus = new int[][] { //
			{ R.id.check_hydration, R.id.check_sebum, R.id.check_pore, R.id.check_melanin, //
					R.id.check_acne, R.id.check_wrinkle, R.id.check_sensitivity }, //
			{ R.id.check_hair_loss_status_202, R.id.check_scalp_status_202, R.id.check_hair_density_202, //
					R.id.check_keratin_of_scalp_202, R.id.check_exposure_of_scalps_vessel_202, //
					R.id.check_hair_thickness_202, R.id.check_hair_pore_status_202 }, //
			{ R.id.check_hair_loss_status_203, R.id.check_hair_pore_status_203, R.id.check_hair_thickness_203, //
					R.id.check_cuticle_status_203 } //
	};

	/**
	 * Shared by every analysis checkbox. The tag set in loadAnalysisSetting gives the row of
	 * mAnalysisMenus, and the position of the box's id in that row gives the menu index stored
	 * through LitePreference.setUseAnalysis.
	 */
	private CompoundButton.OnCheckedChangeListener mAnalysisListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			buttonView.playSoundEffect(SoundEffectConstants.CLICK);
			int group = (Integer) buttonView.getTag();
			for (int i = 0; i < mAnalysisMenus[group].length; i++) {
				if (buttonView.getId() != mAnalysisMenus[group][i]) {
					continue;
				}
				// Unchecking is refused when it would leave the group with no enabled menu. The
				// count is read from the preferences before the new value is written, so a count
				// of 1 means the box being cleared is the last one still on; e.g. with only
				// hydration enabled, clearing it shows the warning and checks it again.
				if (!isChecked) {
					int[] menus = mAnalysisMenus[group];
					int count = 0;
					for (int j = 0; j < menus.length; j++) {
						if (LitePreference.getUseAnalysis(SettingActivity.this, group, j)) {
							count++;
						}
					}
					Log.v("CC", "count : " + count);
					if (count == 1) {
						// 마지막 하나는 해제할 수 없다.
						Toast.makeText(SettingActivity.this, R.string.SelectMenuWarning, Toast.LENGTH_SHORT).show();
						// Checking the box again fires this listener a second time with isChecked
						// true, which just stores true for the same menu.
						buttonView.setChecked(true);
					} else {
						LitePreference.setUseAnalysis(SettingActivity.this, group, i, isChecked);
					}
				} else {
					LitePreference.setUseAnalysis(SettingActivity.this, group, i, isChecked);
				}
				// Ids are unique within a row, so the loop stops at the first match.
				break;
			}
		}
	};

	/**
	 * Opens the image picker for a home background. The view tag set in loadGeneralSetting (0 for
	 * the skin view, 1 for hair202, 2 for hair203) picks the request code, so onActivityResult
	 * knows which background to replace.
	 */
	private View.OnClickListener mBgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int runningType = (Integer) v.getTag();
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			int requestCode;
			if (runningType == 1) {
				requestCode = SELECT_PHOTO_HAIR202;
			} else if (runningType == 2) {
				requestCode = SELECT_PHOTO_HAIR203;
			} else {
				requestCode = SELECT_PHOTO_SKIN;
			}
			startActivityForResult(intent, requestCode);
		}
	};

	/**
	 * Offers deletion only when a background is stored for the tag's index. Deleting stores null
	 * and redraws the matching image view, which then falls back to the built-in drawable in
	 * updateHomeWindowBackgroundSetting.
	 */
	private View.OnLongClickListener mBgLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			final int runningType = (Integer) v.getTag();
			if (LitePreference.getBackground(SettingActivity.this, runningType) != null) {
				Utils.showSelectDialog(SettingActivity.this, new String[] { getString(R.string.Delete) }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LitePreference.setBackground(SettingActivity.this, runningType, null);
						switch (runningType) {
						case 0:
							updateHomeWindowBackgroundSetting(R.id.img_background_skin);
							break;
						case 1:
							updateHomeWindowBackgroundSetting(R.id.img_background_hair202);
							break;
						case 2:
							updateHomeWindowBackgroundSetting(R.id.img_background_hair203);
							break;
						default:
							break;
						}
					}
				});
				// Consuming the long press keeps the picker from opening on release.
				return true;
			}
			// With no custom background the long press is not consumed, so releasing it still
			// opens the picker through mBgClickListener.
			return false;
		}
	};

	/**
	 * Security radio group of the add-network dialog, kept in a field because the dialog's OK
	 * handler and WifiWatcher read its checked id after the dialog has been built.
	 */
	private RadioGroup mSecurityGroup = null;
	/**
	 * View id of the product image whose picker is open. onProductClick sets it, and
	 * onActivityResult resets it to -1.
	 */
	private int mLastProduct = -1;
	private Handler mHandler = new Handler();
	/**
	 * Pending timer that closes the progress dialog after a sleep timer change. It is cancelled
	 * when the device reports the value or when a newer change starts.
	 */
	private Timer mDismissTimer = null;

	/**
	 * One row view per entry of getDeviceList(), in the same order, so a row's index is also the
	 * device's list index when deleting.
	 */
	private View[] mDeviceInfoViewArray;
	private AlertDialog mWifiInputDialog = null;
	/**
	 * True while a Wi-Fi scan waits for its list. Whichever comes first, the 10 second timeout in
	 * onClick or getApList's onPostExecute, clears it, and the other then does nothing.
	 */
	private boolean mSearchWifi = false;

	/**
	 * Every ProductInfo combination, built once in loadRecommendProductSetting; a product view's
	 * tag is its index in this list.
	 */
	ArrayList<ProductInfo> mProductList;
	/**
	 * Matches the three levels 0 to 2 that getProductDiagLevelString names.
	 */
	private final int PRODUCT_DIAG_LEVEL_COUNT = 3;

	@Override
	public void onBackPressed() {
		// On phones, back first closes the sliding menu or whichever section is open; only when
		// nothing is open does it leave the screen.
		if (isPhone() == true) {
			if (backUsedFromSlidingMenu() == true) {
				return;
			}
			if (mGeneral.isShown()) {
				showItemView(mGeneral, false, null);
			} else if (mAnalysis.isShown()) {
				showItemView(mAnalysis, false, null);
			} else if (mProduct.isShown()) {
				showItemView(mProduct, false, null);
			} else if (mDeviceActivation.isShown()) {
				showItemView(mDeviceActivation, false, null);
				// Clearing the found access points keeps an old scan from showing the next time.
				LinearLayout searchedList = (LinearLayout) mGeneral.findViewById(R.id.setting_wifi_searched_list);
				searchedList.removeAllViews();
			} else if (mAbout.isShown()) {
				showItemView(mAbout, false, null);
			} else {
				if (getIntent().getBooleanExtra("FROM_DINO", false)) {
					// 다이노로 부터 시작되었는데 여기까지 왔다는 것은 홈에서 온 것이 아닌 다이노에서 바로 이곳으로 왔음. 즉 다이노로 다시 복귀 해야 함.
					finish();
				} else {
					View homeView = getMainMenuView().findViewById(R.id.main_menu_home);
					onMainMenuClick(homeView);
				}
			}
		} else {
			// Tablets always have a section open after onResume, so back goes straight to leaving
			// the screen.
			if (getIntent().getBooleanExtra("FROM_DINO", false)) {
				finish();
			} else {
				View homeView = getMainMenuView().findViewById(R.id.main_menu_home);
				onMainMenuClick(homeView);
			}
		}
	}

	/**
	 * The running product loader; startRecommendProductLoadTask cancels it before starting
	 * another.
	 */
	AsyncTask<String, Object, String> mRecommendProductLoadTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);

		if (isPhone() == false) {
			View mainMenuSettings = findViewById(R.id.main_menu_settings);
			mainMenuSettings.setSelected(true);
		}

		if (getIntent().getBooleanExtra("FROM_DINO", false)) {
			// 닷오면 메인 메뉴 감춘다.
			View mainMenus = findViewById(R.id.main_menus);
			if (mainMenus != null) {
				mainMenus.setVisibility(View.GONE);
			}
		}
		
		// The section views are looked up before init, which adds the phone headers to them, and
		// before any load method runs.
		mGeneral = findViewById(R.id.setting_general_layout);
		mAnalysis = findViewById(R.id.setting_analysis_layout);
		mProduct = findViewById(R.id.setting_product_layout);
		mDeviceActivation = findViewById(R.id.setting_device_activation_layout);
		mAbout = findViewById(R.id.setting_about_layout);

		init();

		// Running type 3 is the value set by device deletion once no device is left. In that state
		// general, analysis and product stay disabled, and only activation and about stay usable.
		int runningType = getRunningType(this);
		if (runningType != 3) {
			findViewById(R.id.setting_general).setEnabled(true);
			findViewById(R.id.setting_analysis).setEnabled(true);
			findViewById(R.id.setting_product).setEnabled(true);
		} else {
			findViewById(R.id.setting_general).setEnabled(false);
			findViewById(R.id.setting_analysis).setEnabled(false);
			findViewById(R.id.setting_product).setEnabled(false);
		}
		
		View productSkin = mProduct.findViewById(R.id.product_skin);
		View productHair2 = mProduct.findViewById(R.id.product_hair2);
		View productHair3 = mProduct.findViewById(R.id.product_hair3);
		
		// All product groups start hidden, and only those matching the stored device's model type
		// are shown; with no stored device none is visible.
		productSkin.setVisibility(View.GONE);
		productHair2.setVisibility(View.GONE);
		productHair3.setVisibility(View.GONE);
		DeviceInfo currentDevice = LitePreference.getCurrentDevice(this);
		if (currentDevice != null) {
			// An uncertified device enables the product section only if it is an unknown device,
			// while a certified one enables it. updateDeviceList applies this rule again after the
			// list changes.
			if (currentDevice.getCertificationState() != 1) {
				findViewById(R.id.setting_product).setEnabled(currentDevice.isUnknownDevice());
			} else {
				findViewById(R.id.setting_product).setEnabled(true);
			}
			
			// SKIN, HAIR2 and HAIR3 show one group each, HAIR shows both hair groups and FULL
			// shows all three; any other type leaves all of them hidden.
			switch (currentDevice.getModelType()) {
			case SKIN:
				productSkin.setVisibility(View.VISIBLE);
				productHair2.setVisibility(View.GONE);
				productHair3.setVisibility(View.GONE);
				break;
			case HAIR2:
				productSkin.setVisibility(View.GONE);
				productHair2.setVisibility(View.VISIBLE);
				productHair3.setVisibility(View.GONE);
				break;
			case HAIR3:
				productSkin.setVisibility(View.GONE);
				productHair2.setVisibility(View.GONE);
				productHair3.setVisibility(View.VISIBLE);
				break;
			case HAIR:
				productSkin.setVisibility(View.GONE);
				productHair2.setVisibility(View.VISIBLE);
				productHair3.setVisibility(View.VISIBLE);
				break;
			case FULL:
				productSkin.setVisibility(View.VISIBLE);
				productHair2.setVisibility(View.VISIBLE);
				productHair3.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	private void init() {
		// On phones each section gets a header with its title and a close button. The button goes
		// through onMainClick, whose btn_close case closes the section that is shown.
		if (isPhone()) {
			Object[][] items = new Object[][] { //
					new Object[] { mGeneral, getString(R.string.GeneralSettings) }, //
					new Object[] { mAnalysis, getString(R.string.Analysis) }, //
					new Object[] { mProduct, getString(R.string.RecommendProduct) }, //
					new Object[] { mDeviceActivation, getString(R.string.DeviceActivation) }, //
					new Object[] { mAbout, getString(R.string.About) }
			};
			for (Object[] item: items) {
				View fenceLayout = (View) item[0];
				String title = (String) item[1];

				// Sections without a setting_sub_head container get no header.
				ViewGroup subLayout = (ViewGroup) fenceLayout.findViewById(R.id.setting_sub_head);
				if (subLayout != null) {
					final View layout = getLayoutInflater().inflate(R.layout.setting_head, null);
					TextView titleView = (TextView) layout.findViewById(R.id.setting_sub_title);
					View btnClose = layout.findViewById(R.id.btn_close);
					
					btnClose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onMainClick(v);
						}
					});
					titleView.setText(title);
					layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					subLayout.addView(layout);
				}
			}
		}

		// Results from device and network work arrive here, keyed by msg.what. A null msg.obj
		// stands for a failed request in cases 1001 and 1000, and for no product in case 1003.
		setHandler(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2000:
					// 장치 상태 변경
					Log.i("TEST", "MSG_DEVICE_STATUS_CHANGED");
					updateDeviceList();
					break;
				case 1001:
					// 인증 결과
					if (msg.obj == null) {
						Utils.showMessageDialog(SettingActivity.this, getString(R.string.ConnectionFail));
					} else {
						// For 1001, msg.obj is an Integer[] whose first entry indexes the device
						// list; that device's certification state, read from the list, selects the
						// message.
						Utils.showMessageDialog(SettingActivity.this, getString(getDeviceList().get(((Integer[]) msg.obj)[0]).getCertificationState() == 1 ? R.string.AuthDone : R.string.AuthUndone));
						// 인증이 성공 했으면 버튼 enable 해야 함.
						updateDeviceList();
					}
					break;
				case 1003:
					// 추천 제품 다운로드 결과
					if (msg.obj != null) {
						Boolean result = (Boolean) msg.obj;
						// true selects the completion message and false the download failure
						// message.
						Utils.showMessageDialog(SettingActivity.this, getResources().getString((result == true) ? R.string.ProductDownloadCompleteMessage : R.string.RecommendProductDownloadFailed));
					} else {
						Utils.showMessageDialog(SettingActivity.this, getResources().getString(R.string.NotExistRecommendProduct));
					}
					break;
				case 1000:
					// 업데이트 확인 결과
					if (msg.obj == null) {
						Toast.makeText(SettingActivity.this, R.string.ConnectionFail, Toast.LENGTH_SHORT).show();
					} else {
						Boolean existUpdate = (Boolean) msg.obj;
						updateCheckUpdateButton(existUpdate);
					}

					break;
				default:
					break;
				}
			}
		});

	}

	private void loadRecommendProductSetting() {
		// Does nothing unless the product section is visible, which holds when onClick calls it
		// right after showItemView opens the section.
		if(mProduct != null && mProduct.isShown()) {
			Log.v("PR", "loadRecommend, mProductList : " + mProductList);
			// Built in group, mode, level order: for each group j and each mode k of that group,
			// levels 0, 1 and 2 are added. With two groups of two modes each this gives 12
			// entries, index 0 being (0,0,0) and index 3 being (0,1,0).
			if(mProductList == null) {
				mProductList = new ArrayList<SettingActivity.ProductInfo>();

				for (int j = 0; j < Define.ProductGroup.toArray().length; j++) {
					for (int k = 0; k < Define.ProductMode.toArray(j).length; k++) {
						for (int l = 0; l < PRODUCT_DIAG_LEVEL_COUNT; l++) {
							ProductInfo info = new ProductInfo(j, k, l);
							Log.v("PR", "info : " + info);
							mProductList.add(info);
						}
					}
				}
			}
			View popup = mProduct.findViewById(R.id.layout_popup);
			if (popup != null) {
				popup.setVisibility(View.GONE);
				// The empty click listener makes the popup take taps, so they do not reach the
				// product images beneath it.
				popup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});

			}

			// do/while(false) lets a missing device break out before the loader is scheduled.
			DeviceInfo deviceInfo = LitePreference.getCurrentDevice((Context) this);
			do {
				if (deviceInfo == null) {
					break;
				}
				View view = null;
				// The view looked up is a product image for the device's model, and the loader is
				// only scheduled when that view exists in the layout.
				switch (deviceInfo.getModelType()) {
				case HAIR:
				case HAIR2:
					view = findViewById(R.id.hair2_hairlossstatus_good);
					break;
				case HAIR3:
					view = findViewById(R.id.hair3_hairporestatus_good);
					break;
				default:
					view = findViewById(R.id.skin_moisture_moisture);
					break;
				}

				if (view != null) {
					Handler handler = new Handler();
					// 화면이 그려진 뒤에 로딩하도록 지연
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							startRecommendProductLoadTask();
						}
					}, 100);
				}
			} while (false);
		}
	}
	
	private void startRecommendProductLoadTask() {
		// Only one loader runs at a time: the previous one is cancelled with interruption and
		// dropped first.
		if (mRecommendProductLoadTask != null) {
			mRecommendProductLoadTask.cancel(true);
			mRecommendProductLoadTask = null;
		}
		Log.v("PR", "startRecommend, mRecommendProductLoadTask : " + mRecommendProductLoadTask);
		
		mRecommendProductLoadTask = new AsyncTask<String, Object, String>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(String... params) {
				// getProductInfos only posts a ThumbnailLoadTask to the UI thread and returns at
				// once.
				getProductInfos();

				// The layout request on the first product's view is also posted to the UI thread.
				// mProductList is filled before the loader is scheduled, and an id that resolves
				// to no view gives null and is skipped.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						View view = findViewById(mProductList.get(0).getImageResourceId(SettingActivity.this));
						Log.v("PRO", "view : " + view);
						if (view != null) {
							view.requestLayout();
						}
					}
				});
				return null;
			}
		};
		mRecommendProductLoadTask.execute();
	}

	@Override
	protected void getProductInfos() {
		// Starts ThumbnailLoadTask through runOnUiThread, so execute happens on the UI thread even
		// when this is called from the loader's background step.
		runOnUiThread(() -> new ThumbnailLoadTask(this).execute());
	}

	private void loadDeviceActivationSetting() {
		// Rebuilds the device rows and wires the delete button each time the activation section
		// opens; the button starts disabled until a row is checked.
		if(mDeviceActivation != null && mDeviceActivation.isShown()) {
			updateDeviceList();
			
			View deleteButton = mDeviceActivation.findViewById(R.id.setting_delete);
			deleteButton.setEnabled(false);
			deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AramDialog.getInstance().showDialog(new AlertDialog.Builder(getActivity()) //
							.setMessage(R.string.DeleteDeviceMessage) //
							.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() { //
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Rows are walked from last to first and the checked devices
									// are collected. The matching DeviceInfo comes from the same
									// index of getDeviceList(), because updateDeviceList built the
									// rows in that order.
									if(mDeviceInfoViewArray != null) {
										ArrayList<DeviceInfo> infos = getDeviceList();
										ArrayList<DeviceInfo> deleteInfos = new ArrayList<DeviceInfo>();
										DeviceInfo currentDevice = LitePreference.getCurrentDevice(getActivity());
										for(int i = mDeviceInfoViewArray.length - 1; i >= 0; i--) {
											CheckBox checkBox = (CheckBox) mDeviceInfoViewArray[i].findViewById(R.id.check);
											if(checkBox.isChecked()) {

												DeviceInfo info = infos.get(i);
												deleteInfos.add(info);
												// Deleting the stored current device also clears the
												// previous device, and currentDevice is set to null
												// so later rows are not matched against it.
												if(currentDevice != null) {
													if(currentDevice.getOrgSerialNumber().equals(info.getOrgSerialNumber())) {
														LitePreference.setCurrentDevice(getActivity(), null);
														LitePreference.setPrevDevice(getActivity(), null);
														currentDevice = null;
													}
												}
											}
										}
										// Each deleted device's product folder, found by its
										// serial number, is removed from storage before the list
										// is saved.
										for(DeviceInfo delDevice : deleteInfos) {
											String rootPath = getProductRootPath(delDevice.getOrgSerialNumber());
								    		File file = new File(rootPath);
								    		if (file.exists() == true) {
								    			ZipUtils.deleteFolder(rootPath);
								    		}
										}
										
										// removeAll drops the collected entries, and the shortened
										// list is then stored.
										infos.removeAll(deleteInfos);
										
										LitePreference.setDeviceInfoList(SettingActivity.this, infos);
										Log.v("DELE", "infos : " + infos);
										// With no device left, the running type becomes 3, the
										// settings menu icon switches to its inactive form, and
										// the general, analysis and product entries are disabled.
										if(infos.size() == 0) {
											setRunningType(3);
											View mainMenuSettings = findViewById(R.id.main_menu_settings);
											ImageView icon = (ImageView) mainMenuSettings.findViewById(R.id.main_menu_setting_icon);
											icon.setImageResource(R.drawable.main_navi_settings_selected_inactive);

											findViewById(R.id.setting_general).setEnabled(false);
											findViewById(R.id.setting_analysis).setEnabled(false);
											findViewById(R.id.setting_product).setEnabled(false);
										}
										// The product entry is disabled after every deletion. The
										// reload below runs updateDeviceList, which enables it
										// again if the remaining current device qualifies.
										findViewById(R.id.setting_product).setEnabled(false);
										// Reloading rebuilds the rows and resets the delete button
										// to disabled.
										loadDeviceActivationSetting();
									}
								}
							}) //
							.setNegativeButton(R.string.Cancel, null) //
							.create());
				}
			});
			
			// AUTO_DOWNLOAD defaults to true when it has never been stored.
			boolean autoDown = LitePreference.getBoolean(this, "AUTO_DOWNLOAD", true);
			toggleAutoDownload(autoDown);
		}
	}

	private void updateDeviceList() {
		// Rebuilds one row per stored device and sets the product entry's enabled state from the
		// current device. It runs when the section opens, after deletion and certification, on
		// device status messages and on connection changes.
		ViewGroup container = (ViewGroup) findViewById(R.id.layout_device_list);
		container.removeAllViews();

		mDeviceInfoViewArray = new View[getDeviceList().size()];
		LayoutInflater inflater = getLayoutInflater();
		DeviceInfo currentDevice = LitePreference.getCurrentDevice(this);
		ArrayList<DeviceInfo> array = getDeviceList();
		Log.v("DEV", "array : " + array);
		for (int i = 0; i < array.size(); i++) {
			final DeviceInfo info = array.get(i);

			mDeviceInfoViewArray[i] = inflater.inflate(R.layout.setting_device_item, null);
			CheckBox check = (CheckBox) mDeviceInfoViewArray[i].findViewById(R.id.check);

			// Devices are matched by original serial number, not by object identity.
			if (currentDevice != null && currentDevice.getOrgSerialNumber().equals(info.getOrgSerialNumber())) {
				CONNECTION_STATE connectionState = LiteCamera.getConnectionState();
				// 연결 중인 장치는 삭제할 수 없다.
				if (connectionState == CONNECTION_STATE.CONNECTION_STATE_WIFI || connectionState == CONNECTION_STATE.CONNECTION_STATE_USB) {
					check.setEnabled(false);
					check.setButtonDrawable(R.drawable.check_off_pressed);
				} else {
					check.setEnabled(true);
					check.setButtonDrawable(R.drawable.btn_checkbox);
				}
				// From here on, currentDevice refers to the list entry, so the certification state
				// checked at the end comes from the device list rather than from the stored
				// current device.
				currentDevice = info;
			}

			CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					buttonView.playSoundEffect(SoundEffectConstants.CLICK);
					
					// Enables delete when at least one row is checked; the scan stops at the first
					// checked box.
					boolean counted = false;
					for(int i = mDeviceInfoViewArray.length - 1; i >= 0; i--) {
						CheckBox checkBox = (CheckBox) mDeviceInfoViewArray[i].findViewById(R.id.check);
						if(checkBox.isChecked()) {
							counted = true;
							break;
						}
					}
					mDeviceActivation.findViewById(R.id.setting_delete).setEnabled(counted);
				}
			};
			check.setOnCheckedChangeListener(checkListener);
			TextView txtTitle = (TextView) mDeviceInfoViewArray[i].findViewById(R.id.txt_title);
			TextView txtDesc = (TextView) mDeviceInfoViewArray[i].findViewById(R.id.txt_description);
			TextView btnAction = (TextView) mDeviceInfoViewArray[i].findViewById(R.id.btn_action);

			// Unknown devices get a disabled action button and no click listener, though the tag
			// is still set to the row index.
			if (info.isUnknownDevice()) {
				txtTitle.setText(getResources().getString(R.string.UnknownDevice) + "(" + info.getOrgSerialNumber() + ")");
				btnAction.setTag(i);
				btnAction.setEnabled(false);
			} else {
				txtTitle.setText(info.getProduct() + "-" + info.getModel() + "(" + info.getOrgSerialNumber() + ")");

				btnAction.setEnabled(true);
				btnAction.setTag(i);
				btnAction.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The row index is read from the tag at click time, and the device is read
						// from the list at that moment.
						final int clickIndex = (Integer) v.getTag();

						DeviceInfo info = getDeviceList().get(clickIndex);
						if (info.getCertificationState() != 1) {
							doCertification(new Integer[] { clickIndex });
						} else {
							Utils.showYesNoDialog(SettingActivity.this, getString(R.string.RecommendProductDownPopupMesssage), getString(R.string.OK), getString(R.string.Cancel), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The index is checked again because the list can change while
									// the confirmation dialog is open.
									if (clickIndex >= 0 && clickIndex < getDeviceList().size()) {
										doProductDownload(new Integer[] { clickIndex });
									}
								}
							}, null);
						}
					}
				});
			}

			StringBuilder builder = new StringBuilder();
			// State 1 is shown as certified and the button offers the product download. State 0
			// offers certification. Any other state also offers certification, but disables the
			// button for unknown devices.
			switch (info.getCertificationState()) {
			case 0:
				builder.append(getString(R.string.AuthUndone));
				btnAction.setEnabled(true);
				btnAction.setText(R.string.GetAuth);
				break;
			case 1:
				builder.append(getString(R.string.AuthDone));
				btnAction.setText(R.string.RecommendProductDownload);
				break;
			default:
				builder.append(getString(R.string.AuthUndone));
				if (info.isUnknownDevice()) {
					btnAction.setEnabled(false);
				} else {
					btnAction.setEnabled(true);
				}
				btnAction.setText(R.string.GetAuth);
				break;
			}

			// The current device is labelled as connected when the camera link is Wi-Fi or USB,
			// and as last connected otherwise, and is drawn in white; other rows use light grey.
			if (currentDevice != null && currentDevice.getOrgSerialNumber().equals(info.getOrgSerialNumber())) {
				CONNECTION_STATE connectionState = LiteCamera.getConnectionState();
				if (connectionState == CONNECTION_STATE.CONNECTION_STATE_WIFI || connectionState == CONNECTION_STATE.CONNECTION_STATE_USB) {
					builder.append(" / " + getString(R.string.CurrentConnectDevice));
				} else {
					builder.append(" / " + getString(R.string.LastConnectDevice));
				}
				txtTitle.setTextColor(Color.rgb(0xff, 0xff, 0xff));
				txtDesc.setTextColor(Color.rgb(0xff, 0xff, 0xff));
			} else {
				txtTitle.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
				txtDesc.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
			}
			txtDesc.setText(builder.toString());
			container.addView(mDeviceInfoViewArray[i]);
		}

		// Same product entry rule as in onCreate: certified enables the entry, and uncertified
		// enables it only for an unknown device. With no current device, the entry keeps its
		// previous state.
		if (currentDevice != null) {
			if (currentDevice.getCertificationState() != 1) {
				findViewById(R.id.setting_product).setEnabled(currentDevice.isUnknownDevice());
			} else {
				findViewById(R.id.setting_product).setEnabled(true);
			}
		}

	}

	private void loadAnalysisSetting() {
		if(mAnalysis != null && mAnalysis.isShown()) {
			int imageResourceId_check;
			int imageResourceId_radio;
			int runningType = getRunningType(this);
			// Hair running types 1 and 2 use the hair-styled check and radio drawables; any other
			// type uses the default ones.
			if (runningType == 1 || runningType == 2) {
				imageResourceId_check = R.drawable.btn_checkbox_hair;
				imageResourceId_radio = R.drawable.btn_radio_hair;
			} else {
				imageResourceId_check = R.drawable.btn_checkbox;
				imageResourceId_radio = R.drawable.btn_radio;
			}

			View skintype_old_type = findViewById(R.id.skin_type_old_type);
			View skintype_fitzpatrick = findViewById(R.id.skin_type_fitzpatrick);
			skintype_old_type.setVisibility(View.GONE);
			skintype_fitzpatrick.setVisibility(View.GONE);
			// Exactly one of the Fitzpatrick radio group and the older skin type toggle is shown.
			// Fitzpatrick choices are stored as skin types 10 to 15, in button order.
			if(CameraData.getInstance().isUseFitzpatrick() == true) {
				skintype_fitzpatrick.setVisibility(View.VISIBLE);
				RadioGroup group = (RadioGroup) findViewById(R.id.skin_type_fitzpatrick_group);
				group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.skin_type_fitzpatrick_1:
							toggleSkinType(10, true);
							break;
						case R.id.skin_type_fitzpatrick_2:
							toggleSkinType(11, true);
							break;
						case R.id.skin_type_fitzpatrick_3:
							toggleSkinType(12, true);
							break;
						case R.id.skin_type_fitzpatrick_4:
							toggleSkinType(13, true);
							break;
						case R.id.skin_type_fitzpatrick_5:
							toggleSkinType(14, true);
							break;
						case R.id.skin_type_fitzpatrick_6:
							toggleSkinType(15, true);
							break;
						default:
							break;
						}
					}
				});
			} else {
				skintype_old_type.setVisibility(View.VISIBLE);
			}
			// The stored or default skin type is shown without being written back.
			int defaultSkinType = Define.getDefaultSkinType(this);
			toggleSkinType(defaultSkinType);
			// Each box is tagged with its row so that mAnalysisListener finds the right group. On
			// the first load the stored state is applied before the listener is attached, so that
			// setChecked writes nothing.
			for (int i = 0; i < mAnalysisMenus.length; i++) {

				for (int j = 0; j < mAnalysisMenus[i].length; j++) {
					CheckBox checkBox = (CheckBox) mAnalysis.findViewById(mAnalysisMenus[i][j]);

					checkBox.setButtonDrawable(imageResourceId_check);
					checkBox.setTag(i);
					checkBox.setChecked(LitePreference.getUseAnalysis(this, i, j));
					checkBox.setOnCheckedChangeListener(mAnalysisListener);
				}
			}
			RadioGroup radios = (RadioGroup) mAnalysis.findViewById(R.id.group_analysis_mode);
			RadioButton algorithm = ((RadioButton) radios.findViewById(R.id.radio_algorithm));
			RadioButton compare = ((RadioButton) radios.findViewById(R.id.radio_compare));
			algorithm.setButtonDrawable(imageResourceId_radio);
			compare.setButtonDrawable(imageResourceId_radio);
			// USE_ALGORITHM defaults to false, so compare mode is checked until the user picks the
			// algorithm. The listener is attached after check() so the initial selection is not
			// stored again.
			boolean useAlgorithm = LitePreference.getBoolean(this, "USE_ALGORITHM", false);
			if (useAlgorithm == true) {
				radios.check(R.id.radio_algorithm);
			} else {
				radios.check(R.id.radio_compare);
			}
			radios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					group.playSoundEffect(SoundEffectConstants.CLICK);
					switch (checkedId) {
					case R.id.radio_algorithm:
						LitePreference.setBoolean(SettingActivity.this, "USE_ALGORITHM", true);
						break;
					case R.id.radio_compare:
						LitePreference.setBoolean(SettingActivity.this, "USE_ALGORITHM", false);
						break;
					default:
						break;
					}
				}
			});

			// USE_AUTO_ANALYSIS defaults to false.
			boolean useAutoAnalysis = LitePreference.getBoolean(this, "USE_AUTO_ANALYSIS", false);
			toggleAutoAnalysis(useAutoAnalysis);

			DeviceInfo currentDevice = LitePreference.getCurrentDevice(this);
			if(currentDevice != null) {
				View settingSkin = mAnalysis.findViewById(R.id.analysis_setting_skin);
				View settingHair2 = mAnalysis.findViewById(R.id.analysis_setting_hair2);
				View settingHair3 = mAnalysis.findViewById(R.id.analysis_setting_hair3);
	
				// Same mapping from model type to visibility as for the product groups in
				// onCreate.
				switch (currentDevice.getModelType()) {
				case SKIN:
					settingSkin.setVisibility(View.VISIBLE);
					settingHair2.setVisibility(View.GONE);
					settingHair3.setVisibility(View.GONE);
					break;
				case HAIR2:
					settingSkin.setVisibility(View.GONE);
					settingHair2.setVisibility(View.VISIBLE);
					settingHair3.setVisibility(View.GONE);
					break;
				case HAIR3:
					settingSkin.setVisibility(View.GONE);
					settingHair2.setVisibility(View.GONE);
					settingHair3.setVisibility(View.VISIBLE);
					break;
				case HAIR:
					settingSkin.setVisibility(View.GONE);
					settingHair2.setVisibility(View.VISIBLE);
					settingHair3.setVisibility(View.VISIBLE);
					break;
				case FULL:
					settingSkin.setVisibility(View.VISIBLE);
					settingHair2.setVisibility(View.VISIBLE);
					settingHair3.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}

		}
	}
	
	/**
	 * Shows a skin type without storing it.
	 */
	private void toggleSkinType(int type) {
		toggleSkinType(type, false);
	}

	/**
	 * With update true, the type is first stored under SKIN_TYPE. The segmented toggle is redrawn
	 * only when Fitzpatrick types are off; otherwise only the stored value changes.
	 */
	private void toggleSkinType(int type, boolean update) {
		if(update) {
			LitePreference.setInt(this, "SKIN_TYPE", type);
		}
		if(CameraData.getInstance().isUseFitzpatrick() == false) {
			SegmentedGroup toggleSkinType = (SegmentedGroup) mAnalysis.findViewById(R.id.toggle_skin_type);

			// Tinted with the skin colour first, then tinted again with the hair colour for
			// running types 1 and 2.
			toggleSkinType.setTintColor(getResources().getColor(R.color.color_skin), getResources().getColor(R.color.white));
			int runningType = getRunningType(this);
			if (runningType == 1 || runningType == 2) {
				toggleSkinType.setTintColor(getResources().getColor(R.color.color_hair));
			}

			RadioButton btnAsian = (RadioButton) mAnalysis.findViewById(R.id.setting_skin_type_asian);
			RadioButton btnEuropean = (RadioButton) mAnalysis.findViewById(R.id.setting_skin_type_european);
			RadioButton btnDark = (RadioButton) mAnalysis.findViewById(R.id.setting_skin_type_dark);
			
			btnAsian.setTextColor(getResources().getColor(R.color.white));
			btnEuropean.setTextColor(getResources().getColor(R.color.white));
			btnDark.setTextColor(getResources().getColor(R.color.white));
			// Any type that is neither Asian nor European selects the dark button.
			if (type == Define.getSkinTypeAsian()) {
				btnAsian.setChecked(true);
			} else if (type == Define.getSkinTypeEuropean()) {
				btnEuropean.setChecked(true);
			} else {
				btnDark.setChecked(true);
			}
		}
	}

	private void toggleAutoAnalysis(boolean on) {
		toggleAutoAnalysis(on, false);
	}

	/**
	 * With update true, the choice is stored first. On draws the left-on background with white On
	 * text, and off draws the right-on background with white Off text; the other label turns grey.
	 */
	private void toggleAutoAnalysis(boolean on, boolean update) {
		if(update) {
			LitePreference.setBoolean(this, "USE_AUTO_ANALYSIS", on);
		}
		getRunningType(this);
		View toggleAutoAnalysis = mAnalysis.findViewById(R.id.toggle_auto_analysis);
		toggleAutoAnalysis.setBackgroundResource(R.drawable.toggle_left_on_skin);

		TextView txtOn = (TextView) mAnalysis.findViewById(R.id.setting_auto_on);
		TextView txtOff = (TextView) mAnalysis.findViewById(R.id.setting_auto_off);

		if (on == true) {
			txtOn.setTextColor(Color.rgb(0xff, 0xff, 0xff));
			txtOff.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));

			toggleAutoAnalysis.setBackgroundResource(R.drawable.toggle_left_on_skin);
		} else {
			txtOn.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
			txtOff.setTextColor(Color.rgb(0xff, 0xff, 0xff));

			toggleAutoAnalysis.setBackgroundResource(R.drawable.toggle_right_on_skin);
		}
	}
	
	private void toggleAutoDownload(boolean on) {
		toggleAutoDownload(on, false);
	}
	
	/**
	 * Same drawing as toggleAutoAnalysis, applied to the AUTO_DOWNLOAD preference and the
	 * activation section's toggle.
	 */
	private void toggleAutoDownload(boolean on, boolean update) {
		if(update) {
			LitePreference.setBoolean(this, "AUTO_DOWNLOAD", on);
		}
		getRunningType(this);
		View toggleAutoDownload = mDeviceActivation.findViewById(R.id.toggle_auto_download);
		toggleAutoDownload.setBackgroundResource(R.drawable.toggle_left_on_skin);

		TextView txtOn = (TextView) mDeviceActivation.findViewById(R.id.setting_auto_download_on);
		TextView txtOff = (TextView) mDeviceActivation.findViewById(R.id.setting_auto_download_off);

		if (on == true) {
			txtOn.setTextColor(Color.rgb(0xff, 0xff, 0xff));
			txtOff.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));

			toggleAutoDownload.setBackgroundResource(R.drawable.toggle_left_on_skin);
		} else {
			txtOn.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
			txtOff.setTextColor(Color.rgb(0xff, 0xff, 0xff));

			toggleAutoDownload.setBackgroundResource(R.drawable.toggle_right_on_skin);
		}
	}

	private void loadAboutSetting() {
		if(mAbout != null && mAbout.isShown()) {
			TextView check_update = (TextView) mAbout.findViewById(R.id.setting_check_update);
			if (check_update != null) {
				check_update.setText(getString(R.string.CheckUpdates));
			}
			TextView txt_version = (TextView) mAbout.findViewById(R.id.txt_version);
			if (txt_version != null) {
				txt_version.setText("V" + getApplicationVersionString());
			}
			// Running type 3, where no device remains, gets the inactive checkbox drawable.
			int runningType = getRunningType(this);
			int imageResourceId_check;
			if (runningType == 1 || runningType == 2) {
				imageResourceId_check = R.drawable.btn_checkbox_hair;
			} else if (runningType == 3) {
				imageResourceId_check = R.drawable.btn_checkbox_inactive;
			} else {
				imageResourceId_check = R.drawable.btn_checkbox;
			}
			// AUTO_UPDATE defaults to true; the click handler stores the box's state after the
			// click has toggled it.
			CheckBox auto_update = (CheckBox) mAbout.findViewById(R.id.check_automatic_update);
			auto_update.setButtonDrawable(imageResourceId_check);
			auto_update.setChecked(LitePreference.getBoolean(this, "AUTO_UPDATE", true));
			auto_update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox auto_update = (CheckBox) v;
					boolean checked = auto_update.isChecked();
					LitePreference.setBoolean(SettingActivity.this, "AUTO_UPDATE", checked);
				}
			});

			// The update status line starts empty, and updateCheckUpdateButton fills it when an
			// update check result arrives as message 1000.
			TextView txt_version_info = (TextView) mAbout.findViewById(R.id.txt_version_info);
			if (txt_version_info != null) {
				txt_version_info.setText("");
			}
			updateVersion();
		}
	}

	private void loadGeneralSetting() {
		if(mGeneral == null) {
			return;
		}
		// Asks the device for its power-off timer. The reply arrives in onMessageReceived, which
		// shows the value and makes the sleep timer row clickable; until then
		// updateDeviceSleepTimeSetting leaves the row disabled.
		LiteCamera cameraInstance = CameraData.getInstance().getCameraInstance();
		if(cameraInstance != null) {
			cameraInstance.doGetVar("poweroff_timer");
		}
		// After a language reload, the general section is forced visible.
		if(getIntent().getBooleanExtra("IS_RELOAD_FROM_LANGUAGE", false) == true) {
			mGeneral.setVisibility(View.VISIBLE);
		}
		
		int runningType = getRunningType(this);
		int imageResourceId_check;
		if (runningType == 1 || runningType == 2) {
			imageResourceId_check = R.drawable.dropdown_arrow_hair;
		} else {
			imageResourceId_check = R.drawable.dropdown_arrow_skin;
		}
		ImageView[] dropdowns = new ImageView[] { //
				(ImageView) mGeneral.findViewById(R.id.img_dropdown_language), //
				(ImageView) mGeneral.findViewById(R.id.img_dropdown_device_sleep_timer) //
		};
		for (ImageView dropdown : dropdowns) {
			dropdown.setImageResource(imageResourceId_check);
		}
		
		// Tags 0, 1 and 2 are the background indexes used by LitePreference.getBackground and
		// setBackground, and by both background listeners.
		View img_background_skin = mGeneral.findViewById(R.id.img_background_skin);
		if(img_background_skin != null) {
			img_background_skin.setTag(0);
			img_background_skin.setOnClickListener(mBgClickListener);
			img_background_skin.setOnLongClickListener(mBgLongClickListener);
		}
		View img_background_hair202 = mGeneral.findViewById(R.id.img_background_hair202);
		if(img_background_hair202 != null) {
			img_background_hair202.setTag(1);
			img_background_hair202.setOnClickListener(mBgClickListener);
			img_background_hair202.setOnLongClickListener(mBgLongClickListener);
		}
		View img_background_hair203 = mGeneral.findViewById(R.id.img_background_hair203);
		if(img_background_hair203 != null) {
			img_background_hair203.setTag(2);
			img_background_hair203.setOnClickListener(mBgClickListener);
			img_background_hair203.setOnLongClickListener(mBgLongClickListener);
		}

		DeviceInfo currentDevice = LitePreference.getCurrentDevice(this);
		if(currentDevice != null) {
			View layout_skin_bg = mGeneral.findViewById(R.id.layout_skin_bg);
			View layout_hair2_bg = mGeneral.findViewById(R.id.layout_hair2_bg);
			View layout_hair3_bg = mGeneral.findViewById(R.id.layout_hair3_bg);

			// SKIN, HAIR2, HAIR3 and HAIR show their matching background rows; every other model
			// type, FULL included, shows all three.
			switch (currentDevice.getModelType()) {
			case SKIN:
				if(layout_skin_bg != null) {
					layout_skin_bg.setVisibility(View.VISIBLE);
				}
				if(layout_hair2_bg != null) {
					layout_hair2_bg.setVisibility(View.GONE);
				}
				if(layout_hair3_bg != null) {
					layout_hair3_bg.setVisibility(View.GONE);
				}
				break;
			case HAIR2:
				if(layout_skin_bg != null) {
					layout_skin_bg.setVisibility(View.GONE);
				}
				if(layout_hair2_bg != null) {
					layout_hair2_bg.setVisibility(View.VISIBLE);
				}
				if(layout_hair3_bg != null) {
					layout_hair3_bg.setVisibility(View.GONE);
				}
				break;
			case HAIR3:
				if(layout_skin_bg != null) {
					layout_skin_bg.setVisibility(View.GONE);
				}
				if(layout_hair2_bg != null) {
					layout_hair2_bg.setVisibility(View.GONE);
				}
				if(layout_hair3_bg != null) {
					layout_hair3_bg.setVisibility(View.VISIBLE);
				}
				break;
			case HAIR:
				if(layout_skin_bg != null) {
					layout_skin_bg.setVisibility(View.GONE);
				}
				if(layout_hair2_bg != null) {
					layout_hair2_bg.setVisibility(View.VISIBLE);
				}
				if(layout_hair3_bg != null) {
					layout_hair3_bg.setVisibility(View.VISIBLE);
				}
				break;
			default:
				if(layout_skin_bg != null) {
					layout_skin_bg.setVisibility(View.VISIBLE);
				}
				if(layout_hair2_bg != null) {
					layout_hair2_bg.setVisibility(View.VISIBLE);
				}
				if(layout_hair3_bg != null) {
					layout_hair3_bg.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
		updateRotateSetting();
		updateLanguageSetting();
		updateDeviceSleepTimeSetting();
		// All three previews are refreshed, even those whose rows are hidden.
		updateHomeWindowBackgroundSetting(R.id.img_background_skin);
		updateHomeWindowBackgroundSetting(R.id.img_background_hair202);
		updateHomeWindowBackgroundSetting(R.id.img_background_hair203);
	}

	private void doRotate(boolean isVertical) {
		// Stores 2 for vertical and 1 otherwise under ROTATE in a private preferences file,
		// committing synchronously before the orientation request and the screen change that
		// follow.
		SharedPreferences pref = getSharedPreferences("ROTATE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("ROTATE", (isVertical == true) ? 2 : 1);
		editor.commit();
		if(isPhone()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);            
		}   

		// Leaves through the home entry with GENERAL_SETTING set, the extra that onResume reads to
		// open the general section.
		View view = findViewById(R.id.main_menu_home);
		onMainMenuClick(view, new Intent().putExtra("GENERAL_SETTING", true));
	}
	
	private void updateRotateSetting() {
		if(isPhone() == false) {
			return;
		}
	}

	private void updateLanguageSetting() {
		// LANGUAGE holds an index into mLanguageSets and is 0 when never stored.
		int index = LitePreference.getInt(this, "LANGUAGE", 0);
		TextView txtLanguage = (TextView) mGeneral.findViewById(R.id.setting_language);
		txtLanguage.setText(mLanguageSets.get(index).getResId());
	}

	private void updateDeviceSleepTimeSetting() {
		// Shows the stored minutes, 20 by default. 0 is shown as always on, values under 60 in
		// minutes, and anything else in whole hours by integer division; e.g. 120 gives 2 Hours
		// and 90 gives 1 Hour.
		int sleepTime = LitePreference.getInt(this, "DEVICE_SLEEP", 20);
		TextView txtTime = (TextView) mGeneral.findViewById(R.id.setting_device_sleep_timer);
		if(sleepTime == 0) {
			txtTime.setText(getString(R.string.AlwaysOn));
		} else if(sleepTime < 60) {
			txtTime.setText(sleepTime + " " + getString(R.string.Minutes));
		} else {
			int hour = (int) (sleepTime / 60);
			if(hour == 1) {
				txtTime.setText(hour + " " + getString(R.string.Hour));
			} else {
				txtTime.setText(hour + " " + getString(R.string.Hours));
			}
		}
		// The row stays disabled until the device reports its timer; onMessageReceived then
		// enables it and attaches the chooser.
		txtTime.setEnabled(false);
		txtTime.setClickable(false);
	}
	
	/**
	 * Looks up the stored background for the given view id (skin uses index 0, hair202 index 1,
	 * hair203 index 2) and shows it. When none is stored it shows a built-in drawable instead;
	 * phones and tablets use different defaults, and both hair views share one.
	 */
	@SuppressWarnings("deprecation")
	private void updateHomeWindowBackgroundSetting(int imgViewId) {
		ImageView view = null;
		
		view = (ImageView) mGeneral.findViewById(imgViewId);
		if(view == null) {
			return;
		}
		String path = null;
		Log.v("LO", "imgViewId : " + imgViewId);
		
		switch(imgViewId) {
		case R.id.img_background_skin:
			path = LitePreference.getBackground(this, 0);
			break;
		case R.id.img_background_hair202:
			path = LitePreference.getBackground(this, 1);
			break;
		case R.id.img_background_hair203:
			path = LitePreference.getBackground(this, 2);
			break;
		default:
			// 잘못 들어올 수 없는 경우
			return;
		}
		if(path == null) {
			Log.i("TEST", "image file is null -> load default images");
			switch(imgViewId) {
			case R.id.img_background_skin:
				path = LitePreference.getBackground(this, 0);
				view.setImageResource(isPhone() ? R.drawable.home_bg_skin : R.drawable.home_default);
				break;
			case R.id.img_background_hair202:
				path = LitePreference.getBackground(this, 1);
				view.setImageResource(isPhone() ? R.drawable.home_bg_hair : R.drawable.home_hair);
				break;
			case R.id.img_background_hair203:
				path = LitePreference.getBackground(this, 2);
				view.setImageResource(isPhone() ? R.drawable.home_bg_hair : R.drawable.home_hair);
				break;
			}
			return;
		}
		// The stored value is the URI string that onActivityResult saved from copyUriToRoot.
		Bitmap bitmap = getBitmapFromUri(path);
		view.setImageBitmap(bitmap);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The camera listener is installed again on every resume, replacing whatever listener was
		// set before.
		setListener();
		
		final boolean move2SettingGeneral = getIntent().getBooleanExtra("GENERAL_SETTING", false);
		final boolean isReloadFromLanguage = getIntent().getBooleanExtra("IS_RELOAD_FROM_LANGUAGE", false);
		
		// Both extras open the general section. Otherwise phones start with no section open, and
		// tablets open general, or device activation when the running type is 3.
		if (move2SettingGeneral == true) {
			onClick(findViewById(R.id.setting_general));	// 여기서 mGeneral.setVisibility(View.VISIBLE) 된다.
		} else if(isReloadFromLanguage == true) {
			onClick(findViewById(R.id.setting_general));	// 여기서 mGeneral.setVisibility(View.VISIBLE) 된다.
		} else {
			if(isPhone() == false) {
				int runningType = getRunningType(this);
				if (runningType != 3) {
					onClick(findViewById(R.id.setting_general));
				} else {
					onClick(findViewById(R.id.setting_device_activation));
				}
			}
		}
	}

	/**
	 * Copies all of src into dst with one channel transfer, creating or overwriting dst. An
	 * IOException is passed on to the caller after the channels are closed.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		FileChannel inChannel = new FileInputStream(src).getChannel();
		FileChannel outChannel = null;
		try {
			outChannel = new FileOutputStream(dst).getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (IOException e) {
			throw e;
		} finally {
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
	}

	/**
	 * Works in one of two ways, depending on the current device. With no download URL, the user
	 * picks their own picture for the clicked product view; with a URL, the downloaded image is
	 * shown in the popup.
	 */
	public void onProductClick(final View view) {
		Log.v("PR", "view : " + view);

		DeviceInfo deviceInfo = LitePreference.getCurrentDevice(this);
		if (TextUtils.isEmpty(deviceInfo.getDownloadURL())) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");
			// The clicked view's id is remembered so onActivityResult can find the ProductInfo and
			// the image view to update.
			mLastProduct = view.getId();
			startActivityForResult(intent, 0);
		} else {
			ProductInfo productInfo = null;
			// The tag is the view's index in mProductList.
			int tag = (Integer) view.getTag();
			productInfo = mProductList.get(tag);
			String filePath = Utils.getRecommendProductFilePath(getProductRootPath(), productInfo.getImageFileName(this));
			File file = new File(filePath);
			Log.v("PR", "check recommend file : " + filePath);
			
			// Nothing happens when the product image has not been downloaded.
			if(file.exists() == true) {
				final View popup = mProduct.findViewById(R.id.layout_popup);
				if (popup != null) {
					View btnClose = popup.findViewById(R.id.btn_close);
					if (btnClose != null) {
						btnClose.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								View popup = mProduct.findViewById(R.id.layout_popup);
								if (popup != null) {
									popup.setVisibility(View.GONE);
								}
							}
						});
					}
					ImageView imagePopup = (ImageView) popup.findViewById(R.id.image);
					if(imagePopup != null) {
						if(filePath != null) {
							Bitmap bitmap = BitmapFactory.decodeFile(filePath);
							imagePopup.setImageBitmap(bitmap);
						}
					}
					popup.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed picker only clears the pending product view.
		if (resultCode != RESULT_OK) {
			mLastProduct = -1;
			return;
		}
		
		switch(requestCode) {
		case 0:
			// 제품 이미지 변경
			Uri uri = data.getData();
			if (uri != null) {
				ProductInfo productInfo = null;
				
				// The ProductInfo is found by comparing each entry's resolved view id with the
				// remembered one.
				int requestId = mLastProduct;
				for (int i = 0; i < mProductList.size(); i++) {
					ProductInfo info = mProductList.get(i);
					if (info.getImageResourceId(this) == requestId) {
						productInfo = info;
						break;
					}
				}
				
				String filePath = Utils.getRecommendProductFilePath(getProductRootPath(), productInfo.getImageFileName(this));
				File file = new File(filePath);
				try {
					// The picked image's file path is read from the MediaStore DATA column, and
					// the file is copied into the product folder under the product's file name.
					Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), //
							uri, //
							new String[] { MediaStore.Images.Media.DATA });//

					if (cursor != null) {
						try {
							cursor.moveToFirst();
							String path = cursor.getString(0);
							File sourceFile = new File(path);
							copyFile(sourceFile, file);
						} finally {
							cursor.close();
						}
					}
					// The thumbnail is sized to the image view's width: its laid-out width,
					// otherwise its measured width, otherwise a fixed fallback.
					ImageView imageView = (ImageView) findViewById(mLastProduct);
					if (file.exists() == true) {
						int width = imageView.getWidth();
						if(width == 0) {
							imageView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
							width = imageView.getMeasuredWidth();
						}
						if(width == 0) {
							width = 233;
						}
						Log.v("WIDH", "width : " + width);
						if(width > 0) {
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							Utils.decodeFile(filePath, opts);
							BitmapFactory.Options sampleOpts = new BitmapFactory.Options();
							// The first decode reads only the image size. The sample size is the
							// integer ratio of image width to view width, e.g. 1400 / 233 = 6; an
							// image narrower than the view gives 0, and values below 1 decode at
							// full size.
							sampleOpts.inSampleSize = (int) (opts.outWidth / width);
							Bitmap resizedBitmap = Utils.decodeFile(filePath, sampleOpts);
							if (resizedBitmap != null) {
								// The thumbnail is saved next to the copy with a .thumb suffix, as
								// JPEG at quality 100, and then shown.
								FileOutputStream out = new FileOutputStream(filePath + ".thumb");
								try {
									resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
									out.flush();
								} finally {
									out.close();
								}
								imageView.setImageBitmap(resizedBitmap);
							}
						} else {
							Bitmap bitmap = Utils.decodeFile(filePath);
							imageView.setImageBitmap(bitmap);
						}
					} else {
						imageView.setImageResource(R.drawable.setting_product);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// Background pictures are copied into the root folder under a fixed name per background,
		// and the resulting URI string is stored, so each new pick replaces the previous file.
		case SELECT_PHOTO_SKIN:
			Uri imageUri = copyUriToRoot(data.getData(), "photo_skin");
			if(imageUri != null) {
				LitePreference.setBackground(this, 0, imageUri.toString());
				updateHomeWindowBackgroundSetting(R.id.img_background_skin);
			}
			break;
		case SELECT_PHOTO_HAIR202:
			imageUri = copyUriToRoot(data.getData(), "photo_hair2");
			if(imageUri != null) {
				LitePreference.setBackground(this, 1, imageUri.toString());
				updateHomeWindowBackgroundSetting(R.id.img_background_hair202);
			}
			break;
		case SELECT_PHOTO_HAIR203:
			imageUri = copyUriToRoot(data.getData(), "photo_hair3");
			if(imageUri != null) {
				LitePreference.setBackground(this, 2, imageUri.toString());
				updateHomeWindowBackgroundSetting(R.id.img_background_hair203);
			}
			break;
		// The import receives the picked file's path and its SQLite user version, or -1 when the
		// file cannot be opened.
		case SELECT_IMPORT_DB:
			String fromDBPath = getPathFromUri(data.getData());
			int fileVersion = getVersion(fromDBPath);
			importDatabase(fromDBPath, fileVersion);
			break;
		}
		// Reached after every handled request code, so a later result never sees an old product
		// view.
		mLastProduct = -1;
	}
	
	/**
	 * Opens the file read-only just to read its user version and closes it in finally. Any
	 * failure, such as a file that is not a database, returns -1.
	 */
	public int getVersion(String path) {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
			return db.getVersion();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return -1;
	}
	
	/**
	 * Decodes the picked image, writes it again as JPEG at quality 100 into ROOT_DIR under
	 * fileName, and returns a URI for it. On API 23 and later this is a FileProvider content URI
	 * whose authority is the package name plus .provider; before that it is a file URI. Any
	 * exception is logged and gives null, which the callers treat as no change.
	 */
	private Uri copyUriToRoot(Uri uri, String fileName) {
		Bitmap bitmap = getBitmapFromUri(uri);
		try {
			File f = new File(Define.ROOT_DIR());
			f.mkdirs();
			f = new File(f, fileName);
			FileOutputStream out = new FileOutputStream(f);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
			Uri resultUri = null;
			if(Build.VERSION.SDK_INT >= 23) {
				resultUri = FileProvider.getUriForFile(getActivity(), getPackageName() + ".provider", f);
			} else {
				resultUri = Uri.fromFile(f);
			}
			return resultUri;
		} catch (Exception e) {
			Log.e("FILE", e.toString(), e);
		}
		return null;
	}

	@Override
	public void onMainClick(View view) {
		// btn_close closes whichever section is shown, checked in a fixed order; every other id
		// goes to the base class.
		switch (view.getId()) {
			case R.id.btn_close:
				if (mGeneral.isShown()) {
					showItemView(mGeneral, false, view);
				} else if (mAnalysis.isShown()) {
					showItemView(mAnalysis, false, view);
				} else if (mProduct.isShown()) {
					showItemView(mProduct, false, view);
				} else if (mDeviceActivation.isShown()) {
					showItemView(mDeviceActivation, false, view);
					LinearLayout searchedList = (LinearLayout) mGeneral.findViewById(R.id.setting_wifi_searched_list);
					searchedList.removeAllViews();
				} else if (mAbout.isShown()) {
					showItemView(mAbout, false, view);
				}
				break;
			default:
				super.onMainClick(view);
				break;
		}
	}

	@Override
	public void setListener() {
		// Replaces the camera's listener with one bound to this screen. Only the connection and
		// message callbacks do anything; the preview and shot callbacks return false.
		CameraData controller = CameraData.getInstance();
		controller.setCameraListener(new CameraListener() {

			@Override
			public boolean onConnection(CONNECTION_STATE state) {
				Log.v("AP", "setting, state : " + state);
				// Connection changes clear the found access points and rebuild the device rows on
				// the UI thread, because each row shows connection state.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LinearLayout searchedList = (LinearLayout) mGeneral.findViewById(R.id.setting_wifi_searched_list);
						searchedList.removeAllViews();
						updateDeviceList();
					}
				});
				return false;
			}

			@Override
			public boolean onMessageReceived(String message) {
				Log.v("AP", "message : " + message);
				if (message.contains("RSP_ERR") == true) {
					
				} else if ((message.contains("RSP_VAR:poweroff_timer") == true) || (message.contains("REQ_VAR:poweroff_timer") == true)) {
					// A power-off timer reply or request ends any pending wait: the timer is
					// cancelled and both dialogs are closed.
					if (mDismissTimer != null) {
						mDismissTimer.cancel();
						mDismissTimer = null;
					}

					Utils.dismissDialog();
					Utils.dismissProgressDialog();

					// The third comma-separated field is taken as minutes, stored as DEVICE_SLEEP
					// and shown by the same rules as updateDeviceSleepTimeSetting, e.g. 60 shows 1
					// Hour. A message with fewer fields changes nothing beyond closing the
					// dialogs.
					String[] value = message.split(",");
					if (value.length >= 3) {
						int intValue = Integer.valueOf(value[2]);
						LitePreference.setInt(getActivity(), "DEVICE_SLEEP", intValue);
						TextView txtTime = (TextView) mGeneral.findViewById(R.id.setting_device_sleep_timer);
						if(intValue == 0) {
							txtTime.setText(getString(R.string.AlwaysOn));
						} else if(intValue < 60) {
							txtTime.setText(intValue + " " + getString(R.string.Minutes));
						} else {
							int hour = (int) (intValue / 60);
							if(hour == 1) {
								txtTime.setText(hour + " " + getString(R.string.Hour));
							} else {
								txtTime.setText(hour + " " + getString(R.string.Hours));
							}
						}
						// The row becomes clickable only now that the device's value is known.
						txtTime.setEnabled(true);
						txtTime.setClickable(true);
						txtTime.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String[] items = new String[] { //
										"20 " + getString(R.string.Minutes),  // 0
										"1 " + getString(R.string.Hour),	// 1
										"2 " + getString(R.string.Hours), // 2
										getString(R.string.AlwaysOn)  // 3
								};
								AramDialog.getInstance().showDialog(new AlertDialog.Builder(getActivity()) //
										.setItems(items, new DialogInterface.OnClickListener() { //
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// List positions map to 20, 60, 120 and 0 minutes,
												// with 0 standing for always on.
												int minutes = 20;
												switch(which) {
												case 0:
													// 20 minutes
													minutes = 20;
													break;
												case 1:
													// 1 hour
													minutes = 60;
													break;
												case 2:
													// 2 hours
													minutes = 120;
													break;
												case 3:
													// Always on
													minutes = 0;
													break;
												}

												// A new change cancels any earlier timer before
												// showing the progress dialog.
												if (mDismissTimer != null) {
													mDismissTimer.cancel();
													mDismissTimer = null;
												}
												Utils.showProgressDialog(getActivity(), getString(R.string.Waiting));
												final Timer dismissTimer = new Timer();
												mDismissTimer = dismissTimer;
												// The progress dialog closes after 500 ms even if
												// the device never answers. The posted runnable
												// clears mDismissTimer only if it still holds this
												// timer, so a newer timer is not lost.
												dismissTimer.schedule(new TimerTask() {

													@Override
													public void run() {
														dismissTimer.cancel();
														getHandler().post(new Runnable() {

															@Override
															public void run() {
																if (mDismissTimer == dismissTimer) {
																	mDismissTimer = null;
																}
																Utils.dismissProgressDialog();
															}
														});
													}
												}, 500);
												LiteCamera cameraInstance = CameraData.getInstance().getCameraInstance();
												if (cameraInstance != null) {
													// The value is sent as SET_VAR:poweroff_timer
													// followed by the minutes, e.g.
													// SET_VAR:poweroff_timer,120.
													cameraInstance.doQuery(String.format("SET_VAR:poweroff_timer,%d", minutes), false);
												}
											}
										}) //
										.create());
							}
						});
					}
				} else if (message.contains("AP_COUNT:") == true) {
					// An AP_COUNT message starts the download and parsing of the access point
					// list.
					int startIndex = message.indexOf("AP_COUNT:");
					String count = message.substring(startIndex + "AP_COUNT:".length());
					getApList();
				} else if (message.contains("APINFO_RSP") == true) {
					// The connected SSID is the text between SSID: and ,MAC; e.g. SSID:Home,MAC...
					// gives Home.
					int startIndex = message.indexOf("SSID:");
					String ssid = message.substring(startIndex + "SSID:".length(), message.indexOf(",MAC"));

					LinearLayout searchedList = (LinearLayout) mGeneral.findViewById(R.id.setting_wifi_searched_list);
					for (int i = 0; i < searchedList.getChildCount(); i++) {
						View item = searchedList.getChildAt(i);
						ApInfo apInfo = (ApInfo) item.getTag();
						TextView name = (TextView) item.findViewById(R.id.ap_list_item_wifi_name);
						View lock = item.findViewById(R.id.ap_list_item_wifi_lock);
						View connected = item.findViewById(R.id.ap_list_item_wifi_connected);
						ImageView power = (ImageView) item.findViewById(R.id.ap_list_item_wifi_power);

						Log.v("AP", "info.getSsid() : " + apInfo.getSsid() + ", ssid : " + ssid);
						// Rows whose SSID equals it show the connected mark and are coloured by
						// running type; the others lose the mark and turn white.
						if (apInfo.getSsid().equals(ssid) == true) {
							connected.setVisibility(View.VISIBLE);
							int runningType = ConnectActivity.getRunningType(SettingActivity.this);
							switch(runningType) {
							case 0:
								name.setTextColor(getResources().getColor(R.color.color_skin));
								break;
							case 1:
							case 2:
								name.setTextColor(getResources().getColor(R.color.color_hair));
								break;
							}
						} else {
							connected.setVisibility(View.GONE);
							name.setTextColor(Color.WHITE);
						}
					}
				}
				return false;
			}

			@Override
			public boolean onPreview(byte[] data) {
				return false;
			}

			@Override
			public boolean onPreviewFailed() {
				return false;
			}

			@Override
			public boolean onPreviewReady() {
				return false;
			}

			@Override
			public boolean onShot(byte[] data) {
				return false;
			}
		});
	}

	/**
	 * One recommended product slot, identified by product group, mode and diagnosis level indexes.
	 * Both the view id and the image file name are derived from these three values.
	 */
	public class ProductInfo {
		public int productGroupType;
		public int productModeType;
		public int productDiagLevel;
		
		public ProductInfo(int grpType, int modeType, int diagLev) {
			productGroupType = grpType;
			productModeType = modeType;
			productDiagLevel = diagLev;
		}
		
		/**
		 * Builds the name group_mode_level and resolves it as an id resource of this package.
		 * Returns -1 when any part has no name, and getIdentifier gives 0 when no such id exists.
		 */
		public int getImageResourceId(Context context) {
			String groupName = Define.ProductGroup.toString(productGroupType);
			if(groupName == null) {
				// 뭔가 이상함.
				Log.i(TAG, "getImageResourceId, Unknown Product Group");
				return -1;
			}
			String modeName = Define.ProductMode.toString(productGroupType, productModeType);
			if(modeName == null) {
				// 뭔가 이상함.
				Log.i(TAG, "getImageResourceId, Unknown Product Mode");
				return -1;
			}
			String postfix = getProductDiagLevelString();
			if(postfix == null) {
				// 뭔가 이상함.
				Log.i(TAG, "getImageResourceId, Unknown Product Diagnosis Level : " + productDiagLevel);
				return -1;
			}
			
			String id = groupName + "_" + modeName + "_" + postfix;
			Log.i(TAG, "getImageResourceId, groupName : " + groupName + ", modeName : " + modeName + ", postfix : " + postfix + " -> ViewId : R.id." + id);
			
			int viewId = context.getResources().getIdentifier(id, "id", context.getPackageName());
			return viewId;
		}

		/**
		 * Builds the same group_mode_level name and returns Utils.getProductRename of it as the
		 * file name, or null when any part has no name.
		 */
		public String getImageFileName(Context context) {
			String groupName = Define.ProductGroup.toString(productGroupType);
			if(groupName == null) {
				// 뭔가 이상함.
				Log.i(TAG, "getImageFileName, Unknown Product Group");
				return null;
			}
			String modeName = Define.ProductMode.toString(productGroupType, productModeType);
			if(modeName == null) {
				// 뭔가 이상함.
				Log.i(TAG, "getImageFileName, Unknown Product Mode");
				return null;
			}
			String postfix = getProductDiagLevelString();
			if(postfix == null) {
				// 뭔가 이상함.
				Log.i(TAG, "getImageFileName, Unknown Product Diagnosis Level : " + productDiagLevel);
				return null;
			}
			
			String id = groupName + "_" + modeName + "_" + postfix;

			String rename = Utils.getProductRename(id);

			Log.i(TAG, "getImageFileName, groupName : " + groupName + ", modeName : " + modeName + ", postfix : " + postfix + " -> ImageFileName : " + id + ", rename : " + rename);
			
			return rename;
		}
		
		/**
		 * Group 0 uses names that also depend on mode. For levels 0 to 2, mode 0 gives moisture,
		 * normal, dry and mode 1 gives oily, combination, dry. Every other group or mode gives
		 * good, careneeded, intensivecare, and a level outside 0 to 2 returns null.
		 */
		private String getProductDiagLevelString() {
			String postfix = null;
			do {
				switch(productDiagLevel) {
				case 0: {
					// Each break inside the if leaves the switch with the group 0 name. Group 0
					// with a mode other than 0 or 1 falls through to the generic name, e.g. group
					// 0, mode 2, level 1 gives careneeded.
					if(productGroupType == 0) {
						if(productModeType == 0) {
							postfix = "moisture";
							break;
						} else if(productModeType == 1) {
							postfix = "oily";
							break;
						}
					}
					postfix = "good";
					break;
				}
				case 1: {
					if(productGroupType == 0) {
						if(productModeType == 0) {
							postfix = "normal";
							break;
						} else if(productModeType == 1) {
							postfix = "combination";
							break;
						}
					}
					postfix = "careneeded";
					break;
				}
				case 2: {
					if(productGroupType == 0) {
						if(productModeType == 0) {
							postfix = "dry";
							break;
						} else if(productModeType == 1) {
							postfix = "dry";
							break;
						}
					}
					postfix = "intensivecare";
					break;
				}
				}
			} while(false);
			return postfix;
		}
		/**
		 * JSON keys written by toJSONObject.
		 */
		public class Key{
			public static final String PRODUCT_GROUP_TYPE = "grpType";
			public static final String PRODUCT_MODE_TYPE = "imageModeType";
			public static final String PRODUCT_DIAG_LEVEL = "imageDiagLev";
		}
		@Override
		public String toString() {
			// toString returns the JSON text of toJSONObject, which is what the PR log lines
			// print.
			JSONObject obj = toJSONObject();
			String item = obj.toString();
			return item;
		}
		public JSONObject toJSONObject() {
			JSONObject obj = new JSONObject();
			// If a put fails, the error is logged and the object is returned with the keys added
			// so far.
			try {
				obj.put(Key.PRODUCT_GROUP_TYPE, productGroupType);
				obj.put(Key.PRODUCT_MODE_TYPE, productModeType);
				obj.put(Key.PRODUCT_DIAG_LEVEL, productDiagLevel);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return obj;
		}
		
		/**
		 * Joins the values with commas, e.g. {1, 2, 3} gives "1,2,3"; null or empty input gives
		 * null rather than an empty string.
		 */
		private String arrayToString(int[] src) {
			StringBuilder builder = new StringBuilder();
			if(src != null && src.length != 0) {
				for(int i=0;i<src.length;i++) {
					if(i != 0) {
						builder.append(",");
					}
					builder.append("" + src[i]);
				}
			} else {
				return null;
			}
			return builder.toString();
		}
		/**
		 * String version of the same join, with the same null rule.
		 */
		private String arrayToString(String[] src) {
			StringBuilder builder = new StringBuilder();
			if(src != null && src.length != 0) {
				for(int i=0;i<src.length;i++) {
					if(i != 0) {
						builder.append(",");
					}
					builder.append(src[i]);
				}
			} else {
				return null;
			}
			return builder.toString();
		}

	}

	/**
	 * After confirmation, the SSID, password and encryption are sent to the camera, and 2 seconds
	 * later the camera's disconnectTest runs. Each step is skipped when no camera instance exists
	 * at that moment.
	 */
	public void showWifiConfirmDialog(final ApInfo apInfo, final String password) {
		AramDialog.getInstance().showDialog(new AlertDialog.Builder(this) //
				.setMessage(R.string.ConfirmWifiCombo) //
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() { //

					@Override
					public void onClick(DialogInterface dialog, int which) {
						LiteCamera camera = CameraData.getInstance().getCameraInstance();
						if (camera != null) {
							camera.sendWiFiInfo(apInfo.getSsid(), password, apInfo.getEncryption());
						}
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								LiteCamera cameraInstance = CameraData.getInstance().getCameraInstance();
								if (cameraInstance != null) {
									cameraInstance.disconnectTest();
								}
							}
						}, 2000);
					}
				}).setNegativeButton(R.string.Cancel, null) //
				.create());
	}

	private void getApList() {
		new AsyncTask<Object, Object, ArrayList<ApInfo>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected ArrayList<ApInfo> doInBackground(Object... params) {
				try {
					// Fetches the list over plain HTTP from Define.DOMAIN and parses it, then asks
					// the camera for its current AP info so the connected network can be marked
					// through the APINFO_RSP message. Any exception returns null.
					URL url = new URL("http://" + Define.DOMAIN + "/aplist.txt");
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();

					InputStream is = conn.getInputStream();

					byte[] buffer = Utils.getBytesFromInputStream(is);

					String text = new String(buffer);

					ArrayList<ApInfo> ssidList = parseApList(text);

					LiteCamera cameraInstance = CameraData.getInstance().getCameraInstance();
					if (cameraInstance != null) {
						cameraInstance.doQuery("APINFO_REQ", false);
					}

					return ssidList;

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(final ArrayList<ApInfo> list) {
				try {
					dismissProgress();

					// If the 10 second timeout has already cleared mSearchWifi, the result is
					// dropped; otherwise the flag is cleared here so the timeout shows nothing.
					if (mSearchWifi == true) {
						mSearchWifi = false;
					} else {
						return;
					}

					// A null list, from a failed download or parse, asks the user to retry; an
					// empty list just leaves no rows.
					if (list == null) {
						AramDialog.getInstance().showDialog(new AlertDialog.Builder(SettingActivity.this) //
								.setMessage(R.string.Retry) //
								.setNeutralButton(R.string.OK, null) //
								.create());
					} else {

						LayoutInflater inflater = getLayoutInflater();

						LinearLayout searchedList = (LinearLayout) mGeneral.findViewById(R.id.setting_wifi_searched_list);
						searchedList.removeAllViews();
						int margin = (int) Utils.getDipFromPx(SettingActivity.this, 10.0f);
						for (final ApInfo apInfo : list) {
							ViewGroup item = (ViewGroup) inflater.inflate(R.layout.ap_list_item, null);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							params.topMargin = margin;
							item.setLayoutParams(params);
							TextView name = (TextView) item.findViewById(R.id.ap_list_item_wifi_name);
							View lock = item.findViewById(R.id.ap_list_item_wifi_lock);
							View connected = item.findViewById(R.id.ap_list_item_wifi_connected);
							ImageView power = (ImageView) item.findViewById(R.id.ap_list_item_wifi_power);

							name.setText(apInfo.getSsid());
							// The lock icon is hidden only for encryption none.
							lock.setVisibility("none".equals(apInfo.getEncryption()) ? View.GONE : View.VISIBLE);
							
							// Signal quality is split into four icons: below 18, below 36, below
							// 54, and everything else; e.g. 45 falls into the third.
							int signal = Integer.parseInt(apInfo.getSignalQuality());
							if(signal < 18) {
								power.setImageResource(R.drawable.setting_wifi_one);
							} else if(signal < 36) {
								power.setImageResource(R.drawable.setting_wifi_two);
							} else if(signal < 54) {
								power.setImageResource(R.drawable.setting_wifi_three);
							} else {
								power.setImageResource(R.drawable.setting_wifi_four);
							}
							item.setTag(apInfo);
							item.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									final ApInfo info = (ApInfo) view.getTag();
									// Open networks skip the password prompt and send "1" as the
									// password.
									if ("none".equals(info.getEncryption())) {
										showWifiConfirmDialog(info, "1");
									} else {
										View layout = getLayoutInflater().inflate(R.layout.setting_wifi_password_dialog, null);
										final EditText password = (EditText) layout.findViewById(R.id.setting_wifi_password);
										password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
										AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this) //
												.setTitle(R.string.InputPassword) //
												.setView(layout) //
												.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() { //
													@Override
													public void onClick(DialogInterface dialog, int which) {
														showWifiConfirmDialog(info, password.getText().toString());
													}
												}) //
												.setNegativeButton(R.string.Cancel, null) //
												.create();

										AramDialog.getInstance().showDialog(dialog);

										// AlertDialog.getButton returns null until the dialog has
										// been shown, so the OK button is fetched after showDialog
										// and then disabled.
										final Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
										positive.setEnabled(false);

										final ViewGroup toggle = (ViewGroup) layout.findViewById(R.id.setting_wifi_password_toggle_layout);
										toggle.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												CheckBox check = (CheckBox) toggle.findViewById(R.id.setting_wifi_password_toggle);
												// The selection is saved before the input type
												// change and restored after it, so the cursor stays
												// where it was.
												int cursorStartPosition = password.getSelectionStart();
												int cursorEndPosition = password.getSelectionEnd();
												if (password.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
													password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
													check.setChecked(false);
												} else {
													password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
													check.setChecked(true);
												}
												password.setSelection(cursorStartPosition, cursorEndPosition);
											}
										});

										password.addTextChangedListener(new TextWatcher() {

											@Override
											public void onTextChanged(CharSequence s, int start, int before, int count) {
											}

											@Override
											public void beforeTextChanged(CharSequence s, int start, int count, int after) {
											}

											@Override
											public void afterTextChanged(Editable s) {
												// OK is enabled only once the password has 8 or more
												// characters.
												if (s.toString().length() >= 8) {
													positive.setEnabled(true);
												} else {
													positive.setEnabled(false);
												}
											}
										});
									}
								}
							});
							searchedList.addView(item);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The flag is cleared again at the end, so later results are dropped until the
				// next search sets it.
				mSearchWifi = false;
			}
		}.execute(new Object());
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting_general:
				// Section entries show their section first and load it afterwards, because the
				// analysis, product, activation and about loaders return early unless their
				// section is shown.
				showItemView(mGeneral, true, v);
				loadGeneralSetting();
				break;
			case R.id.setting_language:
				String[] items = new String[mLanguageSets.size()];
				for(int i=0;i<mLanguageSets.size();i++) {
					items[i] = getString(mLanguageSets.get(i).getResId());
				}
				AramDialog.getInstance().showDialog(new AlertDialog.Builder(this) //
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								TextView txtLanguage = (TextView) mGeneral.findViewById(R.id.setting_language);
								// Applies the chosen language's index, then restarts the screen
								// with IS_RELOAD_FROM_LANGUAGE so that onResume opens the general
								// section, with no transition animation.
								WakeLockActivity.LanguageSet item = WakeLockActivity.mLanguageSets.get(which);
								txtLanguage.setText(item.getResId());
								setLanguage(item.getIndex());
								startActivity(new Intent(SettingActivity.this, WakeLockActivity.getMyClass(SettingActivity.this, "SettingActivity"))
								.putExtra("IS_RELOAD_FROM_LANGUAGE", true));
								finish();
								overridePendingTransition(0, 0);
							}
						})//
						.create());
				break;
			case R.id.setting_skin_type_asian:
				toggleSkinType(Define.getSkinTypeAsian(), true);
				break;
			case R.id.setting_skin_type_european:
				toggleSkinType(Define.getSkinTypeEuropean(), true);
				break;
			case R.id.setting_skin_type_dark:
				toggleSkinType(Define.getSkinTypeDark(), true);
				break;
			case R.id.setting_analysis:
				showItemView(mAnalysis, true, v);
				loadAnalysisSetting();
				break;
			case R.id.setting_auto_on:
				toggleAutoAnalysis(true, true);
				break;
			case R.id.setting_auto_off:
				toggleAutoAnalysis(false, true);
				break;

			case R.id.setting_auto_download_on:
				toggleAutoDownload(true, true);
				break;
			case R.id.setting_auto_download_off:
				toggleAutoDownload(false, true);
				break;
			case R.id.setting_product:
				showItemView(mProduct, true, v);
				loadRecommendProductSetting();
				break;
			case R.id.setting_device_activation:
				showItemView(mDeviceActivation, true, v);
				loadDeviceActivationSetting();
				break;
			case R.id.setting_search_wifi:
				// The search shows a spinner, sets mSearchWifi and sends APSCAN_REQ from a
				// background thread. An AP_COUNT message later leads to getApList; if 10 seconds
				// pass first, the spinner closes and a retry prompt appears.
				new AsyncTask<Object, Object, Object>() {
					@Override
					protected void onPreExecute() {
						dismissProgress();
						mSearchWifi = true;
						showProgress(getString(R.string.Waiting), null, ProgressDialog.STYLE_SPINNER, null);

						// This Handler is created in onPreExecute, which runs on the UI thread, so
						// the timeout runs there too.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (mSearchWifi == true) {
									mSearchWifi = false;
									try {
										dismissProgress();

										AramDialog.getInstance().showDialog(new AlertDialog.Builder(SettingActivity.this) //
												.setMessage(R.string.Retry) //
												.setNeutralButton(R.string.OK, null) //
												.create());

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 10000);
					}

					@Override
					protected Object doInBackground(Object... params) {
						LiteCamera cameraInstance = CameraData.getInstance().getCameraInstance();
						if (cameraInstance != null) {
							cameraInstance.doQuery("APSCAN_REQ", false);
						}
						return null;
					}
				}.execute(new Object());
				break;
			case R.id.setting_add_wifi:
				View wifiDialog = getLayoutInflater().inflate(R.layout.setting_wifi_add_dialog, null);
				final EditText ssid = (EditText) wifiDialog.findViewById(R.id.setting_wifi_add_ssid);
				final EditText password = (EditText) wifiDialog.findViewById(R.id.setting_wifi_add_password);
				password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				final ViewGroup toggle = (ViewGroup) wifiDialog.findViewById(R.id.setting_wifi_password_toggle_layout);
				toggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox check = (CheckBox) toggle.findViewById(R.id.setting_wifi_password_toggle);
						if (password.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
							int cursorStartPosition = password.getSelectionStart();
							int cursorEndPosition = password.getSelectionEnd();
							password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							password.setSelection(cursorStartPosition, cursorEndPosition);

							check.setChecked(false);
						} else {
							int cursorStartPosition = password.getSelectionStart();
							int cursorEndPosition = password.getSelectionEnd();
							password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
							password.setSelection(cursorStartPosition, cursorEndPosition);

							check.setChecked(true);
						}
					}
				});
				// Choosing no security clears and disables the password and enables OK once an
				// SSID is entered. The protected choices enable the password and disable OK until
				// WifiWatcher sees both fields filled.
				mSecurityGroup = (RadioGroup) wifiDialog.findViewById(R.id.setting_wifi_add_security);
				mSecurityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						group.playSoundEffect(SoundEffectConstants.CLICK);

						// mWifiInputDialog is assigned below, before the dialog is shown, so it
						// exists by the time a radio is picked.
						final Button ok = mWifiInputDialog.getButton(AlertDialog.BUTTON_POSITIVE);
						switch (checkedId) {
						case R.id.setting_wifi_add_security_none:
							password.setEnabled(false);
							toggle.setEnabled(false);
							password.setText("");
							ok.setEnabled(ssid.getText().toString().length() > 0);
							break;
						case R.id.setting_wifi_add_security_wep:
						case R.id.setting_wifi_add_security_wpa:
						case R.id.setting_wifi_add_security_wpa2:
							password.setEnabled(true);
							toggle.setEnabled(true);

							ok.setEnabled(false);
							break;
						default:
							break;
						}
					}
				});

				mWifiInputDialog = new AlertDialog.Builder(this) //
						.setView(wifiDialog) //
						.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() { //

							@Override
							public void onClick(DialogInterface dialog, int which) {

								ApInfo info = new ApInfo();
								info.setSsid(ssid.getText().toString());
								// Security choices map to the same encryption names that
								// parseApList produces: none, wep, psk and psk2.
								switch (mSecurityGroup.getCheckedRadioButtonId()) {
								case R.id.setting_wifi_add_security_none:
									info.setEncryption("none");
									break;
								case R.id.setting_wifi_add_security_wep:
									info.setEncryption("wep");
									break;
								case R.id.setting_wifi_add_security_wpa:
									info.setEncryption("psk");
									break;
								case R.id.setting_wifi_add_security_wpa2:
									info.setEncryption("psk2");
									break;
								default:
									break;
								}

								// An empty password is sent as "1", the same value used for open
								// networks in the scanned list.
								String mPassword = password.getText().toString();
								if (TextUtils.isEmpty(mPassword) == true) {
									mPassword = "1";
								}

								showWifiConfirmDialog(info, mPassword);
							}
						}) //
						.setNegativeButton(R.string.Cancel, null) //
						.create();
				ssid.addTextChangedListener(new WifiWatcher());
				password.addTextChangedListener(new WifiWatcher());
				AramDialog.getInstance().showDialog(mWifiInputDialog);
				// The OK button starts disabled, and only the radio and text listeners enable it.
				mWifiInputDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				break;
			case R.id.setting_about:
				showItemView(mAbout, true, v);
				loadAboutSetting();
				break;
			case R.id.setting_check_update:
				TextView check_update = (TextView) v;
				{
					// Opens the store page for this package through a market: URI.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
					startActivity(i);
				}
				break;
			case R.id.setting_export_db:
				showExportDialog();
				break;
			case R.id.setting_import_db:
				Intent importIntent = new Intent(Intent.ACTION_PICK);
				importIntent.setType("*/*");
				// From API 19 the content picker is used instead of ACTION_PICK; any file type is
				// accepted.
				if (Build.VERSION.SDK_INT >= 19) {
					importIntent.setAction(Intent.ACTION_GET_CONTENT);
				}
				startActivityForResult(importIntent, SELECT_IMPORT_DB);
				break;
		}
	}

	/**
	 * Suggests Solutionist.db with the text selected for replacement and appends .db when it is
	 * missing, e.g. backup becomes backup.db. The export goes to ROOT_DIR plus that name; an
	 * existing file is overwritten only after the user confirms, and the dialog cannot be
	 * cancelled with back or outside taps.
	 */
	private void showExportDialog() {
		View layout = getLayoutInflater().inflate(R.layout.setting_db_export_dialog, null);
		final EditText filename = (EditText) layout.findViewById(R.id.export_filename);
		
		filename.setText("Solutionist.db");
		filename.selectAll();
		
		AlertDialog dialog = new AlertDialog.Builder(this) //
				.setView(layout) //
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() { //

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String inputText = filename.getText().toString();
						if (inputText.endsWith(".db") == false) {
							inputText += ".db";
						}
						final String exportFilePath = Define.ROOT_DIR() + inputText;
						final File exportFile = new File(exportFilePath);
						if (exportFile.exists() == true) {
							Utils.showYesNoDialog(SettingActivity.this, //
									getResources().getString(R.string.DuplicateFilename), //
									getResources().getString(R.string.OK), //
									getResources().getString(R.string.Cancel), //
									new DialogInterface.OnClickListener() { //
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											new ExportTask(SettingActivity.this, exportFile.getAbsolutePath()).execute();
										}
									}, //
									null);
						} else {
							new ExportTask(SettingActivity.this, exportFile.getAbsolutePath()).execute();
						}
					}
				}) //
				.setNegativeButton(R.string.Cancel, null) //
				.setCancelable(false) //
				.create();

		AramDialog.getInstance().showDialog(dialog);
	}
	
	/**
	 * Hands the path and the version read by getVersion to ImportTask.
	 */
	private void importDatabase(String filePath, int fileVersion) {
		new ImportTask(this, filePath, fileVersion).execute();
	}

	private ArrayList<ApInfo> parseApList(String result) {
		// Reads the scan text line by line: a Cell line opens a new ApInfo, and the ESSID,
		// Encryption and Signal lines after it fill that same object. An empty or null text gives
		// an empty list.
		ArrayList<ApInfo> ssids = new ArrayList<ApInfo>();
		if (TextUtils.isEmpty(result)) {
			return ssids;
		}

		ApInfo currentApInfo = null;
		StringTokenizer tokens = new StringTokenizer(result, "\n");
		while (tokens.hasMoreTokens()) {
			// Spaces are removed before any key is matched, so the keys carry no spaces. The SSID
			// is read from the original line, so an SSID such as "My Net" keeps its spaces.
			String line = tokens.nextToken();
			String token = line.replaceAll(" ", "");
			Log.e(TAG, "token:" + token);
			if (token.startsWith(KEY_CELL)) {
				currentApInfo = new ApInfo();
			} else if (token.startsWith(KEY_SSID)) {
				// The SSID is everything after the first colon, trimmed, with double quotes
				// removed; e.g. ESSID:"Home" gives Home.
				currentApInfo.setSsid(line.substring(line.indexOf(':') + 1).trim().replaceAll("\\\"", ""));
			} else if (token.startsWith(KEY_ENCRYPTION)) {
				String encryptionValue = token.substring(KEY_ENCRYPTION.length());
				String encryption = "none";
				// wpa2 is tested before wpa because any text containing wpa2 also contains wpa;
				// anything matching none of the three stays none.
				if (encryptionValue.toLowerCase().contains("wpa2")) {
					encryption = "psk2";
				} else if (encryptionValue.toLowerCase().contains("wpa")) {
					encryption = "psk";
				} else if (encryptionValue.toLowerCase().contains("wep")) {
					encryption = "wep";
				}
				// Once the encryption is set, the entry is added if its SSID is not unknown and
				// passes isValidSsid. A Signal line after it still updates the same object that is
				// already in the list.
				currentApInfo.setEncryption(encryption);

				// add ap info
				if (!currentApInfo.getSsid().equals("unknown") && isValidSsid(currentApInfo.getSsid())) {
					ssids.add(currentApInfo);
				}

			} else if (token.startsWith(KEY_SIGNAL)) {
				// Takes the text after the last Quality: and removes /70; e.g. Signal:-60 dBm
				// Quality:45/70 becomes Signal:-60dBmQuality:45/70 once spaces are removed, and
				// then 45.
				int startIndex = token.lastIndexOf(KEY_QUALITY) + KEY_QUALITY.length();
				String signal = token.substring(startIndex).replaceAll("/70", "");
				currentApInfo.setSignalQuality(signal);
			}
		}

		for (ApInfo info : ssids) {
			Log.e(TAG, "info:" + info.toString());
		}

		return ssids;
	}

	private boolean isValidSsid(String ssid) {
		// The pattern allows only ASCII letters, digits, spaces and the listed punctuation.
		// Because of the trailing '*', an empty SSID also matches.
		String pattern = "^[a-zA-Z0-9 \\^\\(\\)\\{\\}\\[\\].,!#$%&@%*+/=?_`{|}~-]*$";
		Pattern p = Pattern.compile(pattern);

		// e.g. Home_Net-5G matches, while an SSID containing a letter outside ASCII, such as é,
		// does not.
		Matcher match = p.matcher(ssid);
		Log.e(TAG, "str isMatched:" + match.matches());
		return match.matches();
	}

	private void showItemView(View v, boolean show, View view) {

		// Hides every other section that is on screen, then shows or hides v. On phones v fades in
		// or out; on tablets the menu labels are reset to 14sp and, when showing, the clicked
		// entry's label is enlarged to 24sp in the running type's colour.
		View[] allViews = { mGeneral, mAnalysis, mProduct, mDeviceActivation, mAbout };

		for (int i = 0; i < 5; i++) {
			View item = allViews[i];
			if (v != item) {
				if (item.isShown()) {
					item.setVisibility(View.GONE);
				}
			}
		}
		int visibility = View.VISIBLE;
		int animId;
		if (show == true) {
			animId = android.R.anim.fade_in;
		} else {
			visibility = View.GONE;
			animId = android.R.anim.fade_out;
		}

		LinearLayout[] chalBoards = { //
				(LinearLayout) findViewById(R.id.setting_general), //
				(LinearLayout) findViewById(R.id.setting_about), //
				(LinearLayout) findViewById(R.id.setting_analysis), //
				(LinearLayout) findViewById(R.id.setting_device_activation), //
				(LinearLayout) findViewById(R.id.setting_product) //
		};
		
		for (LinearLayout chalBoard : chalBoards) {
			TextView labelTitle = (TextView) chalBoard.findViewById(R.id.label_title);
			if (labelTitle != null) {
				// Labels are dark when their entry is enabled and grey when it is disabled, so
				// entries disabled under running type 3 look inactive.
				ColorStateList textColors = new ColorStateList(//
						new int[][] {//
								new int[] { android.R.attr.state_enabled },//
								new int[] { -android.R.attr.state_enabled }//
						}, //
						new int[] {  //
								Color.rgb(0x33, 0x33, 0x33),  //
								Color.rgb(0x9c, 0x9c, 0x9c) }  //
				);
				labelTitle.setTextColor(textColors);
				labelTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
			}
		}

		if (isPhone() == true) {
			Animation anim = AnimationUtils.loadAnimation(SettingActivity.this, animId);
			v.setAnimation(anim);
			anim.start();
		} else {
			
			// 기본 크기 14
			chalBoards = new LinearLayout[] { //
					(LinearLayout) findViewById(R.id.setting_general), //
					(LinearLayout) findViewById(R.id.setting_about), //
					(LinearLayout) findViewById(R.id.setting_analysis), //
					(LinearLayout) findViewById(R.id.setting_device_activation), //
					(LinearLayout) findViewById(R.id.setting_product) //
			};

			// 기본 크기로 변경
			for (LinearLayout chalBoard : chalBoards) {
				TextView labelTitle = (TextView) chalBoard.findViewById(R.id.label_title);
				labelTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
			}

			if(show == true) {
				int runningType = ConnectActivity.getRunningType(this);
				int color;
				switch (runningType) {
				case 1:
				case 2:
					color = getResources().getColor(R.color.color_hair);
					break;
				case 3:
					color = Color.rgb(0, 0, 0);
					break;
				default:
					color = getResources().getColor(R.color.color_skin);
					break;
				}
				
				// A null view skips the highlight.
				if (show == true && view != null) {
					// 크기 키우면서 글씨색 변경해서 표시한다.
					TextView btn = (TextView) view.findViewById(R.id.label_title);
					btn.setTextColor(color);
					
					btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
				}
			}
		}

		// Visibility is set last, after the animation has been attached.
		v.setVisibility(visibility);
	}

	private void updateVersion() {
		TextView boardVersionInfo = (TextView) mAbout.findViewById(R.id.txt_version);
		if (boardVersionInfo != null) {
			boardVersionInfo.setText(getApplicationVersionString());
		}
	}

	/**
	 * Receives the result of message 1000: true offers Download and says an update exists, while
	 * false shows the check label and says the latest version is installed.
	 */
	protected void updateCheckUpdateButton(Boolean existUpdate) {
		TextView btnCheckUpdate = (TextView) mAbout.findViewById(R.id.setting_check_update);
		if (btnCheckUpdate != null) {
			if (existUpdate == true) {
				btnCheckUpdate.setText(R.string.Download);
			} else {
				btnCheckUpdate.setText(getString(R.string.CheckUpdates));
			}
		}

		TextView versionInfo = (TextView) mAbout.findViewById(R.id.txt_version_info);
		if (versionInfo != null) {
			if (existUpdate == true) {
				versionInfo.setText(getString(R.string.ExistUpdate));
			} else {
				versionInfo.setText(getString(R.string.LastVersionInstalled));
			}
		}
	}

	/**
	 * Only one progress dialog exists at a time, because any earlier one is dismissed first. The
	 * dialog cannot be cancelled, and a button is added only when buttonText is non-empty.
	 */
	public void showProgress(String message, String buttonText, int progressStyle, DialogInterface.OnClickListener listener) {
		dismissProgress();

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(message);
		mProgressDialog.setProgressStyle(progressStyle);
		mProgressDialog.setCancelable(false);
		if (!TextUtils.isEmpty(buttonText)) {
			mProgressDialog.setButton(buttonText, listener);
		}

		AramDialog.getInstance().showDialog(mProgressDialog);
	}

	/**
	 * Does nothing when no dialog is open, and drops the reference after dismissing, so
	 * showProgress and the update methods see no dialog.
	 */
	protected void dismissProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * updateProgress, updateMessage and updateProgressMax do nothing when no progress dialog is
	 * open.
	 */
	public void updateProgress(int progress) {
		if (mProgressDialog != null) {
			mProgressDialog.setProgress(progress);
		}
	}

	public void updateMessage(String message) {
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(message);
		}
	}

	public void updateProgressMax(int max) {
		if (mProgressDialog != null) {
			mProgressDialog.setMax(max);
		}
	}
	
	
	
	/**
	 * Re-evaluates the add-network OK button on every SSID or password edit. With no security an
	 * SSID is enough; with WEP or WPA both fields must be non-empty; with no radio checked the
	 * button is left as it is.
	 */
	private class WifiWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			EditText ssid = (EditText) mWifiInputDialog.findViewById(R.id.setting_wifi_add_ssid);
			EditText password = (EditText) mWifiInputDialog.findViewById(R.id.setting_wifi_add_password);
			final Button ok = mWifiInputDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			switch (mSecurityGroup.getCheckedRadioButtonId()) {
			case R.id.setting_wifi_add_security_none:
				ok.setEnabled(ssid.getText().toString().length() > 0);
				break;
			case R.id.setting_wifi_add_security_wep:
			case R.id.setting_wifi_add_security_wpa:
			case R.id.setting_wifi_add_security_wpa2:
				ok.setEnabled(ssid.getText().toString().length() > 0 && password.getText().toString().length() > 0);
				break;
			default:
				break;
			}
		}
	}
}
