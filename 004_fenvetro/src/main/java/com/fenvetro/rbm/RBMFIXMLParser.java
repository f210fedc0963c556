/*
 * Reads RBM data from FIXML through a SAX handler and fills maps inherited from RBMParser. Each
 * SecList element is one record, and its ListTyp attribute selects a RecordType. While the record
 * is open, startElement copies values from nested elements into handler fields. When SecList ends,
 * those values are stored: scenarios and offsets per group name for control and product records,
 * group names per list for class-group records, and classes and minimums per underlying for PL
 * records. All handler fields are then reset before the next record.
 */
package com.fenvetro.rbm;

import com.fenvetro.tos.math.TosMath;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

@SuppressWarnings({"unused", "WeakerAccess"})
public class RBMFIXMLParser extends RBMParser {

    private static final String SEC_LIST_TAG = "SecList";
    private static final String AID_TAG = "AID";
    private static final String INSTRUMENT_TAG = "Instrmt";
    private static final String PX_MOVEMENT_TAG = "PxMvmnt";
    private static final String PX_MOVEMENT_VALUE_TAG = "PxMvmntValu";
    private static final String STIP_TAG = "Stip";
    private static final String CLEAR_ACCOUNT_TYPE_TAG = "ClrAcctTyp";
    private static final String LIST_TYPE_TAG = "ListTyp";
    private static final String LIST_ID_TAG = "ListID";
    private static final String ALT_ID_TAG = "AltID";
    private static final String SEC_TYP_TAG = "SecTyp";
    private static final String PX_VALUE_ATTRIBUTE_TAG = "Valu";
    private static final String PNT_TAG = "Pnt";
    private static final String STIP_TYPE_TAG  = "Typ";
    private static final String STIP_VALUE_TAG  = "Val";
    private static final String SYMBOL_TAG = "Sym";
    private static final String MARKET_MAKER_TYPE = "3";
    private static final String DEFAULT_GROUP = "999";

    public static final String OFFSETPCT = "OFFSETPCT";
    private static final String CPMMIN = "CPMMIN";

    protected RBMFIXMLParser(Map<String, String> orootUnderlying) {
        super(orootUnderlying);
    }

