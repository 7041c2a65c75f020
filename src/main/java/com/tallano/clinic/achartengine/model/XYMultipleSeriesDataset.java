package com.tallano.clinic.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series of one chart, in the order of their renderers.
 */
public class XYMultipleSeriesDataset {
  /**
   * Index i here pairs with renderer i in XYMultipleSeriesRenderer, so series and renderers must
   * be added in the same order.
   */
  private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

  public void addSeries(XYSeries series) {
    mSeries.add(series);
  }

  public int getSeriesCount() {
    return mSeries.size();
  }

  /**
   * Throws IndexOutOfBoundsException for an index outside 0..getSeriesCount()-1.
   */
  public XYSeries getSeriesAt(int index) {
    return mSeries.get(index);
  }
}
