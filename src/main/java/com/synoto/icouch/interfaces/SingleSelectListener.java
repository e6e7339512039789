/*
 * Declares one callback that receives a selected index and its title.
 */
package com.synoto.icouch.interfaces;

public interface SingleSelectListener {
	public void setAgeGender(int which, String title);
}
