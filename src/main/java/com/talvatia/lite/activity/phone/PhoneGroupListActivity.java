/*
 * Lists the stored groups, each showing its name and customer count, and lets the user add, rename
 * and delete them. Each row is a JSONObject from DBHelper.getGroupList. Row clicks set a "CHECKED"
 * flag on that object, and the flag decides which of the new, rename and delete buttons are
 * enabled. New names are typed into an EditText in a list footer that the new-group button
 * reveals; renames use a dialog whose EditText is kept in mGroupNameEditor and committed by
 * updateItem. Each add, rename or delete ends in refreshList, which builds a new adapter from a
 * fresh getGroupList result.
 */
package com.talvatia.lite.activity.phone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.JSONAdapter;
import com.talvatia.lite.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneGroupListActivity extends ConnectActivity {
	private static final String TAG = "TEST";
	
	/**
	 * Shown by the list when there are no groups; the new-group button detaches it so the footer
	 * can show, and clearInputModule reattaches it.
	 */
	private View 			mEmptyView = null;
	/**
	 * Footer row holding the new-group EditText; it stays GONE except while a group is being
	 * added.
	 */
	private View 			mFooterView = null;
	private TextView 		mNewGroupName = null;
	private JSONAdapter<JSONObject> mAdapter = null;
	private Handler 		mHandler = new Handler();
	/**
	 * Group being renamed; it is set on each row while the rename loop scans, so after the scan it
	 * holds the checked row, and it is cleared after a successful database update.
	 */
	private JSONObject 		mCurrentEditItem = null;
	/**
	 * EditText inside the rename dialog; updateItem(true) reads the new name from it, so the
	 * rename dialog must have been opened first.
	 */
	private EditText 		mGroupNameEditor = null;
	/**
	 * Open rename dialog or null; its dismiss listener and updateItem both reset it to null.
	 */
	private AlertDialog 	mGroupNameDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.group_list_activity);
		
		
		mEmptyView = findViewById(android.R.id.empty);
		
		// Inflated without a parent because addFooterView attaches it to the list below.
		mFooterView = getLayoutInflater().inflate(R.layout.group_list_item_footer, null);
		mNewGroupName = (TextView) mFooterView.findViewById(R.id.group_name);
		
		// Enter, on key release, commits the typed name: an empty name or one equal to a stored
		// group_name raises an alert; otherwise the group is added, the list reloaded and the
		// footer reset.
		mNewGroupName.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					String newGroupName = mNewGroupName.getText().toString();
					
					if (!TextUtils.isEmpty(newGroupName)) {
						boolean exists = false;
						JSONArray groups = DBHelper.getGroupList(PhoneGroupListActivity.this);
						// Exact, case-sensitive comparison against every stored name, so "Family"
						// and "family" count as two different groups.
						for (int i = 0; i < groups.length(); i++) {
							try {
								JSONObject group = groups.getJSONObject(i);
								String name = group.getString("group_name");
								
								if (name.equals(newGroupName)) {
									exists = true;
									break;
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						if (exists) {
							showAlert(R.string.ExistGroupName);
						}
						else {
							DBHelper.addGroup(PhoneGroupListActivity.this, newGroupName);
							
							refreshList();
							clearInputModule();
						}
					}
					else {
						showAlert(R.string.EmptyGroupName);
					}
					
					
					// The Enter release is consumed whether or not the name was accepted; all
					// other keys fall through to default handling.
					return true;
				}
				
				return false;
			}
		});
		
		ListView listView = (ListView) findViewById(R.id.group_list_view);
		// Added before refreshList first sets an adapter, which older ListView versions require
		// for footers; it starts hidden.
		listView.addFooterView(mFooterView);
		mFooterView.setVisibility(View.GONE);
		
		refreshList();
		
		// Rename starts disabled because no row is checked yet.
		findViewById(R.id.btn_rename_group).setEnabled(false);
		
		// Marks this screen's menu entry as selected when the layout contains it.
		View view = findViewById(R.id.main_menu_crm);
		if (view != null) {
			view.setSelected(true);
		}
	}
	
	/**
	 * Reloads groups into a new adapter and restores the scroll. If exactly one row was added
	 * since the last load, it scrolls to the group with the highest group_id; otherwise it keeps
	 * the previous first visible row and its pixel offset.
	 */
	private void refreshList() {
		ListView listView = (ListView) findViewById(R.id.group_list_view);
		JSONArray groups = DBHelper.getGroupList(this);
		
		// listSize stays -1 on the first call because there is no adapter yet, and -1 disables the
		// scroll-to-new-group branch.
		int 	listSize = -1;
		int 	newGroupId = -1;
		int 	position = 0;
		int 	top = 0;
		
		for (int i = 0; i < groups.length(); i++) {
			try {
				JSONObject group = groups.getJSONObject(i);
				int id = group.getInt("group_id");
				
				// The highest group_id is treated as the newest group; for example, ids 3, 7 and 5
				// give 7.
				newGroupId = Math.max(newGroupId, id);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		if (listView != null) {
			// Scroll position is captured here, before setAdapter replaces the adapter.
			position = listView.getFirstVisiblePosition();
			if (listView.getChildAt(0) != null) {
				top = listView.getChildAt(0).getTop();
			}
		}
		
		
		if (mAdapter != null) {
			listSize = mAdapter.getCount();
		}
		
		
		mAdapter = new JSONAdapter<JSONObject>(this, groups, listView, null, mEmptyView) {
			public View getView(final int position, View convertView, ViewGroup parent) {
				Log.v("GG", "getView..");
				View view = convertView;
				
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.group_list_item, null);
				}
				
				try {
					JSONObject jsonData = getItem(position);
					
					String groupName = jsonData.getString("group_name");
					String customerCount = jsonData.getString("customer_count");
					
					((TextView) view.findViewById(R.id.group_name)).setText(groupName);
					((TextView) view.findViewById(R.id.group_count_member)).setText(customerCount);
					
					// A row without a CHECKED key counts as unchecked.
					boolean checked = false;
					
					if (jsonData.has("CHECKED")) { 
						checked = jsonData.getBoolean("CHECKED");
					}
					
					ImageView checkBox = (ImageView) view.findViewById(R.id.btn_checkbox);
					
					if (checked) {
						checkBox.setImageResource(R.drawable.check_on_normal_skin);
						view.setBackgroundResource(R.drawable.table_cell_bg_selected_skin);
					}
					else {
						checkBox.setImageResource(R.drawable.check_off_normal);
						view.setBackgroundResource(R.drawable.table_cell_bg_normal);
					}
					
					// Clicking a row flips its CHECKED flag, redraws that row's box and
					// background, then recounts checks across the whole adapter to set the
					// buttons.
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							String renameText = ((TextView) findViewById(R.id.btn_rename_group)).getText().toString();
							
							// While the rename button shows the OK label, which the rename path
							// sets when isPhone() is false, row toggles are ignored.
							if (getString(R.string.OK).equals(renameText)) {
								return;
							}

							// position is the getView argument captured by this listener, so each
							// listener toggles only its own row.
							JSONObject jsonData = getItem(position);
							try {
								Boolean checked = false;
								Boolean modifiable = false;
								
								if (jsonData.has("CHECKED")) {
									checked = jsonData.getBoolean("CHECKED");
								}
								
								jsonData.put("CHECKED", !checked);
								checked = !checked;
								
								ImageView checkBox = (ImageView) view.findViewById(R.id.btn_checkbox);
								
								if (checked) {
									checkBox.setImageResource(R.drawable.check_on_normal_skin);
									view.setBackgroundResource(R.drawable.table_cell_bg_selected_skin);
								}
								else {
									checkBox.setImageResource(R.drawable.check_off_normal);
									view.setBackgroundResource(R.drawable.table_cell_bg_normal);
								}
								
								int checkedCount = 0;
								boolean anyChecked = false;
								
								for (int i = 0; i < mAdapter.getCount(); i++) {
									JSONObject item = mAdapter.getItem(i);
											
									try {
										if (item.has("CHECKED") && item.getBoolean("CHECKED")) {
											checkedCount++;
											anyChecked = true;
										}
									}
									catch (Exception e) {
										e.printStackTrace();
									}
								}
								
								// Button rules: new is enabled only when nothing is checked,
								// rename only when exactly one row is checked, and delete when at
								// least one is. For example, two checked rows turn new off, rename
								// off and delete on.
								findViewById(R.id.btn_new_group).setEnabled(!anyChecked);
								modifiable = anyChecked && (checkedCount == 1);
								findViewById(R.id.btn_rename_group).setEnabled(modifiable);
								findViewById(R.id.btn_delete_group).setEnabled(anyChecked);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				return view;
			}
		};
		
		listView.setAdapter(mAdapter);
		
		// listSize + 1 == count detects a single insertion. Going from 4 rows to 5 scrolls to the
		// highest-id group; a delete from 5 to 4, or a first load where listSize is -1, restores
		// the saved position.
		if (newGroupId >= 0 && listSize >= 0 && (listSize + 1) == mAdapter.getCount()) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				JSONObject item = mAdapter.getItem(i);
				
				try {
					int id = item.getInt("group_id");
					
					if (newGroupId == id) {
						listView.setSelectionFromTop(i, 0);
						break;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else {
			listView.setSelectionFromTop(position, top);
		}
	}
	
	/**
	 * Shows a one-button message; on dismissal sgiwKeyboard() refocuses the new-group field and
	 * reopens the keyboard.
	 */
	private void showAlert(int resId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setNeutralButton(R.string.OK, null);
		builder.setMessage(resId);
		
		AlertDialog dialog = builder.create();
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				sgiwKeyboard();
			}
		});
		
		AramDialog.getInstance().showDialog(dialog);
	}
	
	/**
	 * Dispatches clicks by view id. Every case except the action-menu toggle, which returns early,
	 * ends at hideActionMenu.
	 */
	public void onClick(View v) {
		ListView listView = (ListView) findViewById(R.id.group_list_view);
		
		switch(v.getId()) {
		case R.id.btn_new_group:
			mFooterView.setVisibility(View.VISIBLE);
			listView.setEmptyView(null);
			
			// Focusing the field and scrolling to the footer are posted 50 ms after the footer is
			// made visible, instead of running right away.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					sgiwKeyboard();
				}
			}, 50);
			
			break;
		case R.id.ic_action_results_option:
			Log.v("TT", "toggle..");
			  toggleActionMenu(this, v);
			return;
		case R.id.btn_new_group_name_cancel:
			clearInputModule();
			break;
			
		case R.id.btn_close:
			this.setResult(RESULT_OK);
			finish();
			break;
		case R.id.btn_rename_group:
			// This button is labelled Rename, or OK while a rename is in progress on non-phone
			// layouts, and its label selects the action.
			String modifyText = ((TextView) v).getText().toString();
			EditText editText;
			
			if (getString(R.string.Rename).equals(modifyText)) {
				
				// Opens the dialog for the first checked row only; the break inside leaves this
				// loop once it is shown.
				for (int i = 0; i < mAdapter.getCount(); i++) {
					JSONObject jsonData = mAdapter.getItem(i);
					
					mCurrentEditItem = jsonData;
					
					try {
						boolean checked = false;
						
						if (jsonData.has("CHECKED")) {
							checked = jsonData.getBoolean("CHECKED");
						}
						
						if (checked) {
							// On non-phone layouts the delete button is relabelled Cancel, so
							// pressing it runs updateItem(false) and abandons the rename.
							if (!isPhone()) {
								findViewById(R.id.btn_delete_group).setEnabled(true);
								findViewById(R.id.btn_new_group).setEnabled(false);
								((TextView) v).setText(R.string.OK);
								((TextView) findViewById(R.id.btn_delete_group)).setText(R.string.Cancel);
							}
							
							mGroupNameEditor = new EditText(PhoneGroupListActivity.this);
							mGroupNameEditor.setSingleLine(true);
							editText = mGroupNameEditor;
							String groupName = jsonData.getString("group_name");
							editText.setText(groupName);
							editText.setSelection(groupName.length());
							
							editText.setOnKeyListener(new View.OnKeyListener() {
								public boolean onKey(View v, int keyCode, KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
										updateItem(true);
										return true;
									}
									
									return false;
								}
							});
							
							// Dismisses a dialog left open by an earlier rename before a new one
							// is shown.
							if(mGroupNameDialog != null) {
								mGroupNameDialog.dismiss();
								mGroupNameDialog = null;
							}
							
							mGroupNameDialog = (AlertDialog) AramDialog.getInstance().showDialog(new AlertDialog.Builder(PhoneGroupListActivity.this).setView(editText).create());
							
							// Any dismissal, including a back press, clears the reference and
							// hides the keyboard.
							mGroupNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									mGroupNameDialog = null;
									hideKeyboard();
								}
							});
							
							sgiwKeyboard(editText);
							break;
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			else {
				updateItem(true);
			}
			
			break;
		case R.id.btn_delete_group:
			// Same label switch: Delete asks for confirmation, while Cancel, set during a rename,
			// drops the edit without writing to the database.
			String deleteText = ((TextView) v).getText().toString();
			
			if (getString(R.string.Delete).equals(deleteText)) {
				AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
					.setMessage(R.string.DeleteProcess)
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							// Deletes every checked group one at a time, then puts the buttons
							// back in the nothing-checked state before reloading.
							for (int i = 0; i < mAdapter.getCount(); i++) {
								JSONObject jsonData = mAdapter.getItem(i);
								
								try {
									boolean checked = false;
									
									if (jsonData.has("CHECKED")) {
										checked = jsonData.getBoolean("CHECKED");
									}
									
									if (checked) {
										int groupId = jsonData.getInt("group_id");
										DBHelper.deleteGroup(PhoneGroupListActivity.this, groupId);
									}
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							findViewById(R.id.btn_new_group).setEnabled(true);
							findViewById(R.id.btn_rename_group).setEnabled(false);
							findViewById(R.id.btn_delete_group).setEnabled(false);
							
							refreshList();
						}
					})
					.setNegativeButton(R.string.Cancel, null)
					.create());
			}
			else {
				updateItem(false);
			}
			
			break;
			
		}
		hideActionMenu();
	}
	
	/**
	 * Ends a rename. With updateDb true it checks the edited name and writes it for
	 * mCurrentEditItem; with false it only resets. Both paths then reload, close the dialog and
	 * restore the button states and labels.
	 */
	private void updateItem(boolean updateDb) {
		EditText editText = mGroupNameEditor;
		
		if (updateDb) {
			String groupName = editText.getText().toString();
			JSONArray groups = DBHelper.getGroupList(this);
			boolean exists = false;
			
			for (int i = 0; i < groups.length(); i++) {
				try {
					JSONObject group = groups.getJSONObject(i);
					String name = group.getString("group_name");
					
					if (name.equals(groupName)) {
						exists = true;
						break;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Either failed check returns before the refresh, so the dialog and the edit state
			// stay open for another try.
			if (exists) {
				Toast.makeText(this, R.string.ExistGroupName, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (TextUtils.isEmpty(groupName)) {
				Toast.makeText(this, R.string.EmptyGroupName, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (mCurrentEditItem != null) {
				try {
					int groupId = mCurrentEditItem.getInt("group_id");
					
					DBHelper.updateGroupInfo(PhoneGroupListActivity.this, groupId, mGroupNameEditor.getText().toString());
					mCurrentEditItem = null;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		refreshList();
		
		if(mGroupNameDialog != null) {
			mGroupNameDialog.dismiss();
			mGroupNameDialog = null;
		}
		
		findViewById(R.id.btn_new_group).setEnabled(true);
		findViewById(R.id.btn_rename_group).setEnabled(false);
		findViewById(R.id.btn_delete_group).setEnabled(false);
		((TextView) findViewById(R.id.btn_rename_group)).setText(R.string.Rename);
		((TextView) findViewById(R.id.btn_delete_group)).setText(R.string.Delete);
		
		hideKeyboard();
	}
	
	/**
	 * Undoes the new-group button: reattaches the empty view, clears and hides the footer field,
	 * and hides the keyboard.
	 */
	private void clearInputModule() {
		ListView listView = (ListView) findViewById(R.id.group_list_view);
		listView.setEmptyView(mEmptyView);
		
		EditText editText = (EditText) mFooterView.findViewById(R.id.group_name);
		editText.setText(null);
		mFooterView.setVisibility(View.GONE);
		hideKeyboard();
	}
	
	@Override
	public void finish() {
		// Hides the keyboard before the activity finishes, then sets downtopout as the exit
		// animation.
		hideKeyboard();
		super.finish();
		
		overridePendingTransition(-1, R.anim.downtopout);
	}
	
	/**
	 * Focuses the footer field, forces the soft keyboard for the focused view, and scrolls to
	 * index getCount(), which is the footer's position because it comes right after the adapter
	 * rows.
	 */
	private void sgiwKeyboard() {
		EditText editName = (EditText) mFooterView.findViewById(R.id.group_name);
		editName.requestFocus();
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
		
		ListView listView = (ListView) findViewById(R.id.group_list_view);
		listView.setSelection(mAdapter.getCount());
	}
	
	/**
	 * Variant for the rename dialog's field; it does not scroll the list.
	 */
	private void sgiwKeyboard(EditText editText) {
		editText.requestFocus();
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
	}
}
