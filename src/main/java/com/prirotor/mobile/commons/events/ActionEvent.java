package com.prirotor.mobile.commons.events;

/**
 * A dialog's answer: the int is read as result, answer or type and the String, the dialog's tag,
 * as tag or action.
 */
public class ActionEvent {

    public final int result;
    public final int answer;
    public final int type;
    public final String tag;
    public final String action;

    public ActionEvent(int result, String tag) {
        this.result = result;
        this.answer = result;
        this.type = result;
        this.tag = tag;
        this.action = tag;
    }
}
