/*
 * Abstract source of domains, roles and dictionaries for alert receivers, plus an optional holder
 * of the receivers request. Subclasses answer the getters and call the protected setters. The
 * setters only broadcast the given values to registered listeners and store nothing, so the
 * getters must return current values themselves.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event;

import com.fenvetro.tos.alerts.CreateAlertReceiversRequest;
import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.data.RoleInfo;
import com.fenvetro.tos.data.dict.DictionaryKey;
import com.fenvetro.tos.ui.user.alert.dialog.event.options.RequestProvider;

import java.util.HashSet;
import java.util.Set;

/**
 * Provides settings other than <code>EventAlert</code> ones required for alerts recievers.
 */
public abstract class UserDataProvider {

    /**
     * Hash sets ignore a second registration of the same listener, and listeners are called in no
     * set order.
     */
    private final Set<DomainsListener> domainsListeners = new HashSet<>();
    private final Set<RolesListener> rolesListeners = new HashSet<>();
    private final Set<DictionaryListener> dictionaryListeners = new HashSet<>();

    private RequestProvider provider;

    protected UserDataProvider() {
    }

    /**
     * Sends the array to every domains listener; with none registered the call does nothing.
     */
    protected void setDomains(DomainInfo... domains) {
        fireDomensChanged(domains);
    }

    protected void setRoles(RoleInfo... roles) {
        fireRolesChanged(roles);
    }

    protected void setDictionaries(DictionaryKey... keys) {
        fireDictionaryChanged(keys);
    }

    private void fireDomensChanged(DomainInfo... domains) {
        for (DomainsListener domainsListener : domainsListeners)
            domainsListener.domainsChanged(domains);
    }

    private void fireRolesChanged(RoleInfo... roles) {
        for (RolesListener rolesListener : rolesListeners)
            rolesListener.rolesChanged(roles);
    }

    private void fireDictionaryChanged(DictionaryKey... dictionaries) {
        for (DictionaryListener dictionaryListener : dictionaryListeners)
            dictionaryListener.dictionariesChanged(dictionaries);
    }

    public void addRolesListener(RolesListener listener) {
        rolesListeners.add(listener);
    }

    public void addDomainsListener(DomainsListener listener) {
        domainsListeners.add(listener);
    }

    public void addDictionariesListener(DictionaryListener listener) {
        dictionaryListeners.add(listener);
    }

    public abstract DomainInfo[] getDomains();

    public abstract RoleInfo[] getRoles();

    public abstract DictionaryKey[] getDictionaries();

    /**
     * Null until a RequestProvider is set; afterwards each call is delegated to it.
     */
    public CreateAlertReceiversRequest getRequest() {
        if (provider == null) {
            return null;
        }
        return provider.getRequest();
    }

    public void setRequestProvider(RequestProvider provider) {
        this.provider = provider;
    }

    public RequestProvider getRequestProvider() {
        return provider;
    }

    /**
     * Each change hands listeners the whole array passed to the setter.
     */
    public interface DictionaryListener {
        void dictionariesChanged(DictionaryKey... dictionaries);
    }

    public interface DomainsListener {
        void domainsChanged(DomainInfo... domains);
    }

    public interface RolesListener {
        void rolesChanged(RoleInfo... roles);
    }


}
