/*
 * Supplies the world-exchanges big-number widget with one entry per ExchangeSummary. The title is
 * "name (location)", and the value is the exchange's current short local time plus whether it is
 * open. A timer started in the constructor calls fireValueChanged for every current key on each
 * tick, so the shown times keep advancing without new data. setExchanges replaces the key list and
 * fires a key change only when the new list differs.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.worldexchanges;

import com.fenvetro.tos.homescreentab.ExchangeSummary;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BaseBigNumberModel;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Calendar;
import java.util.Collections;
import java.util.IllformedLocaleException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

class WorldExchangesBigNumberModel extends BaseBigNumberModel<ExchangeSummary, String, ExchangeValue> {

    /**
     * Built once when the class loads, using the locale from the user.* system properties. With an
     * en-US locale, 9:30 in the morning formats as "9:30 AM".
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
                                                                                .withLocale(getUserLocale());
    private List<ExchangeSummary> exchanges = Collections.emptyList();

    public WorldExchangesBigNumberModel() {
        Threads.createTimer(1000, e -> fireValuesChanged()).start();
    }

    public void setExchanges(List<ExchangeSummary> exchanges) {
        // List equality compares element by element, so passing an equal list neither replaces the
        // field nor fires fireKeysChanged.
        if (Objects.equals(this.exchanges, exchanges)) {
            return;
        }
        this.exchanges = exchanges;
        fireKeysChanged();
    }

    public List<ExchangeSummary> getExchanges() {
        // Returns a read-only view, so callers cannot change the key list behind the model's back.
        return Collections.unmodifiableList(exchanges);
    }

    @Override
    public List<ExchangeSummary> getKeys() {
        return getExchanges();
    }

    @Override
    public String getTitle(ExchangeSummary key) {
        return String.format("%s (%s)", key.getName(), key.getLocation());
    }

    @Override
    public ExchangeValue getValue(ExchangeSummary key) {
        // The text comes from a ZonedDateTime in the exchange's zone, while the open check gets a
        // Calendar in the same TimeZone. Both read the clock separately.
        ZonedDateTime zonedNow = ZonedDateTime.now(key.getTimeZoneObject().toZoneId());
        boolean isOpen = key.isExchangeOpen(Calendar.getInstance(key.getTimeZoneObject()));
        String text = zonedNow.format(TIME_FORMAT);
        return new ExchangeValue(text, isOpen);
    }

    private void fireValuesChanged() {
        getKeys().forEach(this::fireValueChanged);
    }

    // Builds the locale from the user.* system properties, falling back to the default locale
    private static Locale getUserLocale() {
        // A missing language falls back to "en", and missing region, variant or script fall back
        // to empty strings, which the builder accepts as unset.
        String language = System.getProperty("user.language", "en");
        String country = System.getProperty("user.country", "");
        String variant = System.getProperty("user.variant", "");
        String script = System.getProperty("user.script", "");
        try {
            return new Locale.Builder()
                        .setLanguage(language)
                        .setRegion(country)
                        .setVariant(variant)
                        .setScript(script)
                        .build();
        } catch (IllformedLocaleException ile) {
            // Any ill-formed property value discards all four parts and uses the JVM default
            // locale.
            return Locale.getDefault();
        }
    }
}
