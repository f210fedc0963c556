/*
 * Shows the "What Drives the Stock" content for one TrefisModel and switches between two
 * CardLayout cards: the content and a centered status label. The content is one MigLayout row. On
 * the left is a horizontally scrollable central panel holding the price panel, the Sankey chart
 * and the disclosure text, under a static header with a formatter selector. On the right is a
 * division info panel taking 40% of the width. The model's state listener picks the card: any
 * state other than READY shows its text in the label, while READY sets the header to "Divisions
 * of" plus the symbol and shows the content. Loading and storing configuration reach only the
 * Sankey chart, and the formatter choice is kept in step with the model in both directions.
 */
package com.fenvetro.tos.ui.user.trefis;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.modernui.panel.ScrollableCustomPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.InnerStaticSection;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleComponentResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.trefis.interactivechart.formatter.ValueFormatter;
import com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.DivisionInfoPanel;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModel;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModelStateListener;
import com.fenvetro.tos.ui.user.trefis.pricepanel.TrefisPricePanel;
import com.fenvetro.tos.ui.user.trefis.sankeychart.NameTextColor;
import com.fenvetro.tos.ui.user.trefis.sankeychart.SankeyChartPanel;
import com.fenvetro.tos.ui.user.trefis.sankeychart.SankeyChartParams;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

