/*
 * Collects facts about the client machine into a SessionAttribute-keyed map, logging every system
 * property along the way. getSystemInfo adds the Java, OS, locale and time zone values first. It
 * then adds screen, hardware, launcher, suit server and installation values inside one try block.
 * The three helper methods each catch their own exceptions, so one failed lookup drops only its
 * own keys. An exception from the screen or platform calls skips everything after it in that
 * block, but keeps the values already added.
 */
package com.fenvetro.tos.ui.user.util.startup;

import com.fenvetro.jnlp.platform.GPUInfo;
import com.fenvetro.jnlp.platform.NetworkInfo;
import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.platform.PlatformAppInfo;
import com.fenvetro.jnlp.platform.PlatformBitness;
import com.fenvetro.jnlp.platform.PlatformInfo;
import com.fenvetro.jnlp.platform.RAMInfo;
import com.fenvetro.jnlp.platform.command.CommandUtils;
import com.fenvetro.jnlp.settings.PropertySettingsManager;
import com.fenvetro.jnlp.utils.URLManager;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.users.session.SessionAttribute;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.ValidationUtils;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.jetbrains.annotations.NonNls;

/**
 * Utility for obtaining information about the user system
 */
public final class ClientSystemInfoUtil {

	@NonNls
	private static final Logging log = Logging.getLogging(ClientSystemInfoUtil.class);

	private ClientSystemInfoUtil() {
	}

