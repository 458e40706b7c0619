package com.prirotor.mobile.commons.events;

/**
 * Asks to delete the row at position; -1 means the deletion was cancelled.
 */
public class DeleteRequest {

    public final int position;

    public DeleteRequest(int position) {
        this.position = position;
    }
}
