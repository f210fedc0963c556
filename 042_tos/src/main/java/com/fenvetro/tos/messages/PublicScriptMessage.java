/*
 * Carries a PublicScript as a message in the PUBLIC_SCRIPT_MANAGEMENT category; it is never
 * flagged as broadcast, and its string form wraps the script's own text in "PublicScriptMSG(...)".
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.scanner.PublicScript;

public class PublicScriptMessage extends MessageBase {
    private static final long serialVersionUID = -4281523942258561183L;
    private final PublicScript publicScript;

    public PublicScriptMessage(PublicScript publicScript) {
        this.publicScript = publicScript;
    }

    public PublicScript getPublicScript() {
        return publicScript;
    }

    @Override
    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.PUBLIC_SCRIPT_MANAGEMENT;
    }

    @Override
    public boolean isBroadcastMessage() {
        // Fixed false, whatever script is carried.
        return false;
    }

    @Override
    public String toString() {
        return "PublicScriptMSG(" + publicScript + ")";
    }
}
