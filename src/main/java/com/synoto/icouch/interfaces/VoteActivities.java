/*
 * Declares one callback that submits a vote for a contestant.
 */
package com.synoto.icouch.interfaces;

import com.synoto.icouch.bean.Contestant;

public interface VoteActivities {

	public void submitVote(Contestant postContestant);
}
