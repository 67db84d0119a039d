/*
 * Extends ArrayAdapter with runtime resource lookup by name, so subclasses can name layouts, view
 * ids, strings, drawables, colors and styles as strings. Each find method asks
 * Resources.getIdentifier in the app's own package. It returns the id found, 0 when the name is
 * unknown, and -1 only when the lookup throws, which is also the only case that logs. The getters
 * pass these ids straight to Resources, and inflateListItem uses the layout lookup to build row
 * views. Styleable arrays are read by reflection from the generated R class instead.
 */
package com.tortanor.music.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class BaseArrayAdapter<T> extends ArrayAdapter<T> implements  ResourceFinder{
	/**
	 * Tag for the error logs written when a lookup throws.
	 */
	private static final String TAG = BaseArrayAdapter.class.getSimpleName();

	/**
	 * The constructors pass straight through to ArrayAdapter; which ones take a list or array
	 * decides the backing data.
	 */
	public BaseArrayAdapter(Context context, int resource,
			int textViewResourceId, List<T> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public BaseArrayAdapter(Context context, int resource,
			int textViewResourceId, T[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public BaseArrayAdapter(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	public BaseArrayAdapter(Context context, int textViewResourceId,
			List<T> objects) {
		super(context, textViewResourceId, objects);
	}

	public BaseArrayAdapter(Context context, int textViewResourceId, T[] objects) {
		super(context, textViewResourceId, objects);
	}

	public BaseArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	/**
	 * Inflates without a parent, so the root's layout parameters are dropped; returns null if
	 * inflation throws, as it does for a layout id of 0.
	 */
	public View inflateListItem(String layoutFile) {
		View layout = null;
		try {
			layout = LayoutInflater.from(getContext()).inflate(
					findLayoutIdByName(layoutFile), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return layout;
	}

	/**
	 * Same lookup as the one-argument form, and also returns null on failure.
	 */
	public View inflateListItem(String layoutFile, ViewGroup parent) {
		View layout = null;
		try {
			// The parent gives the layout parameters; the list attaches the row itself.
			layout = LayoutInflater.from(getContext()).inflate(
					findLayoutIdByName(layoutFile), parent, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return layout;
	}

	@Override
	public int findViewIdByName(String idName) {
		// Stays -1 only if the lookup throws; an unknown name makes getIdentifier return 0 with no
		// log.
		int ret = -1;
		try {
			Context context = getContext();
			ret = context.getResources().getIdentifier(idName, "id",
					context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			com.galbeto.music.util.Log
					.e(TAG, "Component resource '" + idName
							+ "' not found,please be sure "
							+ "this component is in your layout file");
		}
		return ret;
	}

	@Override
	public int findStringIdByName(String stringName) {
		// Same pattern as the view-id lookup, with the string resource type.
		int ret = -1;
		try {
			Context context = getContext();
			ret = context.getResources().getIdentifier(stringName, "string",
					context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			com.galbeto.music.util.Log.e(TAG,
									"String resource '" + stringName
											+ "' not found,please be sure "
											+ "this string is in strings.xml file");
		}
		return ret;
	}

	@Override
	public int findDrawableIdByName(String drawableName) {
		// Same pattern, with the drawable resource type.
		int ret = -1;
		try {
			Context context = getContext();
			ret = context.getResources().getIdentifier(drawableName,
							"drawable", context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			com.galbeto.music.util.Log.e(
							TAG,
									"Drawable resource '" + drawableName
											+ "' not found,please be sure "
											+ "this drawable is in drawable file");
		}
		return ret;
	}

	@Override
	public int findLayoutIdByName(String layoutName) {
		// Same pattern, with the layout resource type; inflateListItem relies on it.
		int ret = -1;
		try {
			Context context = getContext();
			ret = context.getResources().getIdentifier(layoutName, "layout",
					context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			com.galbeto.music.util.Log
					.e(TAG, "Layout resource '" + layoutName
							+ ".xml' not found,please be sure "
							+ "it has been add to your layout folder!");
		}
		return ret;
	}

	@Override
	public int findColorIdByName(String colorName) {
		// Same pattern, with the color resource type.
		int ret = -1;
		try {
			Context context = getContext();
			ret = context.getResources().getIdentifier(colorName, "color",
					context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			com.galbeto.music.util.Log
					.e(TAG, "Color resource '" + colorName
							+ "' not found,please be sure it is exist !");
		}
		return ret;
	}

	@Override
	public Drawable getDrawable(String drawableStringName) {
		// The id is not checked, so an unknown name gives 0 and Resources throws NotFoundException
		// to the caller.
		return getContext().getResources().getDrawable(
				findDrawableIdByName(drawableStringName));
	}

	@Override
	public String getString(String stringName) {
		return getContext().getResources().getString(
				findStringIdByName(stringName));
	}

	@Override
	public String getString(String stringName, Object... formatArgs) {
		// formatArgs fill the string's format specifiers by String.format rules.
		return getContext().getResources().getString(
				findStringIdByName(stringName), formatArgs);
	}

	@Override
	public CharSequence getText(String stringName) {
		// getText keeps any styling spans in the string resource, unlike getString.
		return getContext().getText(findStringIdByName(stringName));
	}

	@Override
	public int getColor(String colorName) {
		// Returns the resolved color value, not the resource id.
		return getContext().getResources().getColor(
				findColorIdByName(colorName));
	}

	@Override
	public int[] findStyleableIdByName(String stringName) {
		// Returns null when the R class or the field is missing; a name such as MyView reads the
		// static array R.styleable.MyView.
		int[] ret = null;
		try {
			// Styleables are no resources: they are arrays of R.styleable.
			ret = (int[]) Class.forName(getContext().getPackageName() + ".R$styleable")
					.getField(stringName).get(null);
		} catch (Exception e) {
			e.printStackTrace();
			com.galbeto.music.util.Log
					.e(TAG, "Stylea resource '" + stringName
							+ "' not found,please be sure it is exist !");
		}
		return ret;
	}

	@Override
	public int findStyleByName(String styleName) {
		// Same getIdentifier pattern with the style type: 0 for an unknown name, -1 only if the
		// lookup throws.
		int ret = -1;
		try {
			ret = getContext().getResources().getIdentifier(styleName, "style",
					getContext().getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			com.galbeto.music.util.Log.e(TAG,
							"Style resource '" + styleName
									+ "' not found,please be sure "
									+ "this style is in your layout file");
		}
		return ret;
	}

}
