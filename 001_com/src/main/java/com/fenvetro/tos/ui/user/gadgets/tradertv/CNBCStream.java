/*
 * Defines a fixed set of four stream descriptors and looks them up by stream name. Three share one
 * logo icon and the futures one has its own. Permission to watch comes from UserPassport, using
 * the mode from the global parameters and the passport found in cd. URL access is synchronized
 * because these shared instances are updated by the response handler.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.toslaf.scheme.resourcegetter.TosResourceGetterProvider;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;

public class CNBCStream extends TVStreamDescriptor {
    public final static String FUTURES_NOW = LocalizerHook.getString_u("userbase.gadgets.tradertv.CNBCStream.FuturesNow", "Futures Now");
    public final static String CNBC_US = LocalizerHook.getString_u("userbase.gadgets.tradertv.CNBCStream.CnbcUs", "CNBC US");
    public final static String CNBC_EUROPE = LocalizerHook.getString_u("userbase.gadgets.tradertv.CNBCStream.CnbcEurope", "CNBC Europe");
    public final static String CNBC_ASIA = LocalizerHook.getString_u("userbase.gadgets.tradertv.CNBCStream.CnbcAsia", "CNBC Asia");

    @NonNls
    public static final Icon CNBC_ICON = new TVStreamIcon(TosResourceGetterProvider.SVG.get("cnbc_logo"));
    private static final Icon FN_ICON
        = new TVStreamIcon(TosResourceGetterProvider.SVG.get("futures_now_logo"));

    /**
     * Declared before CNBC_STREAMS because static fields initialize in textual order; otherwise
     * the array would hold null in its last slot. FN_ICON must precede it for the same reason.
     */
    public static final CNBCStream FUTURES_NOW_STREAM =
        new CNBCStream("TOS-FUTURESNOW", FUTURES_NOW, FN_ICON);

    public final static CNBCStream[] CNBC_STREAMS = {
        createCNBCStream("TOS-IPHONE", CNBC_US),
        createCNBCStream("TOS-IPHONE-EU", CNBC_EUROPE),
        createCNBCStream("TOS-IPHONE-AS", CNBC_ASIA),
        FUTURES_NOW_STREAM
    };

    /**
     * Private, so the four static instances are the only ones.
     */
    private CNBCStream(@NonNls String streamName, String guiName, Icon icon) {
        super(streamName, guiName, icon);
    }

    private static CNBCStream createCNBCStream(@NonNls String streamName, String guiName) {
        return new CNBCStream(streamName, guiName, CNBC_ICON);
    }

    /**
     * Linear scan by exact stream name. It returns null when nothing matches, including a null
     * name, since equals(null) is false.
     */
    public static TVStreamDescriptor getStream(String streamName) {
        for (CNBCStream cnbcStream : CNBC_STREAMS) {
            if (cnbcStream.getStreamName().equals(streamName)) {
                return cnbcStream;
            }
        }
        return null;
    }

    @Override
    public boolean userHasPermission(ContextDescriptor cd) {
        return UserPassport.hasWatchCNBCVideoPermission(
            GlobalParametersProperty.getGlobalParameters(cd).getCNBCMode(), UserPassportProperty.lookup(cd));
    }

    @Override
    public synchronized void setUrl(String url) {
        super.setUrl(url);
    }

    @Override
    public synchronized String getUrl() {
        return super.getUrl();
    }
}
