/*
 * Abstract base for a context's QD central, registered under KEY through BaseCentral and paired
 * with QDCentralAgent. Subclasses must supply the main ticker, stream and history. The external
 * collectors and both DXFeed getters return null and the ClientMux ability is OFF unless
 * overridden, which makes the agent send all ticker subscription to the main connection.
 */
package com.fenvetro.tos.ui.user.centrals.qd;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.QDErrorHandler;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.dxfeed.api.DXFeed;

public abstract class QDCentral extends BaseCentral<QDCentralAgent> {
    public static final PropertyKey<QDCentral> KEY = new PropertyKey<>(QDCentral.class, false);

    /**
     * One instance shared by all subclasses.
     */
    protected static final QDErrorHandler DEFAULT_ERROR_HANDLER = new DefaultErrorHandler();

    public static QDCentral lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    protected QDCentral(ContextDescriptor cd) {
        super(cd, KEY);
    }

    public abstract QDTicker getTicker();

    public abstract QDStream getStream();

    public abstract QDHistory getHistory();

    public DXFeed getDxFeed() {
        return null;
    }

    public DXFeed getQuotesDxFeed() {
        return null;
    }

    public QDTicker getExternalTicker() { return null; }

    public QDStream getExternalStream() { return null; }

    public QDHistory getExternalHistory() { return null; }

    public ClientMuxAbility getClientMuxAbility() {
        return ClientMuxAbility.OFF;
    }
}
