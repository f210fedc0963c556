/*
 * Keeps the context's NICKNAME property in step with the nickname user property. It binds the key
 * on the context, sets the value from the user properties at once, and sets it again each time
 * UserProperties.KEY changes.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.props.NicknameUserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

public class NicknameManager {

    public static final PropertyKey<String> NICKNAME = new PropertyKey<String>();

    private final ContextDescriptor cd;

    public NicknameManager(ContextDescriptor cd) {
        this.cd = cd;
        cd.bind(NICKNAME);
        cd.addAndFireListener(UserProperties.KEY, key -> NICKNAME.setValue(cd, getNickname()));
    }

    private String getNickname() {
        return UserProperties.get(cd, NicknameUserProperty.NICKNAME);
    }
}
