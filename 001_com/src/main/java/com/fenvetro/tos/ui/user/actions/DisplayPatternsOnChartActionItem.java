/*
 * Opens a detached chart for the first symbol of the action context, showing the classic patterns
 * chosen in the pattern scan stored on the descriptor given at construction. executeAction reads
 * that scan model and passes TosChartOpening.openDetachedChart a callback. The callback builds the
 * chart from the symbol, the scan's time frame and the pattern models made by convertPatternModel.
 */
package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.scanner.PatternsScanParameters;
import com.fenvetro.tos.ui.user.techchart.TosChartOpening;
import com.fenvetro.toschart.patterns.model.ClassicPatternName;
import com.fenvetro.toschart.patterns.model.ClassicPatternStorableModel;
import com.fenvetro.toschart.patterns.model.GlobalPatternsModel;
import com.fenvetro.toschart.patterns.model.PatternScanModel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DisplayPatternsOnChartActionItem extends AbstractActionItem {
    private final ContextDescriptor cd;
    private final Component relativeTo;

    public DisplayPatternsOnChartActionItem(@NotNull ContextDescriptor cd, @Nullable Component relativeTo) {
        super(builder());
        this.cd = cd;
        this.relativeTo = relativeTo;
    }

    @Override
    public void executeAction(ActionContext context) {
        // The scan model comes from the descriptor captured at construction, not from the action's
        // context, and without one the action does nothing. The context must hold at least one
        // symbol.
        PatternScanModel scanModel = PatternsScanParameters.KEY.getValue(cd);
        if (scanModel == null)
            return;
        String symbol = context.getSymbols().get(0);
        TosChartOpening.openDetachedChart(cd, relativeTo,
                (frame, chartingCd) -> TosChartOpening.createChart(
                        chartingCd,
                        symbol,
                        scanModel.getTimeFrame(),
                        DisplayPatternsOnChartActionItem.convertPatternModel(scanModel))
        );
    }

    /**
     * Produces one storable model per scanned pattern type, pairing the scan's shared parameters
     * with that type's default display parameters, so every scanned type needs an entry in
     * DEFAULT_MODELS.
     */
    private static List<ClassicPatternStorableModel> convertPatternModel(PatternScanModel scanModel) {
        List<ClassicPatternStorableModel> result = new ArrayList<>();
        for (ClassicPatternName patternType: scanModel.getPatternTypes()) {
            final ClassicPatternStorableModel defaultModel = GlobalPatternsModel.DEFAULT_MODELS.get(patternType);
            result.add(new ClassicPatternStorableModel(
                    patternType,
                    scanModel.getParameters(),
                    defaultModel.getPatternDisplayParameters()));
        }

        return result;
    }


}
