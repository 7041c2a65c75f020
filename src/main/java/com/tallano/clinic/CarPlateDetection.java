/*
 * Declares a native call that takes image pixels, width, height and a path and returns a string.
 */
package com.tallano.clinic;

public class CarPlateDetection {
    public native static String ImageProc(int[] pixels, int width, int height,String path);
}
