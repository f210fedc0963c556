/*
 * Carries the context of one user action (descriptor, action group, action key, the data acted on,
 * its container and the mouse event) and turns the raw data into typed lists that action items
 * query. The first call to any data getter runs ensureExtracted, which walks the data graph once
 * through extract. The walk descends into iterables, arrays and related domain objects, and sorts
 * each object it reaches into a matching list or single-valued field, while Map contents are
 * merged into a property table instead. After the walk the lists are wrapped read-only, and every
 * later getter call returns the same results. getCopyWithAdditionalData builds a fresh context
 * whose own walk covers both the old data and the new.
 */
package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountNote;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.CompositeLeg;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderExternalState;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.Statement;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.data.UserAccountSummary;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.data.chat.ChatUser;
import com.fenvetro.tos.data.forex.AccountAdjustment;
import com.fenvetro.tos.data.forex.statement.ForexStatement;
import com.fenvetro.tos.data.forex.statement.FxStatementBalance;
import com.fenvetro.tos.data.restriction.AccountTradeRestriction;
import com.fenvetro.tos.data.risks.AccountKeyProvider;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.messages.ChatMessage;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.accntstmt.viewbalances.StatementNode;
import com.fenvetro.tos.ui.user.acttrader.ots.OptionsTSHistoryData;
import com.fenvetro.tos.ui.user.bracket.OrderUnion;
import com.fenvetro.tos.ui.user.centrals.chat.ChatStateEntity;
import com.fenvetro.tos.ui.user.centrals.chat.ChatUserEntity;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullBookOrderEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntitySupplier;
import com.fenvetro.tos.ui.user.forex.rollover.OvernightRateEntity;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;
import com.fenvetro.tos.ui.user.oeditor.OrderAllocationEntity;
import com.fenvetro.tos.ui.user.oeditor.OrderGroupEntity;
import com.fenvetro.tos.ui.user.openingtrades.BalanceAdjustmentEntity;
import com.fenvetro.tos.ui.user.pad.ChatDescription;
import com.fenvetro.tos.ui.user.pad.PadSelection;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pstate.AbstractBalanceTable;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntity;
import com.fenvetro.tos.ui.user.pstate.SubgroupPositionHeader;
import com.fenvetro.tos.ui.user.simeditor.PriceSliceEntity;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tface.NewsEntity;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.MTNewsCategory;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;
import com.fenvetro.toschart.model.TimeFrame;

import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Constructor arguments are fixed; everything derived from data is computed lazily on first query
 * and cached for the lifetime of the instance.
 */
public class ActionContext {
    /**
     * Source of per-context services: action items in createActionMenu, timing and instrument
     * sources for FullBookOrderEntity conversion, and the user passport in isAllowed. It is the
     * only constructor argument checked for null.
     */
    private final ContextDescriptor cd;
    private final ActionGroup baseGroup;
    /**
     * May be null; extract compares it with SymbolActionItem.WATCHLIST_NOTES to keep balance
     * instruments out of the symbol list.
     */
    private final ActionKey key;
    /**
     * Root of the extraction walk; may be a single object, an Iterable, an array, a Map or null,
     * which yields empty results.
     */
    private final Object data;
    /**
     * May be null; it is consulted only in fillFullQuoteEntities, and only when it is an
     * AbstractBalanceTable.
     */
    private final Object dataContainer;
    private final MouseEvent me;

