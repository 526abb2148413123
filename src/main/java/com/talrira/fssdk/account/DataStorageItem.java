/*
 * Holds a string payload with a dirty flag that setData raises and clearUpdateFlag lowers, so
 * callers can detect changed data.
 */
package com.talrira.fssdk.account;

public class DataStorageItem {
	private String mData;
	private boolean mIsUpdated;
	
	public void clearUpdateFlag() {
		mIsUpdated = false;
	}
	
	public String getData() {
		return mData;
	}
	
	public boolean getIsUpdated() {
		return mIsUpdated;
	}
	
	public void setData(String data) {
		mData = data;
		mIsUpdated = true;
	}
}
