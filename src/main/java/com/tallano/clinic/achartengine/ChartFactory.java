package com.tallano.clinic.achartengine;

import android.content.Context;

import com.tallano.clinic.achartengine.model.XYMultipleSeriesDataset;
import com.tallano.clinic.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Builds chart views.
 */
public class ChartFactory {

  /**
   * A line chart that follows the live values of the given commands: series i takes the value of
   * items[i] in the unit system mus ("Metric", "US" or "British").
   */
  public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
      XYMultipleSeriesRenderer renderer, String[] items, String mus) {
    return new GraphicalView(context, dataset, renderer, items, mus);
  }
}
