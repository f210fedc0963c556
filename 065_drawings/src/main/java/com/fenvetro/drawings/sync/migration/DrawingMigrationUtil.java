package com.fenvetro.drawings.sync.migration;

import com.fenvetro.toschart.core.ChartModel;
import com.fenvetro.toschart.drawings.OldDrawingStorage;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingSet;
import com.fenvetro.toschart.drawings.model.IndicatorId;
import com.fenvetro.toschart.drawings.service.DrawingsService;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.facade.persistence.ChartGroupManagerPersistence;
import com.fenvetro.toschart.facade.persistence.ChartGroupPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

/**
 * Moves the drawings that charts kept with their settings (the old way) into drawing sets of the
 * drawings service: each symbol's drawings become a set named after the configuration they come
 * from.
 */
public class DrawingMigrationUtil {
    private DrawingMigrationUtil() {
    }

    /**
     * Whether the stored chart model or chart group manager holds old drawings; false for text
     * that holds neither.
     */
    public static boolean hasDrawingsToMigrate(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return false;
        }
        Object node;
        try {
            node = Charting.decodeNode(encoded);
        } catch (RuntimeException e) {
            return false;
        }
        if (node instanceof ChartModel) {
            return !((ChartModel) node).getDrawingStorage().getInstruments().isEmpty();
        }
        if (node instanceof ChartGroupManagerPersistence) {
            for (ChartGroupPersistence group : ((ChartGroupManagerPersistence) node).getGroups()) {
                if (group.getGroupDrawings() != null && !group.getGroupDrawings().getInstruments().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates, through the service, a drawing set of each symbol's drawings in the storage, named
     * after the configuration; drawings already put into a set in this run reuse that set.
     */
    public static CompletionStage<MigrationResult> migrateOldDrawingStorage(OldDrawingStorage storage, String configName,
        DrawingsService service, DrawingSetMigrationPool pool)
    {
        List<CompletableFuture<DrawingSet>> futures = new ArrayList<>();
        for (Map.Entry<String, Map<IndicatorId, Set<DrawingModel>>> instrument : storage.getInstruments().entrySet()) {
            String symbol = instrument.getKey();
            Map<IndicatorId, Set<DrawingModel>> drawings = instrument.getValue();
            if (drawings == null || drawings.isEmpty()) {
                continue;
            }
            Map<IndicatorId, Set<DrawingModel>> copy = new HashMap<>(drawings);
            futures.add(pool.getOrCreate(symbol, copy, () ->
                service.createDrawingSet(symbol, configName)
                    .thenCompose(info -> service.saveDrawings(info.getGuid(), copy)
                        .thenApply(saved -> new DrawingSet(symbol, info, copy))))
                .toCompletableFuture());
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0]))
            .thenApply(done -> {
                Set<DrawingSet> sets = new HashSet<>();
                for (CompletableFuture<DrawingSet> future : futures) {
                    sets.add(future.join());
                }
                return new MigrationResult(sets);
            });
    }

    /**
     * Drops from the chart model's old drawings those of the symbols whose drawings now stand in
     * the sets.
     */
    public static void updateChartModel(ChartModel chartModel, Set<DrawingSet> drawingSets) {
        Map<String, Map<IndicatorId, Set<DrawingModel>>> instruments = chartModel.getDrawingStorage().getInstruments();
        for (DrawingSet set : drawingSets) {
            instruments.remove(set.getSymbol());
        }
    }

    /**
     * Drops the old drawings of a chart model received from another user: they belong to the
     * sender's drawings, not to the receiver's.
     */
    public static void migrateSharedChartModel(ChartModel chartModel) {
        chartModel.setDrawingStorage(new OldDrawingStorage());
    }
}
