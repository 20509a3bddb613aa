/*
 * Reroutes this image view's src and background drawables to name variants picked by
 * ConnectActivity's running type, but only when that type is nonzero. During inflation, init reads
 * the android:src and android:background resource ids from the XML attributes. It then checks what
 * the base class already loaded. A selector is rebuilt from a raw copy of its XML with "_skin"
 * names rewritten, a ColorDrawable is reapplied as is, and anything else is replaced by a variant
 * looked up by name. setImageResource and setBackgroundResource apply the same name lookup at
 * runtime. The running type is read again on each lookup rather than stored.
 */
package com.talvatia.lite.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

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

public class SImageView extends ImageView {
	public SImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public SImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * This constructor skips init, so a view built in code only gets variants through the two
	 * resource setters below.
	 */
	public SImageView(final Context context) {
		super(context);
	}

	private void init(final Context context, final AttributeSet attrs) {
		// The layout editor and running type 0 both leave the drawables the base constructor
		// inflated untouched.
		if (isInEditMode()) {
			return;
		}

		if (ConnectActivity.getRunningType(getContext()) == 0) {
			return;
		}

		checkSource(context, attrs);
		checkBackground(context, attrs);
	}

	@Override
	public void setImageResource(final int resId) {
		if (isInEditMode()) {
			super.setImageResource(resId);
		} else {
			final int iType = ConnectActivity.getRunningType(getContext());

			// Only drawable-type resources are rerouted; a color resource, or resId 0, goes to the
			// base class unchanged.
			if (iType != 0 && resId != 0
					&& "drawable".equals(getContext().getResources().getResourceTypeName(resId))) {
				final String sName = getContext().getResources().getResourceEntryName(resId);
				Log.v("WID", "setImageResource, name : " + sName);

				setBitmapDrawable(getContext(), sName, true);
			} else {
				super.setImageResource(resId);
			}
		}
	}

	@Override
	public void setBackgroundResource(final int resId) {
		if (isInEditMode()) {
			super.setBackgroundResource(resId);
		} else {
			final int iType = ConnectActivity.getRunningType(getContext());

			if (iType != 0 && resId != 0 && "drawable".equals(getContext().getResources().getResourceTypeName(resId))) {
				final String sName = getContext().getResources().getResourceEntryName(resId);
				setBitmapDrawable(getContext(), sName, false);
			} else {
				super.setBackgroundResource(resId);
			}
		}
	}

