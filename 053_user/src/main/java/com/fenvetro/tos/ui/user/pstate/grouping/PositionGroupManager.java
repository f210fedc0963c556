/*
 * Keeps, for one context, the ordered list of user-defined position group acceptors and the
 * settings of the built-in system acceptors, account acceptors and GICS lists, and persists each
 * side as a ';'-joined string. The constructor registers the instance under KEY and listens for
 * user-property loading. loadConfiguration holds the preferences node back until UserProperties is
 * loaded, then re-parses only a string that differs from the cached customConf or systemConf.
 * After a successful change, the custom-acceptor mutators re-encode the list through
 * storeCustomAcceptors, which updates customConf and publishes it on CUSTOM_STATE_KEY. System
 * changes go through storeSystemAcceptors into SYSTEM_STATE_KEY, and storeConfiguration writes
 * both cached strings back to preferences.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.StringConfigurationHelper;
import com.fenvetro.util.IntHashMap;
import com.fenvetro.util.IntMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import org.jetbrains.annotations.NonNls;

public class PositionGroupManager implements PropertyListener, Configurable {

    private static final Logging log = Logging.getLogging(PositionGroupManager.class);

    public static final PropertyKey<PositionGroupManager> KEY = new PropertyKey<>(PositionGroupManager.class);
    /**
     * These two keys publish the latest encoded custom and system strings on the context, and they
     * change each time the matching store or init method runs.
     */
    public static final PropertyKey<String> CUSTOM_STATE_KEY = new PropertyKey<>(String.class);
    public static final PropertyKey<String> SYSTEM_STATE_KEY = new PropertyKey<>(String.class);

    private static final Node<String> CUSTOM_POSITION_GROUPS =
        Node.ofString("CUSTOM_POSITION_GROUPS", "");
    private static final Node<String> SYSTEM_POSITION_GROUPS =
        Node.ofString("SYSTEM_POSITION_GROUPS", "");

    /**
     * The set is static, so every manager sees the same acceptor objects, and initSystemAcceptors
     * configures these shared objects. Because it is a HashSet, the order of their entries in
     * systemConf is not fixed.
     */
    private static final Set<PositionAcceptor> ALL_SYSTEM_ACCEPTORS = new HashSet<>();
    private static final String INCORRECT_ACCOUNT_ID =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.PositionGroupManager.IncorrectAccountId", "Incorrect account id");

    static {
        ALL_SYSTEM_ACCEPTORS.addAll(
            Arrays.asList(
                InstrumentTypeAcceptor.EQUITIES,
                InstrumentTypeAcceptor.FUTURE,
                InstrumentTypeAcceptor.FOREX
            )
        );
        ALL_SYSTEM_ACCEPTORS.add(PositionAcceptor.OTHER_WITHOUT_FOREX);
        ALL_SYSTEM_ACCEPTORS.add(PositionAcceptor.NO_GROUPING_WITHOUT_FOREX);
        ALL_SYSTEM_ACCEPTORS.addAll(
            Arrays.asList(
                CapitalizationAcceptor.MICRO_CAP,
                CapitalizationAcceptor.SMALL_CAP,
                CapitalizationAcceptor.MID_CAP,
                CapitalizationAcceptor.LARGE_CAP
            )
        );
        ALL_SYSTEM_ACCEPTORS.add(PositionAcceptor.ALWAYS);
    }

    /**
     * Returns whatever is bound under KEY for cd, and callers such as SetupSpreadGroupsActionItem
     * check for null.
     */
    public static PositionGroupManager lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    private final ContextDescriptor cd;

    /**
     * List order is meaningful: index 0 is the bottom acceptor and the last index is the top one,
     * as the move and isTop/isBottom methods show.
     */
    private final List<CustomAcceptor> customAcceptors = new ArrayList<>();
    /**
     * Filled lazily by getAccountAcceptor, one acceptor per account key.
     */
    private final Map<AccountKey, AccountAcceptor> accountAcceptors = new HashMap<>();
    /**
     * Maps an account id to the raw configuration text parsed from "ACCT#<id>:<conf>" entries. It
     * is applied when that account's acceptor is first created and is re-emitted for accounts that
     * still have no acceptor.
     */
    private final IntMap<String> accountConf = new IntHashMap<>();
    /**
     * Filled from loaded entries whose names start with "GICSLIST" and by putGICSConfiguration.
     */
    private final Map<String, String> gicsConfigurations = new HashMap<>();

    /**
     * These hold the last loaded or encoded strings, used to skip re-parsing identical
     * configuration. Both are null until the first load or store.
     */
    private String customConf;
    private String systemConf;

    /**
     * Holds a node whose loading was deferred because user properties were not yet loaded, and it
     * is cleared once the node is applied.
     */
    private Preferences node;

    public PositionGroupManager(ContextDescriptor cd) {
        this.cd = cd;
        this.cd.bind(KEY);
        this.cd.bind(CUSTOM_STATE_KEY);
        this.cd.bind(SYSTEM_STATE_KEY);
        KEY.setValue(cd, this);
        cd.addListener(UserProperties.KEY, this);
        cd.addListener(UserProperties.LOADING_KEY, this);
    }

    public List<CustomAcceptor> getCustomAcceptors() {
        return Collections.unmodifiableList(customAcceptors);
    }

    /**
     * Returns false, and stores nothing, when another acceptor already uses the same non-empty
     * name.
     */
    public boolean addCustomAcceptor(CustomAcceptor acceptor) {
        if (!addAcceptorInternal(acceptor))
            return false;
        storeCustomAcceptors();
        return true;
    }

    // does not store 
    private boolean addAcceptorInternal(CustomAcceptor acceptor) {
        if (!acceptor.getName().isEmpty())
            for (PositionAcceptor custom_acceptor : customAcceptors)
                if (custom_acceptor.getName().equals(acceptor.getName()))
                    return false;
        customAcceptors.add(acceptor);
        return true;
    }

    public void moveSymbolToCustomAcceptor(String symbol, CustomAcceptor acceptor) {
        // Removes the symbol from at most one other acceptor, because the loop stops after the
        // first successful removal. Passing a null target therefore only removes the symbol, and
        // the list is stored even when nothing changed.
        for (CustomAcceptor custom_acceptor : customAcceptors)
            if (custom_acceptor != acceptor)
                if (custom_acceptor.removeSymbol(symbol))
                    break;
        if (acceptor != null && acceptor.getType() == CustomAcceptor.Type.SYMBOLS)
            acceptor.addSymbols(symbol);
        storeCustomAcceptors();
    }

    /**
     * Returns the first SYMBOLS acceptor in list order that contains the symbol, or null if none
     * does.
     */
    CustomAcceptor getCustomAcceptor(String symbol) {
        for (CustomAcceptor acceptor : customAcceptors)
            if (acceptor.getType() == CustomAcceptor.Type.SYMBOLS)
                if (acceptor.contains(symbol))
                    return acceptor;
        return null;
    }

    /**
     * Returns the first ORDER_ID acceptor with this order id, or null if none matches.
     */
    CustomAcceptor getCustomAcceptor(long orderId) {
        for (CustomAcceptor acceptor : customAcceptors)
            if (acceptor.getType() == CustomAcceptor.Type.ORDER_ID)
                if (acceptor.getOrderId() == orderId)
                    return acceptor;
        return null;
    }

    /**
     * Creates and caches the acceptor on first request and applies any configuration already
     * parsed for its account id. Configurations loaded later are not pushed into acceptors that
     * already exist.
     */
    AccountAcceptor getAccountAcceptor(AccountKey ak) {
        if (accountAcceptors.containsKey(ak))
            return accountAcceptors.get(ak);
        else {
            AccountAcceptor acceptor = new AccountAcceptor(cd, ak);
            accountAcceptors.put(ak, acceptor);
            String conf = accountConf.get(ak.getAccountId());
            if (conf != null) {
                acceptor.setColumnsConfiguration(conf);
            }
            return acceptor;
        }
    }

    public void removeCustomAcceptor(CustomAcceptor acceptor) {
        removeCustomAcceptorInternal(acceptor);
        storeCustomAcceptors();
    }

    // does not store
    private void removeCustomAcceptorInternal(CustomAcceptor acceptor) {
        // List.remove removes only the first element equal to the argument, and an absent acceptor
        // is ignored.
        customAcceptors.remove(acceptor);
    }

    public void updateCustomAcceptors(Set<CustomAcceptor> added, Set<CustomAcceptor> removed) {
        // Adds run before removals, and adds with a duplicate non-empty name are silently dropped.
        // The list is stored once, after both sets are processed.
        added.forEach(this::addAcceptorInternal);
        removed.forEach(this::removeCustomAcceptorInternal);
        storeCustomAcceptors();
    }

    public boolean renameCustomAcceptor(CustomAcceptor acceptor, String name) {
        if (name == null)
            return false;
        // An acceptor that allows an empty name may take "" with no uniqueness check. Any other
        // name must differ from the names of all other acceptors.
        if (acceptor.canHasEmptyName() && name.isEmpty()) {
            acceptor.setName(name);
            storeCustomAcceptors();
            return true;
        }
        for (PositionAcceptor custom_acceptor : customAcceptors) {
            if (custom_acceptor != acceptor)
                if (custom_acceptor.getName().equals(name))
                    return false;
        }
        acceptor.setName(name);
        storeCustomAcceptors();
        return true;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // load configuration if property become available later than PositionGroupManager is created.
        if (key == UserProperties.KEY || key == UserProperties.LOADING_KEY) {
            // Applies a deferred node only once user properties are loaded and a node is pending.
            if (UserProperties.KEY.isLoaded(cd) && node != null) loadConfiguration(node);
        }
    }

    public void loadConfiguration(Preferences node) {
        if (!UserProperties.KEY.isLoaded(cd)) {
            this.node = node;
            return;
        }
        // Clearing the pending node stops propertyFired from applying it again later.
        this.node = null;

        String new_custom_conf = node.get(CUSTOM_POSITION_GROUPS);
        // On the first load customConf is null, so even a stored "" differs and
        // initCustomAcceptors("") runs, which sets customConf to "".
        if (!new_custom_conf.equals(customConf))
            initCustomAcceptors(new_custom_conf);

        String new_system_conf = node.get(SYSTEM_POSITION_GROUPS);
        if (!new_system_conf.equals(systemConf))
            initSystemAcceptors(new_system_conf);
    }

    public void storeConfiguration(Preferences node) {
        // Writes the cached strings as they are, and these are still null if nothing was loaded or
        // stored.
        node.put(CUSTOM_POSITION_GROUPS, customConf);
        node.put(SYSTEM_POSITION_GROUPS, systemConf);
    }

    private void storeCustomAcceptors() {
        // Encodes acceptors in list order, so two acceptors encoding to "A" and "B" give "A;B",
        // and an empty list gives "".
        StringJoiner sj = new StringJoiner(";");
        customAcceptors.forEach(acceptor ->
            sj.add(acceptor.encodeConfiguration(cd))
        );
        CUSTOM_STATE_KEY.setValue(cd, customConf = sj.toString());
    }

    /**
     * Returns the first SPREAD acceptor for this spread. The spread menu uses it to decide the
     * check state and whether a click adds or removes.
     */
    CustomAcceptor getSpreadAcceptor(Spread spread) {
        for (CustomAcceptor acceptor : customAcceptors)
            if (acceptor.getType() == CustomAcceptor.Type.SPREAD)
                if (acceptor.getSpread() == spread)
                    return acceptor;
        return null;
    }

    private void storeSystemAcceptors() {
        // The order of entries is: system acceptors, GICS lists, created account acceptors, then
        // stored account configs for accounts that have no acceptor yet.
        StringJoiner sj = new StringJoiner(";");
        ALL_SYSTEM_ACCEPTORS.forEach(acceptor ->
            sj.add(acceptor.encodeConfiguration(cd))
        );
        gicsConfigurations.forEach((key, value) ->
            sj.add(StringConfigurationHelper.escape(key, value))
        );

        Set<Integer> encodedAccounts = new HashSet<>();
        accountAcceptors.forEach((ak, acceptor) -> {
            sj.add(acceptor.encodeConfiguration(cd));
            encodedAccounts.add(ak.getAccountId());
        });
        accountConf.forEach((id, conf) -> {
            // Accounts with a live acceptor were already encoded above, so only the rest are
            // written from accountConf. For example, id 42 with conf "x" gives "ACCT#42:x", which
            // keeps loaded settings for accounts that have not been shown yet.
            if (!encodedAccounts.contains(id))
                sj.add(ACCT_PREFIX + id + ':' + conf);
        });

        SYSTEM_STATE_KEY.setValue(cd, systemConf = sj.toString());
    }

    public void configuartionChanged() {
        storeCustomAcceptors();
        storeSystemAcceptors();
    }

    public void configuartionChanged(PositionAcceptor acceptor) {
        // Routes to the store method for the side the acceptor belongs to, so only that side's
        // string is re-encoded.
        if (acceptor.isCustom())
            storeCustomAcceptors();
        else
            storeSystemAcceptors();
    }

    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "unused"})
    public boolean isTopCustomAcceptor(CustomAcceptor acceptor) {
        return customAcceptors.indexOf(acceptor) == customAcceptors.size() - 1;
    }

    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "UnusedReturnValue"})
    public boolean isBottomCustomAcceptor(CustomAcceptor acceptor) {
        return customAcceptors.indexOf(acceptor) == 0;
    }

    public boolean moveCustomAcceptorUp(CustomAcceptor acceptor) {
        int pos = customAcceptors.indexOf(acceptor);
        // "Up" means toward the end of the list. The method returns false when the acceptor is
        // absent or already last.
        if (pos == -1 || pos == customAcceptors.size() - 1)
            return false;

        // Removing then inserting at pos+1 swaps the acceptor with its next neighbour: moving A in
        // [A,B,C] gives [B] [C] then [B,A,C].
        customAcceptors.remove(pos);
        customAcceptors.add(pos + 1, acceptor);
        storeCustomAcceptors();
        return true;
    }

    @SuppressWarnings("UnusedReturnValue")
    public boolean moveCustomAcceptorDown(CustomAcceptor acceptor) {
        int pos = customAcceptors.indexOf(acceptor);
        // pos <= 0 covers both an absent acceptor (-1) and the first position.
        if (pos <= 0)
            return false;
        // Moving C in [A,B,C] from pos 2 gives [A,B], then inserting at 1 gives [A,C,B].
        customAcceptors.remove(pos);
        customAcceptors.add(pos - 1, acceptor);
        storeCustomAcceptors();
        return true;
    }

    public void reset() {
        // Clears only custom acceptors, so system, account and GICS state stay as they are.
        customAcceptors.clear();
        storeCustomAcceptors();
    }

    public String getGICSConfiguration(String name) {
        return gicsConfigurations.get(name);
    }

    public void putGICSConfiguration(String name, String conf) {
        // Not stored here; the entry is included in systemConf on the next storeSystemAcceptors.
        gicsConfigurations.put(name, conf);
    }

    @NonNls
    final static String ACCT_PREFIX = "ACCT#";

    private void initSystemAcceptors(String s) {
        // For empty input, systemConf is left unchanged.
        if (s == null || s.isEmpty())
            return;
        List<String> groups = Utils.split(s, ';');
        for (String group : groups) {
            // Splits at the first ':' only, so the configuration part may itself contain ':'.
            // Entries with no ':' are skipped.
            int pos = group.indexOf(':');
            if (pos == -1)
                continue;
            String name = group.substring(0, pos);
            String conf = group.substring(pos + 1);

            // "ACCT#42:abc" stores "abc" under 42. A non-numeric id logs a warning and skips the
            // entry.
            if (name.startsWith(ACCT_PREFIX)) {
                try {
                    int id = Integer.parseInt(name.substring(ACCT_PREFIX.length()));
                    accountConf.put(id, conf);
                } catch (NumberFormatException e) {
                    log.warn(INCORRECT_ACCOUNT_ID, e);
                }

            } else {
                // Applies the configuration to the system acceptor whose name matches, if one
                // does.
                ALL_SYSTEM_ACCEPTORS.stream()
                    .filter(acceptor -> acceptor.getName().equals(name))
                    .findFirst()
                    .ifPresent(acceptor -> acceptor.setColumnsConfiguration(conf));

                // GICS entries are recorded in addition to the acceptor lookup above.
                if (name.startsWith("GICSLIST"))
                    gicsConfigurations.put(name, conf);
            }
        }
        // Parsing only adds or overwrites entries; accountConf and gicsConfigurations are never
        // cleared here.
        SYSTEM_STATE_KEY.setValue(cd, systemConf = s);
    }

    /**
     * A null or empty string clears the list and is recorded in customConf and CUSTOM_STATE_KEY.
     */
    private void initCustomAcceptors(String s) {
        // The list is replaced wholesale, and parsed acceptors skip the duplicate-name check of
        // addAcceptorInternal.
        customAcceptors.clear();
        if (s != null && !s.isEmpty())
            customAcceptors.addAll(ColumnConfigurationUtil.parseCustomAcceptors(s));
        CUSTOM_STATE_KEY.setValue(cd, customConf = s);
    }

}
