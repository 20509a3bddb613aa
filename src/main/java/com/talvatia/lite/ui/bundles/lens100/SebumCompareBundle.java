/*
 * Shows an earlier sebum result for two skin zones, U and T, side by side, using data from a JSON
 * extra. setExtra reads each zone's object, sets the diagnosis date, and copies that zone's taken
 * and diagnosis pictures into local files named from the zone key plus the URL-encoded date; every
 * later picture lookup reads those files. Each zone's "Result" integer feeds the progress bars,
 * the result title, the result text and the class code, with -1 standing in when it is missing.
 * Tapping a zone preview flips it between its two pictures, using the path that
 * refreshCaptureImage stores as the view's tag. putReportData pushes both results to SharedData
 * and copies the dated files to undated names.
 */
package com.talvatia.lite.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.CompareOneBundle;
import com.talvatia.lite.utils.AramProgress;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class SebumCompareBundle extends CompareOneBundle {
    /**
     * Set in initView to the bg_image child of each zone preview.
     */
    protected View sebumUguideImage = null;
    protected View sebumTguideImage = null;
    private final static String TAG = "TEST";

    public SebumCompareBundle(Activity a, JSONObject extra) {
        super(a, extra);
    }

    @Override
    protected int getLayout() {
        return R.layout.sebum_compare_fragment;
    }

    protected String getLeftKey() {
        return "Sebum_U";
    }

    protected String getRightKey() {
        return "Sebum_T";
    }


    /**
     * Each date gets its own file because the URL-encoded date is added to the key; URLEncoder
     * turns a space into "+" and a colon into "%3A", so the name holds no such characters.
     */
    protected String getLeftOrgFile() {
        return Define.getOrgFile("Sebum_U" + URLEncoder.encode(getDiagnosisDate()));
    }

    protected String getRightOrgFile() {
        return Define.getOrgFile("Sebum_T" + URLEncoder.encode(getDiagnosisDate()));
    }

    protected String getLeftDiagFile() {
        return Define.getDiagFile("Sebum_U" + URLEncoder.encode(getDiagnosisDate()));
    }

    protected String getRightDiagFile() {
        return Define.getDiagFile("Sebum_T" + URLEncoder.encode(getDiagnosisDate()));
    }

    /**
     * True when at least one zone object was found, so history mode can label a single-zone record
     * instead of showing None.
     */
    @Override
    protected boolean hasExtra() {
        return ( mExtraUzone != null || mExtraTzone != null );
    }

    @Override
    public void setExtra(JSONObject extra, String date) {
        // If a zone key is missing, that zone is left null. The date is still set and the other
        // zone's files are still copied.
        try {
            mExtraUzone = extra.optJSONObject(getLeftKey());
            mExtraTzone = extra.optJSONObject(getRightKey());

            // The date must be set before the copies below, because each destination file name
            // includes it.
            setDiagnosisDate(date);

            // Source paths are relative to getParentFromExtra; "ImagePath" is copied to the
            // taken-picture file and "Result_Ext" to the diagnosis-picture file.
            if (mExtraUzone != null && mExtraUzone.has("ImagePath"))
                Utils.fileCopy(getParentFromExtra() + "/" + mExtraUzone.getString("ImagePath"), getLeftOrgFile());

            if (mExtraUzone != null && mExtraUzone.has("Result_Ext"))
                Utils.fileCopy(getParentFromExtra() + "/" + mExtraUzone.getString("Result_Ext"), getLeftDiagFile());

            if (mExtraTzone != null && mExtraTzone.has("ImagePath"))
                Utils.fileCopy(getParentFromExtra() + "/" + mExtraTzone.getString("ImagePath"), getRightOrgFile());

            if (mExtraTzone != null && mExtraTzone.has("Result_Ext"))
                Utils.fileCopy(getParentFromExtra() + "/" + mExtraTzone.getString("Result_Ext"), getRightDiagFile());


        } catch (Exception e) {
            // An exception at any step skips the copies after it, while copies already made stay
            // on disk.
            Log.e("EX", e.toString(), e);
        }

    }

    /**
     * Results go to SharedData as -1 when a zone has no usable Result; the dated files are then
     * copied under the plain names "Sebum_U" and "Sebum_T".
     */
    @Override
    public void putReportData() {
        SharedData.getInstance().setSebumUResultValue(getSebumUResultValue());
        SharedData.getInstance().setSebumTResultValue(getSebumTResultValue());
        putReportFiles("Sebum_U", "Sebum_T");
    }

    /** Copies the two zones' pictures to the names the e-mail report reads them under. */
    protected void putReportFiles(String leftName, String rightName) {
        Utils.fileCopy(getLeftOrgFile(), Define.getOrgFile(leftName));
        Utils.fileCopy(getLeftDiagFile(), Define.getDiagFile(leftName));
        Utils.fileCopy(getRightOrgFile(), Define.getOrgFile(rightName));
        Utils.fileCopy(getRightDiagFile(), Define.getDiagFile(rightName));
    }

    /**
     * Filled by setExtra; optJSONObject leaves a field null when its key is absent or its value is
     * not a JSON object.
     */
    private JSONObject mExtraUzone = null;
    private JSONObject mExtraTzone = null;

    /**
     * Any failure, including a null zone object (NullPointerException) or a missing or non-numeric
     * "Result", is logged and turned into -1.
     */
    private int getSebumUResultValue() {
        try {
            int r = mExtraUzone.getInt("Result");

            return r;
        } catch (Exception e) {
            Log.e("EX", e.toString(), e);
        }
        return -1;
    }
    private int getSebumTResultValue() {
        try {
            int r = mExtraTzone.getInt("Result");

            return r;
        } catch (Exception e) {
            Log.e("EX", e.toString(), e);
        }
        return -1;
    }
    @Override
    public String getMode() {
        return "MODE_SEBUM";
    }

    @Override
    public String getModeName() {
        return "Sebum";
    }

    @Override
    public String getJSONKeyName() {
        return "Sebum";
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        return null;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return null;
    }

    @Override
    protected Method getCurrentModelLevelMethod() {
        return null;
    }

    @Override
    protected int getCurrentModeLevel() {
        return 0;
    }


    @Override
    public String getOrgFileName() {
        return null;
    }

    @Override
    public String getDiagFileName() {
        return null;
    }

    /**
     * Both labels first read "<mode name> <MeasurePoint>"; refreshTitle overwrites them in preview
     * or history mode.
     */
    @Override
    public View createView(LayoutInflater inflater) {
        View v = super.createView(inflater);

        TextView uZone = (TextView) v.findViewById(R.id.uzone_guide);
        TextView tZone = (TextView) v.findViewById(R.id.tzone_guide);
        uZone.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
        tZone.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));

        return v;
    }

    /**
     * Zeroes the four bars without animation; it does nothing before the view exists.
     */
    protected void initProgress() {
        View v = getView();
        if (v != null) {
            ((AramProgress) v.findViewById(R.id.tzone_ave)).setProgress(0, false);
            ((AramProgress) v.findViewById(R.id.tzone_value)).setProgress(0, false);
            ((AramProgress) v.findViewById(R.id.uzone_ave)).setProgress(0, false);
            ((AramProgress) v.findViewById(R.id.uzone_value)).setProgress(0, false);
        }
    }

    /**
     * Registered for ACTION_AGE_CHANGED, which changes the age-based standard value, so the
     * average bars are redrawn too. Broadcasts that arrive while the screen is not resumed are
     * ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if( isResumed() ) {
			refreshProgress(true, true);
			refreshRatingBar();
			refreshResultDescription();
        }
    }

    @Override
    public String[] registBroadcastList() {
        return new String[] {
                "ACTION_AGE_CHANGED"
        };
    }

	@Override
	public View getPreviewLayout() {
		return currentPreview;
	}

	/**
	 * Returned by getPreviewLayout. refreshTitle and showOrgImage(false) compare it with previewU
	 * and previewT to choose the zone.
	 */
	protected View currentPreview = null;
    protected View previewU = null;
    protected View previewT = null;

	/**
	 * When both taken pictures exist, both previews show either the taken or the diagnosis
	 * picture, following isOrgImageShow. Otherwise, in history mode, the parent's one-argument
	 * refreshCaptureImage redraws each preview.
	 */
	@Override
	public void onAnimationEnd() {
		decodeAnalysisBottomTitle();
		refreshRatingBar();
		refreshResultDescription();
		refreshProgress(true, true);
		refreshTitle();
		refreshImageToggleBtn(isOrgImageShow);

		if( isOrgImageExist() ) {
			if( isOrgImageShow ) {
				showOrgImage(true);
			} else {
				showDiagImage();
			}
		} else {
			if( CameraData.getInstance().isHistoryMode() ) {
				refreshCaptureImage(previewU);
				refreshCaptureImage(previewT);
			}
		}
	}

	/**
	 * Both zones' taken pictures must exist; if only one exists, or a path lookup throws, the
	 * result is false.
	 */
	@Override
	public boolean isOrgImageExist() {
		try {
			File t = new File( getRightOrgFile() );
			File u = new File( getLeftOrgFile() );
			if( t.exists() && u.exists() )
				return true ;
		} catch(Exception e) {}

        return false;
    }

    @Override
    protected void decodeAnalysisBottomTitle() {
        View v = getView();
        if (v == null) {
            return;
        }

        try {
            TextView txtDate = (TextView) v.findViewById(R.id.diagnosis_result_title);
            // Keeps only the text before the first space, so a date followed by a time shows just
            // the date part.
            txtDate.setText(getDiagnosisDate().split(" ")[0]);
        } catch (Exception e) {
            Log.e("EX", e.toString(), e);
        }
    }

    @Override
    public void refreshTitle() {
        // initView runs lazily when the previews have not been looked up yet.
        if (previewU == null)
            initView(getView());

		View v = getView();
        TextView uZone = (TextView) v.findViewById(R.id.uzone_guide);
        TextView tZone = (TextView) v.findViewById(R.id.tzone_guide);
		// In preview mode only one label changes: the U label when currentPreview is previewU,
		// otherwise the T label. When neither preview mode nor history mode applies, the labels
		// are left as they are.
		if (CameraData.getInstance().isPreviewVisible()) {
            if (currentPreview == previewU) {
                uZone.setText(R.string.Previewing);
            } else {
                tZone.setText(R.string.Previewing);
            }
			return;
		}

		if (CameraData.getInstance().isHistoryMode()) {
            Log.v("SEB", "hasExtra : " + hasExtra());
            if (hasExtra()) {
                Log.v("SEB", "isOrgImageShow : " + isOrgImageShow);
                if (isOrgImageShow) {
                    uZone.setText(getString(R.string.TakenImage) + " ("	+ getLeftZoneName() + ")");
                    tZone.setText(getString(R.string.TakenImage) + " ("	+ getRightZoneName() + ")");
                } else {
                    uZone.setText(getString(R.string.DiagnosisImage) + " (" + getLeftZoneName() + ")");
                    tZone.setText(getString(R.string.DiagnosisImage) + " (" + getRightZoneName() + ")");
                }
            } else {
                uZone.setText(R.string.None);
                tZone.setText(R.string.None);
			}
		}
	}

	@Override
	protected void showOrgImage() {
        showOrgImage(true);
    }

    /**
     * With all set, both zones are loaded. Otherwise only the zone matching currentPreview is
     * loaded, and nothing is loaded if currentPreview is neither preview. isOrgImageShow is set
     * first so that refreshTitle labels the zones as taken images.
     */
    protected void showOrgImage(boolean all) {
        isOrgImageShow = true;

        if (all) {
            refreshCaptureImage(previewU, getLeftOrgFile());
            refreshCaptureImage(previewT, getRightOrgFile());
        } else {
            String target = null;
            if (currentPreview == previewU) {
                target = getLeftOrgFile();
            } else if (currentPreview == previewT) {
                target = getRightOrgFile();
            }

            if (!TextUtils.isEmpty(target)) {
                refreshCaptureImage(currentPreview, target);
            }
        }

		refreshImageToggleBtn(isDiagnosised());
		refreshTitle();
	}

	@Override
	protected void showDiagImage() {
		// Both zones switch together, and the flag is cleared first so that refreshTitle labels
		// them as diagnosis images.
		isOrgImageShow = false;
		refreshCaptureImage(previewU, getLeftDiagFile());
		refreshCaptureImage(previewT, getRightDiagFile());
		refreshImageToggleBtn(false);
		refreshTitle();
	}

    protected String getLeftZoneName() {
        return getString(R.string.UZone);
    }

    protected String getRightZoneName() {
        return getString(R.string.TZone);
    }

	/**
	 * The view's tag holds the last path loaded into it. An empty tag loads the taken picture. A
	 * tag equal to the taken file loads the diagnosis picture, and anything else loads the taken
	 * picture, so repeated taps alternate. Only the tapped zone and its own label change.
	 */
	protected void switchShowImage(View v) {
        String origFile = (String) v.getTag();
        TextView uTitle = (TextView) v.findViewById(R.id.uzone_guide);
		TextView tTitle = (TextView) v.findViewById(R.id.tzone_guide);

        boolean isUZone = v == previewU;
        if (TextUtils.isEmpty(origFile)) {
            if (isUZone) {
                refreshCaptureImage(v, getLeftOrgFile());
                uTitle.setText(getString(R.string.TakenImage) + " (" + getLeftZoneName() + ")");
            } else {
                refreshCaptureImage(v, getRightOrgFile());
                tTitle.setText(getString(R.string.TakenImage) + " (" + getRightZoneName() + ")");
            }
        } else {
            if (isUZone) {
                if (origFile.equals(getLeftOrgFile())) {
                    refreshCaptureImage(v, getLeftDiagFile());
                    uTitle.setText(getString(R.string.DiagnosisImage) + " (" + getLeftZoneName() + ")");
                } else {
                    refreshCaptureImage(v, getLeftOrgFile());
                    uTitle.setText(getString(R.string.TakenImage) + " (" + getLeftZoneName() + ")");
                }
            } else {
                if (origFile.equals(getRightOrgFile())) {
                    refreshCaptureImage(v, getRightDiagFile());
                    tTitle.setText(getString(R.string.DiagnosisImage) + " (" + getRightZoneName() + ")");
                } else {
                    refreshCaptureImage(v, getRightOrgFile());
                    tTitle.setText(getString(R.string.TakenImage) + " (" + getRightZoneName() + ")");
                }
            }
        }
	}

	@Override
	protected void refreshCaptureImage(View target, String filePath) {
		super.refreshCaptureImage(target, filePath);
		// Stores the path as the view's tag, which switchShowImage reads to decide the next
		// picture.
		target.setTag(filePath);
	}

	/**
	 * Counts as diagnosed only when both zones' diagnosis files exist.
	 */
	@Override
    public boolean isDiagnosised() {
        if(!new File(getLeftDiagFile()).exists())
            return false;
        if(!new File(getRightDiagFile()).exists())
            return false;
        return true;

	}

    @Override
    protected String getResultTitle() {
        ResultStringUtil util = new ResultStringUtil(getActivity());
        // Missing zone results reach ResultStringUtil as -1.
        String skinTypeByString = util.getResultTitleSebum(getSebumUResultValue(), getSebumTResultValue());


        return getActivity().getString(R.string.SkinType)+ " : " + skinTypeByString;
    }

    @Override
    protected void refreshRatingBar() {
        View v = getView();
        if (v == null) {
            return;
        }

        // The result title goes into the sub-title text view; the RatingBar itself is hidden in
        // initView.
        TextView star = ((TextView) v.findViewById(R.id.diagnosis_result_sub_title));
        star.setText(getResultTitle());
    }

    @Override
	public void refreshProgress(boolean useAnimation, boolean changeAveValue) {
		Log.v("PR", "call refreshProgress, this : " + this );
        View v = getView();
        // Both average bars get the same standard value, looked up from the mode, the age in
        // SharedData and the skin type. Each value bar gets its own zone's result. The view must
        // already exist, because v is not null-checked.
        if (changeAveValue) {
            ((AramProgress) v.findViewById(R.id.tzone_ave)).setProgress(SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), useAnimation);
            ((AramProgress) v.findViewById(R.id.uzone_ave)).setProgress(SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), useAnimation);
        }

        ((AramProgress) v.findViewById(R.id.tzone_value)).setProgress(getSebumTResultValue(), useAnimation);
        ((AramProgress) v.findViewById(R.id.uzone_value)).setProgress(getSebumUResultValue(), useAnimation);
    }

    @Override
    public void doResultAnimation() {
    }

    @Override
    protected void initView(View v) {

        if (v == null)
            return;

        // Both previews are required here; a layout lacking either id fails on the findViewById
        // calls below.
        previewU = v.findViewById(R.id.uzone_diagnosis_start);
        previewT = v.findViewById(R.id.tzone_diagnosis_start);
        sebumUguideImage = previewU.findViewById(R.id.bg_image);
        sebumTguideImage = previewT.findViewById(R.id.bg_image);

        previewU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchShowImage(previewU);
            }
        });

        previewT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchShowImage(previewT);
            }
        });

        RatingBar star = (RatingBar) v.findViewById(R.id.diagnosis_result_star);
        if (star != null) {
            star.setVisibility(View.GONE);
        }

		View btnRemoteController = v.findViewById(R.id.toggle_remote_controller) ;
		if( btnRemoteController != null ) {
			btnRemoteController.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The state is read from the button's current label: when it shows RemoconOn,
					// the label becomes RemoconOff and REMOTE_CONTROLLER_ON is broadcast; any
					// other label switches back and broadcasts REMOTE_CONTROLLER_OFF.
					TextView text = (TextView) v ;
					String toggleText = text.getText().toString();
					if (toggleText.equals(getString(R.string.RemoconOn))) {
						text.setText(R.string.RemoconOff);

						Intent intent = new Intent("REMOTE_CONTROLLER_ON");
						getActivity().sendBroadcast(intent);

					} else {
						text.setText(R.string.RemoconOn);

						Intent intent = new Intent("REMOTE_CONTROLLER_OFF");
						getActivity().sendBroadcast(intent) ;
					}
				}
			});
		}
    }

	@Override
	protected void refreshImageToggleBtn(final boolean isOrgImageOn) {}

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Sebum);
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    protected String getResultStringByStar(int star) {
        // The star argument is ignored; the text comes from the two zone results.
        ResultStringUtil util = new ResultStringUtil(getActivity());

        return util.getResultBodySebum(getSebumUResultValue(), getSebumTResultValue());

    }

    /**
     * The star argument is ignored. A sum of 0 gives -1. A sum in 0..30 gives 2 when the zones
     * differ by at most 50. A sum in 70..200 gives 0 under the same difference limit. Everything
     * else gives 1, including sums of 31..69, sums above 200 and negative sums. For example, U=10
     * and T=15 give sum 25 and difference 5, so 2; U=40 and T=45 give 85 and 5, so 0; two missing
     * results give -2, so 1.
     */
    @Override
    public int getResultIntByStar(int star) {
        int value = getSebumUResultValue() + getSebumTResultValue();
        int differValue = Math.abs(getSebumTResultValue() - getSebumUResultValue());

        if (value == 0) {
            return -1;
        } else {
            if (value <= 30 && value >= 0) {
                if(differValue <= 50)
                    return 2;
                else
                    return 1;
            } else if (value >= 70 && value <= 200) {
                if(differValue<=50)
                    return 0;
                else
                    return 1;
            }else
                return 1;
        }
    }
}
