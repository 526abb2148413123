package com.talrira.fssdk.account;

/**
 * by using this listener, the listener enabled Activity
 * are able to get the login/out and data storage event 
 * notification. 
 */
public interface AccountListener {
	
	/**
	 * when the login event for the account is success, this function is called.
	 * @param accountID
	 */
	public void onLoginSuccess(AccountManager.AccountID accountID, int resultCode);
	
	/**
	 * when the login event for the account is canceled, this function is called.
	 * @param accountID
	 */
	public void onLoginCancelled(AccountManager.AccountID accountID);

	/**
	 * when the error occur on the login event for the account, this function is called.
	 * @param accountID
	 */
	public void onLoginError(AccountManager.AccountID accountID, int errorCode);
	
	/**
	 * when the user log outs from the account, this function is called.
	 * @param accountID
	 */
	public void onLogout(AccountManager.AccountID accountID);
	
	/**
	 * Called with the result of reading data from a slot.
	 * @param type
	 */
	public void onDataRead(AccountManager.DataSlotType type, int slot, String guid, String data);
	
	/**
	 * Called with the result of writing data.
	 * @param result
	 */
	public void onDataWrite(boolean result);
	
	/**
	 * Called when an account event occurs.
	 */
	public void onEvent(AccountManager.AccountEvent event);
}
