package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.orders.template.ComplexOrderGroupTemplate;
import com.fenvetro.tos.orders.template.OrderGroupTemplateInterface;
import com.fenvetro.tos.orders.template.OrderTemplate;
import com.fenvetro.tos.orders.template.OrderTemplateRecord;
import com.fenvetro.tos.orders.template.PredefinedOrderGroupTemplates;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.oeditor.SavedOrderTypes;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.util.OrderGroupMarker;
import com.fenvetro.tos.util.OrderRulesSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NonNls;

/**
 * Represents a single named order template entity, either built in or user defined,
 * wrapping its {@link #orderGroupTemplate}.
 */
public class OrderTemplateEntity implements Comparable<OrderTemplateEntity> {
    private static final String SYSTEM_DEFAULT = LocalizerHook.getString_u("clientbase.qsheet.OrderTemplateEntity.SystemDefault", "System Default");
    @NonNls private static final String DEFAULT_SIMPLE_TEMPLATE_PREFIX = "DEFAULT_SIMPLE_";
    @NonNls public static final String DEFAULT_OPTION_TEMPLATE_SUFFIX = "_OPTION";

    /**
     * Example: if OrderRulesSet.valueOf yields null, the instrument type's string form follows
     * "DEFAULT_SIMPLE_" instead of the rule set name.
     */
    static String defaultSimpleTemplateName(InstrumentType instrumentType) {
        OrderRulesSet rulesSetType = OrderRulesSet.valueOf(instrumentType);
        return DEFAULT_SIMPLE_TEMPLATE_PREFIX + (rulesSetType != null ? rulesSetType.name() : instrumentType);
    }

    /**
     * Returns order template name based on order rule set type.
     */
    public static String getDefaultSimpleTemplateName(OrderRulesSet type) {
        // Saved templates whose names start with this prefix are skipped by reloadCustomTemplates.
        return DEFAULT_SIMPLE_TEMPLATE_PREFIX + type;
    }

    public enum UsageContext {
        CONTEXT_MENU
    }

    /**
     * Order here is the order returned by getBuiltInTemplateEntities. Three entries share
     * Spread.DOUBLE_DIAGONAL and differ only by template.
     */
    private static final List<OrderTemplateEntity> BUILT_IN_OPTION_TEMPLATE_ENTITIES_LIST = Arrays.asList(
        new OrderTemplateEntity(OrderTemplate.VERTICAL, Spread.VERTICAL),
        new OrderTemplateEntity(OrderTemplate.BACKRATIO, Spread.BACKRATIO),
        new OrderTemplateEntity(OrderTemplate.CALENDAR, Spread.CALENDAR),
        new OrderTemplateEntity(OrderTemplate.DIAGONAL, Spread.DIAGONAL),
        new OrderTemplateEntity(OrderTemplate.STRADDLE, Spread.STRADDLE),
        new OrderTemplateEntity(OrderTemplate.STRANGLE, Spread.STRANGLE),
        new OrderTemplateEntity(OrderTemplate.BUTTERFLY, Spread.BUTTERFLY),
        new OrderTemplateEntity(OrderTemplate.CONDOR, Spread.CONDOR),
        new OrderTemplateEntity(OrderTemplate.IRON_CONDOR, Spread.IRON_CONDOR),
        new OrderTemplateEntity(OrderTemplate.VERTICAL_ROLL, Spread.VERTICAL_ROLL),
        new OrderTemplateEntity(OrderTemplate.COVERED, Spread.COVERED),
        new OrderTemplateEntity(OrderTemplate.COLLAR, Spread.COLLAR),
        new OrderTemplateEntity(OrderTemplate.COMBO, Spread.COMBO),
        new OrderTemplateEntity(OrderTemplate.DOUBLE_CALENDAR, Spread.DOUBLE_DIAGONAL),
        new OrderTemplateEntity(OrderTemplate.DOUBLE_STRADDLE_STRANGLE_SWAP, Spread.DOUBLE_DIAGONAL),
        new OrderTemplateEntity(OrderTemplate.DOUBLE_DIAGONAL, Spread.DOUBLE_DIAGONAL)
    );
    /**
     * equals is not overridden, so membership in this set is by instance identity.
     */
    private static final Set<OrderTemplateEntity> BUILT_IN_OPTION_TEMPLATE_ENTITIES_SET =
        new HashSet<OrderTemplateEntity>(BUILT_IN_OPTION_TEMPLATE_ENTITIES_LIST);

