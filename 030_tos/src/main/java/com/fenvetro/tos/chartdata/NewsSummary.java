package com.fenvetro.tos.chartdata;

import com.fenvetro.io.IOUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static java.util.Comparator.comparingLong;
import static java.util.Objects.requireNonNull;

/**
 * News article summary containing only basic article information.
 * <p>Instances of this class are externalizable.
 */
public final class NewsSummary implements Externalizable, Comparable<NewsSummary> {
    /**
     * Changing this value breaks Java deserialization of instances serialized earlier.
     */
    private static final long serialVersionUID = -6829663972334069619L;

    /**
     * Orders by time first, then by code. compareTo returns 0 only when both match, whereas equals
     * and hashCode look at code alone.
     */
    private static final Comparator<NewsSummary> COMPARATOR = comparingLong(NewsSummary::getTime)
        .thenComparing(NewsSummary::getCode);

    /**The maximum length of article title*/
    public static final int MAX_TITLE_LENGTH = 32700;
    /**The maximum length of keyword*/
    public static final int MAX_KEYWORD_LENGTH = 40;

    /**The undefined value for ID*/
    public static final int ID_UNDEFINED = 0;

    /**
     * Stays ID_UNDEFINED unless one of the deprecated constructors or readExternal supplies an id.
     */
    private int id = ID_UNDEFINED;
    private String code;
    private String originalCode;
    private long time;
    private String title;
    private Set<String> symbols;
    private Set<String> keywords;
    private NewsSource source;
    private String link;
    private String thumbnail;

    public NewsSummary() {
    }

    /**
     * Constructs new instance of this class.
     *
     * @param id         The integer <b>id</b> of article. This parameter is only used for reading from older DB,
     *                   new instances will create objects with {@link #ID_UNDEFINED}.
     * @param externalId The external <b>id</b> of article, typically unique string.
     *                   Readers should strive to provide the one in equal versions of articles
     *                   (from same or different sources).
     * @param time       The UNIX timestamp of article.
     * @param title      The title of article.
     * @param symbols    List of symbols this article is relate to.
     * @param keywords   List of keywords associated with the article.
     * @param source     The source from which article was received.
     * @param link       The link to article.
     * @param thumbnail  The link to thumbnail for the article.
     * @deprecated Use {@link #NewsSummary(String, long, String, Set, Set, NewsSource, String, String)} instead.
     * Constructor with <b>id</b> parameter is only used for reading from older DB
     */
    @Deprecated
    public NewsSummary(int id, String externalId, long time, String title, Set<String> symbols,
        Set<String> keywords, NewsSource source, String link, String thumbnail)
    {
        this(id, externalId, null, time, title, symbols, keywords, source, link, thumbnail);
    }

    /**
     * Constructs new instance of this class.
     *
     * @param id         The integer <b>id</b> of article.
     * @param externalId The external <b>id</b> of article, typically unique string.
     *                   Readers should strive to provide the one in equal versions of articles
     *                   (from same or different sources).
     * @param originalCode original external <b>id</b> obtained from the news source. When originalCode does
     *                     not equal to the code, it means that news was received from another news source
     *                     earlier and it is a copy from this news source.
     * @param time       The UNIX timestamp of article.
     * @param title      The title of article.
     * @param symbols    List of symbols this article is relate to.
     * @param keywords   List of keywords related to the article.
     * @param source     The source from which article was received.
     * @param link       The link to article.
     * @param thumbnail  The link to thumbnail for the article.
     * @deprecated Use {@link #NewsSummary(String, String, long, String, Set, Set, NewsSource, String, String)} instead.
     * <b>id</b> parameter is only used for reading from older DB
     */
    @Deprecated
    public NewsSummary(int id, String externalId, String originalCode, long time, String title, Set<String> symbols,
                Set<String> keywords, NewsSource source, String link, String thumbnail)
    {
        this.id = id;
        // code and title are required. The symbol and keyword collections are copied into new
        // HashSets, so duplicates collapse, later caller changes do not show here, and a null
        // collection throws NullPointerException.
        this.code = requireNonNull(externalId);
        this.originalCode = originalCode;
        this.time = time;
        // Titles always pass through removeControlSymbols when constructed. Values read by
        // readExternal are stored as they arrive.
        this.title = NewsSummary.removeControlSymbols(requireNonNull(title));
        this.symbols = new HashSet<>(symbols);
        this.keywords = new HashSet<>(keywords);
        this.source = source;
        this.link = link;
        this.thumbnail = thumbnail;
    }

