/*
 * A PNewsListPanel preset for industry news: it passes the columns "TIME,INDUSTRY_NEWS,INDUSTRY"
 * and the INDUSTRY_NEWS type, handing the detail and selection callbacks and the scroll-bar flag
 * straight through.
 */
package com.fenvetro.tos.ui.user.news;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tface.PersonalizedNewsEntity;

import java.util.function.Consumer;

public class PNewsIndustryListPanel extends PNewsListPanel {

    public PNewsIndustryListPanel(ContextDescriptor cd, Consumer<PersonalizedNewsEntity> showDetails, Consumer<PNewsListItemSelection> changeSelection, boolean hasOwnScrollBar) {
        super(cd, showDetails, "TIME,INDUSTRY_NEWS,INDUSTRY", changeSelection, hasOwnScrollBar, PersonalizedNewsType.INDUSTRY_NEWS);
    }
}
