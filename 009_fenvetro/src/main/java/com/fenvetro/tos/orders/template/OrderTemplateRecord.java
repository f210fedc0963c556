/*
 * Holds one order template row: the parameters of an order (type, price and stop links with
 * offsets, quantity and multiplier, TTL, conditions, exchange, option month and strike steps)
 * stored relative to an anchor order. A record comes from one of three places.
 * createOrderTemplateRecord derives it from an existing order and its anchor. unpack parses the
 * comma-separated text written by packAsString. The (template, spread) constructor fills defaults.
 * createOrder turns a record back into an OrderData for a given instrument, quantity and
 * direction, and createDefaultNamePart renders a readable name. Quantity link, quantity offset,
 * tax lot template, spread name and special instruction can change after construction, and unpack
 * sets them that way.
 */
package com.fenvetro.tos.orders.template;

import com.fenvetro.tos.data.ExpirationDate;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OrderCondition;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderDataFactory;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.TaxLotMethodTemplate;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.OrderSpecialInstruction;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.util.DataFormatters;
import com.fenvetro.tos.util.DataParsers;
import com.fenvetro.tos.util.InstrumentFormatters;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.dxfeed.glossary.PriceIncrements;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This class represents single order template with its parameters in one row.
 */
public class OrderTemplateRecord implements Serializable {

    private static final long serialVersionUID = 6029620211566065697L;

    /**
     * Literal that stands for an absent field in the packed text; StringBuilder.append writes it
     * for a null String, and nullable maps it back to null, ignoring case.
     */
    public static final String NULL_STRING = "null";

    /**
     * STANDARD offsets are applied as stored; PRICE_INCREMENTS offsets are scaled in createOrder
     * by 100 times the minimum price increment, and only for forex spreads.
     */
    public enum PriceOffsetType {STANDARD, PRICE_INCREMENTS}

    /**
     * True only for a single-leg order whose leg instrument is not an option; the exact opposite
     * of isOptionOrder.
     */
    static boolean isUnderlyingOrder(OrderData order) {
        return order.getLegsCount() == 1 && !order.getLeg(0).getInstrument().isOption();
    }

    /**
     * Boxes whole values as Integer so names read "5" rather than "5.0"; 5.0 becomes 5, while 2.5
     * stays 2.5.
     */
    private static Object mayBeInt(double quantity) {
        if (quantity == (int) quantity) {
            return (int) quantity;
        }
        return quantity;
    }

    /**
     * Strips trailing space characters in place (other whitespace is kept) and returns the same
     * builder so calls can chain; an empty builder is left as is.
     */
    private static StringBuilder trimEndSpaces(StringBuilder sb) {
        while (sb.length() > 0 && sb.charAt(sb.length() - 1) == ' ') {
            sb.setLength(sb.length() - 1);
        }
        return sb;
    }

    /**
     * A real price wins; otherwise a non-MAN link is written as its base name followed by the
     * offset in the link's own format; MAN with a NaN price writes nothing. Each piece ends with
     * one space. Callers in this class always pass NaN, so only the link branch applies.
     */
    private static void appendLinkedPrice(StringBuilder sb, PriceLink priceLink, double price, double priceOffset) {
        if (!Double.isNaN(price)) {
            sb.append(InstrumentFormatters.formatPrice(price));
            sb.append(' ');
        } else if (priceLink != PriceLink.MAN) {
            sb.append(priceLink.getBaseGuiNameNonLocalized());
            sb.append(priceLink.getFormat().format(priceOffset));
            sb.append(' ');
        }
    }

