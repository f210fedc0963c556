/*
 * Lists the ways a notification can be sent, each with its localized label; EnumSets of them
 * iterate in declaration order: SMS, EMAIL, PUSH.
 */
package com.fenvetro.tos.ui.user.ccroller;

import com.fenvetro.tos.localizer.LocalizerHook;

enum NotifyMethod {
    SMS(LocalizerHook.getString_u("userbase.ccroller.NotifyMethod.Sms", "SMS")),
    EMAIL(LocalizerHook.getString_u("userbase.ccroller.Constants.Email", "E-mail")),
    PUSH(LocalizerHook.getString_u("userbase.ccroller.Constants.Push", "Push"));
    String text;

    NotifyMethod(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
