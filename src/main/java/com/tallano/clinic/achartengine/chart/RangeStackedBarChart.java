/*
 * Range bar chart that draws its bars in stacked mode and reports its chart type as
 * "RangeStackedBar".
 */
package com.tallano.clinic.achartengine.chart;

public class RangeStackedBarChart extends RangeBarChart {
  public static final String TYPE = "RangeStackedBar";
  private static final long serialVersionUID = -8634123261331636072L;
  
  RangeStackedBarChart() {
    super(BarChart.Type.STACKED);
  }

  @Override
  public String getChartType() {
    return TYPE;
  }

}
