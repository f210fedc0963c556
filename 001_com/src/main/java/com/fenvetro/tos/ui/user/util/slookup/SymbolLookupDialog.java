/*
 * Shows a tabbed symbol picker, either as a popup or inside a combo box, and hands the chosen
 * symbol to a SymbolRecipient. Each tab wraps a requester that supplies symbol-to-description
 * maps; the tab sorts them and fills a table. A static init must bind the shared watch-list
 * requesters into a context before any dialog is built. The dialog is then reused: two cached
 * panels, with and without the options tab, are prepared for each showing and destroyed on close.
 * Keys, clicks and mouse movement all move one selected row, which becomes the result.
 */
package com.fenvetro.tos.ui.user.util.slookup;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.gui.widgets.JUpperCaseTextField;
import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTabbedPane;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableImpl;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolRecipient;
import com.fenvetro.tos.ui.user.acttrader.SymbolInformation;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.dashboard.TickValueCalculator;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DocumentListenerAdapter;
import com.fenvetro.tos.ui.user.util.PopupPosition;
import com.fenvetro.tos.ui.user.util.sselector.MRUSymbolProvider;
import com.fenvetro.tos.ui.user.util.sselector.PositionSymbolProvider;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.util.WatchListUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NonNls;

public class SymbolLookupDialog extends JPanel {

	// ************************* GENERAL CONFIGURATION *************************

	@NonNls public static final String KEY_UP = "UP";

	/**
	 * Used both as input-map names and as the tokens that Tab.process compares against, so the two
	 * must match.
	 */
	@NonNls public static final String KEY_DOWN =  "DOWN";

	/**
	 * The left and right names get no action in initializeActionMap. Those keys only do something
	 * if the tabbed pane's own action map supplies actions under these names.
	 */
	@NonNls private static final String KEY_RIGHT = "navigateRight";

	@NonNls private static final String KEY_LEFT = "navigateLeft";

	@NonNls private static final String KEY_ENTER = "ENTER";

	@NonNls private static final String KEY_ESC = "ESCAPE";

	public static final String TITLE =
		LocalizerHook.getString_u("userbase.util.slookup.SymbolLookupDialog.Title", "Symbol Table");

	/**
	 * Starting row limit for the lookup tab. It must be one of CHOICES so the combo box opens with
	 * a listed item selected.
	 */
	private static final int DEFAULT_LIMIT = 10;

	private static final String[] CHOICES = { "10", "20", "50", "100" };

	/**
	 * Search text beyond this many characters is cut before lookup. For example, 120 typed
	 * characters send only the first 100.
	 */
	private static final int TEXT_LENGTH_LIMIT = 100;

	// *********************** COMPONENT CONFIGURATION ************************

	private static final String ALL = LocalizerHook
		.getString_u("userbase.util.slookup.SymbolLookupDialog.All", "All");

	private static final String RECENT = LocalizerHook.getString_u(
		"userbase.util.slookup.SymbolLookupDialog.Recent", "Recent");

	private static final String POSITIONS = LocalizerHook.getString_u(
		"userbase.util.slookup.SymbolLookupDialog.Positions", "Positions");

	private static final String FUTURES = LocalizerHook.getString_u(
		"userbase.util.slookup.SymbolLookupDialog.Futures", "Futures");

	private static final String OPTIONS = LocalizerHook.getString_u(
		"userbase.util.slookup.SymbolLookupDialog.Options", "Options");

	private static final String INDICES = LocalizerHook.getString_u(
		"userbase.util.slookup.SymbolLookupDialog.Indices", "Indices");

	private static final String INDICATORS = LocalizerHook.getString_u(
		"userbase.util.slookup.SymbolLookupDialog.Indicators", "Indicators");

	private static final String FX_TAB = LocalizerHook.getString_u(
			"userbase.util.slookup.SymbolLookupDialog.Fx", "FX");

	private static final String LOOKUP = LocalizerHook.getString_u(
		"userbase.util.slookup.SymbolLookupDialog.Lookup", "Lookup");

	private static final String PERSONAL = LocalizerHook.getString_u(
		"userbase.util.slookup.SymbolLookupDialog.Personal", "Personal");

	// ***************************** DATA MEMBERS ******************************

    private static SymbolLookupDialog panel_with_options;

