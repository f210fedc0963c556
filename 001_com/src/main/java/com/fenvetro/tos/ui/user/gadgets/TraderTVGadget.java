package com.fenvetro.tos.ui.user.gadgets;

import com.fenvetro.tos.analytics.reporters.TvPanelReporter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.gadgets.tradertv.TVStreamDescriptor;
import com.fenvetro.tos.ui.user.gadgets.tradertv.TraderTVPanel;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.util.SymbolsTitlePrefix;

import java.awt.Dimension;
import java.awt.Rectangle;

import org.jetbrains.annotations.NotNull;

/**
 * A gadget which contains trader tv.
 *
 */
public class TraderTVGadget extends AbstractGadget {
    /**
     * Heights are in font-size units and turn into pixels through FontSizeResolver, so they scale
     * with the font.
     */
    private static final float MINIMUM_HEIGHT_FS = 2f;
    private static final float DEFAULT_HEIGHT_FS = 2.5f;
    private static final int DEFAULT_HEIGHT_PX = 180;

    private final TraderTVPanel tvPanel;

    /**
     * Creates gadget with trader tv panel.
     * @param cd context descriptor
     * @param detached gadget is located at detached frame
     */
    public TraderTVGadget(ContextDescriptor cd, boolean detached) {
        super(cd, GadgetType.LIVE_VIDEO);
        tvPanel = new TraderTVPanel(cd, detached);
        setContent(tvPanel);
    }

    @NotNull
    public TraderTVPanel getTvPanel() {
        return tvPanel;
    }

    @Override
    public Dimension calcMinimumSize(FontSizeResolver fontSizeResolver) {
        // Width 0 leaves horizontal sizing to the layout; only a minimum height is imposed.
        return new Dimension(0, fontSizeResolver.convertFontSizeToPixels(MINIMUM_HEIGHT_FS));
    }

    @Override
    public int calcDefaultHeight(FontSizeResolver fontSizeResolver) {
        // Fixed 180 px plus a font-scaled part. If the resolver gives 12 px per font size, 2.5
        // becomes 30 and the default is 210 px.
        return DEFAULT_HEIGHT_PX + fontSizeResolver.convertFontSizeToPixels(DEFAULT_HEIGHT_FS);
    }

    /**
     * Creates and shows detached frame with standalone trader tv panel.
     * @param cd parent context descriptor
     * @param stream tv stream to be shown
     * @param view start view as detached frame
     */
    public static void createDetatched(ContextDescriptor cd, TVStreamDescriptor stream, Rectangle view) {
        // Without permission for the stream, nothing is created and the call returns silently.
        if (stream.userHasPermission(cd)) {
            // The detached frame gets its own context, so the title prefix binding and the
            // reporter apply to that frame only.
            ContextDescriptor detachedCD = DetachedFrame.createDetachedContext(cd);
            DetachedFrame frame = new ChildFrame(detachedCD);
            SymbolsTitlePrefix.bind(detachedCD);
            TraderTVPanel detachedPanel = new TraderTVPanel(detachedCD, true, stream.getStreamName());
            new TvPanelReporter(detachedCD).listen(detachedPanel);
            frame.setContent(detachedPanel);
            // Bounds are set before the frame is shown, so it first appears at the requested
            // place.
            frame.setBounds(view);
            frame.setVisible(true);
        }
    }
}
