/*
 * Builds and runs a modal order confirmation dialog. It shows an order-editor header with an
 * optional snap quote, main order content supplied from outside, a warnings area, and
 * delete/edit/save/send buttons. Through OcdView it gives its widgets, their state and listener
 * hooks to the code that drives it, so that code never reaches into fields. The constructor
 * creates the shared pieces (main content holder, send button, account selector row); fillContent
 * then assembles the content pane, and setMainContent plugs the order content into the center.
 * When fillContent receives a non-empty routing list, an extra row appears with order tag, forced
 * routing, a force reason list loaded from the server, a note and a Force button.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.ForceReason;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.invoker.beans.TradeControlDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.StaffPermission;
import com.fenvetro.tos.permissions.account.AccountAccess;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.controls.border.SegmentSeparatorBorder;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowNoGapsLayout;
import com.fenvetro.tos.ui.controls.panel.SimpleHeaderPanel;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.controls.panel.withseparators.PanelWithSeparators;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomToggle;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.user.SchwabAccountUtil;
import com.fenvetro.tos.ui.user.actaccnt.ActiveAccountComboItem;
import com.fenvetro.tos.ui.user.actaccnt.ActiveAccountComboItemFactory;
import com.fenvetro.tos.ui.user.actaccnt.VisibleAccountSummaryListProperty;
import com.fenvetro.tos.ui.user.actaccnt.gadget.AccountListComboBox;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.orders.ForceOrderData;
import com.fenvetro.tos.ui.user.oeditor.snapquote.SnapQuotePanel;
import com.fenvetro.tos.ui.user.oeditor.snapquote.SnapQuotePanelModel;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.DocumentListenerAdapter;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.PositionsSubgroupUiUtils;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OrderConfirmationDialogView extends PreconfiguredDialog
		implements RequestListener<Request>, OcdView {
	private static final long serialVersionUID = 1835420888614750900L;
	
	private static final String PLEASE_SELECT = LocalizerHook.getString_u("userbase.oeditor.OrderConfirmationDialogView.PleaseSelect", "<Please select>");
	private static final String ACCOUNT_LABEL = LocalizerHook.getString_u("userbase.oeditor.OrderConfirmationDialogView.AccountLabel", "Account: ");
	private static final String AUTO_SEND_WITH_SHIFT_CLICK = LocalizerHook.getString_u("userbase.oeditor.OrderConfirmationDialogView.AutoSendWithShiftClick", "Auto send with shift click ");
	private static final String SAVE_LAST_USED_MODE = LocalizerHook.getString_u("userbase.oeditor.OrderConfirmationDialogView.SaveLastUsedMode", "Save last used mode");
	private static final String FORCE_ORDER = LocalizerHook.getString_u("userbase.oeditor.OrderConfirmationDialogView.ForceOrder", "Force order");
	private static final String DUMP_ORDER = LocalizerHook.getString_u("userbase.oeditor.OrderConfirmationDialogView.DumpOrder", "Dump order");
	private static final String DISCRETIONARY = LocalizerHook.getString_u("userbase.oeditor.OrderConfirmationDialogView.Discretionary", "Discretionary");
	private static final String SOLICITED = LocalizerHook.getString_u("userbase.oeditor.OrderConfirmationDialogView.Solicited", "Solicited");
	private static final String SELL_OUT = LocalizerHook.getString_u("userbase.oeditor.OrderConfirmationDialogView.SellOut", "Sell-Out");
	private static final String ORDER_CONFIRMATION_DIALOG = LocalizerHook.getString_u("userbase.oeditor.OrderConfirmationDialogView.OrderConfirmationDialog", "Order Confirmation Dialog");

    private static final String ORDER_TAG = LocalizerHook.getString_u("userbase.oeditor.OrderConfirmationDialogView.OrderTag", "Order tag: ");
    private static final String REASON_FOR_FORCING = LocalizerHook.getString_u("userbase.oeditor.OrderConfirmationDialogView.ReasonForForcing", "Reason for forcing: ");
	private static final String NOTE = LocalizerHook.getString_u("userbase.oeditor.OrderConfirmationDialogView.OrderConfirmationContentPane.Note", "Note");
	private static final String BROKER_ENTERED = LocalizerHook.getString_u("userbase.oeditor.OrderConfirmationDialogView.BrokerEntered", "Broker Entered");
    private static final String EMPTY_REASON_ERROR = LocalizerHook.getString_u("userbase.oeditor.OrderConfirmationDialogView.EmptyReasonError", "Please, select a force reason");
    private static final String EMPTY_NOTE_ERROR = LocalizerHook.getString_u("userbase.oeditor.OrderConfirmationDialogView.EmptyNoteError", "Please, enter a note");

    /**
     * Sentinel shown first in the force reason list. getForceReasonErrorMessage compares against
     * it by identity, so the list must hold this very instance, not an equal copy.
     */
    protected static final ForceReason EMPTY_REASON = new ForceReason(PLEASE_SELECT);
    /**
     * Background colors of the account selector row built in createAccountSelectorPanel.
     */
    static final SimpleBackgroundPanelResourceGetter SETTINGS_COLOR_SCHEME_GETTER =
            new SimpleBackgroundPanelResourceGetter(ColorKey.D_115, ColorKey.B_236);

	/**
	 * Spacing passed to the Seahorse borders: CONTAINER_GAP is the horizontal inset of the account
	 * row and the autosend toggle, VGAP the vertical inset of the account row.
	 */
	static final float CONTAINER_GAP = 1;
	static final float VGAP = 0.5f;
	static final float HGAP = 0.5f;

	private final JLabel accountLabel = UIName.set(new JLabel(ACCOUNT_LABEL), "OrderConfirmationDialogView.14");
	private final AccountListComboBox accountSelector;
	private final CustomToggle orderAutosendBox = UIName.set(new CustomToggle(AUTO_SEND_WITH_SHIFT_CLICK), "OrderConfirmationDialogView.27");
	private final JComboBox<AllocationMode> allocModeBox = UIName.set(new JComboBox<>(AllocationMode.values()), "OrderConfirmationDialogView.1");
	private final JCheckBox saveAllocModeBox = UIName.set(new JCheckBox(SAVE_LAST_USED_MODE), "OrderConfirmationDialogView.4");

	private final JButton saveButton = UIName.set(new JButton(Buttons.SAVE), "OrderConfirmationDialogView.17");
	private final JButton editButton = UIName.set(new JButton(Buttons.EDIT), "OrderConfirmationDialogView.16");
	private final JButton deleteButton = UIName.set(new JButton(Buttons.DELETE), "OrderConfirmationDialogView.6");
	/**
	 * Not final because createControls assigns it after the superclass constructor and repack have
	 * run.
	 */
	private JButton sendButton;
	private final JTextField orderTag = UIName.set(new JTextField(), "OrderConfirmationDialogView.22");
	/**
	 * Emptied and refilled by updateWarningsPanel with the warnings for the currently selected
	 * account.
	 */
	private final JPanel warningsPanel = new PanelWithSeparators.VerticalLayout();
	private final JButton forceButton = UIName.set(new JButton(FORCE_ORDER), "OrderConfirmationDialogView.7");
	private final JButton dumpOrderButton = UIName.set(new JButton(DUMP_ORDER), "OrderConfirmationDialogView.8");
	private final JCheckBox discretionaryCheckBox = UIName.set(new JCheckBox(DISCRETIONARY), "OrderConfirmationDialogView.25");
	private final JCheckBox solicitedCheckBox = UIName.set(new JCheckBox(SOLICITED), "OrderConfirmationDialogView.24");
	private final JCheckBox selloutCheckBox = UIName.set(new JCheckBox(SELL_OUT), "OrderConfirmationDialogView.32");
	private final JCheckBox brokerEnteredCheckBox = UIName.set(new JCheckBox(BROKER_ENTERED), "OrderConfirmationDialogView.33");

	// may stay null
	protected JComboBox<Routing> forcedRouting;
	/**
	 * Assigned only by createForceReasonPanel, which runs only in admin mode; it stays empty until
	 * requestCompleted fills it from the server response.
	 */
	protected JComboBox<ForceReason> forceReason;
	/**
	 * Always created, but added to the layout only in admin mode.
	 */
	protected CustomTextField forceNote = UIName.set(new CustomTextField(), "OrderConfirmationDialogView.15");

    private final ContextDescriptor cd;
	private final Component parent;
	/**
	 * Maps an account id to the warning components to show; while unset, updateWarningsPanel shows
	 * no warnings.
	 */
	private Function<Integer, List<JComponent>> warningsProvider;

	/**
	 * Built once in createControls and handed to every main content placed by setMainContent.
	 */
	private JPanel accountSelectorPanel;
	private JPanel mainContentPanel;
	/**
	 * Holds the account label and combo together so setAccountControlsVisible can hide both while
	 * the allocation mode box and save checkbox stay visible.
	 */
	private JPanel singleAccountSelector;
	private DisposingListener disposingListener;

	/**
	 * Sell-out is enabled only with the MARGIN_SELLOUT_ORDER staff permission. createControls must
	 * run here because setMainContent, fillContent and getSendButton use the panels and button it
	 * creates.
	 */
	public OrderConfirmationDialogView(ContextDescriptor cd, Component parent) {
		super(DetachedFrame.lookup(cd), ORDER_CONFIRMATION_DIALOG, true);
		this.cd = cd;
		this.parent = parent;

		Dialogs.addTopmostWindow(this);

		accountSelector = UIName.set(new AccountListComboBox(cd), "OrderConfirmationDialogView.2");
		enableForceButton(false);

		UserPassport passport = UserPassportProperty.lookup(cd);
		selloutCheckBox.setEnabled(passport.isAllowed(StaffPermission.MARGIN_SELLOUT_ORDER));
        repack(true, true);
		createControls();
	}



	@Override
	public JComboBox<AllocationMode> getAllocModeBox() {
		return allocModeBox;
	}

	@Override
	public JCheckBox getSaveAllocModeBox() {
		return saveAllocModeBox;
	}

	@Override
	public JButton getSaveButton() {
		return saveButton;
	}

	@Override
	public JButton getEditButton() {
		return editButton;
	}

	@Override
	public JButton getDeleteButton() {
		return deleteButton;
	}

	@Override
	public JButton getSendButton() {
		return sendButton;
	}

	@Override
	public String getOrderTagText() {
		return (orderTag == null) ? "" :
				orderTag.getText();
	}

	@Override
	public void setOrderTagText(String text) {
		orderTag.setText(text);
	}

	@Override
	public void addOrderTagListener(Runnable orderTagUpdated) {
		// The lambda is cast to DocumentListenerAdapter so it serves as a DocumentListener whose
		// single method runs the callback on any text change; each call adds another listener
		// rather than replacing one.
		orderTag.getDocument().addDocumentListener((DocumentListenerAdapter) event -> {
			orderTagUpdated.run();
		});
	}

	@Override
	public void processOrderTagUpdated(String tag) {
		if (orderTag != null) {
			// The text turns red only when the tag equals the phone tag string, ignoring case; any
			// other tag, including empty, is black.
			boolean isPhone = OrderTag.PHONE_TAG.getTagString().equalsIgnoreCase(tag);
			orderTag.setForeground(isPhone ? Color.red : Color.black);
		}
	}

	@Override
	public JButton getForceButton() {
		return forceButton;
	}

	@Override
	public void addDumpOrderButtonListener(ActionListener actionListener) {
		dumpOrderButton.addActionListener(actionListener);
	}

	@Override
	public boolean isDiscretionaryCheckBoxSelected() {
		return discretionaryCheckBox.isSelected();
	}

	@Override
	public void addDiscretionaryCheckBoxListener(ActionListener actionListener) {
		discretionaryCheckBox.addActionListener(actionListener);
	}

	@Override
	public boolean isSolicitedCheckBoxSelected() {
		return solicitedCheckBox.isSelected();
	}

	@Override
	public void addSolicitedCheckBoxListener(ActionListener actionListener) {
		solicitedCheckBox.addActionListener(actionListener);
	}

	@Override
	public boolean isSelloutCheckBoxSelected() {
		return selloutCheckBox.isSelected();
	}

	@Override
	public void addSelloutCheckBoxListener(ActionListener actionListener) {
		selloutCheckBox.addActionListener(actionListener);
	}

	@Override
	public boolean isBrokerEnteredCheckBoxSelected() {
		return brokerEnteredCheckBox.isSelected();
	}

	@Override
	public void addBrokerEnteredCheckBoxListener(ActionListener actionListener) {
		brokerEnteredCheckBox.addActionListener(actionListener);
	}

	@Override
	public void setWarningsProvider(Function<Integer, List<JComponent>> warningsProvider) {
		this.warningsProvider = warningsProvider;
	}

	/**
	 * Called from the constructor, so an override runs before the subclass's own field
	 * initializers.
	 */
	protected void createControls() {
		mainContentPanel = UIName.set(new JPanel(new BorderLayout()), "OrderConfirmationDialogView.28");
		sendButton = UIName.set(new SendOrderButton(cd), "OrderConfirmationDialogView.19");
        accountSelectorPanel = createAccountSelectorPanel();
	}

	@Override
	public void setAccountControlsVisible(boolean visible) {
		singleAccountSelector.setVisible(visible);
	}

	/**
	 * The target is the parent's bottom-right corner, 6 pixels above its bottom edge: a 800x600
	 * parent and 400x300 dialog give (400, 294), which PopupHelperUtil then maps relative to the
	 * parent. Without force, each coordinate takes the smaller of the new and the current value,
	 * so the dialog can move up or left but never down or right.
	 */
	@Override
	public void setDialogLocation(boolean force) {
		Point point = new Point(0, 0);
		Dimension dialogDim = getSize();
		Dimension panelDim = parent.getSize();
		point.x = panelDim.width - dialogDim.width ;
		point.y = panelDim.height - dialogDim.height - 6;

		Point oldLocation = getLocation();
		Point newLocation = PopupHelperUtil.getLocation(parent, new Rectangle(point.x, point.y, 0, 0), this);

		if (force) {
			setLocation(newLocation);
		} else {
			setLocation(Math.min(newLocation.x, oldLocation.x), Math.min(newLocation.y, oldLocation.y));
		}
	}

	/**
	 * An initial call packs to preferred size; later calls only repaint. When asked, the minimum
	 * size is pinned to the current preferred size so the user cannot shrink the window below its
	 * contents.
	 */
	@Override
    public void repack(boolean initial, boolean isMinSizeSetNeeded) {
		if (initial) {
            pack();
		} else {
            Util.trueRepaint(this);
        }

        if (isMinSizeSetNeeded) {
		    setMinimumSize(getPreferredSize());
        }
	}

	/**
	 * Callers need a selected item: with none, getSelectedAccountId and getSelectedAccountSubgroup
	 * throw NullPointerException. Every model item is an ActiveAccountComboItem built in
	 * updateAccountSelectorModel.
	 */
	private ActiveAccountComboItem getSelectedAccount() {
	    return (ActiveAccountComboItem) accountSelector.getSelectedItem();
    }

	@Override
	public int getSelectedAccountId() {
		return getSelectedAccount().getAccountId();
	}

	@Override
    public PositionsSubgroup getSelectedAccountSubgroup() {
        return getSelectedAccount().getSubgroup();
    }

	/**
	 * One left-aligned line: allocation mode, then the account label and combo, then the save-mode
	 * checkbox.
	 */
	private JPanel createAccountSelectorPanel() {
		CustomPanel panel = UIName.set(new CustomPanel(new SeahorseOneLineFlowNoGapsLayout(OneLineFlowLayout.Align.LEFT, true, 1.5f)), "OrderConfirmationDialogView.20");
		panel.setColorSchemeGetter(SETTINGS_COLOR_SCHEME_GETTER);
		panel.setBorder(new SeahorseEmptyBorder(VGAP, CONTAINER_GAP, VGAP, CONTAINER_GAP));
		panel.add(allocModeBox);
		singleAccountSelector = UIName.set(new JPanel(new BorderLayout()), "OrderConfirmationDialogView.29");
		singleAccountSelector.add(accountLabel, BorderLayout.WEST);
		singleAccountSelector.add(accountSelector, BorderLayout.CENTER);
		panel.add(singleAccountSelector);
		panel.add(saveAllocModeBox);
		return panel;
	}

	/**
	 * Clears the previous content first, so each call replaces it. The shared account row is
	 * passed to the new content, which places it; a Swing component has one parent, so the latest
	 * placement wins.
	 */
	@Override
	public void setMainContent(OrderConfirmationDialog.OCPanel mainContent) {
		mainContentPanel.removeAll();
		mainContent.setAccountSelectorPanel(accountSelectorPanel);
		mainContentPanel.add(mainContent, BorderLayout.CENTER);
	}

	/**
	 * Builds a fresh content pane on each call; a non-empty routings list switches it to admin
	 * mode.
	 */
	@Override
	public void fillContent(Exportable exportable, List<Routing> routings, SnapQuotePanelModel snapQuotePanelModel) {
		setContentPane(new OrderConfirmationContentPane(exportable, routings, snapQuotePanelModel));
	}

	/**
	 * The first checkbox takes all spare width (weightx 1) and every cell is anchored east, so the
	 * row sits at the right edge. Broker Entered starts selected each time this panel is built.
	 */
	protected JPanel createAdditionalPanel() {
		JPanel panel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "OrderConfirmationDialogView.11");
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets.set(0, 0, 0, 7);
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(selloutCheckBox, gbc);
		gbc.weightx = 0;
		panel.add(solicitedCheckBox, gbc);
		panel.add(discretionaryCheckBox, gbc);
		brokerEnteredCheckBox.setSelected(true);
		panel.add(brokerEnteredCheckBox, gbc);

		return panel;
	}

	/**
	 * The label keeps its natural width and the tag field fills the remaining width.
	 */
	protected JPanel createOrderTagPanel() {
		JPanel panel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "OrderConfirmationDialogView.12");
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 0;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(UIName.set(new JLabel(ORDER_TAG), "OrderConfirmationDialogView.5"));
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.BOTH;
		panel.add(orderTag, gbc);
		return panel;
	}

	/**
	 * The reason list starts empty; the LOAD_FORCE_REASONS request is answered in
	 * requestCompleted, which fills it.
	 */
	protected JPanel createForceReasonPanel() {
		JPanel panel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "OrderConfirmationDialogView.13");
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 0;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(UIName.set(new JLabel(REASON_FOR_FORCING), "OrderConfirmationDialogView.10"));
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.BOTH;
		forceReason = UIName.set(new JComboBox<>(), "OrderConfirmationDialogView.3");
		panel.add(forceReason, gbc);

		new Request(this, cd, TradeControlDescriptor.LOAD_FORCE_REASONS).setListener(this).send();

		return panel;
	}

	/**
	 * A failed request returns early and leaves the list as it was. On success the list is cleared
	 * first, so a repeated response does not duplicate items, then filled in this order: the
	 * sentinel, the server's reasons, then the eternal reasons. The result is cast unchecked and
	 * must be a List of ForceReason.
	 */
	@Override
	public void requestCompleted(Request request) {
		if (request.checkError()) {
			return;
		}
		if (request.getMethod() == TradeControlDescriptor.LOAD_FORCE_REASONS) {
			forceReason.removeAllItems();
			List<ForceReason> reasons = (List<ForceReason>) request.getResult();
			forceReason.addItem(EMPTY_REASON);
			for (ForceReason reason : reasons) {
				forceReason.addItem(reason);
			}
			for (ForceReason reason : ForceReason.getEternalReasons()) {
				forceReason.addItem(reason);
			}
		}
	}

	/**
	 * The title takes the center and the autosend toggle with the print/export label sits at the
	 * east; a bottom separator closes the section. The snap quote is added below only when a model
	 * is given.
	 */
	protected JPanel createHeaderPanel(Exportable exportable, SnapQuotePanelModel snapQuotePanelModel) {
		orderAutosendBox.setBorder(new SeahorseEmptyBorder(0, CONTAINER_GAP, 0, CONTAINER_GAP));

        PanelWithSeparators rightPanel = new PanelWithSeparators.HorizontalLayoutPanel(true, false);
        rightPanel.add(orderAutosendBox);
        rightPanel.add(TitlePanel.createPrintExportLabel(cd, getRootPane(), exportable));

		JPanel topPanel = UIName.set(new JPanel(new BorderLayout()), "OrderConfirmationDialogView.30");
		CustomPanel titlePanel = UIName.set(new OrderEditorHeaderPanel(cd), "OrderConfirmationDialogView.9");
		topPanel.add(titlePanel, BorderLayout.CENTER);
		topPanel.add(rightPanel, BorderLayout.EAST);

		JPanel section = UIName.set(new SimpleHeaderPanel(new BorderLayout()), "OrderConfirmationDialogView.18");
		section.setBorder(new SegmentSeparatorBorder(false, false, true, false));
		section.add(topPanel, BorderLayout.CENTER);

		JPanel sectionAndSnapQuotePanel = new JPanel(new BorderLayout());
		sectionAndSnapQuotePanel.add(section, BorderLayout.CENTER);
		if (snapQuotePanelModel != null) {
			sectionAndSnapQuotePanel.add(new SnapQuotePanel(cd, snapQuotePanelModel), BorderLayout.SOUTH);
		}

		return sectionAndSnapQuotePanel;
	}

	/**
	 * Returns true only when the panel's preferred size changed, so a caller knows a repack is
	 * needed; replacing two warnings with two others of the same size returns false.
	 */
	@Override
	public boolean updateWarningsPanel() {
		List<JComponent> warnings = (warningsProvider != null) ?
				warningsProvider.apply(getSelectedAccount().getAccountId()) :
				Collections.emptyList();
        Dimension size = warningsPanel.getPreferredSize();
		warningsPanel.removeAll();
		warnings.forEach(warningsPanel::add);
		return !warningsPanel.getPreferredSize().equals(size);
	}

	/**
	 * Enabling returns early when the button is already on, which skips the permission lookups.
	 * The button turns on only with the FORCE_ORDER staff permission plus trade access to the
	 * current account from AccountAgent, not the account chosen in the selector; disabling always
	 * applies.
	 */
	@Override
    public void enableForceButton(boolean enable) {
		if (enable) {
		    if (forceButton.isEnabled()) {
                return;
            }

            UserPassport passport = UserPassportProperty.lookup(cd);
            boolean forceOrderAllowed = passport.isAllowed(StaffPermission.FORCE_ORDER) &&
					passport.isAllowed(AccountAccess.TRADE.to(AccountAgent.getCurrentAccount(cd)));
            forceButton.setEnabled(forceOrderAllowed);
        } else {
		    forceButton.setEnabled(false);
        }
	}

    @Override
    public void showAccountSelectorPopup() {
        accountSelector.showPopup();
    }

    /**
     * The model is filled and the selection set before the action listener is added, so the
     * listener does not see that initial selection. Each call adds another listener to the
     * selector and to the toggle. The toggle starts from ORDER_AUTO_SEND and writes every later
     * change back to it.
     */
    @Override
    public void setAccountSelectorPanel(
    		AccountSummary accountByDefault,
			OrderAllocationSegment allocationSegment,
			Function<Integer, PositionsSubgroup> selectedGroupFunction,
			boolean isAccountSelectorEnabled,
			ActionListener actionListener) {
		updateAccountSelectorModel(accountByDefault, allocationSegment);
		setSelectedAccount(accountByDefault, selectedGroupFunction);

        accountSelector.addActionListener(actionListener);
        accountSelector.setEnabled(isAccountSelectorEnabled);

		orderAutosendBox.addChangeListener(e -> UserProperties.set(cd,
				UserProperty.ORDER_AUTO_SEND, orderAutosendBox.isOn()));
		orderAutosendBox.setOn(UserProperties.get(cd, UserProperty.ORDER_AUTO_SEND));
	}

    /**
     * Accounts the allocation segment rejects are dropped only in the USERGUI module. Because &&
     * binds tighter than ||, an account is dropped when it cannot trade and is not the default
     * account, or when its id is -1. Example: a non-tradable account 42 stays when the default is
     * 42; account -1 is always dropped. A null default is allowed here.
     */
    private void updateAccountSelectorModel(AccountSummary accountByDefault, OrderAllocationSegment segment) {
        List<AccountSummary> summaries = new ArrayList<>();
        for (AccountSummary summary : VisibleAccountSummaryListProperty.KEY.getValue(cd)) {
			if (CurrentModuleUtils.checkCurrentModule(UIModule.USERGUI) && !segment.accept(summary)) {
				continue;
			}
			if ( !SchwabAccountUtil.canTrade(summary, cd)
					&& ( accountByDefault == null || summary.getAccountId() != accountByDefault.getAccountId() )
					|| summary.getAccountId() == -1) {
				continue;
			}
			summaries.add(summary);
        }

		List<ActiveAccountComboItem> items =
				ActiveAccountComboItemFactory.createItems(cd, summaries);
        accountSelector.getModel().setItems(items);
	}

	/**
	 * A default with id -1 selects the first item. Otherwise a new item with the default account
	 * and its subgroup (UNDEFINED when subgroups mode is off) is selected, which relies on the
	 * combo finding an equal item; if none matches the selection is null and the first item is
	 * used instead.
	 */
	private void setSelectedAccount(AccountSummary accountByDefault, Function<Integer, PositionsSubgroup> selectedGroupFunction) {
		if (accountByDefault.getAccountId() == -1) {
			accountSelector.setSelectedIndex(0);
			return;
		}

		PositionsSubgroup selectedSubgroup = PositionsSubgroupUiUtils.isSubgroupsModeOn(cd) ?
				selectedGroupFunction.apply(accountByDefault.getAccountId()) :
				PositionsSubgroup.UNDEFINED;

		ActiveAccountComboItem selectedItem = new ActiveAccountComboItem(cd, accountByDefault, selectedSubgroup);
		accountSelector.setSelectedItem(selectedItem);
		if (accountSelector.getSelectedItem() == null) {
			accountSelector.setSelectedIndex(0);
		}
	}

	/**
	 * Trade desk wins over forcing and yields MANUAL. The forced routing list is read only when
	 * forcing and when it exists, which is admin mode; every other case is DEFAULT.
	 */
	@Override
	public Routing getRouting(boolean tradeDesk, boolean forced) {
		Routing routing;
		if (tradeDesk) {
			routing = Routing.MANUAL;
		} else if (forcedRouting != null && forced) {
			routing = (Routing) forcedRouting.getSelectedItem();
		} else {
			routing = Routing.DEFAULT;
		}
		return routing;
	}

	/**
	 * A note that is only whitespace becomes null, so "  " and "" are both sent as no note.
	 */
	@Override
	public ForceOrderData createForceOrderData() {
		ForceReason reason = (ForceReason) forceReason.getSelectedItem();
		String note = forceNote.getText();
		if (note != null && note.trim().isEmpty()) {
			note = null;
		}

		return new ForceOrderData(reason, note);
	}

	/**
	 * Shows the validation message and returns false; returns true when the reason and note are
	 * valid.
	 */
	@Override
	public boolean verifyForceParameters() {
		String error = getForceReasonErrorMessage();
		if (error == null) {
			return true;
		}
		Dialogs.showError(this, error);
		return false;
	}

	/**
	 * Wires live validation only in admin mode, where the reason list exists. Each call adds
	 * another pair of listeners.
	 */
	@Override
	public void applyForceRoutings(List<Routing> forceRoutings) {
		if( !forceRoutings.isEmpty() ) {
			forceReason.addItemListener(e -> changeForceButtonState());
			forceNote.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					super.keyReleased(e);
					changeForceButtonState();
				}
			});
		}
	}

	/**
	 * Keeps the Force button enabled exactly while the reason and note pass validation.
	 */
	private void changeForceButtonState() {
		enableForceButton(getForceReasonErrorMessage() == null);
	}

	/**
	 * Checks in order: no reason or the sentinel fails first; then a reason that needs a note
	 * fails when the note is blank; otherwise null means valid.
	 */
	private String getForceReasonErrorMessage() {
		ForceReason reason = (ForceReason) forceReason.getSelectedItem();
		String note = forceNote.getText();
		if (reason == null || reason == EMPTY_REASON) {
			return EMPTY_REASON_ERROR;
		} else if (reason.isNoteRequired() && note.trim().isEmpty()) {
			return EMPTY_NOTE_ERROR;
		} else {
			return null;
		}
	}

	@Override
	public void showError(String errorMessage) {
		Dialogs.showError(this, errorMessage);
	}

	@Override
	public void showDialog() {
		Dialogs.showDialog(this);
	}

	/**
	 * Places the warning dialog above other windows, next to this one, shows it and returns it so
	 * the caller can read its outcome.
	 */
	@Override
	public WarningMessageDialog showConfiguredConfirmAndSendDialog(OrderData order,
																   WarningMessageData messageData,
																   ContextDescriptor cd) {
		WarningMessageDialog dialog = UIName.set(new WarningMessageDialog(this, order, messageData, cd), "OrderConfirmationDialogView.34");
		Dialogs.addTopmostWindow(dialog);
		Dialogs.setLocationRelativeTo(dialog, this);
		Dialogs.showDialog(dialog);
		return dialog;
	}

	@Override
	public void setDisposingListener(DisposingListener disposingListener) {
		this.disposingListener = disposingListener;
	}

	/**
	 * Hides the window and notifies the listener before super.dispose, so the listener runs while
	 * the dialog is not yet released.
	 */
	@Override
	public void dispose() {
		this.setVisible(false);
		if( disposingListener != null ) {
			disposingListener.onDisposing();
		}
		super.dispose();
	}

	@Override
	public Component getComponent() {
		return this;
	}

	/**
	 * Fields are set before createContent because the overridden builders below read them while
	 * the content is created.
	 */
	private class OrderConfirmationContentPane extends DialogContentPane {
		private final Exportable exportable;
		private final List<Routing> routings;
		private final SnapQuotePanelModel snapQuotePanelModel;

		public OrderConfirmationContentPane(
				Exportable exportable,
				List<Routing> routings,
				SnapQuotePanelModel snapQuotePanelModel) {
			this.exportable = exportable;
			this.routings = routings;
			this.snapQuotePanelModel = snapQuotePanelModel;
			createContent();
		}

		/**
		 * Header on top, the shared main content holder in the center, and warnings plus the admin
		 * checkboxes at the bottom.
		 */
		@Override
		protected JPanel createContentPanel() {
			JPanel content = UIName.set(new JPanel(new BorderLayout()), "OrderConfirmationDialogView.31");

			content.add(createHeaderPanel(exportable, snapQuotePanelModel), BorderLayout.NORTH);
			content.add(mainContentPanel, BorderLayout.CENTER);

			JPanel southPanel = new PanelWithSeparators.VerticalLayout();
			southPanel.add(warningsPanel);
			if (isInAdminMode()) {
				southPanel.add(createAdditionalPanel());
			}
			content.add(southPanel, BorderLayout.SOUTH);

			return content;
		}

		/**
		 * The admin block is a three-column grid of six cells: [dump or blank, order tag, forced
		 * routing] and [force reason, note, Force]. The blank label keeps the cells aligned when
		 * the account's margining method is not TDAML. If DEFAULT is absent from the routings,
		 * setSelectedItem leaves the non-editable combo's selection unchanged.
		 * createForceReasonPanel also sends the reasons request.
		 */
		@Override
		protected JPanel createButtonsPanel() {
			JPanel buttonsPanel = super.createButtonsPanel();
			if (isInAdminMode()) {
				JPanel additional = UIName.set(new JPanel(new GridLayout(0, 3, 6, 6)), "OrderConfirmationDialogView.26");
				Account account = AccountAgent.getCurrentAccount(cd);
				additional.add((account.getMarginingMethod() == MarginingMethod.TDAML) ?
						dumpOrderButton : UIName.set(new JLabel(), "OrderConfirmationDialogView.21"));
				additional.add(createOrderTagPanel());
				forcedRouting = UIName.set(new JComboBox<>(routings.stream().toArray(Routing[]::new)), "OrderConfirmationDialogView.23");
				forcedRouting.setSelectedItem(Routing.DEFAULT);
				additional.add(forcedRouting);
				additional.add(createForceReasonPanel());
				forceNote.setPlaceholderText(NOTE);
				additional.add(forceNote);
				additional.add(forceButton);
				buttonsPanel.add(additional, BorderLayout.SOUTH);
			}
			return buttonsPanel;
		}

		@Override
		protected void fillLeftButtonsPanel(JPanel panel) {
			panel.add(deleteButton);
			panel.add(editButton);
		}

		@Override
		protected void fillRightButtonsPanel(JPanel panel) {
			panel.add(saveButton);
			panel.add(sendButton);
		}

		/**
		 * Minimum equals preferred, so layout never squeezes the pane below its natural size.
		 */
		@Override
		public Dimension getMinimumSize() {
			return getPreferredSize();
		}

		/**
		 * Admin mode is defined only by a non-empty routing list.
		 */
		public boolean isInAdminMode() {
			return !routings.isEmpty();
		}

	}

	/**
	 * Notified from dispose after the dialog is hidden and before it is released.
	 */
	public interface DisposingListener {
		void onDisposing();
	}

}
