/*
 * Creates the TradeControlService descriptor and registers its operations in groups: routing
 * schemes, dictionaries, routing switch schedules, audits, stock loan schedules and force reasons.
 * Every constant goes through the add helper, which forwards to addMethod on INSTANCE, so INSTANCE
 * must be declared before all of them. The same method name may appear twice with different
 * parameter types. A constant's name need not match the method name it registers.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.dict.Dictionary;
import com.fenvetro.tos.data.dict.DictionaryKey;
import com.fenvetro.tos.data.routing.RoutingScheme;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.DictionaryType;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.orders.TradeControlService;
import com.fenvetro.tos.routing.RoutingSwitchSchedule;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class TradeControlDescriptor extends BeanDescriptor {
    public static final TradeControlDescriptor INSTANCE = new TradeControlDescriptor();

    // routing scheme management
    public static final BeanMethod GET_ROUTING_SCHEMES = add("getRoutingSchemes", Routing.class);
    /**
     * Registers setActiveRoutingScheme, not a name built from the constant.
     * GET_ACTIVE_ROUTING_SCHEMES and GET_CURRENT_ROUTING_SCHEME below follow the same pattern,
     * registering getActiveRoutingSchemeProfiles and getActiveRoutingScheme.
     */
    public static final BeanMethod SET_CURRENT_ROUTING_SCHEME = add("setActiveRoutingScheme", int.class);
    public static final BeanMethod GET_ACTIVE_ROUTING_SCHEMES = add("getActiveRoutingSchemeProfiles");
    public static final BeanMethod ADD_ROUTING_SCHEME = add("addRoutingScheme", RoutingScheme.class);
    public static final BeanMethod UPDATE_ROUTING_SCHEME = add("updateRoutingScheme", RoutingScheme.class, String.class);
    public static final BeanMethod GET_CURRENT_ROUTING_SCHEME = add("getActiveRoutingScheme", Routing.class);
    public static final BeanMethod REMOVE_ROUTING_SCHEME = add("removeRoutingScheme", int.class);
    public static final BeanMethod ROUTING_SCHEME_EDITOR_HEARTBEAT = add("routingSchemeEditorHeartBeat", int.class, UserKey.class);

    // dictionary management
    public static final BeanMethod GET_DICTIONARY_KEYS = add("getDictionaryKeys", DictionaryType.class);
    public static final BeanMethod GET_DICTIONARY = add("getDictionary", DictionaryKey.class);
    // add
    public static final BeanMethod ADD_DICTIONARY = add("addDictionary", Dictionary.class);
    // remove
    public static final BeanMethod REMOVE_DICTIONARY = add("removeDictionary", DictionaryKey.class);
    // edit
    public static final BeanMethod UPDATE_DICTIONARY = add("updateDictionary", Dictionary.class);

    public static final BeanMethod GET_DICTIONARIES = add("getDictionaries", DictionaryType.class);

    // routing switch schedule management
    public static final BeanMethod GET_ROUTING_SWITCH_SCHEDULE = add("getRoutingSwitchSchedule", Routing.class);
    public static final BeanMethod SET_ROUTING_SWITCH_SCHEDULE = add("setRoutingSwitchSchedule", RoutingSwitchSchedule.class);
    public static final BeanMethod DISABLE_ROUTING_SWITCH_SCHEDULE = add("disableRoutingSwitchSchedule", Routing.class, long.class);

    /**
     * This is a second registration of getRoutingSchemes. It is told apart from
     * GET_ROUTING_SCHEMES only by taking a Set instead of a Routing.
     */
    public static final BeanMethod GET_ROUTING_SCHEMES_BY_ID = add("getRoutingSchemes", Set.class);

    // Trade Control Audit
    public static final BeanMethod GET_LAST_AUDITS = add("getLastAudits", List.class);

    // Stock loan schedule management
    public static final BeanMethod GET_STOCK_LOAN_BEB_SCHEDULES = add("getStockLoanBebSchedules", ClearingFirm.class);
    /**
     * List.class and the other collection classes in this descriptor are raw, so element types are
     * not part of the registered signatures.
     */
    public static final BeanMethod SET_STOCK_LOAN_BEB_SCHEDULES = add("setStockLoanBebSchedules", ClearingFirm.class, List.class);

    //Order force reason editing
    public static final BeanMethod LOAD_FORCE_REASONS = add("loadForceReasons");
    public static final BeanMethod UPDATE_FORCE_REASONS = add("updateForceReasons", Collection.class);

    private TradeControlDescriptor() {
        super(24, TradeControlService.class.getName(), TradeControlService.class);
    }

    /**
     * Varargs helper: add("loadForceReasons") passes an empty array, the same as new Class[0] in
     * the other descriptors, and add("x", a, b) passes {a, b}. Because it reads INSTANCE, calling
     * it before INSTANCE is assigned would throw a NullPointerException.
     */
    protected static BeanMethod add(String methodName, Class<?>... methodParameters) {
        return INSTANCE.addMethod(methodName, methodParameters);
    }

}
