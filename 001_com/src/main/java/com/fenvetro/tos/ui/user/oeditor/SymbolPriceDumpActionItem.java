/*
 * Builds a plain-text diagnostic report for the symbol in an action context and copies it to the
 * clipboard. The report covers price, arbitrage-free and theoretical-price data, plus volatility
 * data for options. executeAction looks up the quote entity and writes the quote and then its
 * underlying into one shared StringBuilder through logFQ. It then hands the text to PadHelper.
 * logFQ is recursive: after a quote's own sections it follows a distinct mapped quote and appends
 * that one too, prefixed "Mapped ". Most figures are written twice, once for TOS and once for
 * NGOMS. createActionMenu offers the item only when the context yields a quote with an instrument.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.dxprice.repeater.client.QuoteAndTrade;
import com.fenvetro.dxprice.repeater.client.TheoPrice;
import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.margining.MarginingUtil;
import com.fenvetro.tos.data.ArbFreeContext;
import com.fenvetro.tos.data.VolatilityParametersImpl;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.VolatilityCalculationStrategy;
import com.fenvetro.tos.enums.VolatilityStrategy;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.OptionsModel;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.centrals.StaticAccess;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteVolatilityCalculator;
import com.fenvetro.tos.ui.user.centrals.quotes.VolatilityAndGreeks;
import com.fenvetro.tos.ui.user.pad.PadHelper;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.VolatilityClientSideUtil;

import java.util.Date;

import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;

import static com.fenvetro.tos.enums.OrderManagementSystem.NGOMS;
import static com.fenvetro.tos.enums.OrderManagementSystem.TOS;

/**
 * Action item that takes quote and trades data associated with action context, formats it for human readability and
 * dumps to clipboard.
 */
public class SymbolPriceDumpActionItem extends AbstractActionItem {

	/**
	 * The label passed up is the localized ACTION_NAME. As a static field, it is already
	 * initialized before any instance is constructed.
	 */
	public SymbolPriceDumpActionItem() {
		super(ACTION_NAME);
	}

