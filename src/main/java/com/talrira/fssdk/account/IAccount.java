/*
 * The contract for an outside login: logIn starts a sign-in and logOut ends it.
 */
package com.talrira.fssdk.account;

/**
 * An account the player logs in to through an outside service.
 */
public interface IAccount {
	public void logIn();

	public void logOut();
}
