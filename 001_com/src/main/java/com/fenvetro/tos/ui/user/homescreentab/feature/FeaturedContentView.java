/*
 * Builds one featured slide card: a bold title, an HTML body under a fading bottom shadow, a link
 * row and an image on the right. The card has an expanded flag that swaps its layout size scheme
 * and notifies change listeners. With a URL, the link opens it in a browser. Without one, it is a
 * Show more/Show less toggle that flips the flag. The toggle is only shown while the collapsed
 * body is clipped.
 */
package com.fenvetro.tos.ui.user.homescreentab.feature;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.newsfeed.featured.FeaturedSlideContent;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.link.BlueLinkLabel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.user.homescreentab.animation.state.ChangeListenable;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class FeaturedContentView extends CustomPanel implements ChangeListenable {

    /**
     * Localized link captions with English fallbacks; resolved once when the class loads.
     */
    private static final String READ_MORE = LocalizerHook.getString_u(
            "userbase.homescreentab.FeaturedContentView.ReadMore",
            "Read more"
    );
    private static final String SHOW_MORE = LocalizerHook.getString_u(
            "userbase.homescreentab.FeaturedContentView.ShowMore",
            "Show more"
    );
    private static final String SHOW_LESS = LocalizerHook.getString_u(
            "userbase.homescreentab.FeaturedContentView.ShowLess",
            "Show less"
    );
    /**
     * One font-relative dimension feeds both size schemes: the collapsed scheme takes it as its
     * sole argument, the expanded one gets null first and it second.
     */
    private static final FontSizeDimension MINIMUM_SIZE = new FontSizeDimension(36.5f, 15.5f);
    private static final ResourceGetter<LayoutSizeScheme> NORMAL_GETTER =
            new FixedResourceGetter(new LayoutSizeSchemeImpl(MINIMUM_SIZE));
    private static final ResourceGetter<LayoutSizeScheme> EXPANDED_GETTER =
            new FixedResourceGetter(new LayoutSizeSchemeImpl(null, MINIMUM_SIZE));
    /**
     * Color source for the body's bottom fade in ShadowLayerUI.
     */
    private static final SimpleColorGetter SHADOW_COLOR_GETTER =
            new SimpleColorGetter(ColorKey.D_115, ColorKey.B_252);

    /**
     * Starts false; the constructor applies the collapsed scheme through doSetExpanded, because
     * setExpanded would return early on an unchanged value.
     */
    private boolean expanded;

    FeaturedContentView(
            ContextDescriptor cd,
            FeaturedSlideContent content
    ) {
        super(new BorderLayout());
        setBorder(new SeahorseEmptyBorder(1f));
        JPanel contentPanel = UIName.set(new JPanel(new BorderLayout()), "FeaturedContentView.1");
        contentPanel.setBorder(new SeahorseEmptyBorder(0f, 0f, 1f, 1f));
        contentPanel.add(createTitleLabel(content.getTitle()), BorderLayout.NORTH);
        // The body is kept in a variable because the toggle watches its size to decide whether it
        // is needed.
        Component bodyComponent = createBodyComponent(content.getBody());
        contentPanel.add(bodyComponent, BorderLayout.CENTER);
        JPanel linkPane = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        linkPane.add(createLinkComponent(cd, content.getUrl(), bodyComponent));
        contentPanel.add(linkPane, BorderLayout.SOUTH);
        add(contentPanel, BorderLayout.CENTER);
        add(createImageComponent(content.getImage()), BorderLayout.EAST);
        doSetExpanded(false);
    }

    private Component createLinkComponent(
            ContextDescriptor cd,
            String url,
            Component body
    ) {
        // Both link variants report clicks through this one reporter under the home screen
        // category.
        AnalyticsReporter reporter = new AnalyticsReporter(cd, AnalyticEvent.GENERAL, "tos:homescreen");
        if (!Util.isEmpty(url)) {
            BlueLinkLabel linkLabel = UIName.set(new BlueLinkLabel(FeaturedContentView.READ_MORE),
                    "FeaturedContentView.6");
            linkLabel.addActionListener(ae -> {
                Browser.openURL(url);
                reporter.report("general", "home screen", "featured", "read more");
            });
            return linkLabel;
        } else {
            BlueLinkLabel viewLabel = UIName.set(new BlueLinkLabel(FeaturedContentView.SHOW_MORE),
                    "FeaturedContentView.3");
            // The caption follows the flag through a change listener, so it stays correct even
            // when the state is changed from outside, such as a collapse on slide change.
            addChangeListener(e -> viewLabel.setText(isExpanded() ? SHOW_LESS : SHOW_MORE));
            viewLabel.addActionListener(ae -> {
                // The reported action is chosen from the state before the flip: a collapsed card
                // reports "show more", then expands.
                boolean expanded = isExpanded();
                reporter.report(
                        "general", "home screen",
                        "featured", expanded ? "show less" : "show more"
                );
                setExpanded(!expanded);
            });

            body.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    // Only while collapsed does the toggle appear, and only if the body's
                    // preferred height exceeds its current height plus the toggle's own height;
                    // example: preferred 120, actual 80, toggle 16 gives 120 > 96, so it shows.
                    // While expanded, visibility is left alone so the user can still collapse.
                    if (!isExpanded()) {
                        viewLabel.setVisible(body.getPreferredSize().height >
                                body.getSize().height + viewLabel.getPreferredSize().height);
                    }
                }
            });
            return viewLabel;
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        // Unchanged values return early, so listeners fire only on a real transition.
        if (this.expanded == expanded) {
            return;
        }
        this.expanded = expanded;
        doSetExpanded(expanded);
        fireStateChanged();
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        // Uses the listener list inherited from the Swing component, the same one fireStateChanged
        // reads.
        listenerList.add(ChangeListener.class, listener);
    }

    private void doSetExpanded(boolean expanded) {
        setLayoutSizeSchemeGetter(expanded ? EXPANDED_GETTER : NORMAL_GETTER);
    }

    private void fireStateChanged() {
        // The event is created lazily, only when at least one listener exists, and then shared by
        // all of them.
        ChangeEvent event = null;
        for (ChangeListener listener : listenerList.getListeners(ChangeListener.class)) {
            if (event == null) {
                event = new ChangeEvent(this);
            }
            listener.stateChanged(event);
        }
    }

    private static Component createBodyComponent(String body) {
        MultilineLabelPane bodyComponent = UIName.set(new MultilineLabelPane(),
                "FeaturedContentView.7");
        bodyComponent.setContentType("text/html");
        bodyComponent.setAutoFitWidth(true);
        bodyComponent.setText(body);
        // A zero minimum size lets the layout shrink the body below its preferred height; that
        // clipping is what makes ShadowLayerUI draw and the toggle appear.
        bodyComponent.setMinimumSize(new Dimension(0, 0));
        return UIName.set(
                new JLayer<>(
                        bodyComponent,
                        new ShadowLayerUI(6f, (ResourceGetter) SHADOW_COLOR_GETTER)
                ),
                "FeaturedContentView.8"
        );
    }

    private static Component createTitleLabel(String title) {
        MultilineLabel titleLabel = UIName.set(new MultilineLabel(title), "FeaturedContentView.2");
        titleLabel.setFontSettings(new FontSettings(FontSize.REGULAR, FontStyle.BOLD));
        // Adds a small gap below the title, sized in font units.
        titleLabel.setBorder(new SeahorseEmptyBorder(0f, 0f, .4f, 0f));
        return titleLabel;
    }

    private static Component createImageComponent(byte[] image) {
        JPanel panel = UIName.set(
                new JPanel(
                        new VerticalLineLayout(
                                0, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.RIGHT
                        )
                ),
                "FeaturedContentView.4"
        );
        // Without an image the empty panel is still placed on the east side, so the layout shape
        // stays the same.
        if (image != null) {
            JLabel imageLabel = UIName.set(new JLabel(new FeaturedImageIcon(image)),
                    "FeaturedContentView.5");
            imageLabel.setBorder(BorderFactory.createEmptyBorder());
            panel.add(imageLabel);
        }
        return panel;
    }

}
