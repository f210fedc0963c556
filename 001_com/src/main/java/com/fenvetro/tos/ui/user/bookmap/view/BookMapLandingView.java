/*
 * Builds a scrollable Swing landing panel that promotes a chart feature. The panel holds a header,
 * three feature columns, a learning-center link row, a grid of instruments with a "try" button
 * each, and a footer showing system requirements, a memory-usage link and a note. The constructor
 * creates the model with the view as its listener, builds every component, and only then calls
 * model.init(). After that, the two listener callbacks fill the model-dependent parts in place.
 * Picking a demo instrument is handed to the consumer given at construction, and the
 * learning-center link reports to an analytics reporter looked up from the context descriptor.
 */
package com.fenvetro.tos.ui.user.bookmap.view;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.SingleComponentInCenterLayout;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.link.BlueLinkLabel;
import com.fenvetro.tos.ui.controls.link.LinkLabel;
import com.fenvetro.tos.ui.controls.link.URLLinkLabel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseGridLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.bookmap.analytics.BookMapAnalyticsAction;
import com.fenvetro.tos.ui.user.bookmap.analytics.BookMapAnalyticsReporter;
import com.fenvetro.tos.ui.user.bookmap.memory.BookMapMemoryAction;
import com.fenvetro.tos.ui.user.bookmap.memory.BookMapMemorySettings;
import com.fenvetro.tos.ui.user.bookmap.model.BookMapLandingViewModel;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapUtils;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.TruncatedValueTooltip;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.FutureUtil;
import com.dxfeed.ipf.InstrumentProfile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The panel is both the visual container and the model's listener, so the model drives its updates
 * through parametersChanged and profilesChanged.
 */
public class BookMapLandingView extends CustomPanel implements BookMapLandingViewModel.Listener {
    private static final String HEADER_TOP = LocalizerHook.getString_u(
        "userbase.bookmap.view.BookMapLandingView.HeaderTop", "A new chart that displays market liquidity");
    private static final String HEADER_BOTTOM = LocalizerHook.getString_u(
        "userbase.bookmap.view.BookMapLandingView.HeaderBottom", "See what candlesticks are hiding");

    private static final String FEATURE_1_TITLE = LocalizerHook.getString_u(
        "userbase.bookmap.view.BookMapLandingView.Feature1Title", "Visualization");
    private static final String FEATURE_1_TEXT = LocalizerHook.getString_u(
        "userbase.bookmap.view.BookMapLandingView.Feature1Text",
        "Follow the Order Flow & the evolution of the market depth with ease. " +
            "With Bookmap’s heatmap nothing is hidden.");
    private static final String FEATURE_2_TITLE = LocalizerHook.getString_u(
        "userbase.bookmap.view.BookMapLandingView.Feature2Title", "Transparency");
    private static final String FEATURE_2_TEXT = LocalizerHook.getString_u(
        "userbase.bookmap.view.BookMapLandingView.Feature2Text",
        "Access precise volume data and identify which side is in control by using Bookmap’s volume bubbles.");
    private static final String FEATURE_3_TITLE = LocalizerHook.getString_u(
        "userbase.bookmap.view.BookMapLandingView.Feature3Title", "Insights");
    private static final String FEATURE_3_TEXT = LocalizerHook.getString_u(
        "userbase.bookmap.view.BookMapLandingView.Feature3Text",
            "Identify market trends & hidden price patterns with high precision. " +
            "Validate your trading decision with an additional suite of proprietary order flow indicators.");

    private static final String TLC_LINK_1 = LocalizerHook.getString_u(
        "userbase.bookmap.view.BookMapLandingView.TlcLink1", "Visit ");
    private static final String TLC_LINK_2 = LocalizerHook.getString_u(
        "userbase.bookmap.view.BookMapLandingView.TlcLink2", "Learning Center");
    private static final String TLC_LINK_3 = LocalizerHook.getString_u(
        "userbase.bookmap.view.BookMapLandingView.TlcLink3", " for feature details.");

    private static final String TRY_DEMO = LocalizerHook.getString_u(
        "userbase.bookmap.view.BookMapLandingView.TryForFree", "Try for free");

