/*
 * Shows the stored groups in a list and lets the user add, check, rename and delete them, writing
 * each change through DBHelper and then rebuilding the list with refreshList. Check marks live
 * only as a "CHECKED" flag on the JSON rows held by the adapter, so every refresh reloads fresh
 * rows and clears them. The texts on the rename and delete buttons act as the mode:
 * "Rename"/"Delete" for normal use, and "OK"/"Cancel" while the inline rename editor is open. New
 * names are typed into a hidden list footer, and both add and rename refuse empty names and exact
 * duplicates.
 */
package com.talvatia.lite.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.JSONAdapter;
import com.talvatia.lite.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The window is resized in onAttachedToWindow, so the activity shows as a panel over whatever is
 * beneath it.
 */
public class GroupListActivity extends ConnectActivity {
	
	private static final String TAG = "TEST";
	private View mEmptyView = null;
	private View mFooterView = null;
	private TextView mNewGroupName = null;
	private JSONAdapter<JSONObject> mAdapter = null;
	private Handler mHandler = new Handler();
	/**
	 * The row being renamed, set when rename mode opens and cleared once the new name is written.
	 */
	private JSONObject mCurrentEditItem = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_list_activity);
		mEmptyView = findViewById(android.R.id.empty);
		
		// group name input
		mFooterView = getLayoutInflater().inflate(R.layout.group_list_item_footer, null);
		mNewGroupName = (TextView)mFooterView.findViewById(R.id.group_name);
		mNewGroupName.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up of Enter commits, so one press adds one group; true consumes the
				// event and leaves the field unchanged.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					String newName = mNewGroupName.getText().toString();
					if (!TextUtils.isEmpty(newName)) {
						// check duplication
						boolean isExist = false;
						JSONArray groups = DBHelper.getGroupList(GroupListActivity.this);
						// The name must differ, as an exact case-sensitive match, from every
						// stored group name; a row that cannot be read is skipped rather than
						// counted as a clash.
						for (int i=0; i<groups.length(); i++) {
							try {
								JSONObject group = groups.getJSONObject(i);
								String gName = group.getString("group_name");
								if (gName.equals(newName)) {
									isExist = true;
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (isExist) {
							showAlert(R.string.ExistGroupName);
							return true;
						} else {
							DBHelper.addGroup(GroupListActivity.this, newName);
							refreshList();
							clearInputModule();
							return true;
						}
					} else {
						showAlert(R.string.EmptyGroupName);
						return true;
					}
				}
				return false;
			}
		});
		
		ListView listView = (ListView)findViewById(R.id.group_list_view);
		listView.addFooterView(mFooterView);
		mFooterView.setVisibility(View.GONE);
		refreshList();
	}
	
	private void refreshList() {
		ListView listView = (ListView)findViewById(R.id.group_list_view);
		JSONArray jsonList = DBHelper.getGroupList(this);
		
		// Stays -1 when the list is empty; otherwise it ends as the largest group_id, which
		// refreshList later scrolls to.
		int newId = -1;
		for (int i=0; i<jsonList.length(); i++) {
			try {
				JSONObject obj = jsonList.getJSONObject(i);
				newId = Math.max(newId, obj.getInt("group_id"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		int pos = 0;
		int top = 0;
		// The first visible row and its pixel offset are saved so the new adapter can restore the
		// same scroll spot.
		if (listView != null) {
			pos = listView.getFirstVisiblePosition();
			top = listView.getChildAt(0)!=null ? listView.getChildAt(0).getTop() : 0; 
		}
		
		// -1 marks the first call, when there is no previous adapter to compare the row count
		// against.
		int oldCount = -1;
		if (mAdapter != null) {
			oldCount = mAdapter.getCount();
		}
		
		mAdapter = new JSONAdapter<JSONObject>(this, jsonList, listView, null, mEmptyView) {
			@Override
			public View getView(final int position, View root, ViewGroup parent) {
				Log.v("GG", "getView..");
				if (root == null) {
					root = getLayoutInflater().inflate(R.layout.group_list_item, null);
				}
				try {
					JSONObject obj = getItem(position);
					String gName = obj.getString("group_name");
					String gCount = obj.getString("customer_count");
					
					TextView tv = (TextView)root.findViewById(R.id.group_name);
					tv.setText(gName);
					
					tv = (TextView)root.findViewById(R.id.group_count_member);
					tv.setText(gCount);
					
					// Rows without the flag count as unchecked, so freshly loaded rows show the
					// normal background.
					boolean isChecked = false;
					if (obj.has("CHECKED")) {
						isChecked = obj.getBoolean("CHECKED");
					}
					ImageView btnCheckBox = (ImageView)root.findViewById(R.id.btn_checkbox);
					if (isChecked) {
						btnCheckBox.setImageResource(R.drawable.check_on_normal_skin);
						root.setBackgroundResource(R.drawable.table_cell_bg_selected_skin);
					} else {
						btnCheckBox.setImageResource(R.drawable.check_off_normal);
						root.setBackgroundResource(R.drawable.table_cell_bg_normal);
					}
					root.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// While the rename button reads "OK", a rename is in progress and
							// check toggles are ignored, so the edited row cannot change under it.
							String s = ((TextView)findViewById(R.id.btn_rename_group)).getText().toString();
							if (getString(R.string.OK).equals(s)) {
								// 수정모드 일때는 동작 금지
								return;
							}
							JSONObject obj = getItem(position);
							
							try {
								boolean isChecked = false;
								if (obj.has("CHECKED")) {
									// Toggling flips the flag already on the row, and a row with
									// no flag becomes checked on its first click.
									isChecked = !obj.getBoolean("CHECKED");
								} else {
									isChecked = true;
								}
								obj.put("CHECKED", isChecked);
								
								ImageView btnCheckBox = (ImageView)v.findViewById(R.id.btn_checkbox);
								if (isChecked) {
									btnCheckBox.setImageResource(R.drawable.check_on_normal_skin);
									v.setBackgroundResource(R.drawable.table_cell_bg_selected_skin);
								} else {
									btnCheckBox.setImageResource(R.drawable.check_off_normal);
									v.setBackgroundResource(R.drawable.table_cell_bg_normal);
								}
								
								
								// set button enabled..
								int checkCount = 0;
								// After this loop isChecked is true if any row is checked, because
								// the clicked row's new value carries in and any other checked row
								// sets it.
								for (int i=0; i<mAdapter.getCount(); i++) {
									JSONObject item = mAdapter.getItem(i);
									try {
										if (item.has("CHECKED") && item.getBoolean("CHECKED") ) {
											checkCount++;
											isChecked = true;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// Adding is allowed only with nothing checked, renaming only with
								// exactly one checked row, and deleting with one or more.
								findViewById(R.id.btn_new_group).setEnabled(!isChecked);
								findViewById(R.id.btn_rename_group).setEnabled((isChecked && checkCount == 1));
								findViewById(R.id.btn_delete_group).setEnabled(isChecked);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return root;
			}
		};
		
		listView.setAdapter(mAdapter);
		
		// When the list grew by exactly one row, e.g. from 3 to 4, it scrolls to the row with the
		// largest group_id and puts it at the top; in any other case the saved position comes
		// back.
		if (newId >= 0 && 
				oldCount >= 0 && 
				oldCount+1 == mAdapter.getCount()) {
			
			for (int i=0; i<mAdapter.getCount(); i++) {
				JSONObject item = mAdapter.getItem(i);
				try {
					if (newId == item.getInt("group_id")) {
						listView.setSelectionFromTop(i, 0);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			listView.setSelectionFromTop(pos, top);
		}
	}

	private void showAlert(int resId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The neutral button has no listener, so it only closes the dialog, which then fires the
		// dismiss handler below.
		builder.setNeutralButton(R.string.OK, null);
		builder.setMessage(resId);
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				// Puts focus back on the footer name field and raises the keyboard so the user can
				// correct the name.
				sgiwKeyboard();
			}
		});
		AramDialog.getInstance().showDialog(dialog);
	}
	
	public void onClick(View v) {
		ListView listView = (ListView)findViewById(R.id.group_list_view);
		// The ids in this switch are the buttons of this screen; any other view id falls through
		// and does nothing.
		switch (v.getId()) {
		
		case R.id.btn_close:
			setResult(RESULT_OK);
			finish();
			break;
			
		case R.id.btn_new_group:
			mFooterView.setVisibility(View.VISIBLE);
			// A ListView with an empty adapter hides itself in favour of its empty view, which
			// would also hide the footer, so the empty view is removed while the name field is
			// open.
			listView.setEmptyView(null);
			
			// The 50 ms delay lets the just-shown footer lay out before it takes focus and the
			// keyboard opens.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					sgiwKeyboard();
				}
			}, 50);
			break;
			
		case R.id.btn_delete_group:
			String deleteGroupBtn = ((TextView)v).getText().toString();
			// The label decides the action: "Delete" removes every checked group, and any other
			// label means rename mode, where the button reads "Cancel".
			if (getString(R.string.Delete).equals(deleteGroupBtn)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.DeleteProcess)
				       .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // Deletes every checked row by its group_id; a row that cannot be
				        	   // read is skipped and the loop goes on.
				        	   for (int i=0; i<mAdapter.getCount(); i++) {
				        		   JSONObject item = mAdapter.getItem(i);
				        		   try {
									if (item.has("CHECKED") && item.getBoolean("CHECKED")) {
										DBHelper.deleteGroup(GroupListActivity.this, item.getInt("group_id"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
				        	   }
				        	   
				        	   findViewById(R.id.btn_new_group).setEnabled(true);
				        	   findViewById(R.id.btn_rename_group).setEnabled(false);
				        	   findViewById(R.id.btn_delete_group).setEnabled(false);
				        	   refreshList();
				           }
				       })
				       .setNegativeButton(R.string.Cancel, null);
					builder.create().show();
			} else {
				updateItem(false);
			}
			break;

		case R.id.btn_new_group_name_cancel:
			clearInputModule();
			break;

		case R.id.btn_rename_group:
			String s = ((TextView)v).getText().toString();
			// Only a "Rename" label opens the editor; otherwise the button reads "OK" and confirms
			// the typed name.
			if (getString(R.string.Rename).equals(s)) {
				for (int i=0; i<mAdapter.getCount(); i++) {
					JSONObject item = mAdapter.getItem(i);
					mCurrentEditItem = item;
					try {
						if (item.has("CHECKED") && mCurrentEditItem.getBoolean("CHECKED")) {
							findViewById(R.id.btn_delete_group).setEnabled(true);
							findViewById(R.id.btn_new_group).setEnabled(false);
							
							((TextView)v).setText(R.string.OK);
							((TextView)findViewById(R.id.btn_delete_group)).setText(R.string.Cancel);
							
							EditText et = (EditText)findViewById(R.id.group_editor);
							et.setVisibility(View.VISIBLE);
							et.setText(mCurrentEditItem.getString("group_name"));
							
							et.requestFocus();
							sgiwKeyboard(et);
							et.setOnKeyListener(new View.OnKeyListener() {
								
								@Override
								public boolean onKey(View v, int keyCode, KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
										updateItem(true);
										return true;
									}
									return false;
								}
							});
							// Stops at the first checked row, which the button rules above make
							// the only one.
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				updateItem(true);
			}
			break;
		}
	}
	
	/**
	 * isOK true checks and saves the editor text, and false cancels; in both cases the screen then
	 * goes back to normal mode.
	 */
	private void updateItem(boolean isOK) {
		EditText et = ((EditText)findViewById(R.id.group_editor));
		if (isOK) {
			String groupName = et.getText().toString();
			
			// check duplication
			boolean isExist = false;
			JSONArray groups = DBHelper.getGroupList(GroupListActivity.this);
			for (int i=0; i<groups.length(); i++) {
				try {
					JSONObject group = groups.getJSONObject(i);
					String name = group.getString("group_name");
					if (name.equals(groupName)) {
						isExist = true;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A bad name shows an alert and returns at once, leaving the editor open and the
			// buttons in rename mode so the user can retry.
			if (isExist || TextUtils.isEmpty(groupName)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setNeutralButton(R.string.OK, null);
				builder.setMessage(isExist ? R.string.ExistGroupName : R.string.EmptyGroupName);
				AlertDialog dialog = builder.create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {
						// Focus goes back to the rename editor after the duplicate-name or empty-name alert.
						EditText et = ((EditText)findViewById(R.id.group_editor));
						sgiwKeyboard(et);
					}
				});
				AramDialog.getInstance().showDialog(dialog);
				return;
			}
			
			if (mCurrentEditItem != null) {
				try {
					DBHelper.updateGroupInfo(GroupListActivity.this, 
							mCurrentEditItem.getInt("group_id"),
							et.getText().toString());
					mCurrentEditItem = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Refreshing reloads rows from the database, so the old CHECKED flags are gone and the
		// buttons are reset to match.
		refreshList();
		et.setText(null);
		et.setVisibility(View.GONE);
		
		findViewById(R.id.btn_new_group).setEnabled(true);
		findViewById(R.id.btn_rename_group).setEnabled(false);
		findViewById(R.id.btn_delete_group).setEnabled(false);
		((TextView)findViewById(R.id.btn_rename_group)).setText(R.string.Rename);
		((TextView)findViewById(R.id.btn_delete_group)).setText(R.string.Delete);
		
		hideKeyboard();
		return;
	}

	private void clearInputModule() {
		ListView listView = (ListView)findViewById(R.id.group_list_view);
		// Puts back the empty view that was removed when the footer opened, then empties and hides
		// the input.
		listView.setEmptyView(mEmptyView);
		((EditText)mFooterView.findViewById(R.id.group_name)).setText(null);
		mFooterView.setVisibility(View.GONE);
		hideKeyboard();
	}
	
	@Override
	public void finish() {
		// The keyboard is hidden before the window closes, and the exit animation is set after
		// super.finish().
		hideKeyboard();
		super.finish();
		overridePendingTransition(-1, R.anim.downtopout);
	}
	
	private void sgiwKeyboard() {
		EditText et = (EditText)mFooterView.findViewById(R.id.group_name);
		et.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
		((ListView)findViewById(R.id.group_list_view)).setSelection(mAdapter.getCount());
	}
	
	private void sgiwKeyboard(EditText editor) {
		editor.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);	
	}
	
    @Override
    public void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	Display device = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // The panel takes a share of the default display, e.g. 1080x1920 gives 756x1152, and
        // gravity puts it at the top of the screen.
        int width = (int)(device.getWidth()*0.7);
        int height = (int)(device.getHeight()*0.6);
    	View view = getWindow().getDecorView();
    	WindowManager.LayoutParams params = ((WindowManager.LayoutParams)view.getLayoutParams());
    	params.gravity = Gravity.TOP;
    	params.width = width;
    	params.height = height;
    	getWindowManager().updateViewLayout(view, params);
    }
}
