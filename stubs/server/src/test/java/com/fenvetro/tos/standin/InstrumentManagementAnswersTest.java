package com.fenvetro.tos.standin;

import com.fenvetro.tos.api.InstrumentNotFoundException;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.instument.Instruments;
import com.fenvetro.tos.invoker.BeanInvoker;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.InstrumentManagementDescriptor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InstrumentManagementAnswersTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    void theOptionClassOfAnUnderlyingTravelsPackedAndUnpacks() throws Exception {
        Instruments chain = (Instruments) call(InstrumentManagementDescriptor.GET_INSTRUMENT_LIST_PACKED, "ABC", true);

        assertEquals("ABC", chain.getInstruments().get(0).getSymbol());
        List<Instrument> options = chain.getInstruments().subList(1, chain.size());
        assertEquals(20, options.size());
        for (Instrument option : options) {
            assertTrue(option.isOption());
            assertEquals("ABC", option.getUnderlyingSymbol());
        }
        Instruments some = (Instruments) call(InstrumentManagementDescriptor.GET_INSTRUMENTS_BY_SYMBOLS_PACKED,
            Set.of("XYZ", "NONE", "EUR/USD"));
        assertEquals(Set.of("XYZ", "EUR/USD"), some.stream().map(Instrument::getSymbol).collect(Collectors.toSet()));
    }

    @Test
    void anUnknownSymbolIsNotFound() throws Exception {
        Object result = call(InstrumentManagementDescriptor.GET_INSTRUMENT_BY_SYMBOL, "NONE");

        assertInstanceOf(InstrumentNotFoundException.class, ((BeanInvoker.ErrorResult) result).getCause());
    }

    /**
     * Calls the method through the server's bean invoker and reads the result back as the remote
     * call does.
     */
    private Object call(BeanMethod method, Object... parameters) throws Exception {
        Object result = server.getInvoker().invoke(new int[] {method.getMethodKey()}, new Object[][] {parameters})[0];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(result);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return in.readObject();
        }
    }
}