    /**
     * Null until the first extraction, so it doubles as the already-extracted flag; afterwards it
     * holds every non-container object reached, compared by equals and hashCode.
     */
    private Set<Object> visitedObjects;
    private List<AccountKey> accountKeys;
    private List<ClearingFirm> clearingFirms;
    private List<AccountNote> accountNotes;
    private List<AccountTradeRestriction> accountTradeRestrictions;
    private List<UserKey> userKeys;
    private List<Position> positions;
    private List<Balance> balances;
    private List<Composite<?>> composites;
    private List<OrderStrategy> strategies;
    private List<Transfer> transfers;
    private List<FullQuoteEntity> fullQuoteEntities;
    private List<String> symbols;
    private List<PositionHeaderEntity> posHeaderEntities;
    private List<BalanceEntity> balanceEntities;
    private List<NewsEntity> newsEntities;
    private List<PadSelection> padSelectionEntities;
    private List<ChatState> chatStates;
    private List<ChatUser> chatUsers;
    private List<ChatMessage> chatMessages;
    private List<URL> urls;
    private List<CorporateAction> corporateActions;
    private List<BalanceAdjustmentEntity> balanceAdjustments;
    private List<OrderExternalState> orderExternalStates;
    private List<OrderAllocationEntity> orderAllocationEntities;
    private List<AccountAdjustment> accountAdjustments;
    private List<Statement> statements;
    private List<MTNewsCategory> mtNewsCategories;
    private List<PositionsSubgroup> positionsSubgroups;
    private List<Integer> watchlistIds;
    /**
     * Stays null unless the data contains a Map; entries of all maps met are merged here, so a
     * later map overwrites an earlier map's value for the same key.
     */
    private Map<Object, Object> properties;
    /**
     * This field and the next three hold a single value each; when the walk meets several
     * candidates of the same type, the last one reached replaces the earlier ones.
     */
    private OrderUnion<OrderData> orderUnion;
    private TimeFrame chartTimeFrame;
    private ChatDescription chatDescription;
    private ForexStatement forexStatement;
    private List<PriceSliceEntity> priceSliceEntities;

    /**
     * Shorthand for a context with no action key and no data container.
     */
    public ActionContext(ContextDescriptor cd, ActionGroup baseGroup, Object data, MouseEvent me) {
        this(cd, baseGroup, null, data, null, me);
    }

    public ActionContext(ContextDescriptor cd, ActionGroup baseGroup, @Nullable ActionKey key, Object data,
        @Nullable Object dataContainer, MouseEvent me)
    {
        // Only the descriptor is checked; the other arguments may be null, and getters handle a
        // null data or mouse event.
        if (cd == null)
            throw new NullPointerException();
        this.cd = cd;
        this.baseGroup = baseGroup;
        this.key = key;
        this.data = data;
        this.dataContainer = dataContainer;
        this.me = me;
    }

    public ContextDescriptor getContextDescriptor() {
        return cd;
    }

    public ActionGroup getBaseActionGroup() {
        return baseGroup;
    }

    public ActionKey getActionKey() {
        return key;
    }

    public Object getData() {
        return data;
    }

    public Object getDataContainer() {
        return dataContainer;
    }

    public MouseEvent getMouseEvent() {
        return me;
    }

    /**
     * Returns the first defined key in walk order, or null when the data yields none. Like every
     * data getter, it triggers the extraction walk on first use.
     */
    public AccountKey getAccountKey() {
        List<AccountKey> keys = getAccountKeys();
        return keys.isEmpty() ? null : keys.get(0);
    }

    /**
     * The parameter shadows the key field. The item registered under the given key in the
     * descriptor builds its menu item against this context, so it can read the extracted data;
     * null when no item is registered.
     */
    public JMenuItem createActionMenu(ActionKey key) {
        ActionItem item = key.getValue(cd);
        return item == null ? null : item.createActionMenu(this);
    }

    /**
     * Null when there is no mouse event or its source component is not an ActionSource.
     */
    public ActionSource getActionSource() {
        return me == null || !(me.getSource() instanceof ActionSource) ? null : (ActionSource)me.getSource();
    }