    /**
     * Parses the packAsString layout. It returns null for null input, for fewer than 16 fields, or
     * for a version other than CURRENT_VERSION. The 16 required fields run from version through
     * strike steps. Spread name, special instruction, multiplier, quantity link with offset, and
     * tax lot follow as optional fields. Malformed numbers throw NumberFormatException from the
     * parse calls instead of yielding null. String.split drops trailing empty strings, so the
     * separator written after the last field adds no empty part.
     */
    public static OrderTemplateRecord unpack(String string, OrderTemplate orderTemplate, List<OrderCondition> conditions,
        List<OrderCondition> cancelConditions) {
        if (string == null) {
            return null;
        }
        String[] parts = string.split(SEPARATOR);
        if (parts.length < 16) {
            return null;
        }

        int i = 0;
        String version = parts[i++];
        if (!OrderTemplateRecord.CURRENT_VERSION.equals(version)) {
            return null;
        }

        String symbol = nullable(parts[i++]);

        OrderType type = OrderType.find(parts[i++]);
        double quantity = DoubleFormat.QUANTITY_WITH_SEPARATOR_MAX4DP.parse(parts[i++]);
        PriceLink priceLink = PriceLink.find(parts[i++]);
        // Double.parseDouble accepts "NaN", which packAsString writes for an offset that was never
        // set.
        double priceOffset = Double.parseDouble(parts[i++]);
        PriceLink stopPriceLink = PriceLink.find(parts[i++]);
        double stopPriceOffset = Double.parseDouble(parts[i++]);
        StopType stopType = StopType.find(parts[i++]);
        OrderTTL orderTTL = OrderTTL.findCompatible(parts[i++]);
        long triggerTime = Long.parseLong(parts[i++]);
        long cancelTime = Long.parseLong(parts[i++]);
        Exchange exchange = Exchange.find(parts[i++]);
        OrderTemplateLeg.TemplateType optionType;
        // The option type is accepted as an integer code for TemplateType.find, or otherwise as a
        // constant name for valueOf; "null" gives null, and an unknown name makes valueOf throw
        // IllegalArgumentException.
        try {
            optionType = OrderTemplateLeg.TemplateType.find(Integer.parseInt(parts[i++]));
        } catch (NumberFormatException nfe) {
            // The field is at i - 1 because parts[i++] had already advanced i before parseInt
            // threw.
            optionType = nullable(parts[i - 1]) == null ? null : OrderTemplateLeg.TemplateType.valueOf(parts[i - 1]);
        }
        int monthSteps = Integer.parseInt(parts[i++]);
        int strikeSteps = Integer.parseInt(parts[i++]);

        String spreadName = null;
        String specialInstructionName = null;

        // Spread name and special instruction are optional and read in that order; "null" in
        // either field leaves it unset.
        if (i <= parts.length - 1) {
            spreadName = nullable(parts[i++]);
            if (i <= parts.length - 1) {
                specialInstructionName = nullable(parts[i++]);
            }
        }

        // When the field is absent the multiplier stays NaN, which createOrder and
        // createDefaultNamePart both treat as "no multiplier".
        double quantityMultiplier = Double.NaN;
        if (i < parts.length) {
            quantityMultiplier = Double.parseDouble(parts[i++]);
        }

        QuantityLink quantityLink = QuantityLink.MAN;
        double quantityOffset = 0;
        // Link and offset are read as a pair, so a string that ends right after the link name
        // throws ArrayIndexOutOfBoundsException. valueOf expects the constant name, which
        // packAsString writes with name().
        if (i < parts.length) {
            quantityLink = QuantityLink.valueOf(parts[i++]);
            quantityOffset = Double.parseDouble(parts[i++]);
        }


        // The tax lot template is rebuilt from the remaining field only when that field is
        // present.
        TaxLotMethodTemplate taxTemplate = null;
        if (i < parts.length) {
            final String taxLotPart = parts[i++];
            taxTemplate = new TaxLotMethodTemplate(taxLotPart);
        }

        // The example order is null, so the constructor sets no spread name. Offset type becomes
        // STANDARD, group id 0 and special instruction NONE. The setters below then apply the
        // optional fields.
        final OrderTemplateRecord result = new OrderTemplateRecord(symbol, type, quantityMultiplier, priceLink,
            priceOffset, stopPriceLink,
            stopPriceOffset, stopType, orderTemplate, conditions, cancelConditions, orderTTL, triggerTime, cancelTime,
            exchange, null, quantity, monthSteps, strikeSteps, optionType);

        result.setTaxLotTemplate(taxTemplate);
        result.setQuantityLink(quantityLink);
        result.setQuantityOffset(quantityOffset);
        result.setSpreadName(spreadName);
        // Replaces the NONE default only when the field was present and not "null".
        if (specialInstructionName != null) {
            result.setSpecialInstruction(OrderSpecialInstruction.findByCode(specialInstructionName));
        }
        return result;
    }

    /**
     * Case-insensitive, so "NULL" or "Null" also become null; the argument must be non-null, which
     * split parts always are.
     */
    private static String nullable(String string) {
        if (string.equalsIgnoreCase(NULL_STRING))
            return null;
        return string;
    }

    /**
     * Only leg 0 decides. For an option leg, the instrument class is looked up by the underlying's
     * symbol and the template is resolved against it, giving null when the context has no such
     * class. Any other leg uses the instrument-based lookup.
     */
    private static OrderTemplate findTemplate(OrderTemplateContext contex, OrderData order) {
        OrderLeg baseLeg = order.getLeg(0);
        if (baseLeg.getInstrument().isOption()) {
            Instrument mainUnderlyingInstrument = baseLeg.getInstrument().getUnderlyingInstrument();
            InstrumentClass ic = contex.getInstrumentClass(mainUnderlyingInstrument.getSymbol());
            if (ic == null) {
                return null;
            }
            return OrderTemplateResolver.findTemplate(order, ic);
        } else {
            return OrderTemplate.findTemplate(baseLeg.getInstrument());
        }
    }

