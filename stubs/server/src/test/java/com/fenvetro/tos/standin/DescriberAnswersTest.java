package com.fenvetro.tos.standin;

import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.toschart.describer.api.DescriberRuleModel;
import com.fenvetro.toschart.describer.api.DescriptionTriple;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The chart describer: a rule applies when its thinkScript condition holds at the last bar, the
 * rules set anew are the ones a description goes by, and a symbol without bars is not described.
 */
class DescriberAnswersTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    void theTextsOfTheRulesThatHoldDescribeTheChart() {
        List<MIRecord> rising = new ArrayList<>();
        for (int i = 0; i < 30; i++)
            rising.add(new MIRecord(i * Market.MINUTE, 0, 10 + i, 11 + i, 9 + i, 10.5 + i, 100, 0, 0, 0, 0));
        assertTrue(DescriberAnswers.holdsAtLastBar(new DescriberRuleModel("Up", "close > Average(close, 20)", ""), rising));
        assertFalse(DescriberAnswers.holdsAtLastBar(new DescriberRuleModel("Down", "close < Average(close, 20)", ""), rising));
        assertFalse(DescriberAnswers.holdsAtLastBar(new DescriberRuleModel("Broken", "close >", ""), rising));

        server.getDescriberRules().setRules(List.of(new DescriberRuleModel("Any", "yes", "Always said.")));
        List<DescriptionTriple> triples = new DescriberAnswers(server).describe("ABC").getResult();
        assertEquals(2, triples.size());
        assertEquals(List.of("Always said."), triples.get(0).getDescription().match(parts -> parts, error -> null));
        assertEquals("No bars of NONE", new DescriberAnswers(server).describe("NONE").getResult().get(0)
            .getDescription().match(parts -> null, error -> error));
    }
}
