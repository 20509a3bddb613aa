/*
 * Turns a frequency drop into a 0 to 100 percentage and writes a test table of it. getPercentTest
 * builds a semicolon-separated table over 41 idle frequencies, fills each cell through getPercent2
 * and saves it as a CSV in the app's external pictures directory. getPercent maps the same kind of
 * inputs through piecewise linear interpolation instead, and getElasticy scales a percentage by
 * age. The only shared state is the pair of static key tables read by getPercent.
 */
package com.talvatia.lite.base;

import android.content.Context;
import android.os.Environment;

import com.talvatia.lite.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public class HydrateUtil {

    public static void getPercentTest(Context context) {
        int max = 150000;
        int min = 130000;
        ArrayList<Integer> freqArr = new ArrayList<>();
        // Steps down by 500 from 150000 to 130000, giving 41 columns.
        for (int i = max; i >= min; i -= 500) {
            freqArr.add(i);
        }
        StringBuilder stringBuilder = new StringBuilder();

        // The first three rows are headers; the ASM-100 and GAB rows hold only empty or
        // placeholder cells, one per column.
        stringBuilder.append("ASM-100;");
        for (int i : freqArr) {
            stringBuilder.append("" + ";");
        }
        stringBuilder.append("\n");

        stringBuilder.append("IDLEFREQ;");
        for (int i : freqArr) {
            stringBuilder.append("" + i + ";");
        }
        stringBuilder.append("\n");

        stringBuilder.append("GAB;");
        for (int i : freqArr) {
            stringBuilder.append("" + "VALUE;");
        }
        stringBuilder.append("\n");

        boolean end = false;

        int asm = 0;

        // One row per 100-step drop until every idle frequency reaches 100 %
        while (!end) {
            boolean[] dieEnd = new boolean[freqArr.size()];
            Arrays.fill(dieEnd, false);

            asm += 100;
            stringBuilder.append(asm + ";");

            for (int i = 0; i < freqArr.size(); i++) {
                // The hydrate value is the column's idle frequency minus the current drop, so each
                // cell measures a drop of asm.
                int hydrate = freqArr.get(i) - asm;
                double percent = getPercent2(freqArr.get(i), hydrate);
                if (percent >= 100) {
                    dieEnd[i] = true;
                }
                stringBuilder.append(percent + ";");
            }

            boolean tmpEnd = true;

            for (boolean b : dieEnd) {
                if (!b) {
                    tmpEnd = false;
                    break;
                }
            }
            // The loop ends only after the first row in which every column reaches the 100 cap,
            // and that row is still written.
            end = tmpEnd;

            stringBuilder.append("\n");
        }

        try {
            // A failure while creating or writing the file is only logged, and the table is
            // dropped.
            final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "API-ASM-HYD-DATA.CSV");
            try (FileOutputStream fOut = new FileOutputStream(file.getPath())) {
                fOut.write(stringBuilder.toString().getBytes(StandardCharsets.UTF_8));
                fOut.flush(); // Not really required
            }
        } catch (Exception e) {
            Log.e("CAMERA", e.toString(), e);

        }


    }

    public static double getPercent2(int asm, int hydrate) {
        // Each value is truncated to thousands before subtracting, so 149900 and 149800 both
        // become 149 and the result is 0.
        double percent = (asm / 1000 - hydrate / 1000) * 1.6875d;
        double left = 3.7d * Math.pow(percent, 0.55d);
        double right = 3.2 * Math.pow(percent, 0.77);
        Log.i("HYD", "percent : " + percent + ", left : " + left + ", right : " + right);
        // The two power curves are summed, rounded and capped at 100.
        percent = Math.min(Math.round(left + right), 100d);
        return percent;
    }

    /**
     * Percent keys, paired index by index with the gaps in mFreqGab, which add up to the
     * thresholds in getPercent.
     */
    private static Double[] mKeys = {0d, 20d, 50d, 90d, 99d};
    private static Integer[] mFreqGab = {500, 7100, 15000, 27000, 13500};

    private static final float UPPER = 150000;

    public static double getPercent(int asm, int hydrate) {

        double percent = 0.0;

        // Frequency thresholds for each key, scaled to the idle frequency
        int[] tmpArr = new int[mKeys.length];
        for (int i = 0; i < mKeys.length; i++) {
            int sum = 0;
            for (int j = 0; j <= i; j++) {
                // UPPER is a float, so this is float division; at asm 150000 the gaps stay
                // unscaled and the thresholds are 149500, 142400, 127400, 100400 and 86900.
                sum += (int) (mFreqGab[j] * (asm / UPPER));
            }
            tmpArr[i] = asm - sum;
        }

        for (int i = 0; i < tmpArr.length; i++) {

        }


        // A hydrate below the lowest threshold gives 100, and one at or above the highest gives 0.
        if (hydrate < tmpArr[tmpArr.length - 1]) {
            percent = 100;
        } else if (hydrate >= tmpArr[0]) {
            percent = 0;
        } else {
            for (int i = 1; i < tmpArr.length; i++) {
                // Thresholds fall as i grows, so the first one at or below hydrate picks the
                // segment; with the thresholds above, hydrate 135000 lands between 142400 and
                // 127400 and gives 20 + 30/15000 × 7400 = 34.8.
                if (hydrate >= tmpArr[i]) {
                    int MAX = tmpArr[i - 1];
                    int MIN = tmpArr[i];

                    double y1 = mKeys[i - 1];
                    double y2 = mKeys[i];

                    // Linear interpolation between the neighbouring keys
                    percent = y1 + ((y2 - y1) / (MAX - MIN)) * (MAX - hydrate);
                    break;
                }
            }
        }

        return percent;
    }

    public static int getElasticy(double percent, int age) {
        int elasticy = 0;

        double p = percent;
        // The factor drops by 0.02 per year of age; age 35 gives 1.0, so percent 80 yields
        // (int)(80 × 1.0 × 0.85) = 68, then capped at 100.
        double per = (170 - (age * 2)) / 100d;

        elasticy = (int) (p * per * 0.85);

        elasticy = Math.min(elasticy, 100);

        return elasticy;
    }
}
