/*
 * Stores a titled list of (x, y) points in the order they were added. Each point is a two-element
 * array with x at index 0 and y at index 1. The point methods lock on the series, so adds and
 * reads from different threads don't interleave.
 */
package com.tallano.clinic.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named series of (x, y) points.
 */
public class XYSeries {
  private final String mTitle;
  private final List<double[]> mPoints = new ArrayList<double[]>();

  public XYSeries(String title) {
    mTitle = title;
  }

  public String getTitle() {
    return mTitle;
  }

  public synchronized void add(double x, double y) {
    mPoints.add(new double[] { x, y });
  }

  public synchronized int getItemCount() {
    return mPoints.size();
  }

  public synchronized double getX(int index) {
    return mPoints.get(index)[0];
  }

  public synchronized double getY(int index) {
    return mPoints.get(index)[1];
  }
}
