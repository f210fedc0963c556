/*
 * Defines a single static TdaTvStream descriptor built at class initialisation; getStream returns
 * it only for its exact name. Permission is checked against the user's passport, either from a
 * context or directly.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.ChatRoom;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.toslaf.scheme.resourcegetter.TosResourceGetterProvider;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;

public class TdaTvStream extends TVStreamDescriptor {
    public static final String TDA_TV_NAME = ChatRoom.TDA_TV.name();

    @NonNls
    public static final String TDA_TV_STREAM_NAME = "TDA_TV_STREAM";
    /**
     * Declared before TDA_TV_STREAM so the icon is already initialised when the static initialiser
     * calls createTdaTvStream.
     */
    private static final Icon TDA_TV_ICON = new TVStreamIcon(TosResourceGetterProvider.SVG.get("tdan_logo", true));
    public static final TdaTvStream TDA_TV_STREAM = createTdaTvStream(TDA_TV_STREAM_NAME, TdaTvStream.TDA_TV_NAME);

    private TdaTvStream(@NonNls String streamName, String streamGuiName, Icon icon) {
        super(streamName, streamGuiName, icon);
    }

    public static TVStreamDescriptor getStream(String streamName) {
        // Any other name, including null, gives null.
        return TDA_TV_STREAM.getStreamName().equals(streamName) ? TDA_TV_STREAM : null;
    }

    private static TdaTvStream createTdaTvStream(@NonNls String name, String streamDescription) {
        return new TdaTvStream(name, streamDescription, TDA_TV_ICON);
    }

    @Override
    public boolean userHasPermission(ContextDescriptor cd) {
        // Delegates to the static overload so callers holding only a passport get the same check.
        return userHasPermission(UserPassportProperty.lookup(cd));
    }

    public static boolean userHasPermission(UserPassport passport) {
        return passport.isAllowed(FeaturePermission.WATCH_TDA_TV);
    }
}