    /**
     * Describes node relative to anchorOrder. When the anchor sells, quantities are reversed,
     * offsets negated and the stop type reversed, so every record is stored as if the anchor were
     * a buy; createOrder's reverse and sign arguments undo this. Example: anchor -10, node -5
     * become 10 and 5, so the multiplier is 5 / 10 = 0.5 and qty is 5 / 0.5 = 10. qty always
     * equals the flipped anchor quantity when the multiplier is finite and non-zero. A zero node
     * quantity gives multiplier 0 and qty 0 / 0 = NaN.
     */
    public static OrderTemplateRecord createOrderTemplateRecord(
        OrderTemplateContext contex, OrderData node,
        OrderData anchorOrder, OrderTemplateLeg inGroupOffset)
    {
        OrderType type = node.getType();
        // Links the node cannot use are stored as MAN with a NaN offset; a NaN offset tells
        // createOrder to leave the order's own offset untouched.
        PriceLink priceLink = node.canPriceLink() ? node.getPriceLink() : PriceLink.MAN;
        double priceOffset = node.canPriceLink() && node.getPriceLink() != PriceLink.MAN ? node.getPriceOffset() :
            Double.NaN;
        PriceLink stopPriceLink = node.canStopPriceLink() ? node.getStopPriceLink() : PriceLink.MAN;
        double stopPriceOffset = node.canStopPriceLink() && node.getStopPriceLink() != PriceLink.MAN ?
            node.getStopPriceOffset() : Double.NaN;

        // Negating a NaN offset keeps it NaN, so offsets need no special case below.
        boolean shouldTurnOver = anchorOrder.getQuantity() < 0; // anchor order is SELL
        if (shouldTurnOver) {
            // reverseQuantity is called on new OrderData objects built from the arguments, not on
            // the arguments themselves.
            node = new OrderData(node);
            node.reverseQuantity();
            anchorOrder = new OrderData(anchorOrder);
            anchorOrder.reverseQuantity();
            priceOffset = -priceOffset;
            stopPriceOffset = -stopPriceOffset;
        }
        // Read after the flip and reversed for a sell anchor; createOrder and
        // createDefaultNamePart reverse it again when the direction is sell.
        StopType stopType = node.getStopType();
        if (shouldTurnOver) {
            stopType = StopType.reverse(stopType);
        }
        // The lookup uses the flipped node, so its leg quantities are those of the buy-side form.
        OrderTemplate template = findTemplate(contex, node);
        if (template != null && template.getLegCount() == 1) {
            // a single leg without month or strike steps is treated as no template
            OrderTemplateLeg leg = template.getCallLeg(0);
            // Dropping the template makes createOrder build a plain order for the given instrument
            // through OrderDataFactory.
            if (leg.getMonthSteps() == 0 && leg.getStrikeSteps() == 0) {
                template = null;
            }
        }

        // Only leg 0 of each order is compared, by underlying symbol.
        Instrument anchorUnderlying = anchorOrder.getLeg(0).getInstrument().getUnderlyingInstrument();
        Instrument childUnderlying = node.getLeg(0).getInstrument().getUnderlyingInstrument();

        // A symbol is stored only when the child trades a different underlying. Example: anchor on
        // A and child on B stores "B", and createOrder then builds its instrument from "B" and
        // ignores the passed instrument.
        String symbol = null;
        if (!anchorUnderlying.getSymbol().equals(childUnderlying.getSymbol())) {
            symbol = childUnderlying.getSymbol();
        }

        List<OrderCondition> conditions = node.getConditions();
        List<OrderCondition> cancelConditions = node.getCancelConditions();
        Exchange exchange = node.getExchange();
        double qtyMultiplier = node.getQuantity() / anchorOrder.getQuantity();
        double qty = node.getQuantity() / qtyMultiplier;

        // Month steps, strike steps and option type come from inGroupOffset rather than from the
        // template. The node is kept as the example order, and the group id is 0.
        final OrderTemplateRecord record = new OrderTemplateRecord(symbol, type, qtyMultiplier, priceLink, priceOffset,
            stopPriceLink,
            stopPriceOffset, stopType, template, conditions, cancelConditions, node.getTTL(), node.getTriggerTime(),
            node.getCancelTime(), exchange, node, qty, inGroupOffset.getMonthSteps(), inGroupOffset.getStrikeSteps(),
            inGroupOffset.getOptionType(), PriceOffsetType.STANDARD, 0l, node.getSpecialInstruction());

        // Built from the node after any flip, so it reflects the buy-side form.
        record.setTaxLotTemplate(new TaxLotMethodTemplate(node));
        return record;
    }

    /**
     * True for multi-leg orders and for single option legs; createOrder applies the exchange only
     * in that case.
     */
    private static boolean isOptionOrder(OrderData result) {
        return result.getLegsCount() != 1 || result.getLeg(0).getInstrument().isOption();
    }


