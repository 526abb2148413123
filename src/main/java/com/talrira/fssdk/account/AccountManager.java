/*
 * Runs a Facebook and Talrira account session on its own worker thread. Each public request method
 * puts its request into a Message and posts it to a handler on that thread. The handler dispatches
 * the message by the current AccountManagerState and calls FacebookAccount, TalriraAccount and
 * LoginData. The constructor starts the thread and blocks until the handler exists, and the first
 * message the handler receives creates the modules and restores any saved login. Results reach the
 * caller's AccountListener as login, logout, event and data callbacks, all made on the worker
 * thread. Slot values are staged in mDataStorage and sent to the server only by commitData.
 */
package com.talrira.fssdk.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The AccountManager class provides features making using multiple accounts easier
 * 
 */
public class AccountManager {
	
	private static final String TAG = AccountManager.class.getSimpleName();
	
	/*
	 * Account operations
	 */
	private static final int MSG_TYPE_UPDATE_DATA 					= 100;
	/**
	 * Operation codes 100 to 113 share the handler's msg.what space with the login and state codes
	 * 1 to 11 below, so a new code must not reuse a value from either group.
	 */
	private static final int MSG_TYPE_REGISTER_EMAIL 				= 101;
	private static final int MSG_TYPE_VALIDATE_DEVICE 				= 102;
	private static final int MSG_TYPE_GET_PUBLIC_DATA 				= 103;
	private static final int MSG_TYPE_GET_PRIVATE_DATA 				= 104;
	private static final int MSG_TYPE_ADD_TALRIRA_FRIEND 		= 105;
	private static final int MSG_TYPE_GET_FRIEND_DATA 				= 106;
	private static final int MSG_TYPE_REMOVE_TALRIRA_FRIEND 		= 107;
	
	private static final int MSG_TYPE_CREATE_FACEBOOK_ACCOUNT 		= 108;
	private static final int MSG_TYPE_REFRESH_FACEBOOK_FRIENDS 		= 109;
	private static final int MSG_TYPE_ADD_FRIEND_REQUEST 			= 110;
	private static final int MSG_TYPE_ACCEPT_FRIEND_REQUEST 		= 111;
	private static final int MSG_TYPE_DECLINE_FRIEND_REQUEST 		= 112;
	private static final int MSG_TYPE_GET_FRIEND_REQUESTS 			= 113;
	
	/*
	 * Message types
	 */
	private static final int MSG_TYPE_INITIALIZE_SDK				= 1;
	private static final int MSG_TYPE_LOGIN_FACEBOOK 				= 2;
	private static final int MSG_TYPE_LOGIN_TALRIRA				= 3;
	
	/**
	 * These three are public, so code outside this class can post them to the handler. The success
	 * message must carry a FacebookLoginObject in obj and the token change a String or null,
	 * because the handler casts obj to those types.
	 */
	public static final int MSG_TYPE_LOGIN_FACEBOOK_SUCCESS			= 4;
	private static final int MSG_TYPE_LOGIN_TALRIRA_SUCCESS		= 5;
	
	public static final int MSG_TYPE_LOGIN_FACEBOOK_FAIL			= 6;
	private static final int MSG_TYPE_LOGIN_TALRIRA_FAIL			= 7;
	
	/**
	 * NETWORK_ON is the only message the LOGIN_FAILED states react to.
	 */
	private static final int MSG_TYPE_NETWORK_ON					= 8;
	private static final int MSG_TYPE_NETWORK_OFF					= 9;
	private static final int MSG_TYPE_LOG_OFF						= 10;
	public static final int MSG_TYPE_FACEBOOK_ACCESS_TOKEN_CHANGED	= 11;
	
	/**
	 * Account manager error codes
	 */
	public static final int ERROR_CODE_EMAIL_REGISTER_FAILED 		= 1;
	/**
	 * Error codes go to onLoginError as its second argument and are numbered apart from the
	 * message types, so code 1 here has nothing to do with message type 1.
	 */
	public static final int ERROR_CODE_DEVICE_ACTIVATION_FAILED		= 2;
	public static final int ERROR_CODE_UNKNOWN						= 3;
	
	/**
	 * Notification codes go to onLoginSuccess. A device activation reports 101 and then 103, so a
	 * listener can see more than one success call for a single login.
	 */
	public static final int NOTIFICATION_EMAIL_REGISTER_SUCCESS		= 100;
	public static final int NOTIFICATION_DEVICE_ACTIVATION_SUCCESS	= 101;
	public static final int NOTIFICATION_LOGGED_IN					= 103;

	/**
	 * Number of slots per data type. mDataStorage holds public slots at indexes 0 to 3 and private
	 * slots at 4 to 7, so private slot s lives at index 4 + s.
	 */
	public static final int DATA_STORAGE_ITEMS						= 4;
	
	
	
	/**
	 * Outcomes delivered through onEvent, as SUCCESS/FAIL pairs for each friend operation, email
	 * registration and device activation.
	 */
	public enum AccountEvent {
		SEND_FRIEND_REQUEST_SUCCESS,
		SEND_FRIEND_REQUEST_FAIL,
		ACCEPT_FRIEND_REQUEST_SUCCESS,
		ACCEPT_FRIEND_REQUEST_FAIL,
		DECLINE_FRIEND_REQUEST_SUCCESS,
		DECLINE_FRIEND_REQUEST_FAIL,
		REMOVE_TALRIRA_FRIEND_SUCCESS,
		REMOVE_TALRIRA_FRIEND_FAIL,
		ADD_TALRIRA_FRIEND_SUCCESS,
		ADD_TALRIRA_FRIEND_FAIL,
		EMAIL_REGISTER_SUCCESS,
		EMAIL_REGISTER_FAIL,
		DEVICE_ACTIVATION_SUCCESS,
		DEVICE_ACTIVATION_FAIL
	}
	
	/**
	 * Names the login that a callback refers to. For the worker's account operations it also
	 * selects which token is sent with the request.
	 */
	public enum AccountID {
		FACEBOOK,
		TALRIRA
	}
	
	/**
	 * Tells onDataRead whether a value came from a public or a private slot. Friend data always
	 * arrives as public.
	 */
	public enum DataSlotType {
		DATA_SLOT_TYPE_PUBLIC,
		DATA_SLOT_TYPE_PRIVATE
	}
	
	/**
	 * Dispatch key for the handler. LOGGED_IN_TALRIRA also covers a session where Facebook was
	 * logged in on top of Talrira, so the state alone doesn't show whether Facebook is connected.
	 */
	private enum AccountManagerState {
		NOT_INITIALIZED,
		LOGGED_OFF,
		LOGGING_IN,
		LOGIN_FAILED_FACEBOOK,
		LOGIN_FAILED_TALRIRA,
		LOGGED_IN_FACEBOOK,
		LOGGED_IN_TALRIRA
	}
	
	// Activity object received from user
	private Activity mActivity;
	/**
	 * Starts as NOT_INITIALIZED until the worker has handled its first message. It is read by
	 * isConnected on the caller's thread and written by the handler.
	 */
	private AccountManagerState mAccountManagerState = AccountManagerState.NOT_INITIALIZED;
	
	/**
	 * May be null; every callback site checks it first, and a null listener just means results go
	 * unreported.
	 */
	private AccountListener mAccountListener;
	
	// Handler used by account thread
	private volatile Handler mHandler;
	private AccountManagerThread mAccountManagerThread;
	/**
	 * Handed to TalriraAccount when the modules are created on the worker thread.
	 */
	private String mAccountID;
	
