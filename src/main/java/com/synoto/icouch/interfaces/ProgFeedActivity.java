/*
 * Declares a single no-argument callback for the implementing screen.
 */
package com.synoto.icouch.interfaces;

public interface ProgFeedActivity {
	public void setShowPage();
}
