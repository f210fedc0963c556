package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.chart.ChartScriptEntity;
import com.fenvetro.tos.data.chart.ChartScriptInfo;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.ChartEntitiesDescriptor;
import com.fenvetro.tos.thinkscript.ChartScriptRevisionInfo;
import com.fenvetro.toschart.model.ChartScript;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A user's study as the study editor saves it: kept on the server, listed at the next login with its
 * version, read back by its uuid, each save leaving a revision of the code.
 */
class ChartEntitiesAnswersTest {
    private static final UserKey TRADER = UserKey.createByCode("trader");
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    void aSavedStudyIsListedAndReadBackWithARevisionPerSave() throws Exception {
        ChartScript study = new ChartScript("uuid-1", "MyAvg", ChartScript.Type.STUDY, "plot avg = Average(close, 5);");
        assertEquals(1, call(ChartEntitiesDescriptor.SAVE_SCRIPT, TRADER, "op", study, null));
        ChartScript edited = new ChartScript("uuid-1", "MyAvg", ChartScript.Type.STUDY, "plot avg = Average(close, 7);");
        assertEquals(2, call(ChartEntitiesDescriptor.SAVE_SCRIPT, TRADER, "op", edited, null));

        List<ChartScriptInfo> infos = new ArrayList<>((Collection<ChartScriptInfo>) call(
            ChartEntitiesDescriptor.GET_ALL_SCRIPT_INFOS, TRADER));
        assertEquals(1, infos.size());
        assertEquals("MyAvg", infos.get(0).getName());
        assertEquals(2, infos.get(0).getVersion());
        ChartScriptEntity read = ((Collection<ChartScriptEntity>) call(ChartEntitiesDescriptor.GET_SCRIPTS, TRADER,
            List.of("uuid-1", "uuid-2"))).iterator().next();
        assertEquals(edited.getCode(), read.getScript().getCode());
        List<ChartScriptRevisionInfo> revisions = (List<ChartScriptRevisionInfo>) call(
            ChartEntitiesDescriptor.GET_SCRIPT_REVISIONS, TRADER, "uuid-1");
        assertEquals(2, revisions.size());
        assertEquals(study.getCode(), call(ChartEntitiesDescriptor.GET_REVISION_CODE, TRADER, "uuid-1",
            revisions.get(0).getUuid()));
        assertTrue(((Collection<?>) call(ChartEntitiesDescriptor.GET_ALL_SCRIPT_INFOS, UserKey.createByCode("viewer")))
            .isEmpty(), "each user has scripts of his own");
    }

    private Object call(BeanMethod method, Object... parameters) throws Exception {
        return StandInCalls.call(server, method, parameters);
    }
}