    /**
     * Runs the walk at most once per instance. All lists are allocated before extract(data)
     * because extract appends to them and consults visitedObjects for de-duplication; afterwards
     * they are made read-only.
     */
    private void ensureExtracted() {
        if (visitedObjects != null)
            return;
        visitedObjects = new HashSet<Object>();
        accountKeys = new ArrayList<AccountKey>();
        accountNotes = new ArrayList<AccountNote>();
        accountTradeRestrictions = new ArrayList<AccountTradeRestriction>();
        userKeys = new ArrayList<UserKey>();
        positions = new ArrayList<Position>();
        balances = new ArrayList<Balance>();
        composites = new ArrayList<Composite<?>>();
        strategies = new ArrayList<OrderStrategy>();
        transfers = new ArrayList<Transfer>();
        fullQuoteEntities = new ArrayList<FullQuoteEntity>();
        symbols = new ArrayList<String>();
        posHeaderEntities = new ArrayList<PositionHeaderEntity>();
        balanceEntities = new ArrayList<BalanceEntity>();
        newsEntities = new ArrayList<NewsEntity>();
        padSelectionEntities = new ArrayList<PadSelection>();
        chatStates = new ArrayList<ChatState>();
        chatUsers = new ArrayList<ChatUser>();
        chatMessages = new ArrayList<ChatMessage>();
        urls = new ArrayList<URL>();
        corporateActions = new ArrayList<CorporateAction>();
        balanceAdjustments = new ArrayList<BalanceAdjustmentEntity>();
        orderExternalStates = new ArrayList<OrderExternalState>();
        orderAllocationEntities = new ArrayList<OrderAllocationEntity>();
        accountAdjustments = new ArrayList<AccountAdjustment>();
        statements = new ArrayList<Statement>();
        mtNewsCategories = new ArrayList<MTNewsCategory>();
        clearingFirms = new ArrayList<ClearingFirm>();
        positionsSubgroups = new ArrayList<PositionsSubgroup>();
        watchlistIds = new ArrayList<Integer>();
        // Default value so getChatDescription can keep its non-null contract when the data
        // contains no ChatDescription.
        chatDescription = ChatDescription.EMPTY;
        priceSliceEntities = new ArrayList<PriceSliceEntity>();
        // Results depend on key, dataContainer and cd as well as data, but all four are final, so
        // one walk stays valid for the life of the instance.
        extract(data);
        // Wrapping happens only after the walk completes. Any later attempt to add through a
        // getter's result throws UnsupportedOperationException, and the now non-null
        // visitedObjects prevents a second walk.
        visitedObjects = Collections.unmodifiableSet(visitedObjects);
        accountKeys = Collections.unmodifiableList(accountKeys);
        accountNotes = Collections.unmodifiableList(accountNotes);
        accountTradeRestrictions = Collections.unmodifiableList(accountTradeRestrictions);
        userKeys = Collections.unmodifiableList(userKeys);
        positions = Collections.unmodifiableList(positions);
        balances = Collections.unmodifiableList(balances);
        composites = Collections.unmodifiableList(composites);
        strategies = Collections.unmodifiableList(strategies);
        transfers = Collections.unmodifiableList(transfers);
        fullQuoteEntities = Collections.unmodifiableList(fullQuoteEntities);
        symbols = Collections.unmodifiableList(symbols);
        posHeaderEntities = Collections.unmodifiableList(posHeaderEntities);
        balanceEntities = Collections.unmodifiableList(balanceEntities);
        newsEntities = Collections.unmodifiableList(newsEntities);
        padSelectionEntities = Collections.unmodifiableList(padSelectionEntities);
        chatStates = Collections.unmodifiableList(chatStates);
        chatUsers = Collections.unmodifiableList(chatUsers);
        chatMessages = Collections.unmodifiableList(chatMessages);
        urls = Collections.unmodifiableList(urls);
        corporateActions = Collections.unmodifiableList(corporateActions);
        balanceAdjustments = Collections.unmodifiableList(balanceAdjustments);
        orderExternalStates = Collections.unmodifiableList(orderExternalStates);
        orderAllocationEntities = Collections.unmodifiableList(orderAllocationEntities);
        accountAdjustments = Collections.unmodifiableList(accountAdjustments);
        statements = Collections.unmodifiableList(statements);
        mtNewsCategories = Collections.unmodifiableList(mtNewsCategories);
        clearingFirms = Collections.unmodifiableList(clearingFirms);
        positionsSubgroups = Collections.unmodifiableList(positionsSubgroups);
        watchlistIds = Collections.unmodifiableList(watchlistIds);
        priceSliceEntities = Collections.unmodifiableList(priceSliceEntities);
    }

