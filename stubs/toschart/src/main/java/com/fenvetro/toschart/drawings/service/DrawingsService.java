// Stand-in for the chart engine (com.fenvetro.toschart): the store of a user's drawing sets,
// drawings and default drawings, which charts load and save their drawings through.
package com.fenvetro.toschart.drawings.service;

import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingSet;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.drawings.model.DrawingType;
import com.fenvetro.toschart.drawings.model.Flavor;
import com.fenvetro.toschart.drawings.model.IndicatorId;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletionStage;

/**
 * Every call answers with a stage that completes when the store has done it. Listeners are told of
 * changes made elsewhere.
 */
public interface DrawingsService {
    CompletionStage<DrawingSetInfo> createDrawingSet(String symbol, String drawingSetName, Flavor... flavors);

    CompletionStage<Void> createDrawingSets(Set<DrawingSet> drawingSets);

    CompletionStage<Set<DrawingSetInfo>> getDrawingSets(String symbol);

    CompletionStage<Void> removeDrawingSet(String symbol, String drawingSetGuid);

    CompletionStage<Void> renameDrawingSet(String drawingSetGuid, String newName);

    CompletionStage<Void> setDrawingSetFlavors(String drawingSetGuid, Set<Flavor> newFlavors);

    CompletionStage<Map<IndicatorId, Set<DrawingModel>>> getAllDrawings(String drawingSetGuid);

    CompletionStage<Map<IndicatorId, Set<DrawingModel>>> getDrawings(String drawingSetGuid, Set<String> drawingIds);

    CompletionStage<Void> saveDrawings(String drawingSetGuid, Map<IndicatorId, Set<DrawingModel>> drawings);

    CompletionStage<Void> removeDrawings(String drawingSetGuid, Set<String> drawingIds);

    CompletionStage<Void> removeAllDrawingsFromIndicator(String indicatorId);

    CompletionStage<Map<DrawingType, DrawingModel>> getDrawingDefaults();

    CompletionStage<Void> setDrawingDefaults(DrawingModel drawingModel);

    CompletionStage<Void> resetDrawingDefaults(DrawingType drawingType);

    CompletionStage<Void> resetAllDrawingDefaults();

    void addDrawingsListener(DrawingsServiceListener listener);

    void removeDrawingsListener(DrawingsServiceListener listener);
}
