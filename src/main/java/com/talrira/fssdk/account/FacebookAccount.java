/*
 * Runs Facebook login and reports each outcome twice: first as a message to the handler supplied
 * by the owner, then to the optional AccountListener. The constructor initialises the SDK and
 * registers login callbacks on a CallbackManager. It also starts a tracker that keeps mAccessToken
 * current. logIn either starts an interactive login or, when a token is already held, reports
 * success at once. An interactive result returns through onActivityResult into those callbacks and
 * then into requestData. requestData fetches the user's profile and sends the token and email on
 * success.
 */
package com.talrira.fssdk.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAccount implements IAccount {
	/**
	 * Receives the login activity's result only when the host activity forwards it through
	 * onActivityResult.
	 */
	private CallbackManager mCallbackManager;
	private AccessTokenTracker mAccessTokenTracker;
	/**
	 * Null until a token is loaded or set; logIn uses it to decide whether a real login is needed.
	 */
	private AccessToken mAccessToken;
	private Activity mActivity;
	private Handler mAccountMessageHandler;
	private AccountListener mAccountListener;
	private AccountManager.AccountID mAccountID = AccountManager.AccountID.FACEBOOK;
	/**
	 * Set only by a successful profile request; the token-already-held path in logIn sends null
	 * instead.
	 */
	private String mEmail;
	
	public FacebookAccount(Activity activity, AccountListener accountListener, Handler accountMessageHandler)
	{
		mActivity = activity;
		mAccountListener = accountListener;
		// Runs before the CallbackManager, LoginManager and AccessTokenTracker below are created.
		FacebookSdk.sdkInitialize(mActivity);
		
		String sig = FacebookSdk.getApplicationSignature(activity);
		AccountManager.log("SIGNATURE: "+ sig);
		
		mAccountMessageHandler = accountMessageHandler;
		
	    mCallbackManager = CallbackManager.Factory.create();
	    LoginManager.getInstance().registerCallback(mCallbackManager,
	            new FacebookCallback<LoginResult>() {
	                @Override
	                public void onSuccess(LoginResult loginResult) {
	                	AccountManager.log("Facebook login success " + loginResult);
	                	// Success is not reported here; requestData reports success or failure
	                	// once the profile response arrives.
	                	requestData();
	                }

	                @Override
	                public void onCancel() {
	                	// Cancel and error both send an empty MSG_TYPE_LOGIN_FACEBOOK_FAIL to the
	                	// handler before notifying the listener.
	                	mAccountMessageHandler.sendEmptyMessage(AccountManager.MSG_TYPE_LOGIN_FACEBOOK_FAIL);
	                	AccountManager.log("Facebook login cancel");
	                	
	                	if (mAccountListener != null)
	                		mAccountListener.onLoginCancelled(mAccountID);
	                }

	                
	                @Override
	                public void onError(FacebookException exception) {
	                	AccountManager.log("Facebook login error " + exception);
	                	mAccountMessageHandler.sendEmptyMessage(AccountManager.MSG_TYPE_LOGIN_FACEBOOK_FAIL);
	                	if (mAccountListener != null)
	                		mAccountListener.onLoginError(mAccountID, AccountManager.ERROR_CODE_UNKNOWN);
	                }
	            });
	    
	    // On every token change, sends MSG_TYPE_FACEBOOK_ACCESS_TOKEN_CHANGED to the handler. Its
	    // obj is the token string, or null when the token was cleared.
	    mAccessTokenTracker = new AccessTokenTracker() {
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) { 
				   // Keep the current access token when it's loaded or set.
					mAccessToken = currentAccessToken;
					
					Message tokenMessage = new Message();
					tokenMessage.what = AccountManager.MSG_TYPE_FACEBOOK_ACCESS_TOKEN_CHANGED;
					
					if (mAccessToken == null) {
						tokenMessage.obj = null;
					} else {
						tokenMessage.obj = mAccessToken.getToken();
					}
					
					mAccountMessageHandler.sendMessage(tokenMessage);
					return;
	            }
	    };

	   	// If the access token is available already assign it. 
	    mAccessToken = AccessToken.getCurrentAccessToken();
	}

	public void logIn()
	{
	    // The login asks for public_profile, user_friends and email read permissions, and its
	    // result arrives later through the registered callback.
	    if (mAccessToken == null){
			AccountManager.log("logging in");
	    	LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "user_friends", "email"));
	    }
	    else
	    {
			AccountManager.log("Token exists, don't do real login");
	    	
	    	// No profile request is made on this path, so only the stored token is sent and the
	    	// email is null.
	    	FacebookLoginObject flo = new FacebookLoginObject(mAccessToken.getToken(), null);
	    	
	    	Message loginMessage = new Message();
			loginMessage.what = AccountManager.MSG_TYPE_LOGIN_FACEBOOK_SUCCESS;
			loginMessage.obj = flo;
			mAccountMessageHandler.sendMessage(loginMessage);
			
			if (mAccountListener != null)
			{
				mAccountListener.onLoginSuccess(mAccountID, AccountManager.NOTIFICATION_LOGGED_IN);
			}
	    }
	}
	
	public void logOut()
	{
    	// Sends no handler message and makes no listener call itself; the cleared token reaches
    	// the access-token tracker, which sends a null token message.
    	LoginManager.getInstance().logOut();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Passing the result on lets the SDK call onSuccess, onCancel or onError.
		if (mCallbackManager != null) 
			mCallbackManager.onActivityResult(requestCode,
				resultCode, data);
	}
	
	public void requestData(){
		// Uses the SDK's current token rather than mAccessToken, so it reflects the login that has
		// just finished.
		GraphRequest request = GraphRequest.newMeRequest(
				  AccessToken.getCurrentAccessToken(),
				  new GraphRequest.GraphJSONObjectCallback() {
				    @Override
				    public void onCompleted(JSONObject json, GraphResponse response) {
				      // A response with no JSON object (the request failed) or without a required
				      // field is reported as a login error, as the login callback's onError does.
				      if (response.getJSONObject() != null){

				    	  try {
				    		  AccountManager.log("FACEBOOK, got " + response.getJSONObject().toString());
				    		  // getString and getJSONObject throw when a field is missing, for
				    		  // example when email was not granted.
				    		  String email = response.getJSONObject().getString("email");
				    		  String id = response.getJSONObject().getString("id");
				    		  String name = response.getJSONObject().getString("name");
				    		  mEmail = email;


				    		  int num_friends = 0;
				    		  // A missing friends object also throws, which takes the failure path
				    		  // even when id, name and email were read.
				    		  JSONObject friends = response.getJSONObject().getJSONObject("friends");
				    		  JSONArray	friends_data = friends.getJSONArray("data");
				    		  
				    		  if (friends_data != null)
				    		  {
				    			  num_friends = friends_data.length();
				    		  }
				    		  	    		
				    		  AccountManager.log("Own data: mail " + email + " name " + name + " ID: " + id);	
				    		  String access_token = AccessToken.getCurrentAccessToken().getToken();
					
				    		  AccountManager.log("Facebook Access token received");
				    		  
				    		  // Carries the token and email to the handler as the object of the
				    		  // success message.
				    		  FacebookLoginObject flo = new FacebookLoginObject(access_token, mEmail);
				    		  
				    		  Message loginMessage = new Message();
				    		  loginMessage.what = AccountManager.MSG_TYPE_LOGIN_FACEBOOK_SUCCESS;
				    		  loginMessage.obj = flo;
				    		  mAccountMessageHandler.sendMessage(loginMessage);
				    		  
				    		  if (mAccountListener != null)
				    		  {
				    			  mAccountListener.onLoginSuccess(mAccountID, AccountManager.NOTIFICATION_LOGGED_IN);
				    		  }
				    			  
				    	  } catch (JSONException e) {
				    		  e.printStackTrace();
				    		  mAccountMessageHandler.sendEmptyMessage(AccountManager.MSG_TYPE_LOGIN_FACEBOOK_FAIL);
				    		  if (mAccountListener != null)
				    			  mAccountListener.onLoginError(mAccountID, AccountManager.ERROR_CODE_UNKNOWN);
				    	  }
				      }
				      else {
				    	  AccountManager.log("Facebook request failed " + response);
				    	  mAccountMessageHandler.sendEmptyMessage(AccountManager.MSG_TYPE_LOGIN_FACEBOOK_FAIL);
				    	  if (mAccountListener != null)
				    		  mAccountListener.onLoginError(mAccountID, AccountManager.ERROR_CODE_UNKNOWN);
				      }
				    }
		});
		  Bundle parameters = new Bundle();
		  // Names the fields explicitly; the callback reads email, id, name and friends from the
		  // response.
		  parameters.putString("fields", "id,name,link,email,picture,friends");
		  // The request runs asynchronously and onCompleted fires later, so requestData returns
		  // before any message is sent.
		  request.setParameters(parameters); request.executeAsync();
	}
	
}
