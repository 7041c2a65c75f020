package com.tallano.clinic.achartengine.tools;

/**
 * Notified after a chart has been panned.
 */
public interface PanListener {
  /**
   * The pan was applied.
   */
  void panApplied();
}
