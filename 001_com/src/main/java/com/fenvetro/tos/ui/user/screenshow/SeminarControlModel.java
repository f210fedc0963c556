/*
 * Keeps the list of seminars one chat can choose from, plus the selected one, fed by a
 * SeminarAgent created for that chat. Catalog updates rebuild and sort the list. Seminar updates,
 * whether remote or local, replace the selection when an updated seminar has the selected id.
 * Every change of selection reaches the listener's currentSeminarChanged, which is passed
 * refreshed true when the seminar keeps the same id. The constructor stores the model in the
 * context under KEY so that it can be looked up from there.
 */
package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.conferencing.Seminar;
import com.fenvetro.conferencing.SeminarInfo;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.seminars.SeminarAgent;
import com.fenvetro.tos.ui.user.centrals.seminars.SeminarCatalogAdapter;
import com.fenvetro.tos.ui.user.centrals.seminars.SeminarListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Control model for seminar panels which maintains list of seminars available to be selected and currently
 * selected one.
 */
public class SeminarControlModel {

    /**
     * The constructor binds this key in the context and stores the model under it.
     */
    public static final PropertyKey<SeminarControlModel> KEY =
                    new PropertyKey<SeminarControlModel>(SeminarControlModel.class);

    private final SeminarControlListener listener;
    private final List<Seminar> seminars = new ArrayList<Seminar>();
    private Seminar selectedSeminar;
    private final SeminarAgent seminarAgent;

    /**
     * Both agent listeners are registered before the model is published in the context.
     */
    public SeminarControlModel(ContextDescriptor cd, int chatId, SeminarControlListener listener) {
        this.listener = listener;
        seminarAgent = new SeminarAgent(cd, chatId);
        seminarAgent.setListener(new SeminarListener() {

            @Override
            public void seminarsUpdated(List<Seminar> seminars) {
                processUpdatedSeminars(seminars);
            }

            @Override
            public void seminarsUpdatedLocally(List<Seminar> seminars) {
                processUpdatedSeminars(seminars);
            }
        });
        seminarAgent.setCatalogListener(new SeminarCatalogAdapter() {
            @Override
            public void runningScheduledSeminarsUpdated(boolean useRandomDelayForRequests) {
                processSeminarList();
            }

            @Override
            public void undefinedSeminarsUpdated() {
                processSeminarList();
            }
        });
        cd.bind(KEY);
        KEY.setValue(cd, this);
    }

    public Seminar getSelectedSeminar() {
        return selectedSeminar;
    }

    /**
     * True only when both seminars are non-null and their ids are equal, so a null on either side
     * counts as a new selection.
     */
    private boolean isSameId(Seminar seminar) {
        return selectedSeminar != null && seminar != null
            && selectedSeminar.getSeminarId() == seminar.getSeminarId();
    }

    /**
     * For example, choosing a seminar with id 5 while id 5 is selected passes refreshed true.
     * Choosing it when nothing or a seminar with another id is selected passes false.
     */
    public void setSelectedSeminar(Seminar seminar) {
        setSelectedSeminar(seminar, isSameId(seminar));
    }

    private void setSelectedSeminar(Seminar seminar, boolean refreshed) {
        selectedSeminar = seminar;
        listener.currentSeminarChanged(refreshed);
    }

    /**
     * The draft seminar is selected at once. The create result replaces it, marked refreshed, only
     * if the selection is still that same object by identity. If another seminar was chosen in the
     * meantime, the result is not selected.
     */
    public void requestCreateSeminar(Seminar seminar) {
        setSelectedSeminar(seminar);
        final Seminar original = seminar;
        seminarAgent.createSeminar(seminar, new RequestListener() {
            public void requestCompleted(Request request) {
                if (selectedSeminar == original) {
                    setSelectedSeminar((Seminar) request.getResult(), true);
                }
            }
        });
    }

    public void requestUpdateSeminar(Seminar seminar) {
        seminarAgent.updateSeminar(seminar);
    }

    /**
     * Returns the live list, which processSeminarList clears and fills again in place.
     */
    public List<Seminar> getSeminars() {
        return seminars;
    }

    /**
     * Running, scheduled and undefined seminars are gathered in that order and then sorted by
     * Seminar's natural order, and duplicates are not removed. The listener is told after the
     * sort.
     */
    public void processSeminarList() {
        seminars.clear();
        for (SeminarInfo seminarInfo : seminarAgent.getRunningSeminars()) {
            seminars.add(seminarInfo.getSeminar());
        }
        for (SeminarInfo seminarInfo : seminarAgent.getScheduledSeminars()) {
            seminars.add(seminarInfo.getSeminar());
        }
        for (SeminarInfo seminarInfo : seminarAgent.getUndefinedSeminars()) {
            seminars.add(seminarInfo.getSeminar());
        }
        Collections.sort(seminars);
        listener.seminarListChanged();
    }

    /**
     * Each updated seminar whose id matches the selection replaces it, and the listener is told
     * with refreshed true. The seminar list itself is not changed.
     */
    private void processUpdatedSeminars(List<Seminar> seminars) {
        for (Seminar seminar : seminars) {
            if (isSameId(seminar)) {
                setSelectedSeminar(seminar, true);
            }
        }
    }
}
