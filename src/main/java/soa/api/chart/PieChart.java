/*
 * Chart description whose type is fixed to PIE_CHART on construction.
 */
package soa.api.chart;

public class PieChart extends AbstractChart {

	public PieChart() {
		setChartType(PIE_CHART);
	}
}
