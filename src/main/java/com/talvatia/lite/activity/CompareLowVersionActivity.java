/*
 * Runs the comparison screen without a pager. Only the selected bundle's view sits in the contents
 * container, and its label is highlighted. mCurrentLayout holds the label selected most recently;
 * key navigation and getCurrentBundle both read it. Each change first clears all labels, which
 * detaches the old bundle's view, then selects the new label, which attaches, restarts and
 * animates the new view. The slide direction comes from comparing the new index with the one that
 * was cleared.
 */
package com.talvatia.lite.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.bundles.CompareBundle;
import com.talvatia.lite.utils.Log;

public class CompareLowVersionActivity extends CompareActivity {

    private View mCurrentLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.diagnosis_compare_low_versionactivity);
        super.onCreate(savedInstanceState);
    }

	@Override
	protected void initSubViews() {

	}

	@Override
	protected int clearSelection() {
		int index = -1;

		for(int i=0; i<mItems.length; i++) if (setSelection(mItems[i].getDiagnosisLabel(), false, false)) index = i;

		return index;
	}

	@Override
	protected boolean setSelection(View view, boolean isSelected, Boolean isUp) {

        // Only selection updates this field; deselection leaves it pointing at the old label,
        // which lets the key handlers find the old position after clearing.
        if(isSelected) mCurrentLayout = view;

		CompareBundle bundle = (CompareBundle) view.getTag();

		View selection = view.findViewById(R.id.selection);
		TextView tv_name = (TextView) view.findViewById(R.id.name);

		boolean isPrevSelected = selection.isShown();

		selection.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

        int runningType = ConnectActivity.getRunningType(this);
        boolean hairType = (runningType == 1) || (runningType == 2);
        int selectTextColor = hairType ? getResources().getColor(R.color.color_hair) : getResources().getColor(R.color.color_skin);

		tv_name.setTextColor(isSelected ? selectTextColor : Color.rgb(51, 51, 51));
		tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, isSelected ? 24 : 14);

		view.findViewById(R.id.ic_complete).setVisibility(View.GONE);

        final ViewGroup container = (ViewGroup) findViewById(R.id.contents);
        if (isSelected) {
            // When isUp is null, animation id 0 is set, and further down the preview is hidden and
            // onAnimationEnd is called at once.
            if (isUp == null) {
				bundle.setAnimation(0);
            } else {
				// isUp true slides the view in with topdownin; false uses downtopin.
				bundle.setAnimation(isUp ? R.anim.topdownin : R.anim.downtopin);
            }
            container.addView(bundle.getView());

            // Pausing and then resuming restarts the bundle each time its view is attached, even
            // if it was already running.
            bundle.onPause();
            bundle.onResume();
            bundle.startAnim();

			if (isUp == null) {
				CameraData.getInstance().setPreviewVisible(false);
				Log.v("PR", "call onAnimationEnd, 2");
				bundle.onAnimationEnd();
			}

        } else {
            // 선택 해제 됐을때 View 를 삭제한다.
            for (int i=0; i<container.getChildCount(); i++) {
                // Only a bundle whose view is actually in the container is paused and removed, so
                // clearing labels that were not shown leaves their bundles untouched.
                if (container.getChildAt(i) == bundle.getView()) {
                    bundle.onPause();
                    container.removeView(bundle.getView());
                }
            }
        }
		return isPrevSelected;
	}

	@Override
	protected void setSelectionDirect(int position) {
        int nChangeIndex = clearSelection();
        CompareBundle diagnosisBundle = mItems[position];

        // Moving to a lower index than the one cleared counts as up. For example, going from 3 to
        // 1 gives isUp true, so topdownin is used. If nothing was selected before, null is passed.
        if(nChangeIndex >= 0) setSelection(diagnosisBundle.getDiagnosisLabel(), true, (diagnosisBundle.getIndex() < nChangeIndex));
        else setSelection(diagnosisBundle.getDiagnosisLabel(), true, null);
	}

	@Override
	protected void onKeyDown() {
		// mCurrentLayout still names the old label after clearing, so the loop finds its index and
		// selects the next one, wrapping from last to first. It always passes isUp false.
		clearSelection();

		for(int i=0; i<mItems.length; i++) {
			CompareBundle bundle = mItems[i];
			if(bundle.getDiagnosisLabel() == mCurrentLayout) {
				if(i==(mItems.length-1)) setSelection(mItems[0].getDiagnosisLabel(), true, false);
				else setSelection(mItems[i+1].getDiagnosisLabel(), true, false);
				break;
			}
		}
	}

	@Override
	protected void onKeyUp() {
		// Steps back from the old label, wrapping from first to last, and always passes isUp true.
		clearSelection();

		for(int i=0; i<mItems.length; i++) {
			CompareBundle bundle = mItems[i];
			if(bundle.getDiagnosisLabel() == mCurrentLayout){
				if(i==0) setSelection(mItems[mItems.length-1].getDiagnosisLabel(), true, true);
				else setSelection(mItems[i-1].getDiagnosisLabel(), true, true);
				break;
			}
		}
	}

	@Override
	protected View.OnClickListener getDiagnosisItemClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CameraData.getInstance().isPreviewVisible();

				int nChangeIndex = clearSelection();

				CompareBundle clickBundle = (CompareBundle) view.getTag();

				// Uses the same direction rule as setSelectionDirect, applied to the clicked label
				// view.
				if(nChangeIndex >= 0) setSelection(view, true, (clickBundle.getIndex() < nChangeIndex));
				else setSelection(view, true, null);
			}
		};
	}

	@Override
	protected CompareBundle getCurrentBundle() {
		// This requires a label to have been selected, because mCurrentLayout starts as null.
		return (CompareBundle) mCurrentLayout.getTag();
	}

}