    /**
     * Two cached instances, one per showOptions value, so each tab layout is built once and reused
     * across showings until its initial context disconnects.
     */
    private static SymbolLookupDialog panel_without_options;

    /**
     * Set 200 ms into the future by destroy. A show request arriving before then returns without
     * opening anything.
     */
    private long nextShowTime;

	/**
	 * Context the panel was built in. isStillValid checks it to decide whether the cached panel
	 * may be reused.
	 */
	private final ContextDescriptor initialCd;

	private ContextDescriptor parentCd;

	/**
	 * A child of parentCd created fresh in every prepare. Tabs read data through it, and destroy
	 * detaches it from its parent.
	 */
	private ContextDescriptor workingCd;

	/**
	 * Symbol the table selection should land on. prepare sets it, and keyboard and mouse moves
	 * update it.
	 */
	private String selectedSymbol;

	private String lastSearch;

	private Runnable hideAction;

    /**
     * Receives the result in makeSymbolSelection. It may be null, in which case the selection only
     * closes the dialog.
     */
    private SymbolRecipient symbolRecipient;

	private final CustomTabbedPane tabs;

	/**
	 * One shared listener that closes the dialog. It is attached to every button of the
	 * right-click action menu.
	 */
	private final ActionListener hideActionListener = new Hider();

	/**
	 * Symbol taken from the selected tab by extractResult. It is reset to null on every prepare
	 * and stays null when no row is selected.
	 */
	private String result;

	/**
	 * Kept as a field because its provider is replaced in every prepare with one built on the new
	 * working context.
	 */
	private final AggregateRequester positions = new AggregateRequester();

	/**
	 * Context-bound requester slots filled by init. The constructor reads them, so init must have
	 * run on the same context first.
	 */
	private static final PropertyKey<WatchListRequester> FUTURES_KEY = new PropertyKey<>(WatchListRequester.class);

	private static final PropertyKey<WatchListRequester> INDICES_KEY = new PropertyKey<>(WatchListRequester.class);

	private static final PropertyKey<WatchListRequester> INDICATORS_KEY = new PropertyKey<>(WatchListRequester.class);

	private static final PropertyKey<WatchListRequester> FX_KEY = new PropertyKey<>(WatchListRequester.class);

	// ********************************* INIT **********************************

	public static void init(ContextDescriptor cd) {
		// The watch-list ids are passed straight to the requesters; they are not interpreted here.
		initRequester(cd, FUTURES_KEY, 11);
		initRequester(cd, INDICES_KEY, 10);
		initRequester(cd, INDICATORS_KEY, 14);
		initRequester(cd, FX_KEY, WatchListUtil.ALL_NON_COMMISSION_FX_ID);
	}

	private static void initRequester(
		ContextDescriptor cd,
		PropertyKey<WatchListRequester> requesterKey,
		int watchListId)
	{
		// The key is bound in cd before its value is set.
		cd.bind(requesterKey);
		WatchListRequester requester = new WatchListRequester(watchListId);
		requester.initAgents(cd);
		requesterKey.setValue(cd, requester);
	}

	/**
	 * Drops both cached panels, so the next request builds new ones against its own context.
	 */
	public static void cleanup() {
		panel_with_options = null;
		panel_without_options = null;
	}