    @Override
    public void parseInternal(Reader reader) throws IOException {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // do not resolve external entities or DTDs
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser saxParser = spf.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            xmlReader.setContentHandler(new RBMFIXMLHandler());
            xmlReader.parse(new InputSource(reader));
        } catch (Exception e) {
            // Wraps every failure, including parser setup and SAXException, so callers only handle
            // IOException.
            throw new IOException(e);
        }
    }

    enum RecordType {
        NULL(null),
        CONTROL("104"),
        PRODUCT("106"),
        CLASS_GROUP("107"),
        PL("109");

        /**
         * Maps each ListTyp value to its record type. NULL has no tag and is filtered out, so a
         * missing or unknown ListTyp resolves to NULL through getOrDefault and the record is
         * ignored.
         */
        static Map<String, RecordType> types = Arrays.stream(values())
            .filter(type -> type.tag != null)
            .collect(Collectors.toMap(RecordType::getTag, Function.identity()));

        String tag;

        RecordType(String tag) {
            this.tag = tag;
        }

        String getTag() {
            return tag;
        }
    }

    enum SecurityType {
        CS("CS"),
        OPT("OPT");

        /**
         * A SecTyp value outside this map gives a null securityType, so such instruments are
         * skipped by both the control and the PL handling.
         */
        static Map<String, SecurityType> types = Arrays.stream(values())
            .filter(type -> type.tag != null)
            .collect(Collectors.toMap(SecurityType::getTag, Function.identity()));

        String tag;

        SecurityType(String tag) {
            this.tag = tag;
        }

        String getTag() {
            return tag;
        }
    }

    private class RBMFIXMLHandler extends DefaultHandler {

        /**
         * NULL means no handled record is open; only a SecList start tag can move the handler out
         * of this state.
         */
        RecordType activeRecord = RecordType.NULL;

        String listId;
        String altId;
        SecurityType securityType;

        //0.95,-.15,-.12,-.09,-.06,-.03,.03,.06,.09,.12,.15
        double[] scenarios;
        /**
         * NaN marks "not read"; a product record without OFFSETPCT stays NaN and no offset is
         * stored for its group.
         */
        double offset = Double.NaN;

        /**
         * Set at the start of a ClrAcctTyp element whose ClrAcctTyp attribute equals
         * MARKET_MAKER_TYPE, and turned into marketMakerRead when that element ends.
         */
        boolean currentStipIsMarketMaker;
        boolean marketMakerRead;

        String symbol;
        /**
         * NaN until a CPMMIN stipulation is read; PL option records without one add no minimum.
         */
        double minimum = Double.NaN;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            switch (activeRecord) {
                case NULL:
                    checkForRecordStart(qName, attributes);
                    break;
                case CONTROL:
                    readInstrument(qName, attributes);
                    readScenarios(qName, attributes);
                    break;
                case PRODUCT:
                    readStip(qName, attributes);
                    checkForMarketMaker(qName, attributes);
                    // Once a market-maker clearing account type has ended, later price movement
                    // elements in the same product record are ignored, so the scenarios read
                    // before it are the ones stored.
                    if (!marketMakerRead) {
                        readScenarios(qName, attributes);
                    }
                    break;
                case CLASS_GROUP:
                    readAltID(qName, attributes);
                    break;
                case PL:
                    readInstrument(qName, attributes);
                    readAltID(qName, attributes);
                    readStip(qName, attributes);
                    break;
            }
        }

        private void checkForRecordStart(String name, Attributes attributes) {
            if (SEC_LIST_TAG.equals(name)) {
                activeRecord = RecordType.types.getOrDefault(attributes.getValue(LIST_TYPE_TAG), RecordType.NULL);
                listId = attributes.getValue(LIST_ID_TAG);
                // Product records for list 999 are dropped entirely and their nested elements are
                // never read.
                if (activeRecord == RecordType.PRODUCT && DEFAULT_GROUP.equals(listId)) {
                    activeRecord = RecordType.NULL;
                }
            }
        }

        private void checkForMarketMaker(String name, Attributes attributes) {
            if (CLEAR_ACCOUNT_TYPE_TAG.equals(name)) {
                currentStipIsMarketMaker = MARKET_MAKER_TYPE.equals(attributes.getValue(CLEAR_ACCOUNT_TYPE_TAG));
            }
        }

        private void readInstrument(String name, Attributes attributes) {
            if (INSTRUMENT_TAG.equals(name)) {
                symbol = attributes.getValue(SYMBOL_TAG);
                securityType = SecurityType.types.get(attributes.getValue(SEC_TYP_TAG));
            }
        }

        private void readAltID(String name, Attributes attributes) {
            // Keeps only the first AID in a record; later ones are ignored until resetValues
            // clears altId.
            if (altId == null && AID_TAG.equals(name)) {
                altId = attributes.getValue(ALT_ID_TAG);
            }
        }

        private void readScenarios(String name, Attributes attributes) {
            if (PX_MOVEMENT_TAG.equals(name)) {
                // Each PxMvmnt starts a fresh ten-slot array, discarding values from an earlier
                // one in the same record.
                scenarios = new double[10];
            }
            if (PX_MOVEMENT_VALUE_TAG.equals(name)) {
                int index = Integer.parseInt(attributes.getValue(PNT_TAG));
                double value = Double.parseDouble(attributes.getValue(PX_VALUE_ATTRIBUTE_TAG));
                // Positive points 1..5 go to slots 0..4 and negative points -1..-5 to slots 5..9;
                // for example Pnt 1 becomes 0, Pnt -1 becomes 5 and Pnt -5 becomes 9.
                index = index < 0 ? 4 - index : index - 1;
                // Values arrive as percents, so a Valu of -15 becomes -0.15 before rounding.
                scenarios[index] = TosMath.round3(value / 100);
            }
        }

        private void readStip(String name, Attributes attributes) {
            if (STIP_TAG.equals(name)) {
                // Stipulation types other than OFFSETPCT and CPMMIN are ignored.
                switch (attributes.getValue(STIP_TYPE_TAG)) {
                    case OFFSETPCT:
                        // Kept as read here; the division by 100 happens when a product record is
                        // stored.
                        offset = Double.parseDouble(attributes.getValue(STIP_VALUE_TAG));
                        break;
                    case CPMMIN:
                        minimum = TosMath.round3(Double.parseDouble(attributes.getValue(STIP_VALUE_TAG)));
                        break;
                }
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Runs before the SecList check so a ClrAcctTyp end tag updates the market-maker
            // flags.
            updateMarketMaker(qName);
            if (SEC_LIST_TAG.equals(qName)) {
                switch (activeRecord) {
                    case CONTROL:
                        // A control record is stored only for a CS instrument, under the default
                        // group name with a fixed 0.95 offset.
                        if (securityType == SecurityType.CS) {
                            updateScenariosAndOffset(RBMGroup.DEFAULT_RBM_GROUP_NAME, 0.95);
                        }
                        break;
                    case PRODUCT:
                        //grouped "106" records already has default group set, don't need to check that
                        updateScenariosAndOffset(listId, TosMath.round3(offset / 100));
                        break;
                    case CLASS_GROUP:
                        // Maps this list ID to the group named by the first AID, with 999 turned
                        // into the default group name.
                        classGroupName.put(listId, resolveGroupName(altId));
                        break;

                    case PL:
                        updateUnderlying();
                        break;
                }
                // Clearing every field after each record keeps values from leaking into the next
                // record.
                resetValues();
            }
        }

        private void updateMarketMaker(String name) {
            if (currentStipIsMarketMaker && activeRecord == RecordType.PRODUCT && CLEAR_ACCOUNT_TYPE_TAG.equals(name)) {
                marketMakerRead = true;
                currentStipIsMarketMaker = false;
            }
        }

        private void updateScenariosAndOffset(String name, double offset) {
            if (scenarios != null) {
                // Sorting makes the stored order ascending whatever the Pnt-to-slot mapping was;
                // slots never filled stay 0.0 and are sorted along with the rest.
                Arrays.sort(scenarios);
            }
            // Stored even when no price movements were read, in which case the group maps to null.
            gnameScenarios.put(name, scenarios);
            if (!Double.isNaN(offset)) {
                gnameOffset.put(name, offset);
            }
        }

        private String resolveGroupName(String name) {
            //special convention for PL group, if 999 -> return 00999
            return DEFAULT_GROUP.equals(name) ? RBMGroup.DEFAULT_RBM_GROUP_NAME : name;
        }

        private void updateUnderlying() {
            // Stock records map their own symbol straight to the class from the AID.
            if (securityType == SecurityType.CS) {
                underlyingClass.put(symbol, altId);
            }
            if (securityType == SecurityType.OPT && !Double.isNaN(minimum)) {
                // Option records are recorded against their underlying, found through
                // orootUnderlying; options with no known underlying are skipped.
                String underlying = orootUnderlying.get(symbol);
                if (underlying != null) {
                    Double old = underlyingMinimum.get(underlying);
                    // Keeps the smallest minimum seen for an underlying: minimums of 50, then 40,
                    // then 45 leave 40.
                    if (old == null || old > minimum) {
                        underlyingMinimum.put(underlying, minimum);
                    }
                    // Every matching option record overwrites the underlying's class, so the last
                    // one read wins.
                    underlyingClass.put(underlying, altId);
                }
            }
        }

        private void resetValues() {
            activeRecord = RecordType.NULL;
            listId = null;
            altId = null;
            securityType = null;
            scenarios = null;
            offset = Double.NaN;
            currentStipIsMarketMaker = false;
            marketMakerRead = false;
            symbol = null;
            minimum = Double.NaN;
        }
    }
}
