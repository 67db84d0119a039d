/*
 * A serializable pair of a user ID and a credit count, the result type of the check-in call.
 */
package com.tortanor.music.dormerex.model;

import java.io.Serializable;

public class TaplerAward implements Serializable
{
	/**
	 * A fixed serial version keeps stored instances readable while the fields stay the same.
	 */
	private static final long	serialVersionUID	= -3226333066496735502L;
	private String				mUserId;
	private int					mCredits;

	public final String getUserId()
	{
		return mUserId;
	}

	public final void setUserId(final String userId)
	{
		this.mUserId = userId;
	}

	public final int getCredits()
	{
		return mCredits;
	}

	public final void setCredits(final int credits)
	{
		this.mCredits = credits;
	}
}
