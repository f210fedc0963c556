/*
 * Builds one shared descriptor for the notes service and registers eight of its methods on it.
 * Each public constant holds the BeanMethod that addMethod returns for a method name and its exact
 * parameter classes. All eight are created while the class initializes, in the order written.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.data.UserNoteIdentifier;
import com.fenvetro.tos.data.UserNotesFilter;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.users.NotesManagementService;

public class NotesManagementDescriptor extends BeanDescriptor {

    /**
     * This must stay above the BeanMethod constants. Static fields initialize in textual order, so
     * if it were moved below them it would still be null when addMethod runs, and class
     * initialization would fail.
     */
    public static final NotesManagementDescriptor INSTANCE = new NotesManagementDescriptor();

    private NotesManagementDescriptor() {
        // The name string is the fully qualified name of the NotesManagementService interface
        // passed beside it.
        super(18, "com.fenvetro.tos.users.NotesManagementService", NotesManagementService.class);
    }

    public static final BeanMethod GET_USER_NOTE = INSTANCE.addMethod("getUserNote", UserNoteIdentifier.class);
    public static final BeanMethod UPDATE_OR_CREATE_NOTE = INSTANCE.addMethod("updateOrCreateNote", UserNote.class);
    /**
     * int.class is a different Class object from Integer.class, so all four parameters are
     * registered as primitive ints.
     */
    public static final BeanMethod LOAD_NOTES = INSTANCE.addMethod("loadNotes", int.class, int.class, int.class, int.class);
    public static final BeanMethod REMOVE = INSTANCE.addMethod("remove", int.class);
    public static final BeanMethod SEARCH = INSTANCE.addMethod("search", UserNotesFilter.class);
    public static final BeanMethod SEARCH_NGOMS = INSTANCE.addMethod("searchNgOms", UserNotesFilter.class);
    public static final BeanMethod REMOVE_NGOMS_NOTE = INSTANCE.addMethod("removeNgOmsNote", int.class);
    public static final BeanMethod UPDATE_OR_CREATE_NGOMS_NOTE = INSTANCE.addMethod("updateOrCreateNgOmsNote", UserNote.class);
}
