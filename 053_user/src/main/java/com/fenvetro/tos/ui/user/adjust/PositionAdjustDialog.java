/*
 * Shows a modal dialog for recording a manual adjustment to one account's position or cash balance
 * in one instrument, and posts it as funding transfers. The constructor builds a quantity or
 * amount spinner, a price spinner and a description field, and binds a validator to each.
 * validateForm runs all three validators and enables OK only when none of them reports an error.
 * For forex cash, account updates recompute a withdrawal limit, which becomes the amount spinner's
 * lower bound and is checked by the amount validator. On OK, makeTransfers submits one transfer
 * for cash, or a position and offsetting currency pair otherwise, then disposes the dialog;
 * closing the window detaches the dialog's own copy of the context.
 */
package com.fenvetro.tos.ui.user.adjust;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.data.forex.ForexWithdrawableCashCalculator;
import com.fenvetro.tos.data.forex.reports.ForexAccountExtract;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.TransferType;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.OkCancelPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TextValidator;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.forex.ForexGuiUtil;
import com.fenvetro.tos.ui.user.oeditor.FormattedPriceUpDownModel;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.PriceIncrementsUtil;
import com.fenvetro.tos.ui.user.util.PriceUpDownModel;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.legacy.UpDownSpinner;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.fenvetro.tos.util.InstrumentFormatters;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.fenvetro.tos.util.OrderRulesSet;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import static com.fenvetro.tos.clientbase.util.componentnaming.UIName.set;

class PositionAdjustDialog extends JDialog implements AccountListener, ActionListener, ChangeListener {
	
	/**
	 * Shared 12pt size scheme applied to both spinners; field labels use their own 8pt scheme in
	 * addComponent.
	 */
	private static final FixedResourceGetter<LayoutSizeScheme> CONTROL_LAYOUT_SIZE_SCHEME_GETTER =
			new FixedResourceGetter<>(new LayoutSizeSchemeImpl(new FontSizeDimension(12f, null)));
	private static final String ACCOUNT_LABEL = LocalizerHook.getString_u("usermonitor.adjust.PositionAdjustDialog.AccountLabel", "Account");
	private static final String FOREX_ACCOUNT_LABEL =
			LocalizerHook.getString_u("usermonitor.adjust.PositionAdjustDialog.ForexAccountLabel", "Forex Account");
	private static final String WITHDRAWAL_LIMIT_LABEL =
			LocalizerHook.getString_u("usermonitor.adjust.PositionAdjustDialog.WithdrawalLimitLabel", "Withdrawal limit");
	private static final String AMOUNT_LABEL = LocalizerHook.getString_u("usermonitor.adjust.PositionAdjustDialog.AmountLabel", "Amount");
	private static final String QUANTITY_LABEL = LocalizerHook.getString_u("usermonitor.adjust.PositionAdjustDialog.QuantityLabel", "Quantity");
	private static final String DESCRIPTION_POSITION =
			LocalizerHook.getString_u("usermonitor.adjust.PositionAdjustDialog.DescriptionPosition", "Position adjustment");
	private static final String DESCRIPTION_CASH =
			LocalizerHook.getString_u("usermonitor.adjust.PositionAdjustDialog.DescriptionCash", "Cash adjustment");
	private static final String DESCRIPTION_FOREX_CASH =
			LocalizerHook.getString_u("usermonitor.adjust.PositionAdjustDialog.DescriptionForexCash", "Forex Cash adjustment");
	private static final String US_DOLLAR_INSTRUMENT_DESC =
			LocalizerHook.getString_u("usermonitor.adjust.PositionAdjustDialog.UsDollarInstrumentDesc", "US Dollar");
	private static final String ZERO_AMOUNT_ERROR_MSG =
			LocalizerHook.getString_u("usermonitor.adjust.PositionAdjustDialog.ZeroAmountErrorMsg", "Enter non-zero amount.");
	private static final String ZERO_QUANTITY_ERROR_MSG =
			LocalizerHook.getString_u("usermonitor.adjust.PositionAdjustDialog.ZeroQuantityErrorMsg", "Enter non-zero quantity.");
	private static final String UNDEFINED_AMOUNT_ERROR_MSG =
			LocalizerHook.getString_u("usermonitor.adjust.PositionAdjustDialog.UndefinedAmountErrorMsg", "Enter defined amount.");
	private static final String UNDEFINED_QUANTITY_ERROR_MSG =
			LocalizerHook.getString_u("usermonitor.adjust.AmountValidator.UndefinedQuantityErrorMsg", "Enter defined quantity.");
	private static final String NON_INTEGER_AMOUNT_ERROR_MSG =
			LocalizerHook.getString_u("usermonitor.adjust.PositionAdjustDialog.NonIntegerAmountErrorMsg", "Enter integer amount.");
	private static final String LIMIT_EXCEEDED_ERROR_MSG =
			LocalizerHook.getString_u("usermonitor.adjust.PositionAdjustDialog.LimitExceededErrorMsg", "Reduce net value.");
	private static final String WITHDRAWAL_EXCEEDED_ERROR_MSG =
			LocalizerHook.getString_u("usermonitor.adjust.AmountValidator.WithdrawalExceededErrorMsg", "Reduce withdrawal amount");
	private static final String UNDEFINED_PRICE_ERROR_MSG =
			LocalizerHook.getString_u("usermonitor.adjust.PositionAdjustDialog.UndefinedPriceErrorMsg", "Enter defined price.");
	private static final String DESCRIPTION_LENGTH_ERROR_MSG =
			LocalizerHook.getString_u("usermonitor.adjust.PositionAdjustDialog.DescriptionLengthErrorMsg", "Reduce description length");

