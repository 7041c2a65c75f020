/*
 * Draws the current value of one Command, looked up by code in CommandManager.COMMANDS, as a
 * single line of text in the dynamic font, without using the TextView's own text. Each onDraw
 * picks the metric value or an imperial one from the "key_mus" preference, colours it from the red
 * and yellow ranges in CommandManager.COMMANDRYGS, then sleeps refresh milliseconds and calls
 * invalidate, so the view redraws continuously. setCode must run before the first draw, since
 * onDraw reads item without a null check.
 */
package com.tallano.clinic.view;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tallano.clinic.Command;
import com.tallano.clinic.CommandManager;

public class MyTextView extends TextView {

    /**
     * Milliseconds to sleep at the end of every onDraw before requesting the next frame.
     */
    private int refresh = 5;
    private String code = null;
    private Command item = null;
    private Paint speedTextPaint;
    
    {
    	// Runs after the TextView super constructor, so getContext() is usable here. Sizes are
    	// fractions of the view width because onDraw scales the canvas by getWidth(): 0.07 at
    	// width 500 is 35 px.
    	speedTextPaint = new Paint();
        speedTextPaint.setColor(Color.WHITE);
        speedTextPaint.setAntiAlias(true);
        speedTextPaint.setTypeface(Fonts.getFontDynamic(getContext()));
        speedTextPaint.setTextAlign(Align.CENTER);
        speedTextPaint.setTextSize(0.07f);
        speedTextPaint.setLinearText(true);
        speedTextPaint.setShadowLayer(0.02f, 0, 0, 0x80FFFFFF);
    }

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setRefresh(int interval) {
        this.refresh = interval;
    }

    /**
     * Keeps the code for the range lookup in onDraw; an unknown code leaves item null.
     */
    public void setCode(String code) {
        this.code = code;
        item = CommandManager.COMMANDS.get(code);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // With the canvas scaled by the width, the text anchor (0.11, 0.11) on a 500 px view lands
        // at (55, 55) px.
        final float scale = getWidth();
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);
        String formatData = item.f;
        
        String mus = PreferenceManager
                .getDefaultSharedPreferences(getContext()).getString("key_mus",
                        "Metric");
        if (mus != null && formatData != null && mus.length() > 0 && formatData.length() > 0 && !formatData.equals("--")) {
        	int resultUnitId = item.resultUnit;
    		int aeUnit = Command.METRIC2AE.get(resultUnitId);
    		
            // Only units mapped to an id of 100 or more have imperial values: "US" shows a,
            // "British" shows e, and any other setting keeps the metric f.
            if (aeUnit >= 100 && (mus.equals("US") || mus.equals("British"))) {
            	if (mus.equals("US")) {
            		formatData = item.a;
            	} else {
            		formatData = item.e;
            	}
            }
            
	        // Range limits are percentages of max - min, counted from min. With min -40, max 215
	        // and red_max 80, the red upper bound is 164.
	        ContentValues ranges = CommandManager.COMMANDRYGS.get(code);

	        if (ranges != null) {
	    		String min = ranges.getAsString("min");
	    		String max = ranges.getAsString("max");
	    		String redMin = ranges.getAsString("red_min");
	    		String yellowMin = ranges.getAsString("yellow_min");
	    		String yellowMax = ranges.getAsString("yellow_max");
	    		String redMax = ranges.getAsString("red_max");
	    		
	    		try {
	    			if (min != null && min.length() > 0 && max != null && max.length() > 0) {
		    			// Any non-numeric bound makes parseDouble throw, which the catch below
		    			// turns into white text.
		    			Double span = Double.parseDouble(max) - Double.parseDouble(min);
		    			Double dRedMin = null, dYellowMin = null, dYellowMax = null, dRedMax = null;
		    			
		    			if (redMin != null && redMin.length() > 0) {
		    				dRedMin = Double.parseDouble(min) + Double.parseDouble(redMin) * span / 100;
		    			}
		    			
		    			if (yellowMin != null && yellowMin.length() > 0) {
		    				dYellowMin = Double.parseDouble(min) + Double.parseDouble(yellowMin) * span / 100;
		    			}
		    			
		    			if (yellowMax != null && yellowMax.length() > 0) {
		    				dYellowMax = Double.parseDouble(min) + Double.parseDouble(yellowMax) * span / 100;
		    			}
		    			
		    			if (redMax != null && redMax.length() > 0) {
		    				dRedMax = Double.parseDouble(min) + Double.parseDouble(redMax) * span / 100;
		    			}
		    			
		    			if (formatData != null) {
		    				// The bands are metric, so the metric value is compared, whatever the
		    				// unit shown.
		    				Double formatValue = Double.parseDouble(item.f);
		    				
		    				// Outside the red bounds the text is red, in a band between red and
		    				// yellow it is yellow, and otherwise (inside the yellow bounds, or with
		    				// no bands) it is white.
		    				if (dRedMin != null && dRedMax != null && (formatValue < dRedMin || formatValue > dRedMax)) {
		    					speedTextPaint.setColor(Color.RED);
		    				} else if (dRedMin != null && dRedMax != null && dYellowMin != null && dYellowMax != null &&
		    						(dRedMin <= formatValue && formatValue <= dYellowMin || dYellowMax <= formatValue && formatValue <= dRedMax)) {
		    					speedTextPaint.setColor(Color.YELLOW);
		    				} else {
		    					speedTextPaint.setColor(Color.WHITE);
		    				}
		    			}
	    			}
	    		} catch (Exception e) {
	    			speedTextPaint.setColor(Color.WHITE);
	    		}
	    	}
	        
	        // When the code has no range entry, the paint keeps whatever colour an earlier frame
	        // set.
	        canvas.drawText(formatData, 0.11f, 0.11f, speedTextPaint);
        }
        canvas.restore();
        // Sleeping on the drawing thread and then invalidating makes each frame schedule the next
        // one.
        try {
			Thread.sleep(refresh);
		} catch (InterruptedException e) {
		}
        
        invalidate();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always 500 by 65 px, whatever the parent offers.
        setMeasuredDimension(500,65);
    }
}
