package com.fenvetro.tos.chartdata;

import com.fenvetro.io.IOUtil;
import com.fenvetro.util.WideDecimal;

import java.io.DataInput;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Description of personalized news article.
 */
public class PersonalizedNewsArticle implements Serializable {
    private static final long serialVersionUID = 2851018731780459157L;
    /**Generated unique <b>id</b> of article within the database.*/
    @Deprecated
    private int newsId;
    /**The external <b>code</b> of article, typically unique string.*/
    private String newsCode;
    /**The UNIX timestamp of article.*/
    private long time;
    /**The title of article.*/
    private String title;
    /**List of symbols this article is related to.*/
    private Set<String> symbols;
    /**The source from which article was received.*/
    private NewsSource source;
    /**Cluster it belongs to.*/
    private int clusterId;
    /**The relevance of article for a given set of symbols and key words for this digest.*/
    private double relevance;
    /**Reserved.*/
    private String hasBreach;
    /**Reserved.*/
    private double breachValue;

    /**
     * Constructs new instance of this class.
     */
    public PersonalizedNewsArticle() {}

    /**
     * Constructs new instance of this class.
     */
    public PersonalizedNewsArticle(int newsId, String newsCode, long time, String title, Set<String> symbols,
                                   NewsSource source, int clusterId, double relevance, String hasBreach, double breachValue)
    {
        this.newsId = newsId;
        this.newsCode = newsCode;
        this.time = time;
        this.title = title;
        // The symbol set is stored as given, not copied.
        this.symbols = symbols;
        this.source = source;
        this.clusterId = clusterId;
        this.relevance = relevance;
        this.hasBreach = hasBreach;
        this.breachValue = breachValue;
    }

    /**
     * Returns generated unique <b>id</b> of article within the database.
     *
     * @return generated unique <b>id</b> of article within the database
     * @deprecated integer <b>id</b> should be removed, use {@link #getNewsCode()} instead
     */
    @Deprecated
    public int getNewsId() {
        return newsId;
    }

    /**
     * Returns the news <b>code</b>.
     *
     * @return news <b>code</b>
     */
    public String getNewsCode() {
        return newsCode;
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
     * <p><tt>Symbol</tt> is a trading document (ticker, option, future) which price movement had an impact on news.
     *
     * @return the list of symbols this article is related to
     */
    public Set<String> getSymbols() {
        return symbols;
    }

    /**
     * Returns source from which the article was read.
     * @return the source from which the article was read.
     */
    public NewsSource getSource() {
        return source;
    }

    /**
     * Returns the news cluster id.
     * @return news cluster id.
     */
    public int getClusterId() {
        return clusterId;
    }

    /**
     * Returns the relevance of article for a given set of symbols and key words for this digest.
     *
     * @return the relevance of article for a given set of symbols and key words for this digest
     */
    public double getRelevance() {
        return relevance;
    }

    /**
     * Returns Reserved.
     *
     * @return Reserved
     */
    public String getHasBreach() {
        return hasBreach;
    }

    /**
     * Returns Reserved.
     *
     * @return Reserved
     */
    public double getBreachValue() {
        return breachValue;
    }

    /**
     * The field order must match readExternal exactly, because PersonalizedNewsDigest writes
     * articles back to back with no length prefix. symbols and source must be non-null.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        IOUtil.writeCompactInt(out, newsId);
        IOUtil.writeCharArray(out, newsCode);
        IOUtil.writeCompactLong(out, time);
        IOUtil.writeCharArray(out, title);
        IOUtil.writeCompactInt(out, symbols.size());
        for (String symbol : symbols) {
            IOUtil.writeCharArray(out, symbol);
        }
        IOUtil.writeCompactInt(out, source.ordinal());
        IOUtil.writeCompactInt(out, clusterId);
        // export as WID
        IOUtil.writeCompactLong(out, WideDecimal.composeWide(relevance));
        IOUtil.writeCharArray(out, hasBreach);
        IOUtil.writeCompactLong(out, WideDecimal.composeWide(breachValue));
    }

    public void readExternal(ObjectInput in) throws IOException {
        newsId = IOUtil.readCompactInt(in);
        newsCode = readString(in);
        time = IOUtil.readCompactLong(in);
        title = readString(in);
        // A count of zero or less yields the shared immutable empty set.
        int ss = IOUtil.readCompactInt(in);
        if (ss > 0) {
            symbols = new HashSet<String>();
            for (int i = 0; i < ss; i++) {
                symbols.add(readString(in));
            }
        } else {
            symbols = Collections.emptySet();
        }
        // Decodes the source by ordinal, so an unknown index throws
        // ArrayIndexOutOfBoundsException.
        source = NewsSource.values()[IOUtil.readCompactInt(in)];
        clusterId = IOUtil.readCompactInt(in);
        // import as WID
        relevance = WideDecimal.toDouble(IOUtil.readCompactLong(in));
        hasBreach = readString(in);
        breachValue = WideDecimal.toDouble(IOUtil.readCompactLong(in));
    }

    /**
     * Maps a null char array to a null string instead of throwing.
     */
    private static String readString(DataInput in) throws IOException {
        char[] chars = IOUtil.readCharArray(in);
        return chars == null ? null : new String(chars);
    }
}