	@Override
	public void executeAction(ActionContext actionContext) {
		// The two report sections share this builder. logFQ appends nothing for a null quote, so a
		// symbol without an underlying leaves the "Underlying symbol:" header with no lines under
		// it.
		FullQuoteEntity fqe = SymbolOrderActionItem.getFullQuoteEntity(actionContext);

		@NonNls StringBuilder dbg = new StringBuilder();
		dbg.append("Original symbol:").append("\n");
		logFQ(dbg, fqe.getFullQuote());
		dbg.append("Underlying symbol:").append("\n");
		logFQ(dbg, fqe.getFullQuote().getBaseFullQuoteOrNull());
		// The last flag to copyToClipboard is false only when the current module is ADMINGUI. The
		// other flags are fixed.
		PadHelper.copyToClipboard(dbg.toString(), PadHelper.getDefaultColor(), false, false, !CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI));
	}

	/**
	 * Localized label with an English fallback. It is shared by the constructor and by
	 * createActionMenu, which resets the menu text to it.
	 */
	private static final String ACTION_NAME = LocalizerHook.getString_u("userbase.oeditor.SymbolPriceDumpActionItem.ActionName", "Dump Prices");

	private static void logFQ(@NonNls StringBuilder dbg, FullQuote fq) {
		// A missing quote or instrument ends this call silently. This is also how the recursion on
		// mapped quotes ends when the mapped quote has no instrument.
		if (fq == null || fq.getInstrument() == null) {
			return;
		}

		// Both strategies are resolved once up front. They are printed in the header lines and
		// later decide whether the LEGACY volatility block is written.
		VolatilityCalculationStrategy tosVcs = VolatilityClientSideUtil.getVolatilityCalculationStrategy(TOS, fq.getInstrument());
		VolatilityCalculationStrategy ngOmsVcs = VolatilityClientSideUtil.getVolatilityCalculationStrategy(NGOMS, fq.getInstrument());

		dbg.append("SYMBOL=").append(fq.getSymbol()).append("\n");
		dbg.append("FQ PARAMETERS========================================================================================")
				.append("\n");
		dbg
				.append(" composite=").append(fq.isComposite())
				.append(" european=").append(fq.isEuropean())
				.append(" futureSpread=").append(fq.isFuturesSpread())
				.append(" reference=").append(fq.isReference())
				.append(" snapshotOrStale=").append(fq.isSnapshotOrStaleQuote())
				.append("\n");
		dbg
				.append(" bid=").append(fq.getBid())
				.append("(").append(fq.getBidSize()).append(")")
				.append("\n");
		dbg
				.append(" ask=").append(fq.getAsk())
				.append("(").append(fq.getAskSize()).append(")")
				.append("\n");
		dbg
				.append(" last=").append(fq.getLast())
				.append("(").append(fq.getLastSize()).append(")")
				.append("\n");
		dbg
				.append(" beta=").append(fq.getBeta())
				.append("\n");
		dbg
				.append(" beta price=").append(fq.getBetaPrice(TOS))
				.append("\n");
		dbg
				.append(" ngOMS beta price=").append(fq.getBetaPrice(NGOMS))
				.append("\n");
		dbg
				.append(" vol Strategy=").append(tosVcs)
				.append("\n");
		dbg
				.append(" ngOMS vol Strategy=").append(ngOmsVcs)
				.append("\n");
		dbg
				.append(" arb free price =").append(fq.getArbFreePrice())
				.append("\n");

		// Everything from here to the option section reads from the arbitrage-free context, its
		// quote-and-trade snapshot and its theoretical-price parameters. No null checks are made
		// on them.
		ArbFreeContext afc = fq.getArbFreeContext();
		dbg.append("FQ Arb Free parameters===============================================================================")
				.append("\n");
		dbg
				.append(" afc.theoprice=").append(afc.getTheoPrice())
				.append("\n");
		dbg
				.append(" afc.bid=").append(afc.getBid())
				.append("(").append(afc.getBidSize()).append(")")
				.append("\n");
		dbg
				.append(" afc.ask=").append(afc.getAsk())
				.append("(").append(afc.getAskSize()).append(")")
				.append("\n");
		dbg
				.append(" afc.last=").append(afc.getLast())
				.append("\n");

		QuoteAndTrade qat = afc.getQuoteAndTrade();
		dbg
				.append(" qat.bid=").append(qat.getBid())
				.append("(").append(qat.getBidSize()).append(")")
				.append("\n");
		dbg
				.append(" qat.ask=").append(qat.getAsk())
				.append("(").append(qat.getAskSize()).append(")")
				.append("\n");
		dbg
				.append(" qat.last=").append(qat.getLastTrade())
				.append("\n");

		dbg
				.append(" afc.theoDelta=").append(afc.getTheoDelta())
				.append("\n");
		dbg
				.append(" afc.theoGamma=").append(afc.getTheoGamma())
				.append("\n");
		dbg
				.append(" afc.theoDividend=").append(afc.getTheoDividend())
				.append("\n");
		dbg
				.append(" afc.theoInterest=").append(afc.getTheoInterest())
				.append("\n");
		dbg
				.append(" afc.theoUnderlyingPrice=").append(afc.getTheoUnderlyingPrice())
				.append("\n");

		// The tp.* lines print the raw theoretical-price parameters. They sit next to the
		// afc.theo* values above so the two sets can be compared side by side.
		TheoPrice tp = afc.getTheoPriceParameters();

		dbg
				.append(" tp.price=").append(tp.getPrice())
				.append("\n");
		dbg
				.append(" tp.undPrice=").append(tp.getUndPrice())
				.append("\n");
		dbg
				.append(" tp.delta=").append(tp.getDelta())
				.append("\n");
		dbg
				.append(" tp.gamma=").append(tp.getGamma())
				.append("\n");
		dbg
				.append(" tp.dividend=").append(tp.getDividend())
				.append("\n");
		dbg
				.append(" tp.interest=").append(tp.getInterest())
				.append("\n");
		// The time is printed both as raw epoch milliseconds and as a Date string. Date.toString
		// renders it in the JVM default time zone.
		dbg
				.append(" tp.time=").append(tp.getTime()).append(" ").append(new Date(tp.getTime()).toString())
				.append("\n");
		// currentTimeMillis is read twice, so the raw number and the formatted date may differ by
		// a few milliseconds.
		dbg
				.append(" current_time=").append(System.currentTimeMillis()).append(" ").append(new Date(System
				.currentTimeMillis()).toString())
				.append("\n");

		// The option-only section covers rates, root-quote figures, expiration, strike, option
		// model, and volatility and greeks. Each of these is shown for TOS and, where available,
		// for NGOMS.
		if (fq.getInstrument().isOption()) {
			VolatilityParametersImpl vp = StaticAccess.getVolatilityParameters();
			VolatilityParametersImpl ngOmsVp = StaticAccess.getNgOmsVolatilityParameters();
			FullQuote bq = fq.getBaseFullQuoteOrNull();
			dbg.append(
					"VOLATILITY PARAMETERS================================================================================")
					.append("\n");
			dbg
					.append(" global ir=").append(StaticAccess.getInterestRate())
					.append("\n");
			dbg
					.append(" ir=").append(VolatilityClientSideUtil.getInterestRate(TOS, fq))
					.append("\n");
			dbg
					.append(" ngOMS ir=").append(VolatilityClientSideUtil.getInterestRate(NGOMS, fq))
					.append("\n");
			// Root figures need the base quote. Its yield also feeds getImpliedOrRootYield, whose
			// result is passed into both dividend-yield calculations.
			if (bq != null) {
				dbg
						.append(" root_yeld=").append(bq.getYield())
						.append("\n");
				dbg
						.append(" root_price=").append(bq.getMark(TOS))
						.append("\n");
				dbg
						.append(" ngOMS root_price=").append(bq.getMark(NGOMS))
						.append("\n");
				dbg
						.append(" impliedOrRootYeld=").append(fq.getImpliedOrRootYield(bq.getYield()))
						.append("\n");
				dbg
						.append(" dividendYeld(fpp)=").append(VolatilityClientSideUtil.getDividendYield(TOS, fq, fq.getImpliedOrRootYield(bq.getYield())))
						.append("\n");
				dbg
						.append(" ngOMS dividendYeld(fpp)=").append(VolatilityClientSideUtil.getDividendYield(NGOMS, fq, fq.getImpliedOrRootYield(bq.getYield())))
						.append("\n");
			}
			FullQuote mappedFQ = fq.getMappedFullQuote();
			// This is a reference comparison, so mapped prices appear only when the mapped quote
			// is present and is a different object.
			if (mappedFQ != fq && mappedFQ != null) {
				dbg
						.append(" mapped_rootPrice(fpp)=").append(mappedFQ.getMark(TOS))
						.append("\n");
				dbg
						.append(" ngOMS mapped_rootPrice(fpp)=").append(mappedFQ.getMark(NGOMS))
						.append("\n");
			}
			// The quote's own current time is used here, not the system clock. The
			// days-to-expiration line below is computed from this same value.
			dbg.append(" fq.curren_time=").append(fq.getCurrentTime()).append(" ").append(new Date(fq.getCurrentTime
					()).toString()).append("\n");
			dbg.append(" days_to_exp(fpp)=").append(fq.getInstrument().getDaysToExpirationMillis(fq.getCurrentTime()))
					.append("\n");
			dbg.append(" europen(fpp)=").append(fq.getInstrument().isEuropeanOption())
					.append("\n");
			dbg.append(" uf(fpp)=").append(fq.getInstrument().getUnderlyingFactor()).append("\n");
			dbg.append(" put(fpp)=").append(fq.getInstrument().getOptionType() == OptionType.PUT)
					.append("\n");
			// The coerced strike is scaled by the underlying factor. For example, a coerced strike
			// of 50 with a factor of 2 prints as 100.
			dbg
					.append(" strike(fpp)=").append(
					fq.getInstrument().getCoercedStrike(fq.getComplexCoercedStrikeCalculator()) * fq.getInstrument().getUnderlyingFactor())
					.append("\n");
			dbg
					.append(" volAccurancy(fpp)=").append(OptionsModel.getVolAccuracy(fq.getInstrument().getSymbol()))
					.append("\n");
			dbg
					.append(" mark price=").append(fq.getMark(TOS))
					.append("\n");
			dbg
					.append(" ngOMS mark price=").append(fq.getMark(NGOMS))
					.append("\n");
			dbg
					.append(" option_model=").append(vp.resolveOptionsModel(fq.getInstrument().getUnderlyingSymbol()))
					.append(" ngOMS option_model=").append(ngOmsVp.resolveOptionsModel(fq.getInstrument().getUnderlyingSymbol()))
					.append("\n");

			dbg.append(" days2expiration=")
					.append(FullQuoteVolatilityCalculator.daysToExpirationMillis(fq, fq.getInstrument()))
					.append("\n");
			// This block is written when either system uses LEGACY and a base quote exists. The
			// volatility container is taken from that base quote.
			if ((tosVcs == VolatilityCalculationStrategy.LEGACY || ngOmsVcs == VolatilityCalculationStrategy.LEGACY) && bq != null) {
				VolatilityStrategy volatilityStrategy = StaticAccess.getVolatilityStrategy();
				VolatilityContainer vc = bq.getVolatilityContainer();
				final OptionSeriesVolatility osv = MarginingUtil.getOptionSeriesVolatility(vc, fq.getInstrument());

				dbg.append(" volatilityStrategy=").append(volatilityStrategy)
						.append("\n");
				dbg.append(" volatilityContainer=").append(vc)
						.append("\n");
				dbg.append(" optionSeriesVolatility=").append(osv)
						.append("\n");
			}

			// A fresh calculator is used for each system. Both results are printed with the same
			// three fields so TOS and NGOMS lines can be compared.
			VolatilityAndGreeks volatilityAndGreeks = new FullQuoteVolatilityCalculator().calculate(OrderManagementSystem.TOS, fq);
			dbg.append(" volatility=").append(volatilityAndGreeks.getVolatility()).append("\n");
			dbg.append(" implVolatility=").append(volatilityAndGreeks.getImpliedVolatility()).append("\n");
			dbg.append(" greeks=").append(volatilityAndGreeks.getGreeks().toString()).append("\n");

			VolatilityAndGreeks ngOmsVolatilityAndGreeks = new FullQuoteVolatilityCalculator().calculate(OrderManagementSystem.NGOMS, fq);
			dbg.append(" ngOMS volatility=").append(ngOmsVolatilityAndGreeks.getVolatility()).append("\n");
			dbg.append(" ngOMS implVolatility=").append(ngOmsVolatilityAndGreeks.getImpliedVolatility()).append("\n");
			dbg.append(" ngOMS greeks=").append(ngOmsVolatilityAndGreeks.getGreeks().toString()).append("\n");
		}

		// The mapped quote is compared by reference. Recursion happens only when a mapped quote
		// exists and is a different object, and it ends once a quote maps to itself or to null.
		FullQuote mapped = fq.getMappedFullQuote();
		if (mapped == fq || mapped == null) {
			return;
		}
		dbg
				.append("Mapped ");
		// The recursive call starts with "SYMBOL=", so the mapped section reads "Mapped
		// SYMBOL=..." and repeats the full layout for that quote.
		logFQ(dbg, mapped);
	}

	@Override
	public JMenuItem createActionMenu(ActionContext action_context) {
		FullQuoteEntity fqe = SymbolOrderActionItem.getFullQuoteEntity(action_context);
		action_context.getAccountAdjustments();
		// A context without a quote entity, a full quote or an instrument returns null instead of
		// a menu item.
		if (fqe == null || fqe.getFullQuote() == null || fqe.getFullQuote().getInstrument() == null) {
			return null;
		}
		// The parent builds the item. A null from it is passed on unchanged.
		JMenuItem copy_menu = super.createActionMenu(action_context);
		if (copy_menu == null) {
			return null;
		}
		// The parent's item gets its text replaced with the localized action name and receives the
		// copy icon.
		copy_menu.setText(ACTION_NAME);
		copy_menu.setIcon(TosIconFactory.getCopyIcon());
		return copy_menu;
	}
}
