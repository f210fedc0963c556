/*
 * Looks up NGOMS user notes for trade entities that have no note yet, attaches the note ids it
 * finds to those entities, and then asks the trade action item to build the opening-trades panel.
 * getNgomsNotes stores the context, pricing and entity list in fields and starts a search through
 * its UserNoteAgent. onSearchResult later reads those same fields, edits the list in place and
 * hands it on. If no entity lacks a note, getNgomsNotes returns before searching and the panel is
 * not built from here.
 */
package com.fenvetro.tos.ui.user.openingtrades;

import com.fenvetro.tos.data.BalanceAdjustment;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.data.UserNotesFilter;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.math.AbstractInstrumentPricing;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.centrals.UserNoteAgent;
import com.fenvetro.tos.ui.user.centrals.UserNoteListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class NgomsNotesManager implements UserNoteListener {

    private final UserNoteAgent noteAgent;
    private final PositionViewTradeActionItem positionViewTradeActionItem;
    /**
     * Set by getNgomsNotes and read by onSearchResult; a second call before the first result
     * arrives replaces them.
     */
    List<BalanceAdjustmentEntity> balanceAdjustmentEntities;
    ActionContext context;
    AbstractInstrumentPricing instrumentPricing;

    public NgomsNotesManager(ContextDescriptor contextDescriptor, PositionViewTradeActionItem positionViewTradeActionItem) {
        this.noteAgent = new UserNoteAgent(contextDescriptor);
        this.positionViewTradeActionItem = positionViewTradeActionItem;
        // Registers this manager for the agent's callbacks, onSearchResult among them.
        this.noteAgent.setListener(this);
    }

    @Override
    public void onUserNoteLoaded(int userNoteId, UserNote userNote) {

    }

    @Override
    public void notesUpdated(long originalEndTime, boolean localUpdate) {

    }

    protected void getNgomsNotes(ActionContext actionContext,
                                 AbstractInstrumentPricing pricing,
                                 List<BalanceAdjustmentEntity> adjList,
                                 int accountId) {
        context = actionContext;
        balanceAdjustmentEntities = adjList;
        instrumentPricing = pricing;
        // Only entities whose adjustment has note id 0 are searched for, and their order ids may
        // repeat.
        ArrayList<Long> orderIds = adjList.stream()
                .filter(balanceAdjustmentEntity -> balanceAdjustmentEntity.getAdjustment().getUserNoteId() == 0)
                .map(BalanceAdjustmentEntity::getOrderId).collect(Collectors.toCollection(ArrayList::new));
        if (orderIds.isEmpty())
            return;

        UserNotesFilter userNotesFilter = new UserNotesFilter();
        // A single id is searched with a result limit of 1; for several ids no limit is set here.
        if (orderIds.size() == 1) {
            userNotesFilter.setOrderIds(Collections.singletonList(orderIds.get(0))).setLimit(1);
        } else {
            userNotesFilter.setOrderIds(orderIds);
        }
        userNotesFilter.setAccountId(accountId);
        userNotesFilter.setOrderManagementSystem(OrderManagementSystem.NGOMS);
        noteAgent.searchUserNotes(this, userNotesFilter);
    }

    @Override
    public void onSearchResult(Object requester, List<UserNote> notes, UserNotesFilter filter) {
        // The agent may report searches started by other requesters, and those are ignored.
        if (requester != this) {
            return;
        }

        for (UserNote userNote : notes) {
            // Every entity that matches a note's account, order id and ticket id is replaced, so
            // one note can mark several entities.
            for (int i = 0; i < balanceAdjustmentEntities.size(); i++) {
                BalanceAdjustmentEntity entity = balanceAdjustmentEntities.get(i);
                if (userNote.getAccountId() == entity.getAccountId() &&
                        userNote.getOrderId() == entity.getOrderId() &&
                        userNote.getTicketId() == entity.getTicketId()) {
                    BalanceAdjustment newAdj = new BalanceAdjustment.Builder(entity.getAdjustment())
                            .setUserNoteId(userNote.getUserNoteId())
                            .build();
                    // The replacement is a plain BalanceAdjustmentEntity that carries over the old
                    // balance, average price and pricing. The set call writes into the caller's
                    // list, so that list must allow modification.
                    BalanceAdjustmentEntity newBalanceAdjEntity = new BalanceAdjustmentEntity(entity.getBalance(),
                            newAdj,
                            entity.getAvgPrice(),
                            entity.getPricing());
                    balanceAdjustmentEntities.set(i, newBalanceAdjEntity);
                }
            }
        }

        // Called after all notes are applied, even when the search returned none.
        positionViewTradeActionItem.createOpeningTradePanelAndPopupMenu(context,
                context.getContextDescriptor(),
                instrumentPricing,
                balanceAdjustmentEntities);
    }

    @Override
    public void noteRemoved() {

    }
}
