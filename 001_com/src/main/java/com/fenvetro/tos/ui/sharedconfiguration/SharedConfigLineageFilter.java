/*
 * Holds the user's filter settings for shared configuration lineage lines and judges lines through
 * SharedConfigLineFilterable. The allowed type groups are fixed at construction from the context's
 * permissions, and every selection is cut down to them. accept checks only the selected type
 * groups and a day window ending at createdBeforeDayId. The settings are loaded from, stored to
 * and reset through their own child node, separate from the item filter's node.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.tos.config.SharedConfigTypeGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

public class SharedConfigLineageFilter implements Configurable {

    @NonNls
    private static final String NODE_KEY = "SHARED_CONFIG_LINEAGE_FILTER";
    /**
     * A list node of enum values with a comma separator holding the selected groups under one key.
     */
    private static final Node<List<SharedConfigTypeGroup>> TYPES_KEY =
        Node.list(Node.ofEnum("ITEM_TYPES", SharedConfigTypeGroup.class), ",");
    private static final String DEFAULT_USER_NAME = "";
    private static final Node<String> USER_NAME_KEY = Node.ofString("USER_NAME", DEFAULT_USER_NAME);
    private static final boolean DEFAULT_SHOW_HIDDEN = false;
    private static final Node<Boolean> SHOW_HIDDEN_KEY = Node.ofBoolean("SHOW_HIDDEN", DEFAULT_SHOW_HIDDEN);
    /**
     * Read as false, loadConfiguration adds ORDER_GROUP; storeConfiguration always writes true, so
     * this happens only before the first store.
     */
    private static final Node<Boolean> MIGRATED_TO_ORDER_GROUP_KEY = Node.ofBoolean("MIGRATED_TO_ORDER_GROUP");

    /**
     * USERGUI defaults to the LAST_7D duration, any other module to LAST_24H, decided once at
     * class load.
     */
    private static final int DEFAULT_PERIOD =
        CurrentModuleUtils.checkCurrentModule(UIModule.USERGUI)
            ? SharedConfigFilterPanel.Period.LAST_7D.getDuration()
            : SharedConfigFilterPanel.Period.LAST_24H.getDuration();
    private static final Node<Integer> PERIOD_KEY = Node.ofInteger("PERIOD", DEFAULT_PERIOD);

    /**
     * Evaluated once at class load, so a long-running session keeps that day as the stored
     * default.
     */
    private static final int DEFAULT_CREATED_BEFORE_DAY_ID = Timing.LOCAL.today().day_id;
    /**
     * Loading with no stored value gives the day id of class load.
     */
    private static final Node<Integer> CREATED_BEFORE_DAY_ID_KEY =
        Node.ofInteger("CREATED_BEFORE_DAY_ID", DEFAULT_CREATED_BEFORE_DAY_ID);

    /**
     * Permitted groups in enum order; fixed after construction.
     */
    private final List<SharedConfigTypeGroup> possibleTypes;
    /**
     * The EnumSet prevents duplicate groups and keeps enum order when stored.
     */
    private final Set<SharedConfigTypeGroup> selectedTypes = EnumSet.noneOf(SharedConfigTypeGroup.class);

    /**
     * Days counted back from createdBeforeDayId; a negative value disables the date check.
     */
    private int period;
    private int createdBeforeDayId;
    private String userName;
    private boolean showHidden;

    public SharedConfigLineageFilter(ContextDescriptor cd) {
        // Keeps only the groups whose permission the context grants.
        this.possibleTypes = Arrays.stream(SharedConfigTypeGroup.values())
            .filter((type) -> isPermittedType(cd, type))
            .collect(Collectors.toList());
    }

    private static boolean isPermittedType(ContextDescriptor cd, SharedConfigTypeGroup typeGroup) {
        return UserPassportProperty.isAllowed(cd, typeGroup.getPermission());
    }

    public void setSelectedTypes(Collection<SharedConfigTypeGroup> newTypes) {
        // Replaces the selection; types outside possibleTypes are dropped by selectType.
        selectedTypes.clear();
        newTypes.forEach(this::selectType);
    }

    public void selectType(SharedConfigTypeGroup type) {
        // Enforces the permission limit for every path that selects a type.
        if (possibleTypes.contains(type)) {
            selectedTypes.add(type);
        }
    }

    public List<SharedConfigTypeGroup> getPossibleTypes() {
        return Collections.unmodifiableList(possibleTypes);
    }

    public Collection<SharedConfigTypeGroup> getSelectedTypes() {
        return Collections.unmodifiableCollection(selectedTypes);
    }

    public int getPeriod() {
        return period;
    }

    public int getCreatedBeforeDayId() {
        return createdBeforeDayId;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setCreatedBeforeDayId(int createdBeforeDayId) {
        this.createdBeforeDayId = createdBeforeDayId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
    }

    public boolean accept(SharedConfigLineFilterable item) {
        // A line passes only if some selected group lists its type, so an empty selection rejects
        // every line.
        if (selectedTypes.stream()
            .noneMatch(type -> type.getConfigTypes().contains(item.getType()))
        ) {
            return false;
        }
        // Example: end day 50 and period 1 accept days 49 and 50 and reject days 48 and 51; line
        // days come from TimeDef.SERVER.
        if (period >= 0) {
            int createdDayId = TimeDef.SERVER.getByTime(item.getTimestamp()).day_id;
            if (createdDayId > createdBeforeDayId) {
                return false;
            }
            if ((createdBeforeDayId - createdDayId) > period) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void loadConfiguration(Preferences node) {
        Preferences filterNode = node.node(NODE_KEY);
        // With no stored list all permitted groups are selected; a stored list is still cut to
        // permitted groups.
        setSelectedTypes(filterNode.get(TYPES_KEY, possibleTypes));
        // Older settings without the flag get ORDER_GROUP added when permitted.
        if (!filterNode.get(MIGRATED_TO_ORDER_GROUP_KEY)) {
            this.selectType(SharedConfigTypeGroup.ORDER_GROUP);
        }
        period = filterNode.get(PERIOD_KEY);
        createdBeforeDayId = filterNode.get(CREATED_BEFORE_DAY_ID_KEY);
        userName = filterNode.get(USER_NAME_KEY, DEFAULT_USER_NAME);
        showHidden = filterNode.get(SHOW_HIDDEN_KEY);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        Preferences filterNode = node.node(NODE_KEY);
        // Copied into a list to match the list node.
        filterNode.put(TYPES_KEY, new ArrayList<>(selectedTypes));
        filterNode.put(MIGRATED_TO_ORDER_GROUP_KEY, true);
        filterNode.put(PERIOD_KEY, period);
        filterNode.put(CREATED_BEFORE_DAY_ID_KEY, createdBeforeDayId);
        filterNode.put(USER_NAME_KEY, userName);
        filterNode.put(SHOW_HIDDEN_KEY, showHidden);
    }

    public void reset() {
        setPeriod(DEFAULT_PERIOD);
        // Resets the end day to the current day, not the class-load day used as the stored
        // default.
        setCreatedBeforeDayId(Timing.LOCAL.today().day_id);
        setUserName(DEFAULT_USER_NAME);
        setShowHidden(DEFAULT_SHOW_HIDDEN);
        setSelectedTypes(possibleTypes);
    }

}
