/*
 * Builds the ordered list of stream-selector items: at most one single stream, then the stream
 * array, then the archive label. Horizontal separators go between groups but never at the start.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.utils.OsType;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.LineSeparator;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JSeparator;

public class TVStreamDescriptorHelper {

    private TVStreamDescriptorHelper() {}

    public static List<Object> buildStreamList(
        boolean tdaTvPermission, boolean cnbcPermission, boolean cnbcArchive, boolean useSchwabNetwork) {

        List<Object> items = new ArrayList<>();
        // The network flag chooses which of the two single streams is offered.
        if (tdaTvPermission) {
            if (useSchwabNetwork) {
                items.add(SchwabTVStream.SCHWAB_TV_STREAM);
            }
            else {
                items.add(TdaTvStream.TDA_TV_STREAM);
            }
        }

        if (cnbcPermission) {
            addSeparatorIfNeeded(items);

            for (CNBCStream stream: CNBCStream.CNBC_STREAMS) {
                // A separator goes just before this particular stream, splitting the array into
                // two groups.
                if (stream == CNBCStream.FUTURES_NOW_STREAM) {
                    addSeparatorIfNeeded(items);
                }
                items.add(stream);
            }
            // The archive item needs both the request flag and a Windows OS.
            if (cnbcArchive && Platform.getInstance().getOsType() == OsType.WINDOWS) {
                addSeparatorIfNeeded(items);
                items.add(VIDEOS_ARCHIVE_ITEM);
            }
        }

        return items;
    }

    private static void addSeparatorIfNeeded(List<Object> items) {
        // An empty list gets no separator, so a user with only array permission sees the first
        // stream at the top.
        if (!items.isEmpty()) {
            JSeparator separator =
                UIName.set(new LineSeparator(JSeparator.HORIZONTAL), "TVStreamDescriptorHelper.1");
            items.add(separator);
        }
    }

    public static final String VIDEOS_ARCHIVE_ITEM = LocalizerHook.getString_u(
        "userbase.gadgets.tradertv.TVStreamDescriptorHelper.VideosArchiveItem", "Videos Archive");
}
