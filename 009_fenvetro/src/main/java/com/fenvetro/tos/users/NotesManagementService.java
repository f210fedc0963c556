package com.fenvetro.tos.users;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.AlertNotFoundException;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.data.UserNoteIdentifier;
import com.fenvetro.tos.data.UserNotesFilter;
import com.fenvetro.tos.rmi.RMIServiceType;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Declared as a CLIENT-type RMI service; every call may fail with RemoteException.
 */
@RMIServiceType(RMIServiceType.Type.CLIENT)
@RMIServiceInterface
public interface NotesManagementService {
    UserNote getUserNote(UserNoteIdentifier userNoteIdentifier) throws RemoteException;

    List<UserNote> search(UserNotesFilter flt) throws RemoteException;

    /**
     * Takes the same filter type as search but is a separate call for NgOms notes.
     */
    List<UserNote> searchNgOms(UserNotesFilter filter) throws RemoteException;

    /**
     * The user is selected by id together with two clearing firm codes, and noteTypeFilter narrows
     * the note type.
     */
    List<UserNote> loadNotes(int userId, int clearingFirmCode1, int clearingFirmCode2, int noteTypeFilter) throws RemoteException;

    /**
     * Update or create note if user note was not created yet
     *
     * @throws com.fenvetro.tos.api.AlertNotFoundException if  {@linkplain UserNote#getAlertId()} is set
     *                                                      and it cannot be found in {@linkplain com.fenvetro.tos.alerts.AlertEngine#find(int)}
     */
    UserNote updateOrCreateNote(UserNote note) throws RemoteException, AlertNotFoundException;

    /**
     * Update user notes
     *
     * @param notes notes to update
     */
    void updateNotes(List<UserNote> notes) throws RemoteException;

    void remove(int noteId) throws RemoteException;

    /**
     * Unlike remove, this variant reports its outcome as a boolean.
     */
    boolean removeNgOmsNote(int noteId) throws RemoteException;

    /**
     * Unlike updateOrCreateNote, this variant declares no AlertNotFoundException.
     */
    UserNote updateOrCreateNgOmsNote(UserNote userNote) throws RemoteException;


    /**
     * Update {@link UserNote#time} and {@link UserNote#userFlags} fields for all UserNotes where {@link UserNote#userId} matches and
     * {@link UserNote#noteType} is at least equal to the noteType argument.
     *
     * @param userId      The id of the user;
     * @param time        new time of user note
     * @param noteType    all {@link UserNote#noteType noteTypes} that are >= param.noteType will be updated
     * @param userFlagsId new user flags have to be updated
     */
    void updateUserNotes(int userId, long time, int noteType, int userFlagsId) throws RemoteException;

}
