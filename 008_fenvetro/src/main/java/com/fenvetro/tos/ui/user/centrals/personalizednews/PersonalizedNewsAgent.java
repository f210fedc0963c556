/*
 * Gives one view access to the shared news central. It picks whose account to show news for, reads
 * symbol, industry and related news from the central, and passes the central's list and body
 * change events to its listener. Until setAccountId is called, it follows the current account. It
 * asks the central to resubscribe when that account hard-resets or when the view's subscription or
 * suspension state changes. Every read returns an empty list or null while no central is attached.
 */
package com.fenvetro.tos.ui.user.centrals.personalizednews;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AbstractAccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.tface.PersonalizedNewsEntity;
import com.fenvetro.tos.ui.user.util.VisibilityStatus;
import com.fenvetro.tos.util.Suspension;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;

/**
 * public api {@link PersonalizedNewsAgent} for {@link PersonalizedNewsCentral}
 */
public class PersonalizedNewsAgent extends BaseAgent<PersonalizedNewsCentral> {
    /** null means current account */
    private Integer accountId;

    private final PersonalizedNewsListener listener;

    public PersonalizedNewsAgent(ContextDescriptor cd, PersonalizedNewsListener listener) {
        super(cd, PersonalizedNewsCentral.KEY);

        this.listener = listener;

        // The first list notification goes through Threads.invokeLater instead of being sent
        // directly from the constructor.
        Threads.invokeLater(this::newsListUpdated);

        new AccountAgent(cd).setListener(this::accountChanged);
        cd.addListener(VisibilityStatus.IS_SUBSCRIBED, key -> resubscribeCentral());
        cd.addListener(Suspension.SUSPENDED, key -> resubscribeCentral());
    }

    private void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        // Only hard resets matter, and only while no fixed account id is set, because an explicit
        // id does not change with the current account.
        if (hardReset && accountId == null) {
            resubscribeCentral();
            newsListUpdated();
        }
    }

    private void resubscribeCentral() {
        if (this.central != null) {
            central.resubscribeLater();
        }
    }

    /**
     * @param accountId - account id to display news for
     */
    public void setAccountId(int accountId) {
        // Once an id is set it stays fixed, and this class offers no way back to following the
        // current account.
        this.accountId = accountId;
        if (this.central != null) {
            central.resubscribeLater();
        }
        newsListUpdated();
    }

    public Collection<PersonalizedNewsEntity> getSymbolNewsList() {
        if (this.central != null) {
            return central.getSymbolNews(getAccountId());
        } else {
            return Collections.emptyList();
        }
    }

    public Collection<PersonalizedNewsEntity> getIndustryNewsList() {
        if (this.central != null) {
            return central.getIndustryNews(getAccountId());
        } else {
            return Collections.emptyList();
        }
    }

    public Collection<PersonalizedNewsEntity> getRelatedNews(PersonalizedNewsEntity entity) {
        if (this.central != null) {
            return central.getSimilarNews(entity.getCode());
        } else {
            return Collections.emptyList();
        }
    }

    public Long getNewsListTimestamp() {
        return this.central != null ? central.getNewsListTimestamp() : null;
    }

    /**
     * An explicit id wins; otherwise the current account's id is used, or -1 when there is no
     * current account.
     */
    int getAccountId() {
        return accountId == null
            ? Optional.ofNullable(AbstractAccountAgent.getCurrentAccount(cd)).map(Account::getAccountId).orElse(-1)
            : accountId;
    }

    boolean isActive() {
        // Only active agents add their account's symbols when the central resubscribes.
        return VisibilityStatus.isSubscribed(cd) && !Suspension.isSuspended(cd);
    }

    void newsListUpdated() {
        listener.newsListUpdated();
    }

    void newsBodiesUpdated() {
        listener.newsBodiesUpdated();
    }
}
