/*
 * Holds the alert's expiration choice, either none or an absolute server time, turns it into the
 * dialog's summary line and writes it into AlertData. The dialog pushes user edits in through
 * updateExpirationOptions, and an existing alert is loaded through configureFromAlert; both notify
 * the registered ExpirationTimeListeners. It also listens to server time updates and hands the
 * expiry to the expiration consumer once server time has reached it.
 */
package com.fenvetro.tos.ui.user.alert.dialog.common;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExpireAtOptionPanelModel implements PropertyListener, AlertOptionsPanelModel {
    private static final String NOT_SPECIFIED = LocalizerHook.getString_u("userbase.alert.dialog.common.ExpireAtOptionPanelModel.NotSpecified",
        "Not specified");
    private static final String EXPIRE_TEXT = LocalizerHook.getString_u("userbase.alert.dialog.common.ExpireAtOptionPanelModel.ExpireText",
        "Expire: ");

    /**
     * Shared formatter whose time zone is reset to the server zone before every format.
     */
    private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US);
    private final List<ExpirationTimeListener> expirationTimeListeners = new ArrayList<>();
    private long expireTime;
    private boolean expireNow;
    private final Runnable listener;
    private final ContextDescriptor cd;
    private final AlertExpirationConsumer expirationSetter;

    public ExpireAtOptionPanelModel(ContextDescriptor cd, Runnable listener,
            AlertExpirationConsumer expirationSetter) {
        this.listener = listener;
        this.cd = cd;
        this.expirationSetter = expirationSetter;
        cd.addListener(ServerTime.KEY, this);
    }

    @Override
    public String getDescription() {
        dateFormat.setTimeZone(ServerTimeManager.KEY.getTimeZone(cd));
        String expire = expireNow ? NOT_SPECIFIED : dateFormat.format(new Date(expireTime));
        return EXPIRE_TEXT + expire;
    }
    
    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Runs on every server time update. A stored expiry of 0 is skipped, and once the expiry
        // is reached the consumer is called again on each later update until expireTime changes.
        if ((expireTime > 0) && (ServerTime.getServerTime(cd) >= expireTime)) {
           expirationSetter.acceptExpirationTime(expireTime);
        }
    }

    @Override
    public void updateAlertData(AlertData alertData) {
        alertData.setTimeZone(ServerTimeManager.KEY.getTimeZone(cd));
        // No expiry is written as 0, the same value configureFromAlert reads back as expireNow.
        alertData.setExpirationTime(expireNow ? 0 : expireTime);
    }

    @Override
    public int getOrder() {
        return 2;
    }

    public void updateExpirationOptions(long expireTime, boolean expireNow) {
        this.expireTime = expireTime;
        this.expireNow = expireNow;        
        fireExpirationTimeChanged();
    }
    
    @Override 
    public void configureFromAlert(AlertData alertData) {
        expireTime = alertData.getExpirationTime();
        expireNow = expireTime == 0;
        fireExpirationTimeChanged();
        // Only loading from an alert runs this callback; updateExpirationOptions notifies the
        // ExpirationTimeListeners alone.
        if (listener != null) {
            listener.run();
        }
    }
      
    public long getExpireTime() {
        return expireTime;
    }

    public void addAndFireExpirationTimeListener(ExpirationTimeListener listener) {
        expirationTimeListeners.add(listener);
        // Fires to every registered listener, not only the new one.
        fireExpirationTimeChanged();
    }
    
    private void fireExpirationTimeChanged() {
        expirationTimeListeners.forEach(ExpirationTimeListener::expirationTimeChanged);
    }

    public interface ExpirationTimeListener {
        void expirationTimeChanged();
    }
}
