package androidx.core.view;

import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * The app's pager adapter base. onFinishLoading runs each time the pager sets its current page;
 * adapters that override setPrimaryItem themselves opt out of it.
 */
public abstract class MyPagerAdapter extends PagerAdapter {

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		onFinishLoading();
	}

	public void onFinishLoading() {}
}
