/*
 * Resolves color state lists for a resource id. On API 23 and later it hands the lookup to
 * Context.getColorStateList. Below that, it inflates XML color selectors through
 * ColorStateListInflaterCompat with the context's theme. Inflated lists are cached per Context and
 * resource id, together with the Configuration in force when they were stored. A lookup hits only
 * while that configuration still equals the context's current one. Cache reads and writes hold
 * cacheLock, while resource lookup and inflation run outside it, and plain color values or failed
 * inflations fall through to Resources.getColorStateList.
 */
package color.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

@SuppressLint("RestrictedAPI")
public final class ColorStateListCache {
	/**
	 * One TypedValue per thread, reused by every lookup on that thread so resolution allocates
	 * nothing after the first call; no lock is needed because threads never share it.
	 */
	public static final ThreadLocal<TypedValue> typedValue = new ThreadLocal<>();
	/**
	 * Keys are held weakly, so a Context's whole SparseArray of entries can be collected once the
	 * Context is no longer strongly reachable elsewhere.
	 */
	public static final WeakHashMap<Context, SparseArray<Entry>> colorStateListCache = new WeakHashMap<Context, SparseArray<Entry>>(0);
	public static final Object cacheLock = new Object();

	public static void addColorStateList(Context context, int resId, ColorStateList colorStateList) {
		synchronized (cacheLock) {
			SparseArray<ColorStateListCache.Entry> entries = colorStateListCache.get(context);
			if (entries == null) {
				entries = new SparseArray<ColorStateListCache.Entry>();
				colorStateListCache.put(context, entries);
			}

			// SparseArray.append acts as a put when resId is not above the existing keys, so
			// storing an id again replaces its entry.
			entries.append(resId, new Entry(colorStateList, context.getResources().getConfiguration()));
		}
	}

	public static ColorStateList getColorStateList(Context context, int resId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return context.getColorStateList(resId);
		}

		Entry entry = null;

		ColorStateList cached;
		synchronized (cacheLock) {
			SparseArray<Entry> entries = colorStateListCache.get(context);
			if (entries != null && entries.size() > 0) {
				entry = entries.get(resId);
				if (entry != null) {
					// A cached list is reused only under an equal configuration; otherwise it is
					// evicted so the code below inflates it again under the new one.
					if (entry.configuration.equals(context.getResources().getConfiguration())) {
						cached = entry.colorStateList;
						return cached;
					}

					entries.remove(resId);
				}
			}

			cached = null;
		}

		if (cached != null) {
			return cached;
		} else {
			Resources res = context.getResources();
			TypedValue value = typedValue.get();
			if (value == null) {
				value = new TypedValue();
				typedValue.set(value);
			}

			// resolveRefs is true, so a reference to another resource is followed to its final
			// value before its type is checked.
			res.getValue(resId, value, true);
			// The color int types are plain color values; anything else is inflated as a color state
			// list.
			boolean isColorInt = value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
			ColorStateList colorStateList = null;
			if (!isColorInt) {
				Resources xmlResources = context.getResources();
				XmlResourceParser parser = xmlResources.getXml(resId);

				try {
					colorStateList = ColorStateListInflaterCompat.createFromXml(xmlResources, parser, context.getTheme());
				} catch (Exception e) {
					Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
				}
			}

			if (colorStateList != null) {
				addColorStateList(context, resId, colorStateList);
				return colorStateList;
			} else {
				// Only levels below API 23 reach this line, because newer levels returned at the
				// top, so the Resources overload is the branch actually taken.
				return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getColorStateList(resId) : context.getResources().getColorStateList(resId);
			}
		}
	}

	public static Drawable getDrawable(Context context, int resId) {
		return AppCompatResources.getDrawable(context, resId);
	}

	/**
	 * Pairs a cached list with the Configuration it was stored under, which getColorStateList
	 * compares on every hit.
	 */
	public static final class Entry {
		public final ColorStateList colorStateList;
		public final Configuration configuration;

		public Entry(ColorStateList colorStateList, Configuration configuration) {
			this.colorStateList = colorStateList;
			this.configuration = configuration;
		}
	}
}
