/*
 * Memoizing wrapper over another InstrumentPricing. Each new instrument is appended to a
 * MarginableMappingFactory, and its index addresses the same slot in four parallel price stores:
 * price, bid, ask and yesterday's price. A first request for any of the four goes through
 * getPrice, which fills all four slots at once. Cached values are never refreshed or evicted.
 * Yesterday's price is read from the instrument itself, not from the wrapped pricing.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.kit.MarginableMappingFactory;
import com.fenvetro.margining.kit.MarginablePricingFactory;
import com.fenvetro.tos.data.Instrument;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class CachingInstrumentPricing implements InstrumentPricing {

  private final InstrumentPricing instrumentPricing;

  private final MarginableMappingFactory instruments = new MarginableMappingFactory();

  private final MarginablePricingFactory prices = new MarginablePricingFactory();
  private final MarginablePricingFactory yesterdayPrices = new MarginablePricingFactory();
  private final MarginablePricingFactory bidPrices = new MarginablePricingFactory();
  private final MarginablePricingFactory askPrices = new MarginablePricingFactory();

  public CachingInstrumentPricing() {
    this(DEFAULT);
  }

  public CachingInstrumentPricing(@NotNull InstrumentPricing instrumentPricing) {
    // A null argument throws NullPointerException with this message instead of failing on a later
    // lookup.
    Objects.requireNonNull(instrumentPricing, "Instrument pricing should be not null");
    this.instrumentPricing = instrumentPricing;
  }

  @Override
  public double getPrice(Instrument instrument) {
    // A negative index means the instrument has not been cached yet.
    int index = instruments.getComponentIndex(instrument);
    if (index >= 0) {
      return prices.getComponentPrice(index);
    }

    double price = calculatePrice(instrument);

    // The new slot index equals the count before the add. With two instruments cached, the new one
    // gets index 2 and every store is resized to 3.
    index = instruments.getComponentCount();
    instruments.add(instrument);
    prices.resize(index + 1);
    prices.setComponentPrice(index, price);

    // Bid and ask are stored in the same pass, so getBidPrice and getAskPrice can later read them
    // by index alone.
    setBidAskPrices(index, instrument);

    yesterdayPrices.resize(index + 1);
    yesterdayPrices.setComponentPrice(index, instrument.getYesterdayPrice());

    return price;
  }

  /**
   * An override must fill both the bid and the ask store at index, because the bid and ask getters
   * read that slot straight after getPrice.
   */
  protected void setBidAskPrices(int index, Instrument instrument) {
    addAskPrice(index, instrumentPricing.getAskPrice(instrument));
    addBidPrice(index, instrumentPricing.getBidPrice(instrument));
  }

  protected void addBidPrice(int index, double bidPrice) {
    bidPrices.resize(index + 1);
    bidPrices.setComponentPrice(index, bidPrice);
  }

  protected void addAskPrice(int index, double askPrice) {
    askPrices.resize(index + 1);
    askPrices.setComponentPrice(index, askPrice);
  }

  @Override
  public double getYesterdayPrice(Instrument instrument) {
    int index = instruments.getComponentIndex(instrument);
    if (index >= 0) {
      return yesterdayPrices.getComponentPrice(index);
    }

    // The count is captured before getPrice appends, so it is exactly the slot getPrice is about
    // to fill.
    index = instruments.getComponentCount();
    getPrice(instrument);
    return yesterdayPrices.getComponentPrice(index);
  }

  @Override
  public double getBidPrice(Instrument instrument) {
    int index = instruments.getComponentIndex(instrument);
    if (index >= 0) {
      return bidPrices.getComponentPrice(index);
    }

    index = instruments.getComponentCount();
    getPrice(instrument);
    return bidPrices.getComponentPrice(index);
  }

  @Override
  public double getAskPrice(Instrument instrument) {
    int index = instruments.getComponentIndex(instrument);
    if (index >= 0) {
      return askPrices.getComponentPrice(index);
    }

    index = instruments.getComponentCount();
    getPrice(instrument);
    return askPrices.getComponentPrice(index);
  }

  /**
   * Only the main price goes through this overridable method; bid and ask still come directly from
   * the wrapped pricing.
   */
  public double calculatePrice(Instrument instrument) {
    return instrumentPricing.getPrice(instrument);
  }
}