	/**
	 * The dialog's own copy of the caller's descriptor, made in the constructor and detached from
	 * its parent when the window closes.
	 */
	private final ContextDescriptor cd;
	private final AccountKey accountKey;
	private final boolean isCash;
	private final boolean isForexCash;
	private final Instrument instrument;
	private final FormattedPriceUpDownModel amountModel;
	private final UpDownSpinner<?, ?, ?> amount;
	private final PriceUpDownModel priceModel;
	private final UpDownSpinner<?, ?, ?> price;
	private final CustomTextField description;
	private final TextValidator amountValidator;
	private final TextValidator priceValidator;
	private final TextValidator descriptionValidator;
	/**
	 * Reset to null at the end of every recalcWithdrawalLimit, so each recalculation builds a
	 * fresh extract.
	 */
	private ForexAccountExtract accountExtract;
	/**
	 * Created only for forex cash and left null otherwise; every use of it sits on a forex-only
	 * path.
	 */
	private JLabel wdrLimitLabel;
	/**
	 * Stays 0 unless forex cash; the amount model's minimum is its negation, and the amount
	 * validator compares against it.
	 */
	private double wdrLimit;
	private final PositionAdjustDialog.ContentPane contentPane;

	PositionAdjustDialog(ContextDescriptor cd, AccountKey accountKey, Instrument instrument, JFrame owner,
			String title) {
		super(owner, title, true);
		// The parameter is reassigned too, so the price extent, account agent and every later use
		// of cd go through the copy.
		this.cd = cd = new ContextDescriptor(cd);
		this.accountKey = accountKey;
		this.instrument = instrument;
		isCash = instrument.isCurrency();
		isForexCash = instrument.isForexCurrency();
		// createAmountModel reads isCash, instrument and cd, so those fields must be set before
		// this call.
		amountModel = createAmountModel();
		amountModel.addChangeListener(this);
		amount = set(new UpDownSpinner<>(amountModel), "PositionAdjustDialog.4");
		amount.setLayoutSizeSchemeGetter(CONTROL_LAYOUT_SIZE_SCHEME_GETTER);
		// Cash uses a fixed price of 1; a NaN market price starts at 0; otherwise the price is
		// rounded to the instrument's increments.
		double initialPrice = isCash ? 1 : Double.isNaN(instrument.getPrice()) ? 0 :
				instrument.getPriceIncrements().roundPrice(instrument.getPrice());
		DoubleFormat format = Instrument.getFormat(DoubleFormatGroup.PRICE, instrument);
		priceModel = new PriceUpDownModel(instrument.getPriceIncrements(), 0, Double.MAX_VALUE, initialPrice, format);
		priceModel.addChangeListener(this);
		priceModel.setOffsetMode(PriceLink.OffsetMode.ABSOLUTE);
		PriceIncrementsUtil.adjustPriceExtent(cd, priceModel, instrument);
		price = set(new UpDownSpinner<>(priceModel), "PositionAdjustDialog.8");
		price.setLayoutSizeSchemeGetter(CONTROL_LAYOUT_SIZE_SCHEME_GETTER);
		description = set(new CustomTextField(), "PositionAdjustDialog.1");
		description.setColumns(30);
		description.setText(getActionDesc());
		// Built before the content pane, because the layout for forex cash adds this label as a
		// row.
		if (isForexCash) {
			wdrLimitLabel = set(new JLabel(), "PositionAdjustDialog.9");
		}
		// Every component the layout places (spinners, description, limit label) already exists at
		// this point.
		contentPane = new PositionAdjustDialog.ContentPane();
		contentPane.getOkButton().addActionListener(this);
		contentPane.getCancelButton().addActionListener(this);
		setContentPane(contentPane);
		// Validators are bound only after the content pane exists, because validateForm reads the
		// pane's OK button.
		amountValidator = new PositionAdjustDialog.AmountValidator();
		amountValidator.bind(amount);
		priceValidator = new PositionAdjustDialog.PriceValidator();
		priceValidator.bind(price);
		descriptionValidator = new PositionAdjustDialog.DecriptionValidator();
		descriptionValidator.bind(description);
		// The agent delivers updates only for this account; the immediate call with hardReset true
		// fills the limit before the dialog is shown, and it relies on the validators created
		// above.
		if (isForexCash) {
			new SingleAccountAgent(cd, account -> accountKey.isReferTo(account.getAccountKey())).setListener(this);
			recalcWithdrawalLimit(getAccount(), true);
		}
		// Any edit to the description, including insert or remove, re-runs validation of the whole
		// form.
		description.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				validateForm();
			}