    /**
     * Recursive depth-first walk. Containers are unpacked without being recorded, maps feed the
     * property table, and every other object goes through three stages: type-specific descent,
     * classification into at most one main list, then full-quote lookup for suppliers. Because
     * descent runs before classification, children enter the lists ahead of their parent. For a
     * Position, for example, its AccountKey enters accountKeys; each Balance's instrument root
     * symbol enters symbols and the Balance enters balances; only then does the Position enter
     * positions.
     */
    private void extract(Object o) {
        if (o == null)
            return;
        // Iterables and arrays are never added to visitedObjects, so a collection reached twice is
        // iterated twice; its elements are still de-duplicated one by one at the visited check
        // below.
        if (o instanceof Iterable) {
            for (Object o1 : (Iterable<?>)o)
                extract(o1);
            return;
        }
        if (o instanceof Object[]) {
            for (Object o1 : (Object[])o)
                extract(o1);
            return;
        }
        // Maps are not descended into; their entries become properties readable through
        // getProperty.
        if (o instanceof Map) {
            if (properties == null)
                properties = new HashMap<Object, Object>();
            properties.putAll((Map<?, ?>)o);
            return;
        }
        // A revisited object is skipped entirely. Two equal objects, such as identical symbol
        // Strings, are therefore processed once, and chains that lead back to an earlier object
        // end here.
        if (!visitedObjects.add(o)) // break cyclic extraction loops
            return;

        // The descent branches form one else-if chain, so only the first matching type is
        // descended into. Several branches also record the object in a list that the
        // classification chain below has no case for.
        if (o instanceof Account) {
            extract(((Account)o).getTotalAllPositions());
            extract(((Account)o).getSummary());
        } else if (o instanceof Position) {
            extract(((Position) o).getAccountKey());
            extract(((Position) o).getAllExpandedBalances());
        } else if (o instanceof BalanceEntity) {
            BalanceEntity balanceEntity = (BalanceEntity) o;
            extract(balanceEntity.getPositionsSubgroup());
            extract(balanceEntity.getOrderData());
            extract(balanceEntity.getBalances());
            // Only the position's account key is taken here; its balances are not walked through
            // this path.
            Position position = balanceEntity.getPosition();
            if (position != null) {
                extract(position.getAccountKey());
            }
            extract(balanceEntity.getSymbol());
        } else if (o instanceof Balance) {
            // hide these symbols from the context when the action creates watchlist notes
            if (key != SymbolActionItem.WATCHLIST_NOTES)
                extract(((Balance)o).getInstrument());
        } else if (o instanceof OrderGroupEntity) {
            extract(((OrderGroupEntity)o).getOrders());
        } else if (o instanceof Composite) {
            // Order and execution composites contribute their account key before their legs, so
            // that key precedes any keys found through the legs.
            if (o instanceof OrderData)
                extract(((OrderData)o).getAccountKey());
            if (o instanceof ExecutionData)
                extract(((ExecutionData)o).getAccountKey());
            extract(((Composite<?>)o).getLegs());
        } else if (o instanceof CompositeLeg) {
            extract(((CompositeLeg)o).getInstrument());
        } else if (o instanceof Transfer) {
            extract(((Transfer)o).getAccountKey());
            extract(((Transfer)o).getInstrument());
        } else if (o instanceof AccountNote) {
            extract(((AccountNote)o).getAccountKey());
        } else if (o instanceof AccountTradeRestriction) {
            extract(((AccountTradeRestriction)o).getAccountKey());
        } else if (o instanceof AlertActionContext) {
            extract(((AlertActionContext)o).getFullQuote());
            extract(((AlertActionContext)o).getComposite());
        } else if (o instanceof FullQuoteEntity) {
            FullQuoteEntity fqe = (FullQuoteEntity)o;
            // A non-composite quote always contributes its own symbol. A composite quote prefers
            // its anchor instrument's symbol and falls back to its own symbol only when there is
            // no anchor.
            if (!fqe.getFullQuote().isComposite())
                extract(fqe.getSymbol());
            else if (fqe.getAnchorInstrument() != null)
                extract(fqe.getAnchorInstrument().getSymbol());
            else
                extract(fqe.getSymbol());
        } else if (o instanceof Instrument) {
            // Instruments are reduced to their root symbol String, which the classification stage
            // then filters and canonizes.
            extract(((Instrument)o).getRootSymbol());
        } else if (o instanceof OrderAllocationEntity) {
            extract(((OrderAllocationEntity)o).getAccountSummary().getAccountKey());
            // Recorded here because the classification chain has no case for this type.
            orderAllocationEntities.add((OrderAllocationEntity)o);
        } else if (o instanceof PriceSliceEntity) {
            PriceSliceEntity entity = (PriceSliceEntity)o;
            // With a NaN stock price, the slice's positions and simulated trades are not walked.
            // The entity itself is still added to priceSliceEntities by the classification chain.
            if (!Double.isNaN(entity.getStockPrice())) {
                extract(entity.getPositions());
                extract(entity.getSimulatedTrades());
            }
        } else if (o instanceof SubgroupPositionHeader) {
            SubgroupPositionHeader headerEntity = (SubgroupPositionHeader) o;
            extract(headerEntity.getSubgroup());
            extract(headerEntity.getPositions());
            extract(headerEntity.getSymbol());
        } else if (o instanceof PositionHeaderEntity) {
            extract(((PositionHeaderEntity)o).getPositions());
        } else if (o instanceof UserAccountSummary) {
            extract(((UserAccountSummary)o).getSummary());
        } else if (o instanceof ChatState) {
            chatStates.add((ChatState)o);
            // Chat states and chat users are also turned into UserKeys built from their ids, so
            // user-oriented actions see them through getUserKeys.
            extract(UserKey.createById(((ChatState)o).getOwnerId()));
        } else if (o instanceof ChatUser) {
            chatUsers.add((ChatUser)o);
            extract(UserKey.createById(((ChatUser)o).getUserId()));
        } else if (o instanceof ChatMessage) {
            chatMessages.add((ChatMessage)o);
        } else if (o instanceof ChatStateEntity) {
            extract(((ChatStateEntity)o).getChatState());
        } else if (o instanceof ChatUserEntity) {
            extract(((ChatUserEntity)o).getChatUser());
        } else if (o instanceof CorporateAction) {
            corporateActions.add((CorporateAction)o);
            extract(((CorporateAction)o).getSymbol());
        } else if (o instanceof BalanceAdjustmentEntity) {
            balanceAdjustments.add((BalanceAdjustmentEntity) o);
        } else if (o instanceof OvernightRateEntity) {
            extract(((OvernightRateEntity)o).getSymbol());
        } else if (o instanceof OrderExternalState) {
            orderExternalStates.add((OrderExternalState) o);
        } else if (o instanceof AccountAdjustment) {
            accountAdjustments.add((AccountAdjustment) o);
            extract(((AccountAdjustment) o).getAccountKey());
        } else if (o instanceof Statement) {
            statements.add((Statement) o);
        } else if (o instanceof StatementNode) {
            extract(((StatementNode)o).getStatement());
            extract(((StatementNode)o).getAccountKey());
        } else if (o instanceof MTNewsCategory) {
            mtNewsCategories.add((MTNewsCategory) o);
        } else if (o instanceof OrderUnion) {
            // The last OrderUnion reached replaces any earlier one.
            orderUnion =  (OrderUnion)o;
        } else if (o instanceof AccountSummary) {
            extract(((AccountSummary) o).getIdentity());
        } else if (o instanceof AccountIdentity) {
            // One entry is added per distinct identity reached, so the list can repeat the same
            // clearing firm.
            clearingFirms.add(((AccountIdentity) o).getClearingFirm());
            extract(((AccountIdentity) o).getAccountVersion());
        } else if (o instanceof AccountVersion) {
            extract(((AccountVersion) o).getAccountKey());
        } else if (o instanceof OptionsTSHistoryData) {
            // The order built from the history row is walked like any other data, so its account
            // key and legs are picked up.
            extract(((OptionsTSHistoryData) o).createOrder());
        } else if (o instanceof FullBookOrderEntity) {
            // Converted into a full quote entity using the timing and instrument sources looked up
            // from the context descriptor, then walked.
            extract(((FullBookOrderEntity) o).toFullQuoteEntity(
                    GlobalTimingConfigurationProperty.getTimingContext(cd), InstrumentAgent.getInstrumentSource(cd)));
        } else if (o instanceof ForexStatement) {
            this.forexStatement = ((ForexStatement) o);
        }

        // Classification: the first matching case wins, so each object enters at most one of these
        // lists. An AccountKey that is not defined is not recorded as an account key. A String is
        // kept only when CompositeSymbolUtils finds symbols in it; it is stored canonized, so two
        // different raw strings can yield equal entries.
        if (o instanceof AccountKey && ((AccountKey)o).isDefined())
            accountKeys.add((AccountKey)o);
        else if (o instanceof AccountNote)
            accountNotes.add((AccountNote)o);
        else if (o instanceof AccountTradeRestriction)
            accountTradeRestrictions.add((AccountTradeRestriction)o);
        else if (o instanceof UserKey)
            userKeys.add((UserKey)o);
        else if (o instanceof Position)
            positions.add((Position)o);
        else if (o instanceof Balance)
            balances.add((Balance)o);
        else if (o instanceof Composite)
            composites.add((Composite<?>)o);
        else if (o instanceof OrderStrategy)
            strategies.add((OrderStrategy)o);
        else if (o instanceof Transfer)
            transfers.add((Transfer)o);
        else if (o instanceof String && !CompositeSymbolUtils.parseCompositeToSymbols((String)o).isEmpty())
            symbols.add(Util.canonizeSymbol((String)o));
        else if (o instanceof PositionHeaderEntity)
            posHeaderEntities.add((PositionHeaderEntity) o);
        else if (o instanceof BalanceEntity)
            balanceEntities.add((BalanceEntity) o);
        else if (o instanceof NewsEntity)
            newsEntities.add((NewsEntity)o);
        else if (o instanceof PadSelection)
            padSelectionEntities.add((PadSelection) o);
        else if (o instanceof URL)
            urls.add((URL) o);
        else if (o instanceof PositionsSubgroup)
            positionsSubgroups.add((PositionsSubgroup) o);
        else if (o instanceof WatchList)
            watchlistIds.add(((WatchList) o).getWatchListId());
        else if (o instanceof AccountKeyProvider)
            accountKeys.add(((AccountKeyProvider)o).getAccountKey());
        else if (o instanceof TimeFrame)
            chartTimeFrame = (TimeFrame) o;
        else if (o instanceof ChatDescription)
            chatDescription = (ChatDescription) o;
        else if (o instanceof PriceSliceEntity)
            priceSliceEntities.add((PriceSliceEntity) o);

        // Checked independently of the chain above, so a supplier that was also classified, for
        // example as a BalanceEntity, still contributes its full quote entity.
        if (o instanceof FullQuoteEntitySupplier) {
            fillFullQuoteEntities((FullQuoteEntitySupplier) o);
        }
    }

