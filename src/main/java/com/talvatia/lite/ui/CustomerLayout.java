/*
 * Renders one customer's detail screen, with two tabs that share a single layout: a sortable list
 * of skin diagnoses and an image-management gallery of stored photos. Concrete subclasses supply
 * the diagnosis records, the row layout and the drawing of each row, while this base class handles
 * selection, deletion, comparison and image captions. The host calls init(customerInfo,
 * groupNames) after inflation; that call binds the profile and then routes through
 * setUseImageManagement and refreshAdapter, which loads either loadCrmDetails or
 * loadImageManagement depending on mIsUseImageManagement. Both tabs depend on shared fields: the
 * sort option, the image filter mode, and the index of the image shown in the main view. Photo
 * captions are stored in the EXIF ImageDescription tag of each file under the customer's image
 * directory.
 */
package com.talvatia.lite.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MyPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.activity.CustomerListActivity;
import com.talvatia.lite.activity.WakeLockActivity;
import com.talvatia.lite.base.HydrateUtil;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.JSONAdapter;
import com.talvatia.lite.utils.JpegUtil;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.SoundManager;
import com.talvatia.lite.utils.Utils;
import com.talvatia.lite.widget.HListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.sanselan.ImageFormat;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.byteSources.ByteSourceFile;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the profile buttons that setCustomerInfo registers, and
 * onClick dispatches on the view id. The host Context must be a CustomerListActivity, because
 * several handlers cast getContext() to that type.
 */
