package com.fenvetro.tos.qdext.scanner;

import com.fenvetro.tos.qdext.scanner.formula.FormulaParser;

import java.io.Serializable;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Set;

/**
 * WatchList expose information about watch list.
 */
public class WatchList implements Serializable {
    private static final long serialVersionUID = 7821453782726038919L;

    public static final int ID_UNDEFINED = 0;
    public enum Type {
        SIMPLE, SPECIAL, COMPLEX_SCAN, SINGLE_OPTION_HACKER, COMPLEX_SPREAD, SYMBOL_PREDICTION, HEAT_MAP, FANCY_STAT,
        QUOTE_SOURCE
    }

    /**
     * Every type except SIMPLE and SPECIAL counts as complex.
     */
    private final Set<Type> COMPLEX_TYPES = EnumSet.of(Type.COMPLEX_SCAN,
        Type.COMPLEX_SCAN, Type.SINGLE_OPTION_HACKER, Type.COMPLEX_SPREAD, Type.SYMBOL_PREDICTION, Type.HEAT_MAP,
        Type.FANCY_STAT, Type.QUOTE_SOURCE
    );

    public enum Status {
        ALIVE, DELETED;
    }

    /**
     * Names are never null, because the constructor rejects null.
     */
    public static final Comparator<WatchList> NAME_COMPARATOR = (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName());

    /**
     * a watch list id
     */
    private final int watch_list_id;

    /**
     * a name of the watch list
     */
    private final String name;

    /**
     * a string describing watch list formula to be parsed
     */
    private final String formula;

    /**
     * id of the owning user
     */
    private final int user_id;

    private final int version;

    /**
     * used get the data for this watch list (internal usage)
     */
    private int replicatedId;

    /**
     * watch list's synchronization version
     */
    private int syncVersion;

    /**
     * external user's id
     */
    private long externalId;

    // ========== Postponed fields ==========
    private Type type;
    private Status status;

    private long updateTime;
    private String sharedLink;

    /**
     * Constructs watch list with ALIVE status.
     */
    @Deprecated
    public WatchList(int watch_list_id, int user_id, int version, String name, String formula) {
        // Deprecated form that uses externalId 0.
        this(watch_list_id, user_id, 0, version, name, formula);
    }

    /**
     * Constructs watch list with ALIVE status.
     */
    public WatchList(int watch_list_id, int user_id, long externalId, int version, String name, String formula) {
        // Starts with syncVersion 0 and no shared link.
        this(watch_list_id, user_id, externalId, version, name, formula, 0);
    }

    /**
     * Constructs watch list with ALIVE status.
     */
    public WatchList(int watch_list_id, int user_id, long externalId, int version, String name, String formula, int syncVersion) {
        this(watch_list_id, user_id, externalId, version, name, formula, syncVersion, null);
    }

    /**
     * Constructs watch list with ALIVE status and a shared link.
     */
    public WatchList(int watch_list_id, int user_id, long externalId, int version, String name, String formula,
        int syncVersion, String sharedLink)
    {
        // Name and formula are required: NAME_COMPARATOR, toString and getType use them without
        // null checks.
        if (name == null || formula == null)
            throw new NullPointerException();

        this.watch_list_id = watch_list_id;
        this.user_id = user_id;
        this.externalId = externalId;
        this.version = version;
        this.name = name;
        this.formula = formula;
        this.status = Status.ALIVE;
        this.syncVersion = syncVersion;
        // type stays null until the first getType call. replicatedId and updateTime start at 0.
        this.sharedLink = sharedLink;
    }

    /**
     * Constructs watch list from old as status alive
     * @param wl is a source
     */
    public WatchList(WatchList wl) {
        // Carries only id, user, external id, version, name and formula. Status returns to ALIVE,
        // and syncVersion, sharedLink, replicatedId and updateTime return to defaults.
        this(wl.getWatchListId(), wl.getUserId(), wl.getExternalId(), wl.getVersion(), wl.getName(), wl.getFormula());
    }


    public int getWatchListId() {
        return watch_list_id;
    }

    public int getUserId() {
        return user_id;
    }

    public long getExternalId() {
        return externalId;
    }

    /**
     * set external user's id
     *
     * @param external_id the user's id
     */
    public void setExternalId(long external_id) {
        this.externalId = external_id;
    }

    public int getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getFormula() {
        return formula;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public int getReplicatedId() {
        return replicatedId;
    }

    public void setReplicatedId(int replicatedId) {
        this.replicatedId = replicatedId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getSyncVersion() {
        return syncVersion;
    }

    public void setSharedLink(String link) {
        sharedLink = link;
    }

    public String getSharedLink() {
        return sharedLink;
    }

    public void setSyncVersion(int syncVersion) {
        this.syncVersion = syncVersion;
    }

    /**
     * Returns type of this watch list
     *
     * @return type of this watch list
     */
    public Type getType() {
        // Lazily parsed and cached, without synchronization, so concurrent first calls may each
        // parse the formula. A null result is not cached and is parsed again on every call.
        Type type = this.type;
        if (type != null)
            return type;
        this.type = type = FormulaParser.getWatchListType(formula);
        return type;
    }

    public boolean isDeleted() {
        return status == Status.DELETED;
    }

    public boolean isSimple() {
        return getType() == Type.SIMPLE;
    }

    public boolean isComplex() {
        // May trigger formula parsing through getType.
        return COMPLEX_TYPES.contains(getType());
    }

    public String toString() {
        return name;
    }
}
