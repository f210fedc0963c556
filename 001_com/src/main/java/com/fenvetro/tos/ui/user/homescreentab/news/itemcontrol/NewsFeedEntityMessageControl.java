/*
 * Builds one news feed row, with the item's thumbnail on the left and its message body filling the
 * rest. The body panel is kept so that server time changes and alert button refreshes from outside
 * can be passed on to it. The image label starts without an icon. The icon cache sets it through a
 * callback, either during construction or later when a thumbnail finishes loading.
 */
package com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;

import java.awt.BorderLayout;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class NewsFeedEntityMessageControl extends CustomPanel {

    /**
     * The icon cache uses this size too: as the font size of its glyph icons and, through
     * IMAGE_DIM, as the size scaled thumbnails are drawn at. This keeps all row images the same
     * size.
     */
    public static final float IMAGE_SIZE_FS = 5.0f;
    public static final FontSizeDimension IMAGE_DIM = new FontSizeDimension(IMAGE_SIZE_FS, IMAGE_SIZE_FS);

    /**
     * This is one shared fixed scheme, so every image label gets the IMAGE_DIM layout size whether
     * or not its icon has arrived yet.
     */
    private static final ResourceGetter<LayoutSizeScheme> IMAGE_LABEL_SIZE_GETTER =
        new FixedResourceGetter<>(new LayoutSizeSchemeImpl(IMAGE_DIM));

    /**
     * Used both for the layout below and for the inner padding of the border, so the gap and the
     * padding share one size value.
     */
    public static final float BORDER_FS = 1.0f;

    private final NewsFeedMessageBodyPanel messageBodyPanel;

    /**
     * Creates entity component.
     * @param item the news feed item to create visual representation for.
     * @param backgroundColorGetter the color scheme getter of this component.
     */
    public NewsFeedEntityMessageControl(ContextDescriptor cd, NewsFeedItem item,
        ResourceGetter<ComponentColorScheme> backgroundColorGetter)
    {
        super(new SeahorseBorderLayout(BORDER_FS, 0f));
        setColorSchemeGetter(backgroundColorGetter);
        // The outer matte part is 0.1f thick on a single side and zero on the others, which draws
        // a thin separator line. The inner empty border pads the content by BORDER_FS on every
        // side.
        final Border compoundBorder = new SeahorseCompoundBorder(
            new SeahorseMatteBorder(0f, 0f, 0.1f, 0f,
                new SimpleColorGetter(ColorKey.D_105, ColorKey.B_231)),
            new SeahorseEmptyBorder(BORDER_FS));
        setBorder(compoundBorder);

        // The label sits NORTH in its own BorderLayout panel. A component placed directly in the
        // WEST region is stretched to the row height, while a NORTH one keeps its preferred height
        // and stays at the top.
        final JPanel imagePanel = new JPanel(new BorderLayout());
        imagePanel.add(UIName.set(createNewsFeedImageLabel(cd, item), "NewsFeedEntityMessageControl.1"), BorderLayout.NORTH);
        add(imagePanel, BorderLayout.WEST);

        // This is stored in a field because both public methods below forward to it.
        messageBodyPanel = UIName.set(new NewsFeedMessageBodyPanel(cd, item), "NewsFeedEntityMessageControl.2");
        add(messageBodyPanel, BorderLayout.CENTER);
    }

    /**
     * Only forwards. The body panel passes the call on only when its bottom component is a
     * ServerTimeListener.
     */
    public void processServerTimeChange(long serverTime, TimeZone timeZone) {
        messageBodyPanel.processServerTimeChange(serverTime, timeZone);
    }

    /**
     * The body panel acts on this only for event items, whose bottom panel has the alert button.
     * It does nothing for other item types.
     */
    public void updateAlertsButtonVisibility() {
        messageBodyPanel.updateEventButtons();
    }

    /**
     * The label is returned right away. The cache may call setIcon before returning, for default,
     * market-event or already cached icons, or later once a thumbnail load completes.
     */
    private JLabel createNewsFeedImageLabel(ContextDescriptor cd, NewsFeedItem item) {
        final CustomLabel label = new CustomLabel();

        label.setLayoutSizeSchemeGetter(IMAGE_LABEL_SIZE_GETTER);

        NewsFeedImageIconsCache.getInstance().loadScaledThumbnailImageIcon(cd, item, label::setIcon);
        return label;
    }
}