    /**
     * Constructs new instance of this class.
     *
     * @param externalId   The external <b>id</b> of article, typically unique string.
     *                     Readers should strive to provide the one in equal versions of articles
     *                     (from same or different sources).
     * @param originalCode original external <b>id</b> obtained from the news source. When originalCode does
     *                     not equal to the code, it means that news was received from another news source
     *                     earlier and it is a copy from this news source.
     * @param time         The UNIX timestamp of article.
     * @param title        The title of article.
     * @param symbols      List of symbols this article is relate to.
     * @param keywords     List of keywords related to the article.
     * @param source       The source from which article was received.
     * @param link         The link to article.
     * @param thumbnail    The link to thumbnail for the article.
     */
    public NewsSummary(String externalId, String originalCode, long time, String title, Set<String> symbols,
                       Set<String> keywords, NewsSource source, String link, String thumbnail)
    {
        this.code = requireNonNull(externalId);
        this.originalCode = originalCode;
        this.time = time;
        this.title = NewsSummary.removeControlSymbols(requireNonNull(title));
        this.symbols = new HashSet<>(symbols);
        this.keywords = new HashSet<>(keywords);
        this.source = source;
        this.link = link;
        this.thumbnail = thumbnail;
    }

    /**
     * Constructs a new instance of this class.
     *
     * @param externalId The external <b>id</b> of article, typically unique string.
     *                   Readers should strive to provide the one in equal versions of articles
     *                   (from same or different sources).
     * @param time       The UNIX timestamp of article.
     * @param title      The title of article.
     * @param symbols    List of symbols this article is relate to.
     * @param keywords   List of keywords related to the article.
     * @param source     The source from which article was received.
     * @param link       The link to article.
     * @param thumbnail  The link to thumbnail for the article.
     */
    public NewsSummary(String externalId, long time, String title, Set<String> symbols,
                Set<String> keywords, NewsSource source, String link, String thumbnail)
    {
        this(externalId, null, time, title, symbols, keywords, source, link, thumbnail);
    }

    /**
     * Returns generated unique <b>id</b> of article within the database.
     *
     * @return generated unique <b>id</b> of article within the database
     * @deprecated the integer ID can be removed. Use {@link #getCode()} instead
     */
    @Deprecated
    public int getId() {
        return id;
    }

    /**
     * Returns the  <b>code</b> of article.
     * @return external <b>id</b> of article
     */
    public String getCode() {
        return code;
    }

    /**
     * Returns the original <b>code</b> of article (or null when it is unknown).
     *
     * @return the original external <b>id</b> of article.
     */
    @Nullable
    public String getOriginalCode() {
        return originalCode;
    }

    /**
     * Returns the UNIX timestamp of article.
     * @return the UNIX timestamp of article
     */
    public long getTime() {
        return time;
    }

    /**
     * Returns the title of article.
     * @return the title of article
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the list of symbols this article is related to.
     * <tt>Symbol</tt> is a trading document (ticker, option, future) which price movement had an impact on news.
     *
     * @return the list of symbols this article is related to
     */
    public Set<String> getSymbols() {
        return symbols;
    }

    /**
     * Returns the list of keywords related to the article.
     * <tt>Keyword</tt> is information about the document which was pointed out by author.
     *
     * @return the list of keywords related to the article
     */
    public Set<String> getKeywords() {
        return keywords;
    }

    /**
     * Returns source from which the article was read.
     * @return the source from which the article was read.
     */
    public NewsSource getSource() {
        return source;
    }

    /**
     * Returns the <tt>String</tt> representation of link to article.
     * @return the <tt>String</tt> representation of link to article.
     */
    public String getLink() {
        return link;
    }

