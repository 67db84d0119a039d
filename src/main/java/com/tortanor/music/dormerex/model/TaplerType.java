/*
 * Account states, with a lenient parser that accepts either a constant's name or its ordinal as
 * text and otherwise falls back to a default.
 */
package com.tortanor.music.dormerex.model;

import android.text.TextUtils;

public enum TaplerType
{
	None, UnRegistered, Registered;
	
	/**
	 * For example, "Registered" gives Registered and "1" gives UnRegistered. Empty text, or text
	 * that is neither a name nor a number such as "registered" in lower case, gives defaultValue.
	 */
	public static TaplerType valueOf(String text, TaplerType defaultValue)
	{
		TaplerType type;
		if (TextUtils.isEmpty(text))
		{
			type = defaultValue;
		}
		else
		{
			try
			{
				type = TaplerType.valueOf(text);
			}
			catch (IllegalArgumentException e)
			{
				// Fall back to interpreting the text as an ordinal
				try
				{
					int ordinal = Integer.valueOf(text);
					type = TaplerType.values()[ordinal];
				}
				catch (NumberFormatException e2)
				{
					type = defaultValue;
				}
			}
		}
		return type;
	}

	public static TaplerType parse(String text, TaplerType defaultValue)
	{
		return valueOf(text, defaultValue);
	}

	public static TaplerType parse(String text)
	{
		// Falls back to None.
		return valueOf(text, None);
	}
}
