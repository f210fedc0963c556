/*
 * Shows one personalized news item as a title with a toggle arrow to its left and, below the
 * title, a body and footer that are visible only while the item is expanded. The expanded flag is
 * the one piece of view state; setExpanded pushes it to the content block's visibility and to the
 * arrow's selected state. Both the arrow and a click on the title go through userToggledExpanded.
 * When the news or the time zone changes, updateContent rebuilds the body and footer as a whole,
 * and the rebuilt block takes its visibility from the current flag. setViewState and
 * copyPanelViewState carry the expanded flag from one panel to another.
 */
package com.fenvetro.tos.ui.user.news;

import com.fenvetro.tos.gui.widgets.ToggleArrowButton;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.TimeZoneManager;
import com.fenvetro.tos.ui.user.news.analytics.PNewsAnalyticsReporter;
import com.fenvetro.tos.ui.user.tface.NewsBodyTextPane;
import com.fenvetro.tos.ui.user.tface.PersonalizedNewsEntity;
import com.fenvetro.tos.ui.user.util.InvisibleScrollPane;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Panel representing a personalized news item.
 * The item may be expanded or collapsed. It can store expanded state.
 */
public class PNewsItemPanel extends CustomPanel {

    /**
     * Spacing factors shared by the borders and the arrow column width; they are read only while
     * the panel is being built.
     */
    private static final float TOP_INSET = 0.9f;
    private static final float BOTTOM_INSET = 0.8f;
    private static final float RIGHT_INSET = 2f;
    private static final float ARROW_TOP_INSET = 0.2f;
    private static final float ARROW_AREA_WIDTH = 2.5f;
    private static final float BODY_LABEL_TOP_INSET = 0.1f;
    private static final float FOOTER_TOP_INSET = 1.5f;
    private static final float FOOTER_BOTTOM_INSET = 0.4f;
    private static final float ARROW_H_INSET = 0.4f;

    /**
     * One getter, shared by every instance, supplies the title label's color scheme.
     */
    private static final ResourceGetter<ComponentColorScheme> TITLE_COLOR_SCHEME = new SimpleForegroundLabelResourceGetter(ColorKey.D_113, ColorKey.B_202);

    private final ContextDescriptor cd;
    private final PersonalizedNewsEntity entity;
    /**
     * Null when the item stands alone; when it is set, each expand or collapse toggle is reported
     * to analytics with both titles.
     */
    private final PersonalizedNewsEntity parentEntity;
    private final JPanel mainPanel;
    private final JToggleButton arrowButton;
    /**
     * The body-and-footer block currently inside mainPanel; setContent replaces it as a whole, and
     * it is non-null once the constructor has run, which setExpanded relies on.
     */
    private JComponent content;
    private boolean expanded;

