/*
 * Stores and restores each instrument type's default order template in the user property map, and
 * applies the user's default order type and stop type to order nodes. A stored value has the form
 * "name BUILTIN_flag" under a key made of a product or option prefix plus the instrument type.
 * setAsDefaultTemplate and refreshDefaultOrderTypes write these values, and getTemplate parses
 * them back into entities. Writes copy the whole property map into a HashMap, change entries, and
 * pass the full map to UserProperties.KEY.setValue. Order-type and stop-type defaults skip alert
 * nodes, and they look up SPREAD rules as OPTION.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.columns.order.TosOrderEditingHelper;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderDataNodeEditingModel;
import com.fenvetro.tos.util.CollectionUtils;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.fenvetro.tos.util.OrderRulesSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

public class OrderTemplateHelper {

    @NonNls
    private static final String STORAGE_PRODUCT_TEMPLATE_PREFIX = "DEFAULT_PRODUCT_ORDER_TEMPLATE_";

    @NonNls
    private static final String STORAGE_OPTION_TEMPLATE_PREFIX = "DEFAULT_OPTION_ORDER_TEMPLATE_";

    @NonNls
    private static final String BUILTIN_POSTFIX = " BUILTIN_";

    /**
     * Never instantiated, because every member is static.
     */
    private OrderTemplateHelper() {
    }

    public static void setAsDefaultTemplate(
        OrderTemplateEntity entity, InstrumentType instrumentType, ContextDescriptor cd, boolean product)
    {
        // The change is made on a HashMap copy of all properties, and the full map is then handed
        // back to setValue.
        Map<String, String> map = new HashMap<>(UserProperties.KEY.getAll(cd));
        String key = product ? STORAGE_PRODUCT_TEMPLATE_PREFIX : STORAGE_OPTION_TEMPLATE_PREFIX;
        key += instrumentType;
        map.put(key, entity.getName() + BUILTIN_POSTFIX + entity.isBuiltInTemplate());
        UserProperties.KEY.setValue(cd, map);
    }

    public static OrderTemplateEntity getProductTemplate(InstrumentType instrumentType, ContextDescriptor cd) {
        return getTemplate(instrumentType, cd, STORAGE_PRODUCT_TEMPLATE_PREFIX);
    }

    public static OrderTemplateEntity getOptionTemplate(InstrumentType instrumentType, ContextDescriptor cd) {
        // An option on an INDEX reads the template stored under the STOCK option key.
        InstrumentType instrumentTypeToUse = instrumentType == InstrumentType.INDEX ? InstrumentType.STOCK : instrumentType;
        return getTemplate(instrumentTypeToUse, cd, STORAGE_OPTION_TEMPLATE_PREFIX);
    }

    private static OrderType getDefaultOrderType(OrderRulesSet orderRules, ContextDescriptor cd) {
        String key = OrderTemplateEntity.getDefaultSimpleTemplateName(orderRules);
        // When the user has no property for this rules set, the default is LIMIT. The stored name
        // is then resolved through OrderType.find.
        String resultAsString = UserProperties.KEY.get(cd, key, OrderType.LIMIT.name());
        assert resultAsString != null;
        return OrderType.find(resultAsString);
    }

    public static void applyDefaultOrderTypeAndStopType(ContextDescriptor cd, List<OrderDataNode> orders) {
        // Order types are set before stop types because correctStopType does nothing unless the
        // order's type has a stop price.
        applyDefaultOrderType(cd, orders);
        for (OrderDataNode order : orders) {
            if (order.isAlert()) {
                continue;
            }
            applyDefaulStopType(cd, order);
        }
    }

    public static void applyDefaultOrderType(ContextDescriptor cd, List<OrderDataNode> orders) {
        for (OrderDataNode order : orders) {
            if (order.isAlert()) {
                continue;
            }
            OrderRulesSet type = getOrderRulesSet(order);
            OrderType defaultOrderType = getDefaultOrderType(type, cd);
            OrderEditingHelperProvider provider = new OrderEditingHelperProvider();
            TosOrderEditingHelper editingHelper = new TosOrderEditingHelper(cd, provider.getHelper(order));
            OrderDataNodeEditingModel.setOrderType(editingHelper, defaultOrderType, order, 0);
        }

    }

    /**
     * SPREAD orders are mapped to OPTION, so spreads take the option default for both order type
     * and stop-type property.
     */
    private static OrderRulesSet getOrderRulesSet(OrderDataNode order) {
        OrderEditingHelperProvider provider = new OrderEditingHelperProvider();
        OrderRulesSet type = provider.getHelper(order).getOrderRulesSet();
        if (type == OrderRulesSet.SPREAD) {
            type = OrderRulesSet.OPTION;
        }
        return type;
    }

    public static void applyDefaulStopType(ContextDescriptor cd, OrderDataNode order) {
        OrderRulesSet type = getOrderRulesSet(order);
        OrderEditingHelperProvider provider = new OrderEditingHelperProvider();
        OrderEditingHelper editingHelper = new TosOrderEditingHelper(cd, provider.getHelper(order));
        // The stop-type property is chosen by rules set. Its value is resolved with StopType.find
        // and then adjusted for this order by OrderData.apply before it is set.
        StopType defaultStopType = OrderData.apply(StopType.find(UserProperties.get(cd, editingHelper.getStopTypeProperty(type))), order);
        order.setStopType(defaultStopType);
        correctStopType(editingHelper, order);
    }

    /**
     * Falls back from the current stop type to the order's default and then to the first allowed
     * type. For example, with allowed [A, B] and current C, a default of B gives B and a default
     * of D gives A. An empty allowed list leaves the stop type unchanged.
     */
    public static void correctStopType(OrderEditingHelper editingHelper, OrderDataNode order) {
        if (!order.getType().hasStopPrice())
            return;
        StopType stopType = order.getStopType();
        List<StopType> availableStopTypes = editingHelper.getStopTypes(order);
        if (!availableStopTypes.isEmpty()) {
            if (!availableStopTypes.contains(stopType))
                stopType = order.getDefaultStopType();
            if (!availableStopTypes.contains(stopType))
                stopType = availableStopTypes.get(0);
            order.setStopType(stopType);
        }
    }

    /**
     * The only underlyings for which refreshDefaultOrderTypes builds product and option templates.
     */
    private static final List<InstrumentType> SUPPORTED_UNDERLYINGS_FOR_DEFAULT_ORDER_TYPE =
        CollectionUtils.asConstList(InstrumentType.EQUITY_VALUES, InstrumentType.FOREX, InstrumentType.FUTURE);

    /**
     * For each supported underlying, builds the simple product template and the simple option
     * template from the stored default order types (LIMIT if unset) and records them under the
     * product and option prefix keys. Options on non-future underlyings all use the OPTION default
     * order type. Options on futures use a separate FUTURE "_OPTION" default.
     */
    public static Set<OrderTemplateEntity> refreshDefaultOrderTypes(ContextDescriptor cd) {
        Set<OrderTemplateEntity> result = new HashSet<>();
        String defaultOptionsOrderTypeAsString = UserProperties.KEY.get(cd,
                OrderTemplateEntity.defaultSimpleTemplateName(InstrumentType.OPTION), OrderType.LIMIT.name());
        assert defaultOptionsOrderTypeAsString != null;
        OrderType defaultOptionsOrderType = OrderType.find(defaultOptionsOrderTypeAsString);
        OrderType defaultFutureOptionsOrderType = OrderType.find(UserProperties.KEY.get(cd,
                OrderTemplateEntity.defaultSimpleTemplateName(InstrumentType.FUTURE) + "_OPTION", OrderType.LIMIT.name()));

        // make map of user properties and update it on-the-fly
        Map<String, String> userProperties = new HashMap<>(UserProperties.KEY.getAll(cd));
        boolean needUpdateUserProperties = false;

        for (InstrumentType instrumentType : SUPPORTED_UNDERLYINGS_FOR_DEFAULT_ORDER_TYPE) {
            String templateName = OrderTemplateEntity.defaultSimpleTemplateName(instrumentType);
            String orderTypeAsString = UserProperties.KEY.get(cd, templateName, OrderType.LIMIT.name());
            assert orderTypeAsString != null;
            OrderType defaultOrderType = OrderType.find(orderTypeAsString);
            // add orders type entity to list which need update
            OrderTemplateEntity underlyingTemplateEntity = OrderTemplateEntity.getSimpleTemplateEntity(defaultOrderType, templateName, cd);
            result.add(underlyingTemplateEntity);
            // update user property value
            String userPropertiesProductKey = STORAGE_PRODUCT_TEMPLATE_PREFIX + instrumentType;
            String userPropertiesProductValue = underlyingTemplateEntity.getName() + BUILTIN_POSTFIX + underlyingTemplateEntity.isBuiltInTemplate();
            // put returns null only when the key was absent. So only a newly added key sets the
            // flag, and replacing an existing value leaves it unchanged.
            needUpdateUserProperties |= userProperties.put(userPropertiesProductKey, userPropertiesProductValue) == null;
            // add for options
            OrderTemplateEntity optionsTemplateEntity = instrumentType != InstrumentType.FUTURE ?
                    OrderTemplateEntity.getSimpleTemplateEntity(defaultOptionsOrderType, templateName + "_OPTION", cd) :
                    OrderTemplateEntity.getSimpleTemplateEntity(defaultFutureOptionsOrderType,
                            OrderTemplateEntity.defaultSimpleTemplateName(InstrumentType.FUTURE) + "_OPTION", cd);
            result.add(optionsTemplateEntity);
            // update user property value
            String userPropertiesOptionKey = STORAGE_OPTION_TEMPLATE_PREFIX + instrumentType;
            String userPropertiesOptionValue = optionsTemplateEntity.getName() + BUILTIN_POSTFIX + optionsTemplateEntity.isBuiltInTemplate();
            needUpdateUserProperties |= userProperties.put(userPropertiesOptionKey, userPropertiesOptionValue) == null;
        }

        // update user properties
        if (needUpdateUserProperties) {
            // The map is written once after the loop, and only when the flag was raised.
            UserProperties.KEY.setValue(cd, userProperties);
        }
        return result;
    }

    /**
     * Returns null when nothing is stored under prefix plus type. Otherwise it splits at the last
     * separator, so a name containing " BUILTIN_" still parses. For example, "Bracket
     * BUILTIN_true" gives the name "Bracket" with built-in true.
     */
    private static OrderTemplateEntity getTemplate(InstrumentType instrumentType, ContextDescriptor cd, String prefix) {
        Map<String, String> map = UserProperties.KEY.getAll(cd);
        String templateAsString = map.get(prefix + instrumentType);
        if (templateAsString == null) {
            return null;
        }
        int i = templateAsString.lastIndexOf(BUILTIN_POSTFIX);
        String defaultTemplateName = templateAsString.substring(0, i);
        // parseBoolean yields true only for "true", ignoring case. Any other text means not
        // built-in.
        boolean builtIn = Boolean.parseBoolean(templateAsString.substring(i + BUILTIN_POSTFIX.length()));
        return OrderTemplateEntity.getEntity(cd, defaultTemplateName, builtIn);
    }

}
