/*
 * Phone variant of the hair customer screen: a CustomerLayout that lists a customer's hair
 * diagnoses from the same sources and item layouts as HairCustomerLayout, chosen by
 * ConnectActivity's running type. init wires the sort-date toggle, fills the name fields and
 * routes the user-info and close buttons to onClick, which shows, hides or toggles the
 * customer_info panel. hasHideCustomerInfo lets a caller dismiss that panel. decodeItem fills an
 * item view from diagnosis entries and marks every score, density included, with a bullet placed
 * in proportion to its Result.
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneHairCustomerLayout extends CustomerLayout {

    /**
     * Roman numerals for classes 1 to 7, indexed by class minus one.
     */
    private String[] mSelectedLatinNumber = { "I", "II", "III", "IV", "V", "VI", "VII" };
    
    public PhoneHairCustomerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PhoneHairCustomerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneHairCustomerLayout(Context context) {
        super(context);
    }

    @Override
    public void init( JSONObject customer, HashMap<String, String> photoPathMap ) {
        // Runs the superclass setup before this screen's own wiring. In edit mode (a design-time
        // preview) it stops there, skipping listeners and customer fields.
        super.init(customer, photoPathMap);
        if ( isInEditMode() )
            return;
        
        View sortdate = findViewById( R.id.sortdate );
        sortdate.setOnClickListener( new OnClickListener() {
            
            @Override
            public void onClick( View v ) {
                reverseSortOption();
                doSortList();
            }
        });

        try {
            View btnUserInfo = findViewById( R.id.btn_user_info );
            btnUserInfo.setOnClickListener( this );
            // getString throws when name, first_name or last_name is missing, and the catch then
            // leaves every later field and button unset.
            setText( R.id.registcustomer, customer.getString( "name" ) );
            setText( R.id.first_name_view, customer.getString( "first_name" ) );
            setText( R.id.last_name_view, customer.getString( "last_name" ) );
            // Both close buttons share the id btn_close, and findViewById returns only the first
            // match. The one inside customer_info is therefore hooked explicitly, and onClick
            // treats both alike by id.
            findViewById( R.id.btn_close ).setOnClickListener( this );
            View v = findViewById( R.id.customer_info ); 
            v.findViewById( R.id.btn_close ).setOnClickListener( this );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasHideCustomerInfo() {
        View v = findViewById( R.id.customer_info );
        if ( v.isShown() ) {
            v.setVisibility( View.GONE );
            return true;
        }
        return false;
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
        switch ( runningType ) {
        case 1 : result = R.layout.hair_202_customer_diagnosis_item; break;
            
        default :
        case 2 : result = R.layout.hair_203_customer_diagnosis_item; break;
        }
        return result;
    }

    @Override
    public void onClick( View v ) {
        View cv = findViewById( R.id.customer_info );
        switch ( v.getId() ) {
        case R.id.btn_user_info : {
            Log.v( "US", "btnUserInfo, isVisible : " + cv.isShown() );
            // isShown is false when the panel or any ancestor is hidden, so a tap in that state
            // makes the panel VISIBLE.
            cv.setVisibility( cv.isShown() ? View.GONE : View.VISIBLE );
        } break;
        case R.id.btn_close : {
            cv.setVisibility( View.GONE );
        } break;
        default : {
            super.onClick( v );
        }
        }
    }

    @Override
    protected void decodeItem(View view, JSONArray diagList, float height) {
        try {
            // Placeholders and hidden bullets go in first so measurements missing from diagList
            // stay blank.
            setText(view, R.id.hair_loss_type, "-");
            setText(view, R.id.hair_loss_class, "-");
            view.findViewById( R.id.hair_pore ).findViewById( R.id.bullet ).setVisibility( View.GONE );
            view.findViewById( R.id.thickness ).findViewById( R.id.bullet ).setVisibility( View.GONE );

            // Type 1 also resets the scalp status, density, keratin and exposure bullets, and type
            // 2 resets only cuticle. Other types reset none.
            switch( ConnectActivity.getRunningType( getContext() ) ) {
            case 1 :
                view.findViewById( R.id.scalpstatus ).findViewById( R.id.bullet ).setVisibility( View.GONE );
                view.findViewById( R.id.density ).findViewById( R.id.bullet ).setVisibility( View.GONE );
                view.findViewById( R.id.keratin ).findViewById( R.id.bullet ).setVisibility( View.GONE );
                view.findViewById( R.id.exposure ).findViewById( R.id.bullet ).setVisibility( View.GONE );
                break;
            case 2 :
                view.findViewById( R.id.cuticle ).findViewById( R.id.bullet ).setVisibility( View.GONE );
                break;
            }
            for ( int i = 0; i < diagList.length(); i++ ) {
                JSONObject d = diagList.getJSONObject( i );
                Log.v("CCXX","diag : " + d.toString(4));
                
                if ( d.getString( "Name" ).equals( "HairLoss" ) ) {
                    int res = d.getInt("Result");
                    // For example, Result 3012 splits into subSelect 3 and score 12.
                    int score = res % 1000;
                    int subSelect = res / 1000;
                            
                    Log.v("MFMF", "type : " + subSelect + ", value : " + score );
                    setText(view, R.id.hair_loss_type, getTypeBySubSelect(subSelect) );
                    // Class text is set only for a positive class. Above 7, the array index fails
                    // and the outer catch drops every remaining entry.
                    if ( HairConverter.getHairLossClassRevertScore(score) > 0 )
                        setText(view, R.id.hair_loss_class, getContext().getString(R.string.Class) + "\n" + mSelectedLatinNumber[HairConverter.getHairLossClassRevertScore(score)-1]);
                } else if ( d.getString( "Name" ).equals( "HairPoreStatus" ) ) {
                    int res = d.getInt("Result");
                    View pore = view.findViewById( R.id.hair_pore ).findViewById( R.id.bullet );
                    pore.setVisibility( View.VISIBLE );
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pore.getLayoutParams();
                    // The offset is height times Result over 100: height 250 and Result 60 give
                    // 150. The division runs in float, and the int cast then truncates.
                    lp.topMargin = 0 + (int)( height / 100 * res );
                    pore.setLayoutParams( lp );
                } else if ( d.getString( "Name" ).equals( "HairThickness" ) ) {
                    int res = d.getInt("Result");
                    View pore = view.findViewById( R.id.thickness ).findViewById( R.id.bullet );
                    pore.setVisibility( View.VISIBLE );
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pore.getLayoutParams();
                    lp.topMargin = 0 + (int)( height / 100 * res );
                    pore.setLayoutParams( lp );
                } else if ( d.getString( "Name" ).equals( "Cuticle" ) ) {
                    int res = d.getInt("Result");
                    View pore = view.findViewById( R.id.cuticle ).findViewById( R.id.bullet );
                    pore.setVisibility( View.VISIBLE );
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pore.getLayoutParams();
                    lp.topMargin = 0 + (int)( height / 100 * res );
                    pore.setLayoutParams( lp );
                } else if ( d.getString( "Name" ).equals( "HairDensity" ) ) {
                    int res = d.getInt("Result");
                    View pore = view.findViewById( R.id.density ).findViewById( R.id.bullet );
                    pore.setVisibility( View.VISIBLE );
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pore.getLayoutParams();
                    lp.topMargin = 0 + (int)( height / 100 * res );
                    pore.setLayoutParams( lp );
                } else if ( d.getString( "Name" ).equals( "ScalpStatus" ) ) {
                    int res = d.getInt("Result");
                    View pore = view.findViewById( R.id.scalpstatus ).findViewById( R.id.bullet );
                    pore.setVisibility( View.VISIBLE );
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pore.getLayoutParams();
                    lp.topMargin = 0 + (int)( height / 100 * res );
                    pore.setLayoutParams( lp );
                } else if ( d.getString( "Name" ).equals( "KeratinOfScalp" ) ) {
                    int res = d.getInt("Result");
                    View pore = view.findViewById( R.id.keratin ).findViewById( R.id.bullet );
                    pore.setVisibility( View.VISIBLE );
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pore.getLayoutParams();
                    lp.topMargin = 0 + (int)( height / 100 * res );
                    pore.setLayoutParams( lp );
                } else if ( d.getString( "Name" ).equals( "ExposureOfScalp" ) ) {
                    int res = d.getInt("Result");
                    View pore = view.findViewById( R.id.exposure ).findViewById( R.id.bullet );
                    pore.setVisibility( View.VISIBLE );
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pore.getLayoutParams();
                    lp.topMargin = 0 + (int)( height / 100 * res );
                    pore.setLayoutParams( lp );
                }
            }
        } catch (Exception e) {
            // Entries before the failure stay applied; the rest are skipped.
            e.printStackTrace();
        }
    }

    /**
     * Label for the type digit of a HairLoss Result; anything outside 1 to 5 returns null.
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
