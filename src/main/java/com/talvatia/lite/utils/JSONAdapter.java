/*
 * Shows a list of JSON objects in a ListView and filters them by name text, gender and group. The
 * objects live in the adapter's own lists rather than in the ArrayAdapter's storage, and getCount
 * and getItem read the filtered list whenever one exists. The constructor loads the array and
 * binds the adapter to the ListView. When a search field is passed, typing in it calls
 * setSearchText. setSearchText, setGender and setGroup each store one criterion and rebuild the
 * filtered list from the full list using all three stored criteria, then refresh the list while
 * keeping its scroll position.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONAdapter<T extends JSONObject> extends ArrayAdapter<T> {

	/**
	 * mOriginalObj holds every object in insertion order. mSearchedObj exists only when a search
	 * field was given and holds the subset now shown; while it is null, filtering is off and the
	 * full list is shown.
	 */
	private ArrayList<T> mOriginalObj = null, mSearchedObj = null;
	// 특정 Key 를 정렬하고 search의 최상단으로 가져오기 위해, 배열에 넣음.
	private ArrayList<String> mComparorList = null;
	private ListView mListView = null;
	private View mEmptyView = null;
	/**
	 * The three criteria are kept between calls so that each setter filters with all of them at
	 * once; a null or empty value means that criterion is ignored.
	 */
	private String mSearchGroup = null;
	private String mSearchGender = null;
	private String mSearchText = null;

	public JSONAdapter(Context context, JSONArray data, ListView lv, EditText searchWindow, View emptyView) {
		super(context, android.R.layout.simple_list_item_1);
		mOriginalObj = new ArrayList<T>();

		if (searchWindow != null) {
			// search 활용하는 경우에만, 이 배열을 만듬.
			mSearchedObj = new ArrayList<T>();
			TextWatcher watcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					setSearchText(s.toString());
				}
			};
			// The field's tag keeps the watcher of the adapter made before, which is removed first.
			if (searchWindow.getTag() instanceof TextWatcher) searchWindow.removeTextChangedListener((TextWatcher) searchWindow.getTag());
			searchWindow.setTag(watcher);
			searchWindow.addTextChangedListener(watcher);
		}

		for (int i = 0; i < data.length(); i++) {
			try {
				// Elements that are not JSON objects throw and are skipped after logging. With a
				// search field, each object also goes into the filtered list, so everything shows
				// until a filter is set.
				addObject((T) data.getJSONObject(i), (searchWindow != null));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mListView = lv;
		if (mListView != null) {
			mListView.setAdapter(this);
		}
		mEmptyView = emptyView;
		if (mEmptyView != null) {
			mListView.setEmptyView(emptyView);
		}

		// onAllItem is an empty hook for subclasses; it runs after construction and after every
		// refresh.
		onAllItem();
	}

	public JSONAdapter(Context context, JSONArray data, ListView lv, EditText searchWindow) {
		this(context, data, lv, searchWindow, null);
	}
	public JSONAdapter(Context context, JSONArray data, ListView lv) {
		this(context, data, lv, null);
	}
	public JSONAdapter(Context context, JSONArray data) {
		this(context, data, null);
	}

	@Override
	public void notifyDataSetInvalidated() {
		// The first visible position and the top child's pixel offset are saved so the refresh
		// does not jump to the top; e.g. first 12, top -30 restores with setSelectionFromTop(12,
		// -30), while first 0 with any offset of zero or less is left alone.
		int pos = 0, first = 0;
		if(mListView != null) {
			first = mListView.getFirstVisiblePosition();
			if(mListView.getChildAt(0) != null) {
				pos = mListView.getChildAt(0).getTop();
			}
		}
		super.notifyDataSetInvalidated();
		if(first > 0 || pos > 0) {
			mListView.setSelectionFromTop(first, pos);
		}

		onAllItem();
	}

	/**
	 * 리스트뷰를 정 위치로 이동하기 위해서 오버라이드
	 */
	@Override
	public void notifyDataSetChanged() {
		int first = 0, pos = 0;
		if(mListView != null) {
			first = mListView.getFirstVisiblePosition();
			if(mListView.getChildAt(0) != null) {
				pos = mListView.getChildAt(0).getTop();
			}
		}
		super.notifyDataSetChanged();
		Log("first : " + first + ", pos : " + pos);
		if(first > 0 || pos > 0) {
			mListView.setSelectionFromTop(first, pos);
		}

		// Shows the empty view when the current list, filtered if filtering is on, has no items.
		if(getCount() == 0 && mEmptyView != null) {
			mEmptyView.setVisibility(View.VISIBLE);
		}

		onAllItem();
  	}

	public void onAllItem() {}

	private void appendObject(T ob, boolean convertToSearch) {
		// Inserts at the head of both lists; addAll with appendFirst walks its array backwards, so
		// [a,b,c] added to [x] gives [a,b,c,x].
		mOriginalObj.add(0, ob);
		// 정렬 기준을 앞에다가 둠.
		if(convertToSearch) {
			mSearchedObj.add(0, ob);
		}
	}

	public void addObject(T ob) {
		addObject(ob, (mSearchedObj != null));
	}

	/**
	 * Appends to the full list, and to the shown list only when convertToSearch is true. Neither
	 * form refilters or notifies the list.
	 */
	public void addObject(T ob, boolean convertToSearch) {
		mOriginalObj.add(ob);
		if(convertToSearch) {
			mSearchedObj.add(ob);
		}
	}

	@Override
	public void remove(T object) {
		// Removes by equality from both lists without notifying the ListView.
		mOriginalObj.remove(object);
		if(mSearchedObj != null) mSearchedObj.remove(object);
	}

	/**
	 * Orders two objects by where each one's first key sits in mComparorList, and returns true
	 * when object1's key comes earlier. A key that is missing gets index -1 and so ranks first.
	 * Returns false while the list is null.
	 */
	private boolean compare(T object1, T object2) {
		if(mComparorList == null) return false;
		String key1 = object1.keys().next().toString(),
				key2 = object2.keys().next().toString();
		return mComparorList.indexOf(key1) - mComparorList.indexOf(key2) < 0;
	}

	@Override
	public int getCount() {
		if(mSearchedObj == null) {
			return mOriginalObj.size();
		} else {
			return mSearchedObj.size();
		}
	}

	@Override
	public T getItem(int position) {
		if(mSearchedObj == null) {
			return mOriginalObj.get(position);
		} else {
			return mSearchedObj.get(position);
		}
	}

	/**
	 * Filter 와 상관없이 독자적인 위치의 JSON을 가져옴
	 */
	public T getRealItem(int pos) {
		// Indexes the full list, so positions here differ from getItem's once a filter hides
		// items.
		return mOriginalObj.get(pos);
	}

	public int getRealCount() {
		return mOriginalObj.size();
	}

	/**
	 * Group & Search 를 동시에 만족하는 경우에만 보여주기
	 */
	public void setGroup(String groupId) {
		// Does nothing when the adapter was built without a search field.
		if(mSearchedObj == null) return;
		mSearchGroup = groupId;
		mSearchedObj.clear();

		// The filtered list is rebuilt from the full list, so a filter can both narrow and widen
		// the result, and the original order is kept.
		for(int i = 0;i < mOriginalObj.size(); ++i) {
			T obj = mOriginalObj.get(i);
			if(isVisible(obj, mSearchText, mSearchGender, mSearchGroup)) {
				mSearchedObj.add(obj);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Group & Search 를 동시에 만족하는 경우에만 보여주기
	 */
	public void setGender(String gender) {
		if(mSearchedObj == null) return;
		mSearchGender = gender;
		mSearchedObj.clear();
		for(int i = 0;i < mOriginalObj.size(); ++i) {
			T obj = mOriginalObj.get(i);
			if(isVisible(obj, mSearchText, mSearchGender, mSearchGroup)) {
				mSearchedObj.add(obj);
			}
		}
		notifyDataSetChanged();
	}


	/**
	 * Group & Search 를 동시에 만족하는 경우에만 보여주기
	 */
	public void setSearchText(String text) {
		if(mSearchedObj == null) return;
		mSearchText = text;
		mSearchedObj.clear();
		for(int i = 0;i < mOriginalObj.size(); ++i) {
			T obj = mOriginalObj.get(i);
			if(isVisible(obj, mSearchText, mSearchGender, mSearchGroup)) {
				mSearchedObj.add(obj);
			}
		}
		notifyDataSetChanged();
	}

	protected boolean isVisible(T obj) {
		return true;
	}

	/**
	 * Activity 내에서 자신이 편한대로 검색하자!
	 */
	protected boolean isVisible(T obj, String searchedText, String gender, String groupId) {
		// Criteria combine with AND. The name is matched as a case-sensitive substring; gender and
		// group_id must be equal. A missing key throws and hides the object. E.g. text "Kim" and
		// gender "M" hide {name:"Kim Lee", gender:"F"}.
		boolean isVisible = true;
		try {
			if(!TextUtils.isEmpty(searchedText)) {
				if(!((String) obj.getString("name")).contains(searchedText)) {
					isVisible = false;
				}
			}
			if(isVisible && !TextUtils.isEmpty(gender)) {
				if(((String) obj.getString("gender")).equals(gender)) {
					isVisible = true;
				} else {
					isVisible = false;
				}
			}
			if(isVisible && !TextUtils.isEmpty(groupId)) {
				if(((String) obj.getString("group_id")).equals(groupId)) {
					isVisible = true;
				} else {
					isVisible = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isVisible = false;
		}
		try {
			// The result is written into the object itself as "VISIBLE", and both lists share that
			// same object.
			obj.put("VISIBLE", isVisible);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isVisible;
	}

	public void addAll(JSONArray list) {
		addAll(list, false);
	}
	public void addAll(JSONArray list, boolean appendFirst) {
		// Counts down from the last index when appendFirst is set, otherwise up from 0.
		for(int i = appendFirst ? list.length() - 1 : 0;appendFirst ? i >= 0 : i < list.length();i += appendFirst ? -1 : 1) {
			JSONObject childObj = null;
			try {
				childObj = (JSONObject) list.get(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(childObj != null) {
				if(appendFirst) {
					appendObject((T) childObj, (mSearchedObj != null));
				} else {
					addObject((T) childObj, (mSearchedObj != null));
				}
			}
		}
		// Reapplies the stored filters so the new objects obey them, which also refreshes the
		// list. When filtering is off, setSearchText returns at once.
		setSearchText(mSearchText);
	}

	/**
	 * The body is empty, so messages such as the scroll trace in notifyDataSetChanged go nowhere.
	 */
	private void Log(String msg) {
	}
	
}