    /**
     * The offset passed to the supplier defaults to 0. It is replaced by the table's offset for
     * the action row only when the container is a balance table and the entity in that row is this
     * very supplier, compared by identity. Example: if the action row holds the supplier with
     * offset 2, getFullQuoteEntity(2) is requested, while any other supplier gets
     * getFullQuoteEntity(0). A null result adds nothing.
     */
    private void fillFullQuoteEntities(FullQuoteEntitySupplier supplier) {
        int offset = 0;
        if (dataContainer instanceof AbstractBalanceTable) {
            TosNodeTable<BalanceEntity> table = (TosNodeTable<BalanceEntity>) dataContainer;
            BalanceEntity actionEntity = table.getEntity(table.getActionRow());
            if (actionEntity == supplier) {
                offset = table.getOffset(table.getActionRow());
            }
        }
        FullQuoteEntity entity = supplier.getFullQuoteEntity(offset);
        if (entity != null) {
            fullQuoteEntities.add(entity);
        }
    }

    /**
     * Each getter starts the walk on first use and returns the same read-only list on every later
     * call.
     */
    public List<AccountKey> getAccountKeys() {
        ensureExtracted();
        return accountKeys;
    }

    public List<ClearingFirm> getClearingFirms() {
        ensureExtracted();
        return clearingFirms;
    }