    /**
     * Returns the <tt>String</tt> representation of link to thumbnail for the article.
     * @return the <tt>String</tt> representation of link to thumbnail for the article.
     */
    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * @return Human-readable state of this object:
     *    News#{id}/{code}{{time} - {title}}@{source}
     */
    @Override
    public String toString() {
        // The quoted '{' and '}' print literal braces. Argument 2 is formatted twice, once as a
        // short date and once as a long time.
        return MessageFormat.format("News#{0}/{1}'{'{2,date,short} {2,time,long} - {3}'}'@{4}",
            Integer.toString(id), code, new Date(time), title, source);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // This field order is the wire format, and readExternal reads the same fields in the same
        // order. originalCode goes last, after thumbnail. symbols, keywords and source must be
        // non-null here.
        IOUtil.writeCompactInt(out, id);
        IOUtil.writeCharArray(out, code);
        IOUtil.writeCompactLong(out, time);
        IOUtil.writeCharArray(out, title);
        IOUtil.writeCompactInt(out, symbols.size());
        for (String symbol : symbols)
            IOUtil.writeCharArray(out, symbol);
        IOUtil.writeCompactInt(out, keywords.size());
        for (String keyword : keywords)
            IOUtil.writeCharArray(out, keyword);
        // The ordinal ties stored data to the declaration order of NewsSource.
        IOUtil.writeCompactInt(out, source.ordinal());
        IOUtil.writeCharArray(out, link);
        IOUtil.writeCharArray(out, thumbnail);
        IOUtil.writeCharArray(out, originalCode);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException {
        // An instance can be filled only once. Any object built by a public constructor already
        // has code and title set, so only a fresh no-arg instance passes this check.
        if (code != null || title != null)
            throw new IllegalStateException("Already initialized");
        id = IOUtil.readCompactInt(in);
        code = IOUtil.readCharArrayString(in);
        time = IOUtil.readCompactLong(in);
        title = IOUtil.readCharArrayString(in);
        int ss = IOUtil.readCompactInt(in);
        // A count of zero or less yields the shared immutable empty set. Otherwise a mutable
        // HashSet is built, and repeated entries collapse.
        if (ss > 0) {
            symbols = new HashSet<>();
            for (int i = 0; i < ss; i++)
                symbols.add(IOUtil.readCharArrayString(in));
        } else
            symbols = Collections.emptySet();
        int ks = IOUtil.readCompactInt(in);
        if (ks > 0) {
            keywords = new HashSet<>();
            for (int i = 0; i < ks; i++)
                keywords.add(IOUtil.readCharArrayString(in));
        } else
            keywords = Collections.emptySet();
        // An ordinal outside NewsSource.values() throws ArrayIndexOutOfBoundsException instead of
        // IOException.
        source = NewsSource.values()[IOUtil.readCompactInt(in)];
        link = IOUtil.readCharArrayString(in);
        thumbnail = IOUtil.readCharArrayString(in);
        originalCode = IOUtil.readCharArrayString(in);
    }

    /**
     * Builds an instance straight from a stream, in the same format that writeExternal produces.
     */
    public static NewsSummary createNewsSummary(ObjectInput in) throws IOException {
        NewsSummary ns = new NewsSummary();
        ns.readExternal(in);
        return ns;
    }

    /**
     * Replaces every char below space (U+0000 to U+001F) with a space, keeping the length. For
     * example, "A\tB\n" becomes "A B ". DEL and other chars from space upward are kept, and a null
     * title throws NullPointerException.
     */
    public static String removeControlSymbols(String title) {
        char[] t = title.toCharArray();
        for (int i = 0; i < t.length; i++) {
            if (t[i] < ' ')
                t[i] = ' '; // replace control symbol with space
        }
        return new String(t);
    }

    /**
     * Hashes only code, consistent with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(code);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }

        return Objects.equals(((NewsSummary) obj).code, code);
    }

    @Override
    public int compareTo(@NotNull NewsSummary news) {
        return COMPARATOR.compare(this, news);
    }
}
