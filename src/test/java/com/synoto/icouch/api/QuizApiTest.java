/*
 * Walks one quiz through ChatRoomApi: submitted for review, listed, answered by three users, then
 * read back. Each signUp replaces the tokens in prefs, so every answer after it is sent as the
 * newly signed-up user. The last user's own answer and the shared tally are checked at the end.
 */
package com.synoto.icouch.api;

import static org.junit.Assert.*;

import com.synoto.icouch.bean.Quiz;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ChatRoomApi's quiz calls: review, list, answer, result. */
@RunWith(RobolectricTestRunner.class)
public class QuizApiTest extends ServerTestBase {

	@Test
	public void submittedQuizIsListedAnsweredAndCounted() {
		signUp("9000000041", "Asha");
		Quiz draft = new Quiz();
		draft.setType(1);
		draft.setScheduleid("50");
		draft.setQuestion("Capital of India?");
		draft.setOpt1("Mumbai");
		draft.setOpt2("Delhi");
		draft.setOpt3("Pune");
		draft.setAnswer(2);
		// The returned quiz carries the signed-in user's name as its creator.
		Quiz created = ChatRoomApi.submitQuizForReview(context, draft);
		assertEquals("Asha", created.getCreatedBy());

		List<Quiz> quizzes = ChatRoomApi.getAllQuizzes(context, "5", 0, 10);
		assertEquals("Capital of India?", quizzes.get(0).getQuestion());
		assertFalse(quizzes.get(0).isSubmit());
		// Answers on option 2 come from Asha and Chitra and on option 1 from Bala, so two of the
		// three are right.
		assertTrue(ChatRoomApi.submitQuizAnswer(context, "50", created.getId(), "2"));
		signUp("9000000042", "Bala");
		assertTrue(ChatRoomApi.submitQuizAnswer(context, "50", created.getId(), "1"));
		signUp("9000000043", "Chitra");
		assertTrue(ChatRoomApi.submitQuizAnswer(context, "50", created.getId(), "2"));

		Quiz mine = ChatRoomApi.getQuiz(context, "50", created.getId());
		assertTrue(mine.isSubmit());
		assertEquals(2, mine.getAnswer());
		// For type 1 the result's option fields carry the right option's text and then the shares
		// in percent: 2 of 3 right rounds to 67, 1 of 3 wrong to 33, and the fourth is 0.
		Quiz result = ChatRoomApi.getQuizResult(context, "50", created.getId(), 1);
		assertEquals("Delhi 67 33 0", result.getOpt1() + " " + result.getOpt2() + " " + result.getOpt3() + " " + result.getOpt4());
		assertEquals(2, result.getAnswer());
		assertEquals(3, result.getSubmitCount());
	}
}
