package com.fenvetro.tos.data;

import com.fenvetro.tos.data.dependency.management.DetachedAssociationException;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.TaxLotMethod;
import com.fenvetro.tos.util.InstrumentFormatters;
import com.fenvetro.tos.util.OrderUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The object which represents one leg of an order.
 */
@SuppressWarnings("JavaDoc")
public class OrderLeg implements SupportsRestorableDetachableInstrument, CompositeLeg, Comparable<OrderLeg>,
        Serializable
{
    /**
     * Changing this value makes streams written before the change unreadable by this class.
     */
    private static final transient long serialVersionUID = 165698380705643656L;

    /**
     * A zero-length array has no elements to change, so one instance can be shared by every
     * caller.
     */
    public static final @NotNull transient OrderLeg[] EMPTY_LEGS = new OrderLeg[0];

    /**
     * Every field is transient because writeContents and readContents write and read them by hand.
     * Default serialization would add nothing.
     */
    private @NotNull transient DetachableInstrumentHolder instrumentHolder;
    private transient double quantity;
    private @NotNull transient PositionEffect positionEffect;
    private transient boolean autoPositionEffect;
    private transient boolean dayTradeFlag;
    private @Nullable transient TaxLotMethod taxLotMethod;
    private transient boolean allow4dpInQty;

    @Deprecated
    public OrderLeg() {
    }

    /**
     * @deprecated Use {@link #OrderLeg(Instrument, double)}.
     */
    @Deprecated
    public OrderLeg(@NotNull Instrument instrument) {
        // Quantity 0 gives OrderSide.UNKNOWN until a quantity is set.
        this(instrument, 0.0d);
    }

    /**
     * Creates new order leg with specified instrument and quantity.
     *
     * @param instrument instrument.
     * @param quantity   quantity.
     */
    public OrderLeg(@NotNull Instrument instrument, double quantity) {
        this(false, instrument, quantity);
    }

    public OrderLeg(boolean allow4dpInQty, @NotNull Instrument instrument, double quantity) {
        this(allow4dpInQty, instrument, quantity, PositionEffect.UNDEFINED);
    }

    /**
     * Creates new order leg with specified instrument holder and quantity.
     *
     * @param instrumentHolder the instrument holder.
     * @param quantity         the quantity.
     */
    public OrderLeg(@NotNull DetachableInstrumentHolder instrumentHolder, double quantity) {
        this(false, instrumentHolder, quantity);
    }

    public OrderLeg(boolean allow4dpInQty, @NotNull DetachableInstrumentHolder instrumentHolder, double quantity) {
        this(allow4dpInQty, instrumentHolder, quantity, PositionEffect.UNDEFINED, false, false);
    }

    /**
     * Creates new order leg with specified instrument, quantity and position effect.
     *
     * @param instrument     instrument.
     * @param quantity       quantity.
     * @param positionEffect position effect.
     * @param dayTradeFlag   day trade flag
     */
    public OrderLeg(@NotNull Instrument instrument, double quantity, @NotNull PositionEffect positionEffect,
                    boolean dayTradeFlag)
    {
        this(false, instrument, quantity, positionEffect, dayTradeFlag);
    }

    public OrderLeg(boolean allow4dpInQty, @NotNull Instrument instrument, double quantity,
                    @NotNull PositionEffect positionEffect, boolean dayTradeFlag)
    {
        this(allow4dpInQty, instrument, quantity, positionEffect, dayTradeFlag, false);
    }

    /**
     * Creates new order leg with specified instrument, quantity and position effect.
     *
     * @param instrument         instrument.
     * @param quantity           quantity.
     * @param positionEffect     position effect.
     * @param dayTradeFlag       day trade flag.
     * @param autoPositionEffect autoPositionEffect flag.
     */
    public OrderLeg(@NotNull Instrument instrument, double quantity, @NotNull PositionEffect positionEffect,
                    boolean dayTradeFlag, boolean autoPositionEffect)
    {
        this(false, instrument, quantity, positionEffect, dayTradeFlag, autoPositionEffect);
    }

    /**
     * The other instrument-based constructors all end here, with allow4dpInQty false unless
     * passed.
     */
    public OrderLeg(boolean allow4dpInQty, @NotNull Instrument instrument, double quantity,
                    @NotNull PositionEffect positionEffect,
                    boolean dayTradeFlag, boolean autoPositionEffect)
    {
        Objects.requireNonNull(instrument, "instrument");
        Objects.requireNonNull(positionEffect, "positionEffect");
        this.instrumentHolder = new DetachableInstrumentHolder(instrument);
        // allow4dpInQty must be assigned before setQuantity, because the rounding reads it.
        this.allow4dpInQty = allow4dpInQty;
        setQuantity(quantity);
        this.positionEffect = positionEffect;
        this.autoPositionEffect = autoPositionEffect;
        this.dayTradeFlag = dayTradeFlag;
    }

    /**
     * Creates a new order leg with a specified instrument holder, quantity, position effect and day trade flag.
     * <p>
     * A new inner instrument holder is created from the specified one in the process of creating a new order leg.
     *
     * @param instrumentHolder   the instrument holder.
     * @param quantity           the quantity.
     * @param positionEffect     the position effect.
     * @param dayTradeFlag       the day trade flag.
     * @param autoPositionEffect the auto position effect flag.
     */
    public OrderLeg(@NotNull DetachableInstrumentHolder instrumentHolder, double quantity,
        @NotNull PositionEffect positionEffect, boolean dayTradeFlag, boolean autoPositionEffect)
    {
        this(false, instrumentHolder, quantity, positionEffect, dayTradeFlag, autoPositionEffect);
    }

    public OrderLeg(boolean allow4dpInQty, @NotNull DetachableInstrumentHolder instrumentHolder, double quantity,
        @NotNull PositionEffect positionEffect, boolean dayTradeFlag, boolean autoPositionEffect)
    {
        Objects.requireNonNull(positionEffect, "positionEffect");
        this.instrumentHolder = new DetachableInstrumentHolder(instrumentHolder);
        // Same order rule as above: the flag first, then the rounded quantity.
        this.allow4dpInQty = allow4dpInQty;
        setQuantity(quantity);
        this.positionEffect = positionEffect;
        this.autoPositionEffect = autoPositionEffect;
        this.dayTradeFlag = dayTradeFlag;
    }

    /**
     * Creates new order leg with specified instrument, quantity and position effect.
     *
     * @param instrument     instrument.
     * @param quantity       quantity.
     * @param positionEffect position effect.
     */
    public OrderLeg(@NotNull Instrument instrument, double quantity, @NotNull PositionEffect positionEffect) {
        this(false, instrument, quantity, positionEffect);
    }

    public OrderLeg(boolean allow4dpInQty, @NotNull Instrument instrument, double quantity,
                    @NotNull PositionEffect positionEffect)
    {
        this(allow4dpInQty, instrument, quantity, positionEffect, false);
    }

    /**
     * Creates new order leg from given {@link CompositeLeg}
     *
     * @param leg leg.
     */
    public OrderLeg(@NotNull CompositeLeg leg) {
        this.instrumentHolder = new DetachableInstrumentHolder(leg.getInstrumentHolder());
        // These are the defaults for a CompositeLeg that is not an OrderLeg. Only quantity and the
        // instrument holder come from such a leg, and taxLotMethod stays null.
        positionEffect = PositionEffect.UNDEFINED;
        autoPositionEffect = false;
        dayTradeFlag = false;

        if (leg instanceof OrderLeg) {
            this.allow4dpInQty = ((OrderLeg) leg).allow4dpInQty;
            this.positionEffect = ((OrderLeg) leg).positionEffect;
            this.dayTradeFlag = ((OrderLeg) leg).dayTradeFlag;
            this.autoPositionEffect = ((OrderLeg) leg).autoPositionEffect;
            this.taxLotMethod = ((OrderLeg) leg).taxLotMethod;
        }

        // should be always last
        setQuantity(leg.getQuantity());
    }

    /**
     * Builds futures spread symbol by specified order legs.
     *
     * @param legs the order legs.
     * @return spread symbol.
     */
    public static @Nullable String buildFuturesSpreadSymbol(@NotNull List<OrderLeg> legs) {
        // One leg gives its own symbol, and two legs with symbols A and B give "=A-B". An empty
        // list, or more than two legs, gives null. A detached leg throws
        // DetachedAssociationException.
        if (legs.size() == 1) {
            return legs.get(0).getInstrument().getSymbol();
        } else if (legs.size() == 2) {
            StringBuilder sb = new StringBuilder();
            sb.append('=').append(legs.get(0).getInstrument().getSymbol());
            sb.append('-').append(legs.get(1).getInstrument().getSymbol());

            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Returns instrument of this order leg.
     *
     * @return instrument of this order leg.
     */
    @Override
    public Instrument getInstrument() {
        // A detached instrument throws instead of returning null. Callers that may see a detached
        // leg check isInstrumentDetached first, as getGuiName does.
        if (instrumentHolder.isInstrumentDetached()) {
            throw new DetachedAssociationException("Instrument association is detached.");
        }

        return instrumentHolder.getInstrument();
    }

    @Override
    public @NotNull DetachableInstrumentHolder getInstrumentHolder() {
        return instrumentHolder;
    }

    @Override
    public int getInstrumentId() {
       // Reads the id from the holder, so it bypasses the detached check in getInstrument.
       return instrumentHolder.getInstrumentId();
    }

    public void setInstrument(@NotNull Instrument instrument) {
        Objects.requireNonNull(instrument, "instrument");
        // A different id replaces the holder with a new one. The same id refills the existing
        // holder, so anyone holding it from getInstrumentHolder sees the instrument again.
        if (instrument.getInstrumentId() != instrumentHolder.getInstrumentId()) {
            instrumentHolder = new DetachableInstrumentHolder(instrument);
        } else {
            instrumentHolder.setInstrument(instrument);
        }
    }

    @Override
    public void clearInstrumentDependencies() {
        // Detaches by clearing the instrument inside the holder. The holder object stays, so a
        // later restore can compare ids against it.
        instrumentHolder.setInstrument(null);
    }

    @Override
    public void restoreInstrumentDependency(@NotNull Instrument instrument) {
        Objects.requireNonNull(instrument);
        setInstrument(instrument);
    }

    /**
     * Returns quantity of this order leg.
     *
     * @return quantity of this order leg.
     */
    public @Override double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        // Every path that sets quantity rounds it here, except readContents, which stores the
        // value read from the stream. That value was rounded before it was written.
        this.quantity = OrderUtil.roundQuantityByPlatform(quantity, allow4dpInQty);
    }

    /**
     * Returns position effect of this order leg.
     *
     * @return position effect of this order leg.
     */
    public @NotNull PositionEffect getPositionEffect() {
        return positionEffect;
    }

    /**
     * Sets position effect for this order leg.
     *
     * @param positionEffect position effect.
     */
    public void setPositionEffect(@NotNull PositionEffect positionEffect) {
        // The @NotNull annotation alone does not stop a null at run time.
        if (positionEffect == null) {
            throw new NullPointerException();
        }
        this.positionEffect = positionEffect;
    }

    /**
     * Returns true, if position effect for the leg was selected automatically
     *
     * @return autoPositionEffect flag
     */
    public boolean isAutoPositionEffect() {
        return autoPositionEffect;
    }

    public void setAutoPositionEffect(boolean autoPositionEffect) {
        this.autoPositionEffect = autoPositionEffect;
    }

    /**
     * Returns day trade flag of this leg.
     *
     * @return the day trade flag
     */
    public boolean isDayTradeFlag() {
        return dayTradeFlag;
    }

    /**
     * Returns true if instrument reference is detached.
     *
     * @return true if instrument reference is detached, false otherwise.
     */
    public boolean isInstrumentDetached() {
        return instrumentHolder.isInstrumentDetached();
    }

    /**
     * Sets day trade flag for the leg.
     *
     * @param dayTradeFlag the day trade flag
     */
    public void setDayTradeFlag(boolean dayTradeFlag) {
        this.dayTradeFlag = dayTradeFlag;
    }

    @Override
    public int compareTo(@NotNull OrderLeg o) {
        return LEG_COMPARATOR.compare(this, o);
    }

    @Override
    public String toString() {
        // Uses the holder rather than getInstrument, so this works on a detached leg.
        return InstrumentFormatters.formatQuantity(quantity) + " " + instrumentHolder;
    }

    @Override
    public String getGuiName() {
        // Avoids getInstrument on a detached leg, which would throw, and prints the holder
        // instead.
        return InstrumentFormatters.formatQuantity(quantity) + " " + (isInstrumentDetached() ? instrumentHolder : this.getInstrument()
                .getLocalizedGUIDescription());
    }

    public OrderSide getOrderSide() {
        // Positive quantity is BUY, negative is SELL, and zero is UNKNOWN.
        return OrderSide.getOrderSide(getQuantity());
    }

    public @Nullable TaxLotMethod getTaxLotMethod() {
        return taxLotMethod;
    }

    public String getTaxLotMethodName() {
        // Null when no tax lot method is set.
        return taxLotMethod != null ? taxLotMethod.name() : null;
    }

    public void setTaxLotMethod(TaxLotMethod taxLotMethod) {
        this.taxLotMethod = taxLotMethod;
    }

    /**
     * Returns true if quantity in the leg is allowed to have four decimal places.
     *
     * @return true if quantity in the leg is allowed to have four decimal places.
     */
    public boolean is4dpInQtyAllowed() {
        return allow4dpInQty;
    }

    /**
     * Sets if quantity in the leg is allowed to have four decimal places.
     *
     * @param allow4dpInQty set true if quantity in the leg is allowed to have four decimal places.
     */
    public void setAllow4dpInQty(boolean allow4dpInQty) {
        // The quantity already stored is not re-rounded; only later setQuantity calls use the new
        // flag.
        this.allow4dpInQty = allow4dpInQty;
    }

    // --------------------- custom serialization ---------------------

    public static void writeContents(ObjectOutputStream out, @SuppressWarnings("deprecation") OrderLeg orderLeg)
        throws IOException
    {
        // The order of writes must match readContents exactly, because the stream carries no field
        // names.
        out.writeObject(orderLeg.instrumentHolder);
        out.writeDouble(orderLeg.quantity);
        out.writeObject(orderLeg.positionEffect);
        out.writeBoolean(orderLeg.autoPositionEffect);
        out.writeBoolean(orderLeg.dayTradeFlag);
        out.writeObject(orderLeg.taxLotMethod);
        out.writeBoolean(orderLeg.allow4dpInQty);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        writeContents(out, this);
    }

    @SuppressWarnings("deprecation")
    public static void writeInline(ObjectOutputStream out, OrderLeg orderLeg, boolean checkClass) throws IOException {
        // With checkClass set, a subclass is refused, since only OrderLeg's own fields are written
        // and read back.
        @SuppressWarnings("deprecation") final boolean sub = checkClass && (OrderLeg.class != orderLeg.getClass());
        if (sub) {
            throw new UnsupportedOperationException("EGEN: Error: attempt of subclass inlining.");
        }
        writeContents(out, orderLeg);
    }

    public static void readContents(ObjectInputStream in, @SuppressWarnings("deprecation") OrderLeg orderLeg)
        throws IOException, ClassNotFoundException
    {
        // Overwrites every field of the given leg, including its instrument holder.
        orderLeg.instrumentHolder = (DetachableInstrumentHolder) in.readObject();
        orderLeg.quantity = in.readDouble();
        orderLeg.positionEffect = (PositionEffect) in.readObject();
        orderLeg.autoPositionEffect = in.readBoolean();
        orderLeg.dayTradeFlag = in.readBoolean();
        orderLeg.taxLotMethod = (TaxLotMethod) in.readObject();
        orderLeg.allow4dpInQty = in.readBoolean();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        readContents(in, this);
    }

    @SuppressWarnings("deprecation")
    public static void readInline(ObjectInputStream in, OrderLeg orderLeg) throws IOException, ClassNotFoundException {
        readContents(in, orderLeg);
    }

    /**
     * Returns the serialization flags of the leg; no field currently sets any flag.
     */
    @SuppressWarnings("unused")
    private static long prepareFlags(@SuppressWarnings("deprecation") OrderLeg orderLeg) {
        long flags = 0;
        return flags;
    }

    /**
     * Builder for {@link OrderLeg} class.
     */
    public static class Builder {
        @NotNull
        DetachableInstrumentHolder instrumentHolder;
        double quantity;
        @NotNull
        PositionEffect positionEffect;
        boolean autoPositionEffect;
        boolean dayTradeFlag;
        @Nullable
        TaxLotMethod taxLotMethod;
        boolean allow4dpInQty;

        public Builder(@NotNull Instrument instrument) {
            // The defaults are position effect UNDEFINED, quantity 0 and no tax lot method.
            instrumentHolder = new DetachableInstrumentHolder(instrument);
            positionEffect = PositionEffect.UNDEFINED;
        }

        public Builder setQuantity(double quantity) {
            // Stored unrounded. Rounding happens in the OrderLeg constructor with the final
            // allow4dpInQty, so the order of setter calls does not matter.
            this.quantity = quantity;
            return this;
        }

        public Builder setPositionEffect(@NotNull PositionEffect positionEffect) {
            this.positionEffect = positionEffect;
            return this;
        }

        public Builder setAutoPositionEffect(boolean autoPositionEffect) {
            this.autoPositionEffect = autoPositionEffect;
            return this;
        }

        public Builder setDayTradeFlag(boolean dayTradeFlag) {
            this.dayTradeFlag = dayTradeFlag;
            return this;
        }

        public Builder setTaxLotMethod(@Nullable TaxLotMethod taxLotMethod) {
            this.taxLotMethod = taxLotMethod;
            return this;
        }

        public Builder setAllow4dpInQty(boolean allow4dpInQty) {
            this.allow4dpInQty = allow4dpInQty;
            return this;
        }

        public OrderLeg build() {
            return new OrderLeg(this);
        }
    }

    public OrderLeg(@NotNull Builder builder) {
        // Takes the builder's holder as is, not a copy. Two legs built from one builder share it,
        // so detaching or refilling the instrument on one shows in the other.
        this.instrumentHolder = builder.instrumentHolder;
        this.positionEffect = builder.positionEffect;
        this.autoPositionEffect = builder.autoPositionEffect;
        this.dayTradeFlag = builder.dayTradeFlag;
        this.taxLotMethod = builder.taxLotMethod;
        this.allow4dpInQty = builder.allow4dpInQty;
        // Last, so the rounding sees the allow4dpInQty copied above.
        setQuantity(builder.quantity);
    }
}
