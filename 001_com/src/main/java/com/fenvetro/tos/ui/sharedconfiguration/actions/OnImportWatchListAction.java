/*
 * Imports a shared watch list formula as a personal watch list through WatchListAgent, then
 * reports the list's id to the caller's WatchListWrapper. Every save first decompresses the
 * formula and refuses it when the context is denied the study or pattern filters it uses.
 * Overwriting deletes the existing personal list with that name before a new one is created. A
 * rename onto a taken name deletes the imported list and updates the existing list in its place.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.config.SharedConfigData;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.scanner.PatternFilterPermissionChecker;
import com.fenvetro.tos.ui.user.scanner.StudyFilterPermissionChecker;

public class OnImportWatchListAction extends OnImportSharedItemAction {
    public OnImportWatchListAction(ContextDescriptor cd, SharedConfigData data,
                                   WatchListWrapper watchListWrapper, String link) {
        super(cd, data, NAME_LENGTH_LIMIT);
        wlAgent = new WatchListAgent(cd);
        this.watchListWrapper = watchListWrapper;
        this.link = link;
    }

    @Override
    public void save() throws Exception {
        String formula = getFormula();
        // The new list is created with the shared link, and the wrapper is told its id.
        int id = WatchListAgent.createWatchList(cd, getDefaultName(), formula, link);
        watchListWrapper.onWatchListUpdate(id);
    }

    public void saveWithName(String name, boolean overwrite) throws Exception {
        String formula = getFormula();
        // Deleting first keeps one list per name when overwriting. When no personal list has the
        // name, nothing is deleted.
        if (overwrite) {
            WatchList watchList = wlAgent.getPersonalWatchList(name);
            if (watchList != null) {
                int id = watchList.getWatchListId();
                WatchListAgent.deleteWatchList(cd, id);
            }
        }
        int id = WatchListAgent.createWatchList(cd, name, formula, link);
        watchListWrapper.onWatchListUpdate(id);
    }

    private String getFormula() throws Exception {
        String formula = SharedConfigData.decompressConfiguration(data.getCompressedConfiguration());
        // The study filter check runs before the pattern check, so a formula denied by both raises
        // the study filter exception.
        if (StudyFilterPermissionChecker.isFormulaDenied(cd, formula)) {
            throw new StudyFilterOnPaperMoneyException();
        }
        if (PatternFilterPermissionChecker.isFormulaDenied(cd, formula)) {
            throw new PatternFilterPermissionChecker.MissingPatternPermissionException();
        }
        return formula;
    }

    @Override
    protected void rename(String oldName, String newName) throws Exception {
        // The same name means nothing to do, and the wrapper is not notified.
        if (oldName.equals(newName)) {
            return;
        }
        WatchList watchList = wlAgent.getPersonalWatchList(oldName);
        int watchListId = watchList.getWatchListId();
        WatchList toOverwrite = wlAgent.getPersonalWatchList(newName);
        // When newName is taken, the list just imported under oldName is deleted. The existing
        // list keeps its id but takes newName and the imported formula, so one list remains and
        // the wrapper gets that id.
        if (toOverwrite != null) {
            WatchListAgent.deleteWatchList(cd, watchList.getWatchListId());
            watchListId = toOverwrite.getWatchListId();
        }
        WatchListAgent.updateWatchList(cd, watchListId, newName, watchList.getFormula());

        watchListWrapper.onWatchListUpdate(watchListId);
    }

    @Override
    public boolean checkOverwriteConflict(String name) {
        // A name counts as taken whenever isCanSetName refuses it for id 0.
        return !WatchListAgent.isCanSetName(cd, 0, name);
    }

    private static final int NAME_LENGTH_LIMIT = 50;

    private final WatchListAgent wlAgent;

    private final WatchListWrapper watchListWrapper;
    private final String link;

    public interface WatchListWrapper {
        void onWatchListUpdate(int id);
    }

    public static class StudyFilterOnPaperMoneyException extends Exception {
        private static final long serialVersionUID = 7736383792435627697L;
    }
}
