/*
 * Describes a chart. Each setter returns the chart so calls can chain, and getChartType answers
 * one of the six type codes.
 */
package soa.api.chart;

/**
 * A chart description: its type, texts, size, options and the dataset it draws.
 */
public interface IChart {

	/**
	 * Type codes 1 to 6; each shown chart class passes one of them to setChartType in its
	 * constructor.
	 */
	int AREA_CHART = 1;
	int BAR_3D_CHART = 2;
	int BAR_CHART = 3;
	int PIE_3D_CHART = 4;
	int PIE_CHART = 5;
	int TIME_SERIES_CHART = 6;

	Dataset createDataset();

	String getAxisLabel();

	String getAxisValueLabel();

	int getChartType();

	Dataset getDataset();

	int getHeight();

	boolean getLegend();

	int getOrientation();

	String getTitle();

	boolean getTooltips();

	boolean getUrls();

	int getWidth();

	IChart setAxisLabel(String label);

	IChart setAxisValueLabel(String label);

	IChart setDataset(Dataset dataset);

	IChart setHorizontalOrientation();

	IChart setLegend();

	IChart setSize(int width, int height);

	IChart setTitle(String title);

	IChart setTooltips();

	IChart setUrls();

	IChart setVerticalOrientation();
}
