package com.tortanor.music.database;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;

/** Base of the managers that read and write a content provider of this package. */
public abstract class AbstractDataManager {

	protected final Context mContext;

	protected AbstractDataManager(Context context) {
		mContext = context;
	}

	/** The authority that the manifest gives the provider class. */
	protected static String getAuthority(Context context, Class<? extends ContentProvider> provider) {
		try {
			return context.getPackageManager()
					.getProviderInfo(new ComponentName(context, provider), 0).authority;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(provider.getName() + " is not in the manifest", e);
		}
	}

	/** A stored flag: any value but 0 is true. */
	protected static boolean translateIntToBoolean(int value) {
		return value != 0;
	}
}
