/*
 * Holds the single Schwab Network stream descriptor, built once at class load with its logo icon.
 * Callers can find it by stream name and check whether a user passport grants WATCH_TDA_TV.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.toslaf.scheme.resourcegetter.TosResourceGetterProvider;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;

public class SchwabTVStream extends TVStreamDescriptor {

    public static final String SCHWAB_TV_NAME = "Schwab Network";
    @NonNls
    public static final String SCHWAB_TV_STREAM_NAME = "SCHWAB_TV_STREAM";

    /**
     * Must stay declared above SCHWAB_TV_STREAM. Static fields initialize in textual order, and
     * createSchwabTvStream reads this icon, which would still be null if the order were swapped.
     */
    private static final Icon SCHWAB_TV_ICON = new TVStreamIcon(TosResourceGetterProvider.SVG.get("schwabn_logo", true));
    public static final SchwabTVStream SCHWAB_TV_STREAM = createSchwabTvStream(SCHWAB_TV_STREAM_NAME, SCHWAB_TV_NAME);

    /**
     * Private, so instances come only from createSchwabTvStream.
     */
    private SchwabTVStream(@NonNls String streamName, String guiName, Icon icon) {
        super(streamName, guiName, icon);
    }

    public static TVStreamDescriptor getStream(String streamName) {
        // Only an exact, case-sensitive match of the stream name returns the shared instance; any
        // other name, including null, gives null.
        if (SCHWAB_TV_STREAM.getStreamName().equals(streamName)) {
            return SCHWAB_TV_STREAM;
        }
        return null;
    }

    private static SchwabTVStream createSchwabTvStream(@NonNls String streamName, String guiName) {
        return new SchwabTVStream(streamName, guiName, SCHWAB_TV_ICON);
    }

    @Override
    public boolean userHasPermission(ContextDescriptor cd) {
        return userHasPermission(UserPassportProperty.lookup(cd));
    }

    /**
     * Static overload, so callers that hold a passport can check permission without a context.
     */
    public static boolean userHasPermission(UserPassport passport) {
        return passport.isAllowed(FeaturePermission.WATCH_TDA_TV);
    }
}
