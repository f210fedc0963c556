/*
 * Holds the login dialog's editable choices: the OAuth type, the guest-pass flag, live versus
 * paper trading, and whether the LMS login succeeded. Each setter returns early when the value is
 * unchanged; otherwise it stores the value and synchronously notifies every registered listener
 * with an event naming the property. The OAuth type and guest-pass flag given at construction are
 * kept as fixed originals, and getLoginCommand compares the current values against them to choose
 * between logging in and restarting. Static helpers derive the starting values from a
 * start-options manager, and conversions to and from LoginStyle carry only the OAuth type and
 * trading mode.
 */
package com.fenvetro.tos.ui.user.login;

import com.fenvetro.suit.DomainType;
import com.fenvetro.suit.DomainTypeUtil;
import com.fenvetro.suit.LoginStyle;
import com.fenvetro.suit.LoginStyle.OAuthType;
import com.fenvetro.suit.parser.AddressFamily;
import com.fenvetro.suit.parser.AddressParser;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The data model for the login dialog. It is up to the enclosing class to process the model: transferring from and
 * to {@link AbstractStartOptionsManager} instances, performing some actions basing on the configuration,
 * updating some UI components, amending the model depending on the current state and so on.
 */
public class LoginDialogModel {
    /**
     * Fixed at construction and never updated, so getLoginCommand always compares against the
     * values the dialog opened with.
     */
    private final OAuthType originalOAuthType;
    private final boolean originalIsGuestPass;
    private OAuthType oAuthType;
    private boolean isGuestPass;
    private boolean isLiveTrading;
    /**
     * No constructor sets this, so it starts false.
     */
    private boolean isLmsLoginSuccess;

    private final List<ChangeListener> changeListeners = new ArrayList<>();

    public LoginDialogModel() {
        this(OAuthType.NONE, true, false);
    }

    public LoginDialogModel(OAuthType oAuthType, boolean isLiveTrading, boolean isGuestPass) {
        this.originalOAuthType = oAuthType;
        this.oAuthType = oAuthType;
        this.isLiveTrading = isLiveTrading;
        this.isGuestPass = isGuestPass;
        this.originalIsGuestPass = isGuestPass;
    }

    public LoginDialogModel(AbstractStartOptionsManager cfg) {
        this(getAuthType(cfg), isLiveTrading(cfg), cfg.getDomainType().isGuestPass());
    }

    /**
     * Precedence: an OAuth type set on the domain wins; otherwise LMS parameters are checked
     * before workforce ones. For example, if the domain gives null and both checks would pass, the
     * result is LMS.
     */
    public static OAuthType getAuthType(AbstractStartOptionsManager cfg) {
        OAuthType authType = cfg.getDomainType().getOAuthType();
        if (authType != null)
            return authType;

        if (LoginDialogUtils.isLmsAuth(cfg.getLmsParameters())) {
            return OAuthType.LMS;
        }

        if (LoginDialogUtils.isWorkforceAuth(cfg.getLmsParameters())) {
            return OAuthType.WORKFORCE;
        }

        return OAuthType.NONE;
    }

    /**
     * A blank or unparsable URL, or one in domain index 0, counts as live trading; only a URL in
     * domain index 1 gives false. Index 0 is checked first, so a URL matching both is live.
     */
    private static boolean isLiveTrading(AbstractStartOptionsManager cfg) {
        String url = cfg.getServerUrl();
        if (StringUtils.isBlank(url))
            return true;

        AddressFamily address = new AddressParser().parse(url, null);
        if (address == null)
            return true;

        DomainType domainType = cfg.getDomainType();
        if (DomainTypeUtil.belongsToDomain(address, domainType, 0))
            return true;

        if (DomainTypeUtil.belongsToDomain(address, domainType, 1))
            return false;

        // Servers outside both known domains default to live trading
        return true;
    }

    public LoginButtonCommand getLoginCommand() {
        // Only the isOAuth() result is compared, so moving between two types with the same result
        // keeps LOG_IN; trading mode and LMS success never force RESTART.
        if (oAuthType.isOAuth() != originalOAuthType.isOAuth() || isGuestPass != originalIsGuestPass)
            return LoginButtonCommand.RESTART;
        return LoginButtonCommand.LOG_IN;
    }

    public boolean isOAuth() {
        return oAuthType.isOAuth();
    }

    public OAuthType getOAuthType() {
        return oAuthType;
    }

    public void setOAuthType(OAuthType oAuthType) {
        if (this.oAuthType == oAuthType)
            return;
        this.oAuthType = oAuthType;
        firePropertyChanged(Property.OAUTH_TYPE);
    }

    /**
     * A domain with no OAuth type leaves the current value and fires nothing.
     */
    public void updateOAuthType(DomainType domainType) {
        OAuthType oAuthType = domainType.getOAuthType();
        if (oAuthType != null)
            setOAuthType(oAuthType);
    }

    public boolean isGuestPass() {
        return isGuestPass;
    }

    public void setGuestPass(boolean guestPass) {
        if (this.isGuestPass == guestPass)
            return;
        this.isGuestPass = guestPass;
        firePropertyChanged(Property.IS_GUEST_PASS);
    }

    public boolean isLiveTrading() {
        return isLiveTrading;
    }

    public void setLiveTrading(boolean liveTrading) {
        if (isLiveTrading == liveTrading)
            return;
        this.isLiveTrading = liveTrading;
        firePropertyChanged(Property.IS_LIVE_TRADING);
    }

    public boolean isLmsLoginSuccess() {
        return isLmsLoginSuccess;
    }

    public void setLmsLoginSuccess(boolean lmsLoginSuccess) {
        if (isLmsLoginSuccess == lmsLoginSuccess)
            return;
        this.isLmsLoginSuccess = lmsLoginSuccess;
        firePropertyChanged(Property.IS_LMS_LOGIN_SUCCESS);
    }

    /**
     * Duplicates are allowed, and a listener added twice is notified twice; remove drops one
     * occurrence per call.
     */
    public void addChangeListener(ChangeListener changeListener) {
        changeListeners.add(changeListener);
    }

    public void removeChangeListener(ChangeListener changeListener) {
        changeListeners.remove(changeListener);
    }

    /**
     * Listeners run in registration order on the caller's thread; adding or removing a listener
     * from inside propertyChanged makes the list's iterator throw ConcurrentModificationException.
     */
    protected void firePropertyChanged(Property changedProperty) {
        LoginModelChangeEvent event = new LoginModelChangeEvent(this, changedProperty);
        for (ChangeListener listener : changeListeners) {
            listener.propertyChanged(event);
        }
    }

    /**
     * The guest-pass and LMS-success values are dropped here.
     */
    public LoginStyle toLoginStyle() {
        return new LoginStyle(oAuthType, isLiveTrading);
    }

    /**
     * Guest pass is always false, so a model rebuilt here reports RESTART if its original guest
     * pass was true.
     */
    public static LoginDialogModel fromLoginStyle(LoginStyle loginStyle) {
        return new LoginDialogModel(loginStyle.getOAuthType(), loginStyle.isLiveTrading(), false);
    }

    public enum Property {
        OAUTH_TYPE,
        IS_GUEST_PASS,
        IS_LIVE_TRADING,
        IS_LMS_LOGIN_SUCCESS
    }

    public interface ChangeListener {

        void propertyChanged(LoginModelChangeEvent event);

    }

}
