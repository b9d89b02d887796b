/*
 * Chart description whose type is fixed to AREA_CHART on construction.
 */
package soa.api.chart;

public class AreaChart extends AbstractChart {

	public AreaChart() {
		setChartType(AREA_CHART);
	}
}