    /**
     * Null until getSimpleTemplateEntity(ContextDescriptor) first runs.
     */
    private static OrderTemplateEntity SIMPLE_ORDER_GROUP_TEMPLATE_ENTITY;

    private static final List<OrderTemplateEntity> BUILT_IN_GROUP_TEMPLATE_ENTITES = Arrays.asList(
        new OrderTemplateEntity("with OCO Bracket", PredefinedOrderGroupTemplates.OCO),
        new OrderTemplateEntity("with STOP", PredefinedOrderGroupTemplates.STOP),
        new OrderTemplateEntity("with STOPLIMIT", PredefinedOrderGroupTemplates.STOPLIMIT)
    );

    /**
     * Rebuilt by mergeDefaultWithUserDefined from the user-defined entries plus the current
     * defaults, keyed by name.
     */
    private static final ConcurrentMap<String, OrderTemplateEntity> CUSTOM_ORDER_GROUP_TEMPLATE_ENTITIES =
        new ConcurrentHashMap<String, OrderTemplateEntity>();

    /**
     * User defined templates. Combination of
     * {@link SavedOrderTypes#getMap(ContextDescriptor)} and default order types from
     * {@link OrderTemplateHelper#refreshDefaultOrderTypes(ContextDescriptor)} is stored at
     * {@link #CUSTOM_ORDER_GROUP_TEMPLATE_ENTITIES}
     */
    private static final ConcurrentMap<String, OrderTemplateEntity> USER_DEFINED_ORDER_GROUP_TEMPLATE_ENTITIES =
        new ConcurrentHashMap<String, OrderTemplateEntity>();

    /**
     * Mutable and handed out directly by getInvisibleContexts, so callers can change visibility.
     */
    private final Set<UsageContext> invisibleContexts = EnumSet.noneOf(UsageContext.class);

    private final OrderGroupTemplateInterface orderGroupTemplate;
    private final String name;

    private OrderTemplateEntity(@NonNls String name, OrderGroupTemplateInterface orderGroupTemplate) {
        this.name = name;
        this.orderGroupTemplate = orderGroupTemplate;
    }

    private OrderTemplateEntity(OrderTemplate template, Spread spread) {
        this.name = template.getName();
        // A built-in option template is wrapped as an ALONE group holding one record.
        this.orderGroupTemplate = ComplexOrderGroupTemplate.prepareTemplate(OrderGroupMarker.ALONE,
            Arrays.asList(new OrderTemplateRecord(template, spread)));
    }

    // ************************* static methods for entity management *************************

    public static OrderTemplateEntity getSimpleTemplateEntity(OrderType orderType, String name, ContextDescriptor cd) {
        // A new instance on each call, hidden from the context menu; it is never identical to the
        // shared system default, so isBuiltInTemplate is false for it.
        OrderTemplateEntity result = new OrderTemplateEntity(name, new SimpleTemplateWithOrderType(orderType, cd));
        result.addInvisibleMode(UsageContext.CONTEXT_MENU);
        return result;
    }

    public static OrderTemplateEntity getSimpleTemplateEntity(ContextDescriptor cd) {
        // Built once with the first descriptor given. Later calls return that instance and ignore
        // their cd argument.
        if (SIMPLE_ORDER_GROUP_TEMPLATE_ENTITY == null) {
            SIMPLE_ORDER_GROUP_TEMPLATE_ENTITY =
                new OrderTemplateEntity(SYSTEM_DEFAULT, new SimpleTemplateWithOrderType(OrderType.LIMIT, cd));
            return SIMPLE_ORDER_GROUP_TEMPLATE_ENTITY;
        } else {
            return SIMPLE_ORDER_GROUP_TEMPLATE_ENTITY;
        }
    }

    /**
     * Returns list of system predefined (built in) templates
     * (defined in {@link #SIMPLE_ORDER_GROUP_TEMPLATE_ENTITY},
     * {@link #BUILT_IN_OPTION_TEMPLATE_ENTITIES_LIST} or
     * {@link #BUILT_IN_GROUP_TEMPLATE_ENTITES}).
     *
     * @return list of system predefined (built in) templates
     */
    public static List<OrderTemplateEntity> getBuiltInTemplateEntities() {
        List<OrderTemplateEntity> result = new ArrayList<OrderTemplateEntity>();
        // Holds null if the system default entity has not been created yet.
        result.add(SIMPLE_ORDER_GROUP_TEMPLATE_ENTITY);
        result.addAll(BUILT_IN_OPTION_TEMPLATE_ENTITIES_LIST);
        result.addAll(BUILT_IN_GROUP_TEMPLATE_ENTITES);
        return result;
    }

