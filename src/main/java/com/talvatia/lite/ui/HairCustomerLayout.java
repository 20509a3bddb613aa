/*
 * Shows a customer's hair diagnosis history, with ConnectActivity's running type choosing both
 * data and layout: type 1 reads DBHelper.getHair2DiagList into the hair_202 item layout, and type
 * 2 reads getHair3DiagList into hair_203. It overrides the list hooks of SkinCustomerLayout.
 * decodeItem fills one item view from a list of diagnosis entries. It first resets every field to
 * a blank state, then dispatches each entry by its Name: hair-loss type, class and density are
 * written as text, and other scores are marked by a bullet placed in proportion to the Result.
 */
package com.talvatia.lite.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class HairCustomerLayout extends SkinCustomerLayout {

    /**
     * Roman numerals for hair-loss classes 1 to 7; class n is shown as entry n-1.
     */
    private String[] mSelectedLatinNumber = { "I", "II", "III", "IV", "V", "VI", "VII" };
    
    public HairCustomerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HairCustomerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HairCustomerLayout(Context context) {
        super(context);
    }

    @Override
    protected JSONArray getDatabaseList() {
        JSONArray result;
        try {
            switch ( ConnectActivity.getRunningType( getContext() ) ) {
            case 1 : result = DBHelper.getHair2DiagList( getContext(), getCustomerInfo().getInt( "user_id" ) ); break;
            case 2 : result = DBHelper.getHair3DiagList( getContext(), getCustomerInfo().getInt( "user_id" ) ); break;
            default : result = null; break;
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            result = new JSONArray();
        }
        return result;
    }

    @Override
    protected int getItemLayoutId() {
        int result;
        int runningType = ConnectActivity.getRunningType( getContext() );
        Log.v( "RR", "runningType : " + runningType );
        switch ( runningType ) {
        case 1 : result = R.layout.hair_202_customer_diagnosis_item; break;
            
        default :
        case 2 : result = R.layout.hair_203_customer_diagnosis_item; break;
        }
        return result;
    }

    @Override
    protected void decodeItem(View view, JSONArray diagList, float fbh) {
        try {
            // Resetting first means any measurement absent from diagList shows "-" or no bullet
            // instead of a value left from before.
            setText(view, R.id.hair_loss_type, "-");
            setText(view, R.id.hair_loss_class, "-");
            setText(view, R.id.density, "-");
            view.findViewById( R.id.hair_pore ).findViewById( R.id.bullet ).setVisibility( View.GONE );
            view.findViewById( R.id.thickness ).findViewById( R.id.bullet ).setVisibility( View.GONE );
            
            // Only the rows of the current running type are reset: scalp status, keratin and
            // exposure for type 1, and cuticle for type 2. Other types reset none of them.
            switch( ConnectActivity.getRunningType( getContext() ) ) {
            case 1 :
                view.findViewById( R.id.scalpstatus ).findViewById( R.id.bullet ).setVisibility( View.GONE );
                view.findViewById( R.id.keratin ).findViewById( R.id.bullet ).setVisibility( View.GONE );
                view.findViewById( R.id.exposure ).findViewById( R.id.bullet ).setVisibility( View.GONE );
                break;
            case 2 :
                view.findViewById( R.id.cuticle ).findViewById( R.id.bullet ).setVisibility( View.GONE );
                break;
            }
            // Entries are applied in order, so a later entry with the same Name overwrites an
            // earlier one; unknown Names are ignored.
            for ( int i = 0; i < diagList.length(); i++ ) {
                JSONObject d = diagList.getJSONObject( i );
                Log.v("CCXX","diag : " + d.toString(4));
                
                if ( d.getString( "Name" ).equals( "HairLoss" ) ) {
                    int res = d.getInt("Result");
                    // Result packs two values: the thousands part selects the hair-loss type and
                    // the remainder is the score. For example, 2035 gives subSelect 2 and score
                    // 35.
                    int score = res % 1000;
                    int subSelect = res / 1000;
                            
                    Log.v("MFMF", "type : " + subSelect + ", value : " + score );
                    setText(view, R.id.hair_loss_type, getTypeBySubSelect(subSelect) );
                    // The class is set only when positive. A class above 7 would index past
                    // mSelectedLatinNumber, and the outer catch would then skip every remaining
                    // entry.
                    if ( HairConverter.getHairLossClassRevertScore(score) > 0 )
                        setText(view, R.id.hair_loss_class, getContext().getString(R.string.Class) + "\n" + mSelectedLatinNumber[HairConverter.getHairLossClassRevertScore(score)-1]);
                } else if ( d.getString( "Name" ).equals( "HairPoreStatus" ) ) {
                    int res = d.getInt("Result");
                    View pore = view.findViewById( R.id.hair_pore ).findViewById( R.id.bullet );
                    pore.setVisibility( View.VISIBLE );
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pore.getLayoutParams();
                    // The offset is Result percent of fbh: with fbh 300 and Result 40, the bullet
                    // sits 120 down. The cast requires the bullet's parent to be a RelativeLayout.
                    lp.topMargin = 0 + (int)( fbh / 100 * res );
                    pore.setLayoutParams( lp );
                } else if ( d.getString( "Name" ).equals( "HairThickness" ) ) {
                    int res = d.getInt("Result");
                    View pore = view.findViewById( R.id.thickness ).findViewById( R.id.bullet );
                    pore.setVisibility( View.VISIBLE );
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pore.getLayoutParams();
                    lp.topMargin = 0 + (int)( fbh / 100 * res );
                    pore.setLayoutParams( lp );
                } else if ( d.getString( "Name" ).equals( "Cuticle" ) ) {
                    int res = d.getInt("Result");
                    View pore = view.findViewById( R.id.cuticle ).findViewById( R.id.bullet );
                    pore.setVisibility( View.VISIBLE );
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pore.getLayoutParams();
                    lp.topMargin = 0 + (int)( fbh / 100 * res );
                    pore.setLayoutParams( lp );
                } else if ( d.getString( "Name" ).equals( "HairDensity" ) ) {
                    int res = d.getInt("Result");
                    double count = 0;
                    // ExValue is optional; without it, count stays 0.
                    if ( d.has( "ExValue" ) ) {
                        count = d.getDouble( "ExValue" );
                    }
                    
                    Log.v( "HD", "res : " + res + ", count : " + count );
                    // A Result of 0 or less keeps the "-" placeholder, and exactly 100 shows 0.
                    // Any other value shows count with no decimals (123.6 becomes 124), followed
                    // by the unit on a new line.
                    if ( res > 0 ) {
                        if ( res == 100 ) {
                            setText(view, R.id.density, "0" + "\n" + getContext().getString(R.string.DensityUnit));
                        } else {
                            setText(view, R.id.density, String.format("%.0f\n%s", count, getContext().getString(R.string.DensityUnit)));
                        }
                    }
                } else if ( d.getString( "Name" ).equals( "ScalpStatus" ) ) {
                    int res = d.getInt("Result");
                    View pore = view.findViewById( R.id.scalpstatus ).findViewById( R.id.bullet );
                    pore.setVisibility( View.VISIBLE );
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pore.getLayoutParams();
                    lp.topMargin = 0 + (int)( fbh / 100 * res );
                    pore.setLayoutParams( lp );
                } else if ( d.getString( "Name" ).equals( "KeratinOfScalp" ) ) {
                    int res = d.getInt("Result");
                    View pore = view.findViewById( R.id.keratin ).findViewById( R.id.bullet );
                    pore.setVisibility( View.VISIBLE );
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pore.getLayoutParams();
                    lp.topMargin = 0 + (int)( fbh / 100 * res );
                    pore.setLayoutParams( lp );
                } else if ( d.getString( "Name" ).equals( "ExposureOfScalp" ) ) {
                    int res = d.getInt("Result");
                    View pore = view.findViewById( R.id.exposure ).findViewById( R.id.bullet );
                    pore.setVisibility( View.VISIBLE );
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pore.getLayoutParams();
                    lp.topMargin = 0 + (int)( fbh / 100 * res );
                    pore.setLayoutParams( lp );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the type digit of a HairLoss Result to its label. Values outside 1 to 5, including 0
     * when Result is below 1000, return null.
     */
    private String getTypeBySubSelect( int subSelect ) {
        switch(subSelect) {
        case 1:
            return getContext().getString(R.string.HairTypeM);
        case 2:
            return getContext().getString(R.string.HairTypeO);
        case 3:
            return getContext().getString(R.string.HairTypeU);
        case 4:
            return getContext().getString(R.string.HairTypeComplex);
        case 5:
            return getContext().getString(R.string.HairTypeWoman);
        }
        
        return null;
    }
}
