package com.fenvetro.tos.standin;

import com.fenvetro.tos.api.DrawingSetNotFoundException;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.drawings.DrawingsBatch;
import com.fenvetro.tos.invoker.BeanInvoker;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.DrawingsSyncDescriptor;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.drawings.model.DrawingType;
import com.fenvetro.toschart.drawings.model.IndicatorId;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A trend line as a chart keeps it: the symbol's default set made under the guid the client chose,
 * the line saved into it and read back, with its points, at the next login.
 */
class DrawingsSyncAnswersTest {
    private static final UserKey TRADER = UserKey.createByCode("trader");
    private static final IndicatorId PRICE = new IndicatorId("price");
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    void aTrendLineSavedIntoTheDefaultSetIsReadBack() throws Exception {
        DrawingModel line = new DrawingModel("line-1", DrawingType.TRENDLINE, new long[] {1000, 2000},
            new double[] {50.5, 52.25});
        call(DrawingsSyncDescriptor.CREATE_DEFAULT_DRAWING_SET, "op1", TRADER, "ABC", "set-1");
        call(DrawingsSyncDescriptor.SAVE_DRAWINGS, "op2", TRADER, "set-1", new DrawingsBatch(Map.of(PRICE, Set.of(line))));

        Set<DrawingSetInfo> sets = (Set<DrawingSetInfo>) call(DrawingsSyncDescriptor.GET_DRAWING_SETS_INFO, TRADER, "ABC");
        assertEquals(Set.of(new DrawingSetInfo("set-1", true)), sets);
        assertTrue(sets.iterator().next().isDefault());
        DrawingModel read = ((DrawingsBatch) call(DrawingsSyncDescriptor.GET_ALL_DRAWINGS, TRADER, "set-1"))
            .getDrawings().get(PRICE).iterator().next();
        assertEquals(DrawingType.TRENDLINE, read.getType());
        assertEquals(2000, read.getTime(1));
        assertEquals(52.25, read.getPrice(1));
        assertTrue(((Set<?>) call(DrawingsSyncDescriptor.GET_DRAWING_SETS_INFO, TRADER, "XYZ")).isEmpty());
    }

    @Test
    void drawingsOfASetThatIsNotThereAreRefused() throws Exception {
        Object result = call(DrawingsSyncDescriptor.SAVE_DRAWINGS, "op", TRADER, "no-set", new DrawingsBatch(Map.of()));

        assertInstanceOf(DrawingSetNotFoundException.class, ((BeanInvoker.ErrorResult) result).getCause());
    }

    private Object call(BeanMethod method, Object... parameters) throws Exception {
        return StandInCalls.call(server, method, parameters);
    }
}
