/*
 * Holds one table row: a quote source fixed at construction and an access status that `setStatus`
 * can replace later; the column class reads both when it renders a cell.
 */
package com.fenvetro.tos.ui.user.actaccnt;

import com.fenvetro.tos.permissions.account.QuoteSource;
import com.fenvetro.tos.ui.user.actaccnt.gadget.QuoteAccessStatus;

class QuoteAccessEntity {

    private final QuoteSource source;
    private QuoteAccessStatus mode;

    QuoteAccessEntity(QuoteSource source, QuoteAccessStatus mode) {
        this.source = source;
        this.mode = mode;
    }

    public QuoteSource getSource() {
        return source;
    }

    public QuoteAccessStatus getStatus() {
        return mode;
    }

    public void setStatus(QuoteAccessStatus mode) {
        this.mode = mode;
    }
}
