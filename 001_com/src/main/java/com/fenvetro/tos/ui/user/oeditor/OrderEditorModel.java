/*
 * Table model for the order editor rows, with optional quantity and TTL locks that tie the other
 * orders of a group to the first order. A listener on the entity list compares the rows with a
 * snapshot taken after the previous change. When the first order's TTL or quantity differs from
 * the snapshot, the value is pushed to the other orders; when another order differs instead, the
 * lock is released. An EventController keeps changes made by that propagation from being processed
 * again. The model also corrects instrument symbols after cell edits and notifies
 * OrderEditorListeners of every list change.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.logging.Logging;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.EntityListListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.orders.template.ComplexOrderGroupTemplate;
import com.fenvetro.tos.orders.template.OrderGroupTemplate;
import com.fenvetro.tos.orders.template.OrderTemplateRecord;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.HistoricalFullQuoteAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class OrderEditorModel extends TosNodeTableModel<OrderDataNode> {

	private static final long serialVersionUID = -5970888864996523319L;

	private static final Logging log = Logging.getLogging(OrderEditorModel.class);

	protected final ContextDescriptor cd;

	protected final EditorEntityAgent entityAgent;

	/**
	 * Copy-on-write lets listeners be added while fireOrderListChanged is iterating.
	 */
	private final List<OrderEditorListener> listeners = new CopyOnWriteArrayList<>();

	private final OrderEditingHelperProvider provider = new OrderEditingHelperProvider();

	private final HistoricalFullQuoteAgent historicalFullQuoteAgent;

	private boolean ttlLocked;

	private boolean qtyLocked;

	/**
	 * Snapshot of the rows from the last saveState. It starts empty, so the first change to a
	 * multi-row list skips propagation: the sizes differ, and the change only records a snapshot.
	 */
	private List<OrderDataNode> orderListCopy = Collections.emptyList();

	private PriceIndicatorModelImpl priceIndicatorModel;

	public OrderEditorModel(ContextDescriptor cd, EditorEntityAgent agent, TosColumnList columnList) {
		super(cd, agent.getEntityList(), columnList);
		this.entityAgent = agent;
		this.cd = cd;
		this.historicalFullQuoteAgent = new HistoricalFullQuoteAgent(cd);

		addSyncListener();
	}

	public List<OrderEditorListener> getListenersForUnitTest() {
		return listeners;
	}

	private void addSyncListener() {
		getEntityList().addEntityListListener(new EntityListListener<OrderDataNode>() {

			// One controller per listener; while it is busy, list changes caused by the TTL and
			// quantity propagation are ignored.
			EventController ec = new EventController();

			@Override
			public void entityListChanged(EntityList<OrderDataNode> list, List<OrderDataNode> modifiedElements) {
				// ignore changes caused by our own updates
				if (ec.busy()) {
					return;
				}
				// Propagation needs more than one order and the same row count as the snapshot.
				// For example, after adding a third order to two (3 vs 2), nothing is propagated
				// and only a new snapshot is taken. TTL is handled before quantity.
				if (getEntityList().size() > 1 && orderListCopy.size() == getEntityList().size()) {
					ec.enter();
					try {
						processTtlUpdate();
						processQtyUpdate();
					} finally {
						ec.leave();
					}
				}

				// The snapshot is refreshed after every change not caused by propagation, so the
				// next comparison starts from the already propagated values.
				saveState();
			}

			// if the first order's qty changed, propagate it to the other orders of the template
			// (multi leg first orders are not supported)
			private void processQtyUpdate() {
				OrderEditor orderEditor = OrderEditor.ORDER_EDITOR.getValue(cd);
				if (orderEditor == null) {
					return;// editor is not open
				}
				// getOrderGroup(false) is called with false for its stopEditingFirst flag.
				OrderGroupTemplate orderGroupTemplate = orderEditor.getOrderGroup(false).getOrderGroupTemplate();
				if (isQtyLocked() && orderGroupTemplate != null) {
					OrderDataNode firstOrder = getEntityList().get(0);
					double firstOrderQty = firstOrder.getQuantity();
					// Only a single-leg first order can be compared with the snapshot, because the
					// code compares only the order-level quantity.
					if (firstOrder.getLegs().size() > 1) {
						// we can not detect the edited leg for multy leg base
						throw new IllegalStateException("multi leg base with template " + orderGroupTemplate);
					}
					// Example: the first row's snapshot quantity is 10. If it is now 20, 20 is
					// broadcast. If it is still 10 but row 2 went from 5 to 7, the quantity lock
					// is switched off instead.
					if (firstOrderQty == orderListCopy.get(0).getQuantity()) {
						// another order's qty was edited directly: release the lock instead of broadcasting
						for (int i = 1; i < getEntityList().size(); ++i) {
							if (getEntityList().get(i).getQuantity() != orderListCopy.get(i).getQuantity()) {
								assert isQtyLocked();
								invertQtyLocked();
								return;
							}
						}
					} else {
						broadcastFirstQty(firstOrder);
					}
				}
			}

			// if the first order's TTL changed, propagate it to the other orders;
			// if another order's TTL changed, release the lock
			private void processTtlUpdate() {
				if (isTtlLocked()) {
					OrderTTL changedOrderTTL = getEntityList().get(0).getTTL();
					// Same rule as for quantity: a changed first TTL is broadcast, and a changed
					// TTL on any other row turns the TTL lock off.
					if (changedOrderTTL.equals(orderListCopy.get(0).getTTL())) {
						for (int i = 1; i < getEntityList().size(); i++) {
							if (!getEntityList().get(i).getTTL().equals(orderListCopy.get(i).getTTL())) {
								assert isTtlLocked();
								invertTtlLock();
								return;
							}
						}
					} else {
						broadcastFirstTTL(changedOrderTTL);
					}
				}
			}

		});
	}

	private void saveState() {
		orderListCopy = copyOrderList();
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		super.setValueAt(value, rowIndex, columnIndex);
		OrderDataNode node = getEntity(rowIndex);
		// Runs after the superclass has stored the edited value, so fillQuantity works on the
		// updated node.
		node.fillQuantity();
	}

	@Override
	protected OrderDataNode setValueAtStrategy(OrderDataNode entity, int r, int c, Object value) {
		OrderDataNode result = super.setValueAtStrategy(entity, r, c, value);
		replaceSymbolIfNeeded(result);

		return result;
	}

	/**
	 * For each leg, the symbol of an instrument found through the historical quote agent is
	 * preferred. If no instrument is found and the leg is an option, the symbol is rebuilt from
	 * the instrument's own fields. Otherwise the symbol is left unchanged, and it is only written
	 * when it differs.
	 */
	private void replaceSymbolIfNeeded(OrderDataNode node) {
		List<OrderLeg> legs = node.getLegs();
		legs.forEach(leg -> {
			Instrument instrument = leg.getInstrument();
			Instrument actualInstrument = getActualInstrument(instrument, node.getCloseTime());
			String newSymbol = null;
			if (actualInstrument != null) {
				newSymbol = actualInstrument.getSymbol();
			} else if (instrument.isOption()) {
				// rebuild the option symbol from the instrument's fields
				newSymbol = buildOptionSymbol(instrument);
			}
			if (newSymbol != null && !newSymbol.equals(instrument.getSymbol())) {
				instrument.setSymbol(newSymbol);
			}
		});
	}

	/**
	 * Overridable hook; the expiration day it returns is used both for the historical lookup and
	 * for the rebuilt option symbol.
	 */
	protected int getExpirationDayId(Instrument instrument) {
		return instrument.getRealExpirationDayId();
	}

	private Instrument getActualInstrument(Instrument instrument, long closeTime) {
		return historicalFullQuoteAgent.getInstrument(instrument.getUnderlyingSymbol(),
				closeTime, getExpirationDayId(instrument), instrument.getStrike(),
				instrument.getOptionType());
	}

	private String buildOptionSymbol(Instrument instrument) {
		String optionRoot = instrument.getOptionRoot();
		// Whether the option is on a future is decided from the option root alone.
		boolean isFutureOption = SymbolUtil.isFuturesSymbol(optionRoot);

		return Instrument.buildOptionSymbol(isFutureOption, optionRoot, getExpirationDayId(instrument),
				instrument.getOptionType(), instrument.getStrike());
	}

	/**
	 * Runs only when the editor is open, a template is attached, the row count equals the
	 * template's order count, and the template is not basic. For each row i after the first,
	 * template record i builds an order from the first order's first-leg instrument and quantity.
	 * The leg quantities of that order are then copied onto row i.
	 */
	private void broadcastFirstQty(OrderDataNode firstOrder) {
		OrderEditor orderEditor = OrderEditor.ORDER_EDITOR.getValue(cd);
		if (orderEditor == null) {
			return;// editor is not open
		}
		OrderGroupTemplate orderGroupTemplate = orderEditor.getOrderGroup(false).getOrderGroupTemplate();
		if (orderGroupTemplate == null) {
			return;
		}
		if (getEntityList().size() != orderGroupTemplate.getOrdersCount()) {
			return;
		}
		if (orderGroupTemplate.isBasicTemplate()) {
			return;
		}
		try {
			ComplexOrderGroupTemplate template = (ComplexOrderGroupTemplate) orderGroupTemplate;
			for (int i = 1; i < getEntityList().size(); i++) {
				OrderTemplateRecord record = template.getTemplates().get(i);
				AccountKey accountKey = CurrentAccountProperty.KEY.getAccountKey(cd);
				OrderData data = record.createOrder(new OrderTemplateContextImpl(cd, accountKey), false, 1.0,
						firstOrder.getLegs().get(0).getInstrument(),
						firstOrder.getQuantity(), false, Utils.isSchwabPlatform(cd));
				copyLegQty(data, getEntityList().get(i));
			}
		} catch (ClassCastException e) {
			log.error("Invalid class", e);
			return;
		}
	}

	private void broadcastFirstTTL(OrderTTL ttl) {
		// Row 0 is the source, so only rows 1 and up are set, through each order's editing helper.
		for (int i = 1; i < getEntityList().size(); i++) {
			OrderDataNode order = getEntityList().get(i);
			OrderEditingHelper helper = provider.getHelper(order);
			helper.setOrderTtl(ttl);
		}
	}

	private List<OrderDataNode> copyOrderList() {
		// Builds a new OrderDataNode from each current row for the snapshot.
		return getEntityList().stream().map(OrderDataNode::new).collect(Collectors.toList());
	}

	public EditorEntityAgent getEditorEntityAgent() {
		return entityAgent;
	}

	@Override
	public void entityListChanged(EntityList<OrderDataNode> n, List<OrderDataNode> changed) {
		// The superclass update runs before the editor listeners, so listeners see the refreshed
		// table state.
		super.entityListChanged(n, changed);
		fireOrderListChanged();
	}

	/**
	 * Iterates over the generated order's legs, so the target node must have at least as many legs
	 * as that order.
	 */
	private static void copyLegQty(OrderData data, OrderDataNode node) {
		for (int i = 0; i < data.getLegsCount(); ++i) {
			node.getLeg(i).setQuantity(data.getLeg(i).getQuantity());
		}
		node.fillQuantity();
	}

	/**
	 * Created lazily; until this is first called, updatePriceIndicator does nothing.
	 */
	public PriceIndicatorModel getPriceIndicatorModel() {
		if (priceIndicatorModel == null) {
			priceIndicatorModel = new PriceIndicatorModelImpl(cd);
		}
		return priceIndicatorModel;
	}

	public void updatePriceIndicator(OrderData order) {
		// nothing to update if the model was not created yet
		if (priceIndicatorModel != null) {
			priceIndicatorModel.update(order);
		}
	}

	public void addChangeListener(OrderEditorListener listener) {
		listeners.add(listener);
	}

	protected void fireOrderListChanged() {
		listeners.forEach(OrderEditorListener::orderEditorDataChanged);
	}

	/**
	 * The lock counts only when it is on, rows exist and the first row's spread is not CUSTOM.
	 */
	public boolean isQtyLockedApplied() {
		return isQtyLocked() && !entityList.isEmpty()
				&& entityList.get(0).getSpread() != Spread.CUSTOM;
	}

	public boolean isQtyLocked() {
		return qtyLocked;
	}

	/**
	 * Turning the lock on immediately pushes the first row's quantity to the others, while turning
	 * it off leaves the rows as they are. Either way a new snapshot is taken and the whole table
	 * is repainted.
	 */
	public void invertQtyLocked() {
		qtyLocked = !qtyLocked;
		if (qtyLocked && !getEntityList().isEmpty()) {
			broadcastFirstQty(getEntityList().get(0));
		}
		saveState();
		fireTableDataChanged();
	}

	public boolean isTtlLocked() {
		return ttlLocked;
	}

	/**
	 * Like invertQtyLocked: enabling the lock copies the first row's TTL to every other row, and
	 * disabling it changes no rows.
	 */
	public void invertTtlLock() {
		ttlLocked = !ttlLocked;
		if (ttlLocked && !getEntityList().isEmpty()) {
			broadcastFirstTTL(getEntityList().get(0).getTTL());
		}
		saveState();
		fireTableDataChanged();
	}

	@Override
	public ContextDescriptor getContextDescriptor() {
		return cd;
	}

	@Override
	public TosColumnList getColumnList() {
		// The constructor accepts only a TosColumnList, and the cast relies on the superclass
		// returning that list.
		return (TosColumnList)super.getColumnList();
	}
}
