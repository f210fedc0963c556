/*
 * Holds the editable settings for one triggered order at one level of the configuration model kept
 * in the context descriptor: offset, offset mode, price-link base, order type and time in force.
 * The offset lives in an up/down model whose extent and display format follow the current
 * instrument and offset mode. The instrument resolver calls init when the instrument changes; init
 * saves the offset under the previous symbol and restores any offset remembered for the new one.
 * Settings are written to and read back from Preferences. A hash taken after restoreDefaults or
 * configure lets isModified report later edits, and most setters also raise the template-modified
 * flag in the context descriptor.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.PriceLink.OffsetMode;
import com.fenvetro.tos.enums.PriceLinkBase;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.acttrader.ATConfigurationModel.LevelItem;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.oeditor.FormattedPriceUpDownModel;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.PriceIncrementsUtil;
import com.fenvetro.tos.ui.user.util.PriceUpDownModel;
import com.fenvetro.tos.util.DataFormatters;
import com.dxfeed.glossary.PriceIncrements;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

import static com.fenvetro.tos.enums.PriceLink.OffsetMode.ABSOLUTE;
import static com.fenvetro.tos.enums.PriceLinkBase.ASK;
import static com.fenvetro.tos.enums.PriceLinkBase.ASK_BID;
import static com.fenvetro.tos.enums.PriceLinkBase.AVG_PRC;
import static com.fenvetro.tos.enums.PriceLinkBase.BID;
import static com.fenvetro.tos.enums.PriceLinkBase.LAST;
import static com.fenvetro.tos.enums.PriceLinkBase.MARK;
import static com.fenvetro.tos.enums.PriceLinkBase.TRG;

public class TrgOrderSetup {

    private static final Node<Boolean> TRG_ENBL = Node.ofBoolean("TRG_ENBL", null);
    private static final Node<PriceLinkBase> TRG_LINK = Node.withCodecs("TRG_LINK", Enum::name,
            PriceLinkBase::valueOf);
    /**
     * Preference key for the offset, which is written as plain text rather than through a typed
     * node.
     */
    @NonNls
    private static final String TRG_SETUP = "TRG_SETUP";
    private static final Node<OrderType> TRG_OT = Node.withCodecs("TRG_OT", Enum::name, OrderType::find);
    @NonNls
    private static final Node<OffsetMode> TRG_OFFSET_MODE = Node.withCodecs("TRG_OFFSET_MODE", Enum::toString, OffsetMode::valueOf);
    private static final Node<OrderTTL> TRG_TIF = Node.withCodecs("TRG_TIF", Enum::name, OrderTTL::findCompatible);

    @NonNls
    private static final String OFFSET_PER_SYMBOL = "OFFSET_PER_SYMBOL";
    @NonNls
    private static final Logging log = Logging.getLogging(TrgOrderSetup.class);
    /**
     * Level index that marks the OCO level, for which the TRG price link is not offered.
     */
    private static final int OCO_LEVEL = -1;
    private String symbol;
    private OrderType orderType;
    private OffsetMode offsetMode = ABSOLUTE;
    private PriceLinkBase priceLinkBase;
    private OrderTTL tif;
    private final ContextDescriptor cd;
    private final PriceUpDownModel offsetModel;
    private final double initialValue;
    private final OrderType defaultOrderType;
    private final OffsetMode defaultOffsetMode;
    private final PriceLinkBase defaultPriceLink;
    private final int levelIndex;
    private final int orderIndex;
    /**
     * Offset remembered for each symbol seen, so switching symbols and back restores it; percent
     * offsets are kept multiplied by 100.
     */
    private final Map<String, Double> offsetBySymbol = new HashMap<>();
    private final InstrumentResolver instrumentResolver;
    /**
     * Hash of the settings taken as the unmodified baseline; isModified compares the current hash
     * against it.
     */
    private int originalHash;

    public TrgOrderSetup(ContextDescriptor cd, double initialValue, OrderType defaultOrderType, int orderIndex, int levelIndex) {
        this(cd, initialValue, defaultOrderType, PriceLinkBase.TRG, OffsetMode.ABSOLUTE, orderIndex, levelIndex);
    }

    public TrgOrderSetup(ContextDescriptor cd, double initialValue, OrderType defaultOrderType, PriceLinkBase priceLink, OffsetMode defaultOffsetMode, int orderIndex, int levelIndex) {
        this.cd = cd;
        this.initialValue = initialValue;
        this.defaultOrderType = defaultOrderType;
        this.defaultPriceLink = priceLink;
        this.levelIndex = levelIndex;
        this.orderIndex = orderIndex;
        this.defaultOffsetMode = defaultOffsetMode;
        instrumentResolver = new GuiInstrumentResolver(cd);
        // Step 1 with the full int range; updateOffsetExtent narrows the range once an instrument
        // is known.
        offsetModel = new PriceUpDownModel(1, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, DoubleFormatGroup.PRICE_ADJUSTMENT.getFormat());

        instrumentResolver.setListener(this::init);
        // Runs after offsetModel and instrumentResolver are assigned, because restoring defaults
        // writes into the offset model.
        restoreDefaults();
    }

    private void restoreDefaults() {
        this.priceLinkBase = this.defaultPriceLink;
        this.offsetMode = defaultOffsetMode;
        // Called after the price link is reset so that a TRAILSTOP default turns a TRG default
        // link into MARK; it also raises the template-modified flag.
        setOrderType(defaultOrderType);
        offsetModel.setValue(initialValue);
        tif = OrderSetupPanel.TIF_KEY.getValue(cd);
        ATConfigurationModel model = ATConfigurationModel.KEY.getValue(cd);

        if (model != null) {
            model.setEnabled(orderIndex, true);
        }
        // The state just restored becomes the baseline, so isModified is false right after
        // construction.
        originalHash = getHash();
    }

    public int getLevelIndex() {
        return levelIndex;
    }
    
    public LevelItem getLevels(){
    	return ATConfigurationModel.KEY.getValue(cd).getLevels();
    }
    
    public void setOffsetValue(Object value) {
    	offsetModel.setValue(value);
    	fireModificationEvent();
    }

    public FormattedPriceUpDownModel getOffsetModel() {
        return offsetModel;
    }
    
    public boolean isQtyEditable() {
    	// Quantity can be edited only when the shared levels setting is above 1 and this order is
    	// enabled.
    	return ATConfigurationModel.KEY.getValue(cd).getLevels().level > 1 && isEnabled();
    }
    
    public OffsetMode getOffsetMode() {
        return offsetMode;
    }

    public void setOffsetMode(final OffsetMode offsetMode) {
        this.offsetMode = offsetMode;
        // The allowed offset range depends on the price link, which depends on the offset mode, so
        // the extent is recomputed before the value is reformatted.
        updateOffsetExtent(instrumentResolver.getInstrument());
        updateOffsetFormat();
        fireModificationEvent();
    }

    private void updateOffsetFormat() {
        // Re-rounds the current offset through the format chosen by getFormat, so a mode change
        // also changes the shown precision.
        offsetModel.setValue(FormattedValue.getDouble(offsetModel.getValue().doubleValue(), getFormat()));
    }

    public OrderType getOrderType() {
        return orderType;
    }

    /**
     *
     * @param basePrice - double
     * @param baseOrderDirection - always direction of the order
     * @return the linked price
     */
    public double offsetPrice(double basePrice, OrderSide baseOrderDirection) {
        Instrument instrument = instrumentResolver.getInstrument();
        if (instrument == null) {
            return Double.NaN;
        }
        double offset = getOffsetValue();
        assert baseOrderDirection != null;
        assert instrument.getPriceIncrements() != null;
        // The offset is signed by the side's multiplier, so the same setting moves the linked
        // price in opposite directions for the two sides; for example an offset of 0.5 with a
        // multiplier of -1 is passed as -0.5.
        return getPriceLink().calculateLinkedPrice(instrument.getPriceIncrements(), basePrice, offset * baseOrderDirection.getMultiplier(), baseOrderDirection.getMultiplier());
    }

    public double getOffsetValue() {
        return offsetModel.getValue().doubleValue();
    }

    public void setEnabled(boolean enabled) {
        ATConfigurationModel.KEY.getValue(cd).setEnabled(orderIndex, enabled);
        ATConfigurationModel.fireModelUpdate(cd);
        fireModificationEvent();
    }

    public boolean isEnabled() {
        ATConfigurationModel model = ATConfigurationModel.KEY.getValue(cd);
        return model == null || model.isEnabled(orderIndex);
    }

    public String getPreviewMessage(OrderSide baseOrderDirection) {
        // A NaN base price is passed, so the text shows only the link and the signed offset,
        // followed by the order type abbreviation.
        String offset = DataFormatters.DEFAULT.appendLinkedPrice(new StringBuilder(), getPriceLink(), Double.NaN, getOffsetValue() * baseOrderDirection.getMultiplier(), null).toString();
        return offset + " " + getOrderType().getLocalizedGuiAbbreviation();
    }

    /**
     *
     * @return the Stop type based on orderType
     */
    public StopType getStopType(){
        if (getOrderType() == OrderType.TRAILSTOP) {
            return StopType.MARK;
        } else {
            return StopType.STD;
        }
    }

    
    public PriceLink getPriceLink() {
        return PriceLinkBase.getPriceLink(priceLinkBase, offsetMode);
    }

    private DoubleFormat getFormat() {
        Instrument instrument = instrumentResolver.getInstrument();
        // With no instrument and an absolute offset, the generic price-adjustment format is used;
        // a non-absolute mode uses its own format whether or not an instrument is known.
        if (instrument == null && offsetMode == ABSOLUTE) {
            return DoubleFormat.PRICE_ADJUSTMENT;
        }
        if (offsetMode != ABSOLUTE) {
            return offsetMode.getDoubleFormat();
        }
        return Instrument.getFormat(DoubleFormatGroup.PRICE_ADJUSTMENT, instrument);
    }

    private void init(Instrument instrument) {
        // The outgoing offset must be saved under the old symbol before the symbol field is
        // replaced, or it would be filed under the new symbol.
        saveCurrentOffset();
        symbol = SymbolProperty.KEY.getValue(cd);
        updateOffsetExtent(instrument);
        if (offsetBySymbol.containsKey(symbol)) {
            double value = offsetBySymbol.get(symbol);
            //percent offsets are stored scaled by 100
            if (offsetModel.getOffsetMode() != null && offsetModel.getOffsetMode().isPercent()) {
                // Stored percent values are divided back; for example a stored 150 becomes an
                // offset of 1.5.
                value /= 100;
            }
            offsetModel.setValue(value);
        }

        updateOffsetFormat();
    }

    private void updateOffsetExtent(Instrument instrument) {
        // With no instrument the extent is left as it was.
        if (instrument != null) {
            PriceIncrements priceIncrements = instrument.getPriceIncrements();
            OrderDataNode.setPriceOffsetExtent(offsetModel, getPriceLink(), priceIncrements);
            PriceIncrementsUtil.adjustPriceExtent(cd, offsetModel, instrument);
        }
    }

    private void saveCurrentOffset() {
        // Nothing is saved until the first init has set a symbol.
        if (symbol != null) {
            double value = getOffsetValue();
            //percent offsets are stored scaled by 100
            if (offsetModel.getOffsetMode() != null && offsetModel.getOffsetMode().isPercent()) {
                value *= 100;
            }
            offsetBySymbol.put(symbol, value);
        }
    }

    public void storeConfiguration(Preferences prefs) {
        // The offset is written unscaled, even in percent mode; only the per-symbol map holds
        // scaled values.
        prefs.put(TRG_SETUP, String.valueOf(offsetModel.getValue().doubleValue()));
        prefs.put(TRG_ENBL, isEnabled());
        prefs.put(TRG_OT, orderType);
        prefs.put(TRG_OFFSET_MODE, offsetMode);
        prefs.put(TRG_LINK, priceLinkBase);
        prefs.put(TRG_TIF, tif);
        Preferences p = prefs.node(OFFSET_PER_SYMBOL);
        // Puts the current symbol's offset into the map first so it is included in the loop below.
        saveCurrentOffset();
        for (Map.Entry<String, Double> entry : offsetBySymbol.entrySet()) {
            p.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    private void setInternalOffsetValue(String value) {
        if (value != null) {
            try {
                // Leading plus signs are removed, so "+0.25" parses as 0.25; a value that still
                // fails to parse is logged and the default offset from restoreDefaults stays.
                double v = Double.parseDouble(value.replaceAll("\\+", ""));
                offsetModel.setValue(v);
            } catch (NumberFormatException e) {
                log.error("invalid format", e);
            }
        }
    }

    public void configure(Preferences prefs) {
        // Defaults come first so that any key missing from the preferences leaves its default
        // value in place.
        restoreDefaults();
        setInternalOffsetValue(prefs.get(TRG_SETUP, null));
        Boolean enabled = prefs.get(TRG_ENBL);
        if (enabled != null) {
            setEnabled(enabled);
        }
        // Always applied, using the default when absent, which also re-extends and reformats the
        // offset loaded above.
        setOffsetMode(prefs.get(TRG_OFFSET_MODE, defaultOffsetMode));
        OrderType type = prefs.get(TRG_OT);
        if (type != null) {
            // At this point the link is still the default, so a stored TRAILSTOP can turn a
            // default TRG link into MARK; a stored link below then overrides it.
            setOrderType(type);
        }
        PriceLinkBase link = prefs.get(TRG_LINK);
        if (link != null) {
            setPriceLinkBase(link);
        }
        OrderTTL ttl = prefs.get(TRG_TIF);
        if (ttl != null) {
            setTIF(ttl);
        }
        Preferences p = prefs.node(OFFSET_PER_SYMBOL);
        // Entries are added to the existing map without clearing it, and are kept as stored, so
        // percent values remain scaled by 100.
        for (String symbol : p.keys()) {
            String value = p.get(symbol, null);
            if (value != null) {
                try {
                    offsetBySymbol.put(symbol, Double.parseDouble(value));
                } catch (NumberFormatException e) {
                    //skip malformed entries
                }
            }
        }
        // The loaded state becomes the new baseline, so isModified is false right after configure
        // even though the setters raised the template flag.
        originalHash = getHash();
    }

    public void updateTIF(final OrderTTL tif) {
        // Writes the time in force for this level into the shared model only; the tif field of
        // this setup is not changed and no modification event is raised.
        ATConfigurationModel.KEY.getValue(cd).setTif(levelIndex, tif);
        ATConfigurationModel.fireModelUpdate(cd);
    }

    public void setTIF(final OrderTTL tif) {
        this.tif = tif;
        fireModificationEvent();
    }

    public OrderTTL getTIF() {
        return tif;
    }

    public void setOrderType(OrderType orderType) {
        // A trailing stop cannot use the TRG link, so TRG is swapped for MARK while any other link
        // is kept, matching getAllowedPriceLinks.
        if (orderType == OrderType.TRAILSTOP) {
            if (priceLinkBase == PriceLinkBase.TRG)
                priceLinkBase = PriceLinkBase.MARK;
        }
        this.orderType = orderType;
        fireModificationEvent();
    }

    public int getQty() {
        return ATConfigurationModel.KEY.getValue(cd).getQty(levelIndex);
    }

    public void setQty(int qty) {
        ATConfigurationModel.KEY.getValue(cd).setQty(levelIndex, qty);
        ATConfigurationModel.fireModelUpdate(cd);
    }
    
    public boolean isQtyValid() {
    	return ATConfigurationModel.KEY.getValue(cd).isQtyValid();
    }

    public void setPriceLinkBase(PriceLinkBase priceLinkBase) {
        this.priceLinkBase = priceLinkBase;
        fireModificationEvent();
    }

    public PriceLinkBase[] getAllowedPriceLinks() {
        // Both the OCO level and a trailing stop leave TRG out of the choices.
        if ((levelIndex == OCO_LEVEL) || orderType == OrderType.TRAILSTOP) {
            return new PriceLinkBase[] { LAST, BID, ASK, ASK_BID, MARK, AVG_PRC };
        } else {
            return new PriceLinkBase[] { TRG, LAST, BID, ASK, ASK_BID, MARK, AVG_PRC };
        }
    }

    public boolean isTDAMode() {
        return Utils.isCurrentAccountGreen(cd);
    }

    private void fireModificationEvent() {
        // Only sets the flag; nothing here clears it.
        ATConfigurationModel.TEMPLATE_MODIFICATED_KEY.setValue(cd, true);
    }

    private int getHash() {
        // The hash covers the offset, enabled state, order type, offset mode, link and time in
        // force, but not quantity or the per-symbol offsets.
        String s = offsetModel.getValue().doubleValue() + Boolean.toString(isEnabled());
        if (orderType != null) {
            s += orderType.toString();
        }
        if (offsetMode != null) {
            s += offsetMode.toString();
        }
        if (priceLinkBase != null) {
            s += priceLinkBase.toString();
        }
        if (tif != null) {
            s += tif.toString();
        }

        return s.hashCode();
    }

    public boolean isModified() {
        return getHash() != originalHash;
    }
}
