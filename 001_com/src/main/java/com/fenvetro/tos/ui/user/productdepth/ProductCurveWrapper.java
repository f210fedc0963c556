/*
 * Binds a ProductCurve to a futures root symbol held in its own child context, and keeps an
 * expiration combo model of listed months in step with that symbol. A symbol change is normalized
 * to the root, applied to the curve, and leads to an instrument subscription on the class symbol.
 * Instrument and user-property events then rebuild the month list. For today curves the months
 * come from the instrument class's underlyings, from now on. Other curves use the months passed to
 * setMonthList. During a rebuild the controller's event processing is suspended, and the
 * controller is updated only when the model actually changed.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.ListedMonthDate;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.util.FuturesListedMonthExtractor;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.productcurve.ProductCurve;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

class ProductCurveWrapper implements PropertyListener, InstrumentListener {

	private final ContextDescriptor cd;
	private final FuturesChartLayoutController controller;
	private final InstrumentAgent instrumentAgent;
	private ExpirationComboBoxModel<ListedMonthDate> expirationsModel;
	private InstrumentClass ic;
	private String symbol;
	private Set<ListedMonthDate> dates = Collections.emptySet();

	private final ProductCurve curve;

	ProductCurveWrapper(ContextDescriptor cd, ProductCurve curve, FuturesChartLayoutController controller) {
		// A context built from the given one lets the symbol be bound locally, and clear()
		// detaches it from the parent.
		this.cd = new ContextDescriptor(cd);
		this.cd.bind(SymbolProperty.KEY);
		this.cd.addListener(SymbolProperty.KEY, this);
		this.cd.addListener(UserProperties.KEY, this);
		this.controller = controller;
		instrumentAgent = new InstrumentAgent(this.cd);
		expirationsModel = createExpirationsModel();
		this.curve = curve;
		// The listener is set after the curve is assigned, because instrument events lead into
		// updateMonthList, which reads the curve.
		instrumentAgent.setListener(this);
	}

	private static ExpirationComboBoxModel<ListedMonthDate> createExpirationsModel() {
		// Each model gets its own dispenser, so expiration colors are not shared between wrappers.
		return new ExpirationComboBoxModel<ListedMonthDate>(new PaletteColorDispenser());
	}

	public void onInstrumentEvent(InstrumentEvent e) {
		if (e.getType() == InstrumentEventType.ROOT_INSTRUMENT_UPDATE
			|| e.getType() == InstrumentEventType.INSTRUMENT_CLASS_UPDATE) {
			// The event is acted on only when it names the current symbol. The class is then
			// reloaded and the months rebuilt.
			if (e.getSymbols().contains(symbol)) {
				if (symbol != null) {
					ic = instrumentAgent.getInstrumentClass(symbol);
				}
				updateMonthList();
			}
		}
	}

	public void propertyFired(PropertyKey<?> key) {
		// A user-property change matters only once a symbol is set.
		if (UserProperties.KEY == key && SymbolProperty.KEY.getValue(cd) != null) {
			updateMonthList();
		} else if (SymbolProperty.KEY == key) {
			symbol = SymbolProperty.KEY.getValue(cd);

			String rootSymbol = getRootSymbol(symbol);
			// A non-root symbol is rewritten to its root and the method returns. Setting the
			// property fires propertyFired again with the root, and that second call does the real
			// work.
			if (rootSymbol != null && !rootSymbol.equals(symbol)) {
				SymbolProperty.KEY.setValue(cd, rootSymbol);
				return;
			}

			// Allowed months are reset only when the curve's symbol actually changes.
			if (!TosMath.equals(symbol, curve.getSymbol())) {
				curve.setSymbol(symbol);
				curve.setAllowedListedMonths(null);
			}

			resubscribeIfNeed();
		}
	}

	public void setSymbol(String symbol) {
		SymbolProperty.KEY.setValue(cd, symbol);
	}

	public void updateMonthList() {
		// Nothing is done until user properties are loaded. Their arrival fires propertyFired,
		// which calls this method again.
		if (!UserProperties.KEY.isLoaded(cd)) {
			return;
		}

		if (ic != null) {
			// Suspends controller event handling while the model changes, and restores the
			// previous state in finally even if the update throws.
			boolean oldState = controller.isActiveEventProcessing();
			controller.setActiveEventProcessing(false);
			try {

				if (curve.isTodayCurve()) {
					// For today curves, dates are rebuilt from the underlyings. The result is null
					// when the class has no underlyings.
					dates = datesFromInstruments(ic.getUnderlyings(), new Date());
				}

				boolean changed = expirationsModel.updateElements(dates);
				if (changed) {
					controller.update();
				}
			} finally {
				controller.setActiveEventProcessing(oldState);
			}
		}
	}

	public void setMonthList(List<ListedMonthDate> newDates) {
		// The TreeSet sorts the months and drops duplicates before the rebuild.
		dates = new TreeSet<ListedMonthDate>(newDates);
		updateMonthList();
	}

	void resubscribeIfNeed() {
		// The subscription is empty when there is no symbol or the controller disables
		// subscriptions.
		Set<String> newSubscription = symbol != null && controller.isEnableSubscription() ?
			Collections.singleton(InstrumentAgent.getClassSymbol(symbol)) :
			Collections.<String> emptySet();
		// With no symbol, the model and allowed months are cleared and the current subscription is
		// left unchanged.
		if (symbol == null) {
			expirationsModel.removeAllElements();
			curve.setAllowedListedMonths(null);
			return;
		} else if (!instrumentAgent.getSubscription().equals(newSubscription)) {
			instrumentAgent.setSubscription(newSubscription);
		}
		// The class may already be available. If it is null, a later instrument event fills it in
		// and rebuilds the months.
		ic = instrumentAgent.getInstrumentClass(symbol);
		if (ic != null) {
			updateMonthList();
		}
	}

	private static String getRootSymbol(String symbol) {
		return symbol == null ? null : SymbolUtil.getFuturesRootSymbol(symbol);
	}

	public String getSymbol() {
		return symbol;
	}

	public void clear() {
		cd.detachFromParent();
	}

	public ContextDescriptor getCD() {
		return cd;
	}

	public ExpirationComboBoxModel<ListedMonthDate> getExpirationsModel() {
		return expirationsModel;
	}

	public void clearExpirationsModel() {
		// The fresh model also gets a fresh color dispenser. It is refilled with the last dates,
		// without a controller update.
		expirationsModel = createExpirationsModel();
		expirationsModel.updateElements(dates);
	}

	public boolean isBaseCurve() {
		// The wrapper at index 0 of the controller's list is treated as the base curve.
		return controller.getCurveWrappers().get(0) == this;
	}

	public ProductCurve getCurve() {
		return curve;
	}

	private static Set<ListedMonthDate> datesFromInstruments(List<Instrument> instruments, Date from) {
		if (instruments == null || instruments.isEmpty())
			return null;

		Set<ListedMonthDate> dates = new TreeSet<ListedMonthDate>();
		for (Instrument instrument : instruments) {
			ListedMonthDate date = new ListedMonthDate(FuturesListedMonthExtractor.getListedMonth(instrument));
			// Keeps only months that are not before from, so months earlier than the given date
			// are dropped.
			if (!date.before(from))
				dates.add(date);
		}
		return dates;
	}
}
