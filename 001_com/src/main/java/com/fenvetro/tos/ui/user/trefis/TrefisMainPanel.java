/*
 * Builds the company-profile content: a symbol selector on top and, below it, a scroll pane over a
 * split pane with two drop-down sections. One section is "What Drives the Stock", which wraps a
 * TrefisPanel. The other is an overview section. Both sections are fed by one TrefisModel built
 * over a copy of this panel's context. Symbol changes travel through SymbolProperty.KEY in that
 * context; this panel listens for them to refresh the title prefix, and loading or storing
 * configuration goes to the model. Static factories build a detached frame, applying saved
 * preferences and then an explicit symbol before the frame exists, and they flag the model when
 * the window closes.
 */
package com.fenvetro.tos.ui.user.trefis;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.sharedconfiguration.ShareConfigMenuItemBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.TrefisSharedConfigBuilder;
import com.fenvetro.tos.ui.user.centrals.quotes.QuotePriceType;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.config.actions.ShareConfigAction;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.plaf.MenuItemsProvider;
import com.fenvetro.tos.ui.user.qsheet.QSheetControls;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.tface.TraderInterfacePanel;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModel;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModelStateListener;
import com.fenvetro.tos.ui.user.trefis.overview.OverviewPanel;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.multisplit.MultiSplitPane;
import com.fenvetro.tos.ui.util.SymbolsTitlePrefix;
import com.fenvetro.tos.widgets.RubberScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TrefisMainPanel
        extends JPanel
        implements PropertyListener, Configurable {

    /**
     * Given in font-size units, not pixels. getInitialHeight converts it, and TrefisPanel also
     * uses it for its preferred height.
     */
    private static final float FS_INITIAL_TREFIS_HEIGHT = 40f;

    private static final String TITLE =
            LocalizerHook.getString_u("userbase.trefis.TrefisMainPanel.Title", "Company Profile");
    private static final String INFO_PANEL_TITLE =
            LocalizerHook.getString_u("userbase.trefis.TrefisMainPanel.InfoPanelTitle", "What Drives the Stock");

    private final ContextDescriptor cd;
    private final TrefisModel trefisModel;
    private final DescriptiveSymbolSelector symbolSelector;

    private final DropDownPanel mainDropDownPanel;
    /**
     * Written by the model state listener and true only while the state is READY. The lazy menu
     * reads it each time it builds its items, so the research item follows the state at the moment
     * the menu opens.
     */
    private boolean isInfoAvailable;

    /**
     * Order matters here. The title prefix and symbol key are bound on the incoming context before
     * it is copied into cd, and GADGET_IN_LEFT_PANEL is bound on cd before its value is set.
     */
    public TrefisMainPanel(ContextDescriptor context) {
        super(new BorderLayout());
        SymbolsTitlePrefix.bind(context);
        SymbolProperty.bindKeyAndGroup(context);
        cd = new ContextDescriptor(context);
        cd.bind(TraderInterfacePanel.GADGET_IN_LEFT_PANEL);
        TraderInterfacePanel.GADGET_IN_LEFT_PANEL.setValue(cd,
            GadgetType.COMPANY_PROFILE.getVisibleName());
        symbolSelector = UIName.set(new DescriptiveSymbolSelector(cd),
                "TrefisMainPanel.2");
        symbolSelector.setQuotePriceType(QuotePriceType.ALL);
        QSheetControls.addStandardComponents(cd, symbolSelector);

        GridBagConstraints gbcMain = new GridBagConstraints();
        gbcMain.gridy = 0;
        gbcMain.gridx = 0;
        gbcMain.fill = GridBagConstraints.HORIZONTAL;
        gbcMain.gridwidth = 2;
        add(symbolSelector, BorderLayout.NORTH);
        // The key is bound on cd before the listener is added, so propertyFired receives this
        // context's symbol changes. The model gets its own copy of cd, made after the binding.
        cd.bind(SymbolProperty.KEY);
        cd.addListener(SymbolProperty.KEY, this);
        trefisModel = new TrefisModel(new ContextDescriptor(cd));

        // Every state change re-expands the info section, so a section the user collapsed opens
        // again when the model moves to a new state.
        trefisModel.addStateListener(new TrefisModelStateListener() {
            @Override
            public void stateChanged(TrefisModel.State newState) {
                mainDropDownPanel.setExpanded(true);
                isInfoAvailable = newState == TrefisModel.State.READY;
            }
        });

        TrefisPanel mainPanel = UIName.set(new TrefisPanel(trefisModel), "TrefisMainPanel.10");

        // setup top panel
        mainDropDownPanel = getInfoPanel(trefisModel, mainPanel);
        // The height comes from getInitialHeight, so it scales with the current look-and-feel font
        // size.
        mainDropDownPanel.setSize(new Dimension(getWidth(), getInitialHeight(this)));

        // setup bottom panel
        DropDownPanel overviewPanel = getOverviewPanel(trefisModel);
        overviewPanel.setSize(overviewPanel.getPreferredSize());

        // create split pane
        MultiSplitPane splitedPane = UIName.set(new MultiSplitPane(), "TrefisMainPanel.4");
        splitedPane.add(mainDropDownPanel);
        splitedPane.add(overviewPanel);

        // create scroll pane
        JScrollPane scrollPanel = UIName.set(new RubberScrollPane(splitedPane), "TrefisMainPanel.11");
        add(scrollPanel, BorderLayout.CENTER);
        scrollPanel.setAutoscrolls(false);
        // One wheel or arrow step scrolls by the regular font size in pixels, which is roughly one
        // line of text.
        scrollPanel.getVerticalScrollBar().setUnitIncrement(
            (int) LAFUtil.getFontSize(FontSize.REGULAR)
        );
    }

    /**
     * Converts FS_INITIAL_TREFIS_HEIGHT to pixels using the look-and-feel applied to owner. It is
     * public and static because TrefisPanel sizes its content from it.
     */
    public static int getInitialHeight(JComponent owner) {
        return LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(owner), FS_INITIAL_TREFIS_HEIGHT);
    }

    /**
     * Runs from the frame's windowClosing listener and only flags the model; the panel itself is
     * not torn down here.
     */
    private void close() {
        trefisModel.setWindowClosed(true);
    }

    private DropDownPanel getOverviewPanel(TrefisModel trefisModel) {
        return UIName.set(new OverviewPanel(cd, trefisModel), "TrefisMainPanel.5");
    }

    /**
     * Wraps options, which is the TrefisPanel, in a configurable drop-down keyed
     * "WHAT_DRIVES_THE_STOCK". It puts a lazy menu button at the right of the title bar and
     * returns the section expanded.
     */
    private DropDownPanel getInfoPanel(final TrefisModel trefisModel, JPanel options) {
        DefaultTitlePanel titlePanel = UIName.set(new DefaultTitlePanel(), "TrefisMainPanel.7");
        DropDownPanel result = UIName.set(new ConfigurableDropDownPanel(
                cd,
                INFO_PANEL_TITLE,
                titlePanel,
                options,
                "WHAT_DRIVES_THE_STOCK"),
            "TrefisMainPanel.3");

        options.setSize(options.getWidth(), getInitialHeight(this));
        LazyMenuButton menuButton = UIName.set(new LazyMenuButton(), "TrefisMainPanel.6");
        // Called when the menu opens, and each inner list forms one group. There are at most two
        // groups: share-config when ShareConfigAction permits it, and download-research when
        // isInfoAvailable is true. If neither applies, the list is empty.
        menuButton.setProvider(new MenuItemsProvider() {
            @Override
            public List<List<JMenuItem>> getMenuItems() {
                List<List<JMenuItem>> items = new LinkedList<>();
                if (ShareConfigAction.isPermitted(cd)) {
                    JMenuItem sharedMenuItem = ShareConfigMenuItemBuilder.buildMenuItem(cd,
                            new TrefisSharedConfigBuilder(trefisModel), "", true
                    );
                    items.add(Collections.singletonList(sharedMenuItem));
                }
                if (isInfoAvailable) {
                    DownloadResearchMenuItem downloadResearchBtn = UIName.set(
                        new DownloadResearchMenuItem(),
                        "TrefisMainPanel.9"
                    );
                    // The item receives the drop-down section and the model, which it needs before
                    // it is shown.
                    downloadResearchBtn.init(result, trefisModel);
                    items.add(Collections.singletonList(downloadResearchBtn));
                }
                return items;
            }
        });
        titlePanel.addToTheRight(menuButton);

        result.setExpanded(true);
        return result;
    }

    private void setSymbol(String symbol) {
        SymbolProperty.KEY.setValue(cd, symbol);
    }

    public static DetachedFrame createTrefisFrame(ContextDescriptor parentCd, String symbol) {
        return createTrefisFrame(parentCd, null, symbol);
    }

    public static DetachedFrame createTrefisFrame(ContextDescriptor parentCd, Preferences node) {
        return createTrefisFrame(parentCd, node, null);
    }

    /**
     * Configuration is applied before the symbol, so an explicit symbol overrides one restored
     * from node. A null node or a null symbol skips that step.
     */
    private static DetachedFrame createTrefisFrame(ContextDescriptor parentCd, Preferences node, String symbol) {
        ContextDescriptor cd = DetachedFrame.createDetachedContext(parentCd, "company-profile");
        TrefisMainPanel trefisPanel = UIName.set(new TrefisMainPanel(cd), "TrefisMainPanel.1");

        if (node != null) {
            trefisPanel.loadConfiguration(node);
        }
        if (symbol != null) {
            trefisPanel.setSymbol(symbol);
        }

        return createFrame(cd, trefisPanel);
    }

    /**
     * The window is sized to 90 by 50 font-size units converted to pixels. The location 100,200 is
     * then replaced by setLocationRelativeTo the frame that DetachedFrame.lookup finds for cd. The
     * windowClosing listener flags the model before DISPOSE_ON_CLOSE disposes the frame.
     */
    private static DetachedFrame createFrame(ContextDescriptor cd, final TrefisMainPanel trefisPanel) {
        DetachedFrame frame = UIName.set(new ChildFrame(cd), "TrefisMainPanel.8");
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                trefisPanel.close();
            }
        });
        frame.setContent(trefisPanel);
        frame.setContentLayoutName("COMPANY PROFILE");
        frame.setTitleParameters(TITLE, false);
        frame.setDefaultCloseOperation(DetachedFrame.DISPOSE_ON_CLOSE);
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(trefisPanel);
        int width = LAFUtil.convertFontSizeToPixels(laf, 90);
        int height = LAFUtil.convertFontSizeToPixels(laf, 50);
        frame.setBounds(100, 200, width, height);
        frame.setLocationRelativeTo(DetachedFrame.lookup(cd));
        return frame;


    }

    @Override
    public void loadConfiguration(Preferences node) {
        trefisModel.loadConfiguration(node);

        // The result is called with isEmpty, so parseSymbol must not return null here. An empty
        // string means no symbol was stored, and the current symbol is kept.
        String symbol = trefisModel.parseSymbol(node);
        if (!symbol.isEmpty()) {
            setSymbol(symbol);
        }
    }

    @Override
    public void storeConfiguration(Preferences node) {
        trefisModel.storeConfiguration(node);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // SymbolProperty.KEY is the only key this panel registers for. The prefix text is read
        // from the selector, not from the key's value.
        if (key == SymbolProperty.KEY) {
            SymbolsTitlePrefix.setSymbolsPrefix(cd, symbolSelector.getSymbol());
        }
    }
}
