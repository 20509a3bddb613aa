/*
 * Builds an HTML diagnosis report for skin, two-part hair or three-part hair results. Measured
 * values come from the SharedData singleton, and localized text comes from string resources looked
 * up by name. The static exportHtmlFile stores the Context in a static field, copies the HTML
 * templates from the app assets into Define.HTML_FOLDER() and reads them back. It then hands them
 * to an HtmlGenerator sized to one cover page plus one page per counted result. A cover builder
 * fills a map from template placeholders such as "<$customer-name$>" to text and passes it, with
 * Base64 images, to the generator; a diag-page builder then adds one body page per measured item
 * in a fixed order before the file is saved. Every instance method reads the static mContext, so
 * the static entry point has to run first.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.talvatia.lite.base.HydrateUtil;
import com.talvatia.lite.html.HtmlDiagInfo;
import com.talvatia.lite.html.HtmlGenerator;
import com.talvatia.lite.html.HtmlHairCoverInfo;
import com.talvatia.lite.html.HtmlSkinCoverInfo;
import com.talvatia.lite.html.HtmlUtil;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Only the static exportHtmlFile is reachable from outside; there are no instance fields, so each
 * export reads its inputs from SharedData and the static context.
 */
public class CoverPageFactory {

  /**
   * Private so that the only instance is the one exportHtmlFile creates on first use.
   */
  private CoverPageFactory() {
  }

  /**
   * Resolves a string resource by its entry name at run time, so a key like "Summary" yields the
   * value for the current locale. If no such resource exists, getIdentifier returns 0 and
   * getString throws. The catch then returns the key itself, so a missing resource appears in the
   * report as its raw key instead of stopping the export.
   */
  private String getString(String key) {

    try {
      Resources res = mContext.getResources();
      Log.v("STRING", "key : " + key);
      // The lookup is by name in this app's package, so renaming a string resource leaves the code
      // compiling but switches that text to the fallback key.
      int curStrID = res.getIdentifier(key, "string", mContext.getPackageName());
      String result = res.getString(curStrID);
      Log.v("STRING", "key : " + key + ", result : " + result);
      return result;
    } catch (Exception e) {
      Log.e("STRING", e.toString(), e);
      // Returning the key keeps every placeholder filled with some text; callers never receive
      // null from this method.
      return key;
    }
  }

  /**
   * Creates the shared instance on first call and replaces the static context on every call, so
   * the builders always use the latest caller's Context. Every underscore in diagTime becomes a
   * dash before it reaches the cover page; for example "a_b_c" becomes "a-b-c". A null diagTime
   * throws NullPointerException here. The generator returned by the private overload is dropped.
   */
  public static void exportHtmlFile(Context context, String resultFileName, JSONObject userInfo, String diagTime, int algoMode) {
    if (mFactory == null) {
      mFactory = new CoverPageFactory();
    }
    // Has to happen before the call below, because every instance method reads mContext.
    mContext = context;
    String time = diagTime.replaceAll("_", "-");
    mFactory.exportHtmlFile(resultFileName, userInfo, time, algoMode);
  }

  /**
   * Requires algoMode 0 (skin), 1 (two-part hair) or 2 (three-part hair); any other value leaves
   * generator null, and the saveFile call throws NullPointerException. Returns the generator after
   * its file has been written.
   */
  private HtmlGenerator exportHtmlFile(String fileName, JSONObject userInfo, String diagTime, int algoMode) {

    (new File(Define.HTML_FOLDER())).mkdirs();

    AssetManager assetManager = mContext.getAssets();

    // All eight templates are copied in every mode. The two detail-page templates and the
    // image-list template are read in every mode, while the style and cover templates are picked
    // by algoMode.
    String fileList[] = {"detail_page.txt", "image_list_page.txt",
        "skin_style.txt", "skin_cover.txt",
        "hair_style.txt", "hair_cover.txt", "hair3_cover.txt",
        "detail_page_two_part.txt"};

    for (String file : fileList) {
      try {
        // Asset paths are relative to the assets root, so the templates are expected under
        // assets/html/.
        InputStream is = assetManager.open("html/" + file);
        // The file name is appended directly to Define.HTML_FOLDER(), so that path has to end with
        // a separator. The mkdirs call above creates the folder; without it, FileOutputStream
        // throws FileNotFoundException for a missing parent directory. Each export overwrites the
        // copies left by the previous one.
        FileOutputStream fos = new FileOutputStream(Define.HTML_FOLDER() + file);
        Utils.fileCopy(is, fos);
      } catch (IOException e) {
        // A failed copy is only logged. The loop moves on to the next template, and the reads
        // below get whatever file is at that path.
        Log.e("COVER", e.toString(), e);
      }
    }

    // The templates are read back from the copies instead of straight from assets, so the
    // generator works from the same text that sits in the HTML folder.
    String detailPageStr = Utils.readFileAsString(Define.HTML_FOLDER() + "detail_page.txt");
    String imageListPageStr = Utils.readFileAsString(Define.HTML_FOLDER() + "image_list_page.txt");
    String twoPartDetailPageStr = Utils.readFileAsString(Define.HTML_FOLDER() + "detail_page_two_part.txt");

    Log.v("HTML", "twoPartDetailPageStr : " + twoPartDetailPageStr);

    String styleBase = null;
    String coverBase = null;
    // The detail and image-list templates are shared by all modes; only the style and cover bases
    // change with algoMode.
    String detailPageBase = detailPageStr;
    String imageListPageBase = imageListPageStr;

    // running type 0: skin, 1: hair, 2: hair3
    switch (algoMode) {
      // Skin mode has its own style and cover templates.
      case 0:
        styleBase = Utils.readFileAsString(Define.HTML_FOLDER() + "skin_style.txt");
        coverBase = Utils.readFileAsString(Define.HTML_FOLDER() + "skin_cover.txt");
        break;
      // Modes 1 and 2 share hair_style.txt and differ only in the cover template they load.
      case 1:
        styleBase = Utils.readFileAsString(Define.HTML_FOLDER() + "hair_style.txt");
        coverBase = Utils.readFileAsString(Define.HTML_FOLDER() + "hair_cover.txt");
        break;
      case 2:
        styleBase = Utils.readFileAsString(Define.HTML_FOLDER() + "hair_style.txt");
        coverBase = Utils.readFileAsString(Define.HTML_FOLDER() + "hair3_cover.txt");
        break;
    }

    HtmlGenerator generator = null;

    switch (algoMode) {
      case 0:
        // The last argument is the page count: one cover page plus one detail page for each result
        // the count method accepts. Example: hydration and pore measured, but sebum measured only
        // in the U zone, gives 1 + 0 + 1 = 2, so 3 is passed.
        generator = new HtmlGenerator(mContext, fileName,
            styleBase,
            coverBase,
            detailPageBase,
            twoPartDetailPageStr,
            imageListPageBase,
            getSkinTotalPageSize() + 1
        );

        // The cover builder is called before the diag-page builder in every mode, so the cover
        // comes first in the order of generator calls.
        buildSkinCoverPage(generator, userInfo, diagTime);
        buildSkinDiagPage(generator, userInfo);
        break;

      case 1:
        Log.v("HTML", "export hair2");
        generator = new HtmlGenerator(mContext, fileName,
            styleBase,
            coverBase,
            detailPageBase,
            twoPartDetailPageStr,
            imageListPageBase,
            getHair2TotalPageSize() + 1
        );

        // Same shape as the skin case. The count comes from the seven two-part hair results, and
        // the hair2 builders are used.
        buildHair2CoverPage(generator, userInfo, diagTime);
        buildHair2DiagPage(generator, userInfo);
        break;
      case 2:
        generator = new HtmlGenerator(mContext, fileName,
            styleBase,
            coverBase,
            detailPageBase,
            twoPartDetailPageStr,
            imageListPageBase,
            getHair3TotalPageSize() + 1
        );

        // The three-part report counts only its four results and uses the hair3 builders.
        buildHair3CoverPage(generator, userInfo, diagTime);
        buildHair3DiagPage(generator, userInfo);
        break;
    }

    // If a builder throws before this line, saveFile is never reached for this export.
    generator.saveFile();

    return generator;
  }

