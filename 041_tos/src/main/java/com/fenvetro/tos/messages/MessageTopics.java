/*
 * Static helpers that turn topic strings back into their routing keys. Each helper checks a fixed
 * prefix and parses the rest. A null topic, a wrong prefix, or a bad number gives a neutral value
 * such as 0, null or DomainSegmentPair.UNDEFINED instead of an exception. The one exception is the
 * category lookup. The class cannot be instantiated.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.DomainSegmentPair;
import com.fenvetro.tos.enums.Routing;

import org.jetbrains.annotations.NonNls;

@NonNls
public class MessageTopics {
    /**
     * Example: "chats.15" gives 15, while "chats.x" or "other.15" gives 0. A NumberFormatException
     * is swallowed and the method falls through to 0.
     */
    public static int getChatCoordinate(String topic) {
        if ( (topic != null) && topic.startsWith("chats.")) {
            try {
                return Integer.parseInt(topic.substring("chats.".length()));
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    public static int getClosedCaptionsCoordinate(String topic) {
        if ( (topic != null) && topic.startsWith("captions.")) {
            try {
                return Integer.parseInt(topic.substring("captions.".length()));
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    public static MessageCategory getMessageCategoryCoordinate(String topic) {
        if ((topic != null) && topic.startsWith("categories.")) {
            // Unlike the numeric parsers, an unknown name after the prefix is not caught, and
            // Enum.valueOf throws IllegalArgumentException.
            return MessageCategory.valueOf(topic.substring("categories.".length()));
        }
        return null;
    }

    public static Routing getRoutingCoordinate(String topic) {
        if ((topic != null) && topic.startsWith("routings.")) {
            // This passes null as the second argument to Routing.parseString.
            return Routing.parseString(topic.substring("routings.".length()), null);
        }
        return null;
    }

    public static long getOrderCoordinate(String topic) {
        if (topic != null && topic.startsWith("orders.")) {
            try {
                return Long.parseLong(topic.substring("orders.".length()));
            } catch (NumberFormatException ignored) {
            }
        }
        return 0L;
    }

    public static int getMarginProfileCoordinate(String topic) {
        if (topic != null && topic.startsWith("marginprofiles.")) {
            try {
                // Only the text after the last dot is parsed, so the server segment is skipped.
                // "marginprofiles.a.12" gives 12, which matches
                // MarginProfileMessage.getMarginProfileTopic.
                final String profile = topic.substring(topic.lastIndexOf('.') + 1);
                return Integer.parseInt(profile);
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    public static DomainSegmentPair getDomainSegmentCoordinate(String topic) {
        if (topic != null && topic.startsWith("domainsegment.")) {
            String domainSegmentString = topic.substring("domainsegment.".length());
            // The part after the prefix must split on '@' into exactly two pieces.
            // "domainsegment.x@y" resolves the pair ("x", "y"), while "domainsegment.x" gives
            // UNDEFINED.
            String[] domainAndSegment = domainSegmentString.split("@");
            if (domainAndSegment.length != 2) {
                return DomainSegmentPair.UNDEFINED;
            }
            return DomainSegmentPair.resolve(domainAndSegment[0], domainAndSegment[1]);
        }
        return DomainSegmentPair.UNDEFINED;
    }

    public static boolean isCacheCoordinate(String topic) {
        return (topic != null) && topic.startsWith("cache.");
    }

    public static boolean isReceivedShareMessageCoordinate(String topic) {
        // This matches topics built by SharedConfigItemLineageUpdateMessage.getTopicFromLineageId.
        return ((topic != null) && topic.startsWith(SharedConfigItemLineageUpdateMessage.TOPIC_PREFIX));
    }

    public static boolean isDisclosuresCoordinate(String topic) {
        return (topic != null) && topic.startsWith("disclosures.");
    }

    public static boolean isCacheServerCoordinate(String topic, String serverCoordinate) {
        if (!isCacheCoordinate(topic))
            return false;
        String srv = topic.substring("cache.".length());
        // This is a prefix test, not an exact match. Server "a" also accepts "cache.ab", and any
        // cache topic matches an empty server coordinate.
        if (!srv.startsWith(serverCoordinate))
            return false;
        return true;
    }

    public static boolean isBroadcastCoordinate(String topic) {
        // Only the exact string "broadcast" matches. A null topic gives false.
        return "broadcast".equals(topic);
    }

    private MessageTopics() {
    }

}
