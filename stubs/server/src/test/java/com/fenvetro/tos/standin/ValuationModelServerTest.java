package com.fenvetro.tos.standin;

import com.insightguru.ameritrade.TrefisModule;
import com.insightguru.ameritrade.TrefisModuleFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ValuationModelServerTest {
    private final ValuationModelServer service = new ValuationModelServer(StandInData.load(), 0);

    ValuationModelServerTest() throws Exception {
    }

    @AfterEach
    void close() {
        service.close();
    }

    /** Company profile: the model served for a listed symbol prices the user's driver change. */
    @Test
    void aListedCompanysModelPricesAChangedDriver() throws Exception {
        assertTrue(read(service.getTickersUrl()).contains("\"ticker\":\"ABC\""));
        TrefisModule model = TrefisModuleFactory.create(read(new URL(service.getModelUrlPattern() + "ABC")));

        assertEquals(56.4, model.getTrefisPrice(), 1e-9);
        model.deserializeUserModel("{\"abc.units\": {\"abc.units.2030\": 60}}");
        assertTrue(model.getUserPrice() < model.getTrefisPrice());
    }

    private static String read(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