  /**
   * Fills the skin cover map with labels, customer details, hydration, elasticity and sebum
   * summaries, the sebum average bar values and the graph capture. It then passes the map to
   * makeSkinCoverPage.
   */
  private void buildSkinCoverPage(HtmlGenerator generator, JSONObject userInfo, String diagTime) {

    HashMap<String, String> coverInfo = new HashMap<String, String>();

    // The report title depends on the app mode: SOLUTIONIST gets the "SkinSolutionist" text, and
    // every other mode gets "SkinWizard".
    if (SharedData.getInstance().getAppMode() == SharedData.AppMode.SOLUTIONIST) {
      coverInfo.put("<$skin-solutionist$>", getString("SkinSolutionist"));
    } else {
      coverInfo.put("<$skin-solutionist$>", getString("SkinWizard"));
    }

    coverInfo.put("<$summary-title$>", getString("Summary"));
    coverInfo.put("<$name-label$>", getString("Name") + ":");
    coverInfo.put("<$age-label$>", getString("Age") + ":");
    coverInfo.put("<$gender-label$>", getString("Gender") + ":");
    coverInfo.put("<$date-label$>", getString("Date") + ":");

    // "Guest" stays when userInfo is null, or when JSONObject.getString throws JSONException
    // because "name" is absent.
    String userName = "Guest";
    if (userInfo != null) {
      try {
        userName = userInfo.getString("name");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Age and gender come from SharedData, not from userInfo. Any gender value other than
    // "gender_male", including an empty one, gets the female label.
    int age = SharedData.getInstance().getAgeValue();
    String gender = SharedData.getInstance().getUserGender().equals("gender_male") ? getString("GenderMale") : getString("GenderFemale");

    coverInfo.put("<$customer-name$>", userName);
    coverInfo.put("<$customer-age$>", String.valueOf(age));
    coverInfo.put("<$customer-gender$>", gender);
    coverInfo.put("<$diagnosis-date$>", diagTime);


    ResultUtil util = new ResultUtil(mContext);

    // Keys without the "<$...$>" wrapper are stored in the same map next to the wrapped
    // placeholders.
    coverInfo.put("hydration_text", getString("Hydration"));
    coverInfo.put("elasticity_text", getString("Elasticity"));
    coverInfo.put("none",  getString("None"));
    coverInfo.put("<$hydration-label$>", getString("Hydration") + " : ");
    coverInfo.put("<$elasticity-label$>", getString("Elasticity") + " : ");
    coverInfo.put("<$hydration-result-label$>", getHydrationResultText());
    coverInfo.put("<$elasticity-result-label$>", getElasticityResultText());
    coverInfo.put("hydration_only_desc", getHydSummaryDescriptionResultText());
    coverInfo.put("elasticity_only_desc", getElaSummaryDescriptionResultText());

    coverInfo.put("sebum_text", getString("Sebum"));
    coverInfo.put("<$uzone-label$>", getString("UZone") + " : ");
    coverInfo.put("<$tzone-label$>", getString("TZone") + " : ");

    // A zone value of 0 means that zone was not measured, so the cover shows the "None" text
    // instead of the number 0.
    int tSebum = SharedData.getInstance().getSebumTResultValue();
    int uSebum = SharedData.getInstance().getSebumUResultValue();
    if (uSebum != 0) {
      coverInfo.put("<$uzone-result-value$>", String.valueOf(uSebum));
    } else {
      coverInfo.put("<$uzone-result-value$>", getString("None"));
    }

    if (tSebum != 0) {
      coverInfo.put("<$tzone-result-value$>", String.valueOf(tSebum));
    } else {
      coverInfo.put("<$tzone-result-value$>", getString("None"));
    }

    coverInfo.put("<$skin-type-label$>", getString("SkinType") + " : ");

    // Both zones must be non-zero for a skin type; otherwise this is the "None" text.
    coverInfo.put("<$skin-type-result-label$>", getSkinTypeText());

    coverInfo.put("<$sebum-desc$>", getSebumDescriptionResultText());

    // When userInfo is given, both "age" and "skin_type" are read from it. If either key is
    // missing or not an int, getInt throws and the standard value stays 0. Without userInfo,
    // SharedData's age and skin type are used.
    int standardValue = 0;
    if (userInfo != null) {
      try {
        standardValue = SkinDefineData.getStandardValue("MODE_SEBUM", userInfo.getInt("age"), userInfo.getInt("skin_type"));
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      standardValue = SkinDefineData.getStandardValue("MODE_SEBUM", SharedData.getInstance().getAgeValue(),
          SharedData.getInstance().getSkinTypeValue(mContext));
    }

    // The U-zone and T-zone bars both get this single sebum standard value as their average
    // marker.
    coverInfo.put("<$main-usebum-bar-progress-avg-value$>", String.valueOf(standardValue));
    coverInfo.put("<$main-tsebum-bar-progress-avg-value$>", String.valueOf(standardValue));
    coverInfo.put("<$usebum-avg-progress-value$>", getString("Average"));
    coverInfo.put("<$usebum-diag-progress-value$>", getString("UZone"));
    coverInfo.put("<$tsebum-avg-progress-value$>", getString("Average"));
    coverInfo.put("<$tsebum-diag-progress-value$>", getString("TZone"));

    coverInfo.put("<$graph-legend-good$>", getString("LevelGood"));
    coverInfo.put("<$graph-legend-care-needed$>", getString("LevelCareNeeded"));
    coverInfo.put("<$graph-legend-intensive$>", getString("LevelIntensiveCare"));

    // The result graph capture is read from its file and Base64-encoded. On any failure the value
    // stays null and is passed on as null. The finally block closes the stream whether or not
    // encoding succeeded.
    String graphImageBase64 = null;
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(Define.RESULT_GRAPH_CAPTURE_FILE());
      graphImageBase64 = HtmlUtil.getImageToBase64(fis);

    } catch (Exception e) {
      Log.e("COVER", e.toString(), e);
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          Log.e("COVER", e.toString(), e);
        }
      }
    }

    // Elasticity is derived from hydration and age, not stored. getElasticityResultText and
    // getElaSummaryDescriptionResultText use the same derivation, so the number and the labels on
    // the cover agree.
    int moisture = SharedData.getInstance().getHydrationResultValue();
    int age1 = SharedData.getInstance().getAgeValue();

    int elasticy = HydrateUtil.getElasticy(moisture, age1);
    // The info object carries the map, both images and the raw numbers: hydration, derived
    // elasticity, U sebum, T sebum and skin type.
    HtmlSkinCoverInfo skinCoverInfo = new HtmlSkinCoverInfo(
        coverInfo, util.getUserImageBase64(userInfo), graphImageBase64,
        moisture, elasticy,
        SharedData.getInstance().getSebumUResultValue(),
        SharedData.getInstance().getSebumTResultValue(),
        SharedData.getInstance().getSkinTypeValue(mContext)
    );

    generator.makeSkinCoverPage(skinCoverInfo);
  }

  /**
   * Classifies sebum from the sum and the absolute gap of the T and U zone values and returns the
   * matching long description. Unlike getSkinTypeText, it accepts a single measured zone, because
   * only a zero sum is treated as "not measured".
   */
  private String getSebumDescriptionResultText() {
    int tzoneResult = SharedData.getInstance().getSebumTResultValue();
    int uzoneResult = SharedData.getInstance().getSebumUResultValue();
    int totalZone = tzoneResult + uzoneResult;
    int minusZone = Math.abs(tzoneResult - uzoneResult);

    String skinType;
    // A zero sum is checked first, so the 0..30 band below in practice starts at 1.
    if (totalZone == 0) {
      skinType = getString("SummarySebumDescription");
    } else if ((totalZone <= 30 && totalZone >= 0)) {
      if (minusZone <= 50) {
        skinType = getString("SebumDryDescription");
      } else {
        skinType = getString("SebumCombinationDescription");
      }
    } else if (((totalZone >= 70 && totalZone <= 200))) {
      if (minusZone <= 50) {
        skinType = getString("SebumOilyDescription");
      } else {
        skinType = getString("SebumCombinationDescription");
      }
    } else {
      skinType = getString("SebumCombinationDescription");
    }

    return skinType;
  }

