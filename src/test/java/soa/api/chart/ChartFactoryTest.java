/*
 * Checks the chart factory and the fluent chart API. Each of the six factory methods must give its
 * own chart type and a fresh object, and the setters and dataset builder must return their
 * receiver so that calls chain on one instance.
 */
package soa.api.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ChartFactoryTest {

    @Test
    public void eachChartHasItsOwnTypeAndChainsItsSettings() {
        IChart[] charts = {ChartFactory.createArearChart(), ChartFactory.createBar3DChart(),
                ChartFactory.createBarChart(), ChartFactory.createPie3DChart(),
                ChartFactory.createPieChart(), ChartFactory.createTimeSeriesChart()};
        Set<Integer> types = new HashSet<>();
        for (IChart chart : charts) {
            types.add(chart.getChartType());
        }
        // The set matches the array length only if no two factory methods share a chart type,
        // because a duplicate type would shrink the set.
        assertEquals(charts.length, types.size());
        assertNotSame(ChartFactory.createPieChart(), ChartFactory.createPieChart());

        IChart chart = ChartFactory.createBarChart();
        assertSame(chart, chart.setTitle("Visits").setSize(640, 480).setVerticalOrientation().setLegend());
        // The two-argument addValue leaves the row key null, while the three-argument form sets
        // it, as the last two asserts show.
        Dataset dataset = chart.createDataset().addValue(3, "mon").addValue(5, "visits", "tue");
        assertSame(dataset, chart.getDataset());
        assertEquals(1, chart.getOrientation());
        assertEquals(480, chart.getHeight());
        assertEquals("mon", dataset.getValues().get(0).getColumnKey());
        assertEquals(null, dataset.getValues().get(0).getRowKey());
        assertEquals("visits", dataset.getValues().get(1).getRowKey());
    }
}