	// Module instances
	private FacebookAccount mFacebookAccount;
	private TalriraAccount mTalriraAccount;
	private LoginData mLoginData;
	
	/**
	 * Filled with empty items in the constructor, so update and delete calls never meet a null
	 * entry.
	 */
	private DataStorageItem[] mDataStorage = new DataStorageItem[2 * DATA_STORAGE_ITEMS];
	
	/**
	 * Static, so enableLogging and disableLogging affect every AccountManager instance at once.
	 */
	private static boolean mLoggingEnabled = true;
	
	/**
	 * Disable AccountManager debug output
	 */
	public static void disableLogging() {
		mLoggingEnabled = false;
	}
	
	/**
	 * Enable AccountManager debug output
	 */
	public static void enableLogging() {
		mLoggingEnabled = true;
	}


	
	// Internal account listener given to the Facebook account, only logs login events
	private AccountListener mInternalAccountListener = new AccountListener() {
		@Override
		public void onLoginError(AccountID accountId, int errorCode) {
			log(accountId + " Login Error");
		}
		
		@Override
		public void onLoginSuccess(AccountID accountId, int notification) {
			log(accountId + " Login success");
		}
		
		@Override
		public void onLogout(AccountID accountId) {
			log(accountId + " Logout");
		}
		
		@Override
		public void onLoginCancelled(AccountID accountId) {
			log(accountId + " Login cancelled");
		}
		
		// Event and data callbacks are ignored here, so anything FacebookAccount reports through
		// them is dropped.
		@Override
		public void onEvent(AccountEvent event) {
		}

		@Override
		public void onDataRead(DataSlotType type, int slot, String guid, String data) {
		}
		
		@Override
		public void onDataWrite(boolean success) {
		}
	};
	
	
	
	/**
	 * Starts the worker thread at once; the handler and module instances are set up there, not
	 * here. Returns once the worker's handler exists, so public calls can be made right away.
	 */
	public AccountManager(Activity activity, String accountID, AccountListener accountListener) {
		int i;
		// Every slot gets its own item before the thread starts, because the array can be posted
		// by commitData as soon as the constructor returns.
		for (i = 0; i < mDataStorage.length; i++) {
			mDataStorage[i] = new DataStorageItem();
		}
		
		mActivity = activity;
		mAccountListener = accountListener;
		mAccountID = accountID;
		mAccountManagerThread = new AccountManagerThread(this);
		mAccountManagerThread.start();
		// wait releases this monitor so the worker can enter its synchronized block and call
		// notifyAll. The loop re-checks mHandler because wait can return without a notify.
		synchronized (this) {
			while (mHandler == null) {
				try {
					wait();
				}
				catch (InterruptedException err) {
					// An interrupt only logs and goes on waiting, so the constructor never returns
					// without a handler. Catching the exception clears the thread's interrupt
					// flag.
					log("Interrupted while the account thread starts");
				}
			}
		}
	}
	
	
	
	
	
	/**
	 * Both account ids clear the same LoginData record, and any other value, null included, does
	 * nothing. It needs mLoginData, which exists only after MSG_TYPE_INITIALIZE_SDK has been
	 * handled.
	 */
	private void clearLoginData(AccountID accountID) {
		log("Clearing login data");
		
		if (accountID == AccountID.TALRIRA) {
			mLoginData.clearLoginData();
		}
		else if (accountID == AccountID.FACEBOOK) {
			mLoginData.clearLoginData();
		}
	}
	
	/**
	 * Get account manager state
	 * @return State of the account manager
	 */
	private AccountManagerState getAccountManagerState() {
		// Reads the same field as the thread's getter.
		return mAccountManagerState;
	}
	
	/**
	 * Get a list of BID values by their GUID
	 * @param guids			List of global unique identifier (GUID) values
	 */
	private String[] getBidListByGuids(String[] guids) {
		// Looks each GUID up through Utils with an empty default. The result is index-aligned with
		// guids: for {a, b} where only b has been saved, it returns {"", bidB}.
		String[] bids = new String[guids.length];
		int i;
		
		for (i = 0; i < guids.length; i++) {
			bids[i] = Utils.getValueString(mActivity, guids[i], "");
		}
		
		return bids;
	}
	
	/**
	 * Loads BID value by its GUID in the internal storage.
	 * @param guid			User's global unique identifier
	 */
	private String loadBidByGuid(String guid) {
		// Returns "" for a GUID that has never been saved.
		return Utils.getValueString(mActivity, guid, "");
	}
	
	/**
	 * Print log output
	 */
	public static void log(String out) {
		if (mLoggingEnabled) {
			// All output goes through Log.e whatever its severity, and only while the static flag
			// is on.
			Log.e(TAG, out);
		}
	}
	
	/**
	 * Saves BID value in the internal storage
	 * @param guid			User's global unique identifier
	 * @param bid			User's unique ID for the current application
	 */
	private void saveBidByGuid(String guid, String bid) {
		// Uses the GUID as the key, as getBidListByGuids does, so a BID cached during one friend
		// data fetch is sent with the next fetch.
		Utils.setValue(mActivity, guid, bid);
	}
	
