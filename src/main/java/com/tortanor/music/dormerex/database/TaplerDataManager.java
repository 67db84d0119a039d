/*
 * Keeps the signed-in accounts. init resolves TaplerDataProvider's authority from the manifest and
 * hands it to the provider once; after that it creates the singleton, and getInstance throws until
 * init has run. All reads pass through query and read, which map the columns by fixed position.
 * All writes build their values in toValues, and the owner's user id is the key that lookups and
 * updates match on.
 */
package com.tortanor.music.dormerex.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.tortanor.music.database.AbstractDataManager;
import com.tortanor.music.dormerex.model.TaplerCredential;
import com.tortanor.music.dormerex.model.TaplerOwner;
import com.tortanor.music.dormerex.model.TaplerType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Reads and writes the signed-in accounts (TaplerOwner rows with their credentials). */
public class TaplerDataManager extends AbstractDataManager {

	private static TaplerDataManager sInstance;

	private TaplerDataManager(Context context) {
		super(context);
	}

	public static synchronized TaplerDataManager init(Context context) {
		if (sInstance == null) {
			// Throws IllegalStateException when the provider is not declared in the manifest.
			TaplerDataProvider.init(getAuthority(context, TaplerDataProvider.class));
			sInstance = new TaplerDataManager(context);
		}
		return sInstance;
	}

	public static synchronized TaplerDataManager getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException("You must call init() method before get instance");
		}
		return sInstance;
	}

	private ContentResolver resolver() {
		return mContext.getContentResolver();
	}

	private List<TaplerOwner> query(String selection, String[] selectionArgs) {
		List<TaplerOwner> owners = new ArrayList<TaplerOwner>();
		// DEFAULT_SORT_ORDER decides which row the single-account lookups return when several
		// match.
		Cursor cursor = resolver().query(TaplerOwner.CONTENT_URI_TAPLER_ACCOUNT, TaplerOwner.PROJECTION, selection,
				selectionArgs, TaplerOwner.DEFAULT_SORT_ORDER);
		// A null cursor yields an empty list.
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					owners.add(read(cursor));
				}
			} finally {
				cursor.close();
			}
		}
		return owners;
	}

	/**
	 * These indexes must follow the order of TaplerOwner.PROJECTION. Columns 1 and 3 fill both the
	 * owner and its credential, and columns 7 and 8 are not read.
	 */
	private static TaplerOwner read(Cursor cursor) {
		TaplerOwner owner = new TaplerOwner();
		owner.setId(cursor.getInt(0));
		owner.setUserId(cursor.getString(1));
		TaplerCredential credential = new TaplerCredential();
		credential.setUserId(cursor.getString(1));
		credential.setDeviceId(cursor.getString(2));
		credential.setEmail(cursor.getString(3));
		credential.setPassword(cursor.getString(4));
		credential.setAuthToken(cursor.getString(5));
		owner.setCredential(credential);
		owner.setEmail(cursor.getString(3));
		owner.setNickName(cursor.getString(6));
		owner.setCredit(cursor.getInt(9));
		owner.setIsDefaultUser(translateIntToBoolean(cursor.getInt(10)));
		owner.setTaplerType(TaplerType.valueOf(cursor.getString(11), TaplerType.None));
		// A stored null keeps the create date null.
		owner.setCreateDate(cursor.isNull(12) ? null : new Date(cursor.getLong(12)));
		return owner;
	}

	private static ContentValues toValues(TaplerOwner owner) {
		ContentValues values = new ContentValues();
		values.put(TaplerOwner.COLUMN_USER_ID, owner.getUserId());
		TaplerCredential credential = owner.getCredential();
		// Without a credential these columns are left out: an update keeps their stored values.
		if (credential != null) {
			values.put(TaplerOwner.COLUMN_DEVICE_ID, credential.getDeviceId());
			values.put(TaplerOwner.COLUMN_EMAIL, credential.getEmail());
			values.put(TaplerOwner.COLUMN_PASSWORD, credential.getPassword());
			values.put(TaplerOwner.COLUMN_TOKEN, credential.getAuthToken());
		}
		values.put(TaplerOwner.COLUMN_NICK_NAME, owner.getNickName() == null ? null : owner.getNickName().toString());
		values.put(TaplerOwner.COLUMN_CREDIT, owner.getCredit());
		// Stored as 1 or 0, which matches translateIntToBoolean and the "1" used in
		// queryDefaultTaplerAccount.
		values.put(TaplerOwner.COLUMN_IS_DEFAULT_USER, owner.isDefaultUser() ? 1 : 0);
		// getTaplerType must not be null here.
		values.put(TaplerOwner.COLUMN_TAPLER_TYPE, owner.getTaplerType().name());
		return values;
	}

	public List<TaplerOwner> queryAllTaplerAccount() {
		return query(null, null);
	}

	/** The account marked default, or null. */
	public TaplerOwner queryDefaultTaplerAccount() {
		List<TaplerOwner> owners = query(TaplerOwner.COLUMN_IS_DEFAULT_USER + "=?", new String[] { "1" });
		return owners.isEmpty() ? null : owners.get(0);
	}

	public TaplerOwner queryTaplerAccountByUserId(String userId) {
		List<TaplerOwner> owners = query(TaplerOwner.COLUMN_USER_ID + "=?", new String[] { userId });
		return owners.isEmpty() ? null : owners.get(0);
	}

	public boolean isTaplerUserIdExist(String userId) {
		return queryTaplerAccountByUserId(userId) != null;
	}

	public void insertTaplerAccount(TaplerOwner owner) {
		ContentValues values = toValues(owner);
		// A missing create date is stored as the current time in milliseconds.
		long created = owner.getCreateDate() == null ? System.currentTimeMillis() : owner.getCreateDate().getTime();
		values.put(TaplerOwner.COLUMN_CREATE_DATE, created);
		resolver().insert(TaplerOwner.CONTENT_URI_TAPLER_ACCOUNT, values);
	}

	public void updateTaplerAccount(TaplerOwner owner) {
		// The row is matched by user id; toValues has no create date, so an update keeps the
		// stored one.
		resolver().update(TaplerOwner.CONTENT_URI_TAPLER_ACCOUNT, toValues(owner), TaplerOwner.COLUMN_USER_ID + "=?",
				new String[] { owner.getUserId() });
	}
}
