package com.tallano.clinic.achartengine;

import android.view.MotionEvent;

import com.tallano.clinic.achartengine.tools.PanListener;
import com.tallano.clinic.achartengine.tools.ZoomListener;

/**
 * Receives raw touch events for a chart view and reports pan and zoom changes to registered
 * listeners.
 */
public interface ITouchHandler {
  /**
   * Handles a touch event.
   * 
   * @param event the touch event
   * @return true if the event was handled, false otherwise
   */
  boolean handleTouch(MotionEvent event);

  /**
   * Adds a new zoom listener.
   * 
   * @param listener the zoom listener
   */
  void addZoomListener(ZoomListener listener);

  /**
   * Removes a zoom listener.
   * 
   * @param listener the zoom listener
   */
  void removeZoomListener(ZoomListener listener);

  /**
   * Adds a new pan listener.
   * 
   * @param listener the pan listener
   */
  void addPanListener(PanListener listener);

  /**
   * Removes a pan listener.
   * 
   * @param listener the pan listener
   */
  void removePanListener(PanListener listener);

}
