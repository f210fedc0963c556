/*
 * Registers methods of WatchListService on one descriptor instance under code 0x2C. Two handle
 * PublicScript entries: a read filtered by ScriptType and an update of a single script. Three
 * handle watch lists: a read of a user's lists by UserKey, an update taking one WatchList, and a
 * delete by a primitive int argument.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.scanner.PublicScript;
import com.fenvetro.tos.users.WatchListService;

public class WatchListDescriptor extends BeanDescriptor {

    /** Instance of {@link WatchListDescriptor}. */
    public static final WatchListDescriptor INSTANCE = new WatchListDescriptor();

    /**
     * ScriptType is nested inside PublicScript, so its class literal is written through the outer
     * class.
     */
    public static final BeanMethod GET_PUBLIC_SCRIPTS = INSTANCE.addMethod("getPublicScripts",
        PublicScript.ScriptType.class);
    public static final BeanMethod UPDATE_PUBLIC_SCRIPT = INSTANCE.addMethod(
        "updatePublicScript", PublicScript.class);

    public static final BeanMethod GET_WATCH_LISTS = INSTANCE.addMethod("getWatchLists",
        UserKey.class);
    public static final BeanMethod UPDATE_WATCH_LIST = INSTANCE.addMethod(
        "updateWatchList", WatchList.class);
    public static final BeanMethod DELETE_WATCH_LIST = INSTANCE.addMethod(
        "deleteWatchList", int.class);

    private WatchListDescriptor() {
        // The name passed here comes from getName(), so it stays in step with WatchListService if
        // the class moves.
        super(0x2C, WatchListService.class.getName(), WatchListService.class);
    }
}
