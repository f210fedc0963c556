/*
 * A live account central that supplies a FullQuoteBetaAgent built from its context descriptor as
 * the full-quote agent. Requests for a master account's slave accounts do nothing in this
 * subclass.
 */
package com.fenvetro.tos.ui.user.actaccnt;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountCentralLiveImpl;
import com.fenvetro.tos.ui.user.centrals.accounts.LiveAccountCalculatorThread;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.util.FullQuoteBetaAgent;

public class AccountCentralLiveUserImpl extends AccountCentralLiveImpl {
    public AccountCentralLiveUserImpl(ContextDescriptor cd, LiveAccountCalculatorThread calculatorThread) {
        super(cd, calculatorThread);
    }

    @Override
    protected FullQuoteAgent createFullQuoteAgent() {
        return new FullQuoteBetaAgent(cd);
    }

    /**
     * Slave accounts of the given master are not requested here.
     */
    @Override
    protected void requestSlaveAccount(int masterAccountId) {
    }

}
