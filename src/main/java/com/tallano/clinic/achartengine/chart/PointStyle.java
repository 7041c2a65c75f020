package com.tallano.clinic.achartengine.chart;

/**
 * The marks drawn at the points of a line chart.
 */
public enum PointStyle {
  /**
   * XYSeriesRenderer uses POINT unless another style is set.
   */
  CIRCLE, DIAMOND, POINT, SQUARE, TRIANGLE
}
