/*
 * Descriptor for the search-based stream, with a localized GUI name and one shared icon. The
 * no-argument constructor gives the fixed STREAM_NAME and no URL, while the three-argument one
 * sets the URL directly. userHasPermission returns false for every context.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.toslaf.scheme.resourcegetter.TosResourceGetterProvider;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;

public class TastyTradeStream extends TVStreamDescriptor {
    public static final String TASTYTRADE =
        LocalizerHook.getString_u("userbase.gadgets.tradertv.TastyTradeStream.Tastytrade", "tastytrade");
    @NonNls
    public static final String STREAM_NAME = "TASTYTRADE";
    private static final Icon TASTY_TRADE_ICON =
        new TVStreamIcon(TosResourceGetterProvider.SVG.get("tastytrade_logo", true));

    /**
     * Used by TastyTradeResponseHandler, which sets the URL afterwards.
     */
    public TastyTradeStream() {
        this(STREAM_NAME, TASTYTRADE, null);
    }

    public TastyTradeStream(String streamName, String streamGuiName, String server_url) {
        super(streamName, streamGuiName, TASTY_TRADE_ICON);
        setUrl(server_url);
    }

    @Override
    public boolean userHasPermission(ContextDescriptor cd) {
        return false;
    }
}
