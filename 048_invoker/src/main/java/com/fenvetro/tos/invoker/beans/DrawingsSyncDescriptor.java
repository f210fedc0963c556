/*
 * Lists the drawing-sync service methods the invoker can call. They cover creating, renaming and
 * removing drawing sets and changing their flavours, saving, fetching and removing drawings, and
 * setting or resetting default drawings. INSTANCE is built first, and each constant then adds one
 * method name and its parameter types to it. Many signatures lead with a String and then a
 * UserKey, while others lead with the UserKey, so each type array must follow its service method's
 * order exactly.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.drawings.DrawingSetsBatch;
import com.fenvetro.tos.data.drawings.DrawingsBatch;
import com.fenvetro.tos.drawings.service.DrawingsSyncService;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.rmi.ServiceType;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingType;

import java.util.Set;

public class DrawingsSyncDescriptor extends BeanDescriptor {
    /**
     * Has to come before the constants, which call addMethod on it during static initialisation.
     */
    public static final DrawingsSyncDescriptor INSTANCE = new DrawingsSyncDescriptor();
    /**
     * Set.class is the erased type, since a Class literal cannot carry generics, so the set's
     * element type is not described.
     */
    public static final BeanMethod CREATE_DRAWING_SET = INSTANCE.addMethod("createDrawingSet", new Class[]{String.class, UserKey.class, String.class, String.class, Set.class});
    public static final BeanMethod GET_ALL_DRAWING_SETS_INFO = INSTANCE.addMethod("getAllDrawingSetsInfo", new Class[]{UserKey.class});
    public static final BeanMethod GET_DRAWING_SETS_INFO = INSTANCE.addMethod("getDrawingSetsInfo", new Class[]{UserKey.class, String.class});
    public static final BeanMethod RENAME_DRAWING_SET = INSTANCE.addMethod("renameDrawingSet", new Class[]{String.class, UserKey.class, String.class, String.class});
    public static final BeanMethod REMOVE_DRAWING_SET = INSTANCE.addMethod("removeDrawingSet", new Class[]{String.class, UserKey.class, String.class});
    public static final BeanMethod SET_DRAWING_SET_FLAVORS = INSTANCE.addMethod("setDrawingSetFlavors", new Class[]{String.class, UserKey.class, String.class, Set.class});
    /**
     * The constant is named for a batch, but the method added is createDrawingSets, taking a
     * UserKey and a DrawingSetsBatch.
     */
    public static final BeanMethod CREATE_DRAWING_SETS_BATCH = INSTANCE.addMethod("createDrawingSets", new Class[]{UserKey.class, DrawingSetsBatch.class});
    public static final BeanMethod CREATE_DEFAULT_DRAWING_SET = INSTANCE.addMethod("createDefaultDrawingSet", new Class[]{String.class, UserKey.class, String.class, String.class});
    public static final BeanMethod SAVE_DRAWINGS = INSTANCE.addMethod("saveDrawings", new Class[]{String.class, UserKey.class, String.class, DrawingsBatch.class});
    public static final BeanMethod GET_ALL_DRAWINGS = INSTANCE.addMethod("getAllDrawings", new Class[]{UserKey.class, String.class});
    /**
     * Like getAllDrawings above, but with a third Set argument; the two differ only in that
     * parameter.
     */
    public static final BeanMethod GET_DRAWINGS = INSTANCE.addMethod("getDrawings", new Class[]{UserKey.class, String.class, Set.class});
    public static final BeanMethod REMOVE_DRAWINGS = INSTANCE.addMethod("removeDrawings", new Class[]{String.class, UserKey.class, String.class, Set.class});
    public static final BeanMethod REMOVE_ALL_DRAWINGS_FROM_INDICATOR = INSTANCE.addMethod("removeAllDrawingsFromIndicator", new Class[]{UserKey.class, String.class});
    public static final BeanMethod GET_DEFAULT_DRAWINGS = INSTANCE.addMethod("getDefaultDrawings", new Class[]{UserKey.class});
    public static final BeanMethod SET_DEFAULT_DRAWING = INSTANCE.addMethod("setDefaultDrawing", new Class[]{String.class, UserKey.class, DrawingModel.class});
    /**
     * The reset takes a DrawingType, where setDefaultDrawing above takes a whole DrawingModel.
     */
    public static final BeanMethod RESET_DEFAULT_DRAWING = INSTANCE.addMethod("resetDefaultDrawing", new Class[]{String.class, UserKey.class, DrawingType.class});
    public static final BeanMethod RESET_ALL_DEFAULT_DRAWINGS = INSTANCE.addMethod("resetAllDefaultDrawings", new Class[]{String.class, UserKey.class});

    /**
     * Among these descriptors, only this one also passes ServiceType.AUXILIARY. The string spells
     * the fully qualified name of the class argument, so the two must change together.
     */
    private DrawingsSyncDescriptor() {
        super(32, "com.fenvetro.tos.drawings.service.DrawingsSyncService", DrawingsSyncService.class,
                ServiceType.AUXILIARY);
    }
}
