/*
 * Shows the stored user records as a sortable, filterable list and, for a chosen record, a
 * CustomerLayout panel where camera shots and gallery imports are saved under that record's folder
 * and logged with DBHelper.addImageManagement. The boolean intent extra CHOOSE_CUSTOMER switches
 * to a picker mode that uses other layouts, queries only users matching SharedData's age, gender
 * and skin type, and returns the tapped row through setResult. Every data change goes through
 * refreshAdapter, which re-queries, sorts with MyComparator by mSortOption, and rebuilds the
 * adapter with the search, gender and group filters read back from their buttons. The static
 * mLastSelectedUser, set by a row click, ties later image saves and modify results to that user.
 * Camera work runs in order: startPreview, onPreviewReady, a shot, then onShot, whose confirm
 * dialog writes the image, its thumbnail and the database row.
 */
package com.talvatia.lite.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.lite.base.ACamera;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.CustomerLayout;
import com.talvatia.lite.ui.KeyListener;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.JSONAdapter;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.SoundManager;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerListActivity extends ViewActivity {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the two
	 * private codes share one numbering with the public REQUEST_ codes, so every value here must
	 * stay distinct.
	 */
	private static final int RESULT_FOR_NEW_USER = 0;
	private static final int RESULT_FOR_NEW_GROUP = 1;
	public static final int REQUEST_FOR_DIAGNOSIS = 2;
	public static final int REQUEST_FOR_MODIFY_USER = 3;
	public static final int REQUEST_FOR_IMPORT_IMAGE = 100;
	public static final int REQUEST_FOR_TAKE_IMAGE = 101;
	
	/**
	 * Replaced by a new CustomerListAdapter on every refreshAdapter call; listeners read this
	 * field rather than a captured adapter, so they always act on the adapter currently bound to
	 * the list.
	 */
	private JSONAdapter<JSONObject> mAdapter = null;
	/**
	 * Maps group_id text to group_name, rebuilt from the database by getGroupList; lookups by
	 * displayed name go through invertMap of this map.
	 */
	private HashMap<String, String> mGroupNames = new HashMap<String, String>();
	/**
	 * Read by MyComparator: 0 name ascending, 1 name descending, 2 date ascending, 3 date
	 * descending; changed only by the sortname and sortdate clicks.
	 */
	private int mSortOption = 0;
	private boolean mIsCallForChooseCustomer = false;
	
	/**
	 * Static, so the value outlives one activity instance; -1 means no row has been clicked yet.
	 * It is the user id under which shots and imports are recorded and the row reopened after
	 * REQUEST_FOR_MODIFY_USER.
	 */
	private static int mLastSelectedUser = -1;
	
	/**
	 * Created lazily; always reach it through getCustomerLayout, which inflates and attaches it on
	 * first use.
	 */
	private CustomerLayout mCustomerLayout = null;
	
	private final static String TAG = "TEST";
	
	/**
	 * Used by getView to post each row's selected state after binding.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Kept as a field so refreshAdapter can remove the previous watcher before adding a new one;
	 * without the removal every refresh would stack another watcher on the search box.
	 */
	private TextWatcher mSearchWatcher = null;
	
	/**
	 * Picker mode uses its own layout; findViewById results below assume the ids of whichever
	 * layout this returns.
	 */
	@Override
	protected int getLayoutId() {
		return mIsCallForChooseCustomer ? R.layout.customer_choose_list_activity : R.layout.customer_list_activity;
	}

	/**
	 * Picker mode reports false here, so the normal screen's listener setup is skipped.
	 */
	@Override
	protected boolean isSetListener() {
		return !mIsCallForChooseCustomer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so getLayoutId and isSetListener already return the
		// picker-mode values if they are queried during the base setup.
		mIsCallForChooseCustomer = getIntent().getBooleanExtra("CHOOSE_CUSTOMER", false);
		super.onCreate(savedInstanceState);

		// Outside picker mode and not on a phone layout, the CRM entry of the side menu is shown
		// as selected.
		if (!mIsCallForChooseCustomer) {
			if (!isPhone()) {
				findViewById(R.id.main_menu_crm).setSelected(true);
			}
		}
		
		ListView listView = (ListView) findViewById(R.id.customer_list);
		
		// Group names must be loaded before refreshAdapter, because the adapter's group filter and
		// each row's group label are resolved through mGroupNames.
		getGroupList();
		refreshAdapter();
		
		if (!mIsCallForChooseCustomer) {
			// The select-all header flips its own selected state and writes that value as CHECKED
			// into every adapter item, then enables or disables delete and assign to match; with
			// an empty list it does nothing, not even toggle.
			findViewById(R.id.customer_all_check).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mAdapter.getCount() <= 0) return;
					
					v.setSelected(!v.isSelected());
					
					final boolean isCheck = v.isSelected();
					
					for (int i = 0; i < mAdapter.getCount(); i++) {
						JSONObject obj = mAdapter.getItem(i);
						try {
							obj.put("CHECKED", isCheck);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					deleteAssignOnOff(isCheck);
					mAdapter.notifyDataSetInvalidated();
				}
			});
		}
		
		// The USER_INFO extra is a JSON object; when its user_id matches a loaded row, the
		// customer panel opens on that row at once. Bad JSON or a missing user_id is caught and
		// logged, and the list stays in front.
		String userInfo = getIntent().getStringExtra("USER_INFO");
		if (!TextUtils.isEmpty(userInfo)) {
			try {
				JSONObject userInfoObj = new JSONObject(userInfo);
				int user_id = userInfoObj.getInt("user_id");
				
				for (int i = 0; i < mAdapter.getCount(); i++) {
					JSONObject obj = mAdapter.getItem(i);
					if (obj.getInt("user_id") == user_id) {
						CustomerLayout customLayout = getCustomerLayout();
						customLayout.init(obj, mGroupNames);
						customLayout.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Name sorting is the starting order (mSortOption 0), so its label starts highlighted in
		// the default colour and bold.
		TextView sortName = (TextView) findViewById(R.id.sortname);
		sortName.setTextColor(Utils.getDefaultColor(getActivity()));
		sortName.setTypeface(sortName.getTypeface(), Typeface.BOLD);
		
		// This id is routed by the findViewById override to the mode label inside the customer
		// panel, so this watcher reacts to mode changes made there.
		final TextView tv = (TextView) findViewById(R.id.btn_viewer_led);
		Log.v("LP", "set listener? tv : " + tv + ", this : " + this);
		tv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				Log.v("LP", "afterText? s : " + s.toString());
				// The watcher detaches itself while refreshFilter runs, so any text change made
				// during the refresh cannot re-enter this method, and re-attaches afterwards.
				tv.removeTextChangedListener(this);
				getCustomerLayout().refreshFilter();
				tv.addTextChangedListener(this);
			}
		});
	}
	
	@Override
	public KeyListener getKeyListener() {
		// Built once and cached in the inherited mKeyListener field; later calls return the same
		// instance.
		if (mKeyListener == null) {
			mKeyListener = new KeyListener() {
				@Override
				public boolean onKey(KEY_ID keyId, KEY_STATE state) {
					Log.v("PA", "onKey, keyId : " + keyId + ", state : " + state);
					// Hardware keys are ignored unless isEnableKey holds, that is, the customer
					// panel is shown and it uses image management.
					if (!isEnableKey()) return false;
					
					switch (keyId) {
						// Up and down change the mode label when no preview is showing, and close
						// the preview when one is; both consume the key.
						case KEY_ID_MENU_UP:
						case KEY_ID_MENU_DOWN:
							SoundManager.playClick();
							// The current label is matched against each entry of mRunningItems by
							// display text, and the next or previous resource id from that entry
							// becomes the new label; down moves forward, up moves back.
							if (!CameraData.getInstance().isPreviewVisible()) {
								TextView tv = (TextView) findViewById(R.id.btn_viewer_led);
								String led = tv.getText().toString();
								int next = -1;
								Log.v("LP", "start.. this : " + this + ", context : " + CustomerListActivity.this);
								ConnectActivity.getRunningType(CustomerListActivity.this);
								Log.v("LP", "mRunningItems.size() : " + mRunningItems.size());
								for (int i = 0; i < mRunningItems.size(); i++) {
									int stringId = mRunningItems.get(i);
									String str = null;
									// The two hair-loss entries are displayed as composite text
									// such as "HairLoss (Front)", so they are compared using
									// getHairLossConvertString instead of the plain resource
									// string.
									if (isHairLoss(stringId)) {
										str = getHairLossConvertString(stringId);
									} else {
										str = getString(stringId);
									}
									Log.v("LP", "custeorm list, led : " + led + ", str : " + str);
									if (led.equals(str)) {
										if (keyId == KEY_ID.KEY_ID_MENU_DOWN) {
											next = getNextStringResource(stringId);
										} else {
											next = getPrevStringResource(stringId);
										}
										break;
									}
								}
								Log.v("LP", "next : " + next + ", string : " + getHairLossConvertString(next));
								tv.setText(getHairLossConvertString(next));
								
								return true;
							} else {
								stopPreview(false);
								
								return true;
							}
							
						// The camera key is refused while the pen-mode button is selected, while a
						// camera resolution change is pending, or while the take-picture button is
						// disabled.
						case KEY_ID_MENU_CAMERA:
							View penModeButton = findViewById(R.id.btn_penmode);
							if (penModeButton != null && penModeButton.isSelected()) {
								return false;
							}

                            if (Utils.isNowWaitingCamResolution()) return false;
                            
							if (!isEnableShot()) return false;
							
							// With a WiFi or USB connection, a visible preview is captured
							// (hair-loss modes through takeShot1x, others through the camera's
							// takeShot) and a hidden preview is started instead.
							if (ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI || ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB) {
								Log.v("PA", "CameraData.getInstance().isPreviewVisible() : " + CameraData.getInstance().isPreviewVisible());
								if (CameraData.getInstance().isPreviewVisible()) {
									String led = ((TextView) findViewById(R.id.btn_viewer_led)).getText().toString();
									if (isHairLoss(led)) {
										Log.v("PA", "call take");
										takeShot1x(false);
									} else {
										LiteCamera camera = CameraData.getInstance().getCameraInstance();
										if (camera != null) {
											camera.takeShot(true);
										}
									}
								} else {
									startPreview(null);
								}
								
								return true;
							} else {
                                // Without a connection, a ping is started and a pending preview
                                // request recorded; if a ping is already running, the disconnect
                                // dialog is shown. This branch returns false, leaving the key
                                // unconsumed.
                                if (!CameraData.getInstance().isPingProcessRunning()) {
                                    LiteCamera camera = CameraData.getInstance().getCameraInstance();
                                    if (camera != null) {
                                        camera.makeCameraPing();
                                    }
                                    setIsCameraPreviewRequest(true);
                                } else {
                                    Utils.showDisconnectDialog(CustomerListActivity.this);
                                }
								return false;
							}
					}
					
					return false;
				}
			};
		}
		
		return mKeyListener;
	}
	
	/**
	 * Every lookup of btn_viewer_led on this activity, including calls made by the base class,
	 * returns the view inside the customer panel, inflating that panel on first use.
	 * getCustomerLayout itself asks for a different id, so this cannot recurse.
	 */
	@Override
	public View findViewById(int id) {
		if (id == R.id.btn_viewer_led) {
			return getCustomerLayout().findViewById(R.id.btn_viewer_led);
		} else {
			return super.findViewById(id);
		}
	}
	
	/**
	 * Running type 1 and 2 give two hair item lists, any other value the skin list; each list
	 * starts with All, and the key handler walks these entries when changing the mode label.
	 */
	@Override
	protected void initRunningItems() {
		int runningType = getRunningType(this);
		switch (runningType) {
		case 1:
			mRunningItems.add(R.string.All);
			mRunningItems.add(R.string.HairLossFront);
			mRunningItems.add(R.string.HairLossTemporal);
			mRunningItems.add(R.string.ScalpStatus);
			mRunningItems.add(R.string.HairDensity);
			mRunningItems.add(R.string.KeratinOfScalp);
			mRunningItems.add(R.string.ExposureOfScalp);
			mRunningItems.add(R.string.HairThickness);
			mRunningItems.add(R.string.HairPoreStatus);
			break;
		case 2:
			mRunningItems.add(R.string.All);
			mRunningItems.add(R.string.HairLossFront);
			mRunningItems.add(R.string.HairLossTemporal);
			mRunningItems.add(R.string.HairPoreStatus);
			mRunningItems.add(R.string.HairThickness);
			mRunningItems.add(R.string.CuticleStatus);
			break;
		default:
			mRunningItems.add(R.string.All);
			mRunningItems.add(R.string.Pore);
			mRunningItems.add(R.string.Melanin);
			mRunningItems.add(R.string.Acne);
			mRunningItems.add(R.string.Wrinkle);
			mRunningItems.add(R.string.Sensitivity);
			break;
		}
	}
	
	/**
	 * Clears focus from the panel's description field whenever the activity pauses.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		getCustomerLayout().doDescriptionViewClearFocus();
	}
	
	/**
	 * Inflated once, picking the panel layout by running type with the same 1, 2 and other split
	 * as initRunningItems; the type is read only on this first call, so a later type change does
	 * not swap the panel.
	 */
	public CustomerLayout getCustomerLayout() {
		if (mCustomerLayout == null) {
			int runningType = getRunningType(this);
			switch (runningType) {
			case 1:
				mCustomerLayout = (CustomerLayout) getLayoutInflater().inflate(R.layout.hair_202_customer_layout, null);
				break;
			case 2:
				mCustomerLayout = (CustomerLayout) getLayoutInflater().inflate(R.layout.hair_203_customer_layout, null);
				break;
			default:
				mCustomerLayout = (CustomerLayout) getLayoutInflater().inflate(R.layout.skin_customer_layout, null);
				break;
			}
			
			// The panel fills the includer container and starts GONE; opening a customer makes it
			// VISIBLE.
			ViewGroup parent = (ViewGroup) findViewById(R.id.customer_layout_includer);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mCustomerLayout.setLayoutParams(params);
			mCustomerLayout.setVisibility(View.GONE);
			parent.addView(mCustomerLayout);
		}
		
		return mCustomerLayout;
	}
	
	/**
	 * Asks the customer panel whether its comparison view is showing, which onBackPressed closes
	 * first.
	 */
	private boolean isVisibleCompareLayout() {
		CustomerLayout customLayout = getCustomerLayout();
		return customLayout.isVisibleCompareLayout();
	}
	
	private void compareLayoutGone() {
		CustomerLayout customLayout = getCustomerLayout();
		customLayout.hideCompareLayout();
	}
	
	/**
	 * Back is handled by the first match in this order: sliding menu, camera preview, comparison
	 * view, customer panel, and finally leaving the screen, by finish in picker mode or by going
	 * to the main screen otherwise.
	 */
	@Override
	public void onBackPressed() {
		Log.v("FINI", "1");
		// The sliding-menu and preview cases return early, so only the later cases make the main
		// menu view visible again at the end.
		if (backUsedFromSlidingMenu()) {
			Log.v("FINI", "2");
			return;
		}
		
		Log.v("FINI", "3");
		
		if (CameraData.getInstance().isPreviewVisible()) {
			Log.v("FINI", "4");
			stopPreview(false);
			return;
		} else {
			Log.v("FINI", "5");
			CustomerLayout customLayout = getCustomerLayout();
			Log.v("FINI", "6");
			if (isVisibleCompareLayout()) {
				Log.v("FINI", "7");
				compareLayoutGone();
			} else if (customLayout.isShown()) {
				Log.v("FINI", "8");
				customerLayoutGone();
			} else {
				Log.v("FINI", "9");
				if (mIsCallForChooseCustomer) {
					Log.v("FINI", "10");
					finish();
				} else {
					Log.v("FINI", "11");
					goToMain();
				}
			}
		}
		View view = getMainMenuView();
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Reaches the main screen by simulating a click on the home entry through the base class's
	 * menu handler.
	 */
	protected void goToMain() {
		onMainMenuClick(findViewById(R.id.main_menu_home));
	}
	
	/**
	 * Rebuilds mGroupNames from the database; an entry that fails to parse is logged and skipped
	 * while the rest still load, and a repeated group_id keeps the last name read.
	 */
	private void getGroupList() {
		JSONArray groupArray = DBHelper.getGroupList(this);
		mGroupNames.clear();
		for (int i = 0; i < groupArray.length(); i++) {
			try {
				JSONObject obj = groupArray.getJSONObject(i);
				mGroupNames.put(obj.getString("group_id"), obj.getString("group_name"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.v("FINI", "onRes?");
	}
	
	/**
	 * Reloads the list from the database, sorts it, rebuilds the adapter, reapplies the search,
	 * gender and group filters from their widgets, and restores or moves the scroll position;
	 * sorting, deleting, assigning and returning from other screens all come through here.
	 */
	private void refreshAdapter() {
		JSONArray array = null;
		
		// Picker mode narrows the query by SharedData's age, gender (1 for "gender_female", else
		// 0) and skin type.
		if (mIsCallForChooseCustomer) {
			array = DBHelper.getUserList(this, SharedData.getInstance().getAgeValue(), SharedData.getInstance().getUserGender().equals("gender_female") ? 1 : 0, SharedData.getInstance().getSkinTypeValue(this));
		} else {
			array = DBHelper.getUserList(this);
		}
		
		// maxId ends as the highest user_id in the reloaded rows, used below to find a newly added
		// user.
		int maxId = -1;
		try {
			int length = array.length();
			JSONObject[] all = new JSONObject[length];
			for (int i = 0; i < array.length(); i++) {
				all[i] = array.getJSONObject(i);
			}
			
			// Sorting happens here with the current mSortOption, so a change of sort order takes
			// effect only by calling this method again.
			Arrays.sort(all, new MyComparator());
			
			array = new JSONArray();
			for (int i = 0; i < length; i++) {
				JSONObject obj = all[i];
				int user_id = obj.getInt("user_id");
				maxId = Math.max(maxId, user_id);
				
				array.put(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Rows freshly read from the database carry no CHECKED flag, so the select-all header and
		// the delete and assign buttons are reset to match.
		if (!mIsCallForChooseCustomer) {
			findViewById(R.id.customer_all_check).setSelected(false);
		}
		
		// Assign and delete stay disabled until a checkbox or select-all turns them on through
		// deleteAssignOnOff.
		findViewById(R.id.btn_crm_assign_group).setEnabled(false);
		findViewById(R.id.btn_crm_delete).setEnabled(false);
		
		EditText editText = (EditText) findViewById(R.id.btn_crm_search);
		// Enter on the search box only hides the keyboard and is consumed; filtering is driven by
		// the adapter, which receives the box in its constructor.
		editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
		
		// The search watcher only shows the cancel button while the box holds text.
		editText.removeTextChangedListener(mSearchWatcher);
		mSearchWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				View view = findViewById(R.id.btn_cancel_search);
				if (TextUtils.isEmpty(s.toString())) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
				}
			}
		};
		editText.addTextChangedListener(mSearchWatcher);

		// pos and offset remember the first visible row and its pixel top, which is negative when
		// that row is partly scrolled off; for example pos 4 and offset -30 bring row 4 back 30
		// pixels above the list top.
		ListView listView = (ListView) findViewById(R.id.customer_list);
		int pos = 0;
		int offset = 0;
		
		if (listView != null) {
			pos = listView.getFirstVisiblePosition();
			offset = (listView.getChildAt(0) == null) ? 0 : listView.getChildAt(0).getTop();
		}
		
		// -1 marks the first load, when no adapter exists yet; the comparison below then always
		// restores the old position.
		final int prevCount = mAdapter != null ? mAdapter.getCount() : -1;
		mAdapter = new CustomerListAdapter(this, array, listView, editText, findViewById(R.id.customer_empty));
		mAdapter.setSearchText(editText.getText().toString());
		
		// Gender filter values are "0" for male, "1" for female and null for all, matching the
		// values getView compares against.
		TextView tv = (TextView) findViewById(R.id.btn_all_gender);
		String gender = tv.getText().toString();
		if (getString(R.string.GenderMale).equals(gender)) {
			mAdapter.setGender("0");
		} else if (getString(R.string.GenderFemale).equals(gender)) {
			mAdapter.setGender("1");
		} else {
			mAdapter.setGender(null);
		}
		
		// The group button shows a display name, so it is turned back into a group_id through the
		// inverted map; the All group label clears the filter.
		Map<String, String> groups = invertMap(mGroupNames);
		tv = (TextView) findViewById(R.id.btn_all_group);
		String group = tv.getText().toString();
		if (getString(R.string.AllGroup).equals(group)) {
			mAdapter.setGroup(null);
		} else {
			String group_id = groups.get(group);
			mAdapter.setGroup(group_id);
		}
		
		// when exactly one user was added, scroll to the newest one
		if (maxId < 0 || prevCount < 0 || (prevCount + 1) != mAdapter.getCount()) {
			// Example: 12 rows before and 13 now with maxId 57 take the else branch and put the
			// row holding user_id 57 at the top; any other count change, or a first load, restores
			// pos and offset.
			listView.setSelectionFromTop(pos, offset);
		} else {
			// The highest user_id is taken as the new user; if the current filters hide that row,
			// no row matches and the scroll position is left as the new adapter set it.
			for (int i = 0; i < mAdapter.getCount(); i++) {
				JSONObject obj = mAdapter.getItem(i);
				try {
					if (maxId == obj.getInt("user_id")) {
						listView.setSelectionFromTop(i, 0);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Handles the list screen's buttons; any id not listed falls through to the base class's
	 * onClick.
	 */
	@Override
	public void onClick(View v) {
		final TextView sortname = (TextView) findViewById(R.id.sortname);
		final TextView sortdate = (TextView) findViewById(R.id.sortdate);
		
		switch (v.getId()) {
		// Clearing the box triggers mSearchWatcher, which hides this cancel button again.
		case R.id.btn_cancel_search: {
			EditText editText = (EditText) findViewById(R.id.btn_crm_search);
			editText.setText("");
			
			hideKeyboard();
			
			break;
		}
		// The group filter dialog opens only when at least one group exists; its first entry is
		// All group and the rest are group names in String.compareTo order, where upper case sorts
		// before lower case.
		case R.id.btn_all_group: {
			if (mGroupNames.size() > 0) {
				String[] items = new String[1 + mGroupNames.size()];
				
				String[] groups = mGroupNames.values().toArray(new String[0]);
				Arrays.sort(groups, new Comparator<String>() {
					@Override
					public int compare(String lhs, String rhs) {
						return lhs.compareTo(rhs);
					}
				});
				
				items[0] = getString(R.string.AllGroup);
				for (int i = 1; i < items.length; i++) {
					items[i] = groups[i - 1];
				}
						
				// The tapped entry's text is read back from the dialog's list and resolved to a
				// group_id, and the button shows that text.
				AlertDialog dialog = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Map<String, String> groups = invertMap(mGroupNames); 
	
						String group = (String) ((AlertDialog) dialog).getListView().getAdapter().getItem(which);
						TextView tv = (TextView) findViewById(R.id.btn_all_group);
						
						if (group == null) {
							mAdapter.setGroup(null);

							tv.setText(R.string.AllGroup);
						} else {
							String group_id = groups.get(group);
							mAdapter.setGroup(group_id);
							
							tv.setText(group);
						}
					}
				}).create();
				AramDialog.getInstance().showDialog(dialog);
			}
			
			break;
		}
		// Dialog positions 0, 1 and 2 map to the filter values null, "0" and "1".
		case R.id.btn_all_gender: {
			String[] items = new String[] {
					getString(R.string.AllGender),
					getString(R.string.GenderMale),
					getString(R.string.GenderFemale)
			};
					
			AlertDialog dialog = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TextView tv = (TextView) findViewById(R.id.btn_all_gender);
					switch (which) {
					case 0:
						mAdapter.setGender(null);
						tv.setText(R.string.AllGender);
						break;
					case 1:
						mAdapter.setGender("0");
						tv.setText(R.string.GenderMale);
						break;
					case 2:
						mAdapter.setGender("1");
						tv.setText(R.string.GenderFemale);
						break;
					}
				}
			}).create();
			AramDialog.getInstance().showDialog(dialog);
			
			break;
		}
		// The picker flag is passed on; a RESULT_OK from that screen reloads the list so the new
		// user appears, scrolled into view.
		case R.id.btn_crm_new_customer: {
			Intent intent = new Intent(this, getMyClass(this, "NewCustomerActivity"));
			intent.putExtra("CHOOSE_CUSTOMER", mIsCallForChooseCustomer);
			startActivityForResult(intent, RESULT_FOR_NEW_USER);
			overridePendingTransition(R.anim.topdownin, -1);
			
			break;
		}
		// After confirmation, every row marked CHECKED is deleted by user_id; the list is reloaded
		// only when at least one row was deleted.
		case R.id.btn_crm_delete: {
			new AlertDialog.Builder(this)
			.setMessage(R.string.DeleteProcess)
			.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ArrayList<Integer> delList = new ArrayList<Integer>();
					for (int i = 0; i < mAdapter.getCount(); i++) {
						try {
							JSONObject obj = mAdapter.getItem(i);
							if (obj.has("CHECKED") && obj.getBoolean("CHECKED")) {
								delList.add(obj.getInt("user_id"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// Reloading also drops every CHECKED flag, so nothing stays selected after a
					// delete.
					if (delList.size() > 0) {
						for (int i : delList) {
							DBHelper.deleteUser(CustomerListActivity.this, i);
						}
						refreshAdapter();
					}
				}
			})
			.setNegativeButton(R.string.Cancel, null)
			.create()
			.show();
							
			break;
		}
		// The result of the group screen is handled whatever its resultCode, since groups may have
		// been renamed or removed there.
		case R.id.btn_crm_edit_group: {
			Intent intent = new Intent(this, getMyClass(this, "GroupListActivity"));
			startActivityForResult(intent, RESULT_FOR_NEW_GROUP);
			overridePendingTransition(R.anim.topdownin, -1);
			
			break;
		}
		// Offers Unassigned first, then group names in sorted order; the chosen group is written
		// to every CHECKED row, and the list is reloaded afterwards in every case.
		case R.id.btn_crm_assign_group: {
			String[] items = new String[1 + mGroupNames.size()];
			
			String[] groups = mGroupNames.values().toArray(new String[0]);
			Arrays.sort(groups, new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {
					return lhs.compareTo(rhs);
				}
			});
			
			items[0] = getString(R.string.UnassignedGroup);
			for (int i = 1; i < items.length; i++) {
				items[i] = groups[i - 1];
			}
					
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.AssignGroup).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Map<String, String> groups = invertMap(mGroupNames); 

					String group = (String) ((AlertDialog) dialog).getListView().getAdapter().getItem(which);
					
					for (int i = 0; i < mAdapter.getCount(); i++) {
						try {
							JSONObject obj = mAdapter.getItem(i);
							if (!obj.has("CHECKED") || obj.getBoolean("CHECKED") == false) continue;
						
							// Position 0 stores group 0 for Unassigned; every other field is
							// written back from the row as read, so only the group changes.
							if (which == 0) {
								DBHelper.updateUserInfo(
										CustomerListActivity.this, 
										obj.getInt("user_id"), 
										obj.getString("profile_image_path"), 
										obj.getString("first_name"), 
										obj.getString("last_name"), 
										obj.getString("name"), 
										obj.getInt("age"), 
										obj.getInt("gender"), 
										obj.getString("email"), 
										obj.getString("memo"),
										0,
										null,
										obj.getInt("skin_type")
								);
							} else {
								// The displayed name is resolved to its group_id text and parsed
								// as an int; a failure for one row is logged and the loop moves on
								// to the next.
								String group_id = groups.get(group);
								DBHelper.updateUserInfo(
										CustomerListActivity.this, 
										obj.getInt("user_id"), 
										obj.getString("profile_image_path"), 
										obj.getString("first_name"), 
										obj.getString("last_name"), 
										obj.getString("name"), 
										obj.getInt("age"), 
										obj.getInt("gender"), 
										obj.getString("email"), 
										obj.getString("memo"),
										Integer.parseInt(group_id),
										null,
										obj.getInt("skin_type")
								);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					refreshAdapter();
				}
			}).create();
			AramDialog.getInstance().showDialog(dialog);
			
			break;
		}
		// Date sorting: from either name order it starts ascending (2), then toggles between 3 and
		// 2 on each tap. The date label is highlighted and the name label returned to plain black.
		case R.id.sortdate: {
			switch (mSortOption) {
			case 0:
			case 1:
				mSortOption = 2;
				sortdate.setText(R.string.SortDateASC);
				break;
			case 2:
				mSortOption = 3;
				sortdate.setText(R.string.SortDateDESC);
				break;
			case 3:
				mSortOption = 2;
				sortdate.setText(R.string.SortDateASC);
				break;
			default:
				break;
			}
			sortdate.setTextColor(Utils.getDefaultColor(getActivity()));
			sortdate.setTypeface(sortdate.getTypeface(), Typeface.BOLD);
			
			sortname.setTextColor(Color.BLACK);
			sortname.setTypeface(sortname.getTypeface(), Typeface.NORMAL);
			
			doSortList();
			
			break;
		}
		// Name sorting: from 0 it goes to 1, and from 1 or any date order it goes back to 0, so
		// taps go 0, 1, 0, and a switch from date always starts ascending.
		case R.id.sortname: {
			switch (mSortOption) {
			case 0:
				mSortOption = 1;
				sortname.setText(R.string.SortNameDESC);
				break;
			case 1:
			case 2:
			case 3:
				mSortOption = 0;
				sortname.setText(R.string.SortNameASC);
				break;
			default:
				break;
			}
			sortdate.setTextColor(Color.BLACK);
			sortdate.setTypeface(sortdate.getTypeface(), Typeface.NORMAL);
			
			sortname.setTextColor(Utils.getDefaultColor(getActivity()));
			sortname.setTypeface(sortname.getTypeface(), Typeface.BOLD);
			
			doSortList();
			
			break;
		}
		// Opens the system picker for any image type; the result arrives as
		// REQUEST_FOR_IMPORT_IMAGE.
		case R.id.btn_import: {
			Intent i = new Intent(Intent.ACTION_PICK);
			i.setType("image/*");
			startActivityForResult(i, REQUEST_FOR_IMPORT_IMAGE);
			break;
		}
		// Same decisions as the camera key, except that the hair-loss capture passes true to
		// takeShot1x and the pen-mode and enabled checks are not made.
		case R.id.btn_take_picture: {
            if (Utils.isNowWaitingCamResolution()) return;
            
			if (ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI || ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB) {
				if (CameraData.getInstance().isPreviewVisible()) {
					String led = ((TextView) findViewById(R.id.btn_viewer_led)).getText().toString();
					if (isHairLoss(led)) {
						takeShot1x(true);
					} else {
						LiteCamera camera = CameraData.getInstance().getCameraInstance();
						camera.takeShot(true);
					}
				} else {
					startPreview(null);
				}
			} else {
                if (!CameraData.getInstance().isPingProcessRunning()) {
                    LiteCamera camera = CameraData.getInstance().getCameraInstance();
                    if (camera != null) {
                        camera.makeCameraPing();
                    }
                    setIsCameraPreviewRequest(true);
                } else {
                    Utils.showDisconnectDialog(CustomerListActivity.this);
                }
			}
			
			break;
		}
		default:
			super.onClick(v);
			break;
		}
	}
	
	/**
	 * Sorting is done inside refreshAdapter, so a new order means reloading the rows.
	 */
	private void doSortList() {
		refreshAdapter();
	}
	
	/**
	 * Resolves a content Uri to a file path through the MediaStore DATA column; returns null when
	 * the query yields no cursor, no first row, or throws.
	 */
	private String getPath(Uri uri) {
		String result = null;
		
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, proj, null, null, null);
			if(cursor == null) return null;
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst()) {
				result = cursor.getString(column_index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Dispatches on the request code; the final log line is skipped only when an import returns
	 * without data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.v("RES", "onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
		
		JSONObject obj = null;
		
		switch (requestCode) {
		case RESULT_FOR_NEW_USER:
			if (resultCode == RESULT_OK) {
				refreshAdapter();
			}
			
			break;
		// The current filter's group_id is looked up by its old name before the groups reload, so
		// a renamed group stays selected under its new name; if the id is gone or none was found,
		// the filter resets to All group.
		case RESULT_FOR_NEW_GROUP:
			Map<String, String> groups = invertMap(mGroupNames);
			
			TextView tv = (TextView) findViewById(R.id.btn_all_group);
			String group_id = groups.get(tv.getText().toString());

			getGroupList();
			mAdapter.notifyDataSetInvalidated();
			
			String name = getGroupName(group_id);
			
			if (TextUtils.isEmpty(name)) {
				mAdapter.setGroup(null);
				tv.setText(R.string.AllGroup);
			} else {
				tv.setText(name);
			}
			
			break;
		case REQUEST_FOR_DIAGNOSIS:
			break;
		// On RESULT_OK the list is reloaded and the panel is reset to the updated row of
		// mLastSelectedUser; if that user is no longer in the list, the panel is closed instead.
		case REQUEST_FOR_MODIFY_USER:
			if (resultCode != RESULT_OK) break;
			
			Log.v("MEMO", "mLastSelectedUser : " + mLastSelectedUser);
			refreshAdapter();
			
			// The panel is hidden before init and shown again after it, so it redraws with the
			// reloaded data.
			if (mLastSelectedUser >= 0) {
				try {
					for (int i = 0; i < mAdapter.getCount(); i++) {
						JSONObject o = mAdapter.getItem(i);
						if (mLastSelectedUser == o.getInt("user_id")) {
							obj = o;
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
				CustomerLayout customLayout = getCustomerLayout();
				customLayout.setVisibility(View.GONE);
				
				Log.v("MEMO", "obj : " + obj);
				if (obj != null) {
					customLayout.init(obj, mGroupNames);
					customLayout.setVisibility(View.VISIBLE);
				} else {
					customerLayoutGone();
				}
			}
			break;
		// The picked image is copied into the current customer's ImageManagement folder under its
		// original file name, and a database row records it for mLastSelectedUser with the time,
		// the panel's filter mode name and the RUNNING_MODE preference (0 when unset).
		case REQUEST_FOR_IMPORT_IMAGE: {
			if (data == null) return;
			Uri selectedImageUri = data.getData();
			if (selectedImageUri == null) {
				Toast.makeText(this, R.string.Retry, Toast.LENGTH_SHORT).show();
			} else {
				String path = getPath(selectedImageUri);
				
				if (!TextUtils.isEmpty(path)) {
					File file = new File(path);
					String fileName = file.getName();
					
					// The folder is created when missing before the copy is made.
					final String dirPath = getCustomerLayout().getCustomerDirPath() + File.separator + "ImageManagement";
					File dir = new File(dirPath);
					if (!dir.exists()) dir.mkdirs();
					
					Utils.fileCopy(path, dirPath + File.separator + fileName);
	
					// The database keeps a "yyyy-MM-dd HH:mm:ss" timestamp and a path relative to
					// the customer folder, "ImageManagement/" plus the file name.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = new Date(System.currentTimeMillis());
					int mode = LitePreference.getInt(this, "RUNNING_MODE", 0);
					DBHelper.addImageManagement(this, mLastSelectedUser, dateFormat.format(date), getCustomerLayout().getFilterModeName(), "ImageManagement" + File.separator + fileName, mode);
				}
			}
			Log.i(TAG, "REQUEST_FOR_IMPORT_IMAGE, data : " + data.toString());
			Log.i(TAG, "REQUEST_FOR_IMPORT_IMAGE, filter Mode Name : " + getCustomerLayout().getFilterModeName());
			// The panel's image list is refreshed even when no path could be resolved.
			getCustomerLayout().refreshAdapter();
			break;
		}
		case REQUEST_FOR_TAKE_IMAGE: {
			break;
		}
		}
		Log.v("MEMO", "onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
	}
	
	/**
	 * Resets the CUSTOMER_CRM_SORT preference to 0 first. If the panel reports
	 * hasHideCustomerInfo, it stays visible; otherwise it is hidden with an out animation and the
	 * list reloaded.
	 */
	private void customerLayoutGone() {
		LitePreference.setInt(getActivity(), "CUSTOMER_CRM_SORT", 0);
		CustomerLayout customLayout = getCustomerLayout();
		
		Log.v("MOYA", "layout : " + customLayout);
		
		// The early return keeps the panel open while it is in that state.
		if (customLayout.hasHideCustomerInfo())
			return;
		
		customLayout.setVisibility(View.GONE);
		customLayout.setAnimation(AnimationUtils.makeOutAnimation(this, true));
		refreshAdapter();
	}

	private void deleteAssignOnOff(boolean flag) {
		findViewById(R.id.btn_crm_delete).setEnabled(flag);
		findViewById(R.id.btn_crm_assign_group).setEnabled(flag);
	}
	
	private String getGroupName(String group_id) {
		return mGroupNames.get(group_id);
	}
	
	/**
	 * 1 gives European, 2 BlackSkin, and any other value, including 0, Asian.
	 */
	private String getSkinTypeName(int skinType) {
		switch (skinType) {
		case 1:
			return getString(R.string.European);
		case 2:
			return getString(R.string.BlackSkin);
		default:
			return getString(R.string.Asian);
		}
	}
	
	/**
	 * Orders rows by name or by the last diagnosis date according to mSortOption; any exception,
	 * such as a missing name, makes the pair compare as equal.
	 */
	private class MyComparator implements Comparator<JSONObject> {
		@Override
		public int compare(JSONObject lhs, JSONObject rhs) {
			try {
				String type = null;

				// The date key follows the running type: 0 skin, 1 and 2 the two hair kinds; any
				// other type has no date key.
				int runningType = ConnectActivity.getRunningType(CustomerListActivity.this);
				switch (runningType) {
				case 0:
					type = "last_diagnosis_date";
					break;
				case 1:
					type = "last_hair_diagnosis_date";
					break;
				case 2:
					type = "last_hair3_diagnosis_date";
					break;
				default:
					type = null;
					break;
				}
				
				String before = "";
				String after = "";

				// Descending orders are made by swapping which side is read as before and after.
				switch (mSortOption) {
				case 0:
					before = lhs.getString("name");
					after = rhs.getString("name");
					break;
				case 1:
					before = rhs.getString("name");
					after = lhs.getString("name");
					break;
				case 2:
					// Rows without a date always sort after rows with one, in both date orders;
					// for example, lhs missing and rhs present gives 1, and both missing gives 0.
					if (!lhs.has(type)) return rhs.has(type) ? 1 : 0;
					else if (!rhs.has(type)) return -1;
					else {
						before = lhs.getString(type);
						after = rhs.getString(type);
					}
					break;
				case 3:
					if (!lhs.has(type)) return rhs.has(type) ? 1 : 0;
					else if (!rhs.has(type)) return -1;
					else {
						before = rhs.getString(type);
						after = lhs.getString(type);
					}
					break;
				}
				
				// Dates are compared as text with String.compareTo, so the order is chronological
				// only when the stored text puts the most significant part first at a fixed width.
				return before.compareTo(after);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return 0;
		}
	}

	/**
	 * During a preview, touches act only on ACTION_UP and every other event is consumed; outside a
	 * preview all events go to the normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a camera resolution change is pending, every touch is consumed and none reaches
        // the views.
        if (Utils.isNowWaitingCamResolution()) return true;
        
		// A tap inside the live image takes a shot; taps on the cancel or camera-switch buttons
		// pass through; any other spot is swallowed.
		if (CameraData.getInstance().isPreviewVisible()) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				String led = ((TextView) findViewById(R.id.btn_viewer_led)).getText().toString();
				if (isHairLoss(led)) {
					final View jpeg_Image = findViewById(R.id.camera_image_native);

					final View cancelButton = findViewById(R.id.preview_cancel_button);
					final View switchingCamera = findViewById(R.id.preview_camera_switching);
					
					if (jpeg_Image == null || cancelButton == null) {
						return true;
					}
					
					Rect native_src = new Rect();
					Rect cancel_button_rect = new Rect();
					Rect switch_button_rect = new Rect();
					jpeg_Image.getGlobalVisibleRect(native_src);
					cancelButton.getGlobalVisibleRect(cancel_button_rect);
					switchingCamera.getGlobalVisibleRect(switch_button_rect);
					
					int x = (int) ev.getX();
					int y = (int) ev.getY();

					// The buttons are tested first, so a button lying over the image area still
					// gets its tap.
					if (!switch_button_rect.contains(x, y) && !cancel_button_rect.contains(x, y)) {
						if (native_src.contains(x, y)) {
							// A copy of the event marked ACTION_DOWN is dispatched at the tap
							// position before the shot and then recycled, leaving the original
							// event untouched.
							MotionEvent e = MotionEvent.obtain(ev);
							e.setAction(MotionEvent.ACTION_DOWN);
							super.dispatchTouchEvent(e);
							e.recycle();
							
							takeShot1x(false);
							
							return true;
						} else {
							return true;
						}
					} else {
						return super.dispatchTouchEvent(ev);
					}
				} else {
					// Non-hair-loss previews live in the panel's diagnosis_start container; when
					// it or its image or cancel view is missing, the touch is consumed.
					final View jpeg_Image = getCurrentMjpegView(null);
					
					if (jpeg_Image == null) return true;
					
					View camera_image = jpeg_Image.findViewById(R.id.camera_image);
					View cancel_button = jpeg_Image.findViewById(R.id.preview_cancel_button);
					
					if (camera_image == null || cancel_button == null) {
						return true;
					}

					Rect camera_image_rect = new Rect();
					Rect cancel_button_rect = new Rect();
					
					camera_image.getGlobalVisibleRect(camera_image_rect);
					cancel_button.getGlobalVisibleRect(cancel_button_rect);

					int x = (int) ev.getX();
					int y = (int) ev.getY();

					if (cancel_button_rect.contains(x, y)) {
						return super.dispatchTouchEvent(ev);
					}

					// Same pattern as above: a synthetic ACTION_DOWN at the tap, then a full shot
					// from the camera instance.
					if (camera_image_rect.contains(x, y)) {
						MotionEvent e = MotionEvent.obtain(ev);
						e.setAction(MotionEvent.ACTION_DOWN);
						super.dispatchTouchEvent(e);
						e.recycle();
						
						LiteCamera camera = CameraData.getInstance().getCameraInstance();
						camera.takeShot(true);
					}
				}
			}
			// Reached for every preview event not passed on above, so the views behind the preview
			// receive nothing.
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}
	
	/**
	 * Ignores the led argument and always returns the panel's diagnosis_start container.
	 */
	@Override
	protected RelativeLayout getCurrentMjpegView(String led) {
		CustomerLayout layout = getCustomerLayout();
		RelativeLayout diagnosisStart = (RelativeLayout) layout.findViewById(R.id.diagnosis_start);
		Log.v("CAM", "layout : " + layout + ", diagnosis : " + diagnosisStart);
		return diagnosisStart;
	}
	
	/**
	 * Called when the preview is ready: stops the progress timer, shows or hides the MJPEG image
	 * by mode, shows the cancel button wired to this activity's onClick, and returns true.
	 */
	@Override
	public boolean onPreviewReady() {
        Utils.stopProgressTimer(this);

		RelativeLayout currentView = getCurrentMjpegView(null);
		
		Log.v("CAM", "jpeg : " + currentView);

		View jpeg = currentView.findViewById(R.id.camera_image);

		Log.v("CAM", "onmPreviewReady, Utils.USER_WEBVIEW : false");
		
		String led = ((TextView) findViewById(R.id.btn_viewer_led)).getText().toString();
		// Hair-loss modes keep the MJPEG image hidden; their touch handling uses the
		// camera_image_native view instead.
		if (isHairLoss(led)) {
			jpeg.setVisibility(View.GONE);
		} else {
			jpeg.setVisibility(View.VISIBLE);
		}
		
		// The cancel button has no case in onClick here, so its clicks reach the base class's
		// onClick.
		View cancel = getCurrentMjpegView(null).findViewById(R.id.preview_cancel_button);
		cancel.setVisibility(View.VISIBLE);
		cancel.setOnClickListener(this);

		// The mode label is disabled while the preview runs so the mode cannot change under it.
		findViewById(R.id.btn_viewer_led).setEnabled(false);
		
		return true;
	}

	/**
	 * Stops the preview, shows the shot in a confirm dialog, and saves it only when OK is chosen;
	 * with null data nothing is shown. Always returns false.
	 */
	@Override
	public boolean onShot(final byte[] jpeg) {
		// The mode label is read before the preview is stopped and used as the dialog title.
		final String title = ((TextView) findViewById(R.id.btn_viewer_led)).getText().toString();
		
		final LiteCamera camera = CameraData.getInstance().getCameraInstance();
		if (camera != null) {
			camera.stopPreview();
		}

		// The camera stream is stopped first, then the preview UI.
		stopPreview(true);
		
		if (jpeg != null) {
			String fileName = getImageManagementFilePath(getCustomerLayout().getCustomerDirPath() + File.separator + "ImageManagement");
			String path = getCustomerLayout().getCustomerDirPath() + fileName;
			final Bitmap bitmap = DiagnosisBundle.get640480bitmap(Utils.decodeByteArray(jpeg, 0, jpeg.length));
			
			ImageView imageView = new ImageView(getActivity());
			// The image view is sized from the bitmap's pixel size converted by
			// Utils.getDipFromPx.
			imageView.setLayoutParams(new ViewGroup.LayoutParams((int) Utils.getDipFromPx(getActivity(), bitmap.getWidth()), (int) Utils.getDipFromPx(getActivity(), bitmap.getHeight())));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setImageBitmap(bitmap);
			
			// Only one confirm dialog exists at a time; an older one is dismissed first.
			if (mConfirmDialog != null) {
				mConfirmDialog.dismiss();
				mConfirmDialog = null;
			}

			// While the dialog is up, hardware keys go to mEmptyListener, which presses its
			// buttons; the dismiss listener removes it again.
			CameraData.getInstance().setKeyListener(mEmptyListener);
			mConfirmDialog = new AlertDialog.Builder(getActivity())
			.setTitle(title)
			.setCancelable(false)
			.setView(imageView)
			.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The file name is the mode token plus a timestamp, from getOrgFileName; the
					// bitmap is written into the customer's ImageManagement folder as JPEG at
					// quality 100.
					String fileName = getOrgFileName();
					File file = new File(getCustomerLayout().getCustomerDirPath() + "/ImageManagement");
					WakeLockActivity.mkdirs(file, false);
					String path = file.toString() + "/" + fileName;
					Log.v("MK", "root : " + file.toString() + ", fullPath : " + path);
					
					try {
						try (FileOutputStream out = new FileOutputStream(path)) {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.flush();
						}
						
						File thumbRoot = new File(getCustomerLayout().getCustomerDirPath() + "/ImageManagementThumb");
						Log.v("MK", "thumbRoot : " + thumbRoot);
						
						WakeLockActivity.mkdirs(thumbRoot, true);
						
						// A thumbnail is written only when the panel reports a positive thumbnail
						// width; it keeps the same file name inside ImageManagementThumb.
						int[] thumbSize = getCustomerLayout().getImageManagementThumbSize();
						if (thumbSize[0] > 0) {								
							// The scale is the shown bitmap's height over the thumbnail height,
							// and the original JPEG is decoded again with it as inSampleSize,
							// which the decoder rounds down to a power of two: a scale of 3.0
							// becomes 3 and then 2, halving each side.
							float scale = bitmap.getHeight() / (float) thumbSize[1];
							
							Bitmap thumb = null;
							if (scale > 1f) {
								BitmapFactory.Options options = new BitmapFactory.Options();
								// A scale of 1 or less decodes the JPEG at full size instead.
								options.inSampleSize = (int) scale;
								thumb = Utils.decodeByteArray(jpeg, 0, jpeg.length, options);
							} else {
								thumb = Utils.decodeByteArray(jpeg, 0, jpeg.length);
							}
							
							try (FileOutputStream thumbOut = new FileOutputStream(new File(thumbRoot, fileName))) {
								thumb.compress(Bitmap.CompressFormat.JPEG, 80, thumbOut);
								thumbOut.flush();
							}
							
							thumb.recycle();
						}
						
						// After the files, the image is passed to Utils.scanFile, a database row
						// is added for mLastSelectedUser as with imports, and the panel's list is
						// refreshed; an IOException at any step is only logged, skipping the steps
						// after it.
						Utils.scanFile(getActivity(), path);
						
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = new Date(System.currentTimeMillis());
						int mode = LitePreference.getInt(CustomerListActivity.this, "RUNNING_MODE", 0);
						DBHelper.addImageManagement(CustomerListActivity.this, mLastSelectedUser, dateFormat.format(date), getCustomerLayout().getFilterModeName(), "ImageManagement" + File.separator + fileName, mode);
						getCustomerLayout().refreshAdapter();
						
					} catch (IOException e) {
						Log.e(TAG, e.toString(), e);
					}
				}
			})
			.setNegativeButton(R.string.Cancel, null)
			.create();
			// Dismissing the dialog, by either button, restores the previous key handling and
			// clears the field.
			mConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					CameraData.getInstance().removeKeyListener(mEmptyListener);
					mConfirmDialog = null;
				}
			});
			AramDialog.getInstance().showDialog(mConfirmDialog);
		}
		
		return false;
	}
	
	/**
	 * Holds the open confirm dialog from onShot, or null when none is showing.
	 */
	private AlertDialog mConfirmDialog = null;
	
	/**
	 * Consumes every key with a click sound: up or down presses Cancel, the camera key presses OK,
	 * and other keys do nothing else.
	 */
	private KeyListener mEmptyListener = new KeyListener() {
		@Override
		public boolean onKey(KEY_ID keyId, KEY_STATE state) {
			SoundManager.playClick();
			
			switch (keyId) {
			case KEY_ID_MENU_DOWN:
			case KEY_ID_MENU_UP: {
				mConfirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
				break;
			}
			case KEY_ID_MENU_CAMERA: {
				mConfirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				break;
			}
			}
			
			return true;
		}
	};
	
	/**
	 * Binds each user row and handles row clicks and the per-row checkbox; check state lives in
	 * each row's JSON object as CHECKED.
	 */
	private class CustomerListAdapter extends JSONAdapter<JSONObject> {

		private boolean mCheckEnable = false;
		
		public CustomerListAdapter(Context context, JSONArray data, ListView view, EditText editText, View emptyView) {
			super(context, data, view, editText, emptyView);
		}
		
		/**
		 * Reuses convertView when given; a missing field in the row's JSON skips the rest of the
		 * binding, but the click listeners below are still attached.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View view;
			if (convertView == null) {
				view = getLayoutInflater().inflate(mIsCallForChooseCustomer ? R.layout.customer_choose_list_item : R.layout.customer_list_item, null);
			} else {
				view = convertView;
			}

			JSONObject obj = getItem(position);
			try {
				String username = obj.getString("name");
				String age = obj.getString("age");
				String gender = obj.getString("gender");
				String group_id = obj.getString("group_id");
				
				String email = obj.getString("email");
				int skinType = obj.getInt("skin_type");
				
				// Picks the last-diagnosis key by running type, the same mapping MyComparator
				// uses.
				int food = getRunningType(CustomerListActivity.this);
				String key = null;
				
				switch (food) {
				case 0:
					key = "last_diagnosis_date";
					break;
				case 1:
					key = "last_hair_diagnosis_date";
					break;
				case 2:
					key = "last_hair3_diagnosis_date";
					break;
				default:
					key = null;
					break;
				}
				
				Log.v("LI", "recentKey : " + key + "\nobj : " + obj.toString(4));
				
				String profile_image_path = obj.getString("profile_image_path");
				// Only the text before the first space is shown, so a stored date and time shows
				// as its date alone; a missing or empty value shows "-".
				String last_diagnosis_date = obj.has(key) ? obj.getString(key) : null;
				if (TextUtils.isEmpty(email)) email = "-";
				if (TextUtils.isEmpty(last_diagnosis_date)) {
					last_diagnosis_date = "-";
				} else {
					last_diagnosis_date = last_diagnosis_date.split(" ")[0];
				}
				
				final boolean checked = obj.has("CHECKED") ? obj.getBoolean("CHECKED") : false;
				// The selected state is posted rather than set at once; runnables run in posting
				// order, so when a recycled view is rebound, the last binding's state is the one
				// that stays.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						view.setSelected(checked);
					}
				}, 1);
				
				// The profile image is decoded from its file on every bind when the file exists;
				// otherwise a male or female default picture is shown by gender.
				Bitmap thumbnail = null;
				if (!TextUtils.isEmpty(profile_image_path) && new File(profile_image_path).exists()) {
					thumbnail = Utils.decodeFile(profile_image_path);
				}
				
				setText(view, R.id.customer_name, username);

				// A group_id not in mGroupNames is shown as Unassigned.
				String group_name = getGroupName(group_id);
				if (TextUtils.isEmpty(group_name)) {
					group_name = getString(R.string.UnassignedGroup);
				}
				
				String skinTypeName = getSkinTypeName(skinType);
				
				// The second line reads gender, skin type, age and group name separated by " / ".
				setText(view, R.id.customer_gender_age_group, getString(gender.equals("0") ? R.string.GenderMale : R.string.GenderFemale) + " / " + skinTypeName + " / " + Utils.getAgeUnit(getActivity(), age) + " / " + group_name);
				setText(view, R.id.customer_contacts, email);
				setText(view, R.id.customer_recent_diagnosis, last_diagnosis_date);
				
				if (thumbnail != null) {
					((ImageView) view.findViewById(R.id.customer_user_thumbnail)).setImageBitmap(thumbnail);
				} else {
					((ImageView) view.findViewById(R.id.customer_user_thumbnail)).setImageResource(gender.equals("0") ? R.drawable.user_info_male : R.drawable.user_info_female);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// In picker mode a tap returns the row; otherwise it records the user as
			// mLastSelectedUser and slides the customer panel in for that row.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					JSONObject obj = getItem(position);
					if (mIsCallForChooseCustomer) {
						try {
							int user_id = obj.getInt("user_id");
							// VIEW_ID is echoed back from the request intent (-1 when absent)
							// together with user_id and the whole row as USER_INFO; onBackPressed
							// then runs its usual order, which ends in finish when nothing else is
							// open.
							int viewid = getIntent().getIntExtra("VIEW_ID", -1);
							setResult(RESULT_OK, new Intent().putExtra("VIEW_ID", viewid).putExtra("user_id", user_id).putExtra("USER_INFO", obj.toString()));
							onBackPressed();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							// Set before the panel opens, so images taken or imported from the
							// panel are recorded under this user.
							mLastSelectedUser = obj.getInt("user_id");
							Log.v("MEMO", "mLastSelectedUser changed : " + mLastSelectedUser);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if (mLastSelectedUser >= 0) {
							CustomerLayout customLayout = getCustomerLayout();
							customLayout.init(obj, mGroupNames);
							customLayout.setAnimation(AnimationUtils.makeInAnimation(CustomerListActivity.this, false));
							customLayout.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			
			if (!mIsCallForChooseCustomer) {
				// Toggles this row's CHECKED flag and its selected look, then updates the
				// select-all header, the delete and assign buttons, and the count label.
				view.findViewById(R.id.btn_checkbox).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						JSONObject obj = getItem(position);
						View p = (View) v.getParent();
						
						try {
							boolean check = obj.has("CHECKED") ? obj.getBoolean("CHECKED") : false;
							obj.put("CHECKED", !check);
							p.setSelected(!check);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// allCheck stays true only when every row is checked; a row that fails to
						// read counts as unchecked.
						boolean allCheck = true;
						
						for (int i = 0; i < mAdapter.getCount(); i++) {
							JSONObject obj2 = mAdapter.getItem(i);
							try {
								if (!obj2.has("CHECKED") || obj2.getBoolean("CHECKED") == false) {
									allCheck = false;
									break;
								}
							} catch (Exception e) {
								allCheck = false;
								e.printStackTrace();
								break;
							}
						}
						
						// Delete and assign are enabled when any row is checked; for example,
						// checking one of three rows leaves the header unselected but enables both
						// buttons.
						boolean changeDeleteFlag = allCheck;
						if (!allCheck) {
							for (int i = 0; i < mAdapter.getCount(); i++) {
								JSONObject obj2 = mAdapter.getItem(i);
								try {
									if (obj2.has("CHECKED") && obj2.getBoolean("CHECKED") == true) {
										changeDeleteFlag = true;
										break;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						if (!mIsCallForChooseCustomer) {
							ImageView check_all = (ImageView) findViewById(R.id.customer_all_check);
							check_all.setSelected(allCheck);
						}
						deleteAssignOnOff(changeDeleteFlag);
						
						onAllItem();
					}
				});
			}
			
			return view;
		}
		
		public void setCheckEnable(boolean check) {
			mCheckEnable = !check;
			notifyDataSetInvalidated();
		}
		
		public boolean isCheckEnable() {
			return mCheckEnable;
		}
		
		/**
		 * Shows the number of checked rows when there is at least one, otherwise the row count; on
		 * a phone the text is wrapped in parentheses, for example "(2 " plus the ItemsSelected
		 * text plus ")".
		 */
		@Override
		public void onAllItem() {
			TextView tv = (TextView) findViewById(R.id.customer_item_count);
			
			int countChecked = 0;
			if (mAdapter != null) {
				for (int i = 0; i < CustomerListActivity.this.mAdapter.getCount(); i++) {
					JSONObject obj = CustomerListActivity.this.mAdapter.getItem(i);
					try {
						if (obj.has("CHECKED") && obj.getBoolean("CHECKED")) {
							countChecked++;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			Log.v("VV", "countChecked :" + countChecked);

			String modeString = "(";

			if (countChecked > 0) {
				tv.setText((isPhone() ? modeString : "") + countChecked + " " + getString(R.string.ItemsSelected) + (isPhone() ? ")" : ""));
			} else {
				tv.setText((isPhone() ? modeString : "") + getCount() + " " + getString(R.string.Items) + (isPhone() ? ")" : ""));
			}
		}
	}

	@Override
	protected boolean isPenMode() {
		return false;
	}
	
	public void notifyDataset() {
	}
	
	@Override
	protected void decodeMainIcon() {}

	@Override
	protected void initView(View c) {}
	
	protected String getHairLossFrontString() {
		return getString(R.string.HairLoss) + " (" + getString(R.string.Front) + ")";
	}
	
	protected String getHairLossTemporalString() {
		return getString(R.string.HairLoss) + " (" + getString(R.string.Temporal) + ")";
	}
	
	/**
	 * Hardware keys work only while the customer panel is shown and reports image management in
	 * use.
	 */
	@Override
	protected boolean isEnableKey() {
		CustomerLayout customerLayout = getCustomerLayout();
		return customerLayout.isShown() ? customerLayout.isUseImageManagement() : false;
	}
	
	/**
	 * Shots follow the enabled state of the take-picture button.
	 */
	@Override
	protected boolean isEnableShot() {
		View takePicture = findViewById(R.id.btn_take_picture);
		return takePicture.isEnabled();
	}

	/**
	 * Returns only a file name; callers join it to the customer's ImageManagement folder.
	 */
	@Override
	protected String getOrgFileName() {
		File file = new File("ImageManagement");
		if (!file.exists()) {
			file.mkdirs();
		}
		return getImageManagementFilePath("ImageManagement");
	}
	
	/**
	 * Makes sure the given folder exists and returns a file name, not a path: the mode token, "_",
	 * and a yyyyMMdd_HHmmss timestamp with ".png".
	 */
	protected String getImageManagementFilePath(String parent) {
		File file = new File(parent);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		Date date = new Date(System.currentTimeMillis());
		String strDate = dateFormat.format(date);

		String ledString = getImagemanagementModeName();
						
		// Names have one-second resolution, so two saves within the same second get the same name.
		return String.format("%s_%s.png", ledString, strDate);
	}
	
	/**
	 * Turns the localized mode label into a fixed English token for file names, so names do not
	 * depend on the display language; a label with no match, such as All, is returned as shown,
	 * and CuticleStatus gives "Cuticle".
	 */
	private String getImagemanagementModeName() {
		String led = ((TextView) findViewById(R.id.btn_viewer_led)).getText().toString();
		if (getString(R.string.Pore).equals(led)) led = "Pore";
		else if (getString(R.string.Melanin).equals(led)) led = "Melanin";
		else if (getString(R.string.Acne).equals(led)) led = "Acne";
		else if (getString(R.string.Wrinkle).equals(led)) led = "Wrinkle";
		else if (getString(R.string.Sensitivity).equals(led)) led = "Sensitivity";
		else if (getHairLossFrontString().equals(led)) led = "HairLossFront";
		else if (getHairLossTemporalString().equals(led)) led = "HairLossTemporal";
		else if (getString(R.string.ScalpStatus).equals(led)) led = "ScalpStatus";
		else if (getString(R.string.HairDensity).equals(led)) led = "HairDensity";
		else if (getString(R.string.KeratinOfScalp).equals(led)) led = "KeratinOfScalp";
		else if (getString(R.string.ExposureOfScalp).equals(led)) led = "ExposureOfScalp";
		else if (getString(R.string.HairThickness).equals(led)) led = "HairThickness";
		else if (getString(R.string.HairPoreStatus).equals(led)) led = "HairPoreStatus";
		else if (getString(R.string.CuticleStatus).equals(led)) led = "Cuticle";
		
		return led;
	}
	
	/**
	 * The two hair-loss ids give their composite labels; every other id gives its plain string.
	 */
	@Override
	protected String getHairLossConvertString(int stringId) {
		switch (stringId) {
		case R.string.HairLossFront:
			return getHairLossFrontString();
		case R.string.HairLossTemporal:
			return getHairLossTemporalString();
		default:
			return getString(stringId);
		}
	}
	
	/**
	 * True only for the two composite hair-loss labels built by the methods above.
	 */
	@Override
	protected boolean isHairLoss(String led) {
		return getHairLossFrontString().equals(led) || getHairLossTemporalString().equals(led);
	}
}
