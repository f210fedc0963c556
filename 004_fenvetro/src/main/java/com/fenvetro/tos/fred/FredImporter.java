/*
 * Reloads category and instrument data from one input file into the backend. importFile first
 * erases the stored categories, then streams the file through FredIpfParser. Each accepted
 * instrument is passed straight to checkInstrument, and categories are buffered and stored in
 * batches of CATEGORIES_BATCH_SIZE, with the leftover batch stored after parsing ends. Unless
 * filterDisabled is set, instruments whose description contains FORBIDDEN_INSTRUMENT are dropped.
 * A failing instrument or full batch is logged and skipped, so the import carries on.
 */
package com.fenvetro.tos.fred;

import com.fenvetro.logging.DynamicLogging;
import com.fenvetro.tos.accounts.BackendInstrumentManagementInterface;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.fred.MutableFredCategory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FredImporter {

	private static final DynamicLogging log = DynamicLogging.getLogger(FredImporter.class);
	private static final int CATEGORIES_BATCH_SIZE = 100;
	private static final String FORBIDDEN_INSTRUMENT = "BofA ";

	private final File inputFile;
	private final boolean filterDisabled;

	public FredImporter(File inputFile, boolean filterDisabled) {
		this.inputFile = inputFile;
		this.filterDisabled = filterDisabled;
	}

    private static void storeCategory(BackendInstrumentManagementInterface securitiesBean, List<MutableFredCategory> categories, MutableFredCategory category) {
        // Root categories are never buffered, but the size check below still runs on every call.
        if (!category.isRoot()) {
            categories.add(category);
        }
        // An equality test is enough, because the list is cleared after every flush and grows by
        // at most one per call.
        if (categories.size() == CATEGORIES_BATCH_SIZE) {
            try {
                securitiesBean.storeFredCategories(categories);
            } catch (Exception e) {
                log.warn("Cannot import categories", e);
            } finally {
                // Clearing in finally drops a batch that failed to store; it is not retried.
                categories.clear();
            }
        }
    }

    private static void storeInstrument(BackendInstrumentManagementInterface securitiesBean, Instrument instrument) {
        try {
            // Failures are only logged, so one bad instrument does not stop the import.
            securitiesBean.checkInstrument(instrument);
        } catch (Exception e) {
            log.warn("Cannot import instrument", e);
        }
    }

    public static boolean isValidInput(File file) {
		// True for any existing path that is not a directory; readability is not checked.
		return file.exists() && !file.isDirectory();
	}

	public String getAbsolutePath() {
		return inputFile.getAbsolutePath();
	}

    public void importFile(BackendInstrumentManagementInterface securitiesBean) throws Exception {
        //erase old FRED data
        securitiesBean.clearFredCategories();

        List<MutableFredCategory> categories = new ArrayList<>(CATEGORIES_BATCH_SIZE);
        // try-with-resources closes the parser, which closes the CSV reader and the file stream
        // beneath it.
        try (FredIpfParser parser = new FredIpfParser(new InputStreamReader(new BufferedInputStream(new FileInputStream(inputFile)), StandardCharsets.UTF_8),
                instrument -> storeInstrument(securitiesBean, instrument),
                instrument -> filterDisabled || !instrument.getDescription().contains(FORBIDDEN_INSTRUMENT),
                category -> storeCategory(securitiesBean, categories, category))) {
            parser.process();
            // Stores the final partial batch, which may be empty; unlike a batch flush, an
            // exception here propagates out of importFile.
            securitiesBean.storeFredCategories(categories);
        }
    }

}
