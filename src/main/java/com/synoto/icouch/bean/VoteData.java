/*
 * Holds the state of one vote: whether the user has voted, whether several choices are allowed, a
 * schedule id, a header and the list of contestants.
 */
package com.synoto.icouch.bean;

import java.util.ArrayList;
import java.util.List;

public class VoteData {

	private boolean isVoted;
	private boolean isMultiVote;
	private String schedueleId;
	/**
	 * header starts as "" while schedueleId starts as null.
	 */
	private String header = "";
	/**
	 * Starts as an empty ArrayList. getArrContestants returns this same list, so adding to it
	 * changes this VoteData. setArrContestants replaces the reference, null included.
	 */
	List<Contestant> arrContestants = new ArrayList<Contestant>();

    public boolean isVoted() {
        return isVoted;
    }

    public void setVoted(boolean isVoted) {
        this.isVoted = isVoted;
    }

    public boolean isMultiVote() {
        return isMultiVote;
    }

    public void setMultiVote(boolean isMultiVote) {
        this.isMultiVote = isMultiVote;
    }

    public String getSchedueleId() {
        return schedueleId;
    }

    public void setSchedueleId(String schedueleId) {
        this.schedueleId = schedueleId;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public List<Contestant> getArrContestants() {
        return arrContestants;
    }

    public void setArrContestants(List<Contestant> arrContestants) {
        this.arrContestants = arrContestants;
    }
}
