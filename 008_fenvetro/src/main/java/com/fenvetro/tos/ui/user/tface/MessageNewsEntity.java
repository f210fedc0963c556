/*
 * Adapts a TextMessage to the NewsEntity contract, passing its priority, time, alert flag, font
 * size and colour straight through. It has no code or body and always reports itself complete.
 * Equality is by identity, so two wrappers of the same message stay distinct.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.messages.TextMessage;

import java.awt.Color;

public class MessageNewsEntity extends NewsEntity {
    private final TextMessage tm;

    public MessageNewsEntity(TextMessage tm) {
        this.tm = tm;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    public TextMessage.Priority getPriority() {
        return tm.getPriority();
    }

    public boolean isUrgent() {
        // Any priority other than REGULAR counts as urgent.
        return tm.getPriority() != TextMessage.Priority.REGULAR;
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public String getTitle() {
        // Falls back to the original text when the text is null or empty, so an empty edited text
        // never hides the original.
        return tm.getText() != null && !tm.getText().isEmpty() ? tm.getText() : tm.getOriginalText();
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public long getTime() {
        return tm.getMessageTime();
    }

    public boolean isAlert() {
        return tm.isAlert();
    }

    public int getSize() {
        return tm.getFontSize();
    }

    public Color getColor() {
        return tm.getColor();
    }

    public boolean isAdminComposed() {
        return tm.isAdminComposed();
    }
    
    @Override
    public int hashCode() {
		// Identity hash pairs with the identity equals below; the code is always null, so there is
		// no key to hash.
		return System.identityHashCode(this);
    }
    
    @Override
    public boolean equals(Object obj) {
    	return obj == this;
    }
}
