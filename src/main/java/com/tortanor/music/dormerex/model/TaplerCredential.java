/*
 * A serializable holder of an account's login data: device ID, user ID, email, password and auth
 * token. mergeFrom overlays another credential field by field, so a partial update never clears
 * values already held. TaplerOwner.setCredential uses this once it already holds a credential.
 */
package com.tortanor.music.dormerex.model;

import android.text.TextUtils;

import java.io.Serializable;

public final class TaplerCredential implements Serializable
{
    private static final long serialVersionUID = -1496742692670752777L;
    private String mDeviceId;
    private String mUserId; // user ID
    private String mEmail; // user email
    private String mPassword;
    private String mAuthToken;

    public final String getDeviceId()
    {
        return this.mDeviceId;
    }

    public final void setDeviceId(final String deviceId)
    {
        this.mDeviceId = deviceId;
    }

    public final String getUserId()
    {
        return this.mUserId;
    }

    public final void setUserId(final String userId)
    {
        mUserId = userId;
    }

    public String getEmail()
    {
        return mEmail;
    }

    public void setEmail(String email)
    {
        mEmail = email;
    }

    public final String getPassword()
    {
        return this.mPassword;
    }

    public final void setPassword(final String password)
    {
        this.mPassword = password;
    }

    public final String getAuthToken()
    {
        return mAuthToken;
    }

    public final void setAuthToken(final String authToken)
    {
        this.mAuthToken = authToken;
    }

    @Override
    public String toString()
    {
        // Returns only the auth token, so the text may be null.
        return mAuthToken;
    }

    /**
     * Each field is copied only when the incoming value is non-empty. For example, merging {token
     * "", email "e2"} into {token "t1", email "e1"} gives token "t1" and email "e2". The argument
     * must not be null, because its fields are read directly.
     */
    public void mergeFrom(final TaplerCredential merge)
    {

        if (!TextUtils.isEmpty(merge.mAuthToken))
        {
            this.mAuthToken = merge.mAuthToken;
        }
        if (!TextUtils.isEmpty(merge.mDeviceId))
        {
            this.mDeviceId = merge.mDeviceId;
        }
        if (!TextUtils.isEmpty(merge.mEmail))
        {
            this.mEmail = merge.mEmail;
        }
        if (!TextUtils.isEmpty(merge.mUserId))
        {
            this.mUserId = merge.mUserId;
        }
        if (!TextUtils.isEmpty(merge.mPassword))
        {
            this.mPassword = merge.mPassword;
        }
    }
}
