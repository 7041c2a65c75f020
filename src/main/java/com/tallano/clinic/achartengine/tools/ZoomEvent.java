package com.tallano.clinic.achartengine.tools;

public class ZoomEvent {
  /** In or out event. */
  private boolean mZoomIn;
  /** The zoom rate. */
  private float mZoomRate;

  /**
   * Holds whether this was a zoom in and the rate applied; both are fixed once built.
   */
  public ZoomEvent(boolean in, float rate) {
    mZoomIn = in;
    mZoomRate = rate;
  }

  public boolean isZoomIn() {
    return mZoomIn;
  }

  public float getZoomRate() {
    return mZoomRate;
  }
}
