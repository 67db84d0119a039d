/*
 * The public profile of an account: user ID, nickname, email, credit and type, with identity
 * defined by the user ID alone. A user without a nickname gets a generated one made of the prefix
 * plus the ID. Static helpers recognize such names and extract the ID back out.
 */
package com.tortanor.music.dormerex.model;

import android.text.TextUtils;

public class TaplerUser
{
	private final static String	ANONYMOUS_PREFIX	= "Tapler";

	private int					mCredit;

	private CharSequence		mNickName			= "";

	private String				mUserId				= "";

	private String				mEmail				= "";

	private TaplerType			mTaplerType			= TaplerType.None;

	/**
	 * User IDs are compared case-sensitively, although the merge methods match them ignoring case;
	 * hashCode uses the same ID.
	 */
	@Override
	public boolean equals(final Object o)
	{
		boolean result = true;
		if (o == null)
		{
			result = false;
		}
		else if (o instanceof TaplerUser)
		{
			final TaplerUser tapler = (TaplerUser) o;
			result = mUserId.equals(tapler.getUserId());
		}
		else
		{
			result = false;
		}
		return result;
	}

	public final int getCredit()
	{
		return mCredit;
	}

	/**
	 * Fills and caches the nickname lazily: ID "42" gives "Tapler42". It stays empty when the ID
	 * is empty, and toString reads the field directly, so toString can return "" before this is
	 * called.
	 */
	public final CharSequence getNickName()
	{
		if (TextUtils.isEmpty(mNickName) && !TextUtils.isEmpty(mUserId))
		{
			mNickName = TaplerUser.formatTaplerNickName(mUserId);
		}
		return mNickName;
	}

	public final String getUserId()
	{
		return mUserId;
	}

	@Override
	public int hashCode()
	{
		return mUserId.hashCode();
	}

	public final void setCredit(final int credit)
	{
		mCredit = credit;
	}

	public void increaseCredit(final int increasedCredit)
	{
		mCredit += increasedCredit;
	}

	public final void setNickName(final CharSequence nickName)
	{
		mNickName = nickName;
	}

	public final void setUserId(final String userId)
	{
		mUserId = userId;
	}

	@Override
	public String toString()
	{
		return mNickName.toString();
	}

	public final void mergeOnlineData(TaplerUser user)
	{
		// Credit is copied only when positive, so an incoming 0 never overwrites a stored value.
		// Empty email or nickname and a null type also keep the local values.
		if (user != null && mUserId.equalsIgnoreCase(user.mUserId))
		{
			if (user.mCredit > 0)
			{
				this.mCredit = user.mCredit;
			}
			if (!TextUtils.isEmpty(user.mEmail))
			{
				this.mEmail = user.mEmail;
			}
			if (!TextUtils.isEmpty(user.mNickName))
			{
				this.mNickName = user.mNickName;
			}
			if (user.mTaplerType != null)
			{
				this.mTaplerType = user.mTaplerType;
			}
		}
	}

	public String getEmail()
	{
		return mEmail;
	}

	public void setEmail(final String email)
	{
		mEmail = email;
	}

	public TaplerType getTaplerType()
	{
		return mTaplerType;
	}

	public void setTaplerType(final TaplerType newTaplerType)
	{
		mTaplerType = newTaplerType;
	}

	private static String formatTaplerNickName(final String userId)
	{

		return ANONYMOUS_PREFIX + userId;
	}

	/**
	 * The check ignores case and treats null or empty names as anonymous; any name starting with
	 * the prefix counts, not only generated ones.
	 */
	public static boolean isAnonymousUser(final String nickName)
	{
		boolean isAnonymous = false;
		if (TextUtils.isEmpty(nickName))
		{
			isAnonymous = true;
		}
		else
		{
			isAnonymous = nickName.toLowerCase().startsWith(ANONYMOUS_PREFIX.toLowerCase());
		}
		return isAnonymous;
	}

	/**
	 * "Tapler42" gives "42"; "Tapler4x" gives "" because the rest is not all digits. nickName must
	 * be non-null, since it is lowercased before the empty check.
	 */
	public static String extraUserId(final String nickName)
	{
		String userId = "";
		final String lower = nickName.toLowerCase();

		if (!TextUtils.isEmpty(lower))
		{
			if (lower.startsWith(ANONYMOUS_PREFIX.toLowerCase()))
			{
				final String finalId = lower.replace(ANONYMOUS_PREFIX.toLowerCase(), "");
				if (TextUtils.isDigitsOnly(finalId))
				{
					userId = finalId;
				}
			}
		}
		return userId;
	}

	public boolean isRegisted()
	{
		// && binds tighter than ||, so the user counts as registered when the type is Registered,
		// or when both email and nickname are non-empty.
		return TaplerType.Registered == mTaplerType || !TextUtils.isEmpty(mEmail) && !TextUtils.isEmpty(mNickName);
	}
}