  /**
   * Returns a short skin type label using the same sum and gap bands as
   * getSebumDescriptionResultText. It requires both zones to be non-zero: T=50 with U=0 gives
   * "None", even though the description method would classify that sum of 50.
   */
  private String getSkinTypeText() {
    int tzoneResult = SharedData.getInstance().getSebumTResultValue();
    int uzoneResult = SharedData.getInstance().getSebumUResultValue();

    String skinType = "";
    if (tzoneResult != 0 && uzoneResult != 0) {
      int totalZone = SharedData.getInstance().getSebumUResultValue() + SharedData.getInstance().getSebumTResultValue();
      int minusZone = Math.abs(
          SharedData.getInstance().getSebumTResultValue() - SharedData.getInstance().getSebumUResultValue());

      // Example: T=50 and U=40 give sum 90 and gap 10, so "Oily"; T=25 and U=20 give sum 45, which
      // is in neither band, so "Combination".
      if ((totalZone <= 30 && totalZone >= 0)) {
        if (minusZone <= 50) {
          skinType = getString("Dry");
        } else {
          skinType = getString("Combination");
        }
      } else if (((totalZone >= 70 && totalZone <= 200))) {
        if (minusZone <= 50) {
          skinType = getString("Oily");
        } else {
          skinType = getString("Combination");
        }
      } else {
        skinType = getString("Combination");
      }
      return skinType;
    } else {
      return getString("None");
    }
  }

  /**
   * Returns the elasticity paragraph for the cover. If hydration is 0 it returns an empty string,
   * unlike the hydration counterpart, which returns a summary text.
   */
  private String getElaSummaryDescriptionResultText() {
    int moistureResultValue = SharedData.getInstance().getHydrationResultValue();
    if (SharedData.getInstance().getHydrationResultValue() == 0) {
      return "";
    }
    SkinDefineData skinDefineData = new SkinDefineData();
    StringBuilder elasticityResultText = new StringBuilder();
    // Elasticity is derived from hydration and age, then SkinDefineData maps it to a level for the
    // current skin type. A level outside 1..5 appends nothing, so the result is an empty string.
    int skinLevel = SkinDefineData.getSkinLevel("MODE_ELASTICITY",
        HydrateUtil.getElasticy(moistureResultValue, SharedData.getInstance().getAgeValue()),
        SharedData.getInstance().getSkinTypeValue(mContext));
    // Levels 1–2, 3 and 4–5 map to three description strings.
    switch (skinLevel) {
      case 1:
      case 2:
        elasticityResultText.append(getString("ElasticityResult1"));
        break;
      case 3:
        elasticityResultText.append(getString("ElasticityResult2"));
        break;
      case 4:
      case 5:
        elasticityResultText.append(getString("ElasticityResult3"));
        break;
      default:
        break;
    }
    return elasticityResultText.toString();
  }

  /**
   * Returns the hydration paragraph for the cover. With no hydration result it still returns the
   * general moisture summary, so the cover keeps some text.
   */
  private String getHydSummaryDescriptionResultText() {
    int moistureResultValue = SharedData.getInstance().getHydrationResultValue();
    if (SharedData.getInstance().getHydrationResultValue() == 0) {
      return getString("SummaryMoistureDescription");
    }
    SkinDefineData skinDefineData = new SkinDefineData();
    // The level here comes from the raw hydration value under MODE_HYDRATION; the elasticity
    // methods score the derived elasticity instead.
    int skinLevel = SkinDefineData.getSkinLevel("MODE_HYDRATION",
        moistureResultValue,
        SharedData.getInstance().getSkinTypeValue(mContext));
    StringBuilder elasticityResultText = new StringBuilder();
    // The same 1–2 / 3 / 4–5 grouping as the elasticity paragraph. Any other level yields an empty
    // string.
    switch (skinLevel) {
      case 1:
      case 2:
        elasticityResultText.append(getString("HydrationResult1"));
        break;
      case 3:
        elasticityResultText.append(getString("HydrationResult2"));
        break;
      case 4:
      case 5:
        elasticityResultText.append(getString("HydrationResult3"));
        break;
      default:
        break;
    }
    return elasticityResultText.toString();
  }

  /**
   * Short elasticity label for the cover: "None" without a hydration result, otherwise one of
   * three level labels.
   */
  private String getElasticityResultText() {
    int moistureResultValue = SharedData.getInstance().getHydrationResultValue();
    // getElasticy's result is assigned to an int elsewhere in this class, so widening it to double
    // here and casting back below loses nothing.
    double elasticytyValue = HydrateUtil.getElasticy(moistureResultValue, SharedData.getInstance().getAgeValue());
    // The derivation above runs even for zero hydration; only its result is ignored in that case.
    if (moistureResultValue == 0) {
      return getString("None");
    }

    SkinDefineData skinDefineData = new SkinDefineData();

    int skinLevel = SkinDefineData.getSkinLevel("MODE_ELASTICITY",
        (int) elasticytyValue,
        SharedData.getInstance().getSkinTypeValue(mContext));

    // A level outside 1..5 returns null, and that null is stored as the map value for the label.
    switch (skinLevel) {
      case 1:
      case 2:
        return getString("ElasticityLow");
      case 3:
        return getString("ElasticityLevel1");
      case 4:
      case 5:
        return getString("ElasticityHigh");
      default:
        return null;
    }
  }

  /**
   * Short hydration label for the cover: "None" for a zero result, otherwise "HydrationDry",
   * "HydrationLevel1" or "HydrationMoist" by level.
   */
  private String getHydrationResultText() {
    int hydrationResultValue = SharedData.getInstance().getHydrationResultValue();

    if (hydrationResultValue == 0) {
      return getString("None");
    }

    SkinDefineData skinDefineData = new SkinDefineData();

    int skinLevel = SkinDefineData.getSkinLevel("MODE_HYDRATION",
        hydrationResultValue,
        SharedData.getInstance().getSkinTypeValue(mContext));

    // A level outside 1..5 returns null, which the cover map stores as is.
    switch (skinLevel) {
      case 1:
      case 2:
        return getString("HydrationDry");
      case 3:
        return getString("HydrationLevel1");
      case 4:
      case 5:
        return getString("HydrationMoist");
      default:
        return null;
    }
  }

  /**
   * Returns the selected hair-loss drawable as Base64. The resource is opened twice because
   * decoding consumes the first stream. The decoded Bitmap is used only to log its size, and the
   * second stream is what gets encoded. An IOException yields null; other exceptions propagate to
   * the cover builder.
   */
  private String getHairLossImageBase64() {
    String base64String = null;
    try {

      InputStream fileStream = getHairLossImageStream();
      Bitmap bm = Utils.decodeStream(fileStream);
      // Closed before the second open, so each call leaves no stream open on the normal path.
      fileStream.close();

      Log.v("LOS", "width : " + bm.getWidth() + ", height : " + bm.getHeight());

      fileStream = getHairLossImageStream();

      base64String = HtmlUtil.getImageToBase64(fileStream);

      if (fileStream != null) {
        fileStream.close();
      }

    } catch (IOException ex) {
      Logger.getLogger(HtmlGenerator.class.getName()).log(Level.SEVERE, null, ex);
    }

    return base64String;
  }

