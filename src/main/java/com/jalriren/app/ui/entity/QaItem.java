/*
 * Holds one question and answer pair, read from the "question" and "answer" fields of a JSON
 * object, where missing keys become empty strings, or left null by the empty constructor.
 */
package com.jalriren.app.ui.entity;

import org.json.JSONObject;

public class QaItem {
    private String answer;
    private String question;

    public QaItem() {
    }

    public QaItem(JSONObject jsonObject) {
        question = jsonObject.optString("question");
        answer = jsonObject.optString("answer");

    }

    public String getAnswer() {
        return answer;
    }

    public String getQuestion() {
        return question;
    }
}
