/*
 * Holds the token and the email, both set once at construction; neither can change afterwards.
 */
package com.talrira.fssdk.account;

/**
 * Result of a Facebook login: the access token and, when it was read, the user's email.
 */
public class FacebookLoginObject {
	private String mFacebookToken;
	private String mEmail;

	public FacebookLoginObject(String facebookToken, String email) {
		mFacebookToken = facebookToken;
		mEmail = email;
	}

	public String getFacebookToken() {
		return mFacebookToken;
	}

	public String getEmail() {
		return mEmail;
	}
}
