/*
 * Holds the launcher's start-up options as static property descriptors that are all created with
 * one shared key map, plus a per-instance map of edited values and a restart flag. Static
 * initialisation creates the list-style properties with empty choices, and initDependantProperties
 * replaces them once real choices are known. verifyMinMemory checks that the machine can give the
 * module's default heap, raises too-low Xms/Xmx values in the VM options file and requests a
 * restart when it wrote a change, then builds the memory properties. MEMORY_USAGE_MIN and
 * MEMORY_USAGE_MAX therefore stay null until verifyMinMemory has run. Heap limits depend on JRE
 * bitness, metaspace size and physical memory.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.platform.PlatformBitness;
import com.fenvetro.jnlp.platform.command.CommandUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.jnlp.settings.VmOptionsManager;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.AbstractProperty;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class StartOptionsModel {

  @NonNls
  private static final Logging log = Logging.getLogging(StartOptionsModel.class);

  public static final int DEFAULT_METASPACE_SIZE = 128;
  public static final int DEFAULT_MAX_METASPACE_SIZE = 256;

  private static final int DEFAULT_MEMORY_USAGE_MIN = 32;
  private static final int DEFAULT_MEMORY_USAGE_MAX = 1536;
  /**
   * Per-module default heap ceiling in MB; a module not listed here falls back to
   * DEFAULT_MEMORY_USAGE_MAX in getDefaultMemoryUsageMax(UIModule).
   */
  private static final Map<UIModule, Integer> DEFAULT_MEMORY_USAGE_MAX_BY_MODULE =
          ImmutableMap.of(
                  UIModule.ADMINGUI, 256,
                  UIModule.USERGUI, DEFAULT_MEMORY_USAGE_MAX);

  /**
   * On a 32-bit JRE the heap limit is min(1600 - metaspace, 1200), so the default metaspace of 128
   * gives min(1472, 1200) = 1200; on 64-bit it is 65536 - metaspace.
   */
  private static final int OS32_JVM_MEMORY_LIMIT = 1600; // in MB. 4 GB = 2^32 B
  private static final int OS64_JVM_MEMORY_LIMIT = 64 << 10; // in MB.
  private static final int OS32_MAX_HEAPSIZE = 1200; // in MB.
  private static final int MAX_PREDEFINED_MEMORY_USAGE_OS32 = 1200; // in MB

  /**
   * Every property is created with this map, and the re-initialising methods remove a key before
   * recreating its property, so the map ends up holding the newest instance.
   */
  @NonNls
  private static final Map<String, AbstractProperty> KEY_MAP = new HashMap<String, AbstractProperty>();

  private static final String LANGUAGE_TITLE = LocalizerHook.getString_u("userbase.StartOptionsModel.LanguageTitle", "Language:");
  private static final String COLOR_SCHEME_TITLE = LocalizerHook.getString_u("userbase.StartOptionsModel.ColorSchemeTitle", "Color scheme:");
  private static final String FONT_SIZE_TITLE = LocalizerHook.getString_u("userbase.StartOptionsModel.FontSizeTitle", "Font size:");
  private static final String SPACING_TITLE = LocalizerHook.getString_u("userbase.StartOptionsModel.SpacingTitle", "Spacing:");
  private static final String PROXY_ADDRESS_TITLE = LocalizerHook.getString_u("userbase.StartOptionsModel.ProxyAddressTitle", "Proxy Address:");
  private static final String SERVER_ADDRESS = LocalizerHook.getString_u("userbase.StartOptionsModel.ServerAddress", "Server Address:");
  private static final String AUTOUPDATE_ADDRESS = LocalizerHook.getString_u("userbase.StartOptionsModel.AutoupdateAddress", "Autoupdate Address:");
  private static final String USER_NAME = LocalizerHook.getString_u("userbase.StartOptionsModel.UserName", "User Name:");

  public static final AbstractProperty.Str CONNECT_TO =
          new AbstractProperty.Str(KEY_MAP,"CONNECT_TO", SERVER_ADDRESS,
                  "team.thinkorswim.com:7002,team.thinkorswim.com:443", 5, 200, true, new String[]{"team.thinkorswim.com:7002,team.thinkorswim.com:443"});

  public static final AbstractProperty.Str SUIT_SERVER =
          new AbstractProperty.Str(KEY_MAP,"SUIT_SERVER", AUTOUPDATE_ADDRESS,
                  "team.thinkorswim.com:7001,demo.thinkorswim.com:7001,team.thinkorswim.com:80,demo.thinkorswim.com:80", 5, 200, true, new String[]{"team.thinkorswim.com:7001,demo.thinkorswim.com:7001,team.thinkorswim.com:80,demo.thinkorswim.com:80"});

  public static final AbstractProperty.Bool REMEMBER_USER =
          new AbstractProperty.Bool(KEY_MAP,"REMEMBER_USER", USER_NAME, false);

  /**
   * Assigned only by initMemoryUsageProperties, so these stay null until verifyMinMemory has been
   * called.
   */
  public static AbstractProperty.Int MEMORY_USAGE_MIN;
  public static AbstractProperty.Int MEMORY_USAGE_MAX;

  /**
   * Not final because initDependantProperties swaps in new instances, so a reference kept from
   * before that call points to a replaced property.
   */
  public static AbstractProperty.Str LANGUAGE;
  public static AbstractProperty.Str COLOR_SCHEME;
  public static AbstractProperty.Str LAF_SIZE;
  public static AbstractProperty.Str LAF_CONTROLS_SIZE;
  public static AbstractProperty.Bool USE_SYSTEM_FONTS;
  public static AbstractProperty.Str HTTP_PROXY;

  private static final String MIN = LocalizerHook.getString_u("userbase.StartOptionsModel.Min", "Min:");
  private static final String MAX = LocalizerHook.getString_u("userbase.StartOptionsModel.Max", "Max:");

  static {
    // Static initialisers run in textual order, so this must stay below KEY_MAP and the title
    // strings that initDependantProperties reads.
    cinit();
  }

  public static void cinit() {
    // Empty option arrays serve as placeholders until a caller supplies the real choices through
    // initDependantProperties.
    initDependantProperties(new String[0], new String[0], new String[0], new String[0], new String[0]);
  }

  /**
   * The module default is capped by the predefined maximum. For example, USERGUI on a 32-bit JRE
   * gives min(1536, 1200) = 1200, while ADMINGUI stays at 256.
   */
  public static int getDefaultMemoryUsageMax(UIModule module){
    int value = DEFAULT_MEMORY_USAGE_MAX_BY_MODULE.getOrDefault(module, DEFAULT_MEMORY_USAGE_MAX);
    return Math.min(value, getMaxPredefinedMemoryUsage());
  }

  /**
   * Returns the general default of 1536 with no module lookup and no cap.
   */
  public static int getDefaultMemoryUsageMax(){
    return DEFAULT_MEMORY_USAGE_MAX;
  }

  public static void initDependantProperties(String[] language_options, String[] color_scheme_options,
                                             String[] laf_size_options, String[] laf_controls_size_options,
                                             String[] proxy_options) {
    // The memory keys are left alone here; initMemoryUsageProperties rebuilds those separately.
    KEY_MAP.remove("LANGUAGE");
    KEY_MAP.remove("COLOR_SCHEME");
    KEY_MAP.remove("LAF_SIZE");
    KEY_MAP.remove("HTTP_PROXY");
    KEY_MAP.remove("LAF_CONTROLS_SIZE");
    KEY_MAP.remove("USE_SYSTEM_FONTS");
    LANGUAGE = AbstractProperty.Str.createByPreDefinedOptions(KEY_MAP, "LANGUAGE", LANGUAGE_TITLE, "", language_options);
    COLOR_SCHEME = AbstractProperty.Str.createByPreDefinedOptions(KEY_MAP, "COLOR_SCHEME", COLOR_SCHEME_TITLE, "", color_scheme_options);
    LAF_SIZE = AbstractProperty.Str.createByPreDefinedOptions(KEY_MAP, "LAF_SIZE", FONT_SIZE_TITLE, "", laf_size_options);
    LAF_CONTROLS_SIZE = AbstractProperty.Str.createByPreDefinedOptions(KEY_MAP, "LAF_CONTROLS_SIZE", SPACING_TITLE, "", laf_controls_size_options);
    USE_SYSTEM_FONTS = new AbstractProperty.Bool(KEY_MAP, "USE_SYSTEM_FONTS", FONT_SIZE_TITLE, false);
    HTTP_PROXY = new AbstractProperty.Str(KEY_MAP, "HTTP_PROXY", PROXY_ADDRESS_TITLE, "", 0, 40, true, proxy_options);
  }

  /**
   * min_value must be positive, or the doubling loop never reaches guiMaxValue. With min 32 and
   * gui max 1200 the options are 32, 64, 128, 256, 512, 1024, 1200.
   */
  private static AbstractProperty.Int createMemoryProperty(
          @NonNls String name, String label, int min_value, int max_value, int guiMaxValue) throws IllegalArgumentException {

    // options double from min_value, the last one is guiMaxValue
    List<Integer> options = new ArrayList<Integer>();
    for (int v = min_value; v < guiMaxValue; v *= 2) {
      options.add(v);
    }
    // The last option is always guiMaxValue, even when it is not a doubling of min_value; when
    // min_value is already at least guiMaxValue, it is the only option.
    options.add(guiMaxValue);
    int[] value_options = new int[options.size()];
    String[] gui_options = new String[options.size()];
    for (int i = 0; i < options.size(); i++) {
      value_options[i] = options.get(i);
      gui_options[i] = String.valueOf(value_options[i]);
    }
    return new AbstractProperty.Int(KEY_MAP, name, label, min_value, min_value, max_value, true, gui_options, value_options);
  }

  public static void verifyMinMemory(@NotNull UIModule module, String... args) throws IllegalArgumentException {
    int defaultMemoryUsageMax = getDefaultMemoryUsageMax(module);
    int maxValue = getMaxAvailableHeapSize();
    int guiMaxValue = Math.min(maxValue, getMaxPredefinedMemoryUsage());
    // Because the module default is already capped by the predefined maximum, this fails only when
    // the bitness and metaspace limit is lower. For example, a 32-bit JRE with metaspace 512 gives
    // maxValue 1088, which is below 1200.
    if (guiMaxValue < defaultMemoryUsageMax) {
      throw new IllegalArgumentException("Available memory is too low. Application needs at least "
              + defaultMemoryUsageMax + " MB");
    }


    List argsList = Arrays.asList(args);
    // Debug runs neither read nor write the VM options file. They use the uncapped general default
    // as the lowest MAX option, which leaves just guiMaxValue when that is below 1536.
    if (argsList.contains("-debug")) {
      initMemoryUsageProperties(maxValue, guiMaxValue, getDefaultMemoryUsageMax());
      return;
    }

    Integer xmx = null;
    try {
      VmOptionsManager vmOptionsManager = new VmOptionsManager();
      vmOptionsManager.setCreateNew(false);
      vmOptionsManager.load();
      Integer xms = vmOptionsManager.getXms();
      // A missing or smaller Xms is raised to 32 MB.
      if (xms == null || xms < DEFAULT_MEMORY_USAGE_MIN) {
        log.info("Updating xms value to " + DEFAULT_MEMORY_USAGE_MIN + " because now value is " + xms);
        vmOptionsManager.setXms(DEFAULT_MEMORY_USAGE_MIN);
      }

      xmx = vmOptionsManager.getXmx();

      // A missing Xmx is written as the general default, capped at guiMaxValue, not the module
      // default. A value below the module default is raised to the module default.
      if (xmx == null || xmx < defaultMemoryUsageMax) {
        if (xmx == null) {
          // For example, a 64-bit JRE with 16 GiB of RAM has a guiMaxValue of 13107, so ADMINGUI
          // with no Xmx gets 1536 written, not 256.
          defaultMemoryUsageMax = Math.min(getDefaultMemoryUsageMax(), guiMaxValue);
        }
        log.info("Updating xmx value to " + defaultMemoryUsageMax + " because now value is " + xmx);
        vmOptionsManager.setXmx(defaultMemoryUsageMax);
      }
      // The file is stored only when a setter changed something, and the application is then
      // restarted so the new heap flags take effect.
      if (vmOptionsManager.isChanged()) {
        vmOptionsManager.store(false);
        log.info("Xms or Xmx is updated, restarting");
        Platform.getInstance().restartApplication(args);
      }
      log.debug("Xms and Xmx greater or equal to its min values");
    } catch (Exception e) {
      log.warn("Cannot get xms and xmx", e);
    } finally {
      // If the existing Xmx is at least 1536, the MAX choices start at 1536 instead of the module
      // default. xmx stays null if loading failed before it was read, which keeps the module
      // default.
      if (xmx != null && xmx >= getDefaultMemoryUsageMax()) {
        defaultMemoryUsageMax = getDefaultMemoryUsageMax();
      }
      initMemoryUsageProperties(maxValue, guiMaxValue, defaultMemoryUsageMax);
    }
  }

  private static void initMemoryUsageProperties(int maxValue, int guiMaxValue, int defaultMemoryUsageMax) {
    KEY_MAP.remove("MEMORY_USAGE_MIN");
    KEY_MAP.remove("MEMORY_USAGE_MAX");

    MEMORY_USAGE_MIN = createMemoryProperty("MEMORY_USAGE_MIN", MIN,
                                            DEFAULT_MEMORY_USAGE_MIN, maxValue, guiMaxValue);

    MEMORY_USAGE_MAX = createMemoryProperty("MEMORY_USAGE_MAX", MAX,
                                            defaultMemoryUsageMax, maxValue, guiMaxValue);
  }

  /**
   * With the default metaspace, a 64-bit JRE gives 65536 - 128 = 65408 MB.
   */
  private static int getMaxAvailableHeapSize() {
    return PlatformBitness.X64.isJREBitness() ?
           (OS64_JVM_MEMORY_LIMIT - getMetaspaceSize()) :
           Math.min(OS32_JVM_MEMORY_LIMIT - getMetaspaceSize(), OS32_MAX_HEAPSIZE);
  }

  /**
   * Loads the file anew on each call, and falls back to 128 MB when the value is absent or loading
   * throws.
   */
  private static int getMetaspaceSize() {
    try {
      VmOptionsManager vmOptionsManager = new VmOptionsManager();
      vmOptionsManager.load();
      Integer metaSize = vmOptionsManager.getMetaspaceSize();
      return metaSize != null ? metaSize : DEFAULT_METASPACE_SIZE;
    } catch (Exception e) {
      log.warn("Cannot retrieve MetaspaceSize from vmoptions file. Using default: " + DEFAULT_METASPACE_SIZE + "m");
      return DEFAULT_METASPACE_SIZE;
    }
  }

  public static int getMaxPredefinedMemoryUsage() {
    return PlatformBitness.X64.isJREBitness() ?
           getMaxPredefinedMemoryUsageX64() :
           MAX_PREDEFINED_MEMORY_USAGE_OS32;
  }

  /**
   *
   * @return 80% of the total physical memory size, in MB.
   */
  private static int getMaxPredefinedMemoryUsageX64() {
    // For 16 GiB, 17179869184 * 0.8 / 1024 / 1024 = 13107.2, which is truncated to 13107.
    return (int) (CommandUtils.getTotalPhysicalMemorySize() * 0.8 / 1024 / 1024);
  }

  /**
   * getPropertyValues returns this live map, not a copy, so callers edit it directly; clear()
   * resets both the map and the restart flag.
   */
  private boolean needRestart;
  private final Map<String, String> values = new HashMap<String, String>();

  public Map<String, String> getPropertyValues() {return values;}

  public void enforceRestart() {needRestart = true;}

  public boolean needRestart() {return needRestart;}

  public void clear() {
    needRestart = false;
    values.clear();
  }
}