  /**
   * Picks the hair-loss illustration from the hair-loss result, the gender and, for non-female
   * customers with a result, the stored loss type.
   */
  private InputStream getHairLossImageStream() {
    InputStream fileStream = null;

    int resultValue = SharedData.getInstance().getHairLossResultValue();
    Log.v("LOS", "resultValue : " + resultValue + ", SharedData.getInstance().getUserGender().equals(Define.GENDER_FEMALE) : " + SharedData.getInstance().getUserGender().equals("gender_female"));

    // With no result, "gender_male" gets hair_loss_tm and every other gender value gets hair_loss.
    if (resultValue == 0) {
      if (SharedData.getInstance().getUserGender().equals("gender_male")) {
        fileStream = Utils.getStreamFromResource(mContext, R.drawable.hair_loss_tm);
      } else {
        fileStream = Utils.getStreamFromResource(mContext, R.drawable.hair_loss);
      }

    } else {
      // With a result, the test changes to "gender_female". A gender value that is neither string
      // therefore takes the type-based branch below.
      if (SharedData.getInstance().getUserGender().equals("gender_female")) {

        fileStream = Utils.getStreamFromResource(mContext, R.drawable.hair_loss);
      } else {
        // The compare index is a comma list whose first field is an ordinal into
        // HairLossType.values(); for example "2,4" selects values()[2]. A null index, a
        // non-numeric first field or an out-of-range ordinal throws NullPointerException,
        // NumberFormatException or ArrayIndexOutOfBoundsException, and none of these is caught
        // here or by the caller.
        String saveIndex = SharedData.getInstance().getHairLossCompareIndex();
        Log.v("LOS", "saveIndex : " + saveIndex);
        int typeIndex = Integer.valueOf(saveIndex.split(",")[0]);
        ResultStringUtil.HairLossType selecType = ResultStringUtil.HairLossType.values()[typeIndex];
        Log.v("LOS", "typeIndex : " + typeIndex + ", selecType : " + selecType);
        // COMPLEX_TYPE, U_TYPE and O_TYPE each have their own drawable. Every other type falls
        // back to hair_loss_tm, the same image a male customer gets with no result.
        if (selecType == ResultStringUtil.HairLossType.COMPLEX_TYPE) {
          fileStream = Utils.getStreamFromResource(mContext, R.drawable.hair_loss_tc);
        } else if (selecType == ResultStringUtil.HairLossType.U_TYPE) {
          fileStream = Utils.getStreamFromResource(mContext, R.drawable.hair_loss_tu);
        } else if (selecType == ResultStringUtil.HairLossType.O_TYPE) {
          fileStream = Utils.getStreamFromResource(mContext, R.drawable.hair_loss_to);

        } else {
          fileStream = Utils.getStreamFromResource(mContext, R.drawable.hair_loss_tm);
        }
      }
    }

    return fileStream;
  }

  /**
   * Fills the two-part hair cover map with labels, customer details, hair-loss class, type, image
   * and description, density extras and the average density bar. It then passes the map to
   * makeHair2CoverPage.
   */
  private void buildHair2CoverPage(HtmlGenerator generator, JSONObject userInfo, String diagTime) {

    HashMap<String, String> coverInfo = new HashMap<String, String>();

    coverInfo.put("<$hair-solutionist$>", getString("HairSolutionist"));
    coverInfo.put("<$summary-title$>", getString("Summary"));
    coverInfo.put("<$name-label$>", getString("Name") + ":");
    coverInfo.put("<$age-label$>", getString("Age") + ":");
    coverInfo.put("<$gender-label$>", getString("Gender") + ":");
    coverInfo.put("<$date-label$>", getString("Date") + ":");
    coverInfo.put("<$density-unit$>", getString("DensityUnit"));

    // "Guest" stays when userInfo is null or has no "name" key.
    String userName = "Guest";
    if (userInfo != null) {
      try {
        userName = userInfo.getString("name");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    int age = SharedData.getInstance().getAgeValue();
    String gender = SharedData.getInstance().getUserGender().equals("gender_male") ? getString("GenderMale") : getString("GenderFemale");

    coverInfo.put("<$customer-name$>", userName);
    coverInfo.put("<$customer-age$>", String.valueOf(age));
    coverInfo.put("<$customer-gender$>", gender);
    coverInfo.put("<$diagnosis-date$>", diagTime);

    ResultUtil util = new ResultUtil(mContext);

    // All hair-loss texts come from ResultUtil. The progress value is the loss class index written
    // as a decimal string.
    coverInfo.put("hair_loss_class", util.getHairLossClassTxt());
    coverInfo.put("none", getString("None"));
    // This may be null if reading the drawable failed, and the null is stored in the map.
    coverInfo.put("<$hair-loss-type-image$>", getHairLossImageBase64());
    coverInfo.put("<$hair-loss-label$>", getString("HairLossStatus"));
    coverInfo.put("<$hair-loss-type$>", util.getHairLossTypeTxt());
    coverInfo.put("<$hair-loss-desc$>", util.getHairLossDescriptionResultText());
    coverInfo.put("<$hair-loss-progress-value$>", String.valueOf(util.getHairLossClassIndex()));
    coverInfo.put("<$hair-loss-pointing-label$>", getString("Customer"));
    coverInfo.put("<$density-ext-value$>", util.getHairDensityExtValue());
    coverInfo.put("<$density-label$>", getString("HairDensity"));
    coverInfo.put("<$density-desc$>", util.getHairDensityDescriptionResultText());
    // The density average comes from HairConverter for the customer's age only; there is no skin
    // type in the hair scoring.
    coverInfo.put("<$density-bar-progress-avg-value$>", String.valueOf(HairConverter.getStandardValue("MODE_HAIR_DENSITY", age)));
    coverInfo.put("<$density-avg-progress-value$>", getString("Average"));
    coverInfo.put("<$density-diag-progress-value$>", getString("Customer"));
    coverInfo.put("<$graph-legend-good$>", getString("LevelGood"));
    coverInfo.put("<$graph-legend-care-needed$>", getString("LevelCareNeeded"));
    coverInfo.put("<$graph-legend-intensive$>", getString("LevelIntensiveCare"));

    String graphImageBase64 = null;
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(Define.RESULT_GRAPH_CAPTURE_FILE());
      graphImageBase64 = HtmlUtil.getImageToBase64(fis);

    } catch (Exception e) {
      Log.e("COVER", e.toString(), e);
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          Log.e("COVER", e.toString(), e);
        }
      }
    }

    // The raw hair-loss result, density score and density extension value go to the generator next
    // to the map and images.
    HtmlHairCoverInfo hairCoverInfo = new HtmlHairCoverInfo(
        coverInfo, util.getUserImageBase64(userInfo), graphImageBase64,
        SharedData.getInstance().getHairLossResultValue(),
        SharedData.getInstance().getHairDensityValue(),
        SharedData.getInstance().getHairDensityExtResultValue()
    );