	/**
	 * @see #getPanelInternal
	 */
	private SymbolLookupDialog(@NonNls ContextDescriptor cd, boolean showOptions) {

		// The cd given here is used only for construction; later showings bring their own context
		// through prepare.
		initialCd = cd;

		LookupRequester bySymbol = new LookupRequester();
		CustomWatchListRequester watchlists = new CustomWatchListRequester();

		AggregateRequester mru = new AggregateRequester();
		mru.setProviders(Collections.singleton(MRUSymbolProvider.getInstance()));

		AggregateRequester all = new AggregateRequester();
		// The All tab merges recent symbols, current positions and the futures watch list into one
		// requester.
		all.setProviders(Arrays.<SymbolLookupRequester> asList(
			mru, positions, FUTURES_KEY.getValue(cd)));

		tabs = UIName.set(new CustomTabbedPane(), "SymbolLookupDialog.2");
		tabs.setSingleRowLayout(true);
		tabs.addTab(ALL, new Tab(all));
		tabs.addTab(RECENT, new Tab(mru));
		tabs.addTab(POSITIONS, new Tab(positions));

		// Historical contexts get a plain two-column futures tab. Otherwise the tab also shows
		// tick size, tick value and margin from live quotes.
		SymbolLookupRequester requester = FUTURES_KEY.getValue(cd);
		Tab futuresTab;
		if (ThinkBackState.isHistorical(cd)) {
			futuresTab = new Tab(requester);
		} else {
			futuresTab = new Tab((requester), true);
		}
		tabs.addTab(FUTURES, futuresTab);

		if (showOptions) {
			// Tab order differs by showOptions, so tab indexes are not stable between the two
			// cached panels. The loops in prepare and destroy cast every tab component to
			// SymbolLookupTab, so any component added here must implement it.
			tabs.addTab(OPTIONS, UIName.set(new OptionsLookupPanel(cd, this), "SymbolLookupDialog.9"));
		}

		tabs.addTab(INDICES, new Tab(INDICES_KEY.getValue(cd)));
		tabs.addTab(INDICATORS, new Tab(INDICATORS_KEY.getValue(cd)));
		tabs.addTab(FX_TAB, new Tab(FX_KEY.getValue(cd)));

		LookupTab lookupTab = new LookupTab(bySymbol);
		lookupTab.setTextLengthLimit(TEXT_LENGTH_LIMIT);
		tabs.addTab(LOOKUP, lookupTab);

		tabs.addTab(PERSONAL, new WatchListTab(watchlists));

		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);