    private static final String SYSTEM_REQUIREMENTS_TITLE = LocalizerHook.getString_u(
        "userbase.bookmap.view.BookMapLandingView.SystemRequirementsTitle", "System requirements: ");
    private static final String ADJUST_MEMORY_USAGE = LocalizerHook.getString_u(
        "userbase.bookmap.view.BookMapLandingView.AdjustMemoryUsage", "Adjust memory usage");

    /**
     * All "try" buttons share one fixed size scheme, so they stay the same size whatever the
     * surrounding button scheme.
     */
    private static final FixedResourceGetter<ButtonSizeScheme> BUTTON_SIZE_GETTER =
        new FixedResourceGetter<>(new ButtonSizeSchemeImpl(8.5f));
    /**
     * Width in font sizes. It is used both as the layout width of the centered column and,
     * converted to pixels, as the width cap in createSystemRequirementsPanel, so changing it moves
     * both.
     */
    private static final float MAIN_PANEL_WIDTH = 75f;
    private static final float GAP_FOR_SCROLLING = 2f; // in font sizes;
    private static final float MEMORY_USAGE_PANEL_GAP = 2f; // in font sizes;

    /**
     * Upper bound on instrument grid columns; profilesChanged drops to one column when there is at
     * most one profile.
     */
    private static final int GRID_COLUMNS = 2;

    /**
     * Only a width is given (null height), so the height of panels using this getter is left open.
     */
    private static final SimpleLayoutSizeSchemeGetter MAIN_PANEL_SIZE_GETTER =
        new SimpleLayoutSizeSchemeGetter(MAIN_PANEL_WIDTH, null);
    private static final SimpleLayoutSizeSchemeGetter FEATURE_PANEL_SIZE_GETTER =
        new SimpleLayoutSizeSchemeGetter(23f, null);

    /**
     * Unlike the other getters, instrument cells get both a width and a height, so every cell in
     * the grid has the same size scheme.
     */
    private static final SimpleLayoutSizeSchemeGetter INSTRUMENT_PANEL_SIZE_GETTER =
        new SimpleLayoutSizeSchemeGetter(36.5f, 3.6f);
    private static final SimpleLayoutSizeSchemeGetter INSTRUMENT_LABELS_SIZE_GETTER =
        new SimpleLayoutSizeSchemeGetter(25f, null);

