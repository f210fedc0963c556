/*
 * Loads the current user's trading profile through ProfileLoadModel and reports failures to every
 * registered handler. Static helpers check the profile nickname and copy it into local user
 * properties. A State flag ignores requestProfile calls while a request is pending. The aborted
 * flag, set when the registration dialog is opened, suppresses failure notices for that request.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.mytrade.api.MyTradeUserProfile;
import com.fenvetro.tos.props.NicknameUserProperty;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.NicknameManager;
import com.fenvetro.tos.ui.user.centrals.chat.util.ChatNicknameProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.prefs.ProfileLoadModel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MyTradeProfileTask extends ProfileLoadModel {

    /**
     * This is the placeholder nickname; a nickname equal to it, ignoring case, counts as not
     * provided.
     */
    public static final String DEFAULT_MY_TRADE_USER_NAME = NicknameUserProperty.NICKNAME.getDefValue();

    /**
     * The list is never cleared here, and requestProfile(handler) adds on every call, so a handler
     * passed twice is notified twice.
     */
    private final List<MyTradeProfileResultHandler> handlers = new ArrayList<>();

    private Component dialogOwner;
    private boolean aborted;
    private State state = State.IDLE;

    public MyTradeProfileTask(ContextDescriptor cd) {
        // The profile is loaded for the current user id read from cd.
        super(cd, CurrentUserProperty.KEY.getUserId(cd));
    }

    public static boolean nicknameProvided(MyTradeUserProfile profile) {
        final String nickname = profile.getNickname();
        // This also rejects a nickname that is just the profile's numeric id, e.g. id 12345 with
        // nickname "12345".
        return nicknameProvided(nickname) && !Long.toString(profile.getId()).equals(nickname);
    }

    public static boolean nicknameProvided(String nickname) {
        // A null nickname counts as provided, since equalsIgnoreCase(null) returns false.
        return !DEFAULT_MY_TRADE_USER_NAME.equalsIgnoreCase(nickname);
    }

    public MyTradeProfileTask withRegistrationDialogOwner(Component owner) {
        dialogOwner = owner;
        return this;
    }

    public void addResultHandler(MyTradeProfileResultHandler resultHandler) {
        handlers.add(resultHandler);
    }

    public boolean abortAndshowRegistrationDialog() {
        // The flag is set before showing the dialog, so a later service-unavailable result
        // notifies no handler.
        aborted = true;
        return showRegistrationDialog();
    }

    @Override
    protected void processServiceUnavailable() {
        // The state returns to IDLE so the next requestProfile starts a new load.
        state = State.IDLE;
        if (!aborted) {
            handlers.forEach(handler -> handler.onFailure(MyTradeProfileResultHandler.FailureReason.MY_TRADE_IS_DOWN));
        }
    }

    @Override
    public void requestProfile() {
        // The flag is reset even when a request is already pending, so a new call re-enables
        // failure notices for the request in flight.
        aborted = false;
        if (state == State.AWAITING_PROFILE) {
            return;
        }
        state = State.AWAITING_PROFILE;
        super.requestProfile();
    }

    public void requestProfile(MyTradeProfileResultHandler resultHandler) {
        addResultHandler(resultHandler);
        requestProfile();
    }

    public static boolean process(ContextDescriptor cd, MyTradeUserProfile profile) {
        // sync with myTrade unless the user is an admin limited to setting up the nickname only
        if (shouldSyncProperties(cd)) {
            return sync(cd, profile);
        } else {
            // No sync happens here; the result depends only on the local nickname.
            return nicknameProvided(NicknameManager.NICKNAME.getValue(cd));
        }
    }

    private static boolean sync(ContextDescriptor cd, MyTradeUserProfile profile) {
        if (!nicknameProvided(profile)) {
            return false;
        }
        boolean isSynced = UserProperties.get(cd, UserProperty.NICKNAME_CHOSEN);
        if (!isSynced) {
            // nickname not chosen yet: accept only if the local nickname matches the myTrade one
            if (!Objects.equals(NicknameManager.NICKNAME.getValue(cd), profile.getNickname())) {
                return false;
            } else {
                UserProperties.set(cd, UserProperty.NICKNAME_CHOSEN, true);
            }
        } else {
            // The nickname is already chosen, so the profile nickname overwrites the local one.
            UserProperties.set(cd, NicknameUserProperty.NICKNAME, profile.getNickname());
        }
        return true;
    }

    public static boolean shouldSyncProperties(ContextDescriptor cd) {
        // Cases: non-admin gives true whatever the flag; admin without SETUP_NICKNAME_ONLY gives
        // true; admin with it gives false.
        return !ChatNicknameProvider.hasAdminPermission(UserPassportProperty.lookup(cd)) || !UserProperties.get(cd, UserProperty.SETUP_NICKNAME_ONLY);
    }

    private boolean showRegistrationDialog() {
        // dialogOwner stays null unless withRegistrationDialogOwner was called, and cd is
        // inherited from ProfileLoadModel. The method returns the dialog's show() result.
        return new SetupMyTradeAccountDialog(cd, dialogOwner).show();
    }

    private enum State {IDLE, AWAITING_PROFILE}
}
