package com.fenvetro.tos.chartdata;

import com.fenvetro.io.IOUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Personalized news digest for rule
 */
public class PersonalizedNewsDigest implements Externalizable {
    /**
     * Changing this value breaks deserialization of digests serialized earlier.
     */
    private static final long serialVersionUID = -3010139805311992833L;
    /**The <b>id</b> of the rule that caused these news.*/
    private int digestId;
    /**Digest creation time*/
    private long digestTime;
    /**Articles for a given rule. The resultant structure is flat list of articles*/
    private List<PersonalizedNewsArticle> articles;

    /**
     * Creates new instance of {@link PersonalizedNewsDigest} with specified digest id and list of articles.
     *
     * @param digestId   The the <b>id</b> of the rule that caused these news.
     * @param digestTime Digest creation time
     * @param articles   Articles for a given rule. The resultant structure is flat list of articles.
     */
    public PersonalizedNewsDigest(int digestId, long digestTime, List<PersonalizedNewsArticle> articles) {
        this.digestId = digestId;
        this.digestTime = digestTime;
        // The list is kept as given, not copied. It must be non-null by the time writeExternal
        // runs.
        this.articles = articles;
    }

    /**
     * Creates new instance of {@link PersonalizedNewsDigest} without specified parameters
     */
    public PersonalizedNewsDigest() {
        // required for deserialization by reflection
    }

    /**
     * Returns The the <b>id</b> of the rule for which these news are found.
     *
     * @return the the <b>id</b> of the rule for which these news are found
     */
    public int getDigestId() {
        return digestId;
    }

    /**
     * Returns digest creation time.
     *
     * @return digest creation time
     */
    public long getDigestTime() {
        return digestTime;
    }

    /**
     * Returns the list of articles for a given rule. The resultant structure is flat list of articles.
     *
     * @return the list of articles for a given rule. The resultant structure is flat list of articles
     */
    public List<PersonalizedNewsArticle> getArticles() {
        return articles;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        IOUtil.writeCompactInt(out, digestId);
        IOUtil.writeCompactLong(out, digestTime);
        // Articles are written inline with no per-article length, so the format here depends on
        // PersonalizedNewsArticle.writeExternal and readExternal staying in step.
        IOUtil.writeCompactInt(out, articles.size());
        for (PersonalizedNewsArticle article : articles) {
            article.writeExternal(out);
        }
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException {
        digestId = IOUtil.readCompactInt(in);
        digestTime = IOUtil.readCompactLong(in);
        // A count of zero or less yields an immutable empty list, which cannot be appended to
        // through getArticles.
        int ss = IOUtil.readCompactInt(in);
        if (ss > 0) {
            articles = new ArrayList<>();
            for (int i = 0; i < ss; i++) {
                // Each entry is read into a fresh article, in the order written.
                PersonalizedNewsArticle article = new PersonalizedNewsArticle();
                article.readExternal(in);
                articles.add(article);
            }
        } else {
            articles = Collections.emptyList();
        }
    }
}
