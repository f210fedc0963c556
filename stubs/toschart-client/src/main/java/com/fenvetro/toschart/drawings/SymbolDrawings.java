// Stand-in for the chart engine (com.fenvetro.toschart): the drawings a chart shows for its symbol,
// kept in drawing sets through the drawings service of the host program.
package com.fenvetro.toschart.drawings;

import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.drawings.model.DrawingType;
import com.fenvetro.toschart.drawings.model.IndicatorId;
import com.fenvetro.toschart.drawings.service.DrawingsService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Consumer;

/**
 * The drawing sets of the chart's symbol and the drawings of the one shown: the set picked last,
 * else the symbol's default set. A drawing made on the chart is saved into the set shown; changes
 * made elsewhere are read anew. The drawings lie on the price area, which is the indicator they are
 * kept under.
 */
public class SymbolDrawings {
    /**
     * The indicator the drawings on the price area are kept under.
     */
    public static final IndicatorId PRICE_AREA = new IndicatorId("price");

    private final DrawingsService service;
    private final BufferTrigger trigger;
    private final Consumer<Throwable> errorHandler;
    private volatile String symbol = "";
    private volatile List<DrawingSetInfo> sets = Collections.emptyList();
    private volatile DrawingSetInfo shown;
    private volatile String picked;
    private volatile List<DrawingModel> drawings = Collections.emptyList();
    private int loads;

    /**
     * @param service      where the drawing sets are kept; null for a chart that keeps none
     * @param trigger      repaints the chart when the drawings change
     * @param errorHandler told of a call to the service that failed
     */
    public SymbolDrawings(DrawingsService service, BufferTrigger trigger, Consumer<Throwable> errorHandler) {
        this.service = service;
        this.trigger = trigger;
        this.errorHandler = errorHandler;
        if (service != null) {
            service.addDrawingsListener(event -> reload());
        }
    }

    /**
     * Shows the drawings of the symbol; a symbol change shows its default set.
     */
    public void setSymbol(String symbol) {
        String newSymbol = symbol == null ? "" : symbol;
        if (!newSymbol.equals(this.symbol)) {
            this.symbol = newSymbol;
            picked = null;
            drawings = Collections.emptyList();
            sets = Collections.emptyList();
            shown = null;
            trigger.trigger();
        }
        reload();
    }

    /**
     * Reads the symbol's sets and the drawings of the one shown anew.
     */
    public void reload() {
        String current = symbol;
        if (service == null || current.isEmpty()) {
            return;
        }
        int load;
        synchronized (this) {
            load = ++loads;
        }
        service.getDrawingSets(current).thenCompose(infos -> {
            List<DrawingSetInfo> sorted = new ArrayList<>(infos);
            sorted.sort(Comparator.comparing((DrawingSetInfo info) -> !info.isDefault()).thenComparing(DrawingSetInfo::getName));
            DrawingSetInfo set = sorted.stream().filter(info -> info.getGuid().equals(picked)).findFirst()
                .orElse(sorted.isEmpty() ? null : sorted.get(0));
            if (isStale(load, current)) {
                return CompletableFuture.completedFuture(null);
            }
            sets = Collections.unmodifiableList(sorted);
            shown = set;
            return set == null ? CompletableFuture.completedFuture(null) : service.getAllDrawings(set.getGuid()).thenAccept(byIndicator -> {
                if (!isStale(load, current)) {
                    drawings = flatten(byIndicator);
                    trigger.trigger();
                }
            });
        }).exceptionally(this::failed);
    }

    private synchronized boolean isStale(int load, String forSymbol) {
        return load != loads || !forSymbol.equals(symbol);
    }

    private static List<DrawingModel> flatten(Map<IndicatorId, Set<DrawingModel>> byIndicator) {
        List<DrawingModel> all = new ArrayList<>();
        for (Set<DrawingModel> models : byIndicator.values()) {
            all.addAll(models);
        }
        return Collections.unmodifiableList(all);
    }

    /**
     * The drawings shown.
     */
    public List<DrawingModel> getDrawings() {
        return drawings;
    }

    /**
     * The symbol's drawing sets, the default one first.
     */
    public List<DrawingSetInfo> getDrawingSets() {
        return sets;
    }

    /**
     * The set whose drawings are shown, null while none is known.
     */
    public DrawingSetInfo getShownSet() {
        return shown;
    }

    /**
     * Adds a trend line through the two points to the set shown and saves it there.
     */
    public void addTrendLine(long time1, double price1, long time2, double price2) {
        DrawingSetInfo set = shown;
        if (service == null || set == null) {
            return;
        }
        DrawingModel line = new DrawingModel(UUID.randomUUID().toString(), DrawingType.TRENDLINE,
            new long[] {time1, time2}, new double[] {price1, price2});
        List<DrawingModel> updated = new ArrayList<>(drawings);
        updated.add(line);
        drawings = Collections.unmodifiableList(updated);
        trigger.trigger();
        Set<DrawingModel> saved = new HashSet<>();
        saved.add(line);
        after(service.saveDrawings(set.getGuid(), Collections.singletonMap(PRICE_AREA, saved)));
    }

    /**
     * Removes the drawings of the set shown.
     */
    public void removeAll() {
        DrawingSetInfo set = shown;
        Collection<DrawingModel> removed = drawings;
        if (service == null || set == null || removed.isEmpty()) {
            return;
        }
        Set<String> ids = new HashSet<>();
        removed.forEach(drawing -> ids.add(drawing.getGuid()));
        drawings = Collections.emptyList();
        trigger.trigger();
        after(service.removeDrawings(set.getGuid(), ids));
    }

    /**
     * Makes a set of the symbol under the name and shows it.
     */
    public void createSet(String name) {
        if (service == null || symbol.isEmpty()) {
            return;
        }
        service.createDrawingSet(symbol, name).thenAccept(info -> {
            picked = info.getGuid();
            reload();
        }).exceptionally(this::failed);
    }

    /**
     * Shows the drawings of the set.
     */
    public void pick(DrawingSetInfo set) {
        picked = set.getGuid();
        reload();
    }

    public void renameShownSet(String newName) {
        DrawingSetInfo set = shown;
        if (service != null && set != null) {
            after(service.renameDrawingSet(set.getGuid(), newName));
        }
    }

    /**
     * Removes the set shown with its drawings; the default set is shown after.
     */
    public void removeShownSet() {
        DrawingSetInfo set = shown;
        if (service != null && set != null) {
            picked = null;
            after(service.removeDrawingSet(symbol, set.getGuid()));
        }
    }

    /**
     * Reads the sets and drawings anew once the service has done the change, or failed to.
     */
    private void after(CompletionStage<?> stage) {
        stage.whenComplete((result, throwable) -> {
            if (throwable != null) {
                errorHandler.accept(throwable);
            }
            reload();
        });
    }

    private Void failed(Throwable throwable) {
        errorHandler.accept(throwable);
        return null;
    }
}
