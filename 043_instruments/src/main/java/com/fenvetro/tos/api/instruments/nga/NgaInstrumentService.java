package com.fenvetro.tos.api.instruments.nga;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.instruments.InstrumentNotFoundException;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Exposed over RMI. Single lookups by symbol, cusip or sus are non-null and report absence through
 * InstrumentNotFoundException; lookup by int id declares only RemoteException. Bulk lookups take
 * sets, so each key is requested once.
 */
@RMIServiceInterface
public interface NgaInstrumentService {

    /**
     * return NGA Instrument by instrument id
     * @param id instrument id
     */
    @Nonnull
    NgaInstrumentTO getInstrument(int id) throws RemoteException;

    /**
     * return NGA Instrument by symbol
     * @param symbol tos pro symbol
     */
    @Nonnull
    NgaInstrumentTO getInstrument(String symbol) throws RemoteException, InstrumentNotFoundException;

    /**
     * return NGA Instrument by cusip
     * @param cusip cusip
     */
    @Nonnull
    NgaInstrumentTO getInstrumentByCusip(String cusip) throws RemoteException, InstrumentNotFoundException;

    /**
     * return NGA Instrument by S&P unique symbol
     * @param sus sus
     */
    @Nonnull
    NgaInstrumentTO getInstrumentBySus(String sus) throws RemoteException, InstrumentNotFoundException;

    /**
     * return NGA Instruments by instrument ids
     * @param ids instrument ids
     */
    List<NgaInstrumentTO> getInstrumentsById(Set<Integer> ids) throws RemoteException;

    /**
     * return NGA Instruments by symbols
     * @param symbols tos pro symbols
     */
    List<NgaInstrumentTO> getInstrumentsBySymbol(Set<String> symbols) throws RemoteException;

}