	/**
	 * Save login data to persistent memory
	 * @param res Reference of JSON object to parse 
	 */
	private void saveLoginData(JSONObject res) {
		// Reads the object named by the application ID and copies its bid, token and global_guid
		// into LoginData in that order. Any exception, such as a missing key, is caught and
		// ignored: fields set before it keep their new values and the rest keep their old ones.
		try {
			if (res == null) {
				log("ERROR: saveLoginData :: object null, cannot save");
			}
			else {
				JSONObject appInfo = res.getJSONObject(mTalriraAccount.getApplicationID());
			
				if (appInfo == null) {
					log("ERROR: saveLoginData :: data null, cannot save");
				}
				else {
					mLoginData.setBid(appInfo.getString("bid"));
					mLoginData.setToken(appInfo.getString("token"));
					mLoginData.setGlobalGuid(appInfo.getString("global_guid"));
				}
			}
		}
		catch (Exception err) {
			
		}
	}
	
	
	/**
	 * Accept friend request by GUID (global unique identifier)
	 * @param guid				User's global unique identifier
	 */
	public void acceptFriendRequest(String guid) {
		// Each request method only posts a message and returns at once. The work and its callback
		// happen later on the worker thread, and only if the state at that time lists this
		// message.
		Message msg = new Message();
		msg.what = MSG_TYPE_ACCEPT_FRIEND_REQUEST;
		msg.obj = guid;
		mHandler.sendMessage(msg);
	}
	
	
	/**
	 * Add friend to a Talrira account by GUID
	 * @param guid				User's global unique identifier
	 */
	public void addTalriraFriend(String guid) {
		Message msg = new Message();
		msg.what = MSG_TYPE_ADD_TALRIRA_FRIEND;
		msg.obj = guid;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Commit data to server, includes public and private data
	 */
	public void commitData() {
    	Message msg = new Message();
    	msg.what = MSG_TYPE_UPDATE_DATA;
    	// clone copies only the array, so the DataStorageItem objects are shared with
    	// mDataStorage. An update or delete made before the worker handles this message changes
    	// what is sent.
    	msg.obj = mDataStorage.clone();
    	mHandler.sendMessage(msg);
    }
	
	/**
	 * Decline friend request from a Talrira account
	 * @param guid				User's global unique identifier
	 */
	public void declineFriendRequest(String guid) {
		Message msg = new Message();
		msg.what = MSG_TYPE_DECLINE_FRIEND_REQUEST;
		msg.obj = guid;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Delete private data entry
	 * @param slot				Private data slot ID
	 */
	public void deletePrivateData(int slot) {
		// Accepts slots 0 to 2 and stages an empty string, and nothing reaches the server until
		// commitData. Private slot 1, for example, is index 4 + 1 = 5.
		if (slot >= 0 && slot < 3) {
			mDataStorage[DATA_STORAGE_ITEMS + slot].setData("");
		}
		else {
			log("incorrect slot ID " + slot);
		}
	}
	
	/**
	 * Delete public data entry
	 * @param slot				Public data slot ID
	 */
	public void deletePublicData(int slot) {
		// Same range check as the private variant, but public slot s is index s directly.
		if (slot >= 0 && slot < 3) {
			mDataStorage[slot].setData("");
		}
		else {
			log("incorrect slot ID " + slot);
		}
	}
	
	/**
	 * Request private data entry from server, notifications received via callback
	 * @param slot				Private data slot ID
	 */
	public void fetchPrivateData(int slot) {
		Message msg = new Message();
		msg.what = MSG_TYPE_GET_PRIVATE_DATA;
		// The slot is boxed into obj and unboxed by the handler. It is not range-checked here and
		// goes to the server as given.
		msg.obj = Integer.valueOf(slot);
		mHandler.sendMessage(msg);
	}
	
	
	/**
	 * Request public data entry from server
	 * @param slot				Public data slot ID
	 */
	public void fetchPublicData(int slot) {
		Message msg = new Message();
		msg.what = MSG_TYPE_GET_PUBLIC_DATA;
		msg.obj = Integer.valueOf(slot);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Request Friend Data, fetch friend's public data
	 */
	public void getFriendData(int slot) {
		// The slot selects which public value is read for every friend. One onDataRead follows per
		// friend entry, and none if the friend list is empty.
		Message msg = new Message();
		msg.what = MSG_TYPE_GET_FRIEND_DATA;
		msg.obj = Integer.valueOf(slot);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Request list of friend requests
	 */
	public void getFriendRequests() {
		Message msg = new Message();
		// The handler only logs the result; no listener callback follows.
		msg.what = MSG_TYPE_GET_FRIEND_REQUESTS;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Check is the account manager connected to some account type 
	 * @return		true if any account is logged in, false otherwise
	 */
	public boolean isConnected() {
		boolean ret = false;
		
		// Only the two logged-in states count. LOGGING_IN and the failed-login states return
		// false, and LOGGED_IN_TALRIRA returns true whether or not Facebook is also connected.
		if (getAccountManagerState() == AccountManagerState.LOGGED_IN_TALRIRA) {
			ret = true;
		}
		else if (getAccountManagerState() == AccountManagerState.LOGGED_IN_FACEBOOK) {
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Android system / activity event handler
	 * @param requestCode	Request code defined by the system and available activities
	 * @param resultCode	Result code for registered activities
	 * @param data			Data received by intent
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Until MSG_TYPE_INITIALIZE_SDK has been handled, mFacebookAccount is null and the result
		// is dropped.
		if (mFacebookAccount != null) {
			mFacebookAccount.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/*
	 * Operations
	 */
	/**
	 * Log in to facebook account
	 */
	public void loginToFacebook() {
		// Acted on only in LOGGED_OFF, which moves to LOGGING_IN first, and in LOGGED_IN_TALRIRA,
		// which keeps its state. A Facebook session ignores it.
		mHandler.sendEmptyMessage(MSG_TYPE_LOGIN_FACEBOOK);
	}
	
	/**
	 * Log out from the current account
	 */
	public void logout() {
		Message msg = new Message();
		msg.what = MSG_TYPE_LOG_OFF;
		// Handled only in the two logged-in states; in any other state no onLogout callback comes.
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Refresh list of Facebook friends
	 */
	public void refreshFacebookFriends() {
		// Only LOGGED_IN_FACEBOOK handles this. The result is logged and no callback follows.
		mHandler.sendEmptyMessage(MSG_TYPE_REFRESH_FACEBOOK_FRIENDS);
	}
	
	/**
	 * Register email account
	 * @param email			Email address to register
	 */
	public void registerEmail(String email) {
		Message msg = new Message();
		msg.what = MSG_TYPE_REGISTER_EMAIL;
		msg.obj = email;
		// Handled only while LOGGED_OFF. A successful registration stores the email for
		// validateDevice but leaves the state at LOGGED_OFF.
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Request removal of a friend from Talrira account, add guid as parameter
	 * @param guid			Friend to remove defined by their GUID
	 */
	public void removeTalriraFriend(String guid) {
		Message msg = new Message();
		msg.what = MSG_TYPE_REMOVE_TALRIRA_FRIEND;
		msg.obj = guid;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Send a friend request to a Talrira account, specified by GUID
	 * @param guid			User's global unique identifier
	 */
	public void sendFriendRequest(String guid) {
		Message msg = new Message();
		msg.what = MSG_TYPE_ADD_FRIEND_REQUEST;
		msg.obj = guid;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Update private data slot
	 * @param slot			Slot ID
	 * @param data			Data
	 */
	public void updatePrivateData(int slot, String data) {
		// Checks run in the order null, size, slot, so an oversized value for a bad slot logs only
		// the size error. getBytes uses the platform charset, which is UTF-8 on Android, so the
		// limit counts bytes: 40000 accented two-byte characters make 80000 bytes and are
		// rejected.
		if (data == null) {
			log("updatePrivateData :: data is null");
		}
		else if (data.getBytes().length > MAXIMUM_DATA_STRING_SIZE) {
			log("updatePrivateData :: maximum data length exceeded");
		}
		else if (slot >= 0 && slot < 3) {
			mDataStorage[DATA_STORAGE_ITEMS + slot].setData(data);
		}
		else {
			log("updatePrivateData :: incorrect slot ID " + slot);
		}
	}
	
	/**
	 * Update public data slot
	 * @param slot			Slot ID
	 * @param data			Data
	 */
	public void updatePublicData(int slot, String data) {
		// Same checks as updatePrivateData. The value is only staged until commitData sends it.
		if (data == null) {
			log("updatePublicData :: data is null");
		}
		else if (data.getBytes().length > MAXIMUM_DATA_STRING_SIZE) {
			log("updatePublicData :: maximum data length exceeded");
		}
		else if (slot >= 0 && slot < 3) {
			mDataStorage[slot].setData(data);
		}
		else {
			log("updatePublicData :: incorrect slot ID " + slot);
		}
	}
	
	/**
	 * Validate device by using the registered email address
	 * @param code			Value passed to the validation together with the stored email
	 */
	public void validateDevice(String code) {
		Message msg = new Message();
		msg.what = MSG_TYPE_VALIDATE_DEVICE;
		msg.obj = code;
		// Handled only while LOGGED_OFF. The code is sent together with the email that
		// registerEmail or a Facebook login stored.
		mHandler.sendMessage(msg);
	}
	
	// Handler class
	class AccountMessageHandler extends Handler {
		private AccountManagerThread mAccountManagerThread;
		
		public AccountMessageHandler(AccountManagerThread accountManagerThread) {
			mAccountManagerThread = accountManagerThread;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// The state is read once per message, so a branch that changes it affects only the
			// next message.
			AccountManagerState state = mAccountManagerThread.getAccountManagerState();
			JSONObject jsonRes = null;
	        
	        // Dispatch is two-level: state first, then msg.what. No inner switch has a default, so
	        // a message not listed for the current state is dropped without a callback; for
	        // example, fetchPublicData while LOGGED_OFF does nothing.
	        switch(state) {
	        	case NOT_INITIALIZED:
	        		
	        		switch (msg.what) {
			        	/*
			        	 * Initial access to the module
			        	 */
			        	case MSG_TYPE_INITIALIZE_SDK: 
			        		// Set before the modules exist and then overwritten by whichever
			        		// restore branch below runs.
			        		mAccountManagerThread.setAccountManagerState(AccountManagerState.LOGGED_OFF);
			        		
			        		// Create instances
			        		mFacebookAccount = new FacebookAccount(mActivity, mInternalAccountListener, mHandler);
			        		mTalriraAccount = new TalriraAccount(mActivity, mAccountID);
			        		
			        		// Read account data from persistent storage
			        		mLoginData = new LoginData(mActivity);
			        		
			        		// The saved flags pick the restore path. Both set gives
			        		// LOGGED_IN_TALRIRA plus a Facebook login whose result is handled in
			        		// that state. Facebook only gives LOGGING_IN. Talrira only reports
			        		// success at once with no server call. Neither stays LOGGED_OFF.
			        		boolean talriraLoggedIn = mLoginData.getLoggedInTalrira();
			        		boolean facebookLoggedIn = mLoginData.getLoggedInFacebook();
			        		
			        		if (talriraLoggedIn && facebookLoggedIn) { // Logged in to both accounts
			        			// Login Facebook
			        			mAccountManagerThread.setAccountManagerState(AccountManagerState.LOGGED_IN_TALRIRA);
			        			mFacebookAccount.logIn();
			        		}
			        		else if (facebookLoggedIn && (talriraLoggedIn == false)) {
			        			// Login Facebook
			        			mAccountManagerThread.setAccountManagerState(AccountManagerState.LOGGING_IN);
			        			mFacebookAccount.logIn();
			        		}
			        		else if (facebookLoggedIn == false && talriraLoggedIn) {
			        			// Login Talrira
			        			// Set state
			        			mAccountManagerThread.setAccountManagerState(AccountManagerState.LOGGED_IN_TALRIRA);
			        			if (mAccountListener != null) {
			        				mAccountListener.onLoginSuccess(AccountID.TALRIRA, AccountManager.NOTIFICATION_LOGGED_IN);
			        			}
			        			log("Talrira account data found, login talrira");
			        		}
			        		else {
			        			mAccountManagerThread.setAccountManagerState(AccountManagerState.LOGGED_OFF);
			        			log("stay logged off");
			        		}
			        		
			        		break;
			        }
	        		break;
	        	
	        	case LOGGED_OFF:
			        switch (msg.what) {
				        /*
				         * Login operations
				         */
				        case MSG_TYPE_LOGIN_FACEBOOK:
				        	mAccountManagerThread.setAccountManagerState(AccountManagerState.LOGGING_IN);
				        	mAccountManagerThread.doFacebookLogin();
				        	break;
				        case MSG_TYPE_REGISTER_EMAIL:
					        // The TalriraAccount call runs on the worker thread, so a slow call
					        // delays every message queued behind it.
					        boolean res = mTalriraAccount.registerEmail((String)msg.obj);
					        
					        if (res) {
					        	mLoginData.setEmail((String) msg.obj);
					        	
					        	// Notify listener
						        if (mAccountListener != null) {
						        	mAccountListener.onEvent(AccountEvent.EMAIL_REGISTER_SUCCESS);
						        	mAccountListener.onLoginSuccess(AccountID.TALRIRA, NOTIFICATION_EMAIL_REGISTER_SUCCESS);
						        }
					        }
					        else {
					        	if (mAccountListener != null) {
					        		mAccountListener.onLoginError(AccountID.TALRIRA, ERROR_CODE_EMAIL_REGISTER_FAILED);
					        		mAccountListener.onEvent(AccountEvent.EMAIL_REGISTER_FAIL);
					        	}
					        	
					        	// A failed registration also clears the saved Talrira flag, so the
					        	// next start won't restore a Talrira session.
					        	mLoginData.setLoggedInTalrira(false);
					        }
					        
					        log("Email register result: " + res);
					        break;
				        case MSG_TYPE_VALIDATE_DEVICE:
				        	String email;
							email = mLoginData.getEmail();
				        	
				        	// A stored value without '@' is only logged, and the listener then
				        	// gets neither a success nor a failure.
				        	if (email.contains("@") == false) {
				        		log("Invalid email " + email);
				        	}
				        	else {
				        		jsonRes = mTalriraAccount.validateDevice(email, (String)msg.obj);
				        	
					        	if (jsonRes != null) {
					        		log ("received device validation result");
					        	
					        		// Login data is stored before the callbacks run. A request a
					        		// listener posts from a callback is handled only after this
					        		// message finishes, by which time the state is
					        		// LOGGED_IN_TALRIRA.
					        		saveLoginData(jsonRes);
					        		
					        		// Notify listener
							        if (mAccountListener != null) {
							        	// Listeners are called before the state changes to
							        	// LOGGED_IN_TALRIRA, so isConnected still returns false
							        	// inside these callbacks.
							        	mAccountListener.onLoginSuccess(AccountID.TALRIRA, NOTIFICATION_DEVICE_ACTIVATION_SUCCESS);
							        	mAccountListener.onEvent(AccountEvent.DEVICE_ACTIVATION_SUCCESS);
							        	mAccountListener.onLoginSuccess(AccountID.TALRIRA, NOTIFICATION_LOGGED_IN);				        			
					        		}
							        
							        mAccountManagerThread.setAccountManagerState(AccountManagerState.LOGGED_IN_TALRIRA);
							        // The saved flag makes the next start take the Talrira restore
							        // path.
							        mLoginData.setLoggedInTalrira(true);
					        	}
					        	else {
					        		mLoginData.setLoggedInTalrira(false);
					        		// Notify listener
							        if (mAccountListener != null) {
							        	mAccountListener.onEvent(AccountEvent.DEVICE_ACTIVATION_FAIL);
							        	mAccountListener.onLoginError(AccountID.TALRIRA, ERROR_CODE_DEVICE_ACTIVATION_FAILED);
							        }
					        	}
				        	}
				        	break;
			        }
			        break;
	        	
	        	case LOGGING_IN:
	        		switch (msg.what) {
		        		/*
		        		 * Internal login result notifications
		        		 */
		        		case MSG_TYPE_LOGIN_FACEBOOK_SUCCESS:
		        			FacebookLoginObject loginData = (FacebookLoginObject) msg.obj;
		        			
		        			String email = loginData.getEmail();
		        			
		        			// Only a non-empty email replaces the stored one, so an earlier
		        			// registered address survives a Facebook login that supplies none.
		        			if (email != null && email.length() > 0) {
		        				mLoginData.setEmail(email);
		        			}
		        			
		        			String accessToken = loginData.getFacebookToken();
		        			
		        			// Only null counts as a failure here; an empty token takes the else
		        			// branch.
		        			if (accessToken == null) {
		        				// Loggin in error occurred
		        				mLoginData.setLoggedInFacebook(false);
		        				mAccountManagerThread.setAccountManagerState(AccountManagerState.LOGGED_OFF);
		        				
		        				// Notify listener
						        if (mAccountListener != null) {
						        	mAccountListener.onLoginError(AccountID.FACEBOOK, ERROR_CODE_UNKNOWN);
						        }
		        			}
		        			else {
		        				// The previous token is read before it is overwritten, and an
		        				// empty or missing one marks a first Facebook login. For example,
		        				// a previous "" with new token T sends T to registerFacebook,
		        				// while a previous T0 skips registration and logs in at once.
		        				String prevFbToken = mLoginData.getFacebookToken();
		        				mLoginData.setFacebookToken(accessToken);
		        				
		        				// Check was user already logged in to Facebook
		        				if (prevFbToken == null || prevFbToken.length() == 0) {
		        					// Register new Facebook to Talrira
		        					// Try to login
		        					jsonRes = mTalriraAccount.registerFacebook(accessToken);
		        					
		        					// Registration returns the account object that saveLoginData
		        					// reads; a null result fails the login and returns the state
		        					// to LOGGED_OFF.
		        					if (jsonRes != null) {
		        						log("Register facebook result received");
		        						saveLoginData(jsonRes);
		        						
		        						mAccountManagerThread.setAccountManagerState(AccountManagerState.LOGGED_IN_FACEBOOK);
		        						mLoginData.setLoggedInFacebook(true);
		        						
		        						if (prevFbToken == null || prevFbToken.length() == 0) {
		        							// Friends are refreshed with a null email on this
		        							// path.
		        							boolean fbRefreshSuccess = mTalriraAccount.refreshFacebookFriends(mLoginData.getBid(),
		        																							null,
		        																							accessToken,
		        																							mLoginData.getGlobalGuid());
		        							
		        							log("refresh friends result: " + fbRefreshSuccess);
		        							
		        							// Notify listener
		        							if (mAccountListener != null) {
		        								mAccountListener.onLoginSuccess(AccountID.FACEBOOK, NOTIFICATION_LOGGED_IN);
		        							}
		        						}
		        					}
		        					else {
		        						mAccountManagerThread.setAccountManagerState(AccountManagerState.LOGGED_OFF);
		        						mLoginData.setLoggedInFacebook(false);
		        						// Notify listener
		        						if (mAccountListener != null) {
								        	mAccountListener.onLoginError(AccountID.FACEBOOK, ERROR_CODE_UNKNOWN);
								        }
		        					}
		        				}
		        				else {
		        					// A known token skips both the registration and the friend
		        					// refresh.
		        					mAccountManagerThread.setAccountManagerState(AccountManagerState.LOGGED_IN_FACEBOOK);
		        					mLoginData.setLoggedInFacebook(true);
		        					
		        					// Notify listener
		        						if (mAccountListener != null) {
		        							mAccountListener.onLoginSuccess(AccountID.FACEBOOK, NOTIFICATION_LOGGED_IN);
				        				}
		        				}
		        			}
		        			break;
		        		case MSG_TYPE_LOGIN_FACEBOOK_FAIL:
		        			mAccountManagerThread.setAccountManagerState(AccountManagerState.LOGGED_OFF);
		        			mLoginData.setLoggedInFacebook(false);
		        			
		        			// Notify listener
			        		if (mAccountListener != null) {
					        	mAccountListener.onLoginError(AccountID.FACEBOOK, ERROR_CODE_UNKNOWN);
					        }
		        			break;
		        		case MSG_TYPE_LOGIN_TALRIRA_SUCCESS:
		        			// These two cases update the state and the saved flag but call no
		        			// listener.
		        			mLoginData.setLoggedInTalrira(true);
		        			mAccountManagerThread.setAccountManagerState(AccountManagerState.LOGGED_IN_TALRIRA);
		        			break;
		        		case MSG_TYPE_LOGIN_TALRIRA_FAIL:
		        			mAccountManagerThread.setAccountManagerState(AccountManagerState.LOGGED_OFF);
		        			mLoginData.setLoggedInTalrira(false);
		        			break;
	        		}
                    break;
	        	case LOGIN_FAILED_FACEBOOK:
	        		switch (msg.what) {
	        			// NETWORK_ON is the only way out of a failed-login state. It returns to
	        			// LOGGING_IN without starting a login, so the next login result message
	        			// moves the state on.
	        			case MSG_TYPE_NETWORK_ON:
	        				mAccountManagerThread.setAccountManagerState(AccountManagerState.LOGGING_IN);
	        				break;
	        		}
	        		break;
	        	case LOGIN_FAILED_TALRIRA:
	        		switch (msg.what) {
	        			case MSG_TYPE_NETWORK_ON:
	        				mAccountManagerThread.setAccountManagerState(AccountManagerState.LOGGING_IN);
	        				break;
	        		}
	        		break;
	                
                case LOGGED_IN_FACEBOOK:
                	switch (msg.what) {
			        	/*
			        	 * Account actions
			        	 */
			        	case MSG_TYPE_UPDATE_DATA:
				        	// Every account action in this state passes AccountID.FACEBOOK, so the
				        	// helpers send the stored Facebook token.
				        	updateData(AccountID.FACEBOOK, (DataStorageItem[]) msg.obj);
				        	break;
				        case MSG_TYPE_ADD_FRIEND_REQUEST:
				        	String guid = (String)msg.obj;
				        	addFriendRequest(AccountID.FACEBOOK, guid);
				        	break;
				        case MSG_TYPE_ADD_TALRIRA_FRIEND:
				        	addTalriraFriend(AccountID.FACEBOOK, (String) msg.obj);
				        	break;
				        case MSG_TYPE_ACCEPT_FRIEND_REQUEST:
				        	acceptFriendRequest(AccountID.FACEBOOK, (String) msg.obj);
				        	break;
				        case MSG_TYPE_REMOVE_TALRIRA_FRIEND:
				        	removeTalriraFriend(AccountID.FACEBOOK, (String) msg.obj);
				        	break;
				        case MSG_TYPE_GET_FRIEND_DATA:
				        	getFriendData(AccountID.FACEBOOK, (Integer) msg.obj);
				        	break;
				        case MSG_TYPE_GET_FRIEND_REQUESTS:
				        	getFriendRequests(AccountID.FACEBOOK);
				        	break;
				        case MSG_TYPE_DECLINE_FRIEND_REQUEST:
				        	declineFriendRequest(AccountID.FACEBOOK, (String) msg.obj);
				        	break;
				        case MSG_TYPE_GET_PRIVATE_DATA:
				        	getPrivateData(AccountID.FACEBOOK, (Integer) msg.obj);
				        	break;
				        case MSG_TYPE_GET_PUBLIC_DATA:
				        	getPublicData(AccountID.FACEBOOK, (Integer) msg.obj);
				        	break;
				        case MSG_TYPE_REFRESH_FACEBOOK_FRIENDS:
				        	boolean fbRefreshSuccess = false;
				        	
				        	// Passes a null email, unlike the refresh made when Facebook is added
				        	// to a Talrira session.
				        	fbRefreshSuccess = mTalriraAccount.refreshFacebookFriends(mLoginData.getBid(),
															        								null,
															        								mLoginData.getFacebookToken(),
															        								mLoginData.getGlobalGuid());
				        	
				        	log("refresh fb friends returns " + fbRefreshSuccess);
				        	
				        	break;
				        /*
				         * Login operations
				         */
				        case MSG_TYPE_LOG_OFF:
				        	// The state changes first, so a listener acting in onLogout already
				        	// sees isConnected return false.
				        	mAccountManagerThread.setAccountManagerState(AccountManagerState.LOGGED_OFF);
				        	
				        	// Logout Facebook
				        	mFacebookAccount.logOut();
				        	mLoginData.setLoggedInFacebook(false);
				        	
				        	// Free resources used by the current user session
				        	clearLoginData(AccountID.FACEBOOK);
	        				
	        				// Notify listener
					        if (mAccountListener != null) {
					        	mAccountListener.onLogout(AccountID.FACEBOOK);
					        }
				        	break;
			        	case MSG_TYPE_FACEBOOK_ACCESS_TOKEN_CHANGED:
			        		// A null or empty token is stored as "", which the next Facebook login
			        		// in LOGGING_IN treats as a first login and registers again.
			        		if (msg.obj != null && ((String) msg.obj).length() > 0) {
			        			mLoginData.setFacebookToken((String) msg.obj);
			        		}
			        		else {
			        			mLoginData.setFacebookToken("");
			        		}
			        		
			        	}
                	break;
            
	            case LOGGED_IN_TALRIRA:
	            	// Account actions here pass AccountID.TALRIRA and so send the Talrira session
	            	// token, even after a Facebook login has been added. There are no cases for
	            	// refreshing Facebook friends or for token changes, so those messages are
	            	// dropped in this state.
	            	switch (msg.what) {
			        	/*
			        	 * Account actions
			        	 */
	            		case MSG_TYPE_UPDATE_DATA:
				        	updateData(AccountID.TALRIRA, (DataStorageItem[]) msg.obj);
				        	break;
				        case MSG_TYPE_ADD_FRIEND_REQUEST:
				        	String guid = (String)msg.obj;
				        	addFriendRequest(AccountID.TALRIRA, guid);
				        	break;
				        case MSG_TYPE_ACCEPT_FRIEND_REQUEST:
				        	acceptFriendRequest(AccountID.TALRIRA, (String) msg.obj);
				        	break;
				        case MSG_TYPE_REMOVE_TALRIRA_FRIEND:
				        	removeTalriraFriend(AccountID.TALRIRA, (String) msg.obj);
				        	break;
				        case MSG_TYPE_ADD_TALRIRA_FRIEND:
				        	addTalriraFriend(AccountID.TALRIRA, (String) msg.obj);
				        	break;
				        case MSG_TYPE_GET_FRIEND_REQUESTS:
				        	getFriendRequests(AccountID.TALRIRA);
				        	break;
				        case MSG_TYPE_GET_FRIEND_DATA:
				        	getFriendData(AccountID.TALRIRA, (Integer) msg.obj);
				        	break;
				        case MSG_TYPE_DECLINE_FRIEND_REQUEST:
				        	declineFriendRequest(AccountID.TALRIRA, (String) msg.obj);
				        	break;
				        case MSG_TYPE_GET_PRIVATE_DATA:
				        	getPrivateData(AccountID.TALRIRA, (Integer) msg.obj);
				        	break;
				        case MSG_TYPE_GET_PUBLIC_DATA:
				        	getPublicData(AccountID.TALRIRA, (Integer) msg.obj);
				        	break;
				        /*
				         * Login operations
				         */
				        case MSG_TYPE_LOGIN_FACEBOOK:
				        	// The state stays LOGGED_IN_TALRIRA, so the login result is handled
				        	// by the cases below, not by LOGGING_IN.
				        	mAccountManagerThread.doFacebookLogin();
				        	break;
				        case MSG_TYPE_LOGIN_FACEBOOK_SUCCESS:
				        	FacebookLoginObject loginData = (FacebookLoginObject) msg.obj;
				        	
				        	String accessToken = loginData.getFacebookToken();
				        	
				        	if (accessToken != null && accessToken.length() != 0) {
				        		// As on the LOGGING_IN path, the stored email is replaced only by a
				        		// non-empty one.
				        		if (loginData.getEmail() != null && loginData.getEmail().length() > 0) {
				        			mLoginData.setEmail(loginData.getEmail());
				        		}
			        			
				        		mLoginData.setLoggedInFacebook(true);
				        		
				        		// Both this read and the check below see the stored token before
				        		// setFacebookToken replaces it. Friends are refreshed with the
				        		// stored email only when no token was stored yet.
				        		String prevToken = mLoginData.getFacebookToken();
				        		
				        		log("prev fb token " + ((prevToken == null || prevToken.length() == 0) ? "empty" : "present"));
				        		// If first time access is detected, refresh friend list to Talrira account
				        		if (mLoginData.getFacebookToken() == null || mLoginData.getFacebookToken().length() == 0) {
				        			log("call refresh friends");
				        			
				        			boolean fbRefreshSuccess = false;
				        			
				        			fbRefreshSuccess = mTalriraAccount.refreshFacebookFriends(mLoginData.getBid(),
					        															        		mLoginData.getEmail(),
					        															        		accessToken,
					        															        		mLoginData.getGlobalGuid());
				        			
				        			log("refresh friends result: " + fbRefreshSuccess);
				        		}
				        		
				        		mLoginData.setFacebookToken(accessToken);
			        			
			        			// Notify listener
					        	if (mAccountListener != null) {
				        			mAccountListener.onLoginSuccess(AccountID.FACEBOOK, NOTIFICATION_LOGGED_IN);
					        	}
				        	}
				        	else {
				        		// Loggin in error occurred
				        		mLoginData.setLoggedInFacebook(false);
				        		// A missing token keeps the Talrira login that is still active.
				        		mAccountManagerThread.setAccountManagerState(AccountManagerState.LOGGED_IN_TALRIRA);
				        		
				        		// Notify listener
				        		if (mAccountListener != null) {
				        			mAccountListener.onLoginError(AccountID.FACEBOOK, ERROR_CODE_UNKNOWN);
				        		}
				        	}
				        	break;
			        	case MSG_TYPE_LOG_OFF:
			        		/*
			        		 * Returns user back to the logged off state
			        		 */
	        				mAccountManagerThread.setAccountManagerState(AccountManagerState.LOGGED_OFF);
	        				
	        				// Free resources used by the current user session
	        				clearLoginData(AccountID.TALRIRA);

				        	mLoginData.setLoggedInFacebook(false);
	        				
				        	// Notify listener
					        if (mAccountListener != null) {
					        	mAccountListener.onLogout(AccountID.TALRIRA);
					        }
					        break;
	        			case MSG_TYPE_LOGIN_FACEBOOK_FAIL:
	        				// A Facebook failure keeps the Talrira session and its state.
	        				mLoginData.setLoggedInFacebook(false);
	        				
	        				// Notify listener
					        if (mAccountListener != null) {
					        	mAccountListener.onLoginError(AccountID.FACEBOOK, ERROR_CODE_UNKNOWN);
					        }
	        				break;
	            	}
	                
                	break;
		    }
	    }
		
		/**
		 * Account operations
		 */
		private void acceptFriendRequest(AccountID accountID, String guid) {
			// Credentials are read from LoginData afresh on every call, so they always reflect the
			// latest login or token change.
			String email = mLoginData.getEmail();
			String token;
			
			// Talrira accounts use the Talrira session token, and Facebook accounts use the
			// Facebook access token. The other operations below pick the token the same way.
			if (accountID == AccountID.TALRIRA) {
				token = mLoginData.getToken();
			}
			else {
				token = mLoginData.getFacebookToken();
			}
			
			String bid = mLoginData.getBid();
			String globalGuid = mLoginData.getGlobalGuid();
			// Blocks the worker until TalriraAccount returns; the listener, if set, then gets one
			// event of the pair.
			boolean res = mTalriraAccount.acceptFriendRequest(accountID,
															     bid, 
															     email, 
															     token, 
															     globalGuid, 
															     guid);
			
			if (res) {
				log("Friend request accepted");
				
				// Notify listener
    			if (mAccountListener != null) {
		        	mAccountListener.onEvent(AccountEvent.ACCEPT_FRIEND_REQUEST_SUCCESS);
        		}
    		}
			else {
				log("Friend request accept failed");
				// Notify listener
    			if (mAccountListener != null) {
		        	mAccountListener.onEvent(AccountEvent.ACCEPT_FRIEND_REQUEST_FAIL);
	        	}
			}
			
		}
		
		private void addTalriraFriend(AccountID accountID, String guid) {
			String email = mLoginData.getEmail();
			String token;
			
			if (accountID == AccountID.TALRIRA) {
				token = mLoginData.getToken();
			}
			else {
				token = mLoginData.getFacebookToken();
			}
			
			String bid = mLoginData.getBid();
			String globalGuid = mLoginData.getGlobalGuid();
			boolean res = mTalriraAccount.addFriend(accountID,
					        								     bid, 
					        								     email, 
					        								     token, 
					        								     globalGuid, 
					        								     guid);
			
			// Notify listener about the result
    		if (res) {
		        if (mAccountListener != null) {
		        	mAccountListener.onEvent(AccountEvent.ADD_TALRIRA_FRIEND_SUCCESS);
		        }
		        
		        log("Friend added");
			}
			else {
				if (mAccountListener != null) {
		        	mAccountListener.onEvent(AccountEvent.ADD_TALRIRA_FRIEND_FAIL);
		        }
				
				log("Friend add faileD");
			}
		}
		
		/**
		 * Unlike the other friend helpers, this one logs nothing on failure.
		 */
		private void addFriendRequest(AccountID accountID, String guid) {
			String email = mLoginData.getEmail();
			String token;
			
			if (accountID == AccountID.TALRIRA) {
				token = mLoginData.getToken();
			}
			else {
				token = mLoginData.getFacebookToken();
			}
			
			String bid = mLoginData.getBid();
			String globalGuid = mLoginData.getGlobalGuid();
			boolean res = mTalriraAccount.addFriendRequest(accountID,
															      bid, 
															      email, 
															      token, 
															      globalGuid, 
															      guid);
			
			// Notify listener about the result
    		if (res) {
		        if (mAccountListener != null) {
		        	mAccountListener.onEvent(AccountEvent.SEND_FRIEND_REQUEST_SUCCESS);
		        }
		        
		        log("Friend request sent");
			}
			else {
				if (mAccountListener != null) {
		        	mAccountListener.onEvent(AccountEvent.SEND_FRIEND_REQUEST_FAIL);
		        }
			}
		}
		
		private void declineFriendRequest(AccountID accountID, String guid) {
			String email = mLoginData.getEmail();
			String token;
			
			if (accountID == AccountID.TALRIRA) {
				token = mLoginData.getToken();
			}
			else {
				token = mLoginData.getFacebookToken();
			}
			
			String bid = mLoginData.getBid();
			String globalGuid = mLoginData.getGlobalGuid();
			boolean res = mTalriraAccount.declineFriendRequest(accountID,
															      bid, 
															      email, 
															      token, 
															      globalGuid, 
															      guid);
			
			if (res) {
				log("Friend request declined");
				// Notify listener
	    		if (mAccountListener != null) {
			        mAccountListener.onEvent(AccountEvent.DECLINE_FRIEND_REQUEST_SUCCESS);
	    		}
			}
			else {
				log("Friend request decline failed");
				// Notify listener
				if (mAccountListener != null) {
		        	mAccountListener.onEvent(AccountEvent.DECLINE_FRIEND_REQUEST_FAIL);
		        }
			}
		}
		
		private void getFriendData(AccountID accountID, int slot) {
			String email = mLoginData.getEmail();
			String token;
			
			if (accountID == AccountID.TALRIRA) {
				token = mLoginData.getToken();
			}
			else {
				token = mLoginData.getFacebookToken();
			}
			
			String bid = mLoginData.getBid();
			String globalGuid = mLoginData.getGlobalGuid();
			
			// getFriends takes no slot; the slot only selects which value is fetched for each
			// friend afterwards.
			JSONObject res = mTalriraAccount.getFriends(accountID,
													       bid, 
													       email, 
													       token, 
													       globalGuid);
			
			log("get friend result " + res);
			
			if (res != null) {
				try {
					JSONObject jsonRes = res.getJSONObject(mTalriraAccount.getApplicationID());
					JSONArray jsonArray = jsonRes.getJSONArray("friendsList");
					
					log("Jsonres: " + jsonRes);
					log("Array : " + jsonArray);
					
					// An empty list ends here with no callback, while a missing friendsList key
					// throws and is caught below.
					if (jsonArray != null && jsonArray.length() != 0) {
						String[] guidList = new String[jsonArray.length()];
						int i;
						
						// Copy GUID values
						for (i = 0; i < jsonArray.length(); i++) {
							guidList[i] = jsonArray.getString(i);
							log("Guid added " + guidList[i]);
						}
						
						// BIDs cached by earlier fetches are sent along, and friends never fetched
						// before go as "".
						String[] bidList = getBidListByGuids(guidList);
						
						log("Calling fetch, array len " + jsonArray.length());
						
						JSONObject friendDataRes = mTalriraAccount.fetchPublicDataByList(accountID,
																								  slot, 
																								  bid, 
																								  email, 
																								  token, 
																								  globalGuid, 
																								  guidList, 
																								  bidList);

						// A null response throws here and is caught below like a JSON error.
						JSONObject friendAppData = friendDataRes.getJSONObject(mTalriraAccount.getApplicationID());
						// The array is named after the slot; for example, slot 2 reads data_2 from
						// the application object.
						JSONArray friendDataArray = friendAppData.getJSONArray("data_" + slot);
						
						log("Friend data result " + friendDataRes);
						
						if (friendDataArray != null && friendDataArray.length() != 0) {
							for (i = 0; i < friendDataArray.length(); i++) {
								// Entries are matched to friends by position: entry i holds its
								// data under guidList[i] as key, and its bid is cached for that
								// GUID.
								JSONObject dataRes = (JSONObject) friendDataArray.get(i);
								String data = TalriraAccount.decodeString(dataRes.getString(guidList[i]));
								
								String resBid = dataRes.getString("bid");
								
								saveBidByGuid(guidList[i], resBid);
								
								// Notify listener
				        		if (mAccountListener != null) {
							    	mAccountListener.onDataRead(DataSlotType.DATA_SLOT_TYPE_PUBLIC, slot, guidList[i], data);
				        		}
							}
						}
					}
				}
				catch (Exception err) {
					// Callbacks made before an exception stand, and the remaining entries are
					// skipped.
					log("JSON EXception " + err);
				}
			}
		}
		
		private void getFriendRequests(AccountID accountID) {
			String email = mLoginData.getEmail();
			String token;
			
			if (accountID == AccountID.TALRIRA) {
				token = mLoginData.getToken();
			}
			else {
				token = mLoginData.getFacebookToken();
			}

			String bid = mLoginData.getBid();
			String globalGuid = mLoginData.getGlobalGuid();
			JSONObject res = mTalriraAccount.getFriendRequests(accountID,
																  bid, 
																  email, 
																  token, 
																  globalGuid);
			
			// The result is only logged; the listener is not told.
			if (res != null) {
				log("Get friend requests result " + res.toString());
			}
			else {
				log("Get friend requests failed");
			}
		}
		
		private void getPrivateData(AccountID accountID, int slot) {
			String email = mLoginData.getEmail();
			String token;
			
			if (accountID == AccountID.TALRIRA) {
				token = mLoginData.getToken();
			}
			else {
				token = mLoginData.getFacebookToken();
			}
			
			String bid = mLoginData.getBid();
			String globalGuid = mLoginData.getGlobalGuid();
			JSONObject res = mTalriraAccount.fetchPrivateData(accountID, 
																 slot, 
																 bid, 
																 email, 
																 token, 
																 globalGuid);
			
			if (res == null) {
				log("Result null");
				// Notify listener
	    		if (mAccountListener != null) {
				    // A failed fetch still calls onDataRead, with null data and the user's own
				    // global GUID, so listeners must accept null data.
				    mAccountListener.onDataRead(DataSlotType.DATA_SLOT_TYPE_PRIVATE, slot, globalGuid, null);
	    		}
				
			}
			else {
				String data;
				
				log("Result : " + res.toString());
    			// A parse failure also comes back as null data.
    			data = parseReceivedPrivateData(res, slot);
    			
    			// Notify listener
    			if (mAccountListener != null) {
    				mAccountListener.onDataRead(DataSlotType.DATA_SLOT_TYPE_PRIVATE, slot, globalGuid, data);
    			}
			}
		}
		
		private void getPublicData(AccountID accountID, int slot) {
			String email = mLoginData.getEmail();
			String token;
			
			if (accountID == AccountID.TALRIRA) {
				token = mLoginData.getToken();
			}
			else {
				token = mLoginData.getFacebookToken();
			}
			
			String bid = mLoginData.getBid();
			String globalGuid = mLoginData.getGlobalGuid();
			
			JSONObject res = mTalriraAccount.fetchPublicData(accountID,
															   slot, 
															   bid, 
															   email, 
															   token, 
															   globalGuid);
			
			if (res == null) {
				log("Result null");
				
				// Notify listener
				if (mAccountListener != null) {
					mAccountListener.onDataRead(DataSlotType.DATA_SLOT_TYPE_PUBLIC, slot, globalGuid, null);
				}
			}
			else {
				log("Result : " + res.toString());
				String data = parseReceivedPublicData(res, slot);
				
				// Notify listener
				if (mAccountListener != null) {
					mAccountListener.onDataRead(DataSlotType.DATA_SLOT_TYPE_PUBLIC, slot, globalGuid, data);
				}
			}
		}
		
		private void removeTalriraFriend(AccountID accountID, String guid) {
			String email = mLoginData.getEmail();
			String token;
			
			if (accountID == AccountID.TALRIRA) {
				token = mLoginData.getToken();
			}
			else {
				token = mLoginData.getFacebookToken();
			}
			
			String bid = mLoginData.getBid();
			String globalGuid = mLoginData.getGlobalGuid();
			boolean res = mTalriraAccount.removeFriend(accountID, bid, email, token, globalGuid, guid);
			
			// Notify listener
			if (mAccountListener != null) {
				// Reports one of the two removal events, picked by the boolean result.
				mAccountListener.onEvent(res ? AccountEvent.REMOVE_TALRIRA_FRIEND_SUCCESS : AccountEvent.REMOVE_TALRIRA_FRIEND_FAIL);
			}
		}
		
		private void updateData(AccountID accountID, DataStorageItem[] dataStorage) {
			String email = mLoginData.getEmail();
			String token;
			
			if (accountID == AccountID.TALRIRA) {
				token = mLoginData.getToken();
			}
			else {
				token = mLoginData.getFacebookToken();
			}
			
			String bid = mLoginData.getBid();
			String globalGuid = mLoginData.getGlobalGuid();
			// The argument order differs from the other TalriraAccount calls: the array first,
			// then email, token, bid and global GUID.
			boolean res = mTalriraAccount.updateData(accountID,
					                                    dataStorage, 
					                                    email, 
					                                    token, 
					                                    bid, 
					                                    globalGuid);
			
			// Notify listener
    		if (mAccountListener != null) {
		        // onDataWrite is the only result commitData produces, and it carries no slot
		        // information.
		        mAccountListener.onDataWrite(res);
    		}
		}
		
		// Utilities
        String parseReceivedPrivateData(JSONObject resData, int slot) {
        	JSONObject appData;
        	String data = null;
        	
        	try {
        		appData = resData.getJSONObject(mTalriraAccount.getApplicationID());
        		
        		// Private slot s is read from key p_data_s, so slot 1 reads p_data_1. A missing
        		// application object or key throws, the stack trace is printed, and null is
        		// returned.
        		data = TalriraAccount.decodeString(appData.getString("p_data_" + slot));
        		
        		log("Data received " + appData.toString());
        		log("private data read " + data);
        	}
        	catch (Exception err) {
        		err.printStackTrace();
        	}
    		
    		return data; 
        }
		
		String parseReceivedPublicData(JSONObject resData, int slot) {
			JSONObject appData;
			String data = null;
        	
        	try {
        		appData = resData.getJSONObject(mTalriraAccount.getApplicationID());
        		
        		// Public slot s is read from key data_s, the same naming getFriendData uses for
        		// friends' slots; failures return null as in the private variant.
        		data = TalriraAccount.decodeString(appData.getString("data_" + slot));
        		
        		log("Data received " + appData.toString());
        		log("private data read " + data);
        	}
        	catch (Exception err) {
        		err.printStackTrace();
        	}
    		
    		return data;
        }
	}
	
	
	
	
	
	/*
	 * Account manager thread
	 */
	public class AccountManagerThread extends Thread {
		private AccountManager mAccountManager;
		
		public AccountManagerThread(AccountManager accountManager) {
			mAccountManager = accountManager;
		}
		
		// Accessors
		public AccountManagerState getAccountManagerState() {
			return mAccountManagerState;
		}
		
		// Operations
		public void doFacebookLogin() {
			// Called only from the handler, by which time MSG_TYPE_INITIALIZE_SDK has created the
			// Facebook module.
			if (mFacebookAccount != null) {
				mFacebookAccount.logIn();
			}
		}
		
		@Override
		public void run() {
			// Initialize new handler to this thread
			Looper.prepare();
			// The handler is built after Looper.prepare on this thread, so every message is
			// handled here one at a time, in the order sent. The constructor waits for it, and
			// the starting message is sent before any public call can send one.
			synchronized (AccountManager.this) {
				mHandler = new AccountMessageHandler(this);
				
				// Send starting message to initialize the state of the thread
				mHandler.sendEmptyMessage(MSG_TYPE_INITIALIZE_SDK);
				AccountManager.this.notifyAll();
			}
			// Looper.loop runs this thread's message queue and returns only once the looper is
			// quit.
			Looper.loop();
		}
		
		public void setAccountManagerState(AccountManagerState state) {
			// Every transition is logged with its old and new state. All calls come from the
			// handler, so the state is written only on the worker thread.
			log("State change: " + mAccountManagerState + " -> " + state);
			mAccountManagerState = state;
		}
	}
	
	/**
	 * Byte limit for a single slot value, checked by the update methods before the value is
	 * staged.
	 */
	private static final int MAXIMUM_DATA_STRING_SIZE = 64000;
}
