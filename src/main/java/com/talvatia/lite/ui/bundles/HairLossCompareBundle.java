/*
 * Shows a hair-loss diagnosis as a front and temporal image pair, with a star rating, a class
 * label and a progress bar, on top of the sebum compare screen. The stored result integer packs a
 * subtype in its thousands and a score in its lower three digits. setExtra unpacks these into
 * mSelectedSubType and mSelectedMainType, copies saved images into per-date files, and renders a
 * stock class image when a saved diagnosis image is missing. onAnimationEnd then runs the refresh
 * methods, which read those two fields. setExtra must run first, because hasExtra,
 * refreshProgress, refreshRatingBar and getCurrentModeLevel all treat a main type of 0 as "no
 * result".
 */
package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.lens100.SebumCompareBundle;
import com.talvatia.lite.utils.AramProgress;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class HairLossCompareBundle extends SebumCompareBundle {
    /**
     * Hair-loss class decoded from the score part of the result by HairConverter. 0 means nothing
     * is loaded, and it indexes mSelectedLatinNumber as value - 1, so a loaded value must be from
     * 1 to 7.
     */
    private int mSelectedMainType = 0;
    /**
     * Thousands part of the result value. It chooses both the drawable prefix
     * (getTypeFromSubSelect) and the type label (getTypeBySubSelect), with valid values 1 to 5.
     */
    private int mSelectedSubType = 0;
    /**
     * Working copies for the class picker. setMainTypeButton and its click handlers read and write
     * only these and leave the committed fields above unchanged.
     */
    private int mSelectedMainTypeTemp = 0;
    private int mSelectedSubTypeTemp = 0;
    /**
     * Bitmaps from the latest decode. Each call to setMainTypeButton, a picker click or a
     * make*DiagFile method replaces them.
     */
    private Bitmap mSelectedLeftBitmap = null;
    private Bitmap mSelectedRightBitmap = null;

    /**
     * Roman labels indexed by class minus one. Index 0 is "I" for class 1 and index 6 is "VII" for
     * class 7.
     */
    private String[] mSelectedLatinNumber = new String[]{
            "I", "II", "III", "IV", "V", "VI", "VII"
    };

    /**
     * Returned by reference from getOrgFileNames and getDIagFileNames, so any caller that adds
     * names changes these lists.
     */
    private ArrayList<String> mOrgFileNames = new ArrayList<>();
    private ArrayList<String> mDiagFileNames = new ArrayList<>();

    /**
     * Adds nothing to the sebum bundle's construction; the gender is resolved later, in initView.
     */
    public HairLossCompareBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    /**
     * Default only; initView overwrites it before the parent view setup runs.
     */
    private boolean mIsFemale = true;

    /**
     * Gender comes from the customer JSON, where an int 1 means female and any other int means
     * male. With no customer info, or when "gender" is missing or not an int, it falls back to the
     * shared user gender string "gender_female". After the parent setup, the average bar, the dot
     * row and the compare button are hidden and the star bar is shown.
     */
    @Override
    protected void initView(View rootView) {
        JSONObject customerInfo = getCustomerInfo();
        if (customerInfo == null) {
            if ("gender_female".equals(SharedData.getInstance().getUserGender()))
                mIsFemale = true;
            else
                mIsFemale = false;
        } else {
            try {
                // getInt throws when the key is absent or not numeric, which sends control to the
                // shared-gender fallback below.
                int gender = customerInfo.getInt("gender");
                if (gender == 1)
                    mIsFemale = true;
                else
                    mIsFemale = false;
            } catch (Exception e) {
                e.printStackTrace();
                if ("gender_female".equals(SharedData.getInstance().getUserGender()))
                    mIsFemale = true;
                else
                    mIsFemale = false;
            }
        }

        super.initView(rootView);

        // refreshProgress still writes into progress_ave when refreshAve is true, but the bar
        // stays invisible because of this line.
        View view = getView().findViewById(R.id.progress_ave);
        if (view != null)
            view.setVisibility(View.GONE);

        view = getView().findViewById(R.id.average_dot_layout);
        if (view != null)
            view.setVisibility(View.GONE);

        // Hides the compare button. onAnimationEnd may later enable it in history mode, but
        // enabling does not change its GONE visibility.
        notUseCompare();

        view = rootView.findViewById(R.id.diagnosis_result_star);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In live (non-history) mode, each resume forces the analysis view through alwaysUseAnalysis.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.v("HD", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode());
        if (!CameraData.getInstance().isHistoryMode())
            alwaysUseAnalysis();
    }

    @Override
    protected String getLeftZoneName() {
        return getString(R.string.Front);
    }

    @Override
    protected String getRightZoneName() {
        return getString(R.string.Temporal);
    }

    /**
     * The order matters: the titles, the rating text and the progress bar must be refreshed before
     * the image is chosen. The compare-button block runs at two points with the same effect.
     */
    @Override
    public void onAnimationEnd() {
        refreshTitle();
        decodeAnalysisBottomTitle();
        refreshRatingBar();
        refreshResultDescription();
        refreshProgress(true, true);
        refreshImageToggleBtn(false);
        doResultAnimation();

        if (isOrgImageExist()) {
            if (isOrgImageShow)
                showOrgImage();
            else
                showDiagImage();
        }

        Log.v("BUNDLE", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode());
        if (CameraData.getInstance().isHistoryMode()) {
            Log.v("BUNDLE", "getExtra : " + getExtra());
            if (getExtra() != null) {
                View compareBtn = getView().findViewById(R.id.compare_btn);
                if (compareBtn != null)
                    compareBtn.setEnabled(true);
            }
        }

        Log.v("AS", "isOrgImageExist() ; " + isOrgImageExist());
        // This later block decides the final image. In history mode the diagnosis image always
        // wins, even if the block above showed the original. In live mode the org/diag toggle is
        // applied only when an original image exists.
        if (CameraData.getInstance().isHistoryMode()) {
            showDiagImage();
        } else {
            if (isOrgImageExist()) {
                if (isOrgImageShow)
                    showOrgImage();
                else
                    showDiagImage();
            }
        }

        Log.v("BUNDLE", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode());
        if (CameraData.getInstance().isHistoryMode()) {
            Log.v("BUNDLE", "getExtra : " + getExtra());
            if (getExtra() != null) {
                View compareBtn = getView().findViewById(R.id.compare_btn);
                if (compareBtn != null)
                    compareBtn.setEnabled(true);
            }
        }
    }

    /**
     * The date is set first because every get*OrgFile and get*DiagFile path includes it. Example:
     * Result 2045 gives subtype 2045 / 1000 = 2 and score 2045 % 1000 = 45, and 45 goes through
     * HairConverter to get the class. Any exception, such as a missing "Result" key, skips all
     * later steps and is only logged.
     */
    @Override
    public void setExtra(JSONObject extra, String diagnosisDate) {
        try {
            setDiagnosisDate(diagnosisDate);
            setResultValue(extra.getInt("Result"));

            if (extra.has("ExValue")) {
                setExternResultValue(extra.getDouble("ExValue"));
            }

            // Both types must be set before the make*DiagFile calls below, because those calls
            // build drawable names from them.
            mSelectedMainType = HairConverter.getHairLossClassRevertScore(getResultValue() % 1000);
            mSelectedSubType = getResultValue() / 1000;

            // Image paths in the JSON are relative to getParentFromExtra() and are copied into
            // this date's original-image file.
            if (extra.has("ImagePath")) {
                Utils.fileCopy(getParentFromExtra() + "/" + extra.getString("ImagePath"), getLeftOrgFile());
            }

            if (extra.has("Result_Ext")) {
                File leftResultFile = new File(getParentFromExtra() + "/" + extra.getString("Result_Ext"));
                // When the saved diagnosis image no longer exists on disk, a stock image for the
                // decoded class and subtype is written in its place.
                if (!leftResultFile.exists()) {
                    makeHairLossFrontDiagFile();
                } else {
                    // 과거데이터를 복사
                    Utils.fileCopy(getParentFromExtra() + "/" + extra.getString("Result_Ext"), getLeftDiagFile());
                }

                Log.v("FFFF", "getParentFromExtra() + / + extra.getString(Define.JsonKey.RESULT_EXT) : " + getParentFromExtra() + "/" + extra.getString("Result_Ext"));
            }

            if (extra.has("ImagePath2")) {
                Utils.fileCopy(getParentFromExtra() + "/" + extra.getString("ImagePath2"), getRightOrgFile());
            }

            // Mirrors the front handling for the temporal pair, using the keys ImagePath2 and
            // Result_Ext2.
            if (extra.has("Result_Ext2")) {
                File rightResultFile = new File(getParentFromExtra() + "/" + extra.getString("Result_Ext2"));
                if (!rightResultFile.exists()) {
                    makeHairLossTemporalDiagFile();
                } else {
                    Utils.fileCopy(getParentFromExtra() + "/" + extra.getString("Result_Ext2"), getRightDiagFile());
                }
            }

            Log.v("HL", "extra : " + extra);
            Log.v("HL", "getLeftOrgFile() : " + getLeftOrgFile());

        } catch (Exception e) {
            Log.e("HL", e.toString(), e);
        }
    }

    /**
     * Builds the drawable name "loss_<prefix>_<class>_front"; for example, subtype 1 and class 3
     * give "loss_tm_3_front". It writes the image as a quality-100 JPEG to the left diagnosis
     * file. Opening the stream creates or truncates the file first, so a failed compress can leave
     * it empty. Errors are printed, not rethrown.
     */
    private void makeHairLossFrontDiagFile() {
        // 1. 이미지 로딩하기
        mSelectedLeftBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + (getTypeFromSubSelect(mSelectedSubType)) + "_" + mSelectedMainType + "_front", "drawable", getActivity().getPackageName()));
        // 2. 이미지 저장하기
        try (FileOutputStream fileOutputStream = new FileOutputStream(getLeftDiagFile())) {
            mSelectedLeftBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Temporal twin of makeHairLossFrontDiagFile. It uses the "_temporal" drawable suffix and
     * writes to the right diagnosis file.
     */
    private void makeHairLossTemporalDiagFile() {
        // 1. 이미지 로딩하기
        mSelectedRightBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + (getTypeFromSubSelect(mSelectedSubType)) + "_" + mSelectedMainType + "_temporal", "drawable", getActivity().getPackageName()));
        // 2. 이미지 저장하기
        try (FileOutputStream fileOutputStream = new FileOutputStream(getRightDiagFile())) {
            mSelectedRightBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the parent's view unchanged.
     */
    @Override
    public View createView(LayoutInflater inflater) {
        View view = super.createView(inflater);

        return view;
    }

    /**
     * Clears the selection circle from the seven picker icons, loss_tw_1_icon through
     * loss_tw_7_icon. Every one of those ids must exist in the given view.
     */
    private void removeAllBackground(View view) {
        for (int i = 1; i <= 7; i++) {
            view.findViewById(getActivity().getResources().getIdentifier("loss_tw_" + i + "_icon", "id", getActivity().getPackageName())).setBackgroundDrawable(null);
        }
    }

    /**
     * Sets the star bar straight from getCurrentModeLevel, so it shows 0 stars until a class is
     * loaded.
     */
    @Override
    public void doResultAnimation() {
        Log.v("HL", "call doResutlAni");
        View root = getView();
        if (root != null) {
            RatingBar rb = (RatingBar) root.findViewById(R.id.diagnosis_result_star);
            if (rb != null) {
                rb.setRating(getCurrentModeLevel());
            }
        }
    }

    /**
     * Fills the class picker from the Temp fields. mSelectedSubTypeTemp must be 1 to 4, because
     * the no-argument getTypeFromSubSelect has no "tw" case, and mSelectedMainTypeTemp must be 1
     * to 7 for the Latin index.
     */
    private void setMainTypeButton(final View view) {
        mSelectedLeftBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_front", "drawable", getActivity().getPackageName()));
        mSelectedRightBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_temporal", "drawable", getActivity().getPackageName()));
        ((ImageView) view.findViewById(R.id.analysis_front)).setImageBitmap(mSelectedLeftBitmap);
        ((ImageView) view.findViewById(R.id.analysis_temporal)).setImageBitmap(mSelectedRightBitmap);

        // Icon 1 is highlighted here, but the loop below resets every icon's background, so icon 1
        // stays highlighted only when the temp class is 1.
        removeAllBackground(view);
        ((ImageView) view.findViewById(getActivity().getResources().getIdentifier("loss_tw_" + 1 + "_icon", "id", getActivity().getPackageName()))).setBackgroundResource(R.drawable.hair_type_circle_selected);

        ((TextView) view.findViewById(R.id.selected_latin)).setText(mSelectedLatinNumber[mSelectedMainTypeTemp - 1]);
        ((TextView) view.findViewById(R.id.selected_type_dec)).setText(getActivity().getResources().getIdentifier("Class" + mSelectedMainTypeTemp + "Desc", "string", getActivity().getPackageName()));
        // For each class i from 1 to 7, this loads the icon "loss_<prefix>_<i>_icon", circles the
        // icon that matches the temp class, and attaches a click handler.
        for (int i = 1; i <= 7; i++) {
            // Final copy of i so that the click listener captures this icon's class and not the
            // loop's last value.
            final int idx = i;
            ImageView imageView = (ImageView) view.findViewById(getActivity().getResources().getIdentifier("loss_tw_" + i + "_icon", "id", getActivity().getPackageName()));
            imageView.setImageResource(getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect() + "_" + i + "_icon", "drawable", getActivity().getPackageName()));
            if ((i) == mSelectedMainTypeTemp) {
                imageView.setBackgroundResource(R.drawable.hair_type_circle_selected);
            } else {
                imageView.setBackgroundDrawable(null);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click moves the circle to the tapped icon, then updates the temp class,
                    // its Latin label, its description and both preview bitmaps.
                    removeAllBackground(view);
                    v.setBackgroundResource(R.drawable.hair_type_circle_selected);
                    mSelectedMainTypeTemp = idx;
                    ((TextView) view.findViewById(R.id.selected_latin)).setText(mSelectedLatinNumber[mSelectedMainTypeTemp - 1]);
                    ((TextView) view.findViewById(R.id.selected_type_dec)).setText(getActivity().getResources().getIdentifier("Class" + mSelectedMainTypeTemp + "Desc", "string", getActivity().getPackageName()));
                    mSelectedLeftBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_front", "drawable", getActivity().getPackageName()));
                    mSelectedRightBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_temporal", "drawable", getActivity().getPackageName()));
                    ((ImageView) view.findViewById(R.id.analysis_front)).setImageBitmap(mSelectedLeftBitmap);
                    ((ImageView) view.findViewById(R.id.analysis_temporal)).setImageBitmap(mSelectedRightBitmap);
                }
            });
        }
    }

    /**
     * Same mapping as getTypeFromSubSelect(int), but it reads the picker's temp subtype and
     * returns null for 5 and for any other value outside 1 to 4.
     */
    protected String getTypeFromSubSelect() {
        switch (mSelectedSubTypeTemp) {
            case 1:
                return "tm";
            case 2:
                return "to";
            case 3:
                return "tu";
            case 4:
                return "tc";
        }

        return null;
    }

    /**
     * A loaded result is identified by a non-zero decoded class, not by the raw result value.
     */
    @Override
    protected boolean hasExtra() {
        return mSelectedMainType != 0;
    }

    @Override
    public void refreshTitle() {
        // If the previews are not built yet, the view is initialised lazily before any guide text
        // is set.
        if (previewU == null) {
            initView(getView());
        }

        View view = getView();

        TextView uzoneGuideView = (TextView) view.findViewById(R.id.uzone_guide);
        TextView tzoneGuideView = (TextView) view.findViewById(R.id.tzone_guide);
        // While a preview is visible, only the zone currently being previewed gets the
        // "Previewing" label.
        if (CameraData.getInstance().isPreviewVisible()) {
            if (currentPreview == previewU) {
                uzoneGuideView.setText(R.string.Previewing);
            } else {
                tzoneGuideView.setText(R.string.Previewing);
            }
        } else {
            int value = getResultValue() % 1000;
            Log.v("SE", "value : " + value + ", sebumUguideImage.isShown() : " + sebumUguideImage.isShown() + ", sebumTguideImage.isShown() : " + sebumTguideImage.isShown());
            Log.v("ANA", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode() + ", hasExtra() : " + hasExtra());
            // History mode labels both zones as taken or diagnosis images with their zone names
            // (Front and Temporal), or "None" when no class is loaded.
            if (CameraData.getInstance().isHistoryMode()) {
                if (hasExtra()) {
                    if (isOrgImageShow) {
                        uzoneGuideView.setText(getString(R.string.TakenImage) + " (" + getLeftZoneName() + ")");
                        tzoneGuideView.setText(getString(R.string.TakenImage) + " (" + getRightZoneName() + ")");
                    } else {
                        uzoneGuideView.setText(getString(R.string.DiagnosisImage) + " (" + getLeftZoneName() + ")");
                        tzoneGuideView.setText(getString(R.string.DiagnosisImage) + " (" + getRightZoneName() + ")");
                    }
                } else {
                    uzoneGuideView.setText(R.string.None);
                    tzoneGuideView.setText(R.string.None);
                }
            } else {
                // In live mode, a score of 0 means not yet measured. Each zone then shows the
                // measure-point hint while its guide image is visible, and otherwise the
                // image-type label. Any non-zero score marks both zones Complete.
                if (value == 0) {
                    if (sebumUguideImage.isShown()) {
                        uzoneGuideView.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
                    } else {
                        if (isOrgImageShow) {
                            uzoneGuideView.setText(R.string.TakenImage);
                        } else {
                            uzoneGuideView.setText(R.string.DiagnosisImage);
                        }
                    }

                    if (sebumTguideImage.isShown()) {
                        tzoneGuideView.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
                    } else {
                        if (isOrgImageShow) {
                            tzoneGuideView.setText(R.string.TakenImage);
                        } else {
                            tzoneGuideView.setText(R.string.DiagnosisImage);
                        }
                    }
                } else {
                    uzoneGuideView.setText(R.string.Complete);
                    tzoneGuideView.setText(R.string.Complete);
                }
            }
        }
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.HairLossStatus);
    }

    /**
     * Lookup is on getView(); when the button is absent from the layout, nothing happens.
     */
    protected void notUseCompare() {
        View compareBtn = getView().findViewById(R.id.compare_btn);
        if (compareBtn != null)
            compareBtn.setVisibility(View.GONE);
    }

    /**
     * Does nothing until a class is loaded. The bar gets the raw score (0 to 999) with an
     * Arabic-numeral class label, for example "<Class> 3", or an empty label when the converter
     * returns 0.
     */
    @Override
    public void refreshProgress(boolean withAnimation, boolean refreshAve) {
        if (mSelectedMainType == 0)
            return;

        if (refreshAve) {
            ((AramProgress) getView().findViewById(R.id.progress_ave)).setProgress(SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), withAnimation);
        }

        AramProgress progress = getView().findViewById(R.id.progress_value);

        int value = getResultValue() % 1000;
        int classValue = HairConverter.getHairLossClassRevertScore(value);
        String classStr = classValue == 0 ? "" : getString(R.string.Class) + " " + classValue;
        progress.setProgress(value, classStr, withAnimation);
    }

    /**
     * Resets the value bar to 0 with no label; this is skipped when the view is not created yet.
     */
    @Override
    protected void initProgress() {
        if (getView() != null) {
            ((AramProgress) getView().findViewById(R.id.progress_value)).setProgress(0, "", true);
        }
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        return mOrgFileNames;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return mDiagFileNames;
    }

    /**
     * Both names derive from the mode name "HairLoss", while the per-zone files below add a zone
     * suffix and the date.
     */
    @Override
    public String getOrgFileName() {
        return Define.getOrgFile(getModeName());
    }

    @Override
    public String getDiagFileName() {
        return Define.getDiagFile(getModeName());
    }

    protected boolean isFemail() {
        return mIsFemale;
    }

    /**
     * Stars come from HairConverter.getLevelHairLoss with the class minus one; for example, class
     * 1 looks up level 0. The result is 0 when no class is loaded.
     */
    @Override
    public int getCurrentModeLevel() {
        HairConverter converter = new HairConverter();
        converter.setMode(getMode());

        int stars = 0;

        if (mSelectedMainType > 0)
            stars = ((mSelectedMainType - 1) >= 0 ? HairConverter.getLevelHairLoss(mSelectedMainType - 1) : 0);

        return stars;
    }

    /**
     * Stars 1 to 5 map to the five level strings. Any other count, including 0, gets the default
     * text.
     */
    @Override
    protected String getResultStringByStar(int star) {
        Log.v("XX", "startCount : " + star);
        String text = "";

        switch (star) {
            case 1:
                text = getString(R.string.HairLossLevel1);
                break;
            case 2:
                text = getString(R.string.HairLossLevel2);
                break;
            case 3:
                text = getString(R.string.HairLossLevel3);
                break;
            case 4:
                text = getString(R.string.HairLossLevel4);
                break;
            case 5:
                text = getString(R.string.HairLossLevel5);
                break;
            default:
                text = getString(R.string.HairLossDefault);
                break;
        }

        return text;
    }

    @Override
    protected String getResultTitle() {
        ResultStringUtil util = new ResultStringUtil(getActivity());

        HairConverter converter = new HairConverter();
        converter.setMode(getMode());

        String text = "";

        int value = getResultValue();

        // This tests the whole packed value, so a non-zero subtype with a zero score still takes
        // the class branch.
        if (value == 0)
            text = util.getResultTitleHairLoss(-1);
        else
            text = util.getResultTitleHairLoss(mSelectedMainType);

        Log.v("HL", "value : " + value + ", text : " + text);

        return text;
    }

    @Override
    protected void refreshRatingBar() {
        // The sub-title is set before the visibility checks, so it updates even when the detail
        // line below is hidden.
        TextView sub_title = (TextView) getView().findViewById(R.id.diagnosis_result_sub_title);
        sub_title.setText(getResultTitle());

        int value = getResultValue() % 1000;

        TextView tv = (TextView) getView().findViewById(R.id.diagnosis_result_sub_result);
        // A class score of 0, or no loaded class, hides the line. Otherwise the line has two rows, such as
        // "<type>\nClass III (<desc>)". The description comes from the string resource
        // Class<n>Desc.
        if (value == 0 || mSelectedMainType == 0) {
            tv.setText("");
            tv.setVisibility(View.GONE);
        } else {
            if (tv != null) {
                String desc = getString(getActivity().getResources().getIdentifier("Class" + mSelectedMainType + "Desc", "string", getActivity().getPackageName()));
                // Women always get the woman label, whatever the subtype. Others get the subtype
                // label, where class 3 selects mSelectedLatinNumber[2], which is "III".
                String text = isFemail() ? getString(R.string.HairTypeWoman) : getTypeBySubSelect();
                text = text + "\n";
                text += getString(R.string.Class) + " " + mSelectedLatinNumber[mSelectedMainType - 1] + " (" + desc + ")";
                tv.setVisibility(View.VISIBLE);
                tv.setText(text);
            }
        }
    }

    /**
     * Maps the committed subtype from 1 to 5 to its localized type label. Any other value returns
     * null.
     */
    private String getTypeBySubSelect() {
        switch (mSelectedSubType) {
            case 1:
                return getString(R.string.HairTypeM);
            case 2:
                return getString(R.string.HairTypeO);
            case 3:
                return getString(R.string.HairTypeU);
            case 4:
                return getString(R.string.HairTypeComplex);
            case 5:
                return getString(R.string.HairTypeWoman);
        }

        return null;
    }

    /**
     * Each path combines the zone name with the diagnosis date, so each date has its own four
     * files. setExtra fills them by copying, or the make*DiagFile methods create them.
     */
    @Override
    protected String getLeftOrgFile() {
        return Define.getOrgFile("HairLoss" + "_front" + getDiagnosisDate());
    }

    @Override
    protected String getRightOrgFile() {
        return Define.getOrgFile("HairLoss" + "_temporal" + getDiagnosisDate());
    }

    @Override
    protected String getLeftDiagFile() {
        return Define.getDiagFile("HairLoss" + "_front" + getDiagnosisDate());
    }

    @Override
    protected String getRightDiagFile() {
        return Define.getDiagFile("HairLoss" + "_temporal" + getDiagnosisDate());
    }

    /**
     * Stores the full packed result (subtype and score) under this mode. It then passes the front
     * and temporal base names to putReportFiles.
     */
    @Override
    public void putReportData() {
        SharedData.getInstance().setResultValue(getMode(), getResultValue());
        putReportFiles("HairLoss_front", "HairLoss_temporal");
    }

    @Override
    public String getJSONKeyName() {
        return "HairLoss";
    }

    @Override
    protected int getLayout() {
        return R.layout.hair_loss_compare_fragment;
    }

    /**
     * Returns null because no lens type applies to hair loss.
     */
    @Override
    public String getLenseType() {
        return null;
    }

    @Override
    public String getMode() {
        return "MODE_HAIR_LOSS";
    }

    @Override
    public String getModeName() {
        return "HairLoss";
    }

    /**
     * Stars 1 and 2 give 0, star 3 gives 1, and stars 4 and 5 give 2. Any other count stays at -1.
     */
    @Override
    public int getResultIntByStar(int startCount) {
        int result = -1;

        switch (startCount) {
            case 1:
                result = 0;
                break;
            case 2:
                result = 0;
                break;
            case 3:
                result = 1;
                break;
            case 4:
                result = 2;
                break;
            case 5:
                result = 2;
                break;
        }

        return result;
    }

    /**
     * Drawable prefix for a subtype: 1 to 4 give tm, to, tu and tc, and 5 gives "tw". Any other
     * value gives null, which then appears as "null" in the built drawable name.
     */
    protected String getTypeFromSubSelect(int subType) {
        switch (subType) {
            case 1:
                return "tm";
            case 2:
                return "to";
            case 3:
                return "tu";
            case 4:
                return "tc";
            case 5:
                return "tw";
        }

        return null;
    }
}
