/*
 * Keeps the current user's login values (email, token, bid, global guid, Facebook token and two
 * logged-in flags) in fields mirrored to a per-activity store reached through Utils. The
 * constructor loads every value from the store, each setter writes the store before the field, and
 * clearLoginData blanks both, so fields and store stay equal while changes go through this class;
 * readLoginData can be called again to pick up values written elsewhere.
 */
package com.talrira.fssdk.account;

import android.app.Activity;

/**
 * Handles login data for the current user.
 * 
 * <p>
 * Login data includes bid, token and global guid.
 * </p>
 */

public class LoginData
{
	private String mToken;
	private String mBid;
	private boolean mLoggedInFacebook;
	private boolean mLoggedInTalrira;
	private String mGlobalGuid;
	private String mEmail;
	/**
	 * Context passed to every Utils call; the store is read and written through it.
	 */
	private Activity mActivity;
	private String mFacebookToken;

	public LoginData(Activity activity)
	{
		mActivity = activity;
		readLoginData();
	}

	/**
	 * Writes empty strings rather than removing keys, so a later read returns "" whether or not
	 * anything was ever saved; the flags go through their setters so the cleared state is
	 * persisted too.
	 */
	public void clearLoginData()
	{
		Utils.setValue(mActivity, "bid", "");
		Utils.setValue(mActivity, "token", "");
		Utils.setValue(mActivity, "global_guid", "");
		Utils.setValue(mActivity, "email", "");
		Utils.setValue(mActivity, "fbtoken", "");

		mBid = "";
		mToken = "";
		mGlobalGuid = "";
		mEmail = "";
		mFacebookToken = "";

		setLoggedInFacebook(false);
		setLoggedInTalrira(false);
	}

	public String getBid()
	{
		return mBid;
	}

	public String getEmail()
	{
		return mEmail;
	}

	public String getFacebookToken()
	{
		return mFacebookToken;
	}

	public String getGlobalGuid()
	{
		return mGlobalGuid;
	}

	public boolean getLoggedInFacebook()
	{
		return mLoggedInFacebook;
	}

	public boolean getLoggedInTalrira()
	{
		return mLoggedInTalrira;
	}

	public String getToken()
	{
		return mToken;
	}

	public void readLoginData()
	{
		AccountManager.log("activity " + mActivity);
		mEmail = Utils.getValueString(mActivity, "email", "");
		mToken = Utils.getValueString(mActivity, "token", "");
		mBid = Utils.getValueString(mActivity, "bid", "");
		mGlobalGuid = Utils.getValueString(mActivity, "global_guid", "");
		mFacebookToken = Utils.getValueString(mActivity, "fbtoken", "");

		// Flags default to 0, so with nothing stored both read as logged out; any nonzero value
		// counts as logged in.
		mLoggedInFacebook = Utils.getValueInt(mActivity, "logged_in_facebook", 0) != 0;
		mLoggedInTalrira = Utils.getValueInt(mActivity, "logged_in_talrira", 0) != 0;

		AccountManager.log("Login data read " + mEmail + " \n" + mBid + " \n" + mGlobalGuid);

	}

	public void setBid(String bid)
	{
		Utils.setValue(mActivity, "bid", bid);
		this.mBid = bid;
	}

	public void setEmail(String email)
	{
		Utils.setValue(mActivity, "email", email);
		this.mEmail = email;
	}

	public void setFacebookToken(String facebookToken)
	{
		Utils.setValue(mActivity, "fbtoken", facebookToken);
		mFacebookToken = facebookToken;
	}

	public void setGlobalGuid(String guid)
	{
		Utils.setValue(mActivity, "global_guid", guid);
		this.mGlobalGuid = guid;
	}

	public void setLoggedInFacebook(boolean loggedInFacebook)
	{
		Utils.setValue(mActivity, "logged_in_facebook", loggedInFacebook ? "1" : "0");
		this.mLoggedInFacebook = loggedInFacebook;
	}

	public void setLoggedInTalrira(boolean loggedInTalrira)
	{
		Utils.setValue(mActivity, "logged_in_talrira", loggedInTalrira ? "1" : "0");
		this.mLoggedInTalrira = loggedInTalrira;
	}

	public void setToken(String token)
	{
		Utils.setValue(mActivity, "token", token);
		this.mToken = token;
	}

}