    generator.makeHair2CoverPage(hairCoverInfo);
  }

  /**
   * Builds the three-part hair cover with the same header and hair-loss entries as the two-part
   * cover but with no density placeholders. It still passes the density values from SharedData in
   * HtmlHairCoverInfo, then calls makeHair3CoverPage.
   */
  private void buildHair3CoverPage(HtmlGenerator generator, JSONObject userInfo, String diagTime) {

    HashMap<String, String> coverInfo = new HashMap<String, String>();

    coverInfo.put("<$hair-solutionist$>", getString("HairSolutionist"));
    coverInfo.put("<$summary-title$>", getString("Summary"));
    coverInfo.put("<$name-label$>", getString("Name") + ":");
    coverInfo.put("<$age-label$>", getString("Age") + ":");
    coverInfo.put("<$gender-label$>", getString("Gender") + ":");
    coverInfo.put("<$date-label$>", getString("Date") + ":");

    String userName = "Guest";
    if (userInfo != null) {
      try {
        userName = userInfo.getString("name");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    int age = SharedData.getInstance().getAgeValue();
    String gender = SharedData.getInstance().getUserGender().equals("gender_male") ? getString("GenderMale") : getString("GenderFemale");

    coverInfo.put("<$customer-name$>", userName);
    coverInfo.put("<$customer-age$>", String.valueOf(age));
    coverInfo.put("<$customer-gender$>", gender);
    coverInfo.put("<$diagnosis-date$>", diagTime);

    ResultUtil util = new ResultUtil(mContext);

    coverInfo.put("hair_loss_class", util.getHairLossClassTxt());
    coverInfo.put("none", getString("None"));
    coverInfo.put("<$hair-loss-type-image$>", getHairLossImageBase64());
    coverInfo.put("<$hair-loss-label$>", getString("HairLossStatus"));
    coverInfo.put("<$hair-loss-type$>", util.getHairLossTypeTxt());
    coverInfo.put("<$hair-loss-desc$>", util.getHairLossDescriptionResultText());
    coverInfo.put("<$hair-loss-progress-value$>", String.valueOf(util.getHairLossClassIndex()));
    coverInfo.put("<$hair-loss-pointing-label$>", getString("Customer"));

    coverInfo.put("<$graph-legend-good$>", getString("LevelGood"));
    coverInfo.put("<$graph-legend-care-needed$>", getString("LevelCareNeeded"));
    coverInfo.put("<$graph-legend-intensive$>", getString("LevelIntensiveCare"));

    // Same graph capture handling as the other covers: a failure is logged, and the image is
    // passed on as null.
    String graphImageBase64 = null;
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(Define.RESULT_GRAPH_CAPTURE_FILE());
      graphImageBase64 = HtmlUtil.getImageToBase64(fis);

    } catch (Exception e) {
      Log.e("COVER", e.toString(), e);
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          Log.e("COVER", e.toString(), e);
        }
      }
    }

    HtmlHairCoverInfo hairCoverInfo = new HtmlHairCoverInfo(
        coverInfo, util.getUserImageBase64(userInfo), graphImageBase64,
        SharedData.getInstance().getHairLossResultValue(),
        SharedData.getInstance().getHairDensityValue(),
        SharedData.getInstance().getHairDensityExtResultValue()
    );

    generator.makeHair3CoverPage(hairCoverInfo);
  }

  /**
   * Adds one skin body page per measured item. A zero result skips that item entirely, so no page
   * is made for it.
   */
  private void buildSkinDiagPage(HtmlGenerator generator, JSONObject userInfo) {

    // makeSkinBodyPage is called in this order for the items that have results.
    String diagTypeList[] = {
        "MODE_SKIN_HYDRATION",
        "MODE_SKIN_SEBUM",
        "MODE_SKIN_PORE",
        "MODE_SKIN_MELANIN",
        "MODE_SKIN_ACNE",
        "MODE_SKIN_WRINKLE",
        "MODE_SKIN_HEMOGLOBIN"
    };
    // Maps each page key to the key SkinDefineData scores under. The hemoglobin page is scored as
    // MODE_SENSITIVITY. These mapped keys drive the level, the description and the standard value.
    HashMap<String, String> diagTypeMap = new HashMap<String, String>();
    diagTypeMap.put("MODE_SKIN_HYDRATION", "MODE_HYDRATION");
    diagTypeMap.put("MODE_SKIN_SEBUM", "MODE_SEBUM");
    diagTypeMap.put("MODE_SKIN_PORE", "MODE_PORE");
    diagTypeMap.put("MODE_SKIN_MELANIN", "MODE_MELANIN");
    diagTypeMap.put("MODE_SKIN_ACNE", "MODE_ACNE");
    diagTypeMap.put("MODE_SKIN_WRINKLE", "MODE_WRINKLE");
    diagTypeMap.put("MODE_SKIN_HEMOGLOBIN", "MODE_SENSITIVITY");

    ResultUtil util = new ResultUtil(mContext);

    // Every page starts from fresh locals. level stays 0 for the hydration and sebum pages because
    // only the single-value branch sets it.
    for (String diagMode : diagTypeList) {
      String diagTitle = null;
      String levelText = null;
      int standardValue = 0;
      int result1 = 0;
      int result2 = 0;
      int level = 0;
      HashMap<String, String> diagInfo = new HashMap<String, String>();

      ArrayList<String> imageBase64List = new ArrayList<String>();
      ArrayList<String> comparedImageBase64List = new ArrayList<String>();

      SkinDefineData skinDefineData = new SkinDefineData();

      // The hydration page has no taken image; it has only one compared image, which is captioned
      // with the hydration/elasticity graph text below.
      if (diagMode.equals("MODE_SKIN_HYDRATION")) {
        result1 = SharedData.getInstance().getHydrationResultValue();
        if (result1 == 0) {
          continue;
        }
        diagTitle = getString("MoistureElasticity");
        comparedImageBase64List.add(util.getDiagImageBase64("MODE_SKIN_HYDRATION"));

        diagInfo.put("<$diag-rating-level-label$>", util.getHydrationRatingText());
        diagInfo.put("hydration_only_desc", util.getHydrationResultDescription());
        Log.e("COVER", "getElasticityResultDescription: " + util.getElasticityResultDescription());
        diagInfo.put("elasticity_only_desc", util.getElasticityResultDescription());

      } else if (diagMode.equals("MODE_SKIN_SEBUM")) {
        // For the sebum page, result1 is the U zone and result2 the T zone. Either being zero
        // skips the page. Images are added U first, then T, in both lists.
        result1 = SharedData.getInstance().getSebumUResultValue();
        result2 = SharedData.getInstance().getSebumTResultValue();

        if (result1 == 0 || result2 == 0) {
          continue;
        }

        diagTitle = getString("Sebum");

        imageBase64List.add(util.getOrgImageBase64("MODE_SKIN_SEBUM_U"));
        imageBase64List.add(util.getOrgImageBase64("MODE_SKIN_SEBUM_T"));

        comparedImageBase64List.add(util.getDiagImageBase64("MODE_SKIN_SEBUM_U"));
        comparedImageBase64List.add(util.getDiagImageBase64("MODE_SKIN_SEBUM_T"));

        diagInfo.put("uzone_text", getString("UZone"));
        diagInfo.put("tzone_text", getString("TZone"));
        // The rating label is the "SkinType" text followed by " : " and the sebum rating.
        diagInfo.put("<$diag-rating-level-label$>", getString("SkinType") + " : " + util.getSebumRatingText());
        diagInfo.put("<$diag-rating-desc$>", util.getSebumResultDescription());
        diagInfo.put("bar_progress_diag_label_1", getString("Customer"));
        diagInfo.put("bar_progress_diag_label_2", getString("Customer"));

      } else if (diagMode.equals("MODE_SKIN_PORE")
          || diagMode.equals("MODE_SKIN_MELANIN")
          || diagMode.equals("MODE_SKIN_ACNE")
          || diagMode.equals("MODE_SKIN_WRINKLE")
          || diagMode.equals("MODE_SKIN_HEMOGLOBIN")) {

        // These five items share one layout: one taken image, one diagnosis image, and a level
        // scored from a single value.
        if (diagMode.equals("MODE_SKIN_PORE")) {
          result1 = SharedData.getInstance().getPoreResultValue();
          diagTitle = getString("Pore");
        } else if (diagMode.equals("MODE_SKIN_MELANIN")) {
          result1 = SharedData.getInstance().getMelaninResultValue();
          diagTitle = getString("Melanin");
        } else if (diagMode.equals("MODE_SKIN_ACNE")) {
          result1 = SharedData.getInstance().getAcneResultValue();
          diagTitle = getString("Acne");
        } else if (diagMode.equals("MODE_SKIN_WRINKLE")) {
          result1 = SharedData.getInstance().getWrinkleResultValue();
          diagTitle = getString("Wrinkle");
        } else if (diagMode.equals("MODE_SKIN_HEMOGLOBIN")) {
          result1 = SharedData.getInstance().getSensitivityResultValue();
          diagTitle = getString("Sensitivity");
        }

        Log.e("COVER", "result1:" + result1);
        if (result1 == 0) {
          continue;
        }

        imageBase64List.add(util.getOrgImageBase64(diagMode));
        comparedImageBase64List.add(util.getDiagImageBase64(diagMode));

        // The level uses the mapped scoring key, the result and the current skin type. The
        // description call passes the level with -1 for both trailing arguments; the hair pages
        // that use a compare index pass -1 as the level instead.
        level = SkinDefineData.getSkinLevel(diagTypeMap.get(diagMode), result1, SharedData.getInstance().getSkinTypeValue(mContext));
        levelText = util.getLevelString(level);
        Log.v("AK", "result1 : " + result1 + ", level : " + level + ", levelString : " + levelText);

        diagInfo.put("<$diag-rating-level-label$>", levelText);
        diagInfo.put("<$diag-rating-desc$>", util.getLevelDescriptionString(diagTypeMap.get(diagMode), level, -1, -1));
        diagInfo.put("bar_progress_diag_label_1", getString("Customer"));
      } else {
        continue;
      }

      diagInfo.put("<$diag-title$>", diagTitle);
      SharedData.getInstance().getAgeValue();
      diagInfo.put("bar_progress_avg_label", getString("Average"));

      String ratingTitle;
      // Only the hydration page gets the combined "Hydration / Elasticity Results" title; every
      // other page uses its own title followed by "Results".
      if (diagMode.equals("MODE_SKIN_HYDRATION")) {
        ratingTitle = getString("Hydration") + " / " + getString("Elasticity") + " " + getString("Results");
      } else {
        ratingTitle = diagTitle + " " + getString("Results");
      }
      diagInfo.put("<$rating-title$>", ratingTitle);

      diagInfo.put("taken_image_text", getString("TakenImage"));
      if (!diagMode.equals("MODE_SKIN_HYDRATION")) {
        diagInfo.put("diagnosis_image_text", getString("DiagnosisImage"));
      } else {
        diagInfo.put("diagnosis_image_text", getString("HydrationElasticityGraph"));
      }
      diagInfo.put("compare_image_text", getString("CompareImage"));

      // The standard value depends on the mapped key, age and skin type. The sebum page gets one
      // value for both zones.
      standardValue = SkinDefineData.getStandardValue(diagTypeMap.get(diagMode), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(mContext));

      // result2 is non-zero only on the sebum page; every other page passes the 0 it started with.
      HtmlDiagInfo info = new HtmlDiagInfo(diagMode,
          diagInfo,
          standardValue,
          result1, result2, level,
          imageBase64List,
          comparedImageBase64List);

      generator.makeSkinBodyPage(info);
    }
  }

  /**
   * Adds one two-part hair body page per measured item. The list order sets the order of the
   * makeHairBodyPage calls, and a zero result skips that item.
   */
  private void buildHair2DiagPage(HtmlGenerator generator, JSONObject userInfo) {

    String diagTypeList[] = {
        "MODE_HAIR_LOSS",
        "MODE_HAIR_SCALP_STATUS",
        "MODE_HAIR_DENSITY",
        "MODE_HAIR_KERATIN_OF_SCALP",
        "MODE_HAIR_EXPOSURE_OF_SCALP",
        "MODE_HAIR_THICKNESS",
        "MODE_HAIR_PORE_STATUS"
    };

    // Every key maps to itself, so the lookups below pass the page key through unchanged.
    HashMap<String, String> diagTypeMap = new HashMap<String, String>();
    diagTypeMap.put("MODE_HAIR_LOSS", "MODE_HAIR_LOSS");
    diagTypeMap.put("MODE_HAIR_SCALP_STATUS", "MODE_HAIR_SCALP_STATUS");
    diagTypeMap.put("MODE_HAIR_DENSITY", "MODE_HAIR_DENSITY");
    diagTypeMap.put("MODE_HAIR_KERATIN_OF_SCALP", "MODE_HAIR_KERATIN_OF_SCALP");
    diagTypeMap.put("MODE_HAIR_EXPOSURE_OF_SCALP", "MODE_HAIR_EXPOSURE_OF_SCALP");
    diagTypeMap.put("MODE_HAIR_THICKNESS", "MODE_HAIR_THICKNESS");
    diagTypeMap.put("MODE_HAIR_PORE_STATUS", "MODE_HAIR_PORE_STATUS");
    ResultUtil util = new ResultUtil(mContext);

    for (String diagMode : diagTypeList) {

      Log.v("CON", "mode : " + diagMode);

      String diagTitle = null;
      String levelText = null;
      int standardValue = 0;
      int result1 = 0;
      int level = 0;

      HashMap<String, String> diagInfo = new HashMap<String, String>();

      ArrayList<String> imageBase64List = new ArrayList<String>();
      ArrayList<String> comparedImageBase64List = new ArrayList<String>();

      // The standard value is computed from the mode and age for every item before its skip test.
      // The hair-loss branch overwrites it with 3.
      standardValue = HairConverter.getStandardValue(diagTypeMap.get(diagMode), SharedData.getInstance().getAgeValue());

      if (diagMode.equals("MODE_HAIR_LOSS")) {
        // Hair loss is read through the generic getResultValue, while the page count uses
        // getHairLossResultValue.
        result1 = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS");
        if (result1 == 0) {
          continue;
        }
        diagTitle = getString("HairLossStatus");
        imageBase64List.add(util.getOrgImageBase64("MODE_HAIR_LOSS_FRONT"));
        imageBase64List.add(util.getOrgImageBase64("MODE_HAIR_LOSS_TEMPORAL"));

        comparedImageBase64List.add(util.getDiagImageBase64("MODE_HAIR_LOSS_FRONT"));
        comparedImageBase64List.add(util.getDiagImageBase64("MODE_HAIR_LOSS_TEMPORAL"));

        HairConverter hairConverter = new HairConverter();
        hairConverter.setMode("MODE_HAIR_LOSS");
        // Only the last three decimal digits of the result are scored; for example, 2017 % 1000
        // gives 17. That number goes through getHairLossClassRevertScore, one is subtracted, and
        // getLevelHairLoss turns the result into the page level.
        level = HairConverter.getLevelHairLoss(HairConverter.getHairLossClassRevertScore(result1 % 1000) - 1);
        Log.v("HL", "result : " + result1 + ", level : " + level);

        // The description, type text and progress value come from the same ResultUtil methods the
        // cover uses, so the cover and the page match.
        diagInfo.put("<$diag-rating-desc$>", util.getHairLossDescriptionResultText());
        diagInfo.put("<$diag-ext-value$>", util.getHairLossTypeTxt());
        diagInfo.put("<$hair-loss-progress-value$>", String.valueOf(util.getHairLossClassIndex()));

        standardValue = 3;

      } else if (diagMode.equals("MODE_HAIR_SCALP_STATUS")) {
        result1 = SharedData.getInstance().getScalpStatus();
        if (result1 == 0) {
          continue;
        }

        diagTitle = getString("ScalpStatus");

        imageBase64List.add(util.getOrgImageBase64(diagMode));
        comparedImageBase64List.add(util.getDiagImageBase64(diagMode));

        // The level is scored from the result, but the description is chosen from the stored
        // compare index "sel,end"; "1,3" gives 1 and 3. An index with fewer than two fields throws
        // ArrayIndexOutOfBoundsException, and non-integer fields throw NumberFormatException.
        level = HairConverter.getLevelFromScore(result1);
        String saveIndex = SharedData.getInstance().getScalpStatusCompareIndex();
        String saveSel = saveIndex.split(",")[0];
        String saveEnd = saveIndex.split(",")[1];

        diagInfo.put("<$diag-rating-desc$>", util.getLevelDescriptionString(diagTypeMap.get(diagMode), -1, Integer.valueOf(saveSel), Integer.valueOf(saveEnd)));

      } else if (diagMode.equals("MODE_HAIR_DENSITY")) {
        result1 = SharedData.getInstance().getHairDensityValue();
        if (result1 == 0) {
          continue;
        }

        diagTitle = getString("HairDensity");
        imageBase64List.add(util.getOrgImageBase64(diagMode));
        comparedImageBase64List.add(util.getDiagImageBase64(diagMode));

        level = HairConverter.getLevelFromScore(result1);

        diagInfo.put("<$diag-rating-desc$>", util.getLevelDescriptionString(diagTypeMap.get(diagMode), level, -1, -1));

        // The density extension value is shown with the localized density unit after a space.
        diagInfo.put("<$diag-ext-value$>", SharedData.getInstance().getHairDensityExtResultValue() + " " + getString("DensityUnit"));

      } else if (diagMode.equals("MODE_HAIR_KERATIN_OF_SCALP")) {
        result1 = SharedData.getInstance().getKeratinOfScalpResultValue();
        Log.v("CON", "result : " + result1);
        if (result1 == 0) {
          continue;
        }

        diagTitle = getString("KeratinOfScalp");

        imageBase64List.add(util.getOrgImageBase64(diagMode));
        // When a compare index is stored, the compare image replaces the diagnosis image on this
        // page; otherwise the diagnosis image is used.
        String compareIndex = SharedData.getInstance().getKeratinOfScalpComapreIndex();
        Log.v("CON", "compareIndex : " + compareIndex);
        if (compareIndex != null) {
          comparedImageBase64List.add(util.getCompareImageBase64(diagMode));
        } else {
          comparedImageBase64List.add(util.getDiagImageBase64(diagMode));
        }

        level = HairConverter.getLevelFromScore(result1);
        diagInfo.put("<$diag-rating-desc$>", util.getLevelDescriptionString(diagTypeMap.get(diagMode), level, -1, -1));

      } else if (diagMode.equals("MODE_HAIR_EXPOSURE_OF_SCALP")) {
        result1 = SharedData.getInstance().getExposureOfScalpResultValue();
        if (result1 == 0) {
          continue;
        }

        diagTitle = getString("ExposureOfScalp");

        imageBase64List.add(util.getOrgImageBase64(diagMode));
        String compareIndex = SharedData.getInstance().getExposureOfScalpCompareIndex();

        // Same rule as keratin: a stored compare index selects the compare image.
        if (compareIndex != null) {
          comparedImageBase64List.add(util.getCompareImageBase64(diagMode));
        } else {
          comparedImageBase64List.add(util.getDiagImageBase64(diagMode));
        }

        level = HairConverter.getLevelFromScore(result1);
        diagInfo.put("<$diag-rating-desc$>", util.getLevelDescriptionString(diagTypeMap.get(diagMode), level, -1, -1));

      } else if (diagMode.equals("MODE_HAIR_THICKNESS")) {
        result1 = SharedData.getInstance().getHairThicknessResultValue();
        if (result1 == 0) {
          continue;
        }

        diagTitle = getString("HairThickness");

        imageBase64List.add(util.getOrgImageBase64(diagMode));
        comparedImageBase64List.add(util.getDiagImageBase64(diagMode));

        level = HairConverter.getLevelFromScore(result1);
        diagInfo.put("<$diag-rating-desc$>", util.getLevelDescriptionString(diagTypeMap.get(diagMode), level, -1, -1));
        // The thickness extension is formatted to three decimals with the default locale, so some
        // locales print a comma separator. Example: 0.07 becomes "0.070", followed by a space and
        // the unit character.
        diagInfo.put("<$diag-ext-value$>", String.format("%.3f", SharedData.getInstance().getHairThicknessExtResultValue()) + " \u339c");

      } else if (diagMode.equals("MODE_HAIR_PORE_STATUS")) {

        result1 = SharedData.getInstance().getHairPoreStatusResultValue();
        if (result1 == 0) {
          continue;
        }

        diagTitle = getString("HairPoreStatus");

        imageBase64List.add(util.getOrgImageBase64(diagMode));
        comparedImageBase64List.add(util.getDiagImageBase64(diagMode));

        level = HairConverter.getLevelFromScore(result1);
        // Pore status takes its description from the "sel,end" compare index, like scalp status,
        // and needs at least two integer fields.
        String saveIndex = SharedData.getInstance().getHairPoreCompareIndex();
        String saveSel = saveIndex.split(",")[0];
        String saveEnd = saveIndex.split(",")[1];

        diagInfo.put("<$diag-rating-desc$>", util.getLevelDescriptionString(diagTypeMap.get(diagMode), -1, Integer.valueOf(saveSel), Integer.valueOf(saveEnd)));
      } else {
        continue;
      }

      // The remaining entries are shared by every hair page. Each branch above sets level, and the
      // label below is derived from it.
      diagInfo.put("<$diag-title$>", diagTitle);
      SharedData.getInstance().getAgeValue();
      diagInfo.put("bar_progress_avg_label", getString("Average"));
      diagInfo.put("bar_progress_diag_label_1", getString("Customer"));

      String ratingTitle = diagTitle + " " + getString("Results");
      diagInfo.put("<$rating-title$>", ratingTitle);
      levelText = util.getLevelString(level);
      Log.v("AK", "lavel  : " + levelText + ", level : " + level + ", result : " + result1);

      diagInfo.put("<$diag-rating-level-label$>", levelText);

      diagInfo.put("taken_image_text", getString("TakenImage"));
      diagInfo.put("diagnosis_image_text", getString("DiagnosisImage"));

      // Front and temporal captions are added to every page, not only to the hair-loss page that
      // has front and temporal images.
      diagInfo.put("front_image_text", getString("FrontImage"));
      diagInfo.put("temporal_image_text", getString("TemporalImage"));

      diagInfo.put("front_diag_image_text", getString("FrontDiagImage"));
      diagInfo.put("temporal_diag_image_text", getString("TemporalDiagImage"));

      diagInfo.put("compare_image_text", getString("CompareImage"));

      // Hair pages have no second result, so result2 is always 0.
      HtmlDiagInfo info = new HtmlDiagInfo(diagMode,
          diagInfo,
          standardValue,
          result1, 0, level,
          imageBase64List,
          comparedImageBase64List);

      generator.makeHairBodyPage(info);
    }
  }

  /**
   * Adds the three-part hair body pages. The branches are written in a different order from the
   * list, but the list order decides the order of the makeHairBodyPage calls.
   */
  private void buildHair3DiagPage(HtmlGenerator generator, JSONObject userInfo) {

    String diagTypeList[] = {
        "MODE_HAIR_LOSS",
        "MODE_HAIR_PORE_STATUS",
        "MODE_HAIR_THICKNESS",
        "MODE_HAIR_CUTICLE_STATUS"
    };

    HashMap<String, String> diagTypeMap = new HashMap<String, String>();
    diagTypeMap.put("MODE_HAIR_LOSS", "MODE_HAIR_LOSS");
    diagTypeMap.put("MODE_HAIR_PORE_STATUS", "MODE_HAIR_PORE_STATUS");
    diagTypeMap.put("MODE_HAIR_THICKNESS", "MODE_HAIR_THICKNESS");
    // The cuticle page is scored under MODE_HAIR_CUTICLE, so its standard value uses that key
    // rather than the page key.
    diagTypeMap.put("MODE_HAIR_CUTICLE_STATUS", "MODE_HAIR_CUTICLE");

    ResultUtil util = new ResultUtil(mContext);

    for (String diagMode : diagTypeList) {

      Log.v("CUTI", "mode : " + diagMode);

      String diagTitle = null;
      int standardValue = 0;
      int result1 = 0;
      int level = 0;
      HashMap<String, String> diagInfo = new HashMap<String, String>();

      ArrayList<String> imageBase64List = new ArrayList<String>();
      ArrayList<String> comparedImageBase64List = new ArrayList<String>();

      // As in the two-part report, this is computed before the skip test, and the hair-loss branch
      // replaces it with 3.
      standardValue = HairConverter.getStandardValue(diagTypeMap.get(diagMode), SharedData.getInstance().getAgeValue());

      if (diagMode.equals("MODE_HAIR_LOSS")) {
        result1 = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS");
        if (result1 == 0) {
          continue;
        }
        diagTitle = getString("HairLossStatus");
        imageBase64List.add(util.getOrgImageBase64("MODE_HAIR_LOSS_FRONT"));
        imageBase64List.add(util.getOrgImageBase64("MODE_HAIR_LOSS_TEMPORAL"));

        comparedImageBase64List.add(util.getDiagImageBase64("MODE_HAIR_LOSS_FRONT"));
        comparedImageBase64List.add(util.getDiagImageBase64("MODE_HAIR_LOSS_TEMPORAL"));

        HairConverter hairConverter = new HairConverter();
        hairConverter.setMode("MODE_HAIR_LOSS");
        // The same three-digit scoring as the two-part report; for example, 3042 % 1000 gives 42.
        level = HairConverter.getLevelHairLoss(HairConverter.getHairLossClassRevertScore(result1 % 1000) - 1);
        Log.v("HL", "result : " + result1 + ", level : " + level);
        diagInfo.put("<$diag-rating-desc$>", util.getHairLossDescriptionResultText());
        diagInfo.put("<$diag-ext-value$>", util.getHairLossTypeTxt());
        diagInfo.put("<$hair-loss-progress-value$>", String.valueOf(util.getHairLossClassIndex()));
        standardValue = 3;

      } else if (diagMode.equals("MODE_HAIR_THICKNESS")) {
        result1 = SharedData.getInstance().getHairThicknessResultValue();
        if (result1 == 0) {
          continue;
        }

        diagTitle = getString("HairThickness");

        imageBase64List.add(util.getOrgImageBase64(diagMode));
        comparedImageBase64List.add(util.getDiagImageBase64(diagMode));

        level = HairConverter.getLevelFromScore(result1);

        diagInfo.put("<$diag-rating-desc$>", util.getLevelDescriptionString(diagTypeMap.get(diagMode), level, -1, -1));
        diagInfo.put("<$diag-ext-value$>", String.format("%.3f", SharedData.getInstance().getHairThicknessExtResultValue()) + " \u339c");

      } else if (diagMode.equals("MODE_HAIR_PORE_STATUS")) {

        result1 = SharedData.getInstance().getHairPoreStatusResultValue();
        if (result1 == 0) {
          continue;
        }

        diagTitle = getString("HairPoreStatus");

        imageBase64List.add(util.getOrgImageBase64(diagMode));
        comparedImageBase64List.add(util.getDiagImageBase64(diagMode));

        level = HairConverter.getLevelFromScore(result1);
        String saveIndex = SharedData.getInstance().getHairPoreCompareIndex();
        // Needs a "sel,end" index with two integer fields, as in the two-part report.
        String saveSel = saveIndex.split(",")[0];
        String saveEnd = saveIndex.split(",")[1];

        diagInfo.put("<$diag-rating-desc$>", util.getLevelDescriptionString(diagTypeMap.get(diagMode), -1, Integer.valueOf(saveSel), Integer.valueOf(saveEnd)));
      } else if (diagMode.equals("MODE_HAIR_CUTICLE_STATUS")) {

        result1 = SharedData.getInstance().getCuticleStatusResultValue();
        if (result1 == 0) {
          continue;
        }

        diagTitle = getString("CuticleStatus");

        imageBase64List.add(util.getOrgImageBase64(diagMode));
        comparedImageBase64List.add(util.getDiagImageBase64(diagMode));

        level = HairConverter.getLevelFromScore(result1);
        // Cuticle status also takes its description from a two-field compare index, with level -1.
        String saveIndex = SharedData.getInstance().getCuticleStatusCompareIndex();
        String saveSel = saveIndex.split(",")[0];
        String saveEnd = saveIndex.split(",")[1];

        diagInfo.put("<$diag-rating-desc$>", util.getLevelDescriptionString(diagTypeMap.get(diagMode), -1, Integer.valueOf(saveSel), Integer.valueOf(saveEnd)));
      } else {
        continue;
      }

      diagInfo.put("<$diag-title$>", diagTitle);
      SharedData.getInstance().getAgeValue();
      diagInfo.put("bar_progress_avg_label", getString("Average"));
      diagInfo.put("bar_progress_diag_label_1", getString("Customer"));

      diagInfo.put("<$rating-title$>", diagTitle + " " + getString("Results"));
      // The level label is derived here directly, without a local variable as in the two-part
      // builder.
      diagInfo.put("<$diag-rating-level-label$>", util.getLevelString(level));

      diagInfo.put("taken_image_text", getString("TakenImage"));
      diagInfo.put("diagnosis_image_text", getString("DiagnosisImage"));

      diagInfo.put("front_image_text", getString("FrontImage"));
      diagInfo.put("temporal_image_text", getString("TemporalImage"));

      diagInfo.put("front_diag_image_text", getString("FrontDiagImage"));
      diagInfo.put("temporal_diag_image_text", getString("TemporalDiagImage"));

      diagInfo.put("compare_image_text", getString("CompareImage"));

      // result2 is always 0 on hair pages.
      HtmlDiagInfo info = new HtmlDiagInfo(diagMode,
          diagInfo,
          standardValue,
          result1, 0, level,
          imageBase64List,
          comparedImageBase64List);

      generator.makeHairBodyPage(info);
    }
  }

  /**
   * Counts each skin result above zero; for sebum both the U and T zones must be non-zero, as the page builder asks.
   */
  private int getSkinTotalPageSize() {
    int count = 0;

    if (SharedData.getInstance().getHydrationResultValue() > 0) {
      count += 1;
    }

    if (SharedData.getInstance().getSebumUResultValue() != 0 && SharedData.getInstance().getSebumTResultValue() != 0) {
      count += 1;
    }

    if (SharedData.getInstance().getPoreResultValue() > 0) {
      count += 1;
    }

    if (SharedData.getInstance().getMelaninResultValue() > 0) {
      count += 1;
    }

    if (SharedData.getInstance().getAcneResultValue() > 0) {
      count += 1;
    }

    if (SharedData.getInstance().getWrinkleResultValue() > 0) {
      count += 1;
    }

    if (SharedData.getInstance().getSensitivityResultValue() > 0) {
      count += 1;
    }

    return count;


  }

  /**
   * Counts the two-part hair results above zero, one per item in the hair2 page list. Hair loss is
   * read through getHairLossResultValue.
   */
  private int getHair2TotalPageSize() {
    int count = 0;

    if (SharedData.getInstance().getHairLossResultValue() > 0) {
      count += 1;
    }

    if (SharedData.getInstance().getScalpStatus() > 0) {
      count += 1;
    }

    if (SharedData.getInstance().getHairDensityValue() > 0) {
      count += 1;
    }

    if (SharedData.getInstance().getKeratinOfScalpResultValue() > 0) {
      count += 1;
    }

    if (SharedData.getInstance().getExposureOfScalpResultValue() > 0) {
      count += 1;
    }

    if (SharedData.getInstance().getHairThicknessResultValue() > 0) {
      count += 1;
    }

    if (SharedData.getInstance().getHairPoreStatusResultValue() > 0) {
      count += 1;
    }

    return count;
  }

  /**
   * Counts the four three-part hair results above zero, matching the four items in the hair3 page
   * list.
   */
  private int getHair3TotalPageSize() {
    int count = 0;

    if (SharedData.getInstance().getHairLossResultValue() > 0) {
      count += 1;
    }

    if (SharedData.getInstance().getHairThicknessResultValue() > 0) {
      count += 1;
    }

    if (SharedData.getInstance().getHairPoreStatusResultValue() > 0) {
      count += 1;
    }

    if (SharedData.getInstance().getCuticleStatusResultValue() > 0) {
      count += 1;
    }

    return count;
  }
  /**
   * Created on the first export and reused afterwards.
   */
  private static CoverPageFactory mFactory;
  /**
   * Shared by all instance methods and replaced on every export call, so an export always uses the
   * Context of its latest caller.
   */
  private static Context mContext;
}