		// Bindings go in both the focused and the in-focused-window maps, so the keys work even
		// when focus is in a child such as the lookup text field.
		initializeInputMap(tabs.getInputMap(JComponent.WHEN_FOCUSED));
		initializeInputMap(tabs.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW));
		initializeActionMap(tabs.getActionMap());

	}

	/**
	 * this panel cannot be used for new contexts. <br>
	 * checks that its {@link #initialCd} was not destroyed
	 */
	private boolean isStillValid() {
		return SystemContext.ROOT.isConnected(initialCd);
	}

	// ******************** INPUT MAP/KEY BINDING HANDLING *********************

	private static void initializeInputMap(InputMap im) {
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), KEY_UP);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), KEY_DOWN);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), KEY_LEFT);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), KEY_RIGHT);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), KEY_ENTER);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), KEY_ESC);
	}

	private void initializeActionMap(ActionMap am) {
		// Only these four keys get actions, each routed through processInputEvent under its own
		// name.
		final String[] actionKeys = { KEY_UP, KEY_DOWN, KEY_ENTER, KEY_ESC };
		for (String key : actionKeys)
        {
            am.put(key, new SpecAction(key));
        }
    }

	private class SpecAction extends AbstractAction {

		private static final long serialVersionUID = 3805348615192060972L;

		SpecAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			// The action's NAME doubles as the key token, which is why the constructor passes the
			// map key as the name.
			processInputEvent((String) getValue(NAME));
		}
	}

	/**
	 * Escape closes the dialog whatever tab is shown. Every other key goes to the selected tab,
	 * and is ignored when no tab is selected.
	 */
	public void processInputEvent(@NonNls String key) {
		if (KEY_ESC.equals(key)) {
			hideSymbolLookup();
			return;
		}

		SymbolLookupTab tab = (SymbolLookupTab) tabs.getSelectedComponent();
		if (tab != null) {
			tab.process(key);
		}
	}

	// ************************* LOGIC/RESULT HANDLING *************************

	public void setHideAction(Runnable hideAction) {
		this.hideAction = hideAction;
	}

	/**
	 * Runs as the popup's close listener. It ends the working context, starts the 200 ms reopen
	 * guard, stops each tab's quote subscriptions, and drops the hide action so a later hide does
	 * nothing until the next prepare.
	 */
	public void destroy() {
		parentCd = null;
		workingCd.detachFromParent();
		nextShowTime = System.currentTimeMillis() + 200;

		int tabCount = tabs.getTabCount();
		for (int i = 0; i < tabCount; i++) {
			SymbolLookupTab tab = (SymbolLookupTab) tabs.getComponentAt(i);
			tab.removeListeners();
		}

		hideAction = null;
	}

	private void hideSymbolLookup() {
		if (hideAction != null) {
			hideAction.run();
		}
	}

    /**
     * Reads the selection from the current tab only; rows selected on other tabs are ignored.
     */
    private void extractResult() {
        SymbolLookupTab tab = (SymbolLookupTab) tabs.getSelectedComponent();
        result = tab == null ? null : tab.getSelectedSymbol();
	}

    /**
     * Must run before each showing, because it creates the working context the tabs read from.
     * Every tab is refreshed and gets its listeners before any is updated, since
     * updateSymbolSubscription needs both steps done.
     */
    private void prepare(ContextDescriptor parentCd, String selectedSymbol, String lastSearch, SymbolRecipient symbolRecipient)
    {
		this.parentCd = parentCd;
		this.workingCd = new ContextDescriptor(this.parentCd);
		this.selectedSymbol = selectedSymbol;
		this.lastSearch = lastSearch;
        this.symbolRecipient = symbolRecipient;

		result = null;

		positions.setProviders(Collections
			.<PositionSymbolProvider> singletonList(new PositionSymbolProvider(workingCd)));

		int tabCount = tabs.getTabCount();
		for (int i = 0; i < tabCount; i++) {
			SymbolLookupTab tab = (SymbolLookupTab) tabs.getComponentAt(i);
			tab.refreshSymbols();
			tab.installListeners();
		}

		// Only the visible tab is filled now. The others fill when Tab.setVisible(true) runs as
		// they are shown.
		int tabCount2 = tabs.getTabCount();
		for (int i = 0; i < tabCount2; i++) {
			SymbolLookupTab tab = (SymbolLookupTab) tabs.getComponentAt(i);
			if (tab.isVisible()) {
				tab.updateSymbols();
			}
		}
	}

	/**
	 * The result is read before hiding, and the recipient is called after the popup is gone. The
	 * recipient may receive null when no row is selected.
	 */
	public void makeSymbolSelection() {
		extractResult();
		hideSymbolLookup();

        if (symbolRecipient != null)
        {
            symbolRecipient.processSymbol(result);
        }
    }

	/**
	 * Same as {@link #showInContextAsPopup(ContextDescriptor, String, String, Component, SymbolRecipient)}
	 * without a last search
	 */
    public static void showInContextAsPopup(
		ContextDescriptor cd,
		String symbol,
        @NonNls Component component,
        SymbolRecipient symbolRecipient)
    {
		showInContextAsPopup(cd, symbol, null, component, symbolRecipient);
	}

	/**
     * Same as {@link #showInContextAsPopup(ContextDescriptor, String, String, Component, SymbolRecipient, boolean)}
     * without the options tab
     */
    public static void showInContextAsPopup(
		ContextDescriptor cd,
		String symbol,
		String lastSearch,
        @NonNls Component component,
        SymbolRecipient symbolRecipient)
    {

		showInContextAsPopup(cd, symbol, lastSearch, component, symbolRecipient, false);
	}

	/**
	 * @see #showInContextAsPopup(ContextDescriptor, String, Component, SymbolRecipient)
     */
    protected static void showInContextAsPopup(
		final ContextDescriptor cd,
		String symbol,
		String lastSearch,
		@NonNls Component component,
        SymbolRecipient symbolRecipient,
		boolean showOptions)
    {

		// The cached panel may date from an earlier context; prepare below rebinds it to cd.
		final SymbolLookupDialog panel = getPanelInternal(cd, showOptions);

		// Guards against reopening within 200 ms of the last close, as set in destroy.
		if (panel.nextShowTime > System.currentTimeMillis()) {
			return;
		}

		panel.prepare(cd, symbol, lastSearch, symbolRecipient);

		final DetailsPopupMenu popupMenu = UIName.set(
			new DetailsPopupMenu(TITLE, panel), "SymbolLookupDialog.12");

		panel.setHideAction(new Runnable() {
			public void run() {
				popupMenu.setVisible(false);
			}
		});

		// Closing the popup by any route runs destroy, which releases the working context and
		// subscriptions made by prepare.
		popupMenu.setCloseListener(panel::destroy);

		SeahorsePopupUtil.popup(popupMenu, component);
	}

	/**
	 * @see #showInContextAsPopup(ContextDescriptor, String, Component, SymbolRecipient)
     */
    public static SymbolLookupDialog getPanelForCombobox(
			final ContextDescriptor cd, String symbol, String lastSearch,
            SymbolRecipient symbolRecipient, boolean showOptions,
        final JComboBox<?> parentComboBox)
    {

		// The combo-box variant skips the reopen guard and does not wire destroy. Hiding here just
		// closes the combo popup.
		final SymbolLookupDialog panel = getPanelInternal(cd, showOptions);

		panel.prepare(cd, symbol, lastSearch, symbolRecipient);

		panel.setHideAction(parentComboBox::hidePopup);
		return panel;
	}

	/**
     * @see #showInContextAsPopup(ContextDescriptor, String, Component, SymbolRecipient)
     */
    private static SymbolLookupDialog getPanelInternal(ContextDescriptor cd, boolean showOptions)
    {
        // A cached panel is reused unless its initial context is no longer connected to the root.
        // In that case a new one is built on cd, and the old one is simply replaced.
        if (showOptions)
        {
            if (panel_with_options == null || !panel_with_options.isStillValid())
            {
				panel_with_options = UIName.set(
					new SymbolLookupDialog(cd, true), "SymbolLookupDialog.8");
			}
			return panel_with_options;
		} else {
			if (panel_without_options == null || !panel_without_options.isStillValid())
            {
				panel_without_options = UIName.set(
					new SymbolLookupDialog(cd, false), "SymbolLookupDialog.7");
			}
			return panel_without_options;
		}
	}

	// **************************** INNER CLASSES ******************************

	interface SymbolLookupTab extends SymbolLookupRequester.Listener {
		void process(@NonNls final String key);

		String getSelectedSymbol();

		void refreshSymbols();

		/**
		 * Declared so callers can test visibility through the interface; Component already
		 * supplies the method.
		 */
		boolean isVisible(); // extends Component

		void installListeners();

		void removeListeners();
	}

	private class Tab
		extends JPanel
		implements SymbolLookupTab
	{
        private CustomTableImpl table;

		private SymbolLookupResultsTableModel model;

		protected final SymbolLookupRequester requester;

		/**
		 * True selects the five-column futures model and live quote subscription; false gives
		 * symbol and description only.
		 */
		protected final boolean futures;

		/**
		 * Both are created anew in each installListeners and exist only for futures tabs.
		 */
		protected FullQuoteAgent fullQuoteAgent;

		protected TickValueCalculator tickValueCalculator;

		private Tab(SymbolLookupRequester requester) {
			this(requester, false);
		}

		private Tab(SymbolLookupRequester requester, boolean futures) {
			this.requester = requester;
			this.futures = futures;

			// The table is placed in grid row 1, leaving row 0 free for the headers that LookupTab
			// and WatchListTab add.
			setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
			setLayout(new EnhancedGridBagLayout());

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridy = 1;
			gbc.weightx = 1.0d;
			gbc.weighty = 1.0d;
			gbc.insets.right = 0;
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			add(UIName.set(new JScrollPane(
				createTable(),
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "SymbolLookupDialog.4"), gbc);

			// Registers this tab as the requester's listener, so requester results call back into
			// this tab.
			this.updateRequester();
		}

		/**
		 * The refresh happens before the tab is shown and only on the hidden-to-visible change, so
		 * repeated setVisible(true) calls do not reload.
		 */
		public void setVisible(boolean visible) {
			if (visible && !isVisible()) {
				updateSymbols();
			}
			super.setVisible(visible);
		}

		private JTable createTable() {
			model = futures ?
					new FuturesSymbolLookupResultsTableModel() :
					new SymbolLookupResultsTableModel();
			table =
                (CustomTableImpl) UIName.set(new SymbolLookupDialogTable(model, futures, new ClickListener(), new MoveListener()), "SymbolLookupDialog.1");
			return table;
		}

		/**
		 * Up and down are clamped to the table ends. With no row selected (index -1) and 5 rows,
		 * Down gives 0 and selects the first row, while Up gives -2 and selects nothing. With 0
		 * rows, Down gives -1 and nothing happens.
		 */
		public void process(@NonNls String key) {
			if (KEY_UP.equals(key) || KEY_DOWN.equals(key)) {
				int index = table.getSelectedRow();
				if (KEY_UP.equals(key)) {
					index = index == 0 ? 0 : index - 1;
				}
				if (KEY_DOWN.equals(key)) {
					index =
						index == table.getRowCount() - 1 ? table.getRowCount() - 1 : index + 1;
				}

				if (index >= 0) {
					table.setRowSelectionInterval(index, index);
					table.scrollRectToVisible(table.getCellRect(index, 0, true));
					selectedSymbol = model.getSymbol(index);
				}
			}
			if (KEY_ENTER.equals(key)) {
				makeSymbolSelection();
			}
		}

		public String getSelectedSymbol() {
			// Returns null both when nothing is selected and when the table is empty.
			if (table.getSelectedRow() >= 0 && table.getRowCount() != 0) {
				return model.getSymbol(table.getSelectedRow());
			}
			return null;
		}

		public void refreshSymbols() {
			// workingCd is null until the first prepare, so nothing is requested before then.
			if (workingCd == null) {
				return;
			}
			requester.refresh(workingCd);
		}

		public void installListeners() {
			if (futures) {
				fullQuoteAgent = new FullQuoteAgent(workingCd);
				tickValueCalculator = new TickValueCalculator(fullQuoteAgent);

				updateSymbolSubscription();
			}
		}

		public void removeListeners() {
			if (futures) {
				// Clears the futures quote subscription with an empty list; non-futures tabs hold
				// none.
				fullQuoteAgent.setSubscription(Collections.<String> emptyList());
			}
		}

		/** must be called after {@link #installListeners()} and {@link #refreshSymbols()} */
		protected void updateSymbolSubscription() {
			if (futures) {
				fullQuoteAgent.setSubscription(requester.getSymbols().keySet());
			}

		}

		public void updateSymbols() {
			this.updateSymbolSubscription();
			this.updateModel();
		}

		/**
		 * Refreshes the requester, then builds a flat row-major array for the model: symbol and
		 * description for each row, plus tick size, tick value and margin for futures tabs. Two
		 * futures symbols therefore give ten entries.
		 */
		public void updateModel() {
			if (workingCd == null) {
				return;
			}

			requester.refresh(SymbolLookupDialog.this.workingCd);
			Map<String, String> symbols = requester.getSymbols();
			@NonNls List<String> sorted = new ArrayList<>(symbols.keySet());
			sorted.sort(SymbolSelector.SYMBOL_COMPARATOR);
            int i = 0;
			@NonNls String[] data = new String[symbols.size() * model.getColumnCount()];
			for (String symbol : sorted) {
				String description = symbols.get(symbol);
				// A missing or empty description is filled from the instrument, or left empty if
				// the instrument is unknown.
				if (description == null || description.isEmpty()) {
					Instrument instrument = InstrumentAgent.getInstrument(workingCd, symbol);
					description = instrument == null ? "" : instrument.getDescription();
				}

				data[i++] = symbol;
                data[i++] = description;
                if (futures) {
                    @NonNls String tickSizeStr = "";
					@NonNls String tickValueStr = "";
					@NonNls String marginStr = "";

                    FullQuote fq;
                    // Futures columns stay empty strings until a full quote for the symbol has
                    // arrived.
                    if (symbol != null && ((fq = fullQuoteAgent.getFullQuote(symbol)) != null)) {
						SymbolInformation si = SymbolInformation.getValues(workingCd, symbol, fq,
							tickValueCalculator, 1.0d);
                        tickSizeStr = si.getTickSizeStr();
                        tickValueStr = si.getTickValueStr();
                        marginStr = si.getMarginValueStr();
                    }

                    data[i++] = tickSizeStr;
                    data[i++] = tickValueStr;
                    data[i++] = marginStr;
                }
            }

            setModelData(data);
		}

		/**
		 * After loading, the selection moves to the first row not ordered before selectedSymbol by
		 * the symbol comparator.
		 */
		protected void setModelData(@NonNls String... data) {
			model.setData(data);

			if (model.getRowCount() == 0) {
				return;
			}

			// For rows AAPL, IBM, MSFT with IBM selected, an alphabetical comparator stops at row
			// 1. A symbol ordered after all rows runs to row 3, which is then pulled back to the
			// last row, 2.
			int row = 0;
			while (row < model.getRowCount()
					&& SymbolSelector.SYMBOL_COMPARATOR.compare(
						selectedSymbol,
							model.getSymbol(row)) > 0) {
				row++;
			}

			if (row == model.getRowCount()) {
				row--;
			}

			table.setRowSelectionInterval(row, row);
			table.scrollRectToVisible(table.getCellRect(row, 0, true));
		}

		private void updateRequester() {
			requester.setListener(this);
		}
	}

	private class LookupTab extends Tab implements ActionListener {

		private final JUpperCaseTextField patternField;

		private final JComboBox<String> maxField;

		private String lastKey;

		private int lastValidMax = DEFAULT_LIMIT;

		private int textLengthLimit = Integer.MAX_VALUE;

		/**
		 * Debounces typing by 200 ms. Each edit records lastKey and restarts the timer, and the
		 * lookup runs only if the text still equals lastKey when the timer fires.
		 */
		private final Timer timer = Threads.createTimer(200, new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// The timer is stopped before anything else, so a firing runs this body only once
				// until the next restart.
				timer.stop();

				// Nothing is looked up while no parent context is set.
				if (parentCd == null) {
					return;
				}

				@NonNls String text = getSearchText();

				if (text != null && text.equals(lastKey)) {
					LookupRequester lookupRequester = (LookupRequester) requester;
					// Empty text skips the lookup and reports an empty result through
					// symbolsPredicted, which clears the table.
					if (!text.isEmpty()) {
						lookupRequester.lookup(text, lastValidMax);
					} else {
						lookupRequester.symbolsPredicted(null, lastValidMax, Collections
							.emptyMap());
					}
				}
			}
		});

		private LookupTab(LookupRequester requester) {

			super(requester);

			JPanel pattern_panel =
				UIName.set(new JPanel(new EnhancedGridBagLayout()), "SymbolLookupDialog.10");
			pattern_panel.setBorder(new EmptyBorder(1, 0, 2, 0));

			patternField =
				(JUpperCaseTextField) UIName.set(new JUpperCaseTextField(), "SymbolLookupDialog.3");
			maxField = (JComboBox) UIName.set(
				new JComboBox<>(SymbolLookupDialog.CHOICES), "SymbolLookupDialog.11");
			// The combo box is editable, so a typed value is parsed in actionPerformed rather than
			// taken from the fixed choices.
			maxField.setSelectedItem(Integer.toString(DEFAULT_LIMIT));
			maxField.setEditable(true);

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.weightx = 1.0d;
			gbc.insets.left = 3;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			pattern_panel.add(patternField, gbc);
			gbc.weightx = 0d;
			gbc.fill = GridBagConstraints.NONE;
			pattern_panel.add(maxField, gbc);

			gbc.gridy = 0;
			gbc.weightx = 1.0d;
			gbc.insets.left = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			add(pattern_panel, gbc);

			maxField.addActionListener(this);
			// Every edit of the pattern text schedules a debounced lookup.
			patternField.getDocument().addDocumentListener((DocumentListenerAdapter) e -> executeRequest());
		}

		private @NonNls String getSearchText() {
			@NonNls String text = patternField.getText();
			if (text == null) {
				return null;
			}
			// The cut happens when the search is read, so the field itself may still hold longer
			// text.
			if (text.length() > textLengthLimit) {
				text = text.substring(0, textLengthLimit);
			}
			return text;
		}

		public void setTextLengthLimit(int textLengthLimit) {
			this.textLengthLimit = textLengthLimit;
		}

		/**
		 * A non-empty lastSearch is put into the field, which schedules a lookup through the
		 * document listener. The explicit executeRequest also covers an empty or unchanged field.
		 */
		public void refreshSymbols() {
			super.refreshSymbols();
			if (lastSearch != null && !lastSearch.isEmpty()) {
				patternField.setText(lastSearch);
			}
			executeRequest();
		}

		private void executeRequest() {
			lastKey = getSearchText();
			timer.restart();
		}

		/**
		 * Unlike Tab.updateModel, this does not refresh the requester. It shows the current lookup
		 * results in two columns, with descriptions taken exactly as given.
		 */
		public void updateSymbols() {
			if (workingCd == null) {
				return;
			}
			Map<String, String> symbols = requester.getSymbols();
			@NonNls List<String> sorted = new ArrayList<>(symbols.keySet());
			sorted.sort(SymbolSelector.SYMBOL_COMPARATOR);

			int i = 0;
			@NonNls String[] data = new String[symbols.size() * 2];
			for (String symbol : sorted) {
				data[i++] = symbol;
				data[i++] = symbols.get(symbol);
			}

			setModelData(data);
		}

		/**
		 * A value that does not parse as an integer leaves lastValidMax and the current results
		 * unchanged.
		 */
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source == maxField) {
				try {
					lastValidMax = Integer.parseInt(String.valueOf(maxField.getSelectedItem()));
					executeRequest();
				} catch (NumberFormatException ignored) {
				}
			}
		}
	}

	private class WatchListTab
		extends Tab
	{

		private final DefaultTitlePanel titlePanel =
			UIName.set(new DefaultTitlePanel(), "SymbolLookupDialog.5");

		private WatchListTab(CustomWatchListRequester requester) {
			super(requester);
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridy = 0;
			gbc.weightx = 1.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			add(titlePanel, gbc);
		}

		/**
		 * The title panel is rebuilt only once a working context exists, since the spinner is
		 * created from it.
		 */
		public void refreshSymbols() {
			super.refreshSymbols();
			if (workingCd == null) {
				return;
			}
			rebuildTitlePanel();
		}

		private void rebuildTitlePanel() {
			CustomWatchListRequester req = (CustomWatchListRequester) requester;
			// Cleared first so repeated refreshes do not stack spinners in the panel.
			titlePanel.clear();
			titlePanel.addToTheLeft(req.createSpinner(workingCd));
		}
	}

	private class Hider
		implements ActionListener
	{
		public void actionPerformed(ActionEvent e) {
			hideSymbolLookup();
		}
	}

	private class ClickListener
		extends MouseAdapter
	{
        public void mouseClicked(MouseEvent me) {
			// A left click commits the row under the selection. A right click opens the symbol
			// action menu for that row without committing.
			if ((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
				makeSymbolSelection();
			} else if ((me.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
				extractResult();
				// No menu is shown when nothing is selected.
				if (result == null) {
					return;
				}

				JPopupMenu popup = ActionRegistry.createActionMenu(new ActionContext(
					parentCd,
					ActionGroup.SYMBOL,
					null,
					result,
					null,
					me));

				if (popup == null) {
					return;
				}

				addHideActionListener(popup);
				PopupHelperUtil.showBottomPopupMenu(me, popup);
			}
		}

		/**
		 * Walks the menu tree recursively and attaches the hide listener to every button,
		 * including those in submenus, so choosing any action also closes the lookup.
		 */
		private void addHideActionListener(MenuElement element) {
			if (element == null) {
				return;
			}
			if (element instanceof AbstractButton) {
				((AbstractButton) element).addActionListener(hideActionListener);
			}
			MenuElement[] elements = element.getSubElements();
			for (MenuElement element1 : elements) {
				addHideActionListener(element1);
			}
		}
	}

	private class MoveListener
        extends MouseMotionAdapter
    {
		/**
		 * Hovering selects the row under the pointer and records its symbol. Later keyboard moves
		 * and reloads start from the hovered row.
		 */
		public void mouseMoved(MouseEvent e) {
			if (e.getSource() instanceof JTable) {
				JTable table = (JTable) e.getSource();
				int row = table.rowAtPoint(e.getPoint());
				if (row < 0) {
					return;
				}
				table.setRowSelectionInterval(row, row);
				selectedSymbol = ((SymbolLookupResultsTableModel) table.getModel()).getSymbol(row);
			}
		}
	}

    /**
     * FIXED and the final case ask for a location with a zero size; FLOATING passes the real popup
     * size.
     */
    public static Point getPopupLocation(Component component, PopupPosition popupPosition, Dimension popupSize, int offsetY)
    {
        Point p;
        if (popupPosition == PopupPosition.FIXED)
        {
			p = PopupHelperUtil.getFixedLocation(component, new Point(0, offsetY), new Dimension(0,
				0));
		} else if (popupPosition == PopupPosition.FLOATING) {
			p = PopupHelperUtil.getFixedLocation(component, new Point(0, offsetY), popupSize);
		} else {
			p = PopupHelperUtil.getFixedLocation(component, new Point(0, offsetY), new Dimension(0,
				0));
			// Only the final case shifts the popup left by its overflow past the right screen
			// edge. On a screen at x 0, 1920 wide, p.x 1800 and width 300 overflow by 180, giving
			// 1620.
			Rectangle screenBounds = component.getGraphicsConfiguration().getBounds();
			int offScreenWidth = p.x + popupSize.width - (screenBounds.x + screenBounds.width);
			if (offScreenWidth > 0) {
				p.x -= offScreenWidth;
			}
		}
		return p;
    }
}
