package com.tallano.clinic.achartengine.renderer;

import android.graphics.Color;

import com.tallano.clinic.achartengine.chart.PointStyle;

/**
 * How one series is drawn: its colour, point marks and value labels.
 */
public class XYSeriesRenderer {
  /**
   * Defaults: a blue series with plain, unfilled POINT marks and no value labels.
   */
  private int mColor = Color.BLUE;
  private PointStyle mPointStyle = PointStyle.POINT;
  private boolean mFillPoints;
  private boolean mDisplayChartValues;
  /**
   * Unless set, value labels stand at least 100 pixels apart.
   */
  private int mDisplayChartValuesDistance = 100;

  public int getColor() {
    return mColor;
  }

  public void setColor(int color) {
    mColor = color;
  }

  public PointStyle getPointStyle() {
    return mPointStyle;
  }

  public void setPointStyle(PointStyle style) {
    mPointStyle = style;
  }

  public boolean isFillPoints() {
    return mFillPoints;
  }

  public void setFillPoints(boolean fill) {
    mFillPoints = fill;
  }

  public boolean isDisplayChartValues() {
    return mDisplayChartValues;
  }

  public void setDisplayChartValues(boolean display) {
    mDisplayChartValues = display;
  }

  /** The least distance in pixels between two value labels of the series. */
  public int getDisplayChartValuesDistance() {
    return mDisplayChartValuesDistance;
  }

  public void setDisplayChartValuesDistance(int distance) {
    mDisplayChartValuesDistance = distance;
  }
}