    /**
     * Null means the order trades the same underlying as the anchor.
     */
    private final String symbol;
    private final OrderType type;
    private final PriceLink priceLink;
    private final PriceLink stopPriceLink;
    private final StopType stopType;
    /**
     * Null makes createOrder use the plain per-instrument order factory.
     */
    private final OrderTemplate template;
    private final List<OrderCondition> conditions;
    private final List<OrderCondition> cancelConditions;
    private final OrderTTL orderTTL;
    private OrderSpecialInstruction specialInstruction;
    private final long triggerTime;
    private final long cancelTime;
    private final Exchange exchange;
    /**
     * The order the record was derived from; null for records built by unpack or the (template,
     * spread) constructor. It supplies the spread name and the quantities in the name.
     */
    private final OrderData exampleOrder;
    /**
     * Mutable override; getSpreadName falls back on the example order's spread id when it is null.
     */
    private String spreadName;
    /**
     * Anchor-relative base quantity; NaN from the (template, spread) constructor, in which case
     * createOrder keeps the caller's qty.
     */
    private final double quantity;
    private final int monthSteps;
    private final int strikeSteps;
    private final OrderTemplateLeg.TemplateType optionType;
    /**
     * 0 unless the full constructor is given another value; copied onto every created order.
     */
    private final long orderGroupId;
    private final PriceOffsetType offsetType;
    /**
     * NaN means "not set", both here and for stopPriceOffset.
     */
    private final double priceOffset;
    private final double stopPriceOffset;
    /**
     * NaN means no multiplier is applied.
     */
    private final double quantityMultiplier;

    /**
     * Used as the regex in unpack's split; comma has no regex meaning, but a comma inside any
     * field value would shift every later field.
     */
    public static final String SEPARATOR = ",";

    /**
     * First packed field; unpack returns null for any other value.
     */
    public static final String CURRENT_VERSION = "1";

    private TaxLotMethodTemplate taxLotTemplate;
    /**
     * Null and MAN both mean a manual quantity in createOrder, packAsString and
     * createDefaultNamePart.
     */
    private QuantityLink quantityLink;
    private double quantityOffset;

    public QuantityLink getQuantityLink() {
        return quantityLink;
    }

    public void setQuantityLink(QuantityLink quantityLink) {
        this.quantityLink = quantityLink;
    }

    public double getQuantityOffset() {
        return quantityOffset;
    }

    public void setQuantityOffset(double quantityOffset) {
        this.quantityOffset = quantityOffset;
    }

    /**
     * Defaults for a bare template: LIMIT, MAN links, NaN offsets, multiplier and quantity, DAY,
     * BEST, zero times, and null condition lists. The spread name comes from spread.toString(); a
     * null spread throws NullPointerException.
     */
    public OrderTemplateRecord(OrderTemplate template, Spread spread) {
        this(null, OrderType.LIMIT,
                Double.NaN,
            PriceLink.MAN,
            Double.NaN,
            PriceLink.MAN,
            Double.NaN,
            StopType.STD, template, null, null, OrderTTL.DAY, 0L, 0L, Exchange.BEST, null, Double.NaN, 0, 0, null,
            PriceOffsetType.STANDARD);
        spreadName = spread.toString();
    }

    /**
     * Same as the full constructor with STANDARD offsets, group id 0 and special instruction NONE.
     */
    public OrderTemplateRecord(String symbol, OrderType type, double quantityMultiplier, PriceLink priceLink, double priceOffset,
        PriceLink stopPriceLink, double stopPriceOffset, StopType stopType, OrderTemplate template,
        List<OrderCondition> conditions, List<OrderCondition> cancelConditions, OrderTTL orderTTL,
        long triggerTime, long cancelTime, Exchange exchange, OrderData exampleOrder, double quantity, int monthSteps,
        int strikeSteps, OrderTemplateLeg.TemplateType optionType)
    {
        this(symbol, type, quantityMultiplier, priceLink,
             priceOffset, stopPriceLink, stopPriceOffset,
             stopType, template, conditions, cancelConditions,
             orderTTL, triggerTime, cancelTime, exchange, exampleOrder,
             quantity, monthSteps, strikeSteps, optionType, PriceOffsetType.STANDARD);
    }

    public OrderTemplateRecord(String symbol, OrderType type, double quantityMultiplier, PriceLink priceLink, double priceOffset,
                               PriceLink stopPriceLink, double stopPriceOffset, StopType stopType, OrderTemplate template,
                               List<OrderCondition> conditions, List<OrderCondition> cancelConditions, OrderTTL orderTTL,
                               long triggerTime, long cancelTime, Exchange exchange, OrderData exampleOrder, double quantity, int monthSteps,
                               int strikeSteps, OrderTemplateLeg.TemplateType optionType, PriceOffsetType offsetType) {
        this(symbol, type, quantityMultiplier, priceLink,
             priceOffset, stopPriceLink, stopPriceOffset,
             stopType, template, conditions, cancelConditions,
             orderTTL, triggerTime, cancelTime, exchange, exampleOrder,
             quantity, monthSteps, strikeSteps, optionType, offsetType, 0l,
             OrderSpecialInstruction.NONE);
    }

