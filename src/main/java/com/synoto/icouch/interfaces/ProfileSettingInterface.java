/*
 * Declares setters for gender and age strings and calls that open their dialogs.
 */
package com.synoto.icouch.interfaces;

public interface ProfileSettingInterface {
	public void setGender(String gender);
	public void setAge(String age);
	public void showGenderDialog();
	public void showAgeDialog();
}