			public void removeUpdate(DocumentEvent e) {
				validateForm();
			}

			public void changedUpdate(DocumentEvent e) {
				validateForm();
			}
		});
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Disposal is the only way the dialog closes, so the copied descriptor is detached exactly
		// when the window goes away.
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				PositionAdjustDialog.this.cd.detachFromParent();
			}
		});
		pack();
		setLocationRelativeTo(owner);
		// Deferred to a later event-queue turn. With the default amount of 0, the amount validator
		// reports an error, so OK starts disabled.
		Threads.invokeLater(() -> validateForm());
	}

	/**
	 * The owner frame is looked up from the descriptor, and Dialogs shows the modal dialog.
	 */
	public static void show(ContextDescriptor cd, AccountKey accountKey, Instrument instrument, String title) {
		Dialogs.showDialog(set(new PositionAdjustDialog(cd, accountKey, instrument, DetachedFrame.lookup(cd), title), "PositionAdjustDialog.3"));
	}

	/**
	 * The step is 1 for cash, otherwise the user's quantity step for the platform mode and the
	 * instrument's rules set. The range is ±1e7, starting at 0, shown with up to four decimals
	 * when the type allows fractional quantities, else as an integer.
	 */
	private FormattedPriceUpDownModel createAmountModel() {
		OrderEditingHelper helper = new OrderEditingHelperProvider().getHelper(Util.getPlatformMode(cd));
		int qtyStep = isCash ? 1 :
				UserProperties.get(cd, helper.getQuantityStepProperty(OrderRulesSet.valueOf(instrument)));
		DoubleFormat format = instrument.getType().allowFractionalQuantity() ?
				DoubleFormat.QUANTITY_WITH_SEPARATOR_MAX4DP : DoubleFormat.INTEGER_QUANTITY;
		return new FormattedPriceUpDownModel(qtyStep, -1e7, 1e7, 0, format);
	}

	/**
	 * Rows go top to bottom: account, forex account (forex cash only), symbol, withdrawal limit
	 * (forex cash only), amount or quantity, price (non-cash only), description.
	 */
	private JPanel createLayout() {
		JPanel content = set(new JPanel(new SeahorseVerticalLineLayout(1)), "PositionAdjustDialog.7");
		content.setBorder(FormConst.createContainerGapBorder());
		add(content, "Center");
		addComponent(content, ACCOUNT_LABEL, getAccountDesc());
		if (isForexCash) {
			addComponent(content, FOREX_ACCOUNT_LABEL, getForexAccountDesc());
		}
		addComponent(content, Labels.SYMBOL, getInstrumentDesc());
		if (isForexCash) {
			addComponent(content, WITHDRAWAL_LIMIT_LABEL, wdrLimitLabel);
		}
		addComponent(content, isCash ? AMOUNT_LABEL : QUANTITY_LABEL, amount);
		if (!isCash) {
			addComponent(content, Labels.PRICE, price);
		}
		addComponent(content, Labels.DESCRIPTION, description);
		return content;
	}

	/**
	 * Appends a colon to the name, right-aligns the 8pt label (4 is SwingConstants.RIGHT) and
	 * places it beside the component in one horizontal row.
	 */
	private static void addComponent(Container content, String name, JComponent comp) {
		JPanel labelValuePair = set(new JPanel(new SeahorseHorizontalLineLayout(1)), "PositionAdjustDialog.2");
		CustomLabel label = set(new CustomLabel(name + ':'), "PositionAdjustDialog.10");
		label.setLayoutSizeSchemeGetter(new FixedResourceGetter<>(new LayoutSizeSchemeImpl(new FontSizeDimension(8f, null))));
		label.setHorizontalAlignment(4);
		labelValuePair.add(label);
		labelValuePair.add(comp);
		content.add(labelValuePair);
	}

	/**
	 * Wraps a fixed value in a plain label so read-only facts use the same row layout.
	 */
	private static void addComponent(Container content, String label, String value) {
		addComponent(content, label, set(new JLabel(value), "PositionAdjustDialog.6"));
	}

	private Account getAccount() {
		return AccountAgent.getAccount(cd, accountKey);
	}

	/**
	 * Non-cash gives position adjustment; cash that is not forex gives cash adjustment; forex cash
	 * gives forex cash adjustment. This becomes the editable default description.
	 */
	private String getActionDesc() {
		return !isCash ? DESCRIPTION_POSITION : !isForexCash ? DESCRIPTION_CASH : DESCRIPTION_FOREX_CASH;
	}

	/**
	 * Non-cash instruments use the default formatter; USD gets a fixed localized name; other
	 * currencies use their own description.
	 */
	private String getInstrumentDesc() {
		return !isCash ? getInstrumentString() : instrument == Instrument.USD ? US_DOLLAR_INSTRUMENT_DESC : instrument.getDescription();
	}

	private String getInstrumentString() {
		return InstrumentFormatters.DEFAULT_HIDE_NS.appendInstrumentDescription(new StringBuilder(), instrument).toString();
	}

	/**
	 * Prefers the loaded account's GUI name, then the raw account code, and shows N/A when there
	 * is no account and the code is empty.
	 */
	private String getAccountDesc() {
		Account account = getAccount();
		String accCode = accountKey.getAccountCode();
		return account != null ? account.getGUIName() : accCode.isEmpty() ? Numeric.N_A : accCode;
	}

	private String getForexAccountDesc() {
		return accountKey.hasAssignedForexAccount() ? accountKey.getForexAccount() : ForexGuiUtil.UNDEFINED;
	}

	/**
	 * Each validator reads the models rather than the text, so null is passed. OK is enabled only
	 * if none of the three controls is left in error.
	 */
	private void validateForm() {
		amountValidator.textChanged(null);
		priceValidator.textChanged(null);
		descriptionValidator.textChanged(null);
		boolean someError = amount.isErrorState() || price.isErrorState() || description.isErrorState();
		contentPane.getOkButton().setEnabled(!someError);
	}

	/**
	 * Events are dispatched by source, because both dialog buttons share this one listener.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == contentPane.getOkButton())
			apply();
		else if (e.getSource() == contentPane.getCancelButton())
			closeDialog();
	}

	/**
	 * For forex cash, the transfers are handed as a callback to the forex account assignment,
	 * which decides when they run; otherwise they run at once.
	 */
	private void apply() {
		Runnable task = () -> makeTransfers();
		if (isForexCash)
			ForexGuiUtil.assignForexAccount(cd, accountKey, task);
		else
			task.run();
	}

	/**
	 * Example: quantity 100, price 25.5, DV 1 gives cost 2550. The result is +100 of the
	 * instrument carrying cost 2550, plus -2550 of its currency instrument. Cash posts just the
	 * amount with zero cost.
	 */
	private void makeTransfers() {
		ArrayList<Transfer> transfers = new ArrayList<>();
		double amountValue = TosMath.round(amountModel.getValue());
		double priceValue = TosMath.round(priceModel.getValue());
		String text = description.getText();
		if (isCash) {
			transfers.add(createTransfer(instrument, amountValue, 0, text));
		} else {
			double cost = amountValue * priceValue * instrument.getDV();
			transfers.add(createTransfer(instrument, amountValue, cost, text));
			transfers.add(createTransfer(instrument.getCurrencyInstrument(), -cost, 0, text));
			// Both legs of a future or future-option adjustment carry the futures sub-account tag.
			if (instrument.isFuture() || instrument.isFutureOption()) {
				transfers.forEach(tr -> tr.setTag("SUBACC_FUTURES"));
			}
		}
		AccountAgent.makeTransfers(cd, transfers);
		closeDialog();
	}

	private void closeDialog() {
		dispose();
	}

	/**
	 * Every adjustment is a FUNDING transfer for this dialog's account; the leading numeric fields
	 * are 0, and the global parameters and timing context come from the descriptor.
	 */
	private Transfer createTransfer(Instrument inst, double amount, double cost, String desc) {
		return new Transfer(0, 0, 0, 0, accountKey, inst, amount, cost, TransferType.FUNDING, desc,
				GlobalParametersProperty.getGlobalParameters(cd), GlobalTimingConfigurationProperty.getTimingContext(cd));
	}

	/**
	 * The listener can receive any account's update, so updates for other accounts are ignored.
	 */
	public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
		if (!accountKey.isReferTo(account.getAccountKey())) {
			return;
		}
		recalcWithdrawalLimit(account, hardReset);
	}

	/**
	 * Returns early for non-forex instruments and for an account that has not loaded yet.
	 */
	private void recalcWithdrawalLimit(Account acc, boolean hardReset) {
		if (!isForexCash || acc == null) {
			return;
		}
		if (accountExtract == null || hardReset) {
			accountExtract = new ForexAccountExtract(acc, CurrencyConverterProperty.getCurrencyConverter(cd), true);
		}
		ForexWithdrawableCashCalculator calc = new ForexWithdrawableCashCalculator();
		// Only negative balances count toward the limit, weighted by 1.05.
		calc.setPositiveFactor(0.);
		calc.setNegativeFactor(1.05);
		wdrLimit = calc.calculate(accountExtract);
		// With a limit of 500 the spinner cannot go below -500, and an amount of -600 fails the
		// withdrawal check in the amount validator.
		amountModel.setMinimum(-wdrLimit);
		wdrLimitLabel.setText(String.valueOf(wdrLimit));
		validateForm();
		accountExtract = null;
	}

	/**
	 * Changes to either the amount or the price model re-run the whole form validation.
	 */
	public void stateChanged(ChangeEvent e) {
		validateForm();
	}

	/**
	 * Supplies the dialog's layout as its content panel and a green OK button.
	 */
	private class ContentPane extends DialogContentPane {
		protected ContentPane() {
			createContent();
		}

		protected JPanel createContentPanel() {
			return PositionAdjustDialog.this.createLayout();
		}

		protected JButton createOkButton() {
			return set(new GreenButton(OkCancelPanel.OK), "PositionAdjustDialog.5");
		}
	}

	/**
	 * Checks run in order and the first failure wins: zero, undefined, fractional where the type
	 * forbids it, notional above 1e7, then withdrawal beyond the limit. Example: 50,000 × 250 × DV
	 * 1 = 12.5 million, which exceeds 1e7, so the user must reduce the net value. For cash, the
	 * price stays at its initial 1.
	 */
	private class AmountValidator extends TextValidator {
		protected String getErrorMessage(String text) {
			double amountValue = TosMath.round(amountModel.getValue());
			double priceValue = TosMath.round(priceModel.getValue());
			if (amountValue == 0) {
				return isCash ? ZERO_AMOUNT_ERROR_MSG : ZERO_QUANTITY_ERROR_MSG;
			} else if (Double.isNaN(amountValue)) {
				return isCash ? UNDEFINED_AMOUNT_ERROR_MSG : UNDEFINED_QUANTITY_ERROR_MSG;
			} else if (amountValue != Math.floor(amountValue) && !instrument.getType().allowFractionalQuantity()) {
				return NON_INTEGER_AMOUNT_ERROR_MSG;
			} else if (Math.abs(amountValue * priceValue * instrument.getDV()) > 1.e7) {
				return LIMIT_EXCEEDED_ERROR_MSG;
			} else if (isForexCash && amountValue < -wdrLimit) {
				return WITHDRAWAL_EXCEEDED_ERROR_MSG;
			} else {
				return null;
			}
		}
	}

	/**
	 * Only an undefined price is rejected; zero is accepted, because the model's range starts at
	 * 0.
	 */
	private class PriceValidator extends TextValidator {
		protected String getErrorMessage(String text) {
			double priceValue = TosMath.round(priceModel.getValue());
			if (Double.isNaN(priceValue)) {
				return UNDEFINED_PRICE_ERROR_MSG;
			}
			return null;
		}
	}

	/**
	 * Descriptions of up to 240 characters pass; the 241st character puts the field into error and
	 * disables OK.
	 */
	private class DecriptionValidator extends TextValidator {
		protected String getErrorMessage(String text) {
			if (description.getText().length() > 240) {
				return DESCRIPTION_LENGTH_ERROR_MSG;
			}
			return null;
		}
	}
}
