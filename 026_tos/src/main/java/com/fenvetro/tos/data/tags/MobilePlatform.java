/*
 * Lists the supported mobile clients, each with a session tag, an order tag and a tdaSourceId, and
 * finds a platform from either tag. Each constructor registers its constant in two maps, one keyed
 * by session tag and one by order tag, while the enum is being built. The lookups read those maps
 * and return the caller's default when a tag is unknown.
 */
package com.fenvetro.tos.data.tags;

import java.util.HashMap;
import java.util.Map;

/**
 * Convenience enum to incapsulate knowledge about session tags, order tags of supported mobile platforms.
 */
public enum MobilePlatform {
    UNKNOWN("UNKNOWN", "tAny"), // Fall to "no specific client" when there is no particular client established
    BB("BB", "tBB"),
    BBTOUCH("BBTOUCH", "tBB"),
    IPHONE("IPHONE", "tIP"),
    WIN("WIN", "tPPC"),
    J2ME("J2ME", "tME"),
    ANDROID("ANDROID", "tAndroid"),
    IPAD("IPAD", "tIPAD"),
    /**
     * The source id comes from the system property when it is set, and otherwise from ANDROID,
     * whose id is its session tag "ANDROID". ANDROID is declared earlier, so it already exists
     * here.
     */
    ANDROID_TABLET("ANDROID_TABLET", "tAndroidTablet", System.getProperty("server.android.tablet.tda.source", ANDROID.getTdaSourceId())),
    /**
     * The session tag differs from the constant name, so getBySessionTag("SGW") finds nothing and
     * returns the default.
     */
    SGW("TOSSGW", "SGW");

    private final String sessionTag;
    private final String orderTag;
    private final String tdaSourceId;

    /*
     * Created lazily: the constructors register each constant before static field initializers would run.
     */
    private static Map<String, MobilePlatform> regBySessionTag;
    private static Map<String, MobilePlatform> regByOrderTag;

    private MobilePlatform(String sessionTag, String orderTag) {
        this.sessionTag = sessionTag;
        this.orderTag = orderTag;
        // With no explicit source id, the session tag serves as one.
        this.tdaSourceId = sessionTag;
        register(this);
    }

    private MobilePlatform(String sessionTag, String orderTag, String tdaSourceId) {
        this.sessionTag = sessionTag;
        this.orderTag = orderTag;
        this.tdaSourceId = tdaSourceId;
        register(this);
    }

    public String getSessionTag() {
        return sessionTag;
    }

    public String getOrderTag() {
        return orderTag;
    }

    public String getTdaSourceId() {
        return tdaSourceId;
    }

    public static MobilePlatform getBySessionTag(String sessionTag, MobilePlatform defaultPlatform) {
        return getFromRegistry(getRegBySessionTag(), sessionTag, defaultPlatform);
    }

    public static MobilePlatform getByOrderTag(String orderTag, MobilePlatform defaultPlatform) {
        return getFromRegistry(getRegByOrderTag(), orderTag, defaultPlatform);
    }

    private static Map<String, MobilePlatform> getRegBySessionTag() {
        return regBySessionTag == null ? regBySessionTag = new HashMap<String, MobilePlatform>() : regBySessionTag;
    }

    private static Map<String, MobilePlatform> getRegByOrderTag() {
        return regByOrderTag == null ? regByOrderTag = new HashMap<String, MobilePlatform>() : regByOrderTag;
    }

    /**
     * A repeated tag replaces the earlier entry. BB and BBTOUCH share "tBB", so
     * getByOrderTag("tBB") returns BBTOUCH.
     */
    private static void register(MobilePlatform platform) {
        getRegBySessionTag().put(platform.sessionTag, platform);
        getRegByOrderTag().put(platform.orderTag, platform);
    }

    private static MobilePlatform getFromRegistry(Map<String, MobilePlatform> registry, String key, MobilePlatform defaultPlatform) {
        // A null tag is rejected before the lookup, because a HashMap would otherwise accept it
        // and quietly return the default.
        if (key == null)
            throw new IllegalArgumentException();

        MobilePlatform platform = registry.get(key);
        // The default is returned as passed, so a null default gives null for unknown tags.
        return platform != null ? platform : defaultPlatform;
    }
}