    /**
     * Lists are stored as the passed references. The spread name is taken from the example order's
     * spread id when there is one, so records derived from an order carry it without a setter
     * call.
     */
    public OrderTemplateRecord(String symbol, OrderType type, double quantityMultiplier, PriceLink priceLink, double priceOffset,
        PriceLink stopPriceLink, double stopPriceOffset, StopType stopType, OrderTemplate template,
        List<OrderCondition> conditions, List<OrderCondition> cancelConditions, OrderTTL orderTTL,
        long triggerTime, long cancelTime, Exchange exchange, OrderData exampleOrder, double quantity, int monthSteps,
        int strikeSteps, OrderTemplateLeg.TemplateType optionType, PriceOffsetType offsetType, long orderGroupId,
        OrderSpecialInstruction specialInstruction)
    {
        this.symbol = symbol;
        this.type = type;
        this.priceLink = priceLink;
        this.priceOffset = priceOffset;
        this.quantityMultiplier = quantityMultiplier;
        this.stopPriceOffset = stopPriceOffset;
        this.stopPriceLink = stopPriceLink;
        this.stopType = stopType;
        this.template = template;
        this.conditions = conditions;
        this.cancelConditions = cancelConditions;
        this.orderTTL = orderTTL;
        this.specialInstruction = specialInstruction;
        this.triggerTime = triggerTime;
        this.cancelTime = cancelTime;
        this.exchange = exchange;
        this.exampleOrder = exampleOrder;
        this.quantity = quantity;
        this.monthSteps = monthSteps;
        this.strikeSteps = strikeSteps;
        this.optionType = optionType;
        this.orderGroupId = orderGroupId;
        if (exampleOrder != null && exampleOrder.getSpread() != null) {
            spreadName = exampleOrder.getSpread().getId();
        }
        this.offsetType = offsetType;
    }

    public OrderTemplateLeg.TemplateType getOptionType() {
        return optionType;
    }

    public int getMonthSteps() {
        return monthSteps;
    }

    public int getStrikeSteps() {
        return strikeSteps;
    }

    public OrderType getType() {
        return type;
    }

