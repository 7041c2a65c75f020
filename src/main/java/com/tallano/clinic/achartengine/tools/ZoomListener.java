package com.tallano.clinic.achartengine.tools;

/**
 * Notified when a zoom step is applied and when the zoom returns to its original bounds.
 */
public interface ZoomListener {
  /**
   * Zoom was applied.
   * 
   * @param e the event
   */
  void zoomApplied(ZoomEvent e);
  /**
   * Called when the chart is zoomed to the original bounds (i.e. reset zoom).
   */
  void zoomReset();
}
