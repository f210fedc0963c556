package com.fenvetro.tos.messages;

import com.fenvetro.conferencing.Seminar;

/**
 * Carries a seminar that was created or changed. Routed under the SEMINAR_MANAGEMENT category.
 */
public class SeminarMessage extends MessageBase {
    private static final long serialVersionUID = 1L;

    private final Seminar seminar;

    public SeminarMessage(Seminar seminar) {
        this.seminar = seminar;
    }

    public Seminar getSeminar() {
        return seminar;
    }

    @Override
    public String toString() {
        return "SeminarMSG(" + seminar + ")";
    }

    @Override
    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.SEMINAR_MANAGEMENT;
    }
}