    public List<AccountNote> getAccountNotes() {
        ensureExtracted();
        return accountNotes;
    }

    public List<AccountTradeRestriction> getAccountTradeRestrictions() {
        ensureExtracted();
        return accountTradeRestrictions;
    }

    public List<UserKey> getUserKeys() {
        ensureExtracted();
        return userKeys;
    }

    public List<Position> getPositions() {
        ensureExtracted();
        return positions;
    }

    public List<BalanceAdjustmentEntity> getBalanceAdjustments() {
        ensureExtracted();
        return balanceAdjustments;
    }

    public List<Balance> getBalances() {
        ensureExtracted();
        return balances;
    }

    public List<Composite<?>> getComposites() {
        ensureExtracted();
        return composites;
    }

    public List<OrderStrategy> getOrderStrategies() {
        ensureExtracted();
        return strategies;
    }

    public List<Transfer> getTransfers() {
        ensureExtracted();
        return transfers;
    }

    public List<FullQuoteEntity> getFullQuoteEntities() {
        ensureExtracted();
        return fullQuoteEntities;
    }

    public List<String> getSymbols() {
        ensureExtracted();
        return symbols;
    }

    public List<PositionHeaderEntity> getPositionHeaderEntities() {
        ensureExtracted();
        return posHeaderEntities;
    }

