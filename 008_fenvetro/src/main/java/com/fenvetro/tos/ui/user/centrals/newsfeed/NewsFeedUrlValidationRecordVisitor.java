/*
 * Collects URL validation results from visited news-feed records into a list that callers read
 * through getResults. For each record, the result ordinal, the account name, the optional image
 * bytes and the cursor's decoded symbol are combined into a UrlValidationInfo. A record whose
 * image is not a byte array, or whose ordinal is out of range, is logged and skipped.
 */
package com.fenvetro.tos.ui.user.centrals.newsfeed;

import com.fenvetro.logging.DynamicLogging;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.newsfeed.UrlValidationInfo;
import com.fenvetro.tos.newsfeed.UrlValidationStatus;
import com.fenvetro.tos.qdext.records.NewsFeedUrlValidationRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsFeedUrlValidationRecordVisitor extends RecordVisitor {
    private static final DynamicLogging log = DynamicLogging.getLogger(NewsFeedUrlValidationRecordVisitor.class);

    /**
     * Grows as records are visited; one visitor accumulates results across every record it is
     * shown.
     */
    private final List<UrlValidationInfo> results = new ArrayList<>(1);

    public NewsFeedUrlValidationRecordVisitor() {
    }

    @Override
    public void visitNewsFeedUrlValidationRecord(NewsFeedUrlValidationRecord rec, RecordCursor cur) {
        int resultOrdinal = rec.getResult(cur);
        String accountName = rec.getAccountName(cur);
        Object image = rec.getImage(cur);
        if (image != null && !(image instanceof byte[])) {
            log.warn("Unexpected image type: %s", image.getClass().getName());
            return;
        }

        // Bounds check keeps values()[resultOrdinal] from throwing; for example, ordinal -1 or one
        // equal to the enum size is logged instead.
        if (resultOrdinal >= 0 && resultOrdinal < UrlValidationStatus.values().length) {
            UrlValidationStatus status = UrlValidationStatus.values()[resultOrdinal];
            // Only two messages exist: OK maps to "OK" and every other status to "Unreachable
            // URL".
            String message = (status == UrlValidationStatus.OK) ? "OK" : "Unreachable URL";
            UrlValidationInfo result = new UrlValidationInfo(cur.getDecodedSymbol(), status, message, (byte[])image, accountName);
            results.add(result);
        } else {
            log.warn("Unexpected result is received: %d", resultOrdinal);
        }
    }

    public List<UrlValidationInfo> getResults() {
        // Read-only view, so results added by later visits still show through it.
        return Collections.unmodifiableList(results);
    }
}
