/*
 * Builds the collapsible header for one option series month. Its title row shows an AM-settlement
 * icon, days left, shares per contract, position and order warning icons, and implied volatility
 * with expected move. setOptionSeriesMonth stores the series and regional flag, refreshes title
 * text and color schemes, then resubscribes the quote agent to the underlying and recomputes
 * volatility; later quote updates rerun that volatility step. Clicks on the warning icons build
 * action contexts from the current account's balances and working orders that relate to the
 * series. synchronizeButtonWidths aligns button widths across a group of these panels.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;
import com.fenvetro.tos.qdext.volatility.VolatilityCalculator;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomDropDownPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.DropDownPanelColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.LabelColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.DropDownPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FlatLabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.OrderSideIcon;
import com.fenvetro.tos.ui.user.util.PositionSideIcon;
import com.fenvetro.tos.ui.user.util.TemplateSeries;
import com.fenvetro.tos.ui.user.util.html.HtmlColorGetter;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.fenvetro.tos.util.CommonFormatters;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.B_202;
import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.B_208;
import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.B_214;
import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.B_TEXT_AND_VALUES;
import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.D_126;
import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.D_145;
import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.D_152;
import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.D_TEXT_AND_VALUES;

public class OptionsDropDown extends CustomDropDownPanel implements LAFAware, FullQuoteListener {
	public static final String AM_SETTLED = getString_u("userbase.qsheet.OptionsDropDown.AmSettled", "AM-settled"); //NON-NLS
	private static final String DAYS_UNTIL = getString_u("userbase.qsheet.OptionsDropDown.DaysUntil",
			"Days until last trading day"); //NON-NLS
	private static final String SHARES_PER_CONTRACT = getString_u("userbase.qsheet.OptionsDropDown.SharesPerContract",
			"Shares per Contract and Dollar Value"); //NON-NLS
	private static final String IMPLIED_VOLATILITY = getString_u("userbase.qsheet.OptionsDropDown.ImpliedVolatility",
			"Implied volatility"); //NON-NLS

	/**
	 * Placeholder text shown in the button, days, shares-per-contract and volatility labels until
	 * real values are set.
	 */
	private static final String N_A = Numeric.N_A;
	/**
	 * Resolved per look and feel to a color code string that is passed into the
	 * shares-per-contract text formatting and reapplied in lookAndFeelUpdated.
	 */
	private static final HtmlColorGetter NAMESPACE_COLOR_GETTER = new HtmlColorGetter(D_126, B_208);

	private static final ResourceGetter<DropDownPanelColorScheme> DEFAULT_COLOR_SCHEME_GETTER =
			new SingleResourceGetter<>(laf -> new DropDownPanelColorSchemeAdapter(laf.getColorScheme()));
	/**
	 * Scheme for a nonstandard expiration, chosen in updateColors. Collapsed and expanded use the
	 * same palette key, so the label color changes only on rollover, with separate keys for dark
	 * and bright themes.
	 */
	private static final ResourceGetter<DropDownPanelColorScheme> MARKED_COLOR_SCHEME_GETTER = new ResourceGetter<DropDownPanelColorScheme>() {
		@Override
		public DropDownPanelColorScheme getDarkResource(SeahorseLookAndFeel laf) {
			return new DropDownPanelColorSchemeAdapter(laf.getColorScheme()) {
				protected Color getLabelCollapsedColor() {
					return colorPalette.getColor(D_152);
				}

				protected Color getLabelExpandedColor() {
					return colorPalette.getColor(D_152);
				}

				protected Color getLabelRolloverColor() {
					return colorPalette.getColor(D_145);
				}
			};
		}

		@Override
		public DropDownPanelColorScheme getBrightResource(SeahorseLookAndFeel laf) {
			return new DropDownPanelColorSchemeAdapter(laf.getColorScheme()) {
				protected Color getLabelCollapsedColor() {
					return colorPalette.getColor(B_214);
				}

				protected Color getLabelExpandedColor() {
					return colorPalette.getColor(B_214);
				}

				protected Color getLabelRolloverColor() {
					return colorPalette.getColor(B_202);
				}
			};
		}
	};

	/**
	 * Derived schemes make the small title labels take the drop-down's collapsed label color, so
	 * they match the button text in both the default and the marked state.
	 */
	private static final ResourceGetter<ComponentColorScheme> DEFAULT_LABEL_COLOR_SCHEME_GETTER = deriveLabelColorScheme(DEFAULT_COLOR_SCHEME_GETTER);
	private static final ResourceGetter<ComponentColorScheme> MARKED_LABEL_COLOR_SCHEME_GETTER = deriveLabelColorScheme(MARKED_COLOR_SCHEME_GETTER);
	/**
	 * The volatility label keeps the palette's text-and-values color and is never switched to the
	 * marked scheme.
	 */
	private static final ResourceGetter<ComponentColorScheme> VOLATILITY_LABEL_COLOR_SCHEME_GETTER = new ResourceGetter<ComponentColorScheme>() {
		@Override
		public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
			return new LabelColorSchemeAdapter(laf.getColorScheme()) {
				@Override
				public Color getForegroundColor() {
					return laf.getColorPalette().getColor(D_TEXT_AND_VALUES);
				}
			};
		}

		@Override
		public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
			return new LabelColorSchemeAdapter(laf.getColorScheme()) {
				@Override
				public Color getForegroundColor() {
					return laf.getColorPalette().getColor(B_TEXT_AND_VALUES);
				}
			};
		}
	};

	/**
	 * Removes the left gap of the AM icon label so it sits flush at the start of the title row.
	 */
	private static final ResourceGetter<LabelSizeScheme> NO_LEFT_GAP_LABEL_SIZE_SCHEME_GETTER =
			new SingleResourceGetter<>(laf -> new FlatLabelSizeSchemeImpl() {
				@Override
				public Float getLabelLeftGap() {
					return 0f;
				}
			});

	private final FlatLabel daysLeftLabel;
	private final FlatLabel amSettlementIconLabel;
	private final JLabel posWarning;
	private final JLabel ordWarning;
	private final FlatLabel spcLabel;
	private final FlatLabel volatilityLabel;
	private final FullQuoteAgent fullQuoteAgent;

	private final ContextDescriptor cd;

	/**
	 * When true, updateVolatility skips the quote lookup and the label shows the formatter's
	 * output for NaN values.
	 */
	boolean isRegional;
	private TemplateSeries templateSeries;
	/**
	 * Recomputed from the formatter on every setOptionSeriesMonth call and returned unchanged by
	 * getIdentifier.
	 */
	private String identifier;

	public OptionsDropDown(ContextDescriptor cd, JComponent content) {
		// The placeholder stays only until setOptionSeriesMonth calls setButtonText.
		super(N_A, null, content); // todo: why is text N_A?
		this.cd = cd;
		fullQuoteAgent = new FullQuoteAgent(cd);

		JPanel title = UIName.set(new JPanel(new EnhancedGridBagLayout()), "OptionsDropDown.3");
		GridBagConstraints gbc = new GridBagConstraints();
		// One constraints object is reused for every title component, so all share the southwest
		// anchor and fill; only weightx is changed for the filler.
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.fill = GridBagConstraints.BOTH;

		amSettlementIconLabel = UIName.set(new FlatLabel(SeahorseIconsCache.getIcon(IconFontCharacter.EXPIRATION_AM)), "OptionsDropDown.8");
		amSettlementIconLabel.setSizeSchemeGetter(NO_LEFT_GAP_LABEL_SIZE_SCHEME_GETTER);
		amSettlementIconLabel.setToolTipText(AM_SETTLED);
		title.add(amSettlementIconLabel, gbc);

		daysLeftLabel = UIName.set(new FlatLabel("(" + N_A + ")", SwingConstants.RIGHT), "OptionsDropDown.2");
		daysLeftLabel.setToolTipText(DAYS_UNTIL);
		title.add(daysLeftLabel, gbc);

		spcLabel = UIName.set(new FlatLabel("  " + N_A), "OptionsDropDown.4");
		spcLabel.setToolTipText(SHARES_PER_CONTRACT);
		title.add(spcLabel, gbc);

		posWarning = UIName.set(new JLabel(), "OptionsDropDown.6");
		title.add(posWarning, gbc);

		title.add(SeahorseBox.createHorizontalInnerFormStrut(), gbc);

		ordWarning = UIName.set(new JLabel(), "OptionsDropDown.7");
		title.add(ordWarning, gbc);

		// The filler alone gets weightx 1 and absorbs spare width, pushing the volatility label to
		// the right edge. weightx is reset to 0 so the volatility label does not share that space.
		gbc.weightx = 1;
		title.add(UIName.set(new Container(), "OptionsDropDown.5"), gbc);
		gbc.weightx = 0;

		volatilityLabel = UIName.set(new FlatLabel(N_A), "OptionsDropDown.1");
		volatilityLabel.setColorSchemeGetter(VOLATILITY_LABEL_COLOR_SCHEME_GETTER);
		volatilityLabel.setToolTipText(IMPLIED_VOLATILITY);

		title.add(volatilityLabel, gbc);

		setTitle(title);

		// Hides the volatility label whenever the on-demand property reports on-demand mode for
		// this context.
		cd.addAndFireListener(OnDemandModeProperty.KEY, key -> volatilityLabel.setVisible(!OnDemandModeProperty.KEY.isOnDemand(OptionsDropDown.this.cd)));

		// The listener is set before the constructor's setOptionSeriesMonth call, which performs
		// the first resubscribe, so quote updates reach fullQuotesUpdated.
		fullQuoteAgent.setListener(this);

		// Order warning click: with no current account no context is built. The context list holds
		// the series balances first, when getBalances returns a list, and then the working orders
		// that relate to the series.
		ActionController.install(ordWarning, new ActionProvider() {
			@Override
			public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
				Account account = AccountAgent.getCurrentAccount(cd);
				if (account == null)
					return null;

				List<Object> contextData = new ArrayList<>();
				List<Balance> balances = getBalances(); // todo: replace strange "null" logic
				if (balances != null)
					contextData.add(balances);
				contextData.add(getFilteredOrders(account.getOrderBook().getWorkingOrders())); // todo: why filtered if there is a separate balance?

				return new ActionContext(cd, ActionGroup.ORDER, PositionActionItem.VIEW_ORDERS,
						contextData, this, me);
			}
		});

		// Position warning click: no context is built when getBalances returns null, which happens
		// with no series or no account.
		ActionController.install(posWarning, new ActionProvider() {
			@Override
			public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
				List<Balance> balances = getBalances();
				if (balances == null)
					return null;
				return new ActionContext(cd, ActionGroup.POSITION, PositionActionItem.VIEW_TRADES,
						balances, this, me);
			}
		});

		// At this point templateSeries is still null and isRegional is false, so the labels and
		// the subscription start from the empty-series state.
		setOptionSeriesMonth(templateSeries, isRegional);
	}

	@NonNls
	@NotNull
	public String getExportText() {
		return OptionsTemplateSeriesFormatter.getExportTitle(templateSeries, cd);
	}

	/**
	 * Each theme's drop-down scheme is resolved when the foreground is requested, and its button
	 * collapsed label color is used, so label colors follow the default or marked drop-down
	 * scheme.
	 */
	private static ResourceGetter<ComponentColorScheme> deriveLabelColorScheme(ResourceGetter<DropDownPanelColorScheme> dropDownPanelColorSchemeGetter) {
		return new SingleResourceGetter<>(laf -> new LabelColorSchemeAdapter(laf.getColorScheme()) {
			@Override
			public Color getForegroundColor() {
				return LAFUtil.resolve(laf, dropDownPanelColorSchemeGetter).getButtonColorScheme().getLabelCollapsedColor();
			}
		});
	}

	/**
	 * The fields are assigned first because resubscribe and updateVolatility read them. The color
	 * code comes from the current UI's look and feel, which requires the UI to be a LafAwareUI.
	 * setFixedButtonWidth(null) clears any width set by synchronizeButtonWidths, so the button can
	 * size to its new text.
	 */
	public void setOptionSeriesMonth(final TemplateSeries templateSeries, boolean regional) {
		this.templateSeries = templateSeries;
		this.isRegional = regional;
		String colorCode = LAFUtil.resolve(((LafAwareUI)getUI()).getCurrentLaf(), NAMESPACE_COLOR_GETTER);
		identifier = OptionsTemplateSeriesFormatter.getIdentifier(templateSeries);
		amSettlementIconLabel.setVisible(OptionsTemplateSeriesFormatter.isAmSettlement(templateSeries));
		daysLeftLabel.setText(OptionsTemplateSeriesFormatter.getDaysLeftLabelText(cd, templateSeries));
		spcLabel.setText(OptionsTemplateSeriesFormatter.getSpcFormattedText(templateSeries, colorCode));
		updateColors(OptionsTemplateSeriesFormatter.isStandardExpiration(templateSeries),
				OptionsTemplateSeriesFormatter.isStandardSPC(templateSeries));
		setFixedButtonWidth(null);
		setButtonText(OptionsTemplateSeriesFormatter.getButtonText(templateSeries));

		resubscribe();
		updateVolatility();
	}

	/**
	 * The expiration flag drives the panel, the AM icon and the days label, and the SPC flag
	 * drives only the shares-per-contract label. For example, a standard expiration with
	 * nonstandard SPC marks only the shares-per-contract label.
	 */
	private void updateColors(boolean standardExpiration, boolean standardSPC) {
		setColorSchemeGetter(standardExpiration ? DEFAULT_COLOR_SCHEME_GETTER : MARKED_COLOR_SCHEME_GETTER);
		amSettlementIconLabel.setColorSchemeGetter(standardExpiration ? DEFAULT_LABEL_COLOR_SCHEME_GETTER : MARKED_LABEL_COLOR_SCHEME_GETTER);
		daysLeftLabel.setColorSchemeGetter(standardExpiration ? DEFAULT_LABEL_COLOR_SCHEME_GETTER : MARKED_LABEL_COLOR_SCHEME_GETTER);
		spcLabel.setColorSchemeGetter(standardSPC ? DEFAULT_LABEL_COLOR_SCHEME_GETTER : MARKED_LABEL_COLOR_SCHEME_GETTER);
	}

	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Visual-only updates are ignored. An INSTRUMENT update resubscribes before volatility is
	 * recomputed, and every other update only recomputes volatility.
	 */
	@Override
	public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
		if (updateType.isVisual()) {
			return;
		}
		if (updateType == FullQuoteUpdateType.INSTRUMENT)
			resubscribe();
		updateVolatility();
	}

	/**
	 * With no series the list stays empty, so the agent's subscription is cleared rather than left
	 * on the old underlying.
	 */
	private void resubscribe() {
		List<String> subscription = new ArrayList<>();
		if (templateSeries != null) {
			String symbol = templateSeries.getOptionSeriesMonth().getUnderlyingSymbol();
			subscription.add(symbol);
		}
		fullQuoteAgent.setSubscription(subscription);
	}

	/**
	 * Both values stay NaN unless there is a series, it is not regional, the underlying has a
	 * quote with a volatility container, and that container holds an entry matching the expiration
	 * day id, DV, SPC and additional info. The expected move is derived from the container, the
	 * series entry and the quote's last price.
	 */
	private void updateVolatility() {
		double volatility = Double.NaN;
		double move = Double.NaN;

		if (templateSeries != null && !isRegional) {
			FullQuote quote = fullQuoteAgent.getFullQuote(templateSeries.getOptionSeriesMonth().getUnderlyingSymbol());
			if (quote != null) {
				VolatilityContainer vc = quote.getVolatilityContainer();
				OptionSeriesVolatility osv = vc == null ? null : vc.get(
						templateSeries.getOptionSeriesMonth().getExpirationDayId(),
						templateSeries.getDV(),
						templateSeries.getSPC(),
						templateSeries.getAdditionalInfo());
				if (osv != null) {
					volatility = osv.getImpliedVolatility();
					move = VolatilityCalculator.getSeriesExpectedMove(vc, osv, quote.getLast());
				}
			}
		}

		volatilityLabel.setText(CommonFormatters.formatVolatilityExt(volatility, move));
	}

	/**
	 * Both icons are cleared first, so every early return leaves no warnings. Balances are scanned
	 * only when a series is set and the context cannot be historical, and in that case the list
	 * must be non-null. Nonzero balances in the series set side flags; for example, +2 and -1 set
	 * both flags.
	 */
	public void updatePosOrdWarning(Account account, List<Balance> balances) {
		posWarning.setIcon(null);
		ordWarning.setIcon(null);
		if (templateSeries == null)
			return;

		if (ThinkBackState.canBeHistorical(cd))
			return;

		OptionSeries series = templateSeries.getOptionSeriesMonth();
		boolean has_buy_side  = false;
		boolean has_sell_side = false;
		for (Balance balance : balances) {
			Instrument instrument = balance.getInstrument();
			if (series.relatesTo(instrument) && balance.getBalance() != 0) {
				has_buy_side  |= balance.getBalance() > 0;
				has_sell_side |= balance.getBalance() < 0;
			}
		}
		posWarning.setIcon(PositionSideIcon.getNullIcon(has_buy_side, has_sell_side));
		ordWarning.setIcon(OrderSideIcon.getNullIcon(account, series));
	}

	/**
	 * Returns null when no series is set, otherwise a list that may be empty. An order qualifies
	 * when its underlying equals the series underlying and any leg relates to the series. The
	 * break stops a multi-leg order from being added once per matching leg.
	 */
	private List<OrderData> getFilteredOrders(List<OrderData> orderDataList) {
		List<OrderData> result = new ArrayList<>();

		if (templateSeries == null)
			return null;

		OptionSeries series = templateSeries.getOptionSeriesMonth();
		for (OrderData order : orderDataList) {
			if (order.getUnderlyingInstrument().equals(series.getUnderlyingInstrument())) {
				List<OrderLeg> legs = order.getLegs();
				for (OrderLeg leg : legs) {
					if (series.relatesTo(leg.getInstrument())) {
						result.add(order);
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns null with no series or no current account, otherwise every balance across all
	 * positions whose instrument relates to the series, possibly none.
	 */
	private List<Balance> getBalances() {
		List<Balance> result = new ArrayList<>();
		if (templateSeries == null)
			return null;
		Account account = AccountAgent.getCurrentAccount(cd);
		if (account == null)
			return null;
		Collection<Position> positions = account.getTotalAllPositions();
		OptionSeries series = templateSeries.getOptionSeriesMonth();
		for (Position position : positions) {
			List<Balance> balances = position.getAllBalances();
			for (Balance balance : balances) {
				if (series.relatesTo(balance.getInstrument())) {
					result.add(balance);
				}
			}
		}
		return result;
	}

	/**
	 * Only the shares-per-contract text embeds a color code, so it alone is rewritten in place.
	 * The other labels follow their scheme getters.
	 */
	@Override
	public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
		String colorCode = LAFUtil.resolve(laf, NAMESPACE_COLOR_GETTER);
		String text = spcLabel.getText();
		text = OptionsTemplateSeriesFormatter.setNamespaceColorIfFound(text, colorCode);
		spcLabel.setText(text);
	}

	/**
	 * False when no series has been set.
	 */
	protected boolean isOptionStandard() {
		return templateSeries != null && templateSeries.isStandardExpirationDate();
	}

	/**
	 * In the first pass, each visible panel drops its fixed width and the widest natural button
	 * width is measured. In the second pass, every panel, hidden ones included, gets that width.
	 * For example, visible widths 80 and 95 fix all buttons at 95; if all panels are hidden, every
	 * width is set to 0.
	 */
	public static void synchronizeButtonWidths(Collection<OptionsDropDown> dropDowns) {
		int maxButtonWidth = 0;
		for (OptionsDropDown dropDown : dropDowns) {
			if (!dropDown.isVisible())
				continue;
			dropDown.setFixedButtonWidth(null);
			maxButtonWidth = Math.max(maxButtonWidth, dropDown.getButtonWidth());
		}

		for (OptionsDropDown dropDown : dropDowns) {
			dropDown.setFixedButtonWidth(maxButtonWidth);
		}
	}
}
