/*
 * Abstract activity that shows two diagnosis sessions of one customer side by side, one
 * CompareBundle per diagnosis item. onCreate shows a progress dialog and starts a worker thread.
 * The thread parses the customer and diagnosis JSON from the intent, empties the temp directory
 * and registers the key and camera listeners. It then posts to the main-thread handler, which
 * builds the bundles, fills in the user's details and calls the subclass's initSubViews. Clicks on
 * the gender, age and skin-type controls update SharedData and refresh the bundles, and the email
 * button renders a report and hands the HTML file to an email app. Key events arriving through
 * CameraData go to a lazily built KeyListener, while subclasses supply selection and up/down
 * navigation.
 */
package com.talvatia.lite.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.MyPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.CameraListener;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.KeyListener;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.bundles.CompareBundle;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.CoverPageFactory;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.ResultLayout;
import com.talvatia.lite.utils.SoundManager;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CompareActivity extends ConnectActivity {
	private final static String TAG = "TEST";

	public final static String KEY_COMPARE_FILES = "COMPARE_FILES";
	public final static String KEY_COMPARE_NAMES = "COMPARE_NAMES";
	public final static String KEY_ORG_FILE = "ORG_FILE";
	public final static String KEY_MODE_NAME = "MODE_NAME";
	public final static String CONNECT_ALLOW_BY_OTHER_DEVICE = "CONNECT_ALLOW_BY_OTHER_DEVICE";
	
	/**
	 * Parallel arrays read by MyAdapter at the same position; getCount uses the length of
	 * mCompareResources, so mCompareNames must be at least that long.
	 */
	private int[] mCompareResources = null;
	private String[] mCompareNames = null;
	/**
	 * Holds one bundle per diagnosis item, built by initItemList; stays null until the runnable
	 * posted from onCreate has run.
	 */
	protected CompareBundle[] mItems = null;
	private JSONObject mCustomerInfo = null;
	/**
	 * The first element of this array holds matching LEFT and RIGHT arrays of items, and
	 * mDiagnosisDate holds the LEFT and RIGHT session dates as strings.
	 */
	private JSONArray mDiagnosisInfo = null;
	private JSONObject mDiagnosisDate = null;
	/**
	 * Set on the UI thread by the send_email branch before its task starts, because doInBackground
	 * reads the report date from it.
	 */
	private ResultLayout mCurrentResultLayout = null;
	/**
	 * Starts true, so a later setGender(true) does nothing until the value has been switched to
	 * male.
	 */
	private boolean mIsFemailSelected = true;
	private String[] mAges = null;
	private String[] mSkinTypes = null;
	/**
	 * Created with the activity on the main thread, so runnables posted to it from the worker
	 * thread in onCreate run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	protected KeyListener mKeyListener = null;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	protected abstract int clearSelection();

	/**
	 * Builds the age and skin-type labels on first use, because the picker dialogs below index
	 * into them with the tapped position.
	 */
	public void onClick(final View v) {
		if (mAges == null) {
			// Eight labels; the age dialog maps position to (which + 1) * 10, so they must stay in
			// ascending decade order.
			mAges = new String[] {getString(R.string.Age10), getString(R.string.Age20), getString(R.string.Age30),
										getString(R.string.Age40), getString(R.string.Age50), getString(R.string.Age60),
											getString(R.string.Age70), getString(R.string.Age80)};
		}

		if (mSkinTypes == null) {
			mSkinTypes = new String[Define.SkinTypeResource.length];
			for (int i = 0; i < Define.SkinTypeResource.length; i++) {
				mSkinTypes[i] = getString(Define.SkinTypeResource[i]);
			}
		}

		switch (v.getId()) {
		case R.id.btn_show_result:
			if (SharedData.getInstance().hasDiagnosisData()) {
				showDiagnosisResult();
			}
			break;
		case R.id.select_gender:
			setGender(!mIsFemailSelected);
			break;
		case R.id.select_age:
			AlertDialog dialog = new AlertDialog.Builder(this).
					setItems(mAges, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// For example, tapping the third entry gives which = 2, which stores
							// 30 to match the Age30 label.
							int value = (which + 1) * 10;
							SharedData.getInstance().setAgeValue(value);

							TextView tv = (TextView)findViewById(R.id.select_age);
							tv.setText(mAges[which]);

							// Only bundles reporting isResumed are asked to refresh their age and
							// skin-type display.
							for (CompareBundle bundle : mItems) {
								if (bundle.isResumed()) {
									Log.v("PR", "call refreshProgress, 1");
									bundle.refreshAgeSkinType();
								}
							}
						}
					}).create();
			AramDialog.getInstance().showDialog(dialog);
			break;
		case R.id.select_skintype:
			AlertDialog dialog2 = new AlertDialog.Builder(this).
					setItems(mSkinTypes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Fitzpatrick skin types are stored with an offset of 10
							int index = CameraData.getInstance().isUseFitzpatrick() ? which + 10 : which;
							// The stored value may carry the offset, but the label uses the
							// unshifted position; for example, with Fitzpatrick on, which = 1
							// stores 11 and shows mSkinTypes[1].
							SharedData.getInstance().setSkinTypeValue(index);

							TextView tv = (TextView)findViewById(R.id.select_skintype);
							tv.setText(mSkinTypes[which]);

							for (CompareBundle bundle : mItems) {
								if (bundle.isResumed()) {
									bundle.refreshAgeSkinType();
								}
							}
						}
					}).create();
			AramDialog.getInstance().showDialog(dialog2);
			break;
		case R.id.send_email:
			// The report is that of the newer of the two sessions, dated by it. It takes its date
			// and graph from a result layout; this screen shows none, so the one the diagnosis
			// screen would show is made here and its graph captured.
			boolean right = mDiagnosisDate.optString("RIGHT").compareTo(mDiagnosisDate.optString("LEFT")) > 0;
			for (CompareBundle item : mItems) {
				item.putReportData(right);
			}
			// The layout and its captured graph must exist before the task starts, because
			// doInBackground reads the layout's current date.
			mCurrentResultLayout = inflateResultLayout();
			mCurrentResultLayout.setUserData(getCustomerInfo(), getDiagnosisInfo(), mDiagnosisDate.optString(right ? "RIGHT" : "LEFT"));
			mCurrentResultLayout.getResultView().capture();
			// onPreExecute and onPostExecute run on the UI thread around doInBackground, which
			// writes the report file and returns its path and the customer's email.
			AsyncTask<Object, Object, String[]> task = new AsyncTask<Object, Object, String[]>() {
				@Override
				protected void onPreExecute() {
					Utils.showProgressDialog(CompareActivity.this, getString(R.string.Waiting));
				}

				@Override
				protected String[] doInBackground(Object... params) {
					File f = new File(Define.EMAIL_FOLDER());
					f.mkdirs();

					// Dashes become underscores and anything past ten characters is cut, so a
					// value shaped like yyyy-MM-dd plus a time ends up as yyyy_MM_dd.
					String currentDate = mCurrentResultLayout.getCurrentDate().replace('-', '_');
					if (currentDate.length() > 10) {
						currentDate = currentDate.substring(0, 10);
					}
					// The name defaults to Guest and the email to null; if "name" reads but
					// "email" is missing, the real name is kept and the email stays null.
					String name = "Guest";
					String email = null;
					if (getCustomerInfo() != null) {
						try {
							name = getCustomerInfo().getString("name");
							email = getCustomerInfo().getString("email");
						} catch (Exception e) {
							Log.e("NAME", e.toString(), e);
						}
					}

					// Slashes and backslashes are replaced so the customer name cannot add
					// directory levels to the file path.
					name = name.replace('/', '_').replace('\\', '_');
					// No separator is added between EMAIL_FOLDER() and the name, so the file name
					// is name_date.html appended directly to that folder string.
					String path = String.format("%s%s_%s.html", Define.EMAIL_FOLDER(), name, currentDate);
					CoverPageFactory.exportHtmlFile(CompareActivity.this, path, mCustomerInfo, currentDate, ConnectActivity.getRunningType(CompareActivity.this));

					return new String[] {path, email};
				}
				@Override
				protected void onPostExecute(String[] results) {
					Utils.dismissProgressDialog();
					String path = results[0];
					String email = results[1];

					final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					// A recipient is set only when the customer record supplied a non-empty email;
					// otherwise the user picks one in the mail app.
					if (!TextUtils.isEmpty(email)) {
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
					}

					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

					File file = new File(path);

					// From API 23 the file is shared as a content URI through the FileProvider
					// with authority packageName + ".provider"; older versions get a plain file
					// URI.
					Uri uri = Build.VERSION.SDK_INT >= 23 ? FileProvider.getUriForFile(getActivity(),
							getPackageName() + ".provider", file) : Uri.fromFile(file);

					emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
					// The message/rfc822 type asks for apps that handle email messages.
					emailIntent.setType("message/rfc822");
					startActivity(emailIntent);
				}
			};

			task.execute(new Object());
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (backUsedFromSlidingMenu()) {
			return;
		}

		View view = findViewById(R.id.compare_layout);
		View result_view = findViewById(R.id.result_layout);
		View diagnosis_menus = findViewById(R.id.diagnosis_menus);

		if (view != null && view.isShown()) {
			view.setVisibility(View.GONE);
			CameraData.getInstance().setResultView(false);
		} else if (result_view != null && result_view.isShown()) {
			result_view.setVisibility(View.GONE);
			CameraData.getInstance().setResultView(false);
		} else if (diagnosis_menus != null && diagnosis_menus.isShown()) {
			ImageView toggle = (ImageView)findViewById(R.id.ic_action_diagnosis_menu_toggle);
			if (toggle != null) {
				toggle.setImageResource(R.drawable.ic_action_arrow_down);
				diagnosis_menus.setVisibility(View.GONE);
				CameraData.getInstance().setResultView(false);
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	protected JSONObject getCustomerInfo() {
		return mCustomerInfo;
	}

	protected JSONArray getDiagnosisInfo() {
		return mDiagnosisInfo;
	}

	/**
	 * Returns to the customer list and passes the customer record back as USER_INFO; it needs
	 * mCustomerInfo to be set.
	 */
	protected void finishToClient() {
		Intent intent = new Intent(this, getMyClass(this, "CustomerListActivity"));
		intent.putExtra("USER_INFO", mCustomerInfo.toString());
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}

	/**
	 * Missing views are skipped silently, so callers can use ids that only some layouts contain.
	 */
	private void setText(int id, String sText) {
		TextView tv = (TextView)findViewById(id);
		if (tv != null) {
			tv.setText(sText);
		}
	}

	/**
	 * Returns early when the value is unchanged. Otherwise it stores the gender string, swaps the
	 * toggle background and the default picture, and refreshes every bundle whose view exists.
	 */
	private void setGender(boolean isFemale) {
		if (mIsFemailSelected == isFemale) {
			return;
		}

		mIsFemailSelected = isFemale;
		SharedData.getInstance().setUserGender(mIsFemailSelected ? "gender_female" : "gender_male");
		View gender_child = findViewById(R.id.select_gender);
		gender_child.setBackgroundResource(mIsFemailSelected ? R.drawable.toggle_right_on_skin : R.drawable.toggle_left_on_skin);

		ImageView image = (ImageView)findViewById(R.id.user_info_picture);
		image.setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);

		if (mItems != null) {
			for (CompareBundle bundle : mItems) {
				View view = bundle.getView();
				if (view != null) {
					bundle.refreshGender();
				}
			}
		}
	}

	/**
	 * Fills the user panel from the customer record. A gender of "1" means female and anything
	 * else male, and if gender cannot be read the method returns before anything else is set. The
	 * remaining steps share one try, so the first missing key stops all later ones: a record
	 * without skin_type, for example, leaves the controls enabled.
	 */
	private void decodeUserInfo() {
		String gender;
		try {
			gender = getCustomerInfo().getString("gender");
			setGender("1".equals(gender));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Age falls back to 10 when the record has no readable "age".
		int age = 10;
		try {
			if (getCustomerInfo() != null) {
				age = getCustomerInfo().getInt("age");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			SharedData.getInstance().setName(getCustomerInfo().getString("name"));
			SharedData.getInstance().setAgeValue(age);
			SharedData.getInstance().setSkinTypeValue(getCustomerInfo().getInt("skin_type"));

			// The controls are disabled because their values come from the stored customer record
			// and not from the pickers.
			View gender_view = findViewById(R.id.select_gender);
			gender_view.setEnabled(false);

			setText(R.id.user_info_name, getCustomerInfo().getString("name"));
			setText(R.id.select_age, Utils.getAgeUnit(getActivity(), getCustomerInfo().getString("age")));
			setText(R.id.select_skintype, Define.getSkinTypeString(getActivity(), getCustomerInfo().getInt("skin_type")));

			View view = findViewById(R.id.select_age);
			view.setEnabled(false);
			view = findViewById(R.id.select_skintype);
			if (view != null) {
				view.setEnabled(false);
			}

			// A non-empty profile_image_path is decoded and shown; otherwise a gender of "0" shows
			// the male picture and any other value the female one.
			final String picture = getCustomerInfo().getString("profile_image_path");
			if (!TextUtils.isEmpty(picture)) {
				ImageView image = (ImageView)findViewById(R.id.user_info_picture);
				image.setImageBitmap(Utils.decodeFile(picture));
			} else {
				if ("0".equals(gender)) {
					ImageView image = (ImageView)findViewById(R.id.user_info_picture);
					image.setImageResource(R.drawable.user_info_male);
				} else {
					ImageView image = (ImageView)findViewById(R.id.user_info_picture);
					image.setImageResource(R.drawable.user_info_female);
				}
			}
			Log.v("GF", "hide setting..");
			findViewById(R.id.ic_settings_small).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setSelectedMainManu(int id) {
		View view = findViewById(id);
		view.setSelected(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The dialog is shown at once on the UI thread; the posted runnable at the end of the
		// worker thread dismisses it.
		Utils.showProgressDialog(getActivity(), getString(R.string.Waiting));

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.v("AC", "1");
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Earlier results held in SharedData are cleared before this comparison is loaded.
				SharedData.getInstance().resetAllResult();

				if (mSkinTypes == null) {
					mSkinTypes = new String[Define.SkinTypeResource.length];
					for (int i = 0; i < Define.SkinTypeResource.length; i++) {
						mSkinTypes[i] = getString(Define.SkinTypeResource[i]);
					}
				}

				try {
					// A missing or malformed extra leaves the field null; later steps check
					// getCustomerInfo() and getDiagnosisInfo() for null instead of failing.
					mCustomerInfo = new JSONObject(getIntent().getStringExtra("USER_INFO"));
					Log.v("REVIEW", "getCustomerInfo() : " + getCustomerInfo());
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// The DIAGNOSIS extra is an object whose diagnosis_data and diagnosis_date
					// values are themselves JSON strings, so each is parsed a second time.
					JSONObject diagnosis = new JSONObject(getIntent().getStringExtra("DIAGNOSIS"));
					mDiagnosisInfo = new JSONArray(diagnosis.getString("diagnosis_data"));
					mDiagnosisDate = new JSONObject(diagnosis.getString("diagnosis_date"));

					Log.v("REVIEW", "diagnosis : " + diagnosis.toString(4));
					Log.v("REVIEW", "getDiagnosisInfo() : " + getDiagnosisInfo());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The temp directory is created if needed and then emptied file by file, and
				// Utils.clearHashMap is called alongside.
				File temp = new File(Define.TEMP_DIR());
				WakeLockActivity.mkdirs(temp, true);
				File[] files = temp.listFiles();
				Utils.clearHashMap();
				if (files != null) {
					for (File file : files) {
						file.delete();
					}
				}

				setKeyListener(true);
				int age = 10;
				if (getCustomerInfo() != null) {
					try {
						age = getCustomerInfo().getInt("age");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						SharedData.getInstance().setName(getCustomerInfo().getString("name"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The age from the record, or 10 when there is none, is written even if the
				// customer info failed to parse.
				SharedData.getInstance().setAgeValue(age);

				setListener();

				// View work is posted to the main handler because views may only be touched on the
				// UI thread.
				CompareActivity.this.mHandler.post(new Runnable() {
					@Override
					public void run() {
						setSelectedMainManu(R.id.main_menu_crm);

						// Items are built only once, so running this again keeps the existing
						// bundles.
						if (CompareActivity.this.mItems == null) {
							initItemList(CompareActivity.this.getLayoutInflater());
						}

						int index = SharedData.getInstance().getSkinTypeValue(getActivity());
						// This reverses the offset added when the skin type is picked; for
						// example, a stored 11 with Fitzpatrick on reads mSkinTypes[1].
						int isResumed = CameraData.getInstance().isUseFitzpatrick() ? index - 10 : index;
						String value = CompareActivity.this.mSkinTypes[isResumed];
						TextView tv = (TextView)findViewById(R.id.select_skintype);
						tv.setText(value);

						if (getCustomerInfo() != null) {
							decodeUserInfo();
						}

						initSubViews();

						// The show-result button needs customer info; the back-to-list button also
						// needs diagnosis info and simply behaves like the back key.
						if (getCustomerInfo() != null) {
							findViewById(R.id.btn_show_result).setEnabled(true);
							if (getDiagnosisInfo() != null) {
								View view = findViewById(R.id.btn_back_to_diagnosis_list);
								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										onBackPressed();
									}
								});
								view.setVisibility(View.VISIBLE);
							}
						}
					}
				});

				// This runnable goes on the same handler after the UI runnable above, so the
				// dialog closes about one second later, once the views have been set up.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						Utils.dismissProgressDialog();
					}
				}, 1000);
			}
		});

		thread.start();

		Log.v("AC", "call onCreate");
	}

	protected abstract void initSubViews();

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The CRM entry is marked as the current main menu each time the screen returns to the
		// foreground.
		findViewById(R.id.main_menu_diagnosis).setSelected(false);
		findViewById(R.id.main_menu_crm).setSelected(true);
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		// An open preview is closed by acting as if the remote's down button were pressed before
		// the activity pauses.
		if (CameraData.getInstance().isPreviewVisible()) {
			onRemoteClick(R.id.remote_btn_down);
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (CompareBundle item : mItems) {
			item.onPause();
		}
		setKeyListener(false);
		CameraData.getInstance().setResultView(false);
	}

	/**
	 * mKeyListener를 사용하려면 setKeyListener(true)로 등록하고, 종료 시 setKeyListener(false)로 해제해야 함.
	 * KeyListener가 두개 이상이면 아래 호출 사용 시 혼란 있을 수 있음.
	 */
	public void setKeyListener(boolean listen) {
		// getKeyListener builds the listener on first call, so registering and removing pass the
		// same instance to CameraData.
		KeyListener listener = getKeyListener();
		Log.v("CKEY", "listener : " + listener + ", listen : " + listen);
		if (listener == null) {
			return;
		}

		if (listen) {
			CameraData.getInstance().setKeyListener(listener);
		} else {
			CameraData.getInstance().removeKeyListener(listener);
		}
	}

	@Override
	public void onMainMenuClick(final View v) {
		if (getDiagnosisInfo() != null) {
			Intent intent = null;

			switch (v.getId()) {
			case R.id.main_menu_crm:
				break;
			case R.id.main_menu_diagnosis:
				Class<?> clazz1 = getMyClass(this, "DiagnosisActivity");
				intent = new Intent(this, clazz1);
				startActivity(intent);

				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
				break;
				
			default:
				super.onMainMenuClick(v);
			}
		} else {
			super.onMainMenuClick(v);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each row lists the checkbox ids of one analysis type, with 7, 7 and 4 entries; a button's
	 * tag selects its row.
	 */
	private int[][] mAnalysisMenus = {
			{R.id.check_hydration, R.id.check_sebum, R.id.check_pore, R.id.check_melanin, R.id.check_acne, R.id.check_wrinkle, R.id.check_sensitivity},
			{R.id.check_hair_loss_status_202, R.id.check_scalp_status_202, R.id.check_hair_density_202, R.id.check_keratin_of_scalp_202, R.id.check_exposure_of_scalps_vessel_202, R.id.check_hair_thickness_202, R.id.check_hair_pore_status_202},
			{R.id.check_hair_loss_status_203, R.id.check_hair_pore_status_203, R.id.check_hair_thickness_203, R.id.check_cuticle_status_203},
	};

	private CompoundButton.OnCheckedChangeListener mAnalysisListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The tag must be an Integer row index into mAnalysisMenus; the loop only finds and
			// logs the button's position in that row.
			int typeIndex = (int)buttonView.getTag();
			for (int i = 0; i < mAnalysisMenus[typeIndex].length; i++) {
				if (buttonView.getId() == mAnalysisMenus[typeIndex][i]) {
					Log.i(TAG, "onCheckChanged, typeIndex : " + typeIndex + ", index : " + i + ", isChecked : " + isChecked);
					break;
				}
			}
		}
	};

	/**
	 * Checks run in priority order. While a dialog is open every key is consumed with a click
	 * sound. Next, a subclass may consume the key to close its diagnosis menu, and then MENU_MODE
	 * opens the results when diagnosis data exists. When keys are disabled the method returns
	 * false; otherwise UP and DOWN go to the subclass's onKeyUp and onKeyDown. Returning true
	 * marks the key as handled.
	 */
	public KeyListener getKeyListener() {
		if (mKeyListener == null) {
			mKeyListener = new KeyListener() {
				@Override
				public boolean onKey(KEY_ID keyId, KEY_STATE state) {
					Log.v("CKEY", "onKey diagnosis activity" +
							"\nCameraData.getInstance().isDialog() : " + CameraData.getInstance().isDialog() + 
							"\n(CameraData.getInstance().isResultView() && keyId == KEY_ID.KEY_ID_MENU_MODE) : " + (CameraData.getInstance().isResultView() && keyId == KEY_ID.KEY_ID_MENU_MODE) + 
							"\nCameraData.getInstance().isKeyEnable() : " + CameraData.getInstance().isKeyEnable());

					if (CameraData.getInstance().isDialog()) {
						SoundManager.playClick();
						return true;
					}

					boolean hasDiagnosisData = SharedData.getInstance().hasDiagnosisData();
					Log.v("CKEY", "hasDiagnosisData : " + hasDiagnosisData);
					if (hideDiagnosisMenu()) {
						Log.v("CKEY", "1");
						SoundManager.playClick();
						return true;
					} else if (keyId == KEY_ID.KEY_ID_MENU_MODE) {
						Log.v("CKEY", "2");
						if (hasDiagnosisData) {
							showDiagnosisResult();
						}
						SoundManager.playClick();
						return true;
					} else if (!CameraData.getInstance().isKeyEnable()) {
						return false;
					}

					switch (keyId) {
					case KEY_ID_MENU_UP:
						onKeyUp();
						SoundManager.playClick();
						return true;
					case KEY_ID_MENU_DOWN:
						onKeyDown();
						SoundManager.playClick();
						return true;
					default:
						break;
					}

					return false;
				}
			};
		}

		return mKeyListener;
	}

	/**
	 * By default there is no menu to hide, so the key listener moves on to its next check;
	 * subclasses return true when they closed a menu.
	 */
	protected boolean hideDiagnosisMenu() {
		return false;
	}

	/**
	 * Broadcasts ACTION_SHOW_COMPARE when the compare layout is visible; otherwise it broadcasts
	 * ACTION_SHOW_RESULT with the position, which is -1 from the no-argument overload.
	 */
	protected void showDiagnosisResult(int index) {
		View compare = findViewById(R.id.compare_layout);
		findViewById(R.id.result_layout);

		if (compare != null && compare.isShown()) {
			sendBroadcast(new Intent("ACTION_SHOW_COMPARE"));
		} else {
			sendBroadcast(new Intent("ACTION_SHOW_RESULT").putExtra("POSITION", index));
		}
	}

	protected void showDiagnosisResult() {
		showDiagnosisResult(-1);
	}

	protected abstract CompareBundle getCurrentBundle();
	protected abstract View.OnClickListener getDiagnosisItemClickListener();
	protected abstract boolean setSelection(View view, boolean isResumed, Boolean isDirectly);
	protected abstract void setSelectionDirect(int position);
	protected abstract void onKeyUp(); 
	protected abstract void onKeyDown();

	/**
	 * Pairs LEFT[j] with RIGHT[j] from the first diagnosis entry, with the count taken from LEFT.
	 * Any exception stops the loop but keeps the bundles already made; for example, LEFT of 5 and
	 * RIGHT of 4 yields 4 bundles, because reading RIGHT[4] throws.
	 */
	protected void initItemList(final LayoutInflater inflater) {
		ArrayList<CompareBundle> pagerList = new ArrayList<CompareBundle>();

		try {
			Log.v("EX", "getDiagnosisInfo().length() : " + getDiagnosisInfo().length());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			JSONObject diagnosis = getDiagnosisInfo().getJSONObject(0);
			JSONArray diagnosis_left = diagnosis.getJSONArray("LEFT");
			JSONArray diagnosis_right = diagnosis.getJSONArray("RIGHT");
			Log.v("EX", "left : " + diagnosis_left.toString(4));

			for (int j = 0; j < diagnosis_left.length(); j++) {
				pagerList.add(new CompareBundle(getActivity(), getCustomerInfo(), 
						diagnosis_left.getJSONObject(j), diagnosis_right.getJSONObject(j),
						mDiagnosisDate.getString("LEFT"), mDiagnosisDate.getString("RIGHT")));
			}
		} catch (Exception e) {
			Log.e("COMPARE", e.toString(), e);
		}

		mItems = pagerList.toArray(new CompareBundle[0]);
		LinearLayout diagnosis_item_list = (LinearLayout)findViewById(R.id.diagnosis_item_list);

		for (int i = 0; i < mItems.length; i++) {
			CompareBundle item = mItems[i];

			// With diagnosis info, history mode is switched on, the completion mark is hidden and
			// each bundle's onAnimationEnd is run directly.
			if (getDiagnosisInfo() != null) {
				Log.v("HD", "set historymode true");
				CameraData.getInstance().setHistoryMode(true);

				LinearLayout layout = item.getDiagnosisLabel();
				TextView label = (TextView)layout.findViewById(R.id.name);
				View complete = layout.findViewById(R.id.ic_complete);
				complete.setVisibility(View.GONE);

				Log.v("PR", "call onAnimationEnd, 1");
				try {
					item.onAnimationEnd();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.v("HD", "set historymode false");
				CameraData.getInstance().setHistoryMode(false);
			}

			LinearLayout view = item.getDiagnosisLabel();
			// Each label gets its list position as index and the shared click listener from the
			// subclass.
			item.setIndex(i);
			diagnosis_item_list.addView(view);
			view.setOnClickListener(getDiagnosisItemClickListener());
		}

		// The first item is selected by default whenever at least one bundle was built.
		if (mItems.length > 0) {
			setSelection(mItems[0].getDiagnosisLabel(), true, false);
		}
	}

	@Override
	public void setListener() {
		CameraListener listener = new CameraListener() {
			@Override
			public boolean onMessageReceived(final String message) {
				Log.v("BT", "receive diagnosis");
				return false;
			}

			@Override
			public boolean onConnection(CONNECTION_STATE connection) {
				return false;
			}

			@Override
			public boolean onPreviewReady() {
				return false;
			}

			@Override
			public boolean onPreview(byte[] data) {
				return false;
			}

			@Override
			public boolean onShot(byte[] data) {
				return false;
			}

			@Override
			public boolean onPreviewFailed() {
				return false;
			}
		};

		CameraData.getInstance().setCameraListener(listener);
	}

	/**
	 * Pages come from the parallel mCompareResources and mCompareNames arrays. instantiateItem
	 * inflates a page and adds it to the pager at its position, destroyItem removes it, and
	 * because the page view itself is the key object, isViewFromObject compares the two directly.
	 */
	protected class MyAdapter extends MyPagerAdapter {
		@Override
		public int getCount() {
			return mCompareResources.length;
		}

		@Override
		public void destroyItem(View pager, int position, Object object) {
			((ViewPager) pager).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(View pager, int position) {
			View view = getLayoutInflater().inflate(R.layout.compare_item, null);
			TextView tv = (TextView)view.findViewById(R.id.compare_title);
			tv.setText(mCompareNames[position]);
			ImageView iv = (ImageView)view.findViewById(R.id.compare_image);
			iv.setImageResource(mCompareResources[position]);

			((ViewPager) pager).addView(view, position);
			return view;
		}
	}
}
