/*
 * Fixes a PNewsListPanel to symbol news: its table gets the TIME, SYMBOL_NEWS and SYMBOL columns,
 * and its selections are tagged SYMBOL_NEWS.
 */
package com.fenvetro.tos.ui.user.news;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tface.PersonalizedNewsEntity;

import java.util.function.Consumer;

/**
 * {@link PNewsListPanel} implementation for displaying symbol news.
 */
public class PNewsSymbolListPanel extends PNewsListPanel {
    public PNewsSymbolListPanel(ContextDescriptor parentCd, Consumer<PersonalizedNewsEntity> showDetails,
                                Consumer<PNewsListItemSelection> changeSelection, boolean hasOwnScrollBar) {
        super(parentCd, showDetails, "TIME,SYMBOL_NEWS,SYMBOL", changeSelection, hasOwnScrollBar, PersonalizedNewsType.SYMBOL_NEWS);
    }
}
