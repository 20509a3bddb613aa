/*
 * Builds one HTML report from template strings by replacing "<$...$>" placeholders with diagnosis
 * text, inline base64 images and computed CSS values. A cover or detail page call fills its page
 * from a template and, unless it returns early, writes the page to a numbered temporary body file
 * beside the output and records its path. Style rules are not written per page; they accumulate in
 * one shared style string that every page edits in place. Recommended-product images are looked up
 * from shared diagnosis results and the connected device's serial number, then scaled and
 * embedded. saveFile must come last: it blanks leftover style placeholders, writes the style
 * string, appends each body file in creation order, deletes the temporary files and closes the
 * document.
 */
package com.talvatia.lite.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.base.DeviceInfo;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance serves one report: its page list, page counter and edited style and cover strings
 * are never reset by any method here, so a new report needs a new generator.
 */
public class HtmlGenerator {

	private static final String TAG = HtmlGenerator.class.getSimpleName();

	/**
	 * Style text that saveFile writes first; pages edit it in place, and two rule hooks are
	 * re-appended after each insertion so that later pages can add their own rules.
	 */
	private String styleStr = null;
	/**
	 * Cover template edited in place by the cover makers; after one cover call its placeholders
	 * are gone, so a second call would write the already-filled text again.
	 */
	private String coverStr = null;
	/**
	 * Per-page template; each detail page starts from this reference, and since Java strings are
	 * immutable it stays unfilled for the next page.
	 */
	private String detailPageStr = null;
	/**
	 * Alternative detail template used for HAIR_LOSS and SKIN_SEBUM, whose recommendation slot is
	 * the horizontal <$recommended-image-area$> instead of the vertical one.
	 */
	private String twoDetailPageStr = null;
	private String imageListPageStr = null;
	/**
	 * Final HTML path; its parent directory, derived in the constructor, also receives the
	 * temporary body files.
	 */
	private String saveFilePath = null;
	private String saveFileDirectory = null;

	/**
	 * Denominator of the "n / total" label on detail pages.
	 */
	private int totalPageSize;
	/**
	 * Absolute paths of the temporary body files in creation order; its size is both the next file
	 * index and the number of pages already written.
	 */
	private ArrayList<String> bodyFileList = new ArrayList<String>();

	/**
	 * Needed for the skin type, the running type and the current device lookups.
	 */
	private Context mContext = null;

	/**
	 * Data-URI prefix placed before every base64 image string, including the JPEG produced by
	 * getRecommendImageBase64.
	 */
	private static final String INLINE_IMAGE_PREFIX = "data:image/jpg;base64,";


	/**
	 * Mode strings compared against HtmlDiagInfo.getModeName(); the same strings also appear in
	 * the output as CSS ids ("#" + mode) and rating ids (mode + "_RATING").
	 */
	public class ModeName {
		public static final String SKIN_SEBUM_U = "MODE_SKIN_SEBUM_U";
		public static final String SKIN_SEBUM_T = "MODE_SKIN_SEBUM_T";
		public static final String SKIN_HYDRATION = "MODE_SKIN_HYDRATION";
		public static final String SKIN_SEBUM = "MODE_SKIN_SEBUM";
		public static final String SKIN_PORE = "MODE_SKIN_PORE";
		public static final String SKIN_MELANIN = "MODE_SKIN_MELANIN";
		public static final String SKIN_HEMOGLOBIN = "MODE_SKIN_HEMOGLOBIN";
		public static final String SKIN_ACNE = "MODE_SKIN_ACNE";
		public static final String SKIN_WRINKLE = "MODE_SKIN_WRINKLE";

		public static final String HAIR_SCALP_STATUS = "MODE_HAIR_SCALP_STATUS";
		public static final String HAIR_DENSITY = "MODE_HAIR_DENSITY";
		public static final String HAIR_THICKNESS = "MODE_HAIR_THICKNESS";
		public static final String HAIR_PORE_STATUS = "MODE_HAIR_PORE_STATUS";
		public static final String HAIR_KERATIN_OF_SCALP = "MODE_HAIR_KERATIN_OF_SCALP";
		public static final String HAIR_EXPOSURE_OF_SCALP = "MODE_HAIR_EXPOSURE_OF_SCALP";
		public static final String HAIR_LOSS = "MODE_HAIR_LOSS";
		public static final String HAIR_LOSS_FRONT = "MODE_HAIR_LOSS_FRONT";
		public static final String HAIR_LOSS_TEMPORAL = "MODE_HAIR_LOSS_TEMPORAL";
		public static final String HAIR_CUTICLE_STATUS = "MODE_HAIR_CUTICLE_STATUS";
	}


	/**
	 * The path must contain File.separator: the directory is the text before its last occurrence,
	 * e.g. "/data/report/out.html" gives "/data/report", and with no separator lastIndexOf returns
	 * -1 and substring throws StringIndexOutOfBoundsException.
	 */
	public HtmlGenerator(Context context, String fullFileName, String styleStr, String coverStr, String detailStr, String twoDetailStr, String imgListStr, int totalPageSize) {
		this.mContext = context;
		this.saveFilePath = fullFileName;
		this.saveFileDirectory = fullFileName.substring(0, fullFileName.lastIndexOf(File.separator));
		this.styleStr = styleStr;
		this.coverStr = coverStr;
		this.detailPageStr = detailStr;
		this.twoDetailPageStr = twoDetailStr;
		this.imageListPageStr = imgListStr;
		this.totalPageSize = totalPageSize;

		Log.v("HTML", "this.detailPageStr : " + this.detailPageStr);
	}

	/**
	 * Creates the next temporary page file, body<N>.txt where N is the number of files already
	 * listed, so pages come out as body0.txt, body1.txt and so on. A failing createNewFile is only
	 * printed; the path is still recorded and returned, and saveFile will later try to read it.
	 */
	private String createBodyFile() {
		String cutStr = saveFileDirectory + File.separator + "body" + bodyFileList.size() + ".txt";

		File file = new File(cutStr);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bodyFileList.add(file.getAbsolutePath());
		Log.e(TAG, "bodyFile:" + file.getAbsolutePath());
		return file.getAbsolutePath();
	}

