/*
 * Describes the Reuters video stream with the Reuters logo icon and a localized display name, and
 * allows it only for users whose passport grants WATCH_REUTERS_VIDEO.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.toslaf.scheme.resourcegetter.TosResourceGetterProvider;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;

public class ReutersStream extends TVStreamDescriptor {

    public static final String REUTERS = LocalizerHook.getString_u("userbase.gadgets.tradertv.ReutersStream.Reuters", "Reuters");
    @NonNls
    public static final Icon REUTERS_ICON = new TVStreamIcon(TosResourceGetterProvider.SVG.get("reuters_logo"));

    public ReutersStream(String streamName, String guiName) {
        super(streamName, guiName, REUTERS_ICON);
    }

    /**
     * Same as the two-name constructor, but also sets the stream URL once the superclass is built.
     */
    public ReutersStream(String streamName, String guiName, String url) {
        super(streamName, guiName, REUTERS_ICON);
        setUrl(url);
    }

    /**
     * Default stream, with the internal name "TOS-REUTERS" and the localized "Reuters" label as
     * its display name.
     */
    public ReutersStream() {
        super("TOS-REUTERS", REUTERS, REUTERS_ICON);
    }

    @Override
    public boolean userHasPermission(ContextDescriptor cd) {
        return UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.WATCH_REUTERS_VIDEO);
    }
}
