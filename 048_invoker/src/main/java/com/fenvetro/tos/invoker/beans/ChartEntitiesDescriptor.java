/*
 * Describes the chart scripts and chart entities service for the invoker. A single descriptor is
 * created on class load, and each BeanMethod constant is then obtained from it by method name and
 * parameter classes. All but one of the handles take a UserKey as the first parameter. The field
 * order matters because INSTANCE must be initialized before the constants that call it.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.chart.ChartEntitiesService;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.chart.ChartEntityInfo;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.toschart.model.ChartScript;

import java.util.Collection;

public class ChartEntitiesDescriptor extends BeanDescriptor {
    /**
     * Static fields initialize in textual order, so this field must stay above every addMethod
     * call; if it were moved below them, it would still be null and class loading would fail.
     */
    public static final ChartEntitiesDescriptor INSTANCE = new ChartEntitiesDescriptor();

    public static final BeanMethod GET_ALL_SCRIPT_INFOS = INSTANCE.addMethod("getAllScriptInfos", UserKey.class);
    /**
     * A Class argument cannot carry generic element types, so only the raw Collection type is
     * declared here.
     */
    public static final BeanMethod GET_SCRIPTS = INSTANCE.addMethod("getScripts", UserKey.class, Collection.class);
    public static final BeanMethod SAVE_SCRIPT = INSTANCE.addMethod("saveScript", UserKey.class, String.class, ChartScript.class, String.class);
    public static final BeanMethod REMOVE_SCRIPT = INSTANCE.addMethod("removeScript", UserKey.class, String.class, String.class);
    public static final BeanMethod SAVE_CANDLESTICK = INSTANCE.addMethod("saveCandlestickPattern", UserKey.class, String.class, ChartScript.class, String.class);

    public static final BeanMethod GET_ALL_ENTITY_INFOS = INSTANCE.addMethod("getAllEntityInfos", UserKey.class);
    public static final BeanMethod GET_ENTITIES = INSTANCE.addMethod("getEntities", UserKey.class, Collection.class);
    public static final BeanMethod SAVE_ENTITY = INSTANCE.addMethod("saveEntity", UserKey.class, String.class, ChartEntityInfo.Key.class, String.class);
    public static final BeanMethod REMOVE_ENTITY = INSTANCE.addMethod("removeEntity", UserKey.class, String.class, ChartEntityInfo.Key.class);
    public static final BeanMethod GET_SCRIPT_REVISIONS = INSTANCE.addMethod("getScriptRevisions", UserKey.class, String.class);
    public static final BeanMethod GET_REVISION_CODE = INSTANCE.addMethod("getRevisionCode", UserKey.class, String.class, String.class);
    public static final BeanMethod UPDATE_HISTORY_REVISION_TAG = INSTANCE.addMethod("updateHistoricalRevisionTag", UserKey.class, String.class, String.class, String.class, String.class);
    /**
     * This is the only entry in this descriptor that is declared without parameters.
     */
    public static final BeanMethod GET_SCRIPT_REVISION_LIMITS = INSTANCE.addMethod("getScriptRevisionLimits");
    public static final BeanMethod REMOVE_REVISIONS_EXCEEDING_LIMIT = INSTANCE.addMethod("removeRevisionsExceedingLimit", UserKey.class, String.class, String.class);

    private ChartEntitiesDescriptor() {
        super(34, "com.fenvetro.tos.chart.ChartEntitiesService", ChartEntitiesService.class);
    }
}
