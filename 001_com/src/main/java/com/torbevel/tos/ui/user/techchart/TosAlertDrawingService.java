/*
 * Connects the chart's drawing-alert hooks to the application's alert facilities, resolving each
 * one through the shared context descriptor. A permission on the user passport decides whether
 * drawing alerts are enabled. Creating an alert opens the alert editor dialog, pre-filled with the
 * active symbol's quote and the drawing data. Listing keeps only the agent's drawing alerts that
 * are ACTIVE or WAIT_TRG and whose symbol equals the requested candle symbol. Deleting cancels an
 * alert through AlertCentral, but only when that central permits it.
 */
package com.torbevel.tos.ui.user.techchart;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertStatus;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.alert.dialog.AlertEditorDialog;
import com.fenvetro.tos.ui.user.alert.dialog.drawing.DrawingAlertActionContext;
import com.fenvetro.tos.ui.user.centrals.AlertAgent;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.toschart.facade.alertdrawing.AlertDrawingService;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertChartData;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertCreationData;
import com.dxfeed.event.candle.CandleSymbol;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

class TosAlertDrawingService implements AlertDrawingService {
    private final ContextDescriptor cd;
    private final ChartGadget panel;
    private final AlertAgent alertAgent;
    private final InstrumentAgent instrumentAgent;

    TosAlertDrawingService(ContextDescriptor cd, ChartGadget panel, AlertAgent alertAgent,
                           InstrumentAgent instrumentAgent) {
        this.cd = cd;
        this.panel = panel;
        this.alertAgent = alertAgent;
        this.instrumentAgent = instrumentAgent;
    }

    @Override
    public boolean isDrawingAlertEnabled() {
        return UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.DRAWING_ALERTS);
    }

    @Override
    public void createAlert(DrawingAlertCreationData drawingAlertData) {
        DrawingAlertActionContext alertActionContext = new DrawingAlertActionContext();
        // The quote is looked up for the context's active symbol, not for any symbol carried in
        // drawingAlertData.
        FullQuote fullQuote = FullQuoteAgent.getFullQuote(cd, TosChartUtils.getActiveSymbol(cd));
        FullQuoteEntity fullQuoteEntity = new FullQuoteEntity(fullQuote, true);
        fullQuoteEntity.setTemplateOrder(TosChartUtils.getTemplateOrder(fullQuote, cd, instrumentAgent));
        fullQuoteEntity.setShowOptionMenu(false);
        alertActionContext.setFullQuote(fullQuoteEntity);
        alertActionContext.setDrawingAlertCreationData(drawingAlertData);
        ActionContext actionContext = new ActionContext(cd, ActionGroup.ALERT, SymbolActionItem.ALERT_DIALOG,
                alertActionContext, null, new MouseEvent(panel.getContent(), 0, 0, 0, 0, 0, 0, false));
        AlertEditorDialog editor = AlertEditorDialog.getOrCreate(cd);
        // When no editor can be obtained, the request is dropped silently and nothing is shown.
        if (editor != null) {
            editor.showDialog(actionContext);
        }
    }

    @Override
    public Collection<DrawingAlertChartData> getDrawingAlerts(CandleSymbol symbol) {
        Account account = AccountAgent.getCurrentAccount(cd);
        // Without a current account, an empty list is returned before any alert is read.
        if (account == null) {
            return Collections.emptyList();
        }
        List<DrawingAlertChartData> result = new ArrayList<>();
        for (AlertData alert : alertAgent.getAlerts()) {
            if (!alert.isDrawing()) {
                continue;
            }
            AlertStatus status = alert.getStatus();
            // Alerts in any other status are skipped, so only live or waiting drawing alerts are
            // drawn.
            if (!(status.equals(AlertStatus.ACTIVE) || status.equals(AlertStatus.WAIT_TRG))) {
                continue;
            }
            // Each alert's symbol text is parsed into a candle symbol, and the alert is kept only
            // when that symbol equals the requested one.
            CandleSymbol candleSymbol = CandleSymbol.valueOf(alert.getSymbol());
            if (candleSymbol.equals(symbol)) {
                DrawingAlertChartData alertChartData = TosChartUtils.createDrawingDataFromAlertData(alert);
                result.add(alertChartData);
            }
        }
        return result;
    }

    @Override
    public boolean deleteDrawingAlert(long drawingAlertId) {
        AlertCentral ac = AlertCentral.lookup(cd);
        // Without an alert central nothing can be cancelled, so false is returned.
        if (ac == null) {
            return false;
        }
        AlertData alert = ac.getAlert(drawingAlertId);
        // False is returned for an unknown id or when cancelling is not permitted; true means
        // cancelAlert has been called.
        if (alert == null || !ac.isCanCancelAlert(drawingAlertId)) {
            return false;
        }

        ac.cancelAlert(alert);
        return true;
    }
}
