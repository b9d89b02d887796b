/*
 * Chart description whose type is fixed to BAR_3D_CHART on construction.
 */
package soa.api.chart;

public class Bar3DChart extends AbstractChart {

	public Bar3DChart() {
		setChartType(BAR_3D_CHART);
	}
}