	/**
	 * Gathers system information about the current user environment
	 */
	public static Map<SessionAttribute, String> getSystemInfo() {

		for (String key : System.getProperties().stringPropertyNames()) {
			// Checking this key before the general branch keeps the raw command line out of the
			// log, and continue stops it being logged a second time.
			if ("sun.java.command".equals(key)) { // the command line is masked before logging
				log.info("system.properties: " + key + "=" + ValidationUtils.maskCommand(System.getProperty(key)));
				continue;
			}
			log.info("system.properties: " + key + '=' + System.getProperty(key));
		}

		// An EnumMap keeps entries in SessionAttribute declaration order, not in the order they
		// are added here.
		Map<SessionAttribute, String> sessionAttributes = new EnumMap<SessionAttribute, String>(SessionAttribute.class);

		addValueIfPresent(sessionAttributes, SessionAttribute.DESKTOP_JAVA_VENDOR, System.getProperty("java.vendor"));
		addValueIfPresent(sessionAttributes, SessionAttribute.DESKTOP_JAVA_VERSION, System.getProperty("java.version"));

		PlatformBitness javaBitness = Platform.getInstance().getJREBitness();
		addValueIfPresent(sessionAttributes, SessionAttribute.DESKTOP_JAVA_ARCHITECTURE,
				javaBitness.toString().toLowerCase());

		addValueIfPresent(sessionAttributes, SessionAttribute.DESKTOP_OS, System.getProperty("os.name"));
		addValueIfPresent(sessionAttributes, SessionAttribute.DESKTOP_OS_VERSION, System.getProperty("os.version"));

		PlatformBitness osBitness = Platform.getInstance().getOSBitness();
		addValueIfPresent(sessionAttributes, SessionAttribute.DESKTOP_OS_ARCHITECTURE,
				osBitness.toString().toLowerCase());

		Locale defaultLocale = Locale.getDefault();
		addValueIfPresent(sessionAttributes, SessionAttribute.DISPLAY_COUNTRY, defaultLocale.getDisplayCountry());

		// The calendar for the default locale reports the JVM default time zone, and its ID and
		// formatted GMT offset are stored as two separate attributes.
		TimeZone defaultTimezone = Calendar.getInstance(defaultLocale).getTimeZone();
		addValueIfPresent(sessionAttributes, SessionAttribute.TIMEZONE_ID, defaultTimezone.getID());
		addValueIfPresent(sessionAttributes, SessionAttribute.LOCALE_TIMEZONE_OFFSET,
				CommonFormatters.formatTimeZoneGmtOffset(defaultTimezone));

		// Toolkit.getScreenSize throws HeadlessException when no display is available, and the
		// catch below then logs it and leaves out every value added later in this block.
		try {
			Toolkit kit = Toolkit.getDefaultToolkit();

			Dimension d = kit.getScreenSize();

			// With the default pattern, a 1920 by 1080 screen at 32 bits per pixel gives
			// "1920x1080x32"; the third number is the color model's pixel size in bits.
			addValueIfPresent(sessionAttributes, SessionAttribute.DESKTOP_SCREEN_RESOLUTION,
					String.format(SCREEN_RESOLUTION_MSG, d.width, d.height, kit.getColorModel().getPixelSize()));

			PlatformInfo info = Platform.getInstance().gatherPlatformInfo();

			log.info("System: " + info);
			addValueIfPresent(sessionAttributes, SessionAttribute.DESKTOP_CPU_INFO, info.getCpuInfo().getCpuDescription());

			GPUInfo gpuInfo = info.getGpuInfo();
			addValueIfPresent(sessionAttributes, SessionAttribute.DESKTOP_GPU_INFO, gpuInfo.getGpuName());
			addValueIfPresent(sessionAttributes, SessionAttribute.DESKTOP_VIDEO_DRIVER_INFO, gpuInfo.getDriverInformation());

			NetworkInfo networkInfo = info.getNetworkInfo();
			addValueIfPresent(sessionAttributes, SessionAttribute.DESKTOP_NETWORK_ADAPTER_INFO, networkInfo.getInternetAdapter());

			RAMInfo ramInfo = info.getRamInfo();
			// With the default pattern, 8192 MB and a description D give "8192Mb D".
			addValueIfPresent(sessionAttributes, SessionAttribute.DESKTOP_RAM_INFO, String.format(RAM_MSG, ramInfo.getMbAmount(), ramInfo.getDescription()));

			addBinaryLauncherAttributes(sessionAttributes);

			addSuitServerProperty(sessionAttributes);

			addInstallationAttributes(sessionAttributes);
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return sessionAttributes;
	}

	/**
	 * These static patterns are set when the class initialises, before getSystemInfo can run, so
	 * declaring them below it does no harm. A translated pattern must keep the same positional
	 * integer and string arguments, or String.format throws and the outer catch ends collection.
	 */
	private static final String SCREEN_RESOLUTION_MSG = LocalizerHook.getString_u("userbase.util.startup.ClientSystemInfoUtil.ScreenResolutionMsg", "%1$dx%2$dx%3$d");
	private static final String RAM_MSG = LocalizerHook.getString_u("userbase.util.startup.ClientSystemInfoUtil.RamMsg", "%1$dMb %2$s");

	private static void addBinaryLauncherAttributes(Map<SessionAttribute, String> sessionAttributes) {
		try {
			File applicationFile = Platform.getInstance().getCommandHelper().getApplicationFile();
			// FileTime.toString renders these timestamps in ISO-8601 form. A missing file or an
			// unsupported attribute goes to the catch, and all three launcher keys are then
			// dropped.
			BasicFileAttributes attributes = Files.readAttributes(applicationFile.toPath(), BasicFileAttributes.class);

			String dateModified = attributes.lastModifiedTime().toString();
			String dateCreated = attributes.creationTime().toString();

			addValueIfPresent(sessionAttributes, SessionAttribute.DESKTOP_BINARY_LAUNCHER_DATE_MODIFIED, dateModified);
			addValueIfPresent(sessionAttributes, SessionAttribute.DESKTOP_BINARY_LAUNCHER_DATE_CREATED, dateCreated);

			String launcherFile = applicationFile.getName();
			addValueIfPresent(sessionAttributes, SessionAttribute.DESKTOP_BINARY_LAUNCHER_FILE, launcherFile);
		}
		catch (Exception e) {
			log.warn("Error while getting SessionAttribute.DESKTOP_BINARY_LAUNCHER_*", e);
		}
	}

	@NonNls
	private static final String SUIT_CLIENT_URL_VALUE = "CLIENT_URL";
	@NonNls
	private static final String SUIT_ADMIN_URL_VALUE = "ADMIN_URL";

	private static void addSuitServerProperty(Map<SessionAttribute, String> sessionAttributes) {
		try {
			// Reads suit.server from suit.properties and replaces it with a short marker when it
			// equals one of two fixed host sets; otherwise the raw value is kept.
			PropertySettingsManager settingsManager = new PropertySettingsManager("suit.properties");
			settingsManager.load();
			String suitServer = settingsManager.getProperty("suit.server");

			String resolvedValue;
			// The first set is checked before the second, which is the same set plus one more
			// host, and a value matching neither is stored unchanged.
			if (URLManager.isUrlSetEqual(suitServer, "team.trading.example:7001,demo.trading.example:7001,team.trading.example:80,demo.trading.example:80")) {
				resolvedValue = SUIT_CLIENT_URL_VALUE;
			}
			else if (URLManager.isUrlSetEqual(suitServer, "admin.trading.example:10443,team.trading.example:7001,demo.trading.example:7001,team.trading.example:80,demo.trading.example:80")) {
				resolvedValue = SUIT_ADMIN_URL_VALUE;
			}
			else {
				resolvedValue = suitServer;
			}

			addValueIfPresent(sessionAttributes, SessionAttribute.DESKTOP_SUIT_SERVER, resolvedValue);
		}
		catch (Exception e) {
			log.warn("Error while getting SessionAttribute.DESKTOP_SUIT_SERVER", e);
		}
	}

	// region Properties of installation

	private static void addInstallationAttributes(Map<SessionAttribute, String> sessionAttributes) {
		// The two lookups sit in separate try blocks, so a failure reading one file still lets the
		// other date be recorded.
		File installationRoot = PlatformAppInfo.getApplicationRoot();
		{
			try {

				String installerBuildDate = InstallationDigger.getInstallerBuildDate(new File(installationRoot, CommandUtils.I4JPARAMS_CONF_PATH));
				// Stored with put rather than addValueIfPresent. When neither date path exists in
				// the file, InstallationDigger formats two nulls, and the text "null-null" is what
				// gets stored.
				sessionAttributes.put(SessionAttribute.DESKTOP_INSTALLER_BUILD_DATE, installerBuildDate);
			}
			catch (Exception e) {
				log.warn("Error while getting SessionAttribute.DESKTOP_INSTALLER_BUILD_DATE", e);
			}
		}
		{
			try {

				// The value is the first line that starts with "#" and is not a lone "#", with the
				// prefix removed. A file with no such line throws, and the catch leaves the key
				// absent.
				String installationDate = InstallationDigger.getInstallationDate(new File(installationRoot, CommandUtils.INSTALL_PROP_PATH));
				sessionAttributes.put(SessionAttribute.DESKTOP_INSTALLATION_DATE, installationDate);
			}
			catch (Exception e) {
				log.warn("Error while getting SessionAttribute.DESKTOP_INSTALLATION_DATE", e);
			}
		}
	}

	// endregion

	private static void addValueIfPresent(Map<SessionAttribute, String> map, SessionAttribute attribute, String value) {
		// Only null and zero-length strings are skipped, so a value made only of spaces is still
		// stored.
		if (value == null || value.isEmpty()) {
			return;
		}
		else {
			map.put(attribute, value);
		}
	}
}