    /**
     * Returns custom templates that are not invisible in any of the given contexts, sorted by name.
     */
    public static List<OrderTemplateEntity> getCustomTemplateEntities(UsageContext... invisibleContexts) {
        List<OrderTemplateEntity> result = new ArrayList<OrderTemplateEntity>();
        for (OrderTemplateEntity entity : CUSTOM_ORDER_GROUP_TEMPLATE_ENTITIES.values()) {
            // With no contexts given, every custom entity is included.
            addIfNecessary(result, entity, invisibleContexts);
        }
        // Sorted case-insensitively by name via compareTo.
        Collections.sort(result);
        return result;
    }

    /**
     * Returns template by {@code name}. Searches in predefined templates
     * ({@link #getBuiltInTemplateEntity(String, ContextDescriptor)}) if {@code isSystemTemplate} or user defined
     * templates ({@link #getCustomTemplateEntity(String, ContextDescriptor)}) otherwise.
     *
     * @param name             name
     * @param cd               context descriptor
     * @param isSystemTemplate is predefined template flag
     * @return template by {@code name}
     */
    public static OrderTemplateEntity getEntity(ContextDescriptor cd, String name, boolean isSystemTemplate) {
        return isSystemTemplate ?
            getBuiltInTemplateEntity(name, cd) :
            getCustomTemplateEntity(name, cd);
    }

    /**
     * Returns predefined (built-in) template by {@code name}.
     *
     * @param name name
     * @param cd   context descriptor
     * @return predefined (built-in) template by {@code name}.
     */
    public static OrderTemplateEntity getBuiltInTemplateEntity(String name, ContextDescriptor cd) {
        getSimpleTemplateEntity(cd);
        List<OrderTemplateEntity> templatesToSearch = getBuiltInTemplateEntities();
        return getTemplateEntity(name, templatesToSearch, cd);
    }

    /**
     * Returns user defined template by {@code name}.
     *
     * @param name name
     * @param cd   context descriptor
     * @return user defined template by {@code name}.
     */
    public static OrderTemplateEntity getCustomTemplateEntity(String name, ContextDescriptor cd) {
        // name must not be null here, since ConcurrentHashMap rejects null keys.
        OrderTemplateEntity result = CUSTOM_ORDER_GROUP_TEMPLATE_ENTITIES.get(name);
        if (result != null)
            return result;
        // On a miss, the scan over the same map values ends in the system default entity.
        return getTemplateEntity(name, getCustomTemplateEntities(), cd);
    }

    /**
     * Reloads {@link #CUSTOM_ORDER_GROUP_TEMPLATE_ENTITIES} and
     * {@link #USER_DEFINED_ORDER_GROUP_TEMPLATE_ENTITIES}.
     *
     * @param cd context descriptor
     */
    public static void reloadCustomTemplateEntities(ContextDescriptor cd) {
        //reload user define templates
        reloadCustomTemplates(cd);
        //reload default templates
        mergeDefaultWithUserDefined(cd);
    }

    /**
     * Merges default order types with user defined templates.
     *
     * @param cd context descriptor
     */
    private static void mergeDefaultWithUserDefined(final ContextDescriptor cd) {
        //clear current saved custom ordergroup template
        CUSTOM_ORDER_GROUP_TEMPLATE_ENTITIES.clear();
        //copy user defined templates back to the map
        CUSTOM_ORDER_GROUP_TEMPLATE_ENTITIES.putAll(USER_DEFINED_ORDER_GROUP_TEMPLATE_ENTITIES);
        //update with default templates
        addDefaultTemplates(cd);
    }

    public static void init(final ContextDescriptor cd) {
        cd.addAndFireListener(UserProperties.KEY, new PropertyListener() {
            @Override
            public void propertyFired(PropertyKey<?> key) {
                // Only re-merges the already loaded user-defined entries with fresh defaults.
                // Saved templates are re-read only by reloadCustomTemplateEntities.
                mergeDefaultWithUserDefined(cd);
            }
        });
    }