	/**
	 * Fills one hair detail page and writes it as a body file. Order matters: the page number is
	 * read before createBodyFile grows the list, and if no mode branch supplies images the method
	 * returns before adding any style rule or creating a file, so no page number is used up.
	 */
	public void makeHairBodyPage(HtmlDiagInfo info) {
		String modeName = info.getModeName();

		// Only the local reference changes from here on; replace returns new strings, so
		// detailPageStr itself is not altered.
		String templateStr = detailPageStr;

		// HAIR_LOSS switches to the two-detail template, so it must fill
		// <$recommended-image-area$> instead of the vertical slot.
		if (modeName.equals(ModeName.HAIR_LOSS))
			templateStr = twoDetailPageStr;

		HashMap<String, String> strMap = info.getStrMap();

		// String.replace throws NullPointerException on a null replacement, so strMap must hold
		// every key read this way.
		templateStr = templateStr.replace("<$diag-title$>", strMap.get("<$diag-title$>"));
		// Pages already written plus this one; with a cover written first and totalPageSize 5, the
		// first detail page reads "2 / 5".
		templateStr = templateStr.replace("<$page-number$>", String.format("%d / %d", (bodyFileList.size() + 1), totalPageSize));


		// The path is null when no device serial is known and an empty string when the mode's
		// result value is 0; neither passes the exists() check below, so the slot is emptied.
		String productImageFilePath = getHairRecommendFilePath(getRecommendProductModeName(modeName));

		if (productImageFilePath != null && new File(productImageFilePath).exists()) {
			if (!modeName.equals(ModeName.HAIR_LOSS)) {
				try {
					// Portrait layout: the image is sampled by height toward 350 px and placed in
					// the vertical slot.
					String temp = String.format("<div class=\"section\"><p style=\"text-align:center\"> " +
							"<img src=\"%s\"; width=\"auto\"; height=350px; align=\"middle\";></p></div></div>", INLINE_IMAGE_PREFIX + getRecommendImageBase64(new File(productImageFilePath), 350, false));
					templateStr = templateStr.replace("<$vertical-recommended-image-area$>", temp);
				} catch (Exception e) {
					// A decoding or encoding failure leaves the page without a recommendation
					// instead of aborting the page.
					Log.i(TAG, e.getMessage());
					templateStr = templateStr.replace("<$vertical-recommended-image-area$>", "");
				}
			} else {
				try {
					// Landscape layout for HAIR_LOSS: the image is sampled by width toward 300 px.
					String temp = String.format("<div class=\"inner_section_half\"> " +
							"<p style=\"text-align:center\"> <img src=\"%s\"; width=300px; height=\"auto\"; align=\"middle\";> </p> </div>", INLINE_IMAGE_PREFIX + getRecommendImageBase64(new File(productImageFilePath), 300, true));
					templateStr = templateStr.replace("<$recommended-image-area$>", temp);
				} catch (Exception e) {
					Log.i(TAG, e.getMessage());
					templateStr = templateStr.replace("<$recommended-image-area$>", "");
				}
			}
		} else {
			if (!modeName.equals(ModeName.HAIR_LOSS)) {
				templateStr = templateStr.replace("<$vertical-recommended-image-area$>", "");
			} else {
				templateStr = templateStr.replace("<$recommended-image-area$>", "");
			}
		}

		String imageStr = null;

		// Single-view modes show the captured image beside its diagnosis image; each of these
		// branches reads index 0, so both lists must be non-empty.
		if (modeName.equals(ModeName.HAIR_SCALP_STATUS)) {
			imageStr = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));
		} else if (modeName.equals(ModeName.HAIR_DENSITY)) {
			imageStr = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));
		} else if (modeName.equals(ModeName.HAIR_THICKNESS)) {
			imageStr = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));
		} else if (modeName.equals(ModeName.HAIR_PORE_STATUS)) {
			imageStr = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));
		} else if (modeName.equals(ModeName.HAIR_KERATIN_OF_SCALP) || modeName.equals(ModeName.HAIR_EXPOSURE_OF_SCALP)) {
			// A second diagnosis image, when present, becomes the third, compare picture;
			// otherwise the page falls back to two images.
			if (info.getDiagImageList().size() > 1) {
				imageStr = getThreeImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0), info.getDiagImageList().get(1));
			} else {
				imageStr = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));
			}
		} else if (modeName.equals(ModeName.HAIR_LOSS)) {
			// Needs two captured and two diagnosis images, front then temporal; fewer throws
			// IndexOutOfBoundsException.
			imageStr = getFourImageTemplate(modeName, strMap, info.getOrgImageList().get(0), info.getOrgImageList().get(1), info.getDiagImageList().get(0), info.getDiagImageList().get(1));
		} else if (modeName.equals(ModeName.HAIR_CUTICLE_STATUS)) {

			imageStr = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));

		}

		if (imageStr == null)
			return;

		templateStr = templateStr.replace("<$diag-images$>", imageStr);

		// The bar and star steps add mode-scoped rules to the shared style string; the result text
		// then fills the remaining page slots.
		templateStr = drawDetailPageBarProgressLayer(info, templateStr);

		// draw star
		templateStr = drawStar(info, templateStr);

		templateStr = drawDetailPageResultText(info, templateStr);

		// The body file is created only now, so its index matches the page number printed above.
		Utils.writeFileString(createBodyFile(), templateStr, false);
	}


	/**
	 * Skin counterpart of makeHairBodyPage: chooses the template, fills title, page number and
	 * recommendation, then images and graphs per mode. Unlike the hair path, bar and star drawing
	 * happen inside the mode branches, so hydration gets neither and sebum gets its own two-zone
	 * bars.
	 */
	public void makeSkinBodyPage(HtmlDiagInfo info) {
		String modeName = info.getModeName();

		String templateStr = detailPageStr;
		if (modeName.equals(ModeName.SKIN_SEBUM))
			templateStr = twoDetailPageStr;

		Log.v("HTML", "twoDetailPageStr : " + twoDetailPageStr);

		HashMap<String, String> strMap = info.getStrMap();

		templateStr = templateStr.replace("<$diag-title$>", strMap.get("<$diag-title$>"));
		templateStr = templateStr.replace("<$page-number$>", String.format("%d / %d", (bodyFileList.size() + 1), totalPageSize));


		String productImageFilePath = getSkinRecommendFilePath(getRecommendProductModeName(modeName));

		if (productImageFilePath != null && new File(productImageFilePath).exists()) {
			// SKIN_SEBUM uses the landscape slot of the two-detail template; the other skin modes
			// use the vertical slot.
			if (!modeName.equals(ModeName.SKIN_SEBUM)) {
				try {
					String temp = String.format("<div class=\"section\"><p style=\"text-align:center\"> " +
							"<img src=\"%s\"; width=\"auto\"; height=350px; align=\"middle\";></p></div></div>", INLINE_IMAGE_PREFIX + getRecommendImageBase64(new File(productImageFilePath), 350, false));
					templateStr = templateStr.replace("<$vertical-recommended-image-area$>", temp);
				} catch (Exception e) {
					Log.i(TAG, e.getMessage());
					templateStr = templateStr.replace("<$vertical-recommended-image-area$>", "");
				}
			} else {
				try {
					String temp = String.format("<div class=\"inner_section_half\"> " +
							"<p style=\"text-align:center\"> <img src=\"%s\"; width=300px; height=\"auto\"; align=\"middle\";> </p> </div>", INLINE_IMAGE_PREFIX + getRecommendImageBase64(new File(productImageFilePath), 300, true));
					templateStr = templateStr.replace("<$recommended-image-area$>", temp);
				} catch (Exception e) {
					Log.i(TAG, e.getMessage());
					templateStr = templateStr.replace("<$recommended-image-area$>", "");
				}
			}
		} else {
			if (!modeName.equals(ModeName.SKIN_SEBUM)) {
				templateStr = templateStr.replace("<$vertical-recommended-image-area$>", "");
			} else {
				templateStr = templateStr.replace("<$recommended-image-area$>", "");
			}
		}

		String imageStr = null;
		// Hydration shows only the diagnosis image; the captured list is not read, and the star
		// legend and bar slot are removed from the page.
		if (modeName.equals(ModeName.SKIN_HYDRATION)) {
			imageStr = getOneImageTemplate(strMap, info.getDiagImageList().get(0));
			// remove legend point
			templateStr = templateStr.replace("<span class=\"star-off\"><span class=\"star-on\" ></span></span>", "");
			// remove bar progress layer
			templateStr = templateStr.replace("<$bar-progress$>", "");
		} else if (modeName.equals(ModeName.SKIN_SEBUM)) {
			// Index 0 is the U zone and index 1 the T zone in both lists, matching the captions
			// built by getFourImageTemplate.
			imageStr = getFourImageTemplate(modeName, strMap, info.getOrgImageList().get(0), info.getOrgImageList().get(1), info.getDiagImageList().get(0), info.getDiagImageList().get(1));

			// remove legend point
			templateStr = templateStr.replace("<span class=\"star-off\"><span class=\"star-on\" ></span></span>", "");

			// Sebum fills fixed usebum/tsebum placeholders in the style instead of appending
			// mode-scoped rules.
			templateStr = drawDetailPageSebumBarProgressLayer(info, templateStr);
		} else if (modeName.equals(ModeName.SKIN_PORE)
				|| modeName.equals(ModeName.SKIN_MELANIN)
				|| modeName.equals(ModeName.SKIN_HEMOGLOBIN)
				|| modeName.equals(ModeName.SKIN_ACNE)
				|| modeName.equals(ModeName.SKIN_WRINKLE)) {
			// These five modes share the two-image layout, mode-scoped bar rules and the star
			// rating.
			imageStr = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));

			templateStr = drawDetailPageBarProgressLayer(info, templateStr);

			// draw star
			templateStr = drawStar(info, templateStr);
		}

		// Hydration and sebum pages draw no stars, but their rating block keeps its id too.
		templateStr = templateStr.replace("<$diag-rating-id$>", modeName + "_RATING");

		// Reached only when no branch matched; at that point only the local copy has changed, so
		// nothing is written and no page number is consumed.
		if (imageStr == null)
			return;

		templateStr = templateStr.replace("<$diag-images$>", imageStr);

		Log.e(TAG, "modeName:" + modeName);


		templateStr = drawDetailPageResultText(info, templateStr);


		Utils.writeFileString(createBodyFile(), templateStr, false);
	}


	/**
	 * Maps a mode constant to the postfix that both recommendation lookups branch on, so a change
	 * here must be matched there. Any other mode, SKIN_SEBUM_U and SKIN_SEBUM_T included, gives
	 * null, and the lookups call equals on the postfix, so callers must pass a mode listed here.
	 */
	private String getRecommendProductModeName(String modeName) {
		// SKIN
		if (modeName.equals(ModeName.SKIN_HYDRATION)) {
			return "moisture";
		} else if (modeName.equals(ModeName.SKIN_SEBUM)) {
			return "Sebum";
		} else if (modeName.equals(ModeName.SKIN_PORE)) {
			return "Pore";
		} else if (modeName.equals(ModeName.SKIN_MELANIN)) {
			return "Melanin";
		} else if (modeName.equals(ModeName.SKIN_HEMOGLOBIN)) {
			return "Sensitivity";
		} else if (modeName.equals(ModeName.SKIN_ACNE)) {
			return "Acne";
		} else if (modeName.equals(ModeName.SKIN_WRINKLE)) {
			return "Wrinkle";
		}
		// HAIR
		else if (modeName.equals(ModeName.HAIR_SCALP_STATUS)) {
			return "ScalpStatus";
		} else if (modeName.equals(ModeName.HAIR_DENSITY)) {
			return "HairDensity";
		} else if (modeName.equals(ModeName.HAIR_THICKNESS)) {
			return "HairThickness";
		} else if (modeName.equals(ModeName.HAIR_PORE_STATUS)) {
			return "HairPoreStatus";
		} else if (modeName.equals(ModeName.HAIR_KERATIN_OF_SCALP)) {
			return "KeratinOfScalp";
		} else if (modeName.equals(ModeName.HAIR_EXPOSURE_OF_SCALP)) {
			return "ExposureOfScalp";
		} else if (modeName.equals(ModeName.HAIR_LOSS)) {
			return "HairLossStatus";
		} else if (modeName.equals(ModeName.HAIR_CUTICLE_STATUS)) {
			return "CuticleStatus";
		}

		return null;
	}

	/**
	 * Appends width rules for the page's bars to the shared style, scoped by "#" + mode so each
	 * rule only matches its own page's bar, then fills <$bar-progress$>. Example for SKIN_PORE
	 * with average 40 and value 70: "#MODE_SKIN_PORE .bar-graph2-top {width:40%;}" and a bottom
	 * width of 70%; the top label goes right with a leading arrow, and the bottom label goes left
	 * with a trailing arrow.
	 */
	private String drawDetailPageBarProgressLayer(HtmlDiagInfo info, String templateStr) {
		HashMap<String, String> strMap = info.getStrMap();

		StringBuilder styleBuilder = new StringBuilder();

		styleBuilder.append("#").append(info.getModeName());
		// In the HAIR_LOSS branch the bars use the bar-graph3 classes, and the average is
		// converted by getHairLossProgressValue instead of being used as a percentage.
		if (info.getModeName() == ModeName.HAIR_LOSS) {
			styleBuilder.append(" .bar-graph3-top {width:");
			styleBuilder.append(getHairLossProgressValue(info.getAvgValue()));
		} else {
			styleBuilder.append(" .bar-graph2-top {width:");
			styleBuilder.append(info.getAvgValue());
		}
		styleBuilder.append("%;}");

		styleBuilder.append("#").append(info.getModeName());
		if (info.getModeName() == ModeName.HAIR_LOSS) {
			styleBuilder.append(" .bar-graph3-bottom {width:");
			Log.e(TAG, "hair loss progress value:" + strMap.get("<$hair-loss-progress-value$>"));
			// Here the bottom width comes from the strMap progress value, not getDiagValue1; that
			// value must parse as an integer, or Integer.valueOf throws NumberFormatException.
			styleBuilder.append(getHairLossProgressValue(Integer.valueOf(strMap.get("<$hair-loss-progress-value$>"))));
		} else {
			styleBuilder.append(" .bar-graph2-bottom {width:");
			styleBuilder.append(info.getDiagValue1());
		}
		styleBuilder.append("%;}");

		// Re-appending the placeholder leaves a hook for the next page's rules;
		// checkNotReplaceStyleId removes whatever hook is left before saving.
		styleBuilder.append("\n").append("<$bar-progress-style$>");

		// Because the shared string is edited, rules from every detail page accumulate in one
		// style block.
		styleStr = styleStr.replace("<$bar-progress-style$>", styleBuilder.toString());

		String barTemplate = "<div class=\"bar-graph2-bg\" id=\"%s\">\n" +
				"\t\t\t<span class=\"bar-graph2-top\"><div class=\"%s\">%s</div></span>\n" +
				"\t\t\t<span class=\"bar-graph2-bottom\"><div class=\"%s\">%s</div></span>\n" +
				"\t\t</div>";

		// Hair modes get a bar that has only the diagnosis span, so they are formatted with three
		// arguments below, while skin modes keep both spans and take five.
		if (info.getModeName() == ModeName.HAIR_LOSS) {
			barTemplate = "<div class=\"bar-graph3-bg\" id=\"%s\">\n" +
					"\t\t\t<span class=\"bar-graph3-bottom\"><div class=\"%s\">%s</div></span>\n" +
					"\t\t</div>";
		} else if (info.getModeName() == ModeName.HAIR_SCALP_STATUS
				|| info.getModeName() == ModeName.HAIR_DENSITY
				|| info.getModeName() == ModeName.HAIR_KERATIN_OF_SCALP
				|| info.getModeName() == ModeName.HAIR_EXPOSURE_OF_SCALP
				|| info.getModeName() == ModeName.HAIR_THICKNESS
				|| info.getModeName() == ModeName.HAIR_PORE_STATUS
				|| info.getModeName() == ModeName.HAIR_CUTICLE_STATUS) {
			barTemplate = "<div class=\"bar-graph2-bg\" id=\"%s\">\n" +
					"\t\t\t<span class=\"bar-graph2-bottom\"><div class=\"%s\">%s</div></span>\n" +
					"\t\t</div>";
		}


		String tempStrClass1 = "label-top-left";

		if (info.getModeName() == ModeName.HAIR_LOSS) {
			if (info.getAvgValue() <= 3)
				tempStrClass1 = "label-top-right";
		} else {
			if (info.getAvgValue() <= 50)
				tempStrClass1 = "label-top-right";
		}


		String tempStrClass2 = "label-bottom-right";

		// Labels switch side at 50: above it the label sits on the left with a trailing arrow,
		// otherwise on the right with a leading arrow; e.g. a value of 50 gives
		// label-bottom-right.
		if (info.getDiagValue1() > 50)
			tempStrClass2 = "label-bottom-left";

		String progressText1 = "";
		if (info.getAvgValue() > 50)
			progressText1 = strMap.get("bar_progress_avg_label") + " &#8600;";
		else
			progressText1 = "&#8601; " + strMap.get("bar_progress_avg_label");

		String progressText2 = "";
		if (info.getDiagValue1() > 50)
			progressText2 = strMap.get("bar_progress_diag_label_1") + " &#8599;";
		else
			progressText2 = "&#8598; " + strMap.get("bar_progress_diag_label_1");

		// The same hair mode list selects the three-argument format; String.format ignores surplus
		// arguments but throws MissingFormatArgumentException when arguments are missing, so the
		// template and argument count must agree.
		if (info.getModeName() == ModeName.HAIR_LOSS
				|| info.getModeName() == ModeName.HAIR_SCALP_STATUS
				|| info.getModeName() == ModeName.HAIR_DENSITY
				|| info.getModeName() == ModeName.HAIR_KERATIN_OF_SCALP
				|| info.getModeName() == ModeName.HAIR_EXPOSURE_OF_SCALP
				|| info.getModeName() == ModeName.HAIR_THICKNESS
				|| info.getModeName() == ModeName.HAIR_PORE_STATUS
				|| info.getModeName() == ModeName.HAIR_CUTICLE_STATUS)
			templateStr = templateStr.replace("<$bar-progress$>", String.format(barTemplate, info.getModeName(), tempStrClass2, progressText2));
		else
			templateStr = templateStr.replace("<$bar-progress$>", String.format(barTemplate, info.getModeName(), tempStrClass1, progressText1, tempStrClass2, progressText2));

		return templateStr;
	}

	/**
	 * Fills the U-zone and T-zone bars by replacing fixed style placeholders rather than appending
	 * scoped rules, so only the first sebum page of a report supplies these values; a later call
	 * finds them already replaced, and any left unfilled become 0 in checkNotReplaceStyleId.
	 */
	private String drawDetailPageSebumBarProgressLayer(HtmlDiagInfo info, String templateStr) {
		HashMap<String, String> strMap = info.getStrMap();

		// Both zones show the same average; only the diagnosis values differ, U from getDiagValue1
		// and T from getDiagValue2.
		styleStr = styleStr.replace("<$usebum-bar-progress-avg-value$>", String.valueOf(info.getAvgValue()));
		styleStr = styleStr.replace("<$tsebum-bar-progress-avg-value$>", String.valueOf(info.getAvgValue()));

		styleStr = styleStr.replace("<$usebum-bar-progress-diag-value$>", String.valueOf(info.getDiagValue1()));
		styleStr = styleStr.replace("<$tsebum-bar-progress-diag-value$>", String.valueOf(info.getDiagValue2()));

		// Two rows, usebum then tsebum, each holding an average span and a diagnosis span; the
		// eight format arguments below follow that order.
		String barTemplate = "<div class=\"bar-graph3-bg\" id=\"usebum\">\n" +
				"\t\t\t<span class=\"bar-graph3-top\"><div class=\"%s\">%s</div></span>\n" +
				"\t\t\t<span class=\"bar-graph3-bottom\"><div class=\"%s\">%s</div></span>\n" +
				"\t\t</div>\n" +
				"        <div class=\"bar-graph3-bg\" id=\"tsebum\">\n" +
				"\t\t\t<span class=\"bar-graph3-top\"><div class=\"%s\">%s</div></span>\n" +
				"\t\t\t<span class=\"bar-graph3-bottom\"><div class=\"%s\">%s</div></span>\n" +
				"\t\t</div>\n" +
				"        <div style=\"clear:left;\"></div>";


		String tempStrClass1 = "label-top-left";

		// e.g. average 60 gives label-top-left and text with a trailing arrow, while average 50
		// gives label-top-right with a leading arrow.
		if (info.getAvgValue() > 50)
			tempStrClass1 = "label-top-left";
		else
			tempStrClass1 = "label-top-right";

		String tempStrClass2 = "label-bottom-right";
		String tempStrClass3 = "label-bottom-right";

		if (info.getDiagValue1() > 50)
			tempStrClass2 = "label-bottom-left";
		else
			tempStrClass2 = "label-bottom-right";

		if (info.getDiagValue2() > 50)
			tempStrClass3 = "label-bottom-left";
		else
			tempStrClass3 = "label-bottom-right";

		String progressText1 = "";
		if (info.getAvgValue() > 50)
			progressText1 = strMap.get("bar_progress_avg_label") + " &#8600;";
		else
			progressText1 = "&#8601; " + strMap.get("bar_progress_avg_label");

		String progressText2 = "";
		if (info.getDiagValue1() > 50)
			progressText2 = strMap.get("bar_progress_diag_label_1") + " &#8599;";
		else
			progressText2 = "&#8598; " + strMap.get("bar_progress_diag_label_1");

		String progressText3 = "";
		if (info.getDiagValue2() > 50)
			progressText3 = strMap.get("bar_progress_diag_label_2") + " &#8599;";
		else
			progressText3 = "&#8598; " + strMap.get("bar_progress_diag_label_2");

		// The average class and text are reused for both rows; only the diagnosis class and text
		// differ.
		templateStr = templateStr.replace("<$bar-progress$>", String.format(barTemplate,
				tempStrClass1, progressText1, tempStrClass2, progressText2,
				tempStrClass1, progressText1, tempStrClass3, progressText3));

		return templateStr;
	}

	/**
	 * Sets the rating block id to mode + "_RATING" and appends a rule giving its filled stars a
	 * width of level × 20 percent, e.g. level 3 gives "#MODE_SKIN_ACNE_RATING .star-on
	 * {width:60%;}". The rating-style placeholder is re-appended so the next page can add its own
	 * rule.
	 */
	private String drawStar(HtmlDiagInfo info, String templateStr) {
		HashMap<String, String> strMap = info.getStrMap();

		// id
		String cutStr = info.getModeName() + "_RATING";
		templateStr = templateStr.replace("<$diag-rating-id$>", cutStr);


		// star width size
		int width = info.getLevel() * 20; // %
		String tempStyle = "#" + info.getModeName() + "_RATING" + " .star-on {width:" + width + "%;}\n" + "<$diag-rating-style$>";
		styleStr = styleStr.replace("<$diag-rating-style$>", tempStyle);

		return templateStr;
	}

	/**
	 * Fills the rating title, level label, description and the optional extra value. Hydration
	 * replaces the general description with the hydration text, plus the elasticity text on a new
	 * line when it is not empty; elasticity_only_desc must be present, since calling isEmpty on a
	 * missing value throws NullPointerException.
	 */
	private String drawDetailPageResultText(HtmlDiagInfo info, String templateStr) {
		HashMap<String, String> strMap = info.getStrMap();

		templateStr = templateStr.replace("<$rating-title$>", strMap.get("<$rating-title$>"));

		Log.v("AK", "strMap : " + strMap);
		Log.v("AK", "HtmlReplaceId.DIAG_RATING_LEVEL_LABEL ; <$diag-rating-level-label$>");
		Log.v("AK", "strMap.get(HtmlReplaceId.DIAG_RATING_LEVEL_LABEL) : " + strMap.get("<$diag-rating-level-label$>"));

		templateStr = templateStr.replace("<$diag-rating-level-label$>", strMap.get("<$diag-rating-level-label$>"));

		String ratingDesc = strMap.get("<$diag-rating-desc$>");
		if (info.getModeName().equals(ModeName.SKIN_HYDRATION)) {
			ratingDesc = strMap.get("hydration_only_desc");
			if (!strMap.get("elasticity_only_desc").isEmpty())
				ratingDesc += "<br>" + strMap.get("elasticity_only_desc");

		}

		templateStr = templateStr.replace("<$diag-rating-desc$>", ratingDesc);

		// An absent extra value removes its slot; a present one is wrapped in a result-text div.
		if (strMap.get("<$diag-ext-value$>") == null) {
			templateStr = templateStr.replace("<$diag-ext-value$>", "");
		} else {
			templateStr = templateStr.replace("<$diag-ext-value$>",
					String.format("<div class=\"result-text\">%s</div>", strMap.get("<$diag-ext-value$>")));
		}

		return templateStr;
	}

	/**
	 * Shows one base64 image at a fixed 640×480 size with its caption in brackets.
	 */
	private String getOneImageTemplate(HashMap<String, String> strMap, String image) {
		String template = "<div class=\"image-view1\"> \n" +
				"<img src=\"%s\" width=\"640\" height=\"480\"><br/>[%s]\n" +
				"<hr class=\"seperater-t\">\n" +
				"</div>";

		return String.format(template,
				INLINE_IMAGE_PREFIX + image,
				strMap.get("diagnosis_image_text"));
	}

	/**
	 * Captured image and diagnosis image side by side, each with a bracketed caption taken from
	 * strMap.
	 */
	private String getTwoImageTemplate(HashMap<String, String> strMap, String image1, String image2) {
		String template = "<div class=\"image-view2\">  \n" +
				"     \t <ul>\n" +
				"            <li id=\"taken-image\"><img src=\"%s\"><br/>[%s]</li>\n" +
				"            <li id=\"diagnosis-image\"><img src=\"%s\" ><br/>[%s]</li>\n" +
				"        </ul>\n" +
				"        <hr class=\"seperater-t\">\n" +
				"\t</div>";


		return String.format(template,
				INLINE_IMAGE_PREFIX + image1,
				strMap.get("taken_image_text"),
				INLINE_IMAGE_PREFIX + image2,
				strMap.get("diagnosis_image_text"));
	}

	/**
	 * Adds a third, compare image after the captured and diagnosis images.
	 */
	private String getThreeImageTemplate(HashMap<String, String> strMap, String image1, String image2, String image3) {
		String template = "<div class=\"image-view3\">\n" +
				"    <ul>\n" +
				"        <li id=\"taken-image\"><img src=\"%s\"><br/>[%s]</li>\n" +
				"        <li id=\"diagnosis-image\"><img src=\"%s\" ><br/>[%s]</li>\n" +
				"        <li id=\"compare-image\"><img src=\"%s\" ><br/>[%s]</li>\n" +
				"    </ul>\n" +
				"    <hr class=\"seperater-t\">\n" +
				"</div>";

		return String.format(template,
				INLINE_IMAGE_PREFIX + image1,
				strMap.get("taken_image_text"),
				INLINE_IMAGE_PREFIX + image2,
				strMap.get("diagnosis_image_text"),
				INLINE_IMAGE_PREFIX + image3,
				strMap.get("compare_image_text"));
	}

	/**
	 * Builds two stacked two-image rows, captured images first and diagnosis images second.
	 * HAIR_LOSS captions them with front and temporal texts and gives the diagnosis row a thin
	 * border; any other mode joins the taken or diagnosis caption with the U-zone or T-zone
	 * caption using " / ".
	 */
	private String getFourImageTemplate(String modeName, HashMap<String, String> strMap, String image1, String image2, String image3, String image4) {
		if (modeName.equals(ModeName.HAIR_LOSS)) {
			// front, temporal
			String template = "<div class=\"image-view2\">  \n" +
					"     \t <ul>\n" +
					"            <li id=\"taken-image\"><img src=\"%s\"><br/>[%s]</li>\n" +
					"            <li id=\"diagnosis-image\"><img src=\"%s\" ><br/>[%s]</li>\n" +
					"        </ul>\n" +
					"        <hr class=\"seperater-t\">\n" +
					"\t</div>";


			String tmp1 = String.format(template,
					INLINE_IMAGE_PREFIX + image1,
					strMap.get("front_image_text"),
					INLINE_IMAGE_PREFIX + image2,
					strMap.get("temporal_image_text"));

			// front, temporal diag image
			template = "<div class=\"image-view2\">  \n" +
					"     \t <ul>\n" +
					"            <li id=\"taken-image\"><img style=\"border: 1px solid #cccccc\" src=\"%s\"><br/>[%s]</li>\n" +
					"            <li id=\"diagnosis-image\"><img style=\"border: 1px solid #cccccc\" src=\"%s\" ><br/>[%s]</li>\n" +
					"        </ul>\n" +
					"        <hr class=\"seperater-t\">\n" +
					"\t</div>";


			String tmp2 = String.format(template,
					INLINE_IMAGE_PREFIX + image3,
					strMap.get("front_diag_image_text"),
					INLINE_IMAGE_PREFIX + image4,
					strMap.get("temporal_diag_image_text"));


			return tmp1 + tmp2;
		} else {
			// u,t
			String template = "<div class=\"image-view2\">  \n" +
					"     \t <ul>\n" +
					"            <li id=\"taken-image\"><img src=\"%s\"><br/>[%s]</li>\n" +
					"            <li id=\"diagnosis-image\"><img src=\"%s\" ><br/>[%s]</li>\n" +
					"        </ul>\n" +
					"        <hr class=\"seperater-t\">\n" +
					"\t</div>";

			String tmp1 = String.format(template,
					INLINE_IMAGE_PREFIX + image1,
					strMap.get("taken_image_text") + " / " + strMap.get("uzone_text"),
					INLINE_IMAGE_PREFIX + image2,
					strMap.get("taken_image_text") + " / " + strMap.get("tzone_text")
			);


			// diag u,t
			template = "<div class=\"image-view2\">  \n" +
					"     \t <ul>\n" +
					"            <li id=\"taken-image\"><img src=\"%s\"><br/>[%s]</li>\n" +
					"            <li id=\"diagnosis-image\"><img src=\"%s\" ><br/>[%s]</li>\n" +
					"        </ul>\n" +
					"        <hr class=\"seperater-t\">\n" +
					"\t</div>";


			String tmp2 = String.format(template,
					INLINE_IMAGE_PREFIX + image3,
					strMap.get("diagnosis_image_text") + " / " + strMap.get("uzone_text"),
					INLINE_IMAGE_PREFIX + image4,
					strMap.get("diagnosis_image_text") + " / " + strMap.get("tzone_text")
			);

			return tmp1 + tmp2;
		}
	}

	/**
	 * Fills the hair cover with profile data and the hair-loss, density and polygon-graph
	 * sections, then writes it as a body file. Since body files are joined in creation order, it
	 * must run before any detail page if the cover is to come first, and it edits coverStr and
	 * styleStr in place, so it belongs to a single call.
	 */
	public void makeHair2CoverPage(HtmlHairCoverInfo info) {
		HashMap<String, String> strMap = info.getStrMap();

		// The document title placeholder lives in the style string, not in the cover template.
		styleStr = styleStr.replace("<$html-title$>", "Solutionist");

		coverStr = coverStr.replace("<$hair-solutionist$>", strMap.get("<$hair-solutionist$>"));
		coverStr = coverStr.replace("<$summary-title$>", strMap.get("<$summary-title$>"));
		// The profile image is embedded as a base64 data URI.
		coverStr = coverStr.replace("<$profile-image$>", INLINE_IMAGE_PREFIX + info.getProfileImageBase64());
		coverStr = coverStr.replace("<$name-label$>", strMap.get("<$name-label$>"));
		coverStr = coverStr.replace("<$age-label$>", strMap.get("<$age-label$>"));
		coverStr = coverStr.replace("<$gender-label$>", strMap.get("<$gender-label$>"));
		coverStr = coverStr.replace("<$date-label$>", strMap.get("<$date-label$>"));

		coverStr = coverStr.replace("<$customer-name$>", strMap.get("<$customer-name$>"));
		coverStr = coverStr.replace("<$customer-age$>", strMap.get("<$customer-age$>"));
		coverStr = coverStr.replace("<$customer-gender$>", strMap.get("<$customer-gender$>"));
		coverStr = coverStr.replace("<$diagnosis-date$>", strMap.get("<$diagnosis-date$>"));


		// The hair-loss type image value goes into the style string exactly as given in strMap.
		styleStr = styleStr.replace("<$hair-loss-type-image$>", strMap.get("<$hair-loss-type-image$>"));

		drawHairLossLayer(info, strMap);
		drawHairDensityLayer(info, strMap);

		drawHairPolygonGraphLayer(info, strMap);

		Utils.writeFileString(createBodyFile(), coverStr, false);

	}

	/**
	 * Same fills as makeHair2CoverPage, with no density section.
	 */
	public void makeHair3CoverPage(HtmlHairCoverInfo info) {
		HashMap<String, String> strMap = info.getStrMap();

		styleStr = styleStr.replace("<$html-title$>", "Solutionist");

		coverStr = coverStr.replace("<$hair-solutionist$>", strMap.get("<$hair-solutionist$>"));
		coverStr = coverStr.replace("<$summary-title$>", strMap.get("<$summary-title$>"));
		coverStr = coverStr.replace("<$profile-image$>", INLINE_IMAGE_PREFIX + info.getProfileImageBase64());
		coverStr = coverStr.replace("<$name-label$>", strMap.get("<$name-label$>"));
		coverStr = coverStr.replace("<$age-label$>", strMap.get("<$age-label$>"));
		coverStr = coverStr.replace("<$gender-label$>", strMap.get("<$gender-label$>"));
		coverStr = coverStr.replace("<$date-label$>", strMap.get("<$date-label$>"));

		coverStr = coverStr.replace("<$customer-name$>", strMap.get("<$customer-name$>"));
		coverStr = coverStr.replace("<$customer-age$>", strMap.get("<$customer-age$>"));
		coverStr = coverStr.replace("<$customer-gender$>", strMap.get("<$customer-gender$>"));
		coverStr = coverStr.replace("<$diagnosis-date$>", strMap.get("<$diagnosis-date$>"));


		styleStr = styleStr.replace("<$hair-loss-type-image$>", strMap.get("<$hair-loss-type-image$>"));


		drawHairLossLayer(info, strMap);

		drawHairPolygonGraphLayer(info, strMap);

		Utils.writeFileString(createBodyFile(), coverStr, false);

	}


	/**
	 * Fills the skin cover with profile data and the hydration, sebum and polygon-graph sections,
	 * then writes it as a body file; like the hair covers it edits the shared strings in place.
	 */
	public void makeSkinCoverPage(HtmlSkinCoverInfo info) {
		HashMap<String, String> strMap = info.getStrMap();

		styleStr = styleStr.replace("<$html-title$>", "Solutionist");

		coverStr = coverStr.replace("<$skin-solutionist$>", strMap.get("<$skin-solutionist$>"));
		coverStr = coverStr.replace("<$summary-title$>", strMap.get("<$summary-title$>"));
		coverStr = coverStr.replace("<$profile-image$>", INLINE_IMAGE_PREFIX + info.getProfileImageBase64());
		coverStr = coverStr.replace("<$name-label$>", strMap.get("<$name-label$>"));
		coverStr = coverStr.replace("<$age-label$>", strMap.get("<$age-label$>"));
		coverStr = coverStr.replace("<$gender-label$>", strMap.get("<$gender-label$>"));
		coverStr = coverStr.replace("<$date-label$>", strMap.get("<$date-label$>"));

		coverStr = coverStr.replace("<$customer-name$>", strMap.get("<$customer-name$>"));
		coverStr = coverStr.replace("<$customer-age$>", strMap.get("<$customer-age$>"));
		coverStr = coverStr.replace("<$customer-gender$>", strMap.get("<$customer-gender$>"));
		coverStr = coverStr.replace("<$diagnosis-date$>", strMap.get("<$diagnosis-date$>"));


		// Skin type 2 hides the legend and graph blocks; every other value shows them.
		if (info.getSkinType() == 2) {
			coverStr = coverStr.replace("<$display-legend$>", "display:none;");
			coverStr = coverStr.replace("<$display-graph$>", "display:none;");
		} else {
			coverStr = coverStr.replace("<$display-legend$>", "display:block;");
			coverStr = coverStr.replace("<$display-graph$>", "display:block;");
		}

		drawHydrationLayer(info, strMap);
		drawSebumLayer(info, strMap);

		drawSkinPolygonGraphLayer(info, strMap);

		Utils.writeFileString(createBodyFile(), coverStr, false);
	}

	/**
	 * Fills the hydration and elasticity labels and text, then turns each percentage into two
	 * half-circle angles in the style. degree = value × 3.6, truncated; degree1 takes up to 180
	 * and degree2 the rest, so 75 gives 270, split into 180 and 90, while 40 gives 144 and 0. A
	 * value of 0 writes 0 to both directly.
	 */
	private void drawHydrationLayer(HtmlSkinCoverInfo info, HashMap<String, String> strMap) {

		// Both labels get a trailing space before they are placed.
		coverStr = coverStr.replace("<$hydration-label$>", strMap.get("<$hydration-label$>") + " ");
		coverStr = coverStr.replace("<$elasticity-label$>", strMap.get("<$elasticity-label$>") + " ");

		coverStr = coverStr.replace("<$hydration-result-label$>", strMap.get("<$hydration-result-label$>"));
		coverStr = coverStr.replace("<$elasticity-result-label$>", strMap.get("<$elasticity-result-label$>"));

		String hydrationDesc = strMap.get("hydration_only_desc");

		// As on the hydration detail page, the elasticity text is appended on a new line only when
		// it is not empty.
		if (!strMap.get("elasticity_only_desc").isEmpty()) {
			hydrationDesc += "<br>" + strMap.get("elasticity_only_desc");
		}
		coverStr = coverStr.replace("<$hydration-desc$>", hydrationDesc);

		// imgage text
		String tempBarStr = String.format("<p class=\"center-result-inner\"><br/><span class=\"center-text\"><br/>%s<br/>%s</span></p>"
				, strMap.get("hydration_text"), strMap.get("elasticity_text"));

		coverStr = coverStr.replace("<$hydration-circle-label$>", tempBarStr);

		int value1 = info.getHydrationValue();
		int elasticity = info.getElasticityValue();

		if (value1 == 0) {
			styleStr = styleStr.replace("<$hydration-progress-degree1$>", "0");
			styleStr = styleStr.replace("<$hydration-progress-degree2$>", "0");
		} else {
			int degree = (int) ((value1 * 0.01) * 360);
			styleStr = styleStr.replace("<$hydration-progress-degree1$>", String.valueOf(Math.min(degree, 180)));
			styleStr = styleStr.replace("<$hydration-progress-degree2$>", String.valueOf(Math.max(degree - 180, 0)));
		}

		if (elasticity == 0) {
			styleStr = styleStr.replace("<$elasticity-progress-degree1$>", "0");
			styleStr = styleStr.replace("<$elasticity-progress-degree2$>", "0");
		} else {
			int degree = (int) ((elasticity * 0.01) * 360);
			styleStr = styleStr.replace("<$elasticity-progress-degree1$>", String.valueOf(Math.min(degree, 180)));
			styleStr = styleStr.replace("<$elasticity-progress-degree2$>", String.valueOf(Math.max(degree - 180, 0)));
		}
	}

	/**
	 * Fills the sebum labels, U/T bar widths and circle angles, then places each bar label by
	 * comparing it with 50. Average bar values are strings from strMap, written into the style as
	 * they are and parsed again for the side test, so they must be integer strings; diagnosis
	 * values come from info.
	 */
	private void drawSebumLayer(HtmlSkinCoverInfo info, HashMap<String, String> strMap) {
		int uValue = info.getSebumUvalue();
		int tValue = info.getSebumTvalue();

		coverStr = coverStr.replace("<$uzone-label$>", strMap.get("<$uzone-label$>"));
		coverStr = coverStr.replace("<$tzone-label$>", strMap.get("<$tzone-label$>"));

		coverStr = coverStr.replace("<$uzone-result-value$>", strMap.get("<$uzone-result-value$>"));
		coverStr = coverStr.replace("<$tzone-result-value$>", strMap.get("<$tzone-result-value$>"));

		coverStr = coverStr.replace("<$skin-type-label$>", strMap.get("<$skin-type-label$>"));
		coverStr = coverStr.replace("<$skin-type-result-label$>", strMap.get("<$skin-type-result-label$>"));
		coverStr = coverStr.replace("<$sebum-desc$>", strMap.get("<$sebum-desc$>"));

		// imgage text
		String tempBarStr = String.format("<p class=\"center-result-inner\"><br/><br/><br/><span class=\"center-text\">%s</span></p>",
				strMap.get("sebum_text"));

		coverStr = coverStr.replace("<$sebum-circle-label$>", tempBarStr);


		styleStr = styleStr.replace("<$main-usebum-bar-progress-avg-value$>", strMap.get("<$main-usebum-bar-progress-avg-value$>"));
		styleStr = styleStr.replace("<$main-usebum-bar-progress-diag-value$>", String.valueOf(uValue));

		styleStr = styleStr.replace("<$main-tsebum-bar-progress-avg-value$>", strMap.get("<$main-tsebum-bar-progress-avg-value$>"));
		styleStr = styleStr.replace("<$main-tsebum-bar-progress-diag-value$>", String.valueOf(tValue));

		// Same half-circle split as hydration: up to 180 degrees in the first half, any rest in
		// the second.
		if (uValue == 0) {
			styleStr = styleStr.replace("<$usebum-progress-degree1$>", "0");
			styleStr = styleStr.replace("<$usebum-progress-degree2$>", "0");
		} else {
			int degree = (int) ((uValue * 0.01) * 360);
			styleStr = styleStr.replace("<$usebum-progress-degree1$>", String.valueOf(Math.min(degree, 180)));
			styleStr = styleStr.replace("<$usebum-progress-degree2$>", String.valueOf(Math.max(degree - 180, 0)));
		}

		if (tValue == 0) {
			styleStr = styleStr.replace("<$tsebum-progress-degree1$>", "0");
			styleStr = styleStr.replace("<$tsebum-progress-degree2$>", "0");
		} else {
			int degree = (int) ((tValue * 0.01) * 360);
			styleStr = styleStr.replace("<$tsebum-progress-degree1$>", String.valueOf(Math.min(degree, 180)));
			styleStr = styleStr.replace("<$tsebum-progress-degree2$>", String.valueOf(Math.max(degree - 180, 0)));
		}

		// e.g. an average of "45" gives label-top-right with a leading arrow; "60" gives
		// label-top-left with a trailing arrow.
		int average = Integer.valueOf(strMap.get("<$main-usebum-bar-progress-avg-value$>"));
		if (average <= 50) {
			coverStr = coverStr.replace("<$usebum-avg-progress-direction$>", "label-top-right");
			coverStr = coverStr.replace("<$usebum-avg-progress-value$>", "&#8601; " + strMap.get("<$usebum-avg-progress-value$>"));
		} else {
			coverStr = coverStr.replace("<$usebum-avg-progress-direction$>", "label-top-left");
			coverStr = coverStr.replace("<$usebum-avg-progress-value$>", strMap.get("<$usebum-avg-progress-value$>") + " &#8600;");
		}

		// Diagnosis labels sit along the bottom: 50 or less at the right with a leading arrow,
		// above 50 at the left with a trailing arrow.
		if (uValue <= 50) {
			coverStr = coverStr.replace("<$usebum-diag-progress-direction$>", "label-bottom-right");
			coverStr = coverStr.replace("<$usebum-diag-progress-value$>", "&#8598; " + strMap.get("<$usebum-diag-progress-value$>"));
		} else {
			coverStr = coverStr.replace("<$usebum-diag-progress-direction$>", "label-bottom-left");
			coverStr = coverStr.replace("<$usebum-diag-progress-value$>", strMap.get("<$usebum-diag-progress-value$>") + " &#8599;");
		}

		average = Integer.valueOf(strMap.get("<$main-tsebum-bar-progress-avg-value$>"));
		if (average <= 50) {
			coverStr = coverStr.replace("<$tsebum-avg-progress-direction$>", "label-top-right");
			coverStr = coverStr.replace("<$tsebum-avg-progress-value$>", "&#8601; " + strMap.get("<$tsebum-avg-progress-value$>"));
		} else {
			coverStr = coverStr.replace("<$tsebum-avg-progress-direction$>", "label-top-left");
			coverStr = coverStr.replace("<$tsebum-avg-progress-value$>", strMap.get("<$tsebum-avg-progress-value$>") + " &#8600;");
		}

		if (tValue <= 50) {
			coverStr = coverStr.replace("<$tsebum-diag-progress-direction$>", "label-bottom-right");
			coverStr = coverStr.replace("<$tsebum-diag-progress-value$>", "&#8598; " + strMap.get("<$tsebum-diag-progress-value$>"));
		} else {
			coverStr = coverStr.replace("<$tsebum-diag-progress-direction$>", "label-bottom-left");
			coverStr = coverStr.replace("<$tsebum-diag-progress-value$>", strMap.get("<$tsebum-diag-progress-value$>") + " &#8599;");
		}
	}

	/**
	 * Fills the hair-loss circle. A result of 0 shows the "none" text, no type and a pointer label
	 * holding only a break. Otherwise the circle angle comes from info's result value as
	 * elsewhere, while the strMap progress value, an index 0–6, picks the pointer position from
	 * the seven-entry table; an index outside 0–6 throws ArrayIndexOutOfBoundsException.
	 */
	private void drawHairLossLayer(HtmlHairCoverInfo info, HashMap<String, String> strMap) {
		coverStr = coverStr.replace("<$hair-loss-label$>", strMap.get("<$hair-loss-label$>"));
		int value = info.getHairLossResultValue();

		if (value == 0) {
			styleStr = styleStr.replace("<$hair-loss-progress-degree1$>", "0");
			styleStr = styleStr.replace("<$hair-loss-progress-degree2$>", "0");
			coverStr = coverStr.replace("<$hair-loss-circle-label$>", String.format("<p class=\"center-result-one-line\">%s</p>", strMap.get("none")));
			coverStr = coverStr.replace("<$hair-loss-type$>", "");
			// Both branches supply a closing </div> with the pointer label.
			coverStr = coverStr.replace("<$hair-loss-pointing-label$>", "<br/></div>");
		} else {
			String[] hairLossLevelValueArray = {"14.5", "29", "43", "57.1", "71.5", "85.5", "100"};
			int val = Integer.valueOf(strMap.get("<$hair-loss-progress-value$>"));


			// Same truncated value × 3.6 angle as the other circles, e.g. 50 gives 180 and 0.
			int degree = (int) ((value * 0.01) * 360);

			styleStr = styleStr.replace("<$hair-loss-progress-degree1$>", String.valueOf(Math.min(degree, 180)));
			styleStr = styleStr.replace("<$hair-loss-progress-degree2$>", String.valueOf(Math.max(degree - 180, 0)));

			// imgage text
			String tempBarStr = String.format("<p class=\"center-result\"><br/><span class=\"center-text\">%s</span><br>Class</p>", strMap.get("hair_loss_class"));
			coverStr = coverStr.replace("<$hair-loss-circle-label$>", tempBarStr);
			coverStr = coverStr.replace("<$hair-loss-type$>", " : " + strMap.get("<$hair-loss-type$>"));
			// e.g. index 3 writes "57.1" into the style.
			styleStr = styleStr.replace("<$hair-loss-progress-value$>", hairLossLevelValueArray[val]);

			coverStr = coverStr.replace("<$hair-loss-pointing-label$>",
					String.format("▲<br/>%s</div>", strMap.get("<$hair-loss-pointing-label$>")));
		}

		coverStr = coverStr.replace("<$hair-loss-desc$>", strMap.get("<$hair-loss-desc$>"));
	}

	/**
	 * Fills the density labels, bar widths, extra value and circle. Unlike the other circles, the
	 * angle is drawn from (101 − value): value 26 gives 75 × 3.6 = 270, split into 180 and 90, and
	 * value 1 gives a full 360. A value of 0 zeroes both angles and shows 0 as the extra value.
	 */
	private void drawHairDensityLayer(HtmlHairCoverInfo info, HashMap<String, String> strMap) {
		int value = info.getHairDensityValue();
		int extValue = info.getHairDensityExtValue();

		Log.e(TAG, "value:" + value);
		coverStr = coverStr.replace("<$density-label$>", strMap.get("<$density-label$>"));

		styleStr = styleStr.replace("<$density-bar-progress-avg-value$>", strMap.get("<$density-bar-progress-avg-value$>"));
		styleStr = styleStr.replace("<$density-bar-progress-diag-value$>", String.valueOf(value));

		// Must be an integer string; it was already written into the style unparsed above.
		int average = Integer.valueOf(strMap.get("<$density-bar-progress-avg-value$>"));

		if (average <= 50) {
			coverStr = coverStr.replace("<$avg-progress-direction$>", "label-top-right");
			coverStr = coverStr.replace("<$density-avg-progress-value$>", "&#8601; " + strMap.get("<$density-avg-progress-value$>"));
		} else {
			coverStr = coverStr.replace("<$avg-progress-direction$>", "label-top-left");
			coverStr = coverStr.replace("<$density-avg-progress-value$>", strMap.get("<$density-avg-progress-value$>") + " &#8600;");
		}

		if (value <= 50) {
			coverStr = coverStr.replace("<$diag-progress-direction$>", "label-bottom-right");
			coverStr = coverStr.replace("<$density-diag-progress-value$>", "&#8598; " + strMap.get("<$density-diag-progress-value$>"));
		} else {
			coverStr = coverStr.replace("<$diag-progress-direction$>", "label-bottom-left");
			coverStr = coverStr.replace("<$density-diag-progress-value$>", strMap.get("<$density-diag-progress-value$>") + " &#8599;");
		}

		if (value == 0) {
			styleStr = styleStr.replace("<$density-progress-degree1$>", "0");
			styleStr = styleStr.replace("<$density-progress-degree2$>", "0");
			coverStr = coverStr.replace("<$density-ext-value$>", "0");
			coverStr = coverStr.replace("<$density-diag-progress-value$>", "");
			coverStr = coverStr.replace("<$density-unit$>", strMap.get("<$density-unit$>"));
		} else {
			// Larger density values draw a smaller arc here, the reverse of the other circles.
			int degree = (int) ((101 - value) * 0.01 * 360);
			styleStr = styleStr.replace("<$density-progress-degree1$>", String.valueOf(Math.min(degree, 180)));
			styleStr = styleStr.replace("<$density-progress-degree2$>", String.valueOf(Math.max(degree - 180, 0)));
			coverStr = coverStr.replace("<$density-ext-value$>", String.valueOf(extValue));
			coverStr = coverStr.replace("<$density-unit$>", strMap.get("<$density-unit$>"));
		}

		coverStr = coverStr.replace("<$density-desc$>", strMap.get("<$density-desc$>"));

	}

	/**
	 * Legend labels plus the graph image, embedded as a base64 data URI.
	 */
	private void drawSkinPolygonGraphLayer(HtmlSkinCoverInfo info, HashMap<String, String> strMap) {
		coverStr = coverStr.replace("<$graph-legend-good$>", strMap.get("<$graph-legend-good$>"));
		coverStr = coverStr.replace("<$graph-legend-care-needed$>", strMap.get("<$graph-legend-care-needed$>"));
		coverStr = coverStr.replace("<$graph-legend-intensive$>", strMap.get("<$graph-legend-intensive$>"));

		coverStr = coverStr.replace("<$graph-img$>", INLINE_IMAGE_PREFIX + info.getGraphImageBase64());
	}

	/**
	 * Same fills as drawSkinPolygonGraphLayer, taken from the hair cover info.
	 */
	private void drawHairPolygonGraphLayer(HtmlHairCoverInfo info, HashMap<String, String> strMap) {
		coverStr = coverStr.replace("<$graph-legend-good$>", strMap.get("<$graph-legend-good$>"));
		coverStr = coverStr.replace("<$graph-legend-care-needed$>", strMap.get("<$graph-legend-care-needed$>"));
		coverStr = coverStr.replace("<$graph-legend-intensive$>", strMap.get("<$graph-legend-intensive$>"));

		coverStr = coverStr.replace("<$graph-img$>", INLINE_IMAGE_PREFIX + info.getGraphImageBase64());

	}

	/**
	 * Clears style placeholders that no page filled so that none of them reaches the output:
	 * numeric ones become 0 and the two re-appended rule hooks become empty. A placeholder not
	 * listed here stays in the saved style unless some page replaced it.
	 */
	private void checkNotReplaceStyleId() {
		styleStr = styleStr.replace("<$hair-loss-progress-value$>", "0");
		styleStr = styleStr.replace("<$diag-rating-style$>", "");

		styleStr = styleStr.replace("<$hair-loss-bar-progress-avg-value$>", "0");
		styleStr = styleStr.replace("<$hair-loss-bar-progress-diag-value$>", "0");

		// The hair3 cover has no density layer, yet it shares the hair style with hair2.
		styleStr = styleStr.replace("<$density-bar-progress-avg-value$>", "0");
		styleStr = styleStr.replace("<$density-bar-progress-diag-value$>", "0");
		styleStr = styleStr.replace("<$density-progress-degree1$>", "0");
		styleStr = styleStr.replace("<$density-progress-degree2$>", "0");

		// Drops the last hook left by drawDetailPageBarProgressLayer, along with any that no page
		// used.
		styleStr = styleStr.replace("<$bar-progress-style$>", "");


		styleStr = styleStr.replace("<$usebum-bar-progress-avg-value$>", "0");
		styleStr = styleStr.replace("<$usebum-bar-progress-diag-value$>", "0");
		styleStr = styleStr.replace("<$tsebum-bar-progress-avg-value$>", "0");
		styleStr = styleStr.replace("<$tsebum-bar-progress-diag-value$>", "0");
	}

	/**
	 * Builds the report: the style string overwrites the target file, each body file is appended
	 * in creation order and then deleted, and the closing tags come last. All pages must be made
	 * before this call.
	 */
	public void saveFile() {
		// Runs first so that leftover placeholders are resolved before the style string is
		// written.
		checkNotReplaceStyleId();

		Utils.writeFileString(saveFilePath, styleStr, false);

		for (int i = 0; i < bodyFileList.size(); i++) {
			String contents = Utils.readFileAsString(bodyFileList.get(i));
			Utils.writeFileString(saveFilePath, contents, true);
			// The delete result is not checked; a file that cannot be deleted stays in the output
			// directory.
			new File(bodyFileList.get(i)).delete();
		}
		closeTag(saveFilePath);
	}

	/**
	 * Appends the closing body and html tags after the last page.
	 */
	private void closeTag(String fileName) {
		Utils.writeFileString(fileName, "</body></html>", true);
	}


	/**
	 * Finds the recommended-product image for a skin postfix. A result value of 0 returns "",
	 * meaning no recommendation; otherwise the value, usually with the skin type, picks a category
	 * name, and the path is built under the device's serial folder. Having no serial gives null,
	 * and an unknown postfix leaves the category empty but still builds a path.
	 */
	private String getSkinRecommendFilePath(String postFix) {
		new SkinDefineData();

		String modeName = "";

		if (postFix.equals("moisture")) {
			int value = SharedData.getInstance().getHydrationResultValue();

			if (value == 0) {
				return "";
			}
			// Levels 1–2 are dry, 3 normal and 4–5 moisture; any other level leaves the category
			// empty.
			int skinLevel = SkinDefineData.getSkinLevel("MODE_HYDRATION", value, SharedData.getInstance().getSkinTypeValue(mContext));

			if (skinLevel == 1 || skinLevel == 2) {
				modeName = "dry";
			} else if (skinLevel == 3) {
				modeName = "normal";
			} else if (skinLevel == 4 || skinLevel == 5) {
				modeName = "moisture";
			} else {
				modeName = "";
			}

		} else if (postFix.equals("Sebum")) {
			// The sum of both zones decides the sebum category, and their gap decides whether it
			// becomes combination.
			int value = SharedData.getInstance().getSebumUResultValue() + SharedData.getInstance().getSebumTResultValue(); // U + T

			if (value == 0) {
				return "";
			}

			if (value != 0) {
				int tNValue = SharedData.getInstance().getSebumTResultValue();
				int uNValue = SharedData.getInstance().getSebumUResultValue();

				int twoValue = Math.abs(tNValue - uNValue);

				// Totals of 0–30 are dry, 70–200 oily and anything else combination, except that a
				// zone gap above 50 forces combination; e.g. U 10 and T 15 total 25 with a gap of
				// 5, so dry, while U 5 and T 80 total 85 with a gap of 75, so combination.
				if (value <= 30 && value >= 0) { // dry
					if (twoValue > 50)
						modeName = "combination";
					else
						modeName = "dry";
				} else if (value >= 70 && value <= 200) {
					if (twoValue > 50)
						modeName = "combination";
					else
						modeName = "oily";
				} else {
					modeName = "combination";
				}
			} else
				modeName = "";
		} else if (postFix.equals("Pore")) {
			int value = SharedData.getInstance().getPoreResultValue();

			if (value == 0) {
				return "";
			}
			// level
			if (value <= 0) {
				modeName = "";
			} else {
				// Pore, melanin, acne, wrinkle and sensitivity share one scale: levels 1–2 give
				// intensivecare, 3 careneeded and 4–5 good; other levels keep the empty category.
				int level = SkinDefineData.getSkinLevel("MODE_PORE",
						value, SharedData.getInstance().getSkinTypeValue(mContext));
				if (level == 1 || level == 2) {
					modeName = "intensivecare";
				} else if (level == 3) {
					modeName = "careneeded";
				} else if (level == 4 || level == 5) {
					modeName = "good";
				}
			}
		} else if (postFix.equals("Melanin")) {
			int value = SharedData.getInstance().getMelaninResultValue();

			if (value == 0) {
				return "";
			}
			// level
			if (value <= 0) {
				modeName = "";
			} else {
				int level = SkinDefineData.getSkinLevel("MODE_MELANIN",
						value, SharedData.getInstance().getSkinTypeValue(mContext));

				if (level == 1 || level == 2) {
					modeName = "intensivecare";
				} else if (level == 3) {
					modeName = "careneeded";
				} else if (level == 4 || level == 5) {
					modeName = "good";
				}
			}
		} else if (postFix.equals("Acne")) {
			int value = SharedData.getInstance().getAcneResultValue();

			if (value == 0) {
				return "";
			}
			// level
			if (value <= 0) {
				modeName = "";
			} else {
				int level = SkinDefineData.getSkinLevel("MODE_ACNE",
						value, SharedData.getInstance().getSkinTypeValue(mContext));
				if (level == 1 || level == 2) {
					modeName = "intensivecare";
				} else if (level == 3) {
					modeName = "careneeded";
				} else if (level == 4 || level == 5) {
					modeName = "good";
				}
			}
		} else if (postFix.equals("Wrinkle")) {
			int value = SharedData.getInstance().getWrinkleResultValue();

			if (value == 0) {
				return "";
			}
			// level
			if (value <= 0) {
				modeName = "";
			} else {
				int level = SkinDefineData.getSkinLevel("MODE_WRINKLE",
						value, SharedData.getInstance().getSkinTypeValue(mContext));
				if (level == 1 || level == 2) {
					modeName = "intensivecare";
				} else if (level == 3) {
					modeName = "careneeded";
				} else if (level == 4 || level == 5) {
					modeName = "good";
				}
			}
		} else if (postFix.equals("Sensitivity")) {
			int value = SharedData.getInstance().getSensitivityResultValue();

			if (value == 0) {
				return "";
			}
			// level
			if (value <= 0) {
				modeName = "";
			} else {
				int level = SkinDefineData.getSkinLevel("MODE_SENSITIVITY",
						value, SharedData.getInstance().getSkinTypeValue(mContext));
				if (level == 1 || level == 2) {
					modeName = "intensivecare";
				} else if (level == 3) {
					modeName = "careneeded";
				} else if (level == 4 || level == 5) {
					modeName = "good";
				}
			}
		}

		// The serial selects the product folder; with no current device or an empty serial there
		// is no path.
		DeviceInfo currentDevice = LitePreference.getCurrentDevice(mContext);
		String serialNumber = currentDevice == null ? null : currentDevice.getOrgSerialNumber();

		if (TextUtils.isEmpty(serialNumber)) {
			return null;
		}

		// The device segment is "skin"; the layout below the root is decided by
		// Utils.getRecommendProductFilePath.
		return Utils.getRecommendProductFilePath(getProductRootPath(serialNumber), "skin", modeName, postFix);
	}

	/**
	 * Appends the serial as a subfolder of the recommended-product root, or a fixed fallback
	 * folder when the serial is empty.
	 */
	protected String getProductRootPath(String serialNumber) {
		String serialRecommendedRootPath = ConnectActivity.SERIAL_RECOMMENDED_PRODUCT_ROOT_PATH();
		if (TextUtils.isEmpty(serialNumber)) { // unknown
			serialRecommendedRootPath += "/000000000000000";
		} else {
			serialRecommendedRootPath += "/" + serialNumber;
		}
		return serialRecommendedRootPath;
	}


	/**
	 * Hair counterpart of the skin lookup: running type 1 selects the "hair2" segment and any
	 * other value "hair3". Hair loss takes its level from getLevelHairLoss, every other hair
	 * postfix converts its score with HairConverter.getLevelFromScore, and levels map to the same
	 * three categories as on the skin side.
	 */
	private String getHairRecommendFilePath(String postFix) {

		String device = ConnectActivity.getRunningType(mContext) == 1 ? "hair2" : "hair3";

		String modeName = "";

		if (postFix.equals("HairLossStatus")) {
			int value = SharedData.getInstance().getHairLossResultValue();

			// A result of 0 means no recommendation; the empty path fails the exists() check in
			// makeHairBodyPage.
			if (value == 0) {
				return "";
			}

			if (value > 0) {
				// Level 0, returned when no compare index is stored, matches no case and leaves
				// the category empty.
				int level = getLevelHairLoss();
				if (level == 1 || level == 2) {
					modeName = "intensivecare";
				} else if (level == 3) {
					modeName = "careneeded";
				} else if (level == 4 || level == 5) {
					modeName = "good";
				}
			} else {
				modeName = "";
			}
		} else if (postFix.equals("ScalpStatus")) {
			int value = SharedData.getInstance().getScalpStatus();

			if (value == 0) {
				return "";
			}

			if (value > 0) {
				// The same level-to-category mapping repeats for each score-based postfix below.
				int level = HairConverter.getLevelFromScore(value);
				if (level == 1 || level == 2) {
					modeName = "intensivecare";
				} else if (level == 3) {
					modeName = "careneeded";
				} else if (level == 4 || level == 5) {
					modeName = "good";
				}
			} else {
				modeName = "";
			}
		} else if (postFix.equals("HairDensity")) {
			int value = SharedData.getInstance().getHairDensityValue();

			if (value == 0) {
				return "";
			}

			if (value > 0) {
				int level = HairConverter.getLevelFromScore(value);
				if (level == 1 || level == 2) {
					modeName = "intensivecare";
				} else if (level == 3) {
					modeName = "careneeded";
				} else if (level == 4 || level == 5) {
					modeName = "good";
				}
			} else {
				modeName = "";
			}
		} else if (postFix.equals("KeratinOfScalp")) {
			int value = SharedData.getInstance().getKeratinOfScalpResultValue();

			if (value == 0) {
				return "";
			}

			if (value > 0) {
				int level = HairConverter.getLevelFromScore(value);
				if (level == 1 || level == 2) {
					modeName = "intensivecare";
				} else if (level == 3) {
					modeName = "careneeded";
				} else if (level == 4 || level == 5) {
					modeName = "good";
				}
			} else {
				modeName = "";
			}
		} else if (postFix.equals("ExposureOfScalp")) {
			int value = SharedData.getInstance().getExposureOfScalpResultValue();

			if (value == 0) {
				return "";
			}

			if (value > 0) {
				int level = HairConverter.getLevelFromScore(value);
				if (level == 1 || level == 2) {
					modeName = "intensivecare";
				} else if (level == 3) {
					modeName = "careneeded";
				} else if (level == 4 || level == 5) {
					modeName = "good";
				}
			} else {
				modeName = "";
			}
		} else if (postFix.equals("HairThickness")) {
			int value = SharedData.getInstance().getHairThicknessResultValue();

			if (value == 0) {
				return "";
			}

			if (value > 0) {
				int level = HairConverter.getLevelFromScore(value);
				if (level == 1 || level == 2) {
					modeName = "intensivecare";
				} else if (level == 3) {
					modeName = "careneeded";
				} else if (level == 4 || level == 5) {
					modeName = "good";
				}
			} else {
				modeName = "";
			}
		} else if (postFix.equals("HairPoreStatus")) {
			int value = SharedData.getInstance().getHairPoreStatusResultValue();

			if (value == 0) {
				return "";
			}

			if (value > 0) {
				int level = HairConverter.getLevelFromScore(value);
				if (level == 1 || level == 2) {
					modeName = "intensivecare";
				} else if (level == 3) {
					modeName = "careneeded";
				} else if (level == 4 || level == 5) {
					modeName = "good";
				}
			} else {
				modeName = "";
			}
		} else if (postFix.equals("CuticleStatus")) {
			int value = SharedData.getInstance().getCuticleStatusResultValue();

			if (value == 0) {
				return "";
			}

			if (value > 0) {
				int level = HairConverter.getLevelFromScore(value);
				if (level == 1 || level == 2) {
					modeName = "intensivecare";
				} else if (level == 3) {
					modeName = "careneeded";
				} else if (level == 4 || level == 5) {
					modeName = "good";
				}
			} else {
				modeName = "";
			}
		}

		DeviceInfo currentDevice = LitePreference.getCurrentDevice(mContext);
		String serialNumber = currentDevice == null ? null : currentDevice.getOrgSerialNumber();

		if (TextUtils.isEmpty(serialNumber)) {
			return null;
		}

		return Utils.getRecommendProductFilePath(getProductRootPath(serialNumber), device, modeName, postFix);
	}

	/**
	 * Decodes an image at reduced size, re-encodes it as JPEG at quality 100 and returns it
	 * base64-encoded for inline use. The first pass only reads dimensions; the sample size is the
	 * chosen dimension divided by size, e.g. a portrait image 1400 px tall with size 350 gives 4.
	 * BitmapFactory may round the sample size down to a power of two, so the result can exceed
	 * size. The declared IOException comes from flushing and closing the byte stream.
	 */
	public static String getRecommendImageBase64(File file, int size, boolean landSacpe) throws IOException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;

		Bitmap bitmap = Utils.decodeFile(file.toString(), o);

		BitmapFactory.Options o2 = new BitmapFactory.Options();

		// Landscape images are sampled by width, portrait images by height.
		if (landSacpe) {
			o2.inSampleSize = o.outWidth / size;
		} else {
			o2.inSampleSize = o.outHeight / size;
		}

		if (o2.inSampleSize < 1) // 1보다 작으면 원본으로 셋팅
			o2.inSampleSize = 1;
		bitmap = Utils.decodeFile(file.toString(), o2);

		Log.v("HTML", "width : " + bitmap.getWidth() + ", height : " + bitmap.getHeight());

		// image to byte[]
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The bitmap is recycled straight after compressing, so it must not be used past this
		// point.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		baos.flush();
		bitmap.recycle();

		byte[] buffer = baos.toByteArray();

		// The JPEG bytes are base64-encoded by HtmlUtil.getImageToBase64; callers add
		// INLINE_IMAGE_PREFIX themselves.
		String image_str = HtmlUtil.getImageToBase64(buffer);

		baos.close();

		return image_str;
	}

	/**
	 * Reads the stored compare index, a comma-separated string, and maps its second field to a
	 * level: 6→1, 4–5→2, 2–3→3, 1→4 and 0→5, so a higher index gives a lower level; e.g. a second
	 * field of 4 gives level 2. An empty string returns 0, any other index also yields 0, and a
	 * string with no second field or with non-numeric text throws.
	 */
	private int getLevelHairLoss() {
		String hairLossTypeIndex = SharedData.getInstance().getHairLossCompareIndex();

		if (TextUtils.isEmpty(hairLossTypeIndex))
			return 0;

		String[] hairLossTypeIndexArray = hairLossTypeIndex.split(",");

		// The second field decides the level; the first field is not read.
		int index = Integer.valueOf(hairLossTypeIndexArray[1]);
		int level = 0;
		switch (index) {
			case 6:
				level = 1;
				break;
			case 4:
			case 5:
				level = 2;
				break;
			case 2:
			case 3:
				level = 3;
				break;
			case 1:
				level = 4;
				break;
			case 0:
				level = 5;
				break;
		}
		return level;
	}


	// hair loss 전용
	private String getHairLossProgressValue(int value) {
		// Maps steps 0–5 to a bar width that rises by about 14.28 per step; any other value,
		// including 6 or a negative number, yields "100". e.g. 3 gives "57.14".
		String returnStr = "100";

		if (value == 0) {
			returnStr = "14.28";
		} else if (value == 1) {
			returnStr = "28.57";
		} else if (value == 2) {
			returnStr = "42.85";
		} else if (value == 3) {
			returnStr = "57.14";
		} else if (value == 4) {
			returnStr = "71.42";
		} else if (value == 5) {
			returnStr = "85.71";
		}
		return returnStr;
	}
}