	/**
	 * Runs after the base constructor has inflated src and background, which is why it inspects
	 * getDrawable() or getBackground() to decide the path. A default of -1 means the attribute is
	 * absent or not a resource reference, and then nothing happens.
	 */
	private void checmImage(final Context context, final AttributeSet attrs, final boolean isSRC) {
		final String sNameSpace = "http://schemas.android.com/apk/res/android";
		final String sAttr = isSRC ? "src" : "background";
		final int selectorId = attrs.getAttributeResourceValue(sNameSpace, sAttr, -1);

		if (selectorId > 0) {
			final Drawable d = isSRC ? getDrawable() : getBackground();
			final String sName = context.getResources().getResourceEntryName(selectorId);

			if (d instanceof StateListDrawable) {
				try {
					final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);

					final XmlPullParser xpp = factory.newPullParser();

					// The selector is also shipped as a raw resource of the same name
					final int id = getResources().getIdentifier(sName, "raw", context.getPackageName());

					final AssetManager.AssetInputStream inputStream = (AssetManager.AssetInputStream) getResources()
							.openRawResource(id);
					// The buffer is sized from available() and filled by reading until read
					// returns -1.
					byte[] b = new byte[inputStream.available()];
					while (inputStream.read(b) >= 0) {
					}
					inputStream.close();

					String s = new String(b);

					// Swap the "_skin" drawables for the variant of the current running type
					String t;
					switch (ConnectActivity.getRunningType(getContext())) {
					case 0:
						t = "_skin";
						break;
					case 1:
					case 2:
						t = "_hair";
						break;
					case 3:
						t = "_inactive";
						break;
					default:
						t = "_skin";
						break;
					}
					// Only "_skin" directly before a closing quote is replaced, so for running
					// type 1 or 2 the text @drawable/btn_skin" becomes @drawable/btn_hair". The
					// pattern has no regex metacharacters.
					s = s.replaceAll("_skin\"", t + "\"");

					xpp.setInput(new StringReader(s));
					final StateListDrawable drawable = getStateListDrawable(xpp);

					if (isSRC) {
						setImageDrawable(drawable);
					} else {
						// On API 16 and above setBackground is found and called by reflection;
						// older levels use setBackgroundDrawable.
						if (Build.VERSION.SDK_INT >= 16) {
							try {
								final Method method = getClass().getMethod("setBackground", Drawable.class);
								method.invoke(this, drawable);
							} catch (final Exception e) {
								e.printStackTrace();
							}
						} else {
							super.setBackgroundDrawable(drawable);
						}
					}
				} catch (final Exception e) {
					Log.e("CR", e.toString(), e);
				}
			} else if (d instanceof ColorDrawable) {
				try {
					if (isSRC) {
						super.setImageDrawable(d);
					} else {
						super.setBackgroundDrawable(d);
					}
				} catch (final Exception e) {
					Log.e("CR", e.toString(), e);
				}
			} else {
				Log.v("WID", "other, d : " + d + ", class : " + d.getClass().getName());

				try {
					setBitmapDrawable(context, sName, isSRC);

				} catch (final Exception e) {
					Log.e("CR", e.toString(), e);
				}
			}
		}
	}

	/**
	 * Items are added in document order, and StateListDrawable uses the first item whose states
	 * match. The initial next() moves past START_DOCUMENT before the loop.
	 */
	private StateListDrawable getStateListDrawable(final XmlPullParser xpp) throws XmlPullParserException, IOException {
		final StateListDrawable list = new StateListDrawable();

		xpp.next();
		int event;

		for (event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String name = xpp.getName();

				if ("item".equals(name)) {
					final int count = xpp.getAttributeCount();

					// A lone attribute's value is looked up as a drawable name exactly as written,
					// without the prefix stripping used below. The item gets an empty state set,
					// which matches any state.
					if (count == 1) {
						final String value = xpp.getAttributeValue(0);
						final int id = getResources().getIdentifier(value, "drawable", getContext().getPackageName());

						if (id > 0) {
							final Drawable d = getResources().getDrawable(id);
							list.addState(new int[] {}, d);
						}
					} else {
						Drawable drawable = null;
						final ArrayList<Integer> l = new ArrayList<Integer>();

						for (int i = 0; i < count; i++) {
							final String attrName = xpp.getAttributeName(i);
							final String value = xpp.getAttributeValue(i);

							if ("drawable".equals(attrName)) {
								// Strip the "@drawable/" prefix
								final String sVal = value.substring(10);

								final int id = getResources().getIdentifier(sVal, "drawable",
										getContext().getPackageName());

								Log.v("RES", "value : " + sVal + ", id : " + id);

								if (id > 0) {
									drawable = getResources().getDrawable(id);
								}
							} else {
								// For example, state_pressed="true" adds the
								// android.R.attr.state_pressed id, while "false" adds its
								// negation. An unknown name makes getAttr return -1, which also
								// enters the set.
								final boolean b = "true".equals(value);

								// A negative state id means the state must be false
								l.add(Integer.valueOf(getAttr(attrName) * (b ? 1 : -1)));
							}
						}

						// Items that have no state attributes or no resolved drawable are dropped.
						if (l.size() != 0 && drawable != null) {
							final int[] a = new int[l.size()];

							for (int i = 0; i < l.size(); i++) {
								a[i] = l.get(i).intValue();
							}

							list.addState(a, drawable);
						}
					}
				}

				break;
			case XmlPullParser.END_TAG:
				break;
			}
		}

		return list;
	}

	/**
	 * Names ending in "_skin" go through getResourceDrawable; other names are looked up directly.
	 * A failed lookup is logged and leaves d null. For src, null leaves the image as it was, but
	 * for background null is still passed on and clears it.
	 */
	private void setBitmapDrawable(final Context context, final String sName, final boolean isSRC) {

		Log.v("RES", "setBitmapDrawable, name : " + sName);

		Drawable d = null;

		try {
			if (sName.endsWith("_skin")) {
				d = getResourceDrawable(context, sName);
			} else {
				final int id = getResources().getIdentifier(sName, "drawable", getContext().getPackageName());

				if (id >= 0) {
					d = getResources().getDrawable(id);
				}
			}
		} catch (Exception e) {
			Log.e("RES", e.toString(), e);
		}

		if (isSRC) {
			if (d != null) {
				setImageDrawable(d);
			}
		} else {
			if (Build.VERSION.SDK_INT >= 16) {
				try {
					final Method method = getClass().getMethod("setBackground", Drawable.class);
					method.invoke(this, d);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			} else {
				setBackgroundDrawable(d);
			}
		}
	}

	/**
	 * Expects sName to end with the five characters "_skin", which the caller checks. Example:
	 * "btn_skin" with running type 3 becomes "btn_inactive". The default case shares the "_hair"
	 * branch, and a missing variant falls back to the original name.
	 */
	private Drawable getResourceDrawable(final Context context, final String sName) {
		Log.v("RES", "getResourceDrawable, name : " + sName);

		// Drop the "_skin" suffix
		String sNewName = sName.substring(0, sName.length() - 5);

		switch (ConnectActivity.getRunningType(getContext())) {
		case 0:
			sNewName += "_skin";
			break;
		default:
		case 1:
		case 2:
			sNewName += "_hair";
			break;
		case 3:
			sNewName += "_inactive";
			break;
		}

		Log.v("RES", "newName : " + sNewName);

		int id = getResources().getIdentifier(sNewName, "drawable", context.getPackageName());

		if (id <= 0) {
			id = getResources().getIdentifier(sName, "drawable", context.getPackageName());
		}

		return getResources().getDrawable(id);
	}

	private void checkSource(final Context context, final AttributeSet attrs) {
		checmImage(context, attrs, true);
	}

	private void checkBackground(final Context context, final AttributeSet attrs) {
		checmImage(context, attrs, false);
	}

	/**
	 * Reads the public int constant with this name from android.R$attr by reflection, and returns
	 * -1 if that fails.
	 */
	private int getAttr(final String name) {
		try {
			final Class<?> cls = Class.forName("android.R$attr");
			final Field f = cls.getDeclaredField(name);
			f.setAccessible(true);
			return f.getInt(null);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Reads an int array by reflection from the platform's internal R$styleable class, and returns
	 * null on any failure.
	 */
	private int[] getStyleables(final String name) {
		try {
			final Class<?> cls = Class.forName("com.android.internal.R$styleable");
			final Field f = cls.getDeclaredField(name);
			f.setAccessible(true);
			return (int[]) f.get(null);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same reflection as above, but for an int field; returns -1 on failure.
	 */
	private int getStyleable(final String name) {
		try {
			final Class<?> cls = Class.forName("com.android.internal.R$styleable");
			final Field f = cls.getDeclaredField(name);
			f.setAccessible(true);
			return f.getInt(null);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
}
