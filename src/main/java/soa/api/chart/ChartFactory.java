/*
 * Static factory that builds a fresh, unconfigured chart of one kind on each call. It returns the
 * chart typed as IChart, so callers configure it only through that interface. Nothing is cached.
 */
package soa.api.chart;

public class ChartFactory {
	
	public static IChart createArearChart() {
		IChart areaChart = new AreaChart();
		return areaChart;		
	}
	
	public static IChart createBar3DChart() {
		IChart bar3DChart = new Bar3DChart();
		return bar3DChart;
	}
	
	public static IChart createBarChart() {
		IChart barChart = new BarChart();
		return barChart;
	}

	public static IChart createPie3DChart() {
		IChart pie3DChart = new Pie3DChart();
		return pie3DChart;
	}

	public static IChart createPieChart() {
		IChart pieChart = new PieChart();
		return pieChart;
	}
	
	public static IChart createTimeSeriesChart() {
		IChart timeSeriesChart = new TimeSeriesChart();
		return timeSeriesChart;		
	}
	
}
