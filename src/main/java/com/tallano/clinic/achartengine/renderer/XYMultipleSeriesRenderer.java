/*
 * Holds the drawing settings of one chart as plain fields with accessors, plus a list of
 * per-series renderers read back by index, so the renderer at index i goes with the dataset's
 * series at index i. Values are stored exactly as given, with no range checks, and the defaults
 * below apply until a setter runs.
 */
package com.tallano.clinic.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.List;

/**
 * How a chart is drawn: background, margins, labels, grid, y axis range and one renderer per
 * series. Zoom and pan settings are kept, though the chart view does not zoom or pan.
 */
public class XYMultipleSeriesRenderer {
  /**
   * Renderers in the order added; getSeriesRendererAt throws IndexOutOfBoundsException for an
   * index that has not been added yet.
   */
  private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
  private boolean mApplyBackgroundColor;
  private int mBackgroundColor = Color.BLACK;
  private float mAxisTitleTextSize = 12;
  private float mChartTitleTextSize = 15;
  private float mLabelsTextSize = 10;
  private float mLegendTextSize = 12;
  /** top, left, bottom, right */
  private int[] mMargins = new int[] { 20, 30, 10, 20 };
  private boolean mZoomButtonsVisible;
  private float mPointSize = 3;
  private int mXLabels = 5;
  private int mYLabels = 5;
  private boolean mShowGrid;
  private Align mXLabelsAlign = Align.CENTER;
  private Align mYLabelsAlign = Align.CENTER;
  private float mYLabelsPadding;
  /**
   * Both limit arrays stay null until set and are kept as the caller's own arrays.
   */
  private double[] mPanLimits;
  private double[] mZoomLimits;
  /**
   * The y range defaults to 0 to 100; min and max are set separately, so a caller setting both
   * must keep min below max itself.
   */
  private double mYAxisMin = 0;
  private double mYAxisMax = 100;

  /**
   * Call order matters: the nth call supplies the renderer for the nth series.
   */
  public void addSeriesRenderer(XYSeriesRenderer renderer) {
    mRenderers.add(renderer);
  }

  public XYSeriesRenderer getSeriesRendererAt(int index) {
    return mRenderers.get(index);
  }

  public boolean isApplyBackgroundColor() {
    return mApplyBackgroundColor;
  }

  public void setApplyBackgroundColor(boolean apply) {
    mApplyBackgroundColor = apply;
  }

  public int getBackgroundColor() {
    return mBackgroundColor;
  }

  public void setBackgroundColor(int color) {
    mBackgroundColor = color;
  }

  public void setAxisTitleTextSize(float size) {
    mAxisTitleTextSize = size;
  }

  public void setChartTitleTextSize(float size) {
    mChartTitleTextSize = size;
  }

  public float getLabelsTextSize() {
    return mLabelsTextSize;
  }

  public void setLabelsTextSize(float size) {
    mLabelsTextSize = size;
  }

  public float getLegendTextSize() {
    return mLegendTextSize;
  }

  public void setLegendTextSize(float size) {
    mLegendTextSize = size;
  }

  /**
   * Returns the array itself, not a copy, so writing into it changes this renderer's margins.
   */
  public int[] getMargins() {
    return mMargins;
  }

  /**
   * Keeps the caller's array, which is read as four entries in top, left, bottom, right order.
   */
  public void setMargins(int[] margins) {
    mMargins = margins;
  }

  public void setZoomButtonsVisible(boolean visible) {
    mZoomButtonsVisible = visible;
  }

  public float getPointSize() {
    return mPointSize;
  }

  public void setPointSize(float size) {
    mPointSize = size;
  }

  public int getXLabels() {
    return mXLabels;
  }

  public void setXLabels(int xLabels) {
    mXLabels = xLabels;
  }

  public int getYLabels() {
    return mYLabels;
  }

  public void setYLabels(int yLabels) {
    mYLabels = yLabels;
  }

  public boolean isShowGrid() {
    return mShowGrid;
  }

  public void setShowGrid(boolean showGrid) {
    mShowGrid = showGrid;
  }

  public Align getXLabelsAlign() {
    return mXLabelsAlign;
  }

  public void setXLabelsAlign(Align align) {
    mXLabelsAlign = align;
  }

  public Align getYLabelsAlign() {
    return mYLabelsAlign;
  }

  public void setYLabelsAlign(Align align) {
    mYLabelsAlign = align;
  }

  public float getYLabelsPadding() {
    return mYLabelsPadding;
  }

  public void setYLabelsPadding(float padding) {
    mYLabelsPadding = padding;
  }

  public void setPanLimits(double[] panLimits) {
    mPanLimits = panLimits;
  }

  public void setZoomLimits(double[] zoomLimits) {
    mZoomLimits = zoomLimits;
  }

  public double getYAxisMin() {
    return mYAxisMin;
  }

  public void setYAxisMin(double min) {
    mYAxisMin = min;
  }

  public double getYAxisMax() {
    return mYAxisMax;
  }

  public void setYAxisMax(double max) {
    mYAxisMax = max;
  }
}
