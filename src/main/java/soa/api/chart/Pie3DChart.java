/*
 * Chart description whose type is fixed to PIE_3D_CHART on construction.
 */
package soa.api.chart;

public class Pie3DChart extends AbstractChart {

	public Pie3DChart() {
		setChartType(PIE_3D_CHART);
	}
}