    public OrderTemplate getTemplate() {
        return template;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getQuantityMultiplier() {
        return quantityMultiplier;
    }

    /**
     * An explicit name wins; otherwise the example order's spread id is used, which matters once
     * setSpreadName(null) has cleared the field.
     */
    public String getSpreadName() {
        if (spreadName != null) {
            return spreadName;
        }
        return exampleOrder != null && exampleOrder.getSpread() != null ? exampleOrder.getSpread().getId() : null;
    }

    public void setSpreadName(String spreadName) {
        this.spreadName = spreadName;
    }

    public OrderTTL getOrderTTL() {
        return orderTTL;
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * Read-only view over the stored list; Collections.unmodifiableList throws
     * NullPointerException when the list is null, as it is for records from the (template, spread)
     * constructor.
     */
    public List<OrderCondition> getConditions() {
        return Collections.unmodifiableList(conditions);
    }

    public List<OrderCondition> getCancelConditions() {
        return Collections.unmodifiableList(cancelConditions);
    }

    public OrderSpecialInstruction getSpecialInstruction() {
        return specialInstruction;
    }

    /**
     * Private, so only unpack within this class can change it after construction.
     */
    private void setSpecialInstruction(OrderSpecialInstruction specialInstruction) {
        this.specialInstruction = specialInstruction;
    }

    public Exchange getExchange() {
        return exchange;
    }

    public PriceOffsetType getOffsetType() {
        return offsetType;
    }

    public PriceLink getStopPriceLink() {
        return stopPriceLink;
    }

    public double getStopPriceOffset() {
        return stopPriceOffset;
    }

    public PriceLink getPriceLink() {
        return priceLink;
    }

    public double getPriceOffset() {
        return priceOffset;
    }

    public StopType getStopType() {
        return stopType;
    }

    public long getTriggerTime() {
        return triggerTime;
    }

    public long getCancelTime() {
        return cancelTime;
    }

    public long getOrderGroupId() {
        return orderGroupId;
    }

    /**
     * Rebuilds an order. A stored symbol builds an instrument from that symbol and a one-leg LIMIT
     * order of quantity 1, ignoring the passed instrument. Without a template, the factory builds
     * an order for the instrument. With a template, the instrument class for the underlying must
     * exist, and the template's shared type is switched per call by allow4dpInQty before it
     * builds. Null is returned when the class or the template order is missing. reverse flips
     * quantity and stop type; sign multiplies offsets. The tax lot adjustment runs last so it sees
     * the finished order.
     */
    public OrderData createOrder(
        OrderTemplateContext contex, boolean reverse, double sign, Instrument instrument, double qty, boolean overrideQty,
        boolean allow4dpInQty)
    {
        OrderData data;
        if (symbol != null) {
            Instrument i = DataParsers.DEFAULT.buildInstrument(OptionType.UNDEFINED, Double.NaN, null,
                new ExpirationDate(0), symbol, new double[]{100, 100}, null, null, false);

            data = new OrderData(Spread.forInstrumentType(i.getType()), OrderType.LIMIT,
                Collections.singletonList(new OrderLeg(allow4dpInQty, i, 1)));
            data.setAllow4dpInQty(allow4dpInQty);
        } else if (template == null) {
            data = OrderDataFactory.createOrderForInstrument(instrument, allow4dpInQty);
        } else {
            InstrumentClass ic = contex.getInstrumentClass(instrument.getUnderlyingSymbol());
            if (ic == null) {
                return null;
            }
            template.setTemplateType(allow4dpInQty ?
                OrderTemplate.TemplateType.SCHWAB :
                OrderTemplate.TemplateType.TDA);
            data = template.createOrder(ic, instrument);
            if (data == null) {
                return null;
            }
        }
        // The stored quantity replaces qty only on request, when it is set and the quantity is
        // manual. Example: quantity 10, multiplier 0.5, reverse false: the order is scaled by 10,
        // then multiplied by 0.5.
        if (overrideQty && !Double.isNaN(quantity) && (quantityLink == null || quantityLink == QuantityLink.MAN)) {
            qty = quantity;
        }
        data.scaleQuantity(qty * (reverse ? -1 : 1));
        if (!Double.isNaN(quantityMultiplier)) {
            data.multiplyQuantity(quantityMultiplier);
        }
        if (type != null) {
            data.setType(type);
        }
        double offsetMultiplier = 1;
        // Example: increment 0.0001 gives multiplier 100 * 0.0001 = 0.01, so a stored offset 5
        // with sign 1 becomes 0.05.
        if (data.getSpread().isForex() && offsetType == PriceOffsetType.PRICE_INCREMENTS) {
            PriceIncrements priceIncs = contex.getMinimumPriceIncrements(data);
            offsetMultiplier = 100 * priceIncs.getPriceIncrement();
        }
        // Links are set before offsets, and each offset is written only when it is not NaN, so
        // unset offsets keep the order's own values.
        if (priceLink != null) {
            data.setPriceLink(priceLink);
        }
        if (!Double.isNaN(priceOffset)) {
            data.setPriceOffset(sign * offsetMultiplier * priceOffset);
        }
        if (stopPriceLink != null) {
            data.setStopPriceLink(stopPriceLink);
        }
        if (!Double.isNaN(stopPriceOffset)) {
            data.setStopPriceOffset(sign * offsetMultiplier * stopPriceOffset);
        }

        // Only a non-manual link and its offset are copied; a manual record leaves the order's
        // quantity link unchanged.
        if (quantityLink != null && quantityLink != QuantityLink.MAN) {
            data.setQuantityLink(quantityLink);
            data.setQuantityOffset(quantityOffset);
        }

        if (conditions != null) {
            data.setConditions(conditions);
        }
        if (cancelConditions != null) {
            data.setCancelConditions(cancelConditions);
        }
        // The helper is obtained from the order as built so far, so type, spread and links are
        // already in place when allowed TTLs and stop types are queried.
        OrderEditingHelperProvider provider = new OrderEditingHelperProvider();
        OrderEditingHelper editingHelper = provider.getHelper(data);
        List<OrderTTL> allowedTTLs = editingHelper.getOrderTTLs();
        // An empty list accepts the stored TTL; otherwise a disallowed TTL falls back to the first
        // allowed one.
        if (allowedTTLs.contains(orderTTL) || allowedTTLs.isEmpty()) {
            data.setTTL(orderTTL);
        } else {
            data.setTTL(allowedTTLs.get(0));
        }
        // A disallowed special instruction leaves the order's existing one.
        if (editingHelper.getAllowedSpecialInstructions().contains(specialInstruction)) {
            data.setSpecialInstruction(specialInstruction);
        }
        data.setTriggerTime(triggerTime);
        data.setCancelTime(cancelTime);
        if (isOptionOrder(data)) {
            data.setExchange(exchange);
        }
        // A stop type that is not allowed falls back to the order's default for forex, else to the
        // first allowed type.
        StopType properStopType = reverseBidAskIfNeeded(reverse);
        List<StopType> allowedTypes = editingHelper.getStopTypes(data);
        if (allowedTypes.contains(properStopType) || allowedTypes.isEmpty()) {
            data.setStopType(properStopType);
        } else {
            if (data.getSpread().isForex()) {
                data.setStopType(data.getDefaultStopType());
            } else {
                data.setStopType(allowedTypes.get(0));
            }
        }
        data.setOrderGroupId(orderGroupId);

        if (taxLotTemplate != null) {
            taxLotTemplate.adjustOrder(data);
        }
        return data;
    }


    /**
     * Writes fields in the order unpack reads them, each followed by the separator, including the
     * last. Null strings are written as "null" and NaN doubles as "NaN". type, priceLink, stopType
     * and exchange must be non-null because methods are called on them. Conditions, cancel
     * conditions and template legs are not in this text; pack stores them under their own keys.
     */
    public String packAsString() {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder
            .append(CURRENT_VERSION).append(SEPARATOR)
            .append(symbol).append(SEPARATOR)
            .append(type.name()).append(SEPARATOR)
            .append(quantity).append(SEPARATOR)
            .append(priceLink.getId()).append(SEPARATOR)
            .append(priceOffset).append(SEPARATOR)
            .append(stopPriceLink).append(SEPARATOR)
            .append(stopPriceOffset).append(SEPARATOR)
            .append(stopType.getId()).append(SEPARATOR)
            .append(orderTTL).append(SEPARATOR)
            .append(triggerTime).append(SEPARATOR)
            .append(cancelTime).append(SEPARATOR)
            .append(exchange.getId()).append(SEPARATOR)
            .append(optionType).append(SEPARATOR)
            .append(monthSteps).append(SEPARATOR)
            .append(strikeSteps).append(SEPARATOR)
            .append(spreadName).append(SEPARATOR)
            .append(specialInstruction == null ? "null" : specialInstruction.getCode()).append(SEPARATOR)
            .append(quantityMultiplier).append(SEPARATOR)
            .append(quantityLink == null ? QuantityLink.MAN.name() : quantityLink.name()).append(SEPARATOR)
            .append(quantityOffset).append(SEPARATOR);
        // The tax lot field is written only when a template exists, matching unpack's optional
        // last field.
        if (taxLotTemplate != null) {
            stringBuilder.append(taxLotTemplate.packToString()).append(SEPARATOR);
        }
        return stringBuilder.toString();
    }

    public TaxLotMethodTemplate getTaxLotTemplate() {
        return taxLotTemplate;
    }

    public void setTaxLotTemplate(TaxLotMethodTemplate taxLotTemplate) {
        this.taxLotTemplate = taxLotTemplate;
    }

    /**
     * Stores TTL name, the packed text, the template's call legs (empty without a template) and
     * both condition lists under separate keys; unpack needs the template and condition lists
     * passed in, since the text lacks them.
     */
    public StringStorage pack() {
        StringStorage packedRecord = new StringStorage();
        packedRecord.put("TTL", orderTTL.name());
        packedRecord.put("DATA", packAsString());
        packedRecord.putList("LEG_COUNT", "CALL", template == null ? Collections.<OrderTemplateLeg>emptyList() : Arrays.asList(template.getCallLegs()));
        packedRecord.putList("CONDITION_COUNT", "CONDITION", conditions);
        packedRecord.putList("CANCEL_CONDITION_COUNT", "CANCEL_CONDITION", cancelConditions);
        return packedRecord;
    }

    /**
     * Creates the order name (pretty formatting of order's meaning)
     * taking into account other template parameters
     *
     * @param anchorOrderIsBuy specifies whether anchor order is buy or sell
     * @param anchorSpreadName specifies anchor spread name of order
     * @return new order name (non-localized, can contain keywords)
     */
    public String createDefaultNamePart( String anchorSpreadName, boolean anchorOrderIsBuy) {
        // The name starts with the quantity. A non-manual link shows the absolute offset;
        // otherwise the quantity times the multiplier is shown, e.g. 2 × 1.5 gives "3".
        // magicLength marks where the quantity ends, so the final check can tell whether anything
        // else was added.
        StringBuilder sb = new StringBuilder();


        if (quantityLink != null && quantityLink != QuantityLink.MAN) {
            sb.append(quantityLink.getDoubleFormat().format(Math.abs(quantityOffset)));
        } else {
            double multipliedQty =
                !Double.isNaN(quantityMultiplier) ? quantity * quantityMultiplier : quantity;

            sb.append(mayBeInt(Math.abs(multipliedQty)));
        }
        int magicLength = sb.length();
        sb.append(' ');

        String spreadNameForLaterAddition = null;

        // The spread name is deferred only when it is STOCK or SINGLE and equals the anchor's
        // spread; any other spread name is written at once.
        if (exampleOrder != null && exampleOrder.getSpread() != null) {
            DataFormatters.DEFAULT.printQuantities(sb, exampleOrder.getSpread(), exampleOrder.getQuantity(), exampleOrder.getLegs());
            spreadNameForLaterAddition = exampleOrder.getSpread().getId();
            boolean spreadNameMandatory =
                !((Spread.STOCK.getId().equals(spreadNameForLaterAddition)
                    || Spread.SINGLE.getId().equals(spreadNameForLaterAddition))
                    && spreadNameForLaterAddition.equals(anchorSpreadName));
            if (spreadNameMandatory) {
                sb.append(spreadNameForLaterAddition).append(" ");
                spreadNameForLaterAddition = null;
            }
        }

        if (template != null) {
            // Widths above 1 are shown as "N deep" and "N wide"; width 1 or less adds nothing.
            int monthWidth = template.getMonthWidth();
            if (monthWidth > 1) {
                sb.append(monthWidth).append(" deep ");
            }
            int spreadWidth =  template.getStrikeWidth();
            if (spreadWidth > 1) {
                sb.append(spreadWidth).append(" wide ");
            }
        }
        if (symbol != null) {
            sb.append(symbol).append(" ");
        }

        // With an example order, the sign comes from its quantity, flipped for a sell anchor; e.g.
        // 5 with a sell anchor gives -5 and "SELL". Without one, the stored quantity's sign is
        // used.
        double quantityToProcess = exampleOrder == null ? quantity : exampleOrder.getQuantity() * (anchorOrderIsBuy ? 1 : -1);
        if (quantityToProcess < 0) {
            sb.append("SELL ");
        }

        // NaN prices mean only linked offsets appear; MAN links add nothing.
        appendLinkedPrice(sb, priceLink, Double.NaN, priceOffset);
        appendLinkedPrice(sb, stopPriceLink, Double.NaN, stopPriceOffset);

        if (stopType != StopType.STD) {
            StopType stopType = this.stopType;
            // Mirrors createOrder: the stored buy-side stop type is reversed for a sell anchor.
            if (!anchorOrderIsBuy) {
                stopType = StopType.reverse(stopType);
            }
            sb.append(stopType).append(" ");
        }
        // Default values (LIMIT, DAY, NONE, BEST) are left out of the name.
        if (type != null && type != OrderType.LIMIT) {
            sb.append(type).append(" ");
        }
        if (orderTTL != OrderTTL.DAY) {
            sb.append(orderTTL).append(" ");
        }
        if (specialInstruction != OrderSpecialInstruction.NONE) {
            sb.append(specialInstruction.getNonlocalizedGuiName()).append(" ");
        }
        // Trimming before each single space keeps empty trigger or cancel text from leaving double
        // spaces.
        DataFormatters.DEFAULT.appendTriggerTime(sb, triggerTime);
        trimEndSpaces(sb).append(' ');
        DataFormatters.DEFAULT.appendCancelTime(sb, cancelTime);
        trimEndSpaces(sb).append(' ');
        if (conditions != null) {
            for (OrderCondition condition : conditions) {
                sb.append(condition.packToString()).append(" ");
            }
        }
        if (cancelConditions != null) {
            for (OrderCondition condition : cancelConditions) {
                sb.append(condition.packToString()).append(" ");
            }
        }

        if (exchange != Exchange.BEST) {
            sb.append(exchange).append(" ");
        }
        // Length equal to magicLength means only the quantity was written, so the deferred spread
        // name is appended as the one descriptor.
        trimEndSpaces(sb);
        if (sb.length() == magicLength && spreadNameForLaterAddition != null) {
            sb.append(' ').append(spreadNameForLaterAddition);
        }
        return sb.toString();
    }


    @Override
    public String toString() {
        // Text for reading only; unpack reads packAsString output, not this. Group id, offset
        // type, quantity link and offset, and the tax lot template are not shown.
        return "OrderTemplateRecord{" +
                "symbol='" + symbol + '\'' +
                ", type=" + type +
                ", priceLink=" + priceLink +
                ", stopPriceLink=" + stopPriceLink +
                ", stopType=" + stopType +
                ", template=" + template +
                ", conditions=" + conditions +
                ", cancelConditions=" + cancelConditions +
                ", orderTTL=" + orderTTL +
                ", specialInstruction=" + specialInstruction +
                ", triggerTime=" + triggerTime +
                ", cancelTime=" + cancelTime +
                ", exchange=" + exchange +
                ", exampleOrder=" + exampleOrder +
                ", spreadName='" + spreadName + '\'' +
                ", quantity=" + quantity +
                ", monthSteps=" + monthSteps +
                ", strikeSteps=" + strikeSteps +
                ", optionType=" + optionType +
                ", priceOffset=" + priceOffset +
                ", stopPriceOffset=" + stopPriceOffset +
                ", quantityMultiplier=" + quantityMultiplier +
                '}';
    }

    /**
     * Returns the stored stop type, passed through StopType.reverse when reverse is true; the
     * field itself never changes.
     */
    private StopType reverseBidAskIfNeeded(boolean reverse) {
        StopType stopType = this.stopType;
        if (reverse) {
            return StopType.reverse(stopType);
        }
        return stopType;
    }
}
