/*
 * Declares one callback that sends an invite for a selected id.
 */
package com.synoto.icouch.interfaces;

public interface FriendActivities {
	public void sendFBInvite(String selectedId);
}