    public List<BalanceEntity> getBalanceEntities() {
        ensureExtracted();
        return balanceEntities;
    }

    public List<NewsEntity> getNewsEntities() {
        ensureExtracted();
        return newsEntities;
    }

    public List<PadSelection> getPadSelections() {
        ensureExtracted();
        return padSelectionEntities;
    }

    public List<ChatState> getChatStates() {
        ensureExtracted();
        return chatStates;
    }

    public List<ChatUser> getChatUsers() {
        ensureExtracted();
        return chatUsers;
    }

    public List<ChatMessage> getChatMessages() {
        ensureExtracted();
        return chatMessages;
    }

    public List<URL> getURLs() {
        ensureExtracted();
        return urls;
    }

    public List<OrderExternalState> getOrderExternalStates() {
        ensureExtracted();
        return orderExternalStates;
    }

    public List<OrderAllocationEntity> getOrderAllocationEntities() {
        ensureExtracted();
        return orderAllocationEntities;
    }

    public List<AccountAdjustment> getAccountAdjustments() {
        ensureExtracted();
        return accountAdjustments;
    }

    /**
     * Reads the last ForexStatement found, so callers need one in the data. The balances are
     * wrapped read-only on each call rather than cached.
     */
    public List<FxStatementBalance> getFxStatementBalances() {
        ensureExtracted();
        return Collections.unmodifiableList(forexStatement.getBalances());
    }

    public List<Statement> getStatements() {
        ensureExtracted();
        return statements;
    }

    public List<MTNewsCategory> getMtNewsCategories() {
        ensureExtracted();
        return mtNewsCategories;
    }

    public List<PositionsSubgroup> getPositionsSubgroups() {
        ensureExtracted();
        return positionsSubgroups;
    }

    public List<Integer> getWatchlistIds() {
        ensureExtracted();
        return watchlistIds;
    }

    /**
     * The last OrderUnion reached, or null when the data holds none.
     */
    public OrderUnion<OrderData> getOrderUnion() {
        ensureExtracted();
        return orderUnion;
    }

    /**
     * The last TimeFrame reached, or null.
     */
    public TimeFrame getChartTimeFrame() {
        ensureExtracted();
        return chartTimeFrame;
    }

    @NotNull
    public ChatDescription getChatDescription() {
        ensureExtracted();
        return chatDescription;
    }

    /**
     * The last ForexStatement reached, or null.
     */
    public ForexStatement getForexStatement() {
        ensureExtracted();
        return forexStatement;
    }

    /**
     * The first entity in walk order, or null when there is none.
     */
    public PriceSliceEntity getPriceSliceEntity() {
        ensureExtracted();
        return priceSliceEntities.isEmpty() ? null : priceSliceEntities.get(0);
    }

    public List<PriceSliceEntity> getPriceSliceEntities() {
        ensureExtracted();
        return priceSliceEntities;
    }
    @SuppressWarnings("unchecked")
    public <T> T getProperty(Object key) {
        ensureExtracted();
        return properties == null ? null : (T)properties.get(key);
    }

    @NonNls @Override
    public String toString() {
        return "ActionContext{" +
            "baseGroup=" + baseGroup +
            ", key=" + key +
            ", data=" + data +
            ", dataContainer=" + dataContainer +
            ", me=" + me +
            '}';
    }

    /**
     * The new context nests the old data and the extra data in a two-element array and extracts
     * both on its own first query; this instance's cached results are not reused. A null old data
     * is skipped by extract.
     */
    public ActionContext getCopyWithAdditionalData(Object data) {
        return new ActionContext(cd, baseGroup, key, new Object[]{this.data, data}, dataContainer, me);
    }

    /**
     * Delegates to the user passport held in the context descriptor.
     */
    public boolean isAllowed(Permission permission) {
        return UserPassportProperty.KEY.getValue(cd).isAllowed(permission);
    }
}
