package com.fenvetro.tos.ui.user.homescreentab.widgets.moonphase;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;

import java.util.Calendar;
import java.util.TimeZone;

import org.jetbrains.annotations.NonNls;

/**
 * <p>The implementation of the moon phase calculation logic.</p>
 *
 * <p>The lunar phase cycle is currently 29.53 days</p>
 *
 * For example, if moon age is 1/4 of the cycle time (7.3825), that means that
 * the moon has been waxing for ~1/4 of a lunar cycle => moon is waxing quarter.
 *
 * Then, the moon illumination is calculated by the Cosine of Moon Age.
 */
public class MoonPhaseCalculator {

    @NonNls
    private static final Logging log = Logging.getLogging(MoonPhaseCalculator.class);

    public static final double MOON_PHASE_CYCLE = 29.53;
    /**
     * Added unchanged to every date sum in calculateMoonAge.
     */
    private static final int CENTURY_KEY = -8;

    private final ContextDescriptor cd;

    private double illumination;
    private MoonPhaseType moonPhaseType = MoonPhaseType.getDefaultType();

    public MoonPhaseCalculator(ContextDescriptor cd) {
        this.cd = cd;
        recalculate();
    }

    /**
     * Reads the server clock in the server-time-manager zone, so day, month and year are the date
     * in that zone rather than on the local machine.
     */
    public void recalculate() {
        long serverTime = ServerTime.getServerTime(cd);
        TimeZone zone = ServerTimeManager.KEY.getTimeZone(cd); // based on the setting in the server time manager
        Calendar today = Calendar.getInstance(zone);

        today.setTimeInMillis(serverTime);

        double moonAge = calculateMoonAge(today);
        illumination = convertMoonAgeToIllumination(moonAge);
        moonPhaseType = MoonPhaseType.getMoonPhaseType(moonAge);

        log.info("Moon Age = " + moonAge + ", Illumination = " + illumination + "%, Moon Phase = " + moonPhaseType.getGuiName());
    }

    public double getIllumination() {
        return illumination;
    }

    public MoonPhaseType getMoonPhaseType() {
        return moonPhaseType;
    }

    public static double calculateIllumination(Calendar calendar) {
        return convertMoonAgeToIllumination(calculateMoonAge(calendar));
    }

    /**
     * Only the calendar date counts; the time of day is ignored. The result lies in [0, 29.53).
     */
    public static double calculateMoonAge(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH) + 1;
        // January becomes 3 and February becomes 4.
        if (month < 3) month += 2;

        // The sum can range from about -33 to 64 because the year key runs from -29 to 29.
        int moonAgeUnadjusted = calendar.get(Calendar.DAY_OF_MONTH) + month + CENTURY_KEY + calculateYearKey(calendar.get(Calendar.YEAR));
        // Java % keeps the dividend's sign, so a negative sum gets one cycle added: -5 gives
        // 24.53.
        double moonAgeAdjusted = moonAgeUnadjusted < 0 ? moonAgeUnadjusted % MOON_PHASE_CYCLE + MOON_PHASE_CYCLE : moonAgeUnadjusted % MOON_PHASE_CYCLE;

        // round to two decimal places
        return Math.round(moonAgeAdjusted * 100.0) / 100.0;
    }

    private static double convertMoonAgeToIllumination(double moonAge) {
        // Age 0 gives 0%, age 7.3825 gives 50%, and age 14.765 gives 100%.
        double illum = Math.cos(Math.PI * (2.0 * moonAge / MoonPhaseCalculator.MOON_PHASE_CYCLE + 1.0)) * 50.0 + 50.0; // convert to illumination percent
        if (moonAge > MoonPhaseCalculator.MOON_PHASE_CYCLE / 2.0) {
            // Waning ages return -100..0, and callers take the absolute value for display.
            illum = -illum; //Decreasing illumination
        }
        return illum;
    }

    private static int calculateYearKey(int year) {
        // For 2024, 24 % 19 = 5 and 55 % 30 = 25. For 2014, 14 becomes -5 and -55 % 30 = -25.
        int yearKey = year % 100 % 19;
        if (yearKey > 9) yearKey -= 19;
        return (yearKey * 11) % 30;
    }
}
