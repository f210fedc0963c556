/*
 * Holds the action context for a drawing alert. The no-argument constructor starts an empty
 * context of the DRAWING alert type. The other constructor builds the context from existing alert
 * data and derives the drawing creation data from that alert.
 */
package com.fenvetro.tos.ui.user.alert.dialog.drawing;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertCreationData;
import com.dxfeed.event.candle.CandleSymbol;

public class DrawingAlertActionContext extends AlertActionContext {
    public DrawingAlertActionContext() {
        super(AlertType.DRAWING);
    }

    public DrawingAlertActionContext(AlertData alertData) {
        super(alertData);

        // The creation data is rebuilt from the alert's symbol string (parsed with
        // CandleSymbol.valueOf), price, per-bar price increment and last bar time, with the
        // localized drawing and curve names and a today chart range.
        setDrawingAlertCreationData(new DrawingAlertCreationData(
            CandleSymbol.valueOf(alertData.getSymbol()),
            DRAWING_NAME,
            CURVE_NAME,
            alertData.getPrice(),
            alertData.getPriceIncrementPerBar(),
            alertData.getLastBarTime(),
            new ChartRange.ChartRangeToday()
        ));
    }

    public DrawingAlertCreationData getDrawingAlertCreationData() {
        return drawingAlertCreationData;
    }

    public void setDrawingAlertCreationData(DrawingAlertCreationData drawingAlertCreationData) {
        this.drawingAlertCreationData = drawingAlertCreationData;
    }

    /**
     * Looked up through the localizer with the English text as fallback. These are static, so they
     * are set when the class loads and the constructor above can use them even though they are
     * declared later.
     */
    public static final String DRAWING_NAME = LocalizerHook.getString_u("userbase.alert.dialog.drawing.DrawingAlertActionContext.DrawingName", "Drawing");
    public static final String CURVE_NAME = LocalizerHook.getString_u("userbase.alert.dialog.drawing.DrawingAlertActionContext.CurveName", "Curve");

    private DrawingAlertCreationData drawingAlertCreationData;
}
