/*
 * Fills one row of a customer's skin-diagnosis history. getDatabaseList loads the stored diagnosis
 * entries for the customer's user_id, and decodeItem turns such an entry list into text fields and
 * bullet positions inside the row inflated from getItemLayoutId. decodeItem first resets every
 * field to "-" and hides every bullet. It then walks the list once, writing each recognised result
 * by its "Name" and deriving a skin type from the U-zone and T-zone sebum values. Any exception
 * stops decoding and leaves in place whatever was already written.
 */
package com.talvatia.lite.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkinCustomerLayout extends CustomerLayout {
    public SkinCustomerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SkinCustomerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCustomerLayout(Context context) {
        super(context);
    }

    @Override
    protected JSONArray getDatabaseList() {
        try {
            // Any failure here, such as customer info lacking "user_id" or a database error, is
            // caught and an empty array is returned, so the row shows no results instead of
            // failing.
            return DBHelper.getSkinDiagList(getContext(), getCustomerInfo().getInt("user_id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    @Override
    protected void decodeItem(View v, JSONArray diagList, float baseHeight) {
        try {
            // Every field is reset before the loop so that a result absent from diagList shows
            // "-".
            setText(v, R.id.hydration, "-");
            setText(v, R.id.elasticity, "-");

            setText(v, R.id.uzone, "-");
            setText(v, R.id.tzone, "-");
            setText(v, R.id.utzone, "-");

            View bullet = null;

            // Bullets start hidden; only a matching entry in the loop below makes one visible
            // again.
            v.findViewById(R.id.pore).findViewById(R.id.bullet).setVisibility(View.GONE);
            v.findViewById(R.id.melanin).findViewById(R.id.bullet).setVisibility(View.GONE);
            v.findViewById(R.id.acne).findViewById(R.id.bullet).setVisibility(View.GONE);
            v.findViewById(R.id.wrinkle).findViewById(R.id.bullet).setVisibility(View.GONE);
            v.findViewById(R.id.sensitivity).findViewById(R.id.bullet).setVisibility(View.GONE);

            // -1 marks a sebum value not yet seen; the skin type is computed only once both values
            // are above zero.
            int uz = -1;
            int tz = -1;
            for (int i = 0; i < diagList.length(); i++) {
                JSONObject diag = diagList.getJSONObject(i);
                Log.v("DIAG", "diag.getString(Define.JsonKey.NAME) : " + diag.getString("Name"));

                if (diag.getString("Name").equals("Hydration")) {
                    int score = diag.getInt("Result");
                    setText(v, R.id.hydration, "" + score);
                    // Elasticity is not read from the list but derived from the hydration score
                    // together with the customer's age.
                    setText(v, R.id.elasticity, "" + (int) getElasticityValue(score, getCustomerInfo().getInt("age")));
                } else if (diag.getString("Name").equals("Sebum_U")) {
                    uz = diag.getInt("Result");
                } else if (diag.getString("Name").equals("Sebum_T")) {
                    tz = diag.getInt("Result");

                } else if (diag.getString("Name").equals("Pore")) {
                    int result = diag.getInt("Result");
                    bullet = v.findViewById(R.id.pore).findViewById(R.id.bullet);
                    bullet.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
                    // The bullet is pushed down its track in proportion to result, read as a
                    // percentage of baseHeight: with baseHeight 300 and result 40, topMargin is 3
                    // * 40 = 120 pixels.
                    lp.topMargin = 0 + (int) ((baseHeight / 100) * result);
                    bullet.setLayoutParams(lp);

                } else if (diag.getString("Name").equals("Melanin")) {
                    int result = diag.getInt("Result");
                    bullet = v.findViewById(R.id.melanin).findViewById(R.id.bullet);
                    bullet.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
                    lp.topMargin = 0 + (int) ((baseHeight / 100) * result);
                    bullet.setLayoutParams(lp);

                } else if (diag.getString("Name").equals("Acne")) {
                    int result = diag.getInt("Result");
                    bullet = v.findViewById(R.id.acne).findViewById(R.id.bullet);
                    bullet.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
                    lp.topMargin = 0 + (int) ((baseHeight / 100) * result);
                    bullet.setLayoutParams(lp);

                } else if (diag.getString("Name").equals("Wrinkle")) {
                    int result = diag.getInt("Result");
                    bullet = v.findViewById(R.id.wrinkle).findViewById(R.id.bullet);
                    bullet.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
                    lp.topMargin = 0 + (int) ((baseHeight / 100) * result);
                    bullet.setLayoutParams(lp);

                } else if (diag.getString("Name").equals("Sensitivity")) {
                    int result = diag.getInt("Result");
                    bullet = v.findViewById(R.id.sensitivity).findViewById(R.id.bullet);
                    bullet.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
                    lp.topMargin = 0 + (int) ((baseHeight / 100) * result);
                    bullet.setLayoutParams(lp);

                }

                // This check sits inside the loop, so it runs after every entry once both sebum
                // values are known, and the last Sebum_U and Sebum_T entries in the list decide
                // the output. A zero or missing value for either leaves both zone fields and the
                // type at "-".
                if (uz > 0 && tz > 0) {
                    int sum = uz + tz;
                    int subtract = Math.abs(tz - uz);
                    setText(v, R.id.uzone, "" + uz);
                    setText(v, R.id.tzone, "" + tz);

                    // A low total with a U/T gap of at most 50 means Dry, and a total from 70 to
                    // 200 with such a gap means Oily. A larger gap, a total from 31 to 69, or a
                    // total over 200 means Combination. Example: U 10 and T 15 give sum 25 and gap
                    // 5, so Dry; U 40 and T 100 give sum 140 and gap 60, so Combination.
                    if (sum <= 30 && sum >= 0) {
                        if (subtract <= 50) {
                            setText(v, R.id.utzone, getContext().getString(R.string.Dry));
                        } else {
                            setText(v, R.id.utzone, getContext().getString(R.string.Combination));
                        }
                    } else if (sum >= 70 && sum <= 200) {
                        if (subtract <= 50) {
                            setText(v, R.id.utzone, getContext().getString(R.string.Oily));
                        } else {
                            setText(v, R.id.utzone, getContext().getString(R.string.Combination));
                        }
                    } else {
                        setText(v, R.id.utzone, getContext().getString(R.string.Combination));
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected int getItemLayoutId() {
        // decodeItem expects this layout to contain the hydration, elasticity and zone text views,
        // plus pore, melanin, acne, wrinkle and sensitivity groups that each hold a child with id
        // bullet.
        return R.layout.skin_customer_diagnosis_item;
    }
}