public abstract class CustomerLayout extends RelativeLayout implements
		View.OnClickListener {
	/**
	 * Computed once, when the field is initialised, which happens after the super constructor so
	 * getContext() is already valid. Some methods use this cached value, while others call
	 * ConnectActivity.isPhone again each time.
	 */
	private boolean isPhoneMode = ConnectActivity.isPhone(getContext());
	/**
	 * Diagnosis-list adapter built by loadCrmDetails. Rows store their selection as a "CHECKED"
	 * boolean inside each item's JSONObject, which lets the state survive view recycling and be
	 * read by the select-all and delete handlers.
	 */
	private JSONAdapter<JSONObject> mAdapter = null;
	/**
	 * The value is the group's display name, which setCustomerInfo shows for the customer's
	 * group_id.
	 */
	private HashMap<String, String> mGroupNames = null; // key=group_id
	private JSONObject mCustomerInfo = null;
	/**
	 * Chooses which tab refreshAdapter loads: true for the image gallery, false for the diagnosis
	 * list.
	 */
	private boolean mIsUseImageManagement = false;
	/**
	 * Null means no filter ("All"). refreshFilter sets it from the filter button text,
	 * DBHelper.getImageList uses it to restrict the gallery, and updateButton enables take-picture
	 * and import only when it is non-null.
	 */
	private String mFilterModeName = null;
	/**
	 * Position in the gallery adapter of the image in the main view. saveDescription writes the
	 * caption to the image at this position, so the value must still refer to the old image until
	 * the caption field has lost focus.
	 */
	private int mCurrentShowImageIndex = 0;
	/**
	 * A value of 1 means ascending. reverseSortOption persists the value under the preference key
	 * CUSTOMER_CRM_SORT, and init reads it back.
	 */
	private int mSortOption = 0; // default:0, sameas DESC
	/**
	 * Set lazily from the first inflated row's diagnosis_item_cover height minus 30; for example,
	 * a height of 200 gives 170. If the layout height is non-positive, the result stays at or
	 * below zero and is measured again on the next inflate.
	 */
	private float mGraphHeight = 0;

	/**
	 * Written by the scroll-state listener that loadImageManagement installs on the gallery.
	 */
	private HListView.OnScrollStateChangedListener.ScrollState mScrollState = HListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

	/**
	 * Registered with CameraData while a compare layout is open and removed when it closes. Every
	 * key event only plays a click sound and returns true, so the keys are consumed.
	 */
	private KeyListener mKeyListener = new KeyListener() {

		@Override
		public boolean onKey(KEY_ID keyId, KEY_STATE state) {
			SoundManager.playClick();
			return true;
		}
	};

	/**
	 * Used to parse the "DateTime" values of gallery entries when sortImageManagement orders them.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Target width for gallery thumbnails: a source image's width divided by this value gives the
	 * decode sample size. The height is only reported through getImageManagementThumbSize.
	 */
	private int mImageManagementThumbWidth = 128;
	private int mImageManagementThumbHeight = 96;

	/**
	 * The base class returns false, and a subclass can override this.
	 */
	public boolean hasHideCustomerInfo() {
		return false;
	}

	/**
	 * Each constructor ends in the no-argument init(), which does nothing; the data-dependent
	 * setup is in init(JSONObject, HashMap), which must be called after inflation.
	 */
	public CustomerLayout(Context context) {
		super(context);
		init();
	}

	public CustomerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected JSONObject getCustomerInfo() {
		return mCustomerInfo;
	}

	protected HashMap<String, String> getGroupNames() {
		return mGroupNames;
	}

	/**
	 * Delegates straight to HydrateUtil.getElasticy with the same hydrate and age arguments.
	 */
	public static double getElasticityValue(double hydrate, int age) {
		return HydrateUtil.getElasticy(hydrate, age);
	}

	/**
	 * Hiding the view with GONE resets the in-memory sort to descending without persisting it, and
	 * resets the tab highlight to the diagnosis tab. It does not change mIsUseImageManagement. The
	 * two tab icons are dereferenced without a null check, so the layout must contain both.
	 */
	@Override
	public void setVisibility(int visibility) {
		if (visibility == View.GONE) {
			mSortOption = 0;

			TextView tv = (TextView) findViewById(R.id.sortdate);
			if (tv != null) {
				tv.setText(R.string.SortDateDESC);
			}

			ImageView crmView = (ImageView) findViewById(R.id.img_crm_detail);
			ImageView imgManagementView = (ImageView) findViewById(R.id.img_crm_img_management);

			if (ConnectActivity.isPhone(getContext())) {
				imgManagementView.setBackgroundColor(Color.WHITE);
				crmView.setBackgroundResource(R.drawable.bg_select_bar_skin);
			}
			
			crmView.setSelected(true);
			imgManagementView.setSelected(false);
		}
		super.setVisibility(visibility);
	}

	/**
	 * Searches only inside the given view, which suits list rows; a missing child is ignored.
	 */
	protected void setText(View v, int resId, String text) {
		TextView tv = (TextView) v.findViewById(resId);
		if (tv != null) {
			tv.setText(text);
		}
	}

	/**
	 * Returns the absolute path of USER_IMAGE_DIR followed by the customer's user_id; for example,
	 * user_id 7 gives ".../7", because File drops the trailing slash. Any exception, including a
	 * missing registered_date or user_id, makes it return null.
	 */
	public String getCustomerDirPath() {
		try {
			String dirPath = getCustomerInfo().getString("registered_date")
					.replaceAll("-", "").replaceAll(":", "").replace(' ', '_');
			return new File(Define.USER_IMAGE_DIR()
					+ getCustomerInfo().getInt("user_id") + "/")
					.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Skips drawing in the layout editor's preview mode, where isInEditMode() is true.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (isInEditMode()) {
			return;
		}

		super.onDraw(canvas);
	}

	/**
	 * Notification of the show diagnosis item.
	 * 
	 * @param layout
	 *            : The layout of the includes diagnosis list.
	 * @param diagnosisDataList
	 *            : It is a list of diagnosis within a day.
	 * @param graphHeight
	 *            : is the present height.
	 */
	protected abstract void decodeItem(final View layout,
			final JSONArray diagnosisDataList, final float graphHeight);

	/**
	 * Supplies the raw diagnosis records. The code here reads diagnosis_date, diagnosis_data (a
	 * JSON array stored as a string), user_id and diagnosis_id from each record.
	 */
	protected abstract JSONArray getDatabaseList();

	/**
	 * Layout inflated for each diagnosis row. It must contain diagnosis_item_cover,
	 * diagnosis_check and diagnosis_date.
	 */
	protected abstract int getItemLayoutId();

	/**
	 * Flips between 0 and 1, relabels the sort button and persists the choice, but it does not
	 * reload the list. The click handler set in init calls doSortList right afterwards.
	 */
	protected void reverseSortOption() {
		TextView tv = (TextView) findViewById(R.id.sortdate);

		if (mSortOption == 0) {
			mSortOption = 1;
			if (tv != null) {
				tv.setText(R.string.SortDateASC);
			}
		} else {
			mSortOption = 0;
			if (tv != null) {
				tv.setText(R.string.SortDateDESC);
			}
		}

		LitePreference.setInt(getContext(), "CUSTOMER_CRM_SORT",
				mSortOption);
	}

	/**
	 * Resorting is a full reload: refreshAdapter re-reads getDatabaseList, and MyComparator
	 * applies the current mSortOption.
	 */
	protected void doSortList() {
		refreshAdapter();
	}

	/**
	 * The order of steps matters here. clearFocus runs first so that the focus listener from
	 * loadImageManagement can save the caption for the current image. The listener is removed
	 * before the index returns to 0, so later focus changes save nothing until loadImageManagement
	 * installs it again.
	 */
	public void refreshAdapter() {
		Log.e("TAG", "refreshAdapter mCurrentShowImageIndex:"
				+ mCurrentShowImageIndex);

		TextView desciptionView = (TextView) findViewById(R.id.txt_description);
		desciptionView.clearFocus();
		desciptionView.setOnFocusChangeListener(null);

		mCurrentShowImageIndex = 0;

		if (mIsUseImageManagement) {
			loadImageManagement();
		} else {
			loadCrmDetails();
		}
	}

	/**
	 * Reads the EXIF ImageDescription tag, but only when the file content is detected as JPEG.
	 * Sanselan's value description wraps text in quotes, which are stripped; for example, "abc" (5
	 * characters) gives abc. A value of length 0 or 1 returns null, while a non-JPEG file, missing
	 * metadata or missing tag, or an error returns "".
	 */
	private String getJpegDescription(File objFile) {
		try {
			ByteSourceFile byteSourceFile = new ByteSourceFile(objFile);
			ImageFormat myExt = null;
			// guessFormat inspects the file's bytes rather than its extension.
			myExt = Sanselan.guessFormat(byteSourceFile);

			if (ImageFormat.IMAGE_FORMAT_JPEG.equals(myExt)) {
				try {
					JpegUtil jpegUtil = new JpegUtil(objFile);

					JpegImageMetadata metadata = jpegUtil.getJpegImageMetadata();
					if (metadata != null) {
						TiffField field = metadata
								.findEXIFValue(TiffConstants.EXIF_TAG_IMAGE_DESCRIPTION);
						if (field != null) {
							Log.e("TAG",
									"field:"
											+ field.getValueDescription());
							// strip the surrounding quotes of the value
							return field.getValueDescription().length() > 1 ? field
									.getValueDescription().substring(
											1,
											field.getValueDescription()
													.length() - 1) : null;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return "";
	}

	/**
	 * Non-JPEG images are first re-encoded in place as JPEG at quality 100, so that JpegUtil can
	 * write an EXIF caption. The caption is then written for both kinds of file.
	 */
	private void writeJpegDescription(File objFile, String desc) {
		try {
			ByteSourceFile byteSourceFile = new ByteSourceFile(objFile);
			ImageFormat myExt = null;
			myExt = Sanselan.guessFormat(byteSourceFile);

			if (ImageFormat.IMAGE_FORMAT_JPEG.equals(myExt)) {
			} else {
				// re-encode non-JPEG files as JPEG so the description can be written
				Bitmap bitmap = BitmapFactory.decodeFile(objFile.toString());
				// The whole JPEG is encoded into memory before the file is opened, because opening
				// a FileOutputStream on the same path truncates it.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

				try {
					byte[] bitmapdata = bos.toByteArray();
					bos.close();
					FileOutputStream fos;
					fos = new FileOutputStream(objFile);
					try {
						fos.write(bitmapdata);
						fos.flush();
					} finally {
						// The stream is closed even if write or flush throws; the surrounding
						// catch then only logs the error.
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Runs after the format branch whatever that branch did, including when it logged an
		// exception.
		JpegUtil jpegUtil = new JpegUtil(objFile);
		jpegUtil.edit(desc);
	}

	/**
	 * Restores the persisted sort order, wires the sort button and tab icons, binds the customer
	 * profile, and selects the diagnosis tab. setUseImageManagement(false) already reloads the
	 * list once before the final refreshAdapter call.
	 */
	public void init(final JSONObject customerInfo,
			final HashMap<String, String> groupNames) {
		mSortOption = LitePreference.getInt(getContext(),
				"CUSTOMER_CRM_SORT", 0);

		TextView tv = (TextView) findViewById(R.id.sortdate);

		if (mSortOption == 0) {
			if (tv != null)
				tv.setText(R.string.SortDateDESC);
		} else {
			if (tv != null)
				tv.setText(R.string.SortDateASC);
		}

		// The same view as tv, but used here without a null check, so the layout must contain
		// sortdate.
		TextView sortdate = (TextView) findViewById(R.id.sortdate);

		sortdate.setTextColor(Utils.getDefaultColor(getContext()));

		sortdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reverseSortOption();
				doSortList();
			}
		});

		Log.v("CUS", "init");
		// Must come before setCustomerInfo, because that method looks up the customer's group name
		// in mGroupNames.
		setGroupNames(groupNames);
		setCustomerInfo(customerInfo);
		setUseImageManagement(false);

		final ImageView crmView = (ImageView) findViewById(R.id.img_crm_detail);
		final ImageView imgManagementView = (ImageView) findViewById(R.id.img_crm_img_management);

		try {
			// When the customer's skin_type is 2 and the running type is 0, the image tab and five
			// diagnosis column headers are hidden. If skin_type is missing, the exception is
			// logged and those views keep their current visibility.
			int skinType = customerInfo.getInt("skin_type");

			if (ConnectActivity.getRunningType(getContext()) == 0) {
				imgManagementView
						.setVisibility(skinType == 2 ? View.GONE
								: View.VISIBLE);

				findViewById(R.id.header_pore).setVisibility(
						skinType == 2 ? View.GONE
								: View.VISIBLE);
				findViewById(R.id.header_melanin).setVisibility(
						skinType == 2 ? View.GONE
								: View.VISIBLE);
				findViewById(R.id.header_acne).setVisibility(
						skinType == 2 ? View.GONE
								: View.VISIBLE);
				findViewById(R.id.header_wrinkle)
						.setVisibility(
								skinType == 2 ? View.GONE
										: View.VISIBLE);
				findViewById(R.id.header_sensitivity).setVisibility(
						skinType == 2 ? View.GONE
								: View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Each tab icon switches the tab, which triggers a reload. On phones it also swaps the
		// highlight: the selected icon gets the bar background and the other one turns white.
		if (crmView != null) {
			crmView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setUseImageManagement(false);

					if (ConnectActivity.isPhone(getContext())) {
						imgManagementView.setBackgroundColor(Color.WHITE);
						crmView.setBackgroundResource(R.drawable.bg_select_bar_skin);
					}
				}
			});
		}

		if (imgManagementView != null) {
			imgManagementView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setUseImageManagement(true);

					if (ConnectActivity.isPhone(getContext())) {
						crmView.setBackgroundColor(Color.WHITE);

						imgManagementView
								.setBackgroundResource(R.drawable.bg_select_bar_skin);
					}

				}
			});
		}

		refreshAdapter();
	}

	/**
	 * Shows the diagnosis tab. It clears the image filter, hides the gallery buttons on tablets,
	 * and disables comparison until exactly two rows are checked. It then sorts the records and
	 * installs a new adapter.
	 */
	private void loadCrmDetails() {
		setFilterModeName(null);

		findViewById(R.id.layout_crm_detail).setVisibility(View.VISIBLE);
		if (!isPhoneMode) {
			findViewById(R.id.btn_viewer_led).setVisibility(View.GONE);
			findViewById(R.id.btn_take_picture).setVisibility(View.GONE);
			findViewById(R.id.btn_import).setVisibility(View.GONE);
			findViewById(R.id.btn_compare).setVisibility(View.GONE);
		}
		findViewById(R.id.btn_customer_compare_diagnosis).setEnabled(false);

		findViewById(R.id.layout_img_management).setVisibility(View.GONE);

		ListView listView = (ListView) findViewById(R.id.diagnosis_list);
		JSONArray array = null;

		// If this returns null, array.length() throws inside the try below, and the null array
		// goes on to the adapter.
		array = getDatabaseList();

		int userId = -1;

		Log.v("CK", "this : " + this + ", data : " + array);

		try {
			JSONObject[] objArray = new JSONObject[array.length()];
			for (int i = 0; i < array.length(); i++) {
				objArray[i] = array.getJSONObject(i);
			}

			// MyComparator compares diagnosis_date as strings, so the order is chronological only
			// when all dates share one fixed-width format.
			Arrays.sort(objArray, new MyComparator());

			array = new JSONArray();

			for (int i = 0; i < objArray.length; i++) {
				JSONObject obj = objArray[i];
				userId = Math.max(userId, obj.getInt("user_id"));
				array.put(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The diagnosis_empty view is passed along for the adapter to show when there are no rows.
		setAdapter(new JSONAdapter<JSONObject>(this.getContext(), array,
				listView, null, findViewById(R.id.diagnosis_empty)) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				final LayoutInflater inflater = LayoutInflater.from(this
						.getContext());
				Log.v("DATA", "position : " + position);
				// A recycled row skips inflation, so mGraphHeight is measured from the first row
				// that gets inflated.
				if (convertView == null) {
					convertView = inflater.inflate(getItemLayoutId(), null);

					View item = convertView
							.findViewById(R.id.diagnosis_item_cover);
					if (mGraphHeight <= 0) {
						ViewGroup.LayoutParams params = item.getLayoutParams();
						mGraphHeight = params.height;
						mGraphHeight -= 30;
					}
				}

				JSONObject data = getItem(position);

				// Listeners are reassigned on every bind, so a recycled row always acts on its
				// current position. A tap opens the diagnosis screen through the activity's
				// main-menu handler, passing the customer and the record as JSON strings.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = position;
						JSONObject obj = getItem(index);

						Intent intent = new Intent()
								.putExtra("USER_INFO",
										getCustomerInfo().toString())
								.putExtra("DIAGNOSIS", obj.toString());

						CustomerListActivity ca = (CustomerListActivity) getContext();
						ca.onMainMenuClick(
								ca.findViewById(R.id.main_menu_diagnosis),
								intent);
					}
				});

				// Flips CHECKED on the tapped record, then rescans every row to rebuild the
				// selection list. That list drives the delete button, the select-all checkbox and
				// the compare button.
				convertView.findViewById(R.id.diagnosis_check)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								boolean check = false;

								JSONObject obj = getItem(position);

								boolean isChecked = false;
								if (obj.has("CHECKED")) {
									try {
										isChecked = obj.getBoolean("CHECKED");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								check = !isChecked;

								try {
									obj.put("CHECKED", check);
								} catch (Exception e1) {
									e1.printStackTrace();
								}

								v.setSelected(check);

								ArrayList<JSONObject> selectedItem = new ArrayList<JSONObject>();
								// The variable is reused here as an "all rows checked" flag: any
								// row whose CHECKED is missing or false clears it.
								check = true;
								for (int i = 0; i < getAdapter().getCount(); i++) {
									JSONObject obj2 = getAdapter().getItem(i);
									boolean isChecked2 = false;
									if (obj2.has("CHECKED")) {
										try {
											isChecked2 = obj2
													.getBoolean("CHECKED");
											if (isChecked2) {
												updateDeleteButton(true);
												selectedItem.add(obj2);
											} else {
												check = false;
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										check = false;
									}
								}

								// This call settles the delete button's final state after the
								// per-item enabling inside the loop.
								updateDeleteButton(selectedItem.size() > 0);
								findViewById(R.id.diagnosis_all_check)
										.setSelected(check);

								// Comparison is cleared first and re-enabled only when exactly two
								// rows are checked and they share at least one item name.
								final View compareView = findViewById(R.id.btn_customer_compare_diagnosis);
								compareView.setEnabled(false);
								compareView.setOnClickListener(null);

								// Pairs each entry of the first diagnosis with every entry of the
								// same Name in the second. uItem holds the first record's Sebum_U
								// (index 0) and Sebum_T (index 1), and tItem holds the second
								// record's. Once both indexes are filled, they merge into one
								// "Sebum" object per side and reset. For example, first [Sebum_U
								// a, Sebum_T b, Pore c] and second [Pore d, Sebum_T e, Sebum_U f]
								// give LEFT [Sebum{U:a,T:b}, c] and RIGHT [Sebum{U:f,T:e}, d].
								if (selectedItem.size() == 2) {
									final JSONObject obj1 = selectedItem.get(0);
									final JSONObject obj2 = selectedItem.get(1);

									try {
										JSONArray arr1 = new JSONArray(
												obj1.getString("diagnosis_data"));
										JSONArray arr2 = new JSONArray(
												obj2.getString("diagnosis_data"));
										JSONArray equalList1 = new JSONArray();
										JSONArray equalList2 = new JSONArray();
										// index 0: Sebum_U, index 1: Sebum_T
										JSONObject[] uItem = new JSONObject[2];
										JSONObject[] tItem = new JSONObject[2];

										for (int i1 = 0; i1 < arr1.length(); i1++) {
											JSONObject o1 = arr1
													.getJSONObject(i1);

											for (int j = 0; j < arr2.length(); j++) {
												JSONObject o2 = arr2
														.getJSONObject(j);
												Log.v("DATA",
														"key : "
																+ o1.getString("Name"));
												if (o1.getString("Name").equals(
														o2.getString("Name"))) {
													if (o1.getString("Name")
															.equals("Sebum_U")) {
														uItem[0] = o1;
														tItem[0] = o2;

														if (uItem[1] != null) {
															JSONObject object = new JSONObject();
															object.put(
																	"Sebum_U",
																	uItem[0]);
															object.put(
																	"Sebum_T",
																	uItem[1]);
															object.put("Name",
																	"Sebum");
															equalList1
																	.put(object);

															object = new JSONObject();
															object.put(
																	"Sebum_U",
																	tItem[0]);
															object.put(
																	"Sebum_T",
																	tItem[1]);
															object.put("Name",
																	"Sebum");
															equalList2
																	.put(object);

															uItem[0] = null;
															uItem[1] = null;
															tItem[0] = null;
															tItem[1] = null;
														}
													} else if (o1
															.getString("Name")
															.equals("Sebum_T")) {
														uItem[1] = o1;
														tItem[1] = o2;

														if (uItem[0] != null) {
															JSONObject object = new JSONObject();
															object.put(
																	"Sebum_U",
																	uItem[0]);
															object.put(
																	"Sebum_T",
																	uItem[1]);
															object.put("Name",
																	"Sebum");
															equalList1
																	.put(object);

															object = new JSONObject();
															object.put(
																	"Sebum_U",
																	tItem[0]);
															object.put(
																	"Sebum_T",
																	tItem[1]);
															object.put("Name",
																	"Sebum");
															equalList2
																	.put(object);

															uItem[0] = null;
															uItem[1] = null;
															tItem[0] = null;
															tItem[1] = null;
														}
													} else {
														// A name that appears several times in the second
														// diagnosis adds one pair per occurrence.
														equalList1.put(o1);
														equalList2.put(o2);
													}
												}
											}
										}

										Log.v("DATA",
												"find equal, equalList : "
														+ equalList1
																.toString(4));

										// The payload is
										// {diagnosis_data:[{LEFT:[...],RIGHT:[...]}],
										// diagnosis_date:{LEFT,RIGHT}}. LEFT is the checked row
										// that comes first in the current sort order.
										if (equalList1.length() > 0) {
											final JSONObject info = new JSONObject();
											JSONArray diagnosis_data = new JSONArray();
											JSONObject o = new JSONObject();
											o.put("LEFT", equalList1);
											o.put("RIGHT", equalList2);
											diagnosis_data.put(o);
											info.put("diagnosis_data",
													diagnosis_data);

											JSONObject d = new JSONObject();
											d.put("LEFT",
													obj1.getString("diagnosis_date"));
											d.put("RIGHT",
													obj2.getString("diagnosis_date"));
											info.put("diagnosis_date", d);

											compareView.setEnabled(true);
											compareView
													.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(
																View v) {
															// The activity class is resolved by name through
															// ConnectActivity.getMyClass, and the payload
															// travels as the DIAGNOSIS extra alongside
															// USER_INFO.
															Intent intent = new Intent(
																	getContext(),
																	ConnectActivity
																			.getMyClass(
																					getContext(),
																					"CompareActivity"))
																	.putExtra(
																			"USER_INFO",
																			getCustomerInfo()
																					.toString())
																	.putExtra(
																			"DIAGNOSIS",
																			info.toString());

															getContext()
																	.startActivity(
																			intent);
														}
													});
										}
									} catch (Exception e) {
										Log.e("DATA", e.toString(), e);
									}
								}
							}
						});

				// Shows only the part of diagnosis_date before the first space. Any failure in
				// this block leaves the rest of the row unbound, but the row is still returned.
				try {
					setText(convertView, R.id.diagnosis_date,
							data.getString("diagnosis_date").split(" ")[0]);

					if (data.has("CHECKED")) {
						convertView
								.findViewById(R.id.diagnosis_check)
								.setSelected(data.getBoolean("CHECKED"));
					} else {
						convertView.findViewById(R.id.diagnosis_check)
								.setSelected(false);
					}

					// diagnosis_data is stored as a JSON string, so it is parsed again on every
					// bind before being handed to the subclass.
					JSONArray array = new JSONArray(
							data.getString("diagnosis_data"));

					decodeItem(convertView, array, mGraphHeight);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return convertView;
			}
		});
	}

	/**
	 * Writes the caption text into the EXIF data of the image at mCurrentShowImageIndex. It is
	 * called when the caption field loses focus, and does nothing when the gallery has no adapter
	 * or no items.
	 */
	private void saveDescription() {
		TextView desciptionView = (TextView) findViewById(R.id.txt_description);

		HListView listView = (HListView) findViewById(R.id.img_list);
		ImageListAdapter adapter = (ImageListAdapter) listView.getAdapter();
		if (adapter == null) {
			return;
		}

		if (adapter.getCount() == 0) {
			return;
		}

		Log.e("TAG", "saveDescription mCurrentShowImageIndex:"
				+ mCurrentShowImageIndex);
		// This relies on the index not yet having moved; refreshAdapter and the gallery click
		// handler both clear focus before changing it.
		JSONObject obj = adapter.getItem(mCurrentShowImageIndex);

		try {
			String imagePath = obj.getString("ImagePath");

			if (imagePath == null) {
				return;
			}

			File file = new File(getCustomerDirPath() + "/" + imagePath);

			String desc = desciptionView.getText().toString();

			writeJpegDescription(file, desc);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the label "<HairLoss> (<Front>)" from localized strings. getModeNameFromString
	 * matches this exact text, so the two must be built the same way.
	 */
	protected String getHairLossFrontString() {
		final Context context = getContext();
		String title = context.getString(R.string.HairLoss) + " ("
				+ context.getString(R.string.Front) + ")";

		return title;
	}

	protected String getHairLossTemporalString() {
		final Context context = getContext();
		String title = context.getString(R.string.HairLoss) + " ("
				+ context.getString(R.string.Temporal) + ")";

		return title;
	}

	/**
	 * Converts a localized label chosen in the filter dialog back to its internal mode name; for
	 * example, the CuticleStatus label maps to "Cuticle". "All" and any unknown text return null,
	 * which means no filter.
	 */
	private String getModeNameFromString(String imaStr) {
		if (getContext().getString(R.string.Pore).equals(imaStr)) {
			return "Pore";
		} else if (getContext().getString(R.string.Melanin).equals(imaStr)) {
			return "Melanin";
		} else if (getContext().getString(R.string.Acne).equals(imaStr)) {
			return "Acne";
		} else if (getContext().getString(R.string.Wrinkle).equals(imaStr)) {
			return "Wrinkle";
		} else if (getContext().getString(R.string.Sensitivity).equals(imaStr)) {
			return "Sensitivity";
		} else if (getHairLossFrontString().equals(imaStr)) {
			return "HairLossFront";
		} else if (getHairLossTemporalString().equals(imaStr)) {
			return "HairLossTemporal";
		} else if (getContext().getString(R.string.ScalpStatus).equals(imaStr)) {
			return "ScalpStatus";
		} else if (getContext().getString(R.string.HairDensity).equals(imaStr)) {
			return "HairDensity";
		} else if (getContext().getString(R.string.KeratinOfScalp).equals(
				imaStr)) {
			return "KeratinOfScalp";
		} else if (getContext().getString(R.string.ExposureOfScalp).equals(
				imaStr)) {
			return "ExposureOfScalp";
		} else if (getContext().getString(R.string.HairThickness)
				.equals(imaStr)) {
			return "HairThickness";
		} else if (getContext().getString(R.string.HairPoreStatus).equals(
				imaStr)) {
			return "HairPoreStatus";
		} else if (getContext().getString(R.string.CuticleStatus).equals(imaStr)) {
			return "Cuticle";
		} else {
			return null;
		}
	}

	/**
	 * Shows the gallery tab. It resets the caption and date, wires the filter, import and gallery
	 * handlers, and loads this customer's images for the current filter, dropping entries whose
	 * files are missing. The first image goes into the main view.
	 */
	private void loadImageManagement() {
		findViewById(R.id.layout_crm_detail).setVisibility(View.GONE);
		findViewById(R.id.layout_img_management).setVisibility(View.VISIBLE);

		TextView txtDate = (TextView) findViewById(R.id.txt_date);

		if (txtDate != null) {
			txtDate.setVisibility(View.GONE);
		}

		TextView descriptionView = (TextView) findViewById(R.id.txt_description);

		if (descriptionView != null) {
			descriptionView.setText("");
		}

		descriptionView = (TextView) findViewById(R.id.txt_description);
		// Losing focus is what commits an edited caption to the image file.
		descriptionView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.e("TAG", "onFocusChange hasFocus:" + hasFocus);
				Log.e("TAG", "onFocusChange mCurrentShowImageIndex:"
						+ mCurrentShowImageIndex);

				if (!hasFocus) {
					saveDescription();
				}
			}
		});

		// Stays disabled until loadMainImage finds an image path to read a caption from.
		descriptionView.setEnabled(false);

		final TextView filterView = (TextView) findViewById(R.id.btn_viewer_led);
		final View btnImport = findViewById(R.id.btn_import);
		View btnTakePicture = findViewById(R.id.btn_take_picture);
		// On tablets the gallery buttons are shown here; loadCrmDetails hides them again. On
		// phones their visibility is left unchanged.
		if (!isPhoneMode) {
			filterView.setVisibility(View.VISIBLE);
			btnTakePicture.setVisibility(View.VISIBLE);
			btnImport.setVisibility(View.VISIBLE);
			findViewById(R.id.btn_compare).setVisibility(View.VISIBLE);
		}

		if (getFilterModeName() == null) {
			filterView.setText(getResources().getString(R.string.All));
		} else {
			filterView.setText(getFilterDisplayString());
		}

		// The choices depend on the running type (0, 1 or 2). Picking one only changes the button
		// text; the filter takes effect when refreshFilter reads that text back.
		filterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] items = null;
				int runningType = ConnectActivity.getRunningType(getContext());
				if (runningType == 0) {
					items = new String[] {
							getResources().getString(R.string.All),
							getResources().getString(R.string.Pore),
							getResources().getString(R.string.Melanin),
							getResources().getString(R.string.Acne),
							getResources().getString(R.string.Wrinkle),
							getResources().getString(R.string.Sensitivity), };
				} else if (runningType == 1) {
					items = new String[] {
							getResources().getString(R.string.All),
							getHairLossFrontString(),
							getHairLossTemporalString(),
							getResources().getString(R.string.ScalpStatus),
							getResources().getString(R.string.HairDensity),
							getResources().getString(R.string.KeratinOfScalp),
							getResources().getString(R.string.ExposureOfScalp),
							getResources().getString(R.string.HairThickness),
							getResources().getString(R.string.HairPoreStatus), };
				} else if (runningType == 2) {
					items = new String[] {
							getResources().getString(R.string.All),
							getHairLossFrontString(),
							getHairLossTemporalString(),
							getResources().getString(R.string.HairPoreStatus),
							getResources().getString(R.string.HairThickness),
							getResources().getString(R.string.CuticleStatus), };
				}

				AramDialog
						.getInstance()
						.showDialog(
								new AlertDialog.Builder(getContext())
										.setItems(
												items,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														AlertDialog aler = (AlertDialog) dialog;
														ListView list = aler
																.getListView();
														// The chosen label is read back from the dialog's
														// own list adapter rather than from items.
														String result = (String) list
																.getAdapter()
																.getItem(which);
														TextView tv = (TextView) findViewById(R.id.btn_viewer_led);
														tv.setText(result);
													}

												}).create());
			}
		});

		// Opens the system image picker with request code 100. The result is delivered to the host
		// Activity's onActivityResult, so the context must be an Activity.
		if (btnImport != null) {
			btnImport.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent()
							.setAction(Intent.ACTION_PICK)
							.setData(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

					intent.resolveActivity(getContext().getPackageManager());

					((Activity) getContext()).startActivityForResult(intent,
							100);
				}
			});
		}

		// Resets the gallery controls: capture icon hidden, capture tap disabled, and compare and
		// delete off until images are checked.
		updateButton();

		showCaptureIcon(false);
		activeCameraCaptureBtn(false);
		updateCompareButton(false);
		updateDeleteButton(false);

		final HListView listView = (HListView) findViewById(R.id.img_list);
		JSONObject userInfo = getCustomerInfo();
		ArrayList<JSONObject> list = null;

		// If getImageList throws, the exception is logged and list stays null.
		try {
			list = DBHelper.getImageList(getContext(),
					userInfo.getInt("user_id"), getFilterModeName());

			list = filteringDeleteFile(list);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// After refreshAdapter the index is 0, so the first image is shown, or the empty
		// placeholder when nothing is left.
		if (mCurrentShowImageIndex >= 0 && mCurrentShowImageIndex < list.size()) {
			loadMainImage(list.get(mCurrentShowImageIndex));
		} else {
			loadMainImage(null);
		}

		final ImageListAdapter adapter = new ImageListAdapter(getContext(),
				android.R.layout.simple_list_item_1, android.R.id.text1, list,
				listView);

		// Records each scroll state in mScrollState. When scrolling settles, the listener removes
		// itself and registers itself again.
		listView.setOnScrollStateChangedListener(new HListView.OnScrollStateChangedListener() {

			@Override
			public void onScrollStateChanged(HListView.OnScrollStateChangedListener.ScrollState scrollState) {
				mScrollState = scrollState;

				if (mScrollState == HListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE) {
					listView.setOnScrollStateChangedListener(null);
					listView.setOnScrollStateChangedListener(this);
				}
			}
		});

		listView.setAdapter(adapter);
		// A gallery tap clears caption focus first, so the old image's caption is saved under the
		// old index. It then moves the highlight, updates mCurrentShowImageIndex and loads the new
		// image with its date.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView descriptionView = (TextView) findViewById(R.id.txt_description);
				descriptionView.clearFocus();

				ImageListAdapter adapter = (ImageListAdapter) parent
						.getAdapter();

				HListView imgList = (HListView) parent;
				int firstIndex = imgList.getFirstVisiblePosition();
				int count = imgList.getChildCount();
				// The old highlight is cleared only if its row is on screen; the child index is
				// the position minus the first visible position. For example, first 3, count 5 and
				// current 5 give child 2. Position first+count passes this check, but getChildAt
				// then returns null, which the null check covers.
				if (firstIndex <= mCurrentShowImageIndex
						&& (count + firstIndex) >= mCurrentShowImageIndex) {
					View removeBgView = imgList
							.getChildAt(mCurrentShowImageIndex - firstIndex);

					if (removeBgView != null) {
						removeBgView.findViewById(R.id.img).setBackgroundColor(
								Color.TRANSPARENT);
					}
				}

				view.findViewById(R.id.img).setBackgroundResource(
						R.drawable.bg_select_img_skin);

				mCurrentShowImageIndex = position;

				JSONObject obj = adapter.getItem(position);

				loadMainImage(obj);

				TextView txtDate = (TextView) findViewById(R.id.txt_date);
				try {
					txtDate.setVisibility(View.VISIBLE);
					txtDate.setText(obj.getString("DateTime"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		// A long press offers deletion by the entry's "Id" and reloads the gallery after a delete.
		// Images flagged IsDiagImage get a disabled OK button.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View picturView, int position, long id) {
				ImageListAdapter adapter = (ImageListAdapter) parent
						.getAdapter();

				final JSONObject jsonObj = adapter.getItem(position);

				Log.e("TAG", "jsonObj:" + jsonObj);

				AlertDialog dialog = new AlertDialog.Builder(getContext())
						.setMessage(R.string.DeleteProcess)
						.setPositiveButton(R.string.OK,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										try {
											int id = jsonObj.getInt("Id");
											DBHelper.deleteImageManagement(
													getContext(), id);

											refreshAdapter();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								})

						.setNegativeButton(R.string.Cancel, null).create();

				AramDialog.getInstance().showDialog(dialog);

				try {
					// images taken by a diagnosis cannot be deleted here
					if (jsonObj.getBoolean("IsDiagImage")) {
						// An AlertDialog's buttons exist only once the dialog has been created, so
						// they are looked up after showDialog, and the result is null-checked.
						Button btnPositive = dialog
								.getButton(DialogInterface.BUTTON_POSITIVE);
						if (btnPositive != null)
							btnPositive.setEnabled(false);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Returns false, leaving the long-press event unconsumed.
				return false;
			}
		});
	}

	/**
	 * Keeps only entries whose file exists under the customer directory, in their original order.
	 * An entry without ImagePath throws, is logged, and is dropped.
	 */
	private ArrayList<JSONObject> filteringDeleteFile(
			ArrayList<JSONObject> imageList) {
		ArrayList<JSONObject> resultList = new ArrayList<JSONObject>();

		for (int i = 0; i < imageList.size(); i++) {
			JSONObject object = imageList.get(i);
			try {
				File imgFile = new File(
						getCustomerDirPath() + "/"
								+ object.getString("ImagePath"));
				if (imgFile.exists()) {
					resultList.add(object);
				}
			} catch (Exception e1) {
				Log.v("CUS", e1.getMessage());
			}
		}

		return resultList;
	}

	/**
	 * Lets the host commit a pending caption edit, because losing focus triggers saveDescription.
	 */
	public void doDescriptionViewClearFocus() {
		TextView tv = ((TextView) findViewById(R.id.txt_description));
		if (tv != null) {
			tv.clearFocus();
		}
	}

	/**
	 * When active, tapping the main image shows a TakePicture toast; when inactive, the tap
	 * handler is removed.
	 */
	private void activeCameraCaptureBtn(boolean active) {
		View view = findViewById(R.id.bg_image);
		if (active) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(
							getContext(),
							getResources().getString(R.string.TakePicture),
							Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			view.setOnClickListener(null);
		}
	}

	/**
	 * Take-picture and import are enabled only when a specific mode filter is selected, not "All".
	 */
	public void updateButton() {
		View btnTakePicture = findViewById(R.id.btn_take_picture);
		View btnImport = findViewById(R.id.btn_import);

		if (getFilterModeName() == null) {
			btnTakePicture.setEnabled(false);
			btnTakePicture.setClickable(false);
			btnImport.setEnabled(false);
			btnImport.setClickable(false);
		} else {
			btnTakePicture.setEnabled(true);
			btnTakePicture.setClickable(true);
			btnImport.setEnabled(true);
			btnImport.setClickable(true);
		}
	}

	/**
	 * The click handler exists only while the button is enabled; disabling it also removes the
	 * handler.
	 */
	private void updateCompareButton(boolean active) {
		View view = findViewById(R.id.btn_compare);
		if (view != null) {
			view.setEnabled(active);

			if (active) {
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						doCompare();
					}
				});
			} else {
				view.setOnClickListener(null);
			}
		}
	}

	/**
	 * Compares whichever gallery images are checked, in the order sortImageManagement gives them.
	 */
	private void doCompare() {
		HListView listView = (HListView) findViewById(R.id.img_list);
		ImageListAdapter adapter = (ImageListAdapter) listView.getAdapter();
		ArrayList<JSONObject> selectList = adapter.getSelectedList();
		Log.i("TEST", "selectList item size : " + selectList.size());
		showCompareLayout(selectList);
	}

	/**
	 * Serves both tabs. In the gallery tab a click goes to doDelete. In the diagnosis tab it asks
	 * for confirmation, deletes every row with CHECKED true by diagnosis_id, disables the
	 * selection buttons, asks the activity to refresh its data, and re-runs init to reload this
	 * view.
	 */
	private void updateDeleteButton(boolean active) {
		View view = findViewById(R.id.btn_customer_delete_diagnosis);
		if (view != null) {
			view.setEnabled(active);

			if (active) {
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mIsUseImageManagement) {
							doDelete();
						} else {
							AramDialog
									.getInstance()
									.showDialog(
											new AlertDialog.Builder(getContext())
													.setMessage(
															R.string.DeleteProcess)
													.setPositiveButton(
															R.string.OK,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	for (int i = 0; i < mAdapter
																			.getCount(); i++) {
																		JSONObject obj = mAdapter
																				.getItem(i);
																		if (obj.has("CHECKED")) {
																			try {
																				if (obj.getBoolean("CHECKED")) {
																					DBHelper.deleteSkinDiagnosis(
																							getContext(),
																							obj.getInt("diagnosis_id"));
																				}
																			} catch (Exception e) {
																				e.printStackTrace();
																			}
																		}
																	}

																	findViewById(
																			R.id.diagnosis_all_check)
																			.setEnabled(
																					false);
																	findViewById(
																			R.id.btn_customer_delete_diagnosis)
																			.setEnabled(
																					false);
																	findViewById(
																			R.id.btn_customer_compare_diagnosis)
																			.setEnabled(
																					false);

																	CustomerListActivity cla = (CustomerListActivity) getContext();
																	cla.notifyDataset();

																	// Re-running init re-reads the saved sort order and
																	// re-wires every listener before reloading.
																	init(mCustomerInfo,
																			mGroupNames);
																}
															})

													.setNegativeButton(
															R.string.Cancel,
															null).create());
						}
					}
				});
			} else {
				view.setOnClickListener(null);
			}
		}
	}

	private void doDelete() {
		HListView listView = (HListView) findViewById(R.id.img_list);
		ImageListAdapter adapter = (ImageListAdapter) listView.getAdapter();
		Iterator<JSONObject> objs = adapter.getSelectedList().iterator();

		while (objs.hasNext()) {
			Log.i("TEST", "doDelete, select item : " + objs.next().toString());
		}
	}

	private void showCaptureIcon(boolean show) {
		View iv = findViewById(R.id.zone_capture_image);

		if (show) {
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}
	}

	/**
	 * A null entry shows the placeholder and clears the date; txt_date must exist for this path.
	 * Otherwise the image is decoded on an AsyncTask, while the caption is read from EXIF
	 * synchronously on the calling thread and the caption field is enabled.
	 */
	private void loadMainImage(JSONObject obj) {
		long startTime = Calendar.getInstance().getTimeInMillis();

		ImageView imageView = (ImageView) findViewById(R.id.bg_image);
		TextView txtDate = (TextView) findViewById(R.id.txt_date);

		if (obj == null) {
			if (imageView != null) {
				imageView.setImageResource(R.drawable.empty_img);
			}
			txtDate.setText("");
			return;
		}

		AsyncTask<JSONObject, Object, Object[]> task = new AsyncTask<JSONObject, Object, Object[]>() {
			@Override
			protected Object[] doInBackground(JSONObject... params) {
				try {
					final JSONObject obj = params[0];

					final ImageView imageView = (ImageView) findViewById(R.id.bg_image);

					if (imageView != null) {
						String modeName = obj.getString("Name");
						String imagePath = obj.getString("ImagePath");

						final File file = new File(getCustomerDirPath() + "/"
								+ imagePath);

						if (file.exists()) {
							// If layout has not run yet, an unspecified measure gives a height to
							// scale against.
							int viewHeight = imageView.getHeight();
							if (viewHeight <= 0) {
								imageView.measure(MeasureSpec.UNSPECIFIED,
										MeasureSpec.UNSPECIFIED);
								viewHeight = imageView.getMeasuredHeight();
							}
							BitmapFactory.Options o = new BitmapFactory.Options();
							// A bounds-only decode fills outWidth and outHeight without allocating
							// pixels.
							o.inJustDecodeBounds = true;

							final String path = file.getAbsolutePath();

							Utils.decodeFile(path, o);

							float gab = o.outHeight / (float) viewHeight;

							// The sample size is the truncated ratio of image height to view
							// height; for example, 1944 / 600 = 3.24 gives 3. A view taller than
							// the image gives 1.
							int size = 1;

							if (viewHeight > o.outHeight) {
								size = 1;
							} else {
								size = (int)gab;
							}
							BitmapFactory.Options option = new BitmapFactory.Options();
							option.inSampleSize = size;

							Bitmap bitmap = null;

							bitmap = Utils.decodeFile(path, option);

							// A two-element result means bitmap plus date; a single element means
							// a placeholder resource id for a missing file.
							return new Object[] { bitmap,
									obj.getString("DateTime") };
						} else {
							// This placeholder case has no date, so txt_date is left unchanged.
							return new Object[] { getGuideImageResourceId(modeName) };
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Object[] result) {
				// Runs on the UI thread. A null result, from an exception or a missing bg_image
				// view, changes nothing.
				if (result != null) {
					ImageView imageView = (ImageView) findViewById(R.id.bg_image);
					TextView txtDate = (TextView) findViewById(R.id.txt_date);

					// a single element is a guide image resource id
					if (result.length == 1) {
						imageView.setImageResource((Integer) result[0]);
					} else {
						Bitmap bm = (Bitmap) result[0];
						String date = (String) result[1];

						imageView.setImageBitmap(bm);

						if (txtDate != null) {
							txtDate.setVisibility(View.VISIBLE);
							txtDate.setText(date);
						}
					}
				}
			}
		};

		task.execute(obj);

		try {
			TextView descriptionView = null;
			String imagePath = obj.getString("ImagePath");

			// An empty path leaves the caption field disabled and skips the timing log.
			if (TextUtils.isEmpty(imagePath)) {
				return;
			}

			File file = new File(getCustomerDirPath() + "/" + imagePath);

			Log.e("TAG", "file path:" + file.getAbsolutePath());
			Log.e("TAG", "file desc:" + getJpegDescription(file));

			descriptionView = (TextView) findViewById(R.id.txt_description);
			descriptionView.setText(getJpegDescription(file));
			descriptionView.setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		long endTime = Calendar.getInstance().getTimeInMillis();

		Log.v("TIME", "loadMainImage, time : " + (endTime - startTime));
	}

	/**
	 * Maps the current filter's internal mode name to a localized label. Sebum_T and Sebum_U both
	 * show Sebum, and any unlisted name is returned unchanged (null for no filter).
	 */
	private String getFilterDisplayString() {
		if ("Acne".equals(getFilterModeName())) {
			return getResources().getString(R.string.Acne);
		} else if ("Hydration".equals(getFilterModeName())) {
			return getResources().getString(R.string.Hydration);
		} else if ("Wrinkle".equals(getFilterModeName())) {
			return getResources().getString(R.string.Wrinkle);
		} else if ("Melanin".equals(getFilterModeName())) {
			return getResources().getString(R.string.Melanin);
		} else if ("Pore".equals(getFilterModeName())) {
			return getResources().getString(R.string.Pore);
		} else if ("Sebum_T".equals(getFilterModeName())) {
			return getResources().getString(R.string.Sebum);
		} else if ("Sebum_U".equals(getFilterModeName())) {
			return getResources().getString(R.string.Sebum);
		} else if ("Sensitivity".equals(getFilterModeName())) {
			return getResources().getString(R.string.Sensitivity);
		} else if ("ExposureOfScalp".equals(getFilterModeName())) {
			return getResources().getString(R.string.ExposureOfScalp);
		} else if ("Cuticle".equals(getFilterModeName())) {
			return getResources().getString(R.string.CuticleStatus);
		} else if ("HairDensity".equals(getFilterModeName())) {
			return getResources().getString(R.string.HairDensity);
		} else if ("HairLoss".equals(getFilterModeName())) {
			return getResources().getString(R.string.HairLoss);
		} else if ("HairLossFront".equals(getFilterModeName())) {
			return getHairLossFrontString();
		} else if ("HairLossTemporal".equals(getFilterModeName())) {
			return getHairLossTemporalString();
		} else if ("HairPoreStatus".equals(getFilterModeName())) {
			return getResources().getString(R.string.HairPoreStatus);
		} else if ("HairThickness".equals(getFilterModeName())) {
			return getResources().getString(R.string.HairThickness);
		} else if ("KeratinOfScalp".equals(getFilterModeName())) {
			return getResources().getString(R.string.KeratinOfScalp);
		} else if ("ScalpStatus".equals(getFilterModeName())) {
			return getResources().getString(R.string.ScalpStatus);
		} else {
			return getFilterModeName();
		}
	}

	/**
	 * Same mapping as the no-argument version, but for any mode name; it is used to label gallery
	 * items and compare panes.
	 */
	private String getFilterDisplayString(String modeName) {
		if ("Acne".equals(modeName)) {
			return getResources().getString(R.string.Acne);
		} else if ("Hydration".equals(modeName)) {
			return getResources().getString(R.string.Hydration);
		} else if ("Wrinkle".equals(modeName)) {
			return getResources().getString(R.string.Wrinkle);
		} else if ("Melanin".equals(modeName)) {
			return getResources().getString(R.string.Melanin);
		} else if ("Pore".equals(modeName)) {
			return getResources().getString(R.string.Pore);
		} else if ("Sebum_T".equals(modeName)) {
			return getResources().getString(R.string.Sebum);
		} else if ("Sebum_U".equals(modeName)) {
			return getResources().getString(R.string.Sebum);
		} else if ("Sensitivity".equals(modeName)) {
			return getResources().getString(R.string.Sensitivity);
		} else if ("ExposureOfScalp".equals(modeName)) {
			return getResources().getString(R.string.ExposureOfScalp);
		} else if ("Cuticle".equals(modeName)) {
			return getResources().getString(R.string.CuticleStatus);
		} else if ("HairDensity".equals(modeName)) {
			return getResources().getString(R.string.HairDensity);
		} else if ("HairLoss".equals(modeName)) {
			return getResources().getString(R.string.HairLoss);
		} else if ("HairLossFront".equals(modeName)) {
			return getHairLossFrontString();
		} else if ("HairLossTemporal".equals(modeName)) {
			return getHairLossTemporalString();
		} else if ("HairPoreStatus".equals(modeName)) {
			return getResources().getString(R.string.HairPoreStatus);
		} else if ("HairThickness".equals(modeName)) {
			return getResources().getString(R.string.HairThickness);
		} else if ("KeratinOfScalp".equals(modeName)) {
			return getResources().getString(R.string.KeratinOfScalp);
		} else if ("ScalpStatus".equals(modeName)) {
			return getResources().getString(R.string.ScalpStatus);
		} else {
			return modeName;
		}
	}

	public boolean isUseImageManagement() {
		return mIsUseImageManagement;
	}

	/**
	 * The flag is set before refreshAdapter, which reads it to decide which tab to load. The
	 * diagnosis delete and compare buttons are hidden in the gallery tab.
	 */
	protected void setUseImageManagement(boolean useImageManagement) {
		mIsUseImageManagement = useImageManagement;

		ImageView crmView = (ImageView) findViewById(R.id.img_crm_detail);
		ImageView imgManagementView = (ImageView) findViewById(R.id.img_crm_img_management);
		if (useImageManagement) {
			findViewById(R.id.btn_customer_delete_diagnosis).setVisibility(
					View.GONE);
			findViewById(R.id.btn_customer_compare_diagnosis).setVisibility(
					View.GONE);
		} else {
			findViewById(R.id.btn_customer_delete_diagnosis).setVisibility(
					View.VISIBLE);
			findViewById(R.id.btn_customer_compare_diagnosis).setVisibility(
					View.VISIBLE);
		}

		crmView.setSelected(!useImageManagement);
		imgManagementView.setSelected(useImageManagement);
		refreshAdapter();
	}

	/**
	 * Only keeps a reference; the select-all and delete handlers read rows through it.
	 */
	protected void setAdapter(JSONAdapter<JSONObject> adapter) {
		mAdapter = adapter;
	}

	protected JSONAdapter<JSONObject> getAdapter() {
		return mAdapter;
	}

	protected void setText(int resId, String text) {
		TextView tv = (TextView) findViewById(resId);
		if (tv != null)
			tv.setText(text);
	}

	/**
	 * Handles the ids registered in setCustomerInfo. The cast to CustomerListActivity happens
	 * before the switch, so every click requires that host.
	 */
	@Override
	public void onClick(View v) {
		Log.v("CUS", "onClick, v : " + v);

		CustomerListActivity ca = (CustomerListActivity) getContext();

		switch (v.getId()) {
		case R.id.back_to_customer_list:
			((Activity) getContext()).onBackPressed();
			break;
		case R.id.btn_start_diagnosis:
			ca.onMainMenuClick(
					ca.findViewById(R.id.main_menu_diagnosis),
					new Intent().putExtra("USER_INFO",
							mCustomerInfo.toString()));
			break;
		// Selects or clears all rows by writing CHECKED to every item, then invalidates the
		// adapter so each row rebinds its checkbox from the data.
		case R.id.diagnosis_all_check: {
			boolean check = !v.isSelected();
			v.setSelected(check);
			updateDeleteButton(check);

			for (int i = 0; i < mAdapter.getCount(); i++) {
				JSONObject obj = mAdapter.getItem(i);
				try {
					obj.put("CHECKED", check);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			mAdapter.notifyDataSetInvalidated();
		}
			break;
		// Opens the customer editor with request code 3, passing the current customer as JSON.
		case R.id.ic_action_customer_edit:
			ca.startActivityForResult(new Intent(getContext(),
					WakeLockActivity.getMyClass(getContext(),
							"NewCustomerActivity"))
					.putExtra("CUSTOMER_INFO", mCustomerInfo.toString()),
					3);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the image compare view. More than two images use the four-pane layout compare_layout4,
	 * and otherwise the two-pane compare_layout is used. The main menu (on tablets) and the pager
	 * are hidden while it is open, and the key listener is registered so key presses are consumed.
	 */
	private void showCompareLayout(ArrayList<JSONObject> selectList) {
		Log.v("CUS", "showCompareLayout");

		CameraData.getInstance().setKeyListener(mKeyListener);

		sortImageManagement(selectList);

		final CustomerListActivity activity = (CustomerListActivity) getContext();

		if (!isPhoneMode) {
			activity.getMainMenuView().setVisibility(View.GONE);
		}

		if (activity.getCustomerLayout().findViewById(R.id.pager_container) != null) {
			activity.getCustomerLayout()
					.findViewById(R.id.pager_container).setVisibility(View.INVISIBLE);
		}

		hideActionMenu();

		View v = null;

		if (selectList.size() > 2) {
			// show 4 screen compare view
			v = activity.getCustomerLayout().findViewById(
					R.id.compare_layout4);
			// The close button's tag records which layout to hide, so a single close handler
			// serves both layouts.
			v.findViewById(R.id.btn_close).setTag(
					Integer.valueOf(R.id.compare_layout4));
		} else {
			v = activity.getCustomerLayout().findViewById(
					R.id.compare_layout);
			v.findViewById(R.id.btn_close).setTag(
					Integer.valueOf(R.id.compare_layout));
		}

		v.setVisibility(View.VISIBLE);

		((TextView) v.findViewById(R.id.compare_mode_title))
				.setText(getContext().getString(R.string.Compare));

		View closeButton = v.findViewById(R.id.btn_close);

		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unregisters the key listener and restores the menu and pager that opening the
				// compare view hid.
				CameraData.getInstance().removeKeyListener(mKeyListener);

				Log.v("CUS", "btn_close clicked");

				activity.getCustomerLayout()
						.findViewById(((Integer) v.getTag()).intValue())
						.setVisibility(View.GONE);
				activity.getMainMenuView().setVisibility(View.VISIBLE);

				if (activity.getCustomerLayout().findViewById(R.id.pager_container) != null) {
					activity.getCustomerLayout()
							.findViewById(R.id.pager_container).setVisibility(View.VISIBLE);
				}
			}
		});

		// All panes start hidden, and only as many are shown as there are selected images. Phones
		// list two panes, which matches the phone's exact-two selection rule.
		int[] normalCompareItemsId;
		if (isPhoneMode) {
			normalCompareItemsId = new int[] { R.id.compare_customer_first,
					R.id.compare_customer_second };
		} else {
			normalCompareItemsId = new int[] { R.id.compare_customer_first,
					R.id.compare_customer_second, R.id.compare_customer_third,
					R.id.compare_customer_fourth };
		}

		// all hide
		for (int i : normalCompareItemsId) {
			View first = v.findViewById(i);
			if (first != null)
				first.setVisibility(View.INVISIBLE);
		}

		// Pane i shows the i-th image after sorting, newest first. Positions past the fourth match
		// no pane.
		for (int i = 0; i < selectList.size(); i++) {
			JSONObject obj = selectList.get(i);

			try {
				String imagePath = obj.getString("ImagePath");

				String path = getCustomerDirPath() + "/" + imagePath;

				View group = null;
				ImageView iView = null;
				TextView dateView = null;
				TextView modeName = null;

				if (i == 0) {
					group = v.findViewById(R.id.compare_customer_first);
					iView = (ImageView) v
							.findViewById(R.id.compare_image_customer_first);
					dateView = (TextView) v
							.findViewById(R.id.customer_title_first);
					modeName = (TextView) v
							.findViewById(R.id.customer_modename_first);
				} else if (i == 1) {
					group = v.findViewById(R.id.compare_customer_second);
					iView = (ImageView) v
							.findViewById(R.id.compare_image_customer_second);
					dateView = (TextView) v
							.findViewById(R.id.customer_title_second);
					modeName = (TextView) v
							.findViewById(R.id.customer_modename_second);
				} else if (i == 2) {
					group = v.findViewById(R.id.compare_customer_third);
					iView = (ImageView) v
							.findViewById(R.id.compare_image_customer_third);
					dateView = (TextView) v
							.findViewById(R.id.customer_title_third);
					modeName = (TextView) v
							.findViewById(R.id.customer_modename_third);
				} else if (i == 3) {
					group = v.findViewById(R.id.compare_customer_fourth);
					iView = (ImageView) v
							.findViewById(R.id.compare_image_customer_fourth);
					dateView = (TextView) v
							.findViewById(R.id.customer_title_fourth);
					modeName = (TextView) v
							.findViewById(R.id.customer_modename_fourth);
				}

				group.setVisibility(View.VISIBLE);
				iView.setImageBitmap(Utils.decodeFile(path));
				dateView.setText(obj.getString("DateTime"));
				modeName.setText(getFilterDisplayString(obj.getString("Name")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Orders entries newest DateTime first; entries with the same time are ordered by ascending
	 * Utils.getModeNameIndex of their Name. If a value is missing or cannot be parsed, the
	 * comparator logs it and treats the pair as equal.
	 */
	private void sortImageManagement(ArrayList<JSONObject> list) {
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				try {
					String dateStr1 = lhs.getString("DateTime");
					String dateStr2 = rhs.getString("DateTime");

					Date date1 = dateFormat.parse(dateStr1);
					Date date2 = dateFormat.parse(dateStr2);

					if (date1.getTime() > date2.getTime()) {
						return -1;
					} else if (date1.getTime() == date2.getTime()) {
						int index1 = Utils
								.getModeNameIndex(lhs.getString("Name"));
						int index2 = Utils
								.getModeNameIndex(rhs.getString("Name"));

						if (index1 > index2) {
							return 1;
						} else if (index1 == index2) {
							return 0;
						} else {
							return -1;
						}
					} else {
						return 1;
					}

				} catch (Exception e) {
					Log.e("CUS", "getImageList sort>>" + e.toString());
				}

				return 0;
			}
		});
	}

	/**
	 * Finds the action menu inside the active tab. If it is visible, it is hidden. Otherwise each
	 * TextView child is copied into a PopupMenu item, disabled ones are tinted grey, and choosing
	 * an item calls performClick on the original view so the same handler runs. Children that are
	 * not TextViews are skipped.
	 */
	public void toggleActionMenu(Context context, View anchor) {
		View parent = null;

		if (mIsUseImageManagement) {
			parent = findViewById(R.id.layout_img_management);
		} else {
			parent = findViewById(R.id.layout_crm_detail);
		}

		final ViewGroup actionMenu = (ViewGroup) parent
				.findViewById(R.id.action_menu_group);

		Log.v("TT", "call toggleAction, mIsUseImageManagement : "
				+ mIsUseImageManagement + ", parent : " + parent
				+ ", actionMenu : " + actionMenu);

		if (actionMenu != null) {
			Log.v("AC", "actionMenu : " + actionMenu + ", isShown : "
					+ actionMenu.isShown());
			if (actionMenu.isShown()) {
				actionMenu.setVisibility(View.GONE);
			} else {
				final PopupMenu popMenu = new PopupMenu(context, anchor);
				final Menu menu = popMenu.getMenu();

				for (int i = 0; i < actionMenu.getChildCount(); i++) {
					final View v = actionMenu.getChildAt(i);

					if (v instanceof TextView) {
						final TextView tv = (TextView) v;

						SpannableString word = new SpannableString(tv.getText());
						word.setSpan(v.isEnabled() ? new ForegroundColorSpan(
								tv.getTextColors().getDefaultColor())
								: new ForegroundColorSpan(Color.rgb(156, 156,
										156)), 0, word.length(), 0);

						MenuItem item = menu.add(word);
						item.setEnabled(tv.isEnabled());
						item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {
								tv.performClick();
								return false;
							}

						});
					}
				}
				popMenu.show();
			}
		}
	}

	/**
	 * Searches the whole layout and takes the first action_menu_group found, unlike
	 * toggleActionMenu, which looks inside the active tab.
	 */
	private void hideActionMenu() {
		View actionMenu = findViewById(R.id.action_menu_group);
		if (actionMenu != null) {
			actionMenu.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the customer and fills the profile fields. All reads share one try block, so a
	 * missing key such as "memo" stops the fields after it, including the profile picture and skin
	 * type, from being filled. The buttons are still enabled or disabled at the end.
	 */
	protected void setCustomerInfo(JSONObject obj) {
		Log.v("CUS", "setCustimerINfo, findViewById(R.id.btn_start_diagnosis) : " + findViewById(R.id.btn_start_diagnosis));
		Log.v("CUS", "customer info: " + obj.toString());

		mCustomerInfo = obj;

		View v = findViewById(R.id.ic_action_customer_edit);
		if (v != null) {
			v.setOnClickListener(this);
		}

		findViewById(R.id.btn_start_diagnosis).setOnClickListener(this);
		findViewById(R.id.back_to_customer_list).setOnClickListener(this);
		findViewById(R.id.diagnosis_all_check).setOnClickListener(this);
		findViewById(R.id.btn_customer_delete_diagnosis).setOnClickListener(
				this);

		try {
			String gender = obj.getString("gender");
			// Gender "1" shows the female label and any other value the male label. The default
			// picture below instead treats "0" as male and anything else as female.
			setText(R.id.customer_info_gender, getContext()
					.getString(
							"1".equals(gender) ? R.string.GenderFemale
									: R.string.GenderMale));
			setText(R.id.user_info_name, obj.getString("name"));
			setText(R.id.customer_info_age,
					Utils.getAgeUnit(getContext(), obj.getString("age")));
			setText(R.id.customer_info_email, obj.getString("email"));

			if (obj.has("registered_date")) {
				setText(R.id.customer_info_regdate,
						obj.getString("registered_date").split(" ")[0]);
			} else {
				setText(R.id.customer_info_regdate, "");
			}

			// Both a missing group_id and an id with no or empty name show the unassigned-group
			// label.
			if (obj.has("group_id")) {
				String groupName = mGroupNames.get(obj.getString("group_id"));
				setText(
						R.id.customer_info_group,
						TextUtils.isEmpty(groupName) ? getContext().getString(
								R.string.UnassignedGroup) : groupName);
			} else {
				setText(R.id.customer_info_group,
						getContext().getString(R.string.UnassignedGroup));
			}

			setText(R.id.customer_info_memo, obj.getString("memo"));

			String profileImagePath = obj.getString("profile_image_path");

			ImageView defaultProfileImage = null;
			
			// Phones show the picture in user_info_picture; tablets use the edit button's image.
			if (ConnectActivity.isPhone(getContext())) {
				defaultProfileImage = (ImageView) findViewById(R.id.user_info_picture);
			} 
			else {
				defaultProfileImage = (ImageView) findViewById(R.id.ic_action_customer_edit);
			}

			if (defaultProfileImage != null) {
				if (!TextUtils.isEmpty(profileImagePath)) {
					defaultProfileImage.setImageBitmap(Utils
							.decodeFile(profileImagePath));
				} else if ("0".equals(gender)) { // male
					defaultProfileImage
							.setImageResource(R.drawable.user_info_male);
				} else {
					defaultProfileImage
							.setImageResource(R.drawable.user_info_female);
				}
			}

			int skinType = obj.getInt("skin_type");
			setText(R.id.customer_info_skin_type,
					Define.getSkinTypeString(getContext(), skinType));

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Delete and compare start disabled until rows are checked, and select-all is available.
		findViewById(R.id.btn_customer_delete_diagnosis).setEnabled(false);
		findViewById(R.id.btn_customer_compare_diagnosis).setEnabled(false);
		findViewById(R.id.diagnosis_all_check).setEnabled(true);
	}

	protected void setGroupNames(HashMap<String, String> groups) {
		mGroupNames = groups;
	}

	/**
	 * Reads mSortOption at compare time. In both orders, records without diagnosis_date sort after
	 * those that have one. Descending swaps the operands; for example, dates "a" and "b" compare
	 * as "b" against "a", which is positive, so "b" comes first.
	 */
	private class MyComparator implements Comparator<JSONObject> {
		@Override
		public int compare(JSONObject lhs, JSONObject rhs) {
			try {
				String left = "";
				String right = "";

				switch (mSortOption) {
				case 0: // DESC
					if (!lhs.has("diagnosis_date")) {
						return rhs.has("diagnosis_date") ? 1 : 0;
					}

					if (!rhs.has("diagnosis_date")) {
						return -1;
					}

					right = lhs.getString("diagnosis_date");
					left = rhs.getString("diagnosis_date");

					break;
				case 1: // ASC
					if (!lhs.has("diagnosis_date")) {
						return rhs.has("diagnosis_date") ? 1 : 0;
					}

					if (!rhs.has("diagnosis_date")) {
						return -1;
					}

					right = rhs.getString("diagnosis_date");
					left = lhs.getString("diagnosis_date");

					break;
				}

				return left.compareTo(right);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return 0;
		}
	}

	/**
	 * mChecked is a parallel array of check states, sized from the list at construction, so the
	 * list must not change size while this adapter is in use.
	 */
	public class ImageListAdapter extends ArrayAdapter<JSONObject> {
		public List<JSONObject> mDatas = null;
		public boolean[] mChecked = null;
		private HListView mListView = null;

		public ImageListAdapter(Context context, int resource,
				int textViewResourceId, List<JSONObject> objects,
				HListView listView) {
			super(context, resource, textViewResourceId, objects);

			mDatas = objects;
			mListView = listView;

			if (objects != null) {
				mChecked = new boolean[objects.size()];
				for (int i = 0; i < mChecked.length; i++) {
					mChecked[i] = false;
				}
			}
		}

		@Override
		public int getCount() {
			if (mDatas == null) {
				return -1;
			}

			return mDatas.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			int height = mListView.getHeight();

			View view = null;

			// Recycled rows are reused and fully rebound below, including the check icon, so stale
			// state does not carry over.
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.img_management_list_item, null);
			} else {
				view = convertView;
			}

			ImageView listImageView = (ImageView) view.findViewById(R.id.img);
			final ImageView checkImageView = (ImageView) view.findViewById(R.id.check);
			TextView modeNameView = (TextView) view
					.findViewById(R.id.modeName);
			TextView dateTextView = (TextView) view.findViewById(R.id.date);

			JSONObject obj = (JSONObject) getItem(position);

			if (obj == null) {
				listImageView.setImageResource(R.drawable.empty_img);
				dateTextView.setText("");
				modeNameView.setText("");

				checkImageView.setTag(Integer.valueOf(position));

				if (mChecked[position]) {
					checkImageView.setImageResource(R.drawable.check_on_normal_skin);
				} else {
					checkImageView.setImageResource(R.drawable.check_off);
				}

			} else {
				try {
					checkImageView.setTag(Integer.valueOf(position));

					// The row position is read from the tag, so the handler remains correct for
					// recycled views. It counts the checked images, applies the toggle, and
					// enables delete when any image is checked. Compare is enabled for exactly 2
					// images on phones and 2 to 4 on tablets; for example, a fifth check on a
					// tablet disables compare.
					checkImageView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int targetIndex = (Integer) v.getTag();
									boolean isSelectedCheckBox = mChecked[targetIndex];

									boolean[] checkList = mChecked;
									int checkListSize = checkList.length;
									int checkedListCount = 0;
									for (int i = 0; i < checkListSize; i++) {
										if (checkList[i]) {
											checkedListCount++;
										}
									}

									if (isSelectedCheckBox) {
										checkedListCount--;

										((ImageView) v)
												.setImageResource(R.drawable.check_off);
										mChecked[targetIndex] = false;
									} else {
										checkedListCount++;

										((ImageView) v)
												.setImageResource(R.drawable.check_on_normal_skin);

										mChecked[targetIndex] = true;
									}

									if (checkedListCount > 0) {
										updateDeleteButton(true);
										
										// phone compares exactly 2 images, tablet 2 to 4
										if (isPhoneMode && checkedListCount == 2 ||
												!isPhoneMode && checkedListCount > 1 && checkedListCount < 5) {
											updateCompareButton(true);
										}
										else {
											updateCompareButton(false);
										}
										
									} else {
										updateDeleteButton(false);
										updateCompareButton(false);
									}
								}

							});

					listImageView.setTag(Integer.valueOf(position));

					final String modeName = obj.getString("Name");
					final String imagePath = obj.getString("ImagePath");

					Log.v("KOP", "imagePath : " + imagePath);

					final File file = new File(getCustomerDirPath() + "/"
							+ imagePath);

					String[] splitPath = imagePath.split("/");
					// Slashes become underscores so that a nested relative path maps to one flat
					// file in the thumbnail cache; for example, a/b.jpg becomes a_b.jpg.
					String cacheFileName = imagePath.replace("/", "_");

					final File thumbRoot = new File(getCustomerDirPath()
							+ "/ImageManagementThumb/");

					ConnectActivity.mkdirs(thumbRoot, true);

					final File thumbFile = new File(thumbRoot, cacheFileName);

					Log.v("MK", "thumbRoot : " + thumbRoot + ", thumbFile : "
							+ thumbFile);

					Bitmap targetThumb = null;

					// On a cache miss the sample size is the truncated width ratio; for example,
					// 2592 / 128 = 20.25 gives 20, about 129 px wide. The thumbnail is saved as
					// JPEG at quality 80. Images no wider than 128 px are neither decoded nor
					// cached, so targetThumb stays null.
					if (!thumbFile.exists()) {
						final String path = file.getAbsolutePath();
						BitmapFactory.Options o = new BitmapFactory.Options();
						o.inJustDecodeBounds = true;
						Utils.decodeFile(path, o);
						int outWidth = o.outWidth;

						float gab = (float) outWidth / mImageManagementThumbWidth;

						Log.v("MK", "outWidth : " + outWidth + ", gab : "
								+ gab + ", imagePath : " + imagePath);

						int size = 1;

						if (gab > 1) { // bigger
							size = (int) gab;
							BitmapFactory.Options option = new BitmapFactory.Options();
							option.inSampleSize = size;
							Bitmap bitmap = Utils.decodeFile(file.toString(),
									option);
							targetThumb = bitmap;
							FileOutputStream fos = new FileOutputStream(
									thumbFile);
							try {
								bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
								fos.flush();
							} finally {
								fos.close();
							}
						}
					} else {
						// On a cache hit the stored thumbnail is decoded and no scaling is done.
						Bitmap bitmap = Utils.decodeFile(thumbFile.toString());
						targetThumb = bitmap;
					}

					if (file.exists()) {
						listImageView.setImageBitmap(targetThumb);
					} else {
						listImageView
								.setImageResource(getGuideImageResourceId(modeName));
					}

					// The main image's row gets the selection background, so the highlight
					// survives recycling and reloads.
					if (position == mCurrentShowImageIndex) {
						listImageView
								.setBackgroundResource(R.drawable.bg_select_img_skin);
					} else {
						listImageView.setBackgroundColor(Color.TRANSPARENT);
					}

					String dateTime = obj.getString("DateTime");

					if (!TextUtils.isEmpty(dateTime)) {
						dateTextView.setText(dateTime.split(" ")[0]);
					} else {
						dateTextView.setText("");
					}

					Log.v("CM", "name : " + modeName);

					modeNameView
							.setText(getFilterDisplayString(modeName));

					if (checkImageView != null) {
						if (mChecked[position]) {
							checkImageView.setImageResource(R.drawable.check_on_normal_skin);
						} else {
							checkImageView.setImageResource(R.drawable.check_off);
						}
					}

				} catch (Exception e) {
					Log.e("LIST", e.toString(), e);
				}
			}

			return view;
		}

		/**
		 * Returns checked items in list order, or null when the adapter has no data.
		 */
		public ArrayList<JSONObject> getSelectedList() {
			ArrayList<JSONObject> list = null;

			if (mDatas != null && mDatas.size() > 0) {
				list = new ArrayList<JSONObject>();

				for (int i = 0; i < mChecked.length; i++) {
					if (mChecked[i]) {
						list.add(mDatas.get(i));
					}
				}

				return list;
			} else {
				return null;
			}
		}
	}

	private class CompareAdapter extends MyPagerAdapter {
		private JSONObject obj = null;

		public CompareAdapter(JSONObject obj) {
			this.obj = obj;
		}

		@Override
		public void destroyItem(View v, int position, Object obj) {
			((ViewPager) v).removeView((View) obj);
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v.equals(obj);
		}

		@Override
		public Object instantiateItem(View view, int position) {
			LayoutInflater inflater = ((CustomerListActivity) getContext())
					.getLayoutInflater();
			View v = inflater.inflate(R.layout.compare_item, null);

			v.findViewById(R.id.modename).setVisibility(View.VISIBLE);

			try {
				String imagePath = obj.getString("ImagePath");

				String path = getCustomerDirPath() + "/" + imagePath;

				ImageView iv = (ImageView) v.findViewById(R.id.compare_image);
				iv.setImageBitmap(Utils.decodeFile(path));

				TextView tv = (TextView) v.findViewById(R.id.compare_title);

				tv.setText(obj.getString("DateTime"));
				tv = (TextView) v.findViewById(R.id.modename);
				tv.setText(getFilterDisplayString(obj.getString("Name")));
			} catch (Exception e) {
				e.printStackTrace();
			}

			((ViewPager) view).addView(v, position);

			return v;
		}

		@Override
		public int getCount() {
			return 1;
		}
	}

	/**
	 * Applies the label chosen in the filter dialog. It converts the label to a mode name, shows
	 * or hides the capture icon and tap, updates the take-picture and import buttons, and reloads
	 * the gallery from the first image.
	 */
	public void refreshFilter() {
		Log.v("LP", "call refreshFilger? this : " + this);

		TextView tv = (TextView) findViewById(R.id.btn_viewer_led);
		setFilterModeName(getModeNameFromString(tv.getText().toString()));

		if (getFilterModeName() == null) {
			showCaptureIcon(false);
			activeCameraCaptureBtn(false);

		} else {
			showCaptureIcon(true);

			activeCameraCaptureBtn(true);
		}

		updateButton();
		refreshAdapter();
	}

	public String getFilterModeName() {
		return mFilterModeName;
	}

	public void setFilterModeName(String mModeName) {
		this.mFilterModeName = mModeName;
	}

	private int getGuideImageResourceId(String modeName) {
		return R.drawable.empty_img;
	}

	public int[] getImageManagementThumbSize() {
		return new int[] { mImageManagementThumbWidth,
				mImageManagementThumbHeight };
	}

	/**
	 * Checks only the two-pane compare_layout, not the four-pane one.
	 */
	public boolean isVisibleCompareLayout() {
		return findViewById(R.id.compare_layout).isShown();
	}

	/**
	 * Unregisters the key listener and hides the two-pane compare view; it leaves the main menu
	 * and pager visibility unchanged.
	 */
	public void hideCompareLayout() {
		CameraData.getInstance().removeKeyListener(mKeyListener);

		findViewById(R.id.compare_layout).setVisibility(View.GONE);
	}

	private void init() {

	}
}
