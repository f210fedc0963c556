package com.fenvetro.tos.ui.user.config.versioning;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Version manager for configuration migration.
 */
public class VersionManager {
    private static final String WORKSPACE_MAY_BE_LOADED_INCORRECTLY = LocalizerHook.getString_u(
        "clientbase.config.versioning.VersionManager.WorkspaceMayBeLoadedIncorrectly",
        "Workspace may be loaded incorrectly");
    @NonNls
    private static final Logging log = Logging.getLogging(VersionManager.class);

    @NonNls
    private static final String VERSION = "VERSION";
    public static final String LEGACY_VERSION = "0";
    public static final String CURRENT_VERSION = "7";

    /**
     * Keyed by source and target version. Registering the same pair again replaces the earlier
     * migration.
     */
    private static final Map<Key, Migration> MIGRATIONS = new HashMap<>();

    // register new migrations here
    static {
        // migration from LEGACY_VERSION
        registerMigration(LEGACY_VERSION, "1", new ZeroMigration());

        // migrations between version 1 and 6
        registerMigration("1", "2", new MigrateToVersion2());
        registerMigration("2", "3", new MigrateToVersion3());
        registerMigration("3", "4", new MigrateToVersion4());
        registerMigration("4", "5", new MigrateToVersion5());
        registerMigration("5", "6", new MigrateToVersion6());
        // Each step's target must equal the next step's source exactly as a string, ending at
        // CURRENT_VERSION; findMigrationPath links steps only through equal version strings.
        registerMigration("6", CURRENT_VERSION, new MigrateToVersion7());
    }

    /**
     * Registers migration from source version to target version.
     *
     * @param source source version
     * @param target target version
     * @param migration migration to register
     */
    public static void registerMigration(String source, String target, Migration migration) {
        MIGRATIONS.put(new Key(source, target), migration);
    }

    private VersionManager() {}

    /**
     * Tries to migrate configuration to current version.
     *
     * @param document document to migrate
     * @return null if everything is fine, localized error otherwise
     */
    @Nullable
    public static String migrateToCurrent(Document document) {
        // A missing or empty VERSION attribute counts as LEGACY_VERSION, so an unversioned
        // document runs every registered step.
        String version = getVersion(document);
        log.info("Configuration version is " + version);
        log.info("Current version is " + CURRENT_VERSION);

        if (CURRENT_VERSION.equals(version)) {
            log.info("Migration is not needed");
            return null;
        } else {
            // An unknown version, or one newer than CURRENT_VERSION, has no path and yields the
            // localized warning.
            List<Key> keys = findMigrationPath(version, CURRENT_VERSION);
            if (keys != null) {
                // Steps run in path order, each on the result of the one before. An exception from
                // a migration is not caught here. VERSION is not updated; addCurrentVersion does
                // that separately.
                keys.forEach(key -> {
                    Migration migration = MIGRATIONS.get(key);
                    log.info("Running migration from " + key.getSource() + " to " + key.getTarget() + ": " + migration);
                    migration.migrate(document);
                });
            } else {
                log.error("Migration path was not found");
                return WORKSPACE_MAY_BE_LOADED_INCORRECTLY;
            }
            return null;
        }
    }

    /**
     * Adds current version attribute to root element of {@code document}.
     * @param document document to process
     */
    public static void addCurrentVersion(Document document) {
        Element documentElement = document.getDocumentElement();
        documentElement.setAttribute(VERSION, CURRENT_VERSION);
    }

    private static String getVersion(Document document) {
        Element documentElement = document.getDocumentElement();
        String version = documentElement.getAttribute(VERSION);
        if (version == null || version.isEmpty()) {
            return LEGACY_VERSION;
        } else {
            return version;
        }
    }

    /**
     * Finds migration path as list of migration steps from {@code start} to {@code finish}.
     *
     * @param start start version
     * @param finish finish version
     * @return list of migration steps or {@code null} if path was not found
     */
    public static List<Key> findMigrationPath(String start, String finish) {
        // Breadth-first search backwards from finish. paths maps each reached source to the next
        // version toward finish, and only the first route found is kept, so the path has the
        // fewest steps. Example with the registrations above and start "5": 7 queues 6 (6 to 7), 6
        // queues 5 (5 to 6), 5 matches start, giving [5 to 6, 6 to 7].
        Queue<String> queue = new LinkedList<>();
        Map<String, String> paths = new HashMap<>();
        queue.add(finish);
        while (!queue.isEmpty()) {
            String version = queue.poll();
            MIGRATIONS.keySet().stream()
                .filter(transition -> transition.target.equals(version))
                .filter(transition -> !paths.containsKey(transition.source))
                .forEach(transition -> {
                    queue.add(transition.source);
                    paths.put(transition.source, transition.target);
                });
            // When start equals finish, the rebuild loop adds nothing and an empty list is
            // returned.
            if (version.equals(start)) {
                List<Key> path = new ArrayList<>();
                String from = start;
                while (!Objects.equals(from, finish)) {
                    String to = paths.get(from);
                    path.add(new Key(from, to));
                    from = to;
                }
                return path;
            }
        }
        return null;
    }

    /**
     * Migration key.
     */
    public static class Key {
        @NotNull
        private final String source;

        @NotNull
        private final String target;

        /**
         * Creates migration key by specifying source and target version.
         *
         * @param source source version
         * @param target target version
         */
        public Key(@NotNull String source, @NotNull String target) {
            this.source = source;
            this.target = target;
        }

        /**
         * Gets source version.
         *
         * @return source version
         */
        @NotNull
        public String getSource() {
            return source;
        }

        /**
         * Gets target version.
         *
         * @return target version
         */
        @NotNull
        public String getTarget() {
            return target;
        }

        @Override
        public int hashCode() {
            // Consistent with equals. A pair and its reverse share a hash, which only costs a
            // bucket collision.
            return source.hashCode() + target.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Key &&
                ((Key) obj).source.equals(source) &&
                ((Key) obj).target.equals(target);
        }

        @Override
        @NonNls
        public String toString() {
            return "Key {" +
                "source: " + source +
                ", target: " + target +
                "}";
        }
    }
}
