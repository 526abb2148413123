package com.talrira.fsadsdk.statistics;

import org.json.JSONArray;

/**
 * Listener for messages received from the analytics channel.
 */
public interface IChannelListener {
	/**
	 * Triggered when messages from the Channel are received.
	 * @param messages JSONArray which contains received Channel messages.
	 */
	public void onMessageReceived(JSONArray messages);
}
