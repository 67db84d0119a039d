/*
 * A process-wide singleton that wraps an Android Context and forwards each account operation to
 * one shared TaplerMiniServiceClient. Operations include check-in, sign up, sign in, sign out,
 * user lookup, email and user-name checks, and recovery mail. init must run before getInstance: it
 * sets up the client with the key and secret and builds the manager once. Some methods return
 * false or null for empty input without calling the client.
 */
package com.tortanor.music.dormerex.managers;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.tortanor.music.dormerex.model.TaplerAward;
import com.tortanor.music.dormerex.model.TaplerCredential;
import com.tortanor.music.dormerex.model.TaplerOwner;
import com.tortanor.music.dormerex.model.TaplerUser;
import com.tortanor.music.dormerex.tapler.TaplerApplicationService;
import com.tortanor.music.dormerex.tapler.TaplerMiniServiceClient;
import com.tortanor.music.dormerex.tapler.TaplerUserService;

public class TaplerServiceManager extends ContextWrapper implements TaplerApplicationService, TaplerUserService
{
	/**
	 * Set only inside init under the class lock, and null until then.
	 */
	private static TaplerServiceManager sInstance = null;

	private final TaplerMiniServiceClient mClient;

	/**
	 * Only the first call builds the instance; later calls return it unchanged and ignore their
	 * context, key and secret. Synchronization keeps two threads from both constructing it.
	 */
	public static final synchronized TaplerServiceManager init(final Context context, final String apiKey, final String apiSecret)
	{
		if (sInstance == null)
		{
			// The client is initialized with the key and secret before its shared instance is
			// fetched and wrapped.
			TaplerMiniServiceClient.initMini(apiKey, apiSecret);
			sInstance = new TaplerServiceManager(context, TaplerMiniServiceClient.getMiniInstace());
		}
		return sInstance;
	}

	/**
	 * Throws IllegalStateException until init has run, so init must be called first, for example
	 * at startup.
	 */
	public static final synchronized TaplerServiceManager getInstance()
	{
		if (sInstance == null)
		{
			throw new IllegalStateException("TaplerServiceManager not initialized.");
		}
		return sInstance;
	}

	private TaplerServiceManager(final Context base, final TaplerMiniServiceClient client)
	{
		super(base);
		mClient = client;
	}

	public TaplerMiniServiceClient getClient()
	{
		return mClient;
	}

	@Override
	public TaplerAward checkIn(TaplerOwner owner, final String packageName, final String applicationName)
	{
		final TaplerMiniServiceClient client = this.getClient();
		final TaplerAward taplerAward = client.checkIn(owner, packageName, applicationName);
		return taplerAward;
	}

	/**
	 * A null target skips the client call and yields null; owner is passed through unchecked.
	 */
	public TaplerUser getUserDetail(final TaplerOwner owner, final TaplerUser targetUser)
	{
		TaplerUser taplerUser = null;
		if (targetUser != null)
		{
			final TaplerMiniServiceClient client = this.getClient();
			taplerUser = client.getUserDetail(owner, targetUser);
		}
		return taplerUser;
	}

	@Override
	public TaplerOwner signUp(final TaplerOwner owner, final TaplerCredential credential)
	{
		final TaplerMiniServiceClient client = this.getClient();
		final TaplerOwner taplerOwner = client.signUp(owner, credential);
		return taplerOwner;
	}

	@Override
	public TaplerOwner signUp(final String deviceId, final boolean createNew)
	{
		final TaplerMiniServiceClient client = this.getClient();
		final TaplerOwner taplerOwner = client.signUp(deviceId, createNew);
		return taplerOwner;
	}

	@Override
	public TaplerOwner signIn(final String deviceId, final String userId)
	{
		final TaplerMiniServiceClient client = this.getClient();
		final TaplerOwner TaplerOwner = client.signIn(deviceId, userId);
		return TaplerOwner;
	}

	@Override
	public TaplerOwner signIn(final String deviceId, final String email, final String password)
	{
		final TaplerMiniServiceClient client = this.getClient();
		final TaplerOwner taplerOwner = client.signIn(deviceId, email, password);
		return taplerOwner;
	}

	@Override
	public void signOut(final TaplerOwner owner)
	{
		final TaplerMiniServiceClient client = this.getClient();
		client.signOut(owner);
	}

	@Override
	public boolean checkEmail(final String email)
	{
		// Null or empty email gives false without a client call.
		boolean isExist = false;
		final TaplerMiniServiceClient client = this.getClient();
		if (!TextUtils.isEmpty(email))
		{
			isExist = client.checkEmail(email);
		}
		return isExist;
	}

	@Override
	public boolean checkUserName(final String userName)
	{
		// Null or empty name gives false without a client call.
		boolean isExist = false;
		if (!TextUtils.isEmpty(userName))
		{
			final TaplerMiniServiceClient client = this.getClient();
			isExist = client.checkUserName(userName);
		}
		return isExist;
	}

	@Override
	public boolean requestRecoveryMail(final String email)
	{
		// Null or empty email gives false, meaning no recovery mail was requested.
		boolean isValide = false;
		if (!TextUtils.isEmpty(email))
		{
			final TaplerMiniServiceClient client = this.getClient();
			isValide = client.requestRecoveryMail(email);
		}
		return isValide;
	}
}