    /**
     * Replaces default templates in {@link #CUSTOM_ORDER_GROUP_TEMPLATE_ENTITIES} with new default
     * templates from {@link OrderTemplateHelper#refreshDefaultOrderTypes(ContextDescriptor)}
     */
    private static void addDefaultTemplates(ContextDescriptor cd) {
        Set<OrderTemplateEntity> entities = OrderTemplateHelper.refreshDefaultOrderTypes(cd);
        // override default templates with new versions
        for (OrderTemplateEntity entity : entities) {
            // Defaults are put after the user-defined entries, so a default replaces a user
            // template of the same name.
            CUSTOM_ORDER_GROUP_TEMPLATE_ENTITIES.put(entity.getName(), entity);
        }
    }

    /**
     * Refreshes user defined templates from {@link SavedOrderTypes#getMap(ContextDescriptor)}
     * into {@link #USER_DEFINED_ORDER_GROUP_TEMPLATE_ENTITIES}, skipping default simple templates.
     */
    private static void reloadCustomTemplates(ContextDescriptor cd) {
        Map<String, ComplexOrderGroupTemplate> templateByNames = SavedOrderTypes.getMap(cd);
        // Cleared first so that templates removed from the saved map disappear.
        USER_DEFINED_ORDER_GROUP_TEMPLATE_ENTITIES.clear();
        for (Map.Entry<String, ComplexOrderGroupTemplate> entry : templateByNames.entrySet()) {
            // Names with the default simple prefix are left out; the map's defaults come from
            // addDefaultTemplates.
            if (entry.getKey().startsWith(DEFAULT_SIMPLE_TEMPLATE_PREFIX))
                continue;
            OrderTemplateEntity entity = new OrderTemplateEntity(entry.getKey(), entry.getValue());
            USER_DEFINED_ORDER_GROUP_TEMPLATE_ENTITIES.put(entity.getName(), entity);
        }
    }

    /**
     * Finds specified template entity in collection.
     *
     * @param name     name
     * @param entities target collection
     * @param cd       context descriptor
     * @return found specified template entity, or the simple template entity if none is found.
     */
    private static OrderTemplateEntity getTemplateEntity(String name, Collection<OrderTemplateEntity> entities,
        ContextDescriptor cd)
    {
        // A null name resolves to the system default entity.
        if (name == null)
            return getSimpleTemplateEntity(cd);

        OrderTemplateEntity result = null;
        for (OrderTemplateEntity entity : entities) {
            // Exact, case-sensitive match, although ordering ignores case; the first match wins.
            if (entity.getName().equals(name)) {
                result = entity;
                break;
            }
        }
        return result != null ? result : getSimpleTemplateEntity(cd);
    }

    // ************************* instance methods *************************

    /**
     * Returns the order group template of this entity.
     */
    public OrderGroupTemplateInterface getOrderGroupTemplate() {
        return orderGroupTemplate;
    }

    public String getName() {
        return name;
    }

    public Set<UsageContext> getInvisibleContexts() {
        return invisibleContexts;
    }

    public void addInvisibleMode(UsageContext... contexts) {
        invisibleContexts.addAll(Arrays.asList(contexts));
    }

    public boolean isBuiltInTemplate() {
        if (isBuiltInOptionsTemplate()) {
            return true;
        }
        // Identity checks, so only the shared instances count as built in.
        if (this == SIMPLE_ORDER_GROUP_TEMPLATE_ENTITY) {
            return true;
        }
        for (OrderTemplateEntity entity : BUILT_IN_GROUP_TEMPLATE_ENTITES) {
            if (this == entity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if template is predefined (built-in) options complex order template and false otherwise.
     *
     * @return true if template is predefined (built-in) options complex order template and false otherwise.
     */
    public boolean isBuiltInOptionsTemplate() {
        return BUILT_IN_OPTION_TEMPLATE_ENTITIES_SET.contains(this);
    }

    @Override
    public int compareTo(OrderTemplateEntity o) {
        // Names differing only in case compare as equal, which is not consistent with equals.
        return name.compareToIgnoreCase(o.name);
    }

    @Override
    public String toString() {
        return name;
    }

    private static void addIfNecessary(List<OrderTemplateEntity> container, OrderTemplateEntity entity,
        UsageContext... invisibleContexts)
    {
        boolean shouldAdd = true;
        // Excluded as soon as any requested context is among the entity's invisible ones.
        for (UsageContext invisibleContext : invisibleContexts) {
            if (entity.getInvisibleContexts().contains(invisibleContext)) {
                shouldAdd = false;
                break;
            }
        }
        if (shouldAdd)
            container.add(entity);
    }
}
