/*
 * Immutable row: the constructor sets the four column strings and the mine flag once, and they are
 * only read afterwards. Changing a row means building a new one.
 */
package com.synoto.icouch.bean;

/**
 * One leaderboard row of up to four columns. mine marks the signed-in user's row.
 */
public class LeaderboardRow {

	private String col1;
	private String col2;
	private String col3;
	private String col4;
	private boolean mine;

	public LeaderboardRow(String col1, String col2, String col3, String col4, boolean mine) {
		this.col1 = col1;
		this.col2 = col2;
		this.col3 = col3;
		this.col4 = col4;
		this.mine = mine;
	}

	public String getCol1() {
		return col1;
	}

	public String getCol2() {
		return col2;
	}

	public String getCol3() {
		return col3;
	}

	public String getCol4() {
		return col4;
	}

	public boolean isMine() {
		return mine;
	}
}