@NonNls
public class TrefisPanel
    extends JPanel
    implements Configurable {

    public static final String INFOLABEL_TEXT = LocalizerHook.getString_u(
        "userbase.fundamentals.section.TrefisDisclosureStatement.InfoText",
        "Trefis information/estimates provided by Insight Guru, a separate and unaffiliated firm. Stock prices are " +
        "impacted by numerous factors and estimates of prices in the future are not guaranteed.\n" +
        "The information presented on this page is for informational and educational purposes only. " +
        "Any data or other content presented is not an investment recommendation or advice and should not be " +
        "relied upon in making the decision to buy or sell a security or pursue a particular investment strategy."
    );

    /**
     * Used only by the disclosure label. The raw cast lets the getter be typed as a ResourceGetter
     * of ComponentColorScheme.
     */
    public static final ResourceGetter<ComponentColorScheme> DISCLOSURE_COLOR_SCHEME_GETTER =
        (ResourceGetter) new SimpleComponentResourceGetter(ColorKey.D_135, ColorKey.D_101, ColorKey.B_208, ColorKey.B_201);
    /**
     * These gaps and sizes are in font-size units. The look-and-feel converts them to pixels, so
     * they scale with the font setting.
     */
    private static final float H_FS_GAP = 1.5f;
    private static final float RIGHT_WARNING_FS_GAP = 3f;
    private static final float FS_TOP_INSET = 1.0F;
    private static final float FS_TREFIS_PANEL_MIN_WIDTH = 50f;
    private static final float FS_DESCRIPTION_PANEL_MIN_SIZE = 28f;
    private static final float SANKEY_CHART_MIN_FS_HEIGHT = 10f;
    private static final float INFO_LABEL_FS_INSET = 1.25f;

    /**
     * Gives the chart a size of 0 by SANKEY_CHART_MIN_FS_HEIGHT font units, with the first scheme
     * argument left null. The central panel's scheme below sets only a width of
     * FS_TREFIS_PANEL_MIN_WIDTH.
     */
    private static final ResourceGetter<LayoutSizeScheme> SANKEY_CHART_SIZE_SCHEME_GETTER = new FixedResourceGetter<>(
        new LayoutSizeSchemeImpl(
            null,
            new FontSizeDimension(0f, SANKEY_CHART_MIN_FS_HEIGHT)
        )
    );
    private static final ResourceGetter<LayoutSizeScheme> CENTRAL_PANEL_SIZE_SCHEME_GETTER = new FixedResourceGetter<>(
        new LayoutSizeSchemeImpl(new FontSizeDimension(FS_TREFIS_PANEL_MIN_WIDTH, null))
    );

    public static final String DIVISIONS_OF = LocalizerHook.getString_u(
            "userbase.trefis.ModelStateListener.DivisionsOf", "Divisions of %s");

    private final ContextDescriptor cd;
    private final SankeyChartPanel sankeyChartPanel;
    private final StaticSection staticHeader;

    /**
     * Field initializers run after super(new CardLayout()) returns, so getLayout() here returns
     * that CardLayout and the cast succeeds.
     */
    private final CardLayout mainPanelCardLayout = (CardLayout) getLayout();
    private final JLabel statusLabel;

    private final SankeyChartParams sankeyChartParams;

    /**
     * The constant names double as the card names passed to add and to CardLayout.show.
     */
    private enum MainContentPanelMode {
        CONTENT, INFO
    }

    public TrefisPanel(TrefisModel trefisModel) {
        super(new CardLayout());
        cd = trefisModel.getContextDescriptor();
        trefisModel.addStateListener(new ModelStateListener());

        // One params object is shared by the price panel and the chart, and updateUI refreshes its
        // look-and-feel.
        sankeyChartParams = new SankeyChartParams(LAFUtil.getCurrent(this));

        ScrollableCustomPanel centralPanel = UIName.set(new ScrollableCustomPanel(
                new BorderLayout(), true, false),
            "TrefisPanel.5");
        centralPanel.setLayoutSizeSchemeGetter(CENTRAL_PANEL_SIZE_SCHEME_GETTER);
        centralPanel.setBorder(new SeahorseEmptyBorder(FS_TOP_INSET, 0, 0, 0));

        TrefisPricePanel trefisPricePanel = UIName.set(new TrefisPricePanel(trefisModel, sankeyChartParams),
                "TrefisPanel.8");
        centralPanel.add(trefisPricePanel, BorderLayout.BEFORE_LINE_BEGINS);
        sankeyChartPanel = UIName.set(new SankeyChartPanel(trefisModel, sankeyChartParams), "TrefisPanel.7");
        sankeyChartPanel.setLayoutSizeSchemeGetter(SANKEY_CHART_SIZE_SCHEME_GETTER);

        centralPanel.add(sankeyChartPanel, BorderLayout.CENTER);
        centralPanel.add(createWarningLabel(), BorderLayout.SOUTH);
        JPanel driversPanel = createDivisionInfoPanel(trefisModel);
        // Must be assigned before createCentralScrollPanelWithHeader, which reads the staticHeader
        // field. Otherwise a null header would be added to NORTH.
        staticHeader = createStaticHeader(trefisModel);

        MigLayout layout = new MigLayout("nocache, ins 0, gap 0, fill");
        JPanel mainContentPanel = UIName.set(new JPanel(layout), "TrefisPanel.10");
        // "w 100%-40%" gives the central column whatever the drivers panel's 40% leaves. "wmin 0"
        // lets it shrink to nothing, and "h 100%!" pins both columns to the full height. The
        // drivers panel cannot go narrower than getDescriptionPanelMinSize.
        mainContentPanel.add(createCentralScrollPanelWithHeader(centralPanel),
            "w 100%-40%, wmin 0, h 100%!");
        mainContentPanel.add(driversPanel,
            "w 40%, wmin " + getDescriptionPanelMinSize(this) + "px, h 100%!");
        // Only the height counts here, and the layout decides the width. For example, an initial
        // height of 500 px gives a preferred height of 600 px.
        mainContentPanel.setPreferredSize(new Dimension(0, (int) (1.2 * TrefisMainPanel.getInitialHeight(this))));

        statusLabel = createInfoLabel();
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setVerticalAlignment(SwingConstants.TOP);
        statusLabel.setBorder(new SeahorseEmptyBorder(INFO_LABEL_FS_INSET));

        add(mainContentPanel, MainContentPanelMode.CONTENT.name());
        add(statusLabel, MainContentPanelMode.INFO.name());

        // Starts on the INFO card, whose label stays empty until the model reports a state.
        switchMainContentPanel(MainContentPanelMode.INFO);
    }

    private StaticSection createStaticHeader(TrefisModel trefisModel) {
        Component[] headerComponents = {getFormatterSelector(trefisModel)};
        DefaultTitlePanel staticHeaderPanel =
                UIName.set(new DefaultTitlePanel(headerComponents, null), "TrefisPanel.1");
        return UIName.set(new InnerStaticSection(staticHeaderPanel), "TrefisPanel.11");
    }

    protected JPanel createDivisionInfoPanel(TrefisModel trefisModel) {
        return UIName.set(new DivisionInfoPanel(trefisModel), "TrefisPanel.12");
    }

    /**
     * The central panel never scrolls vertically and scrolls horizontally only when needed. The
     * header sits outside the scroll pane, so it stays visible while the content scrolls.
     */
    private JPanel createCentralScrollPanelWithHeader(JPanel centralPanel) {
        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "TrefisPanel.4");
        JScrollPane centralScrollPane = UIName.set(
           new JScrollPane(centralPanel, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED),
            "TrefisPanel.6"
        );
        panel.add(centralScrollPane, BorderLayout.CENTER);
        panel.add(staticHeader, BorderLayout.NORTH);
        return panel;
    }

    /**
     * Converts FS_DESCRIPTION_PANEL_MIN_SIZE to pixels with owner's current look-and-feel. The
     * result is used as the drivers panel's minimum width.
     */
    public static int getDescriptionPanelMinSize(JComponent owner) {
        return LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(owner),
                FS_DESCRIPTION_PANEL_MIN_SIZE);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        sankeyChartPanel.loadConfiguration(node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        sankeyChartPanel.storeConfiguration(node);
    }

    private static JComponent createWarningLabel() {
        MultilineLabel label = UIName.set(new MultilineLabel(INFOLABEL_TEXT), "TrefisPanel.2");
        label.setBorder(new SeahorseEmptyBorder(H_FS_GAP, 3.75f, H_FS_GAP,
                RIGHT_WARNING_FS_GAP));
        label.setFontSettings(new FontSettings(FontSize.SMALL));
        label.setComponentColorSchemeGetter(DISCLOSURE_COLOR_SCHEME_GETTER);
        return label;
    }

    public void resetSanketChart() {
        sankeyChartPanel.reset();
    }

    /**
     * Keeps the selection in step both ways: choosing an item pushes it to the model. When the
     * model reports a formatter change, the selector shows the chart's formatter, not the value
     * passed to the listener.
     */
    private JComponent getFormatterSelector(TrefisModel trefisModel) {
        TrefisFormatterSelector formatterSelector = UIName.set(new TrefisFormatterSelector(),
                "TrefisPanel.9");
        formatterSelector.addActionListener(e -> trefisModel
                .setFormatterSelected((ValueFormatter) formatterSelector.getSelectedItem()));
        trefisModel.addFormatterListener(formatter -> formatterSelector
                .setSelectedItem(sankeyChartPanel.getFormatter()));
        return formatterSelector;
    }

    private static JLabel createInfoLabel() {
        CustomLabel label = UIName.set(new CustomLabel(), "TrefisPanel.3");
        label.setFontSettings(new FontSettings(FontStyle.BOLD));
        // Takes its colors from NameTextColor's getter for index 0.
        label.setColorSchemeGetter(NameTextColor.getComponentColorGetter(0));
        return label;
    }

    private void switchMainContentPanel(MainContentPanelMode mode) {
        mainPanelCardLayout.show(this, mode.name());
    }

    /**
     * JPanel's constructor calls updateUI before this class's fields are assigned, so
     * sankeyChartParams can still be null then. Later calls, such as on a theme change, refresh
     * the shared params before the components repaint.
     */
    @Override
    public void updateUI() {
        if (sankeyChartParams != null) {
            sankeyChartParams.setLaf(LAFUtil.getCurrent(this));
        }
        super.updateUI();
    }

    private class ModelStateListener implements TrefisModelStateListener {
        @Override
        public void stateChanged(TrefisModel.State newState) {
            // Every state other than READY shows that state's own text on the status card.
            if (newState != TrefisModel.State.READY) {
                statusLabel.setText(newState.getText());
                switchMainContentPanel(MainContentPanelMode.INFO);
            } else {
                String symbol = SymbolProperty.KEY.getValue(cd);
                // With the default English format, a symbol such as ABC gives "Divisions of ABC".
                // A null symbol clears the caption.
                String newCaptionText = symbol != null ? String.format(DIVISIONS_OF, symbol) : "";
                staticHeader.setText(newCaptionText);
                switchMainContentPanel(MainContentPanelMode.CONTENT);
            }
        }
    }
}
