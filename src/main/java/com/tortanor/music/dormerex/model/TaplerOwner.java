/*
 * The signed-in account: a TaplerUser extended with a local row id, a create date, a default-user
 * flag and a credential. It also holds the SQLite schema and column names for the tapler_account
 * table. Two merge methods combine owners, and each acts only when the user IDs match ignoring
 * case. mergeFrom takes online profile data plus the credential; mergeLocalData takes the row id,
 * create date, default flag and credential. CONTENT_URI_TAPLER_ACCOUNT stays null until
 * initContentUri runs.
 */
package com.tortanor.music.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.tortanor.music.dormerex.database.TaplerDataProvider;

import java.util.Date;

public class TaplerOwner extends TaplerUser
{
    /**
     * The table has more columns than the COLUMN_ constants cover; the twitter and facebook
     * columns have no names here.
     */
    private static final String	                                CREATE_STATEMENT	                 = "CREATE TABLE tapler_account (id integer PRIMARY KEY, user_id text, device_id text, email text, password text, token text, nick_name text, is_default_user boolean, tapler_type text, follows long, followers long, credit long,twitter_account text, twitter_password text, twitter_access_token text, facebook_account text, facebook_password text, facebook_token text, create_date long, facebook_allow_post boolean, facebook_token_last_update long, twitter_allow_post boolean, twitter_token_last_update long, twitter_secret_token CHAR);";
	public static final String	                                TABLE_TAPLER_ACCOUNT	             = "tapler_account";
	public static final String	                                COLUMN_ID	                         = "id";
	public static final String	                                COLUMN_USER_ID	                     = "user_id";
	public static final String	                                COLUMN_DEVICE_ID	                 = "device_id";
	public static final String	                                COLUMN_EMAIL	                     = "email";
	public static final String	                                COLUMN_PASSWORD	                     = "password";
	public static final String	                                COLUMN_TOKEN	                     = "token";
	public static final String	                                COLUMN_NICK_NAME	                 = "nick_name";
	public static final String	                                COLUMN_FOLLOWS	                     = "follows";
	public static final String	                                COLUMN_FOLLOWERS	                 = "followers";
	public static final String	                                COLUMN_CREDIT	                     = "credit";
	public static final String	                                COLUMN_IS_DEFAULT_USER	             = "is_default_user";
	public static final String	                                COLUMN_TAPLER_TYPE	                 = "tapler_type";
	public static final String	                                COLUMN_CREATE_DATE	                 = "create_date";

	/**
	 * Not final because it is built at runtime from the provider's base URI; it is null before
	 * initContentUri.
	 */
	public static Uri	                                        CONTENT_URI_TAPLER_ACCOUNT           = null;
	/**
	 * The columns read back from tapler_account; the social-account columns of the table are left
	 * out.
	 */
	public static final String[]	                            PROJECTION	                         = new String[] { COLUMN_ID, COLUMN_USER_ID, COLUMN_DEVICE_ID, COLUMN_EMAIL,
	                                                                                                             COLUMN_PASSWORD, COLUMN_TOKEN, COLUMN_NICK_NAME, COLUMN_FOLLOWS,
	                                                                                                             COLUMN_FOLLOWERS, COLUMN_CREDIT, COLUMN_IS_DEFAULT_USER, COLUMN_TAPLER_TYPE,
	                                                                                                             COLUMN_CREATE_DATE };
	/**
	 * Newest accounts first.
	 */
	public static final String	                                DEFAULT_SORT_ORDER	                 = COLUMN_CREATE_DATE + " DESC";

	public static final void initContentUri()
	{
		CONTENT_URI_TAPLER_ACCOUNT = Uri.withAppendedPath(TaplerDataProvider.getBaseUri(), TABLE_TAPLER_ACCOUNT);
	}

	private TaplerCredential	mCredential;

	public final TaplerCredential getCredential()
	{
		return mCredential;
	}

	/**
	 * The first credential is stored by reference. Later ones are merged into it, so their empty
	 * fields keep earlier values, and the argument must then be non-null.
	 */
	public final void setCredential(final TaplerCredential userCredential)
	{
		if (mCredential != null)
		{
			mCredential.mergeFrom(userCredential);
		}
		else
		{
			mCredential = userCredential;
		}

	}

	/**
	 * An owner with a different user ID is ignored, as is null; the match ignores case. The
	 * credential is merged only when the incoming owner carries one.
	 */
	public final void mergeFrom(final TaplerOwner owner)
	{
		if (owner != null && this.getUserId().equalsIgnoreCase(owner.getUserId()))
		{
			super.mergeOnlineData(owner);
			if (owner.getCredential() != null)
			{
				this.setCredential(owner.getCredential());
			}
		}
	}

	/**
	 * The id is copied only when non-zero, so an unsaved row with id 0 does not erase a known id.
	 * The create date and default flag are always copied, even a null date.
	 */
	public void mergeLocalData(final TaplerOwner owner)
	{
		if (owner != null && this.getUserId().equalsIgnoreCase(owner.getUserId()))
		{
			if (owner.getId() != 0)
			{
				this.setId(owner.getId());
			}
			this.setCreateDate(owner.getCreateDate());
			this.setIsDefaultUser(owner.isDefaultUser());

			if (owner.getCredential() != null)
			{
				this.setCredential(owner.getCredential());
			}
		}
	}

	private Date	mCreateDate;

	private int	mId;

	private boolean	mIsDefaultUser;

	public int getId()
	{
		return mId;
	}

	public void setId(final int id)
	{
		mId = id;
	}

	public boolean isDefaultUser()
	{
		return mIsDefaultUser;
	}

	public void setIsDefaultUser(final boolean isDefault)
	{
		this.mIsDefaultUser = isDefault;
	}

	public Date getCreateDate()
	{
		return mCreateDate;
	}

	public void setCreateDate(final Date createDate)
	{
		this.mCreateDate = createDate;
	}

	/**
	 * A null database throws IllegalArgumentException. The plain CREATE TABLE fails with an
	 * SQLException if the table already exists.
	 */
	public static void createTable(final SQLiteDatabase db)
	{

		if (db == null)
		{
			throw new IllegalArgumentException("db must not be null");
		}

		db.execSQL(CREATE_STATEMENT);
	}
}
