/*
 * Replaces a TextView's background with a renamed drawable whenever ConnectActivity.getRunningType
 * returns anything but 0, and leaves text colors alone. Backgrounds from XML follow the same route
 * as in STextView: plain and nine-patch images are looked up by entry name with "_skin" turned
 * into "_hair", and a state list is rebuilt from a raw resource's XML text. Calls to
 * setBackgroundResource go through the same name lookup for every nonzero id, whatever its
 * resource type.
 */
package com.talvatia.lite.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.utils.Log;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class STextViewBg extends TextView {

    public STextViewBg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public STextViewBg(Context context) {
        // Without attributes no background is checked, so this constructor adds nothing to
        // TextView.
        super(context);
    }

    public STextViewBg(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }
        
        // With running type 0 the inflated background is kept.
        if (ConnectActivity.getRunningType(getContext()) == 0) {
            return;
        }
        checkBackground(context, attrs);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // No check is made on the resource type, so the id's entry name is always looked up as a
        // drawable. An id of 0 or running type 0 falls back to the framework.
        if (ConnectActivity.getRunningType(getContext()) != 0 && resid != 0) {
            String name = getContext().getResources().getResourceEntryName(resid);
            setBitmapDrawable(getContext(), name);
        } else {
            super.setBackgroundResource(resid);
        }
    }
    
    private void checmImage(Context context, AttributeSet attrs) {
        // Stops when android:background is missing or is not a resource reference, which is when
        // the -1 default is returned.
        int value = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", -1);
        if (value <= 0) {
            return;
        }

        Drawable name_bg = getBackground();
        String name = context.getResources().getResourceEntryName(value);

        Log.v("BBB", "name : "+name);
        // getBackground already holds the drawable inflated by the superclass constructor. State
        // lists are rebuilt, and every other kind is replaced by name.
        if (name_bg instanceof BitmapDrawable) {
            setBitmapDrawable(context, name);
        } else if (name_bg instanceof StateListDrawable) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                // Reads the state list's XML source from a raw resource named like the drawable,
                // then turns its bytes into a String for the parser.
                int textbg = getResources().getIdentifier(name, "raw", context.getPackageName());
                AssetManager.AssetInputStream ais = (AssetManager.AssetInputStream) getResources().openRawResource(textbg);
                byte[] buffer = new byte[ais.available()];

                while (ais.read(buffer) >= 0) {
                    // nothing
                }
                ais.close();

                String str = new String(buffer);
                int runningType = ConnectActivity.getRunningType(getContext());

                // Only running types 1 and 2 rename `_skin"` to `_hair"` in the text. With other
                // nonzero types the file is parsed as written.
                switch (runningType) {
                case 1:
                case 2:
                    str = str.replaceAll("_skin\"", "_hair\"");
                    break;
                }
                xpp.setInput(new StringReader(str));
                StateListDrawable states = getStateListDrawable(xpp);
                
                // On API 16 and up, setBackground is invoked through reflection. A failure is
                // printed and the background stays as inflated.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    try {
                        Method method = this.getClass().getMethod("setBackground", Drawable.class);
                        method.invoke(this, states);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    setBackgroundDrawable(states);
                }
            } catch (Exception e) {
                // Errors while reading or parsing leave the inflated state list in place.
                e.printStackTrace();
            }
        } else if (name_bg instanceof NinePatchDrawable) {
            setBitmapDrawable(context, name);
        } else {
            try {
                setBitmapDrawable(context, name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Each item element becomes one StateListDrawable entry, kept in file order. The drawable
     * shows the first entry whose state set matches.
     */
    private StateListDrawable getStateListDrawable(XmlPullParser xpp) throws XmlPullParserException, IOException {
        StateListDrawable states = new StateListDrawable();

        xpp.next();

        int eventType = xpp.getEventType();
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = xpp.getName();

                if ("item".equals(tag)) {

                    int tagCount = xpp.getAttributeCount();
                    // With one attribute, its value is looked up directly as a drawable name and
                    // added for the empty state set, which matches every state. Unknown names are
                    // skipped.
                    if (tagCount == 1) {
                        String value1 = xpp.getAttributeValue(0);
                        int resid = getResources().getIdentifier(value1, "drawable", getContext().getPackageName());

                        if (resid != 0) {
                            Drawable image = getResources().getDrawable(resid);
                            states.addState(new int[] {}, image);
                        }

                    } else {
                        int id = -1;
                        Drawable image = null;
                        ArrayList<Integer> states_arr = new ArrayList<Integer>();

                        for (int j = 0; j < tagCount; j++) {
                            String name = xpp.getAttributeName(j);
                            String value = xpp.getAttributeValue(j);

                            //android:drawable="@drawable/list_selector_background_pressed_light_skin"
                            if ("drawable".equals(name)) {
                                // Removes the "@drawable/" prefix, which is 10 characters long.
                                value = value.substring(10);
                                id = getResources().getIdentifier(value, "drawable", getContext().getPackageName());
                                image = getResources().getDrawable(id);
                            } else {
                                boolean enabled = "true".equals(value);
                                // Each state attribute becomes its framework attr id, negated
                                // unless the value is "true". For example, state_enabled="false"
                                // gives -R.attr.state_enabled.
                                states_arr.add(getAttr(name) * (enabled ? 1 : -1));
                            }
                        }

                        // An entry is added only if it has at least one state and a drawable.
                        if (states_arr.size() != 0 && image != null) {
                            int[] states2 = new int[states_arr.size()];
                            for (int i = 0; i < states_arr.size(); i++) {
                                states2[i] = states_arr.get(i);
                            }
                            states.addState(states2, image);
                        }
                    }
                }

            }
            eventType = xpp.next();
        }
        return states;
    }
    
    private void setBitmapDrawable(Context context, String name) {
        Drawable drawable = null;

        // Names ending in "_skin" go through getResourceDrawable; other names are resolved as
        // written.
        if (name.endsWith("_skin")) {
            drawable = getResourceDrawable(context, name);
        } else {
            drawable = getResources().getDrawable(getResources().getIdentifier(name, "drawable", getContext().getPackageName()));
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Method method = this.getClass().getMethod("setBackground", Drawable.class);
                method.invoke(this, drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setBackgroundDrawable(drawable);
        }
    }

    private Drawable getResourceDrawable(Context context, String name) {
        // For example, "btn_skin" loses its last 5 characters and becomes "btn_hair".
        name = name.substring(0, name.length() - 5) + "_hair";
        int id = getResources().getIdentifier(name, "drawable", context.getPackageName());

        return getResources().getDrawable(id);
    }
    
    private void checkBackground(Context context, AttributeSet attrs) {
        checmImage(context, attrs);
    }
    
    /**
     * Looks up the named field of android.R$attr through reflection. It returns -1 when the field
     * cannot be read.
     */
    private int getAttr(String name) {
        try {
            Class<?> klass = Class.forName("android.R$attr");
            Field field = klass.getDeclaredField(name);
            field.setAccessible(true);
            return (Integer) field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return -1;
    }
}
