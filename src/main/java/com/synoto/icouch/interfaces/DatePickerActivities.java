/*
 * Declares a setter and a getter for a formatted date string.
 */
package com.synoto.icouch.interfaces;

public interface DatePickerActivities {
	public void setDate(String formatedDate);
	public String getDate();
}
