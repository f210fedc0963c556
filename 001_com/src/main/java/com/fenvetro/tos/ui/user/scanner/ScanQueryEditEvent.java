/*
 * Carries one scan query edit to its listeners: the watch list id and name, its formula, and two
 * flags that say whether this is an update and whether the watch list is personal.
 */
package com.fenvetro.tos.ui.user.scanner;

import java.util.EventObject;

import org.jetbrains.annotations.NonNls;

public class ScanQueryEditEvent extends EventObject {
    private final int watchListId;
    private final String watchListName;
    private final String formula;
    private final boolean update;
    private final boolean personalWatchList;

    public ScanQueryEditEvent(Object source, int watchListId, String watchListName, String formula,
                              boolean update, boolean personalWatchList)
    {
        super(source);
        this.watchListId = watchListId;
        this.watchListName = watchListName;
        this.formula = formula;
        this.update = update;
        this.personalWatchList = personalWatchList;
    }

    public int getWatchListId() {
        return watchListId;
    }

    public String getWatchListName() {
        return watchListName;
    }

    public String getFormula() {
        return formula;
    }

    public boolean isUpdate() {
        return update;
    }

    public boolean isPersonalWatchList() {
        return personalWatchList;
    }

    @Override
    @NonNls
    public String toString() {
        // Puts the inherited EventObject source last, written with that object's own toString.
        return getClass().getSimpleName() + "{" +
            "watchListId=" + watchListId +
            ", watchListName='" + watchListName + '\'' +
            ", formula='" + formula + '\'' +
            ", update=" + update +
            ", personal=" + personalWatchList +
            ", source=" + source +
            "}";
    }
}