    /**
     * Order matters here: expanded is stored before createArrowButton reads it for the arrow's
     * initial state, arrowButton is built before createArrowPanel adds it, and mainPanel exists
     * before fill adds the title and the first content block.
     */
    public PNewsItemPanel(ContextDescriptor cd, PersonalizedNewsEntity entity, PersonalizedNewsEntity parentEntity, boolean expanded) {
        this.cd = cd;
        this.entity = entity;
        this.parentEntity = parentEntity;
        this.expanded = expanded;
        arrowButton = createArrowButton();
        mainPanel = new JPanel(new BorderLayout());
        setLayout(new BorderLayout());
        add(createArrowPanel(), BorderLayout.WEST);
        add(mainPanel, BorderLayout.CENTER);
        fill();
        setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(0f, null));
        setBorder(new SeahorseEmptyBorder(TOP_INSET, 0f, BOTTOM_INSET, RIGHT_INSET));
    }

    private void fill() {
        mainPanel.add(createTitleLabel(), BorderLayout.NORTH);
        updateContent();
    }

    private JComponent createArrowPanel() {
        CustomPanel panel = new CustomPanel(new VerticalLineLayout(0, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.CENTER));
        panel.add(arrowButton, BorderLayout.NORTH);
        panel.setBorder(new SeahorseEmptyBorder(ARROW_TOP_INSET, 0f, 0f, 0f));
        panel.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(ARROW_AREA_WIDTH, null));
        return panel;
    }

    private JToggleButton createArrowButton() {
        JToggleButton button = new ToggleArrowButton();
        // Clicking the toggle flips its own selected state first; userToggledExpanded then flips
        // expanded and sets the same selected value again, so the two stay in step.
        button.addActionListener(e -> userToggledExpanded());
        button.setSelected(isExpanded());
        button.setBorder(new SeahorseEmptyBorder(0f, ARROW_H_INSET, 0f, ARROW_H_INSET));
        return button;
    }

    private MultilineLabel createTitleLabel() {
        MultilineLabel titleLabel = new MultilineLabel(entity.getTitle());
        titleLabel.setToolTipText(entity.getTitle());
        titleLabel.setFontSettings(new FontSettings(FontSize.BIG, FontStyle.BOLD));
        titleLabel.setComponentColorSchemeGetter(TITLE_COLOR_SCHEME);
        // A click anywhere on the title toggles the item the same way the arrow does, and the
        // arrow follows through setExpanded.
        titleLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                userToggledExpanded();
            }
        });
        return titleLabel;
    }

    /**
     * Example: a collapsed item that has a parent becomes expanded after one click and reports
     * true with the parent's title and this item's title; an item with a null parentEntity only
     * toggles.
     */
    private void userToggledExpanded() {
        setExpanded(!isExpanded());
        if (parentEntity != null) {
            PNewsAnalyticsReporter.get(cd).reportSimilarNewsExpand(isExpanded(), parentEntity.getTitle(), entity.getTitle());
        }
    }

    /**
     * Only pushes the flag to the content block and the arrow, without rebuilding anything, so
     * setViewState can call it cheaply.
     */
    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        content.setVisible(expanded);
        arrowButton.setSelected(expanded);
    }

    private boolean isExpanded() {
        return expanded;
    }

    private void updateContent() {
        setContent(buildContent());
    }

    /**
     * The previous block is removed before the new one is added, so mainPanel's CENTER holds a
     * single block; revalidate and repaint are needed because the component tree changes after the
     * panel may already be showing.
     */
    private void setContent(JComponent newContent) {
        if (content != null) {
            mainPanel.remove(content);
        }
        content = newContent;
        mainPanel.add(content, BorderLayout.CENTER);
        content.setVisible(isExpanded());
        mainPanel.revalidate();
        mainPanel.repaint();
    }

    private JComponent buildContent() {
        // This local shadows the content field; the field is assigned only in setContent.
        JPanel content = new JPanel(new BorderLayout());
        content.add(InvisibleScrollPane.wrap(createBodyLabel()), BorderLayout.CENTER);
        content.add(createFooterPanel(), BorderLayout.SOUTH);
        return content;
    }

    private JComponent createBodyLabel() {
        NewsBodyTextPane bodyLabel = new NewsBodyTextPane() {
            @Override
            protected void openURL(String url) {
                // The link is opened through the base implementation first and then reported
                // together with this item's title.
                super.openURL(url);
                PNewsAnalyticsReporter.get(cd).reportOpenExternalUrl(entity.getTitle(), url);
            }
        };
        bodyLabel.setNewsEntity(entity);
        bodyLabel.setAutoFitWidth(true);
        bodyLabel.setBorder(new SeahorseEmptyBorder(BODY_LABEL_TOP_INSET, 0f, 0f, 0f));
        return bodyLabel;
    }

    private JComponent createFooterPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        // The footer receives the time zone that is current at build time; timeZoneUpdated
        // rebuilds the block so the footer picks up a new zone.
        panel.add(new NewsFooter(entity, TimeZoneManager.getCurrentZoneId(cd)), BorderLayout.CENTER);
        panel.setBorder(new SeahorseEmptyBorder(FOOTER_TOP_INSET, 0f, FOOTER_BOTTOM_INSET, 0f));
        return panel;
    }

    /**
     * Set visual state defined in other {@code PNewsItemPanel}.
     * @param panel other view panel
     */
    public void setViewState(PNewsItemPanel panel) {
        setExpanded(panel.isExpanded());
    }

    /**
     * Rebuilds the body and footer from the same entity object; the title label created in fill is
     * not rebuilt.
     */
    public void newsUpdated() {
        updateContent();
    }

    public void timeZoneUpdated() {
        updateContent();
    }

    /**
     * Create a new panel, initialized with view state of another panel in possibly different context.
     * @param newCd {@code ContextDescriptor} of the new panel
     * @param panel panel to get view state from
     * @return new panel
     */
    public static PNewsItemPanel copyPanelViewState(ContextDescriptor newCd, PNewsItemPanel panel) {
        // The copy has no parent entity, so its toggles are not reported to analytics; it shares
        // the same entity object as the source panel.
        return new PNewsItemPanel(newCd, panel.entity, null, panel.expanded);
    }
}
