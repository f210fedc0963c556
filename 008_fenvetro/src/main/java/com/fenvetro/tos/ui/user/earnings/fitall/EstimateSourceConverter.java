/*
 * Converts in both directions between EstimationSource values and chart EstimateDataSource
 * objects. The lazily created single instance builds one data source for each EstimationSource
 * constant up front. It keeps both directions in read-only maps, so a given source always maps to
 * the same data source object.
 */
package com.fenvetro.tos.ui.user.earnings.fitall;

import com.fenvetro.tos.earnings.EstimationSource;
import com.fenvetro.tos.ui.user.earnings.EarningsUINames;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateDataSource;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class EstimateSourceConverter {

	private static EstimateSourceConverter instance;

	private final Map<EstimateDataSource, EstimationSource> dataSourceToSource;
	private final Map<EstimationSource, EstimateDataSource> sourceToDataSource;

	private EstimateSourceConverter() {
		Map<EstimateDataSource, EstimationSource> dataSourceToSource = new HashMap<EstimateDataSource, EstimationSource>();
		Map<EstimationSource, EstimateDataSource> sourceToDataSource = new EnumMap<EstimationSource, EstimateDataSource>(EstimationSource.class);
		// Each constant gets exactly one data source, and both maps are filled with the same pair
		// in the same pass.
		for (EstimationSource source : EstimationSource.values()) {
			EstimateDataSource dataSource = createEstimateDataSource(source);
			dataSourceToSource.put(dataSource, source);
			sourceToDataSource.put(source, dataSource);
		}
		this.dataSourceToSource = Collections.unmodifiableMap(dataSourceToSource);
		this.sourceToDataSource = Collections.unmodifiableMap(sourceToDataSource);
	}

	public static EstimateSourceConverter getInstance() {
		if (instance == null) {
			instance = new EstimateSourceConverter();
		}
		return instance;
	}

	private static EstimateDataSource createEstimateDataSource(EstimationSource estimationSource) {
		// The short UI name is used for both label arguments; RELEASE is typed ACTUAL and every
		// other source ESTIMATED.
		return new EstimateDataSource(
			EarningsUINames.getUiShortName(estimationSource),
			EarningsUINames.getUiShortName(estimationSource),
			estimationSource == EstimationSource.RELEASE ? EstimateDataSource.SourceType.ACTUAL : EstimateDataSource.SourceType.ESTIMATED
		);
	}

	public EstimateDataSource toEstimateDataSource(EstimationSource estimationSource) {
		return sourceToDataSource.get(estimationSource);
	}

	/**
	 * The lookup goes through a hash map, so a data source matches only if EstimateDataSource
	 * equality finds it among the ones built here; otherwise the result is null.
	 */
	public EstimationSource toEstimationSource(EstimateDataSource estimateDataSource) {
		return dataSourceToSource.get(estimateDataSource);
	}
}
