/*
 * Holds the settings and data of one chart as plain mutable state behind IChart, with setters that
 * return this so calls can be chained. createDataset replaces any held Dataset with a new empty
 * one and returns it, so values added to the returned object show up through getDataset.
 * setDataset swaps in an outside instance instead. Orientation is stored as 0 for horizontal and 1
 * for vertical. This class offers no way to switch the legend, tooltip and URL flags back off once
 * they are set.
 */
package soa.api.chart;

public class AbstractChart implements IChart {
	
	private int chartType = 0;
	private String title = null;
	private String axisLabel = null;
	private String axisValueLabel = null;	
	private int orientation = 0;
	private int width = 0;
	private int height = 0;
	private boolean isLegend = false;
	private boolean isTooltip = false;	
	private boolean isUrls = false;
	private Dataset dataset = null;
	
	@Override
	public Dataset createDataset() {
		// Discards any dataset held before. Calling this after setDataset or after earlier values
		// were added drops that data from this chart.
		dataset = new Dataset();
		return dataset;
	}	
	


	@Override
	public String getAxisLabel() {
		return this.axisLabel;
	}

	@Override
	public String getAxisValueLabel() {
		return this.axisValueLabel;
	}
	
	

	@Override
	public int getChartType() {
		return this.chartType;
	}

	@Override
	public Dataset getDataset() {
		return this.dataset;
	}

	@Override
	public int getHeight() {
		return this.height;
	}

	@Override
	public boolean getLegend() {
		return this.isLegend;
	}
	


	@Override
	public int getOrientation() {
		return this.orientation;
	}

	@Override
	public String getTitle() {
		return this.title;
	}
	
	@Override
	public boolean getTooltips() {
		return this.isTooltip;
	}

	@Override
	public boolean getUrls() {
		return this.isUrls;
	}
	

	@Override
	public int getWidth() {
		return this.width;
	}

	@Override
	public IChart setAxisLabel(String lable) {
		this.axisLabel = lable;
		return this;
	}

	@Override
	public IChart setAxisValueLabel(String label) {
		this.axisValueLabel = label;
		return this;
	}
	
	

	public void setChartType(int chartType) {
		this.chartType = chartType;
	}

	@Override
	public IChart setDataset(Dataset dataset) {
		this.dataset = dataset;
		return this;
	}	
	
	@Override
	public IChart setHorizontalOrientation() {
		// 0 is also the field's initial value, so a chart is horizontal until
		// setVerticalOrientation is called.
		this.orientation = 0;
		return this;
	}
	
	
	@Override
	public IChart setLegend() {
		this.isLegend = true;
		return this;
	}

	@Override
	public IChart setSize(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	@Override
	public IChart setTitle(String title) {
		this.title = title;
		return this;
	}
	


	@Override
	public IChart setTooltips() {
		this.isTooltip = true;
		return this;
	}

	@Override
	public IChart setUrls() {
		this.isUrls = true;
		return this;
	}

	@Override
	public IChart setVerticalOrientation() {
		this.orientation = 1;
		return this;
	}
}