    /**
     * Package-private, unlike the other constants; it sets the background of each instrument cell.
     */
    static final SimpleBackgroundPanelResourceGetter SYMBOL_PANEL_COLOR_GETTER =
        new SimpleBackgroundPanelResourceGetter(ColorKey.D_141, ColorKey.B_212);
    /**
     * Foreground scheme shared by every secondary text label: link-row text, descriptions, system
     * requirements and the note.
     */
    private static final ResourceGetter<ComponentColorScheme> SECOND_LABEL =
            new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_206);

    private final BookMapLandingViewModel model;
    private final Consumer<InstrumentProfile> onDemoProfileSelect;

    /**
     * Created with an empty URL; parametersChanged sets the real one on every call.
     */
    private final URLLinkLabel linkLabel;
    /**
     * Stays empty until profilesChanged replaces its whole content with a freshly built instrument
     * grid.
     */
    private final JPanel gridPanel = UIName.set(new JPanel(new BorderLayout()), "BookMapLandingView.2");
    private final CustomLabel systemRequirementsLabel = UIName.set(new CustomLabel(), "BookMapLandingView.3");
    private final MultilineLabel noteLabel = UIName.set(new MultilineLabel(), "BookMapLandingView.4");
    private final LinkLabel memoryLink;

    /**
     * These two are not final because the builder methods called from createContent assign them;
     * parametersChanged dereferences both, so it must not run before createContent.
     */
    private JPanel tlcLinkPanel;
    private JPanel memoryUsagePanel;

    public BookMapLandingView(@NotNull ContextDescriptor cd,
        @NotNull Consumer<InstrumentProfile> onDemoProfileSelect)
    {
        // The model receives this view before any component exists. The model's init is deferred
        // to the end of the constructor, so any callback it triggers finds the panels built.
        model = new BookMapLandingViewModel(cd, this);
        this.onDemoProfileSelect = onDemoProfileSelect;

        // Must exist before createContent, because createTlcLinkPanel adds this label to the link
        // row.
        linkLabel = UIName.set(createTlcLink(cd), "BookMapLandingView.1");
        // The action is both the click listener of the link and registers the link as a dependent
        // component. The link must exist before createContent, because createFooter adds it to
        // memoryUsagePanel.
        BookMapMemoryAction memoryAction = new BookMapMemoryAction(ADJUST_MEMORY_USAGE, cd, this);
        memoryLink = UIName.set(new MemoryLink(), "BookMapLandingView.29");
        memoryLink.addActionListener(memoryAction);
        memoryAction.addDependentComponent(memoryLink);

        // Building happens before model.init; with the reverse order, parametersChanged would hit
        // a null tlcLinkPanel or memoryUsagePanel.
        createContent();
        model.init();
    }

    @NotNull
    public BookMapLandingViewModel getModel() {
        return model;
    }

    @Override
    public void parametersChanged() {
        // Visibility and content are refreshed together on every call. The URL is rebuilt from the
        // fixed prefix plus the model's page URL, so repeated calls overwrite rather than
        // accumulate.
        tlcLinkPanel.setVisible(model.isTlcPageAvailable());
        linkLabel.setUrl("internal/detached://" + model.getTlcPageUrl());

        // Hiding memoryUsagePanel hides the system requirements and the memory link as one unit.
        memoryUsagePanel.setVisible(model.isSystemRequirementsAvailable());
        systemRequirementsLabel.setText(model.getSystemRequirements());

        noteLabel.setVisible(model.isNoteAvailable());
        noteLabel.setText(model.getNote());
    }

    @Override
    public void profilesChanged(@NotNull List<InstrumentProfile> profiles) {
        // Every call builds a new wrapper and grid from scratch; nothing from the previous profile
        // list is reused.
        CustomPanel wrapper = UIName.set(
            new CustomPanel(new SeahorseVerticalLineLayout(0f, VerticalLineLayout.VAlign.TOP,
                VerticalLineLayout.HAlign.CENTER)), "BookMapLandingView.23");

        // Rows are the ceiling of size / GRID_COLUMNS. For 5 profiles: 5/2 = 2, remainder 1, so 3
        // rows and 2 columns. For 1 profile: 0, remainder 1, so 1 row and 1 column. An empty list
        // gives 0 rows, 1 column and no cells.
        int rows = profiles.size() / GRID_COLUMNS;
        rows = profiles.size() % GRID_COLUMNS > 0 ? rows + 1 : rows;
        int columns = profiles.size() > 1 ? GRID_COLUMNS : 1;

        CustomPanel panel = UIName.set(
            new CustomPanel(new SeahorseGridLayout(rows, columns, 2f, 2f)),
            "BookMapLandingView.24");
        wrapper.add(panel);

        // Cells are added in list order, so the grid fills row by row following the model's
        // ordering.
        profiles.forEach(p -> panel.add(createInstrumentPanel(p)));

        wrapper.setBorder(new SeahorseEmptyBorder(3.7f, 0f, 0f, 0f));
        // Clearing first makes the new wrapper replace the old grid instead of stacking a second
        // one in the BorderLayout center.
        gridPanel.removeAll();
        gridPanel.add(wrapper, BorderLayout.CENTER);

        Util.trueLayout(this);
    }

    /**
     * Layout tree: a scroll pane holds contentPanel. Its NORTH is the header plus a centered
     * fixed-width column (features, link row, instrument grid), and its SOUTH is the footer.
     */
    private void createContent() {
        setLayout(new BorderLayout());

        JPanel mainPanel = UIName.set(
            new JPanel(new SeahorseVerticalLineLayout(0f, VerticalLineLayout.VAlign.TOP,
                VerticalLineLayout.HAlign.ALL)), "BookMapLandingView.5");
        mainPanel.add(createHeader());
        // The wrapper centers the width-limited column horizontally, so wider viewports get equal
        // side margins.
        JPanel wrapperPanel = UIName.set(new JPanel(new SingleComponentInCenterLayout()), "BookMapLandingView.6");
        CustomPanel centerPanel = UIName.set(
            new CustomPanel(new SeahorseVerticalLineLayout(0f, VerticalLineLayout.VAlign.TOP,
                VerticalLineLayout.HAlign.ALL)), "BookMapLandingView.7");
        centerPanel.setLayoutSizeSchemeGetter(MAIN_PANEL_SIZE_GETTER);
        wrapperPanel.add(centerPanel);
        mainPanel.add(wrapperPanel);

        // The side padding keeps the column off the scroll-pane edges; the footer uses the same
        // GAP_FOR_SCROLLING, so both stay aligned.
        wrapperPanel.setBorder(new SeahorseEmptyBorder(0f, GAP_FOR_SCROLLING, 0f, GAP_FOR_SCROLLING));

        centerPanel.add(createFeatureGrid());
        // The assignment inside the call stores the row for parametersChanged to toggle later.
        centerPanel.add(tlcLinkPanel = createTlcLinkPanel());

        // Added while still empty, so later grid swaps change only gridPanel's children and not
        // the column's order.
        centerPanel.add(gridPanel);

        JPanel contentPanel = UIName.set(new JPanel(new BorderLayout()), "BookMapLandingView.8");
        contentPanel.add(mainPanel, BorderLayout.NORTH);
        contentPanel.add(createFooter(), BorderLayout.SOUTH);

        add(UIName.set(new JScrollPane(contentPanel), "BookMapLandingView.9"), BorderLayout.CENTER);
    }

    /**
     * Mirrors the column structure of createContent: a centering wrapper around a MAIN_PANEL_WIDTH
     * column, here with memoryUsagePanel above noteLabel.
     */
    private JPanel createFooter() {
        JPanel wrapperPanel = UIName.set(new JPanel(new SingleComponentInCenterLayout()), "BookMapLandingView.10");
        wrapperPanel.setBorder(new SeahorseEmptyBorder(3f, GAP_FOR_SCROLLING, 0f, GAP_FOR_SCROLLING));
        CustomPanel mainPanel = UIName.set(
                new CustomPanel(new SeahorseVerticalLineLayout(0.4f, VerticalLineLayout.VAlign.TOP,
                    VerticalLineLayout.HAlign.ALL)), "BookMapLandingView.11");
        mainPanel.setLayoutSizeSchemeGetter(MAIN_PANEL_SIZE_GETTER);
        mainPanel.setBorder(new SeahorseEmptyBorder(0f, 0f, 3f, 0f));

        // The title and the value share one flow row. The bold title is top-aligned so it stays
        // level with the first line of a value that wraps or is tall.
        JPanel systemRequirementsPanel = UIName.set(createSystemRequirementsPanel(), "BookMapLandingView.30");
        CustomLabel systemRequirementsTitleLabel = createSecondLabel(SYSTEM_REQUIREMENTS_TITLE);
        systemRequirementsTitleLabel.setVerticalAlignment(SwingConstants.TOP);
        systemRequirementsTitleLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        systemRequirementsPanel.add(systemRequirementsTitleLabel);
        systemRequirementsPanel.add(systemRequirementsLabel);
        systemRequirementsLabel.setColorSchemeGetter(SECOND_LABEL);
        // The tooltip helper is built only for its effect on the label; the instance itself is not
        // kept.
        new TruncatedValueTooltip(systemRequirementsLabel);

        noteLabel.setComponentColorSchemeGetter(SECOND_LABEL);

        // The requirements panel and memory link sit side by side with MEMORY_USAGE_PANEL_GAP
        // between them. That same gap is subtracted in createSystemRequirementsPanel's width cap,
        // so the two must stay equal.
        memoryUsagePanel = UIName.set(
            new JPanel(new SeahorseHorizontalLineLayout(MEMORY_USAGE_PANEL_GAP)), "BookMapLandingView.31");
        memoryUsagePanel.add(systemRequirementsPanel);
        memoryUsagePanel.add(memoryLink);
        mainPanel.add(memoryUsagePanel);
        mainPanel.add(noteLabel);

        wrapperPanel.add(mainPanel);

        return wrapperPanel;
    }

    @NotNull
    private CustomPanel createSystemRequirementsPanel() {
        return new CustomPanel(createSeahorseOneLineFlowLayout(true, 0f, false)) {
            // keeps the panel within the main panel width, leaving room for the memory link
            @Override
            public Dimension getPreferredSize() {
                // The cap is computed at each size query from the current look-and-feel's font
                // scale. Example: if 75 font sizes convert to 900 px, the gap to 24 px and the
                // link is 150 px wide, the cap is 900 - 24 - 150 = 726. A preferred width of 800
                // is then cut to 726; with the link hidden the cap is 900. Math.max stops the cap
                // going below zero.
                Dimension preferredSize = super.getPreferredSize();
                SeahorseLookAndFeel laf = LAFUtil.getCurrent(memoryUsagePanel);
                FontSizeResolver resolver = laf.getFontSizeResolver();
                int maxWidth = resolver.convertFontSizeToPixels(MAIN_PANEL_WIDTH);
                if (memoryLink.isVisible()) {
                    int gap = resolver.convertFontSizeToPixels(MEMORY_USAGE_PANEL_GAP);
                    maxWidth = Math.max(0, maxWidth - gap - memoryLink.getPreferredSize().width);
                }
                if (preferredSize.width > maxWidth)
                    preferredSize.width = maxWidth;
                return preferredSize;
            }
        };
    }

    /**
     * The two secondary labels around the link form one sentence on a single left-aligned line
     * with no gap, so the spacing comes from the localized text itself.
     */
    private JPanel createTlcLinkPanel() {
        CustomPanel panel = UIName.set(
            new CustomPanel(new SeahorseHorizontalLineLayout(0f, HorizontalAlign.LEFT)), "BookMapLandingView.12");
        panel.add(createSecondLabel(TLC_LINK_1));
        panel.add(linkLabel);
        panel.add(createSecondLabel(TLC_LINK_3));
        return panel;
    }

    @NotNull
    private static URLLinkLabel createTlcLink(@NotNull ContextDescriptor cd) {
        // The URL starts empty and is set later by parametersChanged.
        return new URLLinkLabel(TLC_LINK_2, "") {
            @Override
            protected void openURL() {
                // Opening goes first, then the landing-help event is reported only if a reporter
                // is found for this context; with no reporter, the link still opens.
                super.openURL();
                BookMapAnalyticsReporter.lookup(cd).ifPresent(BookMapAnalyticsReporter::helpOnLandingOpened);
            }
        };
    }

    /**
     * Each call makes a new label, so the same UI name ends up on several components.
     */
    private static CustomLabel createSecondLabel(String text) {
        CustomLabel label = UIName.set(new CustomLabel(text), "BookMapLandingView.13");
        label.setColorSchemeGetter(SECOND_LABEL);
        return label;
    }

    /**
     * One row of three equal cells with a 3.5 font-size horizontal gap. The wrapper's border adds
     * 3 font sizes of space above and below the row.
     */
    private static JPanel createFeatureGrid() {
        CustomPanel panel = UIName.set(new CustomPanel(new SeahorseGridLayout(1, 3, 3.5f, 0f)), "BookMapLandingView.14");
        panel.add(getFeaturePanel(FEATURE_1_TITLE, FEATURE_1_TEXT));
        panel.add(getFeaturePanel(FEATURE_2_TITLE, FEATURE_2_TEXT));
        panel.add(getFeaturePanel(FEATURE_3_TITLE, FEATURE_3_TEXT));
        JPanel wrapper = UIName.set(new JPanel(new BorderLayout()), "BookMapLandingView.15");
        wrapper.setBorder(new SeahorseEmptyBorder(3f, 0f, 3f, 0f));
        wrapper.add(panel, BorderLayout.CENTER);
        return wrapper;
    }

    /**
     * Each feature cell is a fixed-width column: a bold centered title over wrapped body text.
     */
    private static CustomPanel getFeaturePanel(String title, String text) {
        CustomPanel panel = UIName.set(
            new CustomPanel(new SeahorseVerticalLineLayout(0.7f, VerticalLineLayout.VAlign.TOP,
                VerticalLineLayout.HAlign.ALL)), "BookMapLandingView.16");
        panel.setLayoutSizeSchemeGetter(FEATURE_PANEL_SIZE_GETTER);
        CustomLabel titleLabel = UIName.set(new CustomLabel(title), "BookMapLandingView.17");
        titleLabel.setFontSettings(BookMapUtils.BIG_AND_BOLD_FONT_SETTINGS);
        JPanel titlePanel = UIName.set(
            new JPanel(new SeahorseHorizontalLineLayout(0f, HorizontalAlign.CENTER)), "BookMapLandingView.18");
        titlePanel.add(titleLabel);
        panel.add(titlePanel);
        panel.add(UIName.set(new MultilineLabel(text), "BookMapLandingView.19"));
        return panel;
    }

    /**
     * The header is the only piece placed outside the centered width-limited column, so it spans
     * the full content width.
     */
    private static JPanel createHeader() {
        JPanel panel = UIName.set(new BookMapLandingHeader(), "BookMapLandingView.20");
        panel.setBorder(new SeahorseEmptyBorder(3.5f, 0f, 4.4f, 0f));
        CustomLabel topLabel = UIName.set(new CustomLabel(HEADER_TOP), "BookMapLandingView.21");
        topLabel.setFontSettings(FontSettings.EXTRA_BIG_FONT_SETTINGS.derive(FontStyle.BOLD));
        topLabel.setBorder(new SeahorseEmptyBorder(0f, 0f, 0.5f, 0f));
        panel.add(topLabel);
        panel.add(UIName.set(new JLabel(HEADER_BOTTOM), "BookMapLandingView.22"));
        return panel;
    }

    /**
     * A cell is a left-aligned flow of a labels block (bold symbol over the secondary description)
     * followed by the "try" button. The button's listener captures this profile, so a click passes
     * exactly that instrument to onDemoProfileSelect.
     */
    private JComponent createInstrumentPanel(InstrumentProfile profile) {
        CustomPanel panel = UIName.set(
            new CustomPanel(createSeahorseOneLineFlowLayout(false, 1f, true)), "BookMapLandingView.25");
        panel.setColorSchemeGetter(SYMBOL_PANEL_COLOR_GETTER);
        panel.setLayoutSizeSchemeGetter(INSTRUMENT_PANEL_SIZE_GETTER);
        CustomPanel labelsPanel = UIName.set(
            new CustomPanel(createSeahorseOneLineFlowLayout(true, 1f, true)), "BookMapLandingView.26");
        labelsPanel.setLayoutSizeSchemeGetter(INSTRUMENT_LABELS_SIZE_GETTER);
        CustomLabel symbolLabel = UIName.set(
            new CustomLabel(FutureUtil.dropDefaultNamespace(profile.getSymbol())), "BookMapLandingView.27");
        symbolLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);

        labelsPanel.add(symbolLabel);
        CustomLabel descriptionLabel = createSecondLabel(profile.getDescription());
        // Long descriptions are cut to the fixed label width, and the tooltip helper is attached
        // here as well.
        new TruncatedValueTooltip(descriptionLabel);
        labelsPanel.add(descriptionLabel);

        panel.add(labelsPanel);

        GreenButton tryDemoButton =
            UIName.set(new GreenButton(TRY_DEMO), "BookMapLandingView.28");
        tryDemoButton.addActionListener(e -> onDemoProfileSelect.accept(profile));
        tryDemoButton.setSizeSchemeGetter(BUTTON_SIZE_GETTER);
        panel.add(tryDemoButton);

        return panel;
    }

    /**
     * Shared factory for one-line flow layouts aligned left; callers pick trimming, the horizontal
     * gap in font sizes, and whether container gaps are added.
     */
    private static LayoutManager createSeahorseOneLineFlowLayout(boolean trimComponents,
        float hgapFs, boolean addContainerGaps)
    {
        SeahorseOneLineFlowLayout layout = new SeahorseOneLineFlowLayout(
            OneLineFlowLayout.Align.LEFT, false, trimComponents, hgapFs, 0f);
        layout.setAddContainerGaps(addContainerGaps);
        return layout;
    }

    /**
     * The memory link doubles as an analytics action. It reports only when the context is a
     * BookMapMemorySettings; any other context, including null, reports nothing.
     */
    private static final class MemoryLink extends BlueLinkLabel implements BookMapAnalyticsAction {
        MemoryLink() {
            super(ADJUST_MEMORY_USAGE);
        }

        @Override
        public void perform(@NotNull BookMapAnalyticsReporter reporter, @Nullable Object context) {
            if (context instanceof BookMapMemorySettings) {
                reporter.memorySettingsOnLandingOpened((BookMapMemorySettings) context);
            }
        }
    }
}
