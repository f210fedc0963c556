/*
 * Checks whether the user's passport grants the quote permission for an instrument's quote source,
 * and logs a debug line naming the symbol when it does not.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.permissions.account.QuotePermission;
import com.fenvetro.tos.permissions.account.QuoteSource;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import org.jetbrains.annotations.NotNull;

public class ClientInstrumentUtil {
    private static final Logging log = Logging.getLogging(ClientInstrumentUtil.class);

    public static boolean isInstrumentAllowedByQuoteSource(@NotNull ContextDescriptor cd,
            @NotNull Instrument instrument) {
        QuoteSource quoteSource = QuoteSource.extractQuoteSource(instrument);
        // The quote source derived from the instrument is mapped to its QuotePermission, which is
        // then checked against the user passport held in cd.
        boolean allowed = UserPassportProperty.isAllowed(cd, QuotePermission.get(quoteSource));
        if (!allowed)
            log.debug("No quote permission for " + instrument.getSymbol());
        return allowed;
    }
}
