/*
 * Draws a round gauge for one Command: a 250 degree numbered scale, a needle at the command's
 * value and the value as text. The rim, face, unit label and scale are rendered once into a bitmap
 * in regenerateBackground whenever the size changes; onDraw copies that bitmap and then draws only
 * the needle and text, sleeping refresh milliseconds and invalidating so it redraws continuously.
 * drawFace computes dMin, scale and distance, which drawSpeedScale and drawSpeedHand then read, so
 * the background steps must keep their order. Geometry is a unit square scaled by the view width.
 */
package com.tallano.clinic.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.tallano.clinic.Command;
import com.tallano.clinic.CommandManager;

public class SimpleMeter extends View {

	/**
	 * Geometry constants are fractions of the view width, since every canvas is scaled by
	 * getWidth().
	 */
	private static final float BORDER_MARGIN = 0.02f;
    private static final float RIM_SIZE = 0.15f;
    private static final float RIM_TICK_SHORT = 0.035f;
    private static final float RIM_TICK_LONG = 0.055f;
    private static final float RIM_TICK_TINY = 0.035f;
    
    private RectF allRect;
    private String commandCode = null;
    private Command item = null;
    /**
     * "US" or "British" switch both the unit label and the shown value to imperial; anything else
     * stays metric.
     */
    private String mUnit = "Metric";
    private int refresh = 5;

    private RectF rimRect;
    private Paint rimPaint;
    private Paint rimShadowPaint;

    private Paint scaleTinyTickPaint;
    private Paint scaleShortTickPaint;
    private Paint scaleLongTickPaint;
    private Paint scaleTextPaint;
    private Paint scaleUnitTextPaint;
    private RectF scaleRect;
    
    private Paint speedHandPaint;
    private Path speedHandPath;
    
    private Paint speedTextPaint;
    private Paint speedUnitTextPaint;
    
    /**
     * The paint for the center of the clock
     */
    private Paint facePaint;
    /**
     * The rectangle enclosing the center.
     */
    private RectF faceRect;

    /**
     * A bitmap holding the static parts of the meter: rim, face and scale.
     */
    private Bitmap background;
    
    /**
     * Used to draw the background bitmap
     */
    private Paint backgroundPaint;
    
    /**
     * Last value parsed for the needle; 0 when the text is not a number.
     */
    private double speedHandPosition = 0.0f;

	/**
	 * Label multiplier chosen in drawFace: 1, 10 (X10 caption) or 100 (X100 caption);
	 * drawSpeedHand multiplies distance by it to get back to real units.
	 */
	private int scale = 1;
	/**
	 * Scale limits rounded in drawFace to whole tens.
	 */
	private double dMax = 0.0f;
	private double dMin = 0.0f;
	/**
	 * drawFace stores the span shrunk by the chosen scale, and drawSpeedScale then rewrites it as
	 * the full span covered by the ticks in scaled units.
	 */
	private double distance = 0;
	/**
	 * Number of tick intervals over the 250 degree arc, so 50 gives 5 degrees per tick.
	 */
	private int maxScaleSpeed = 50;
    
    public SimpleMeter(Context context) {
        super(context);

        init();
    }
    
    public SimpleMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init();
    }

    public SimpleMeter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }
    
    public String getCommandCode() {
        return commandCode;
    }

    public void setCommandCode(String code) {
        this.commandCode = code;
        item = CommandManager.COMMANDS.get(commandCode);
    }
    
    public void setRefresh(int interval) {
        this.refresh = interval;
    }
    
    public void setUnit(String unit) {
        this.mUnit = unit;
    }

    /**
     * Ignores the preferences and always resets to 50 ticks.
     */
    public void configure(SharedPreferences sp) {
    	maxScaleSpeed = 50;
    }
    
    private void init() {
        initDrawingTools();
    }

    private void initDrawingTools() {
        // The full unit square, used for the arc at the bottom of the rim
    	allRect = new RectF(0, 0, 1, 1);
        rimRect = new RectF(BORDER_MARGIN, BORDER_MARGIN, 1 - BORDER_MARGIN, 1 - BORDER_MARGIN);
        
        rimPaint = new Paint();
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Paint.Style.FILL);
        rimPaint.setColor(Color.WHITE);
        
        // The shadow is drawn as an extra layer over the rim.
        rimShadowPaint = new Paint();
        rimShadowPaint.setAntiAlias(true);
        // The gradient, centred on the rim with radius 0.48, darkens only the inner edge (0.70 to
        // 0.74 of the radius) and the outer edge (0.94 to 1.0), leaving the band between clear.
        rimShadowPaint.setShader(new RadialGradient(0.5f, 0.5f,
        		rimRect.width() / 2.0f, new int[] { 0x60000500, 0x00000500,
                0x00000000, 0x00000000, 0x00000500, 0x80000500 }, new float[] { 0.7f, 0.74f, 0.74f,
                0.94f, 0.94f, 1.0f }, Shader.TileMode.MIRROR));
        rimShadowPaint.setStyle(Paint.Style.FILL);

        // this rectangle is used for the three ticks scales. It's the same size
        // as the rim to simplify the math, since rotating a point around a
        // center needs a distance to center coordinate.

        scaleRect = rimRect;
        
        scaleTinyTickPaint = new Paint();
        scaleTinyTickPaint.setStyle(Paint.Style.STROKE);
        scaleTinyTickPaint.setColor(Color.BLACK);
        scaleTinyTickPaint.setStrokeWidth(0.002f);
        scaleTinyTickPaint.setAntiAlias(true);
        
        scaleShortTickPaint = new Paint();
        scaleShortTickPaint.setStyle(Paint.Style.STROKE);
        scaleShortTickPaint.setColor(Color.BLACK);
        scaleShortTickPaint.setStrokeWidth(0.01f);
        scaleShortTickPaint.setAntiAlias(true);
        
        scaleLongTickPaint = new Paint();
        scaleLongTickPaint.setStyle(Paint.Style.STROKE);
        scaleLongTickPaint.setColor(Color.BLACK);
        scaleLongTickPaint.setStrokeWidth(0.02f);
        scaleLongTickPaint.setAntiAlias(true);

        scaleTextPaint = new Paint();
        scaleTextPaint.setColor(Color.BLACK);
        scaleTextPaint.setAntiAlias(true);
        scaleTextPaint.setTextSize(0.07f);
        scaleTextPaint.setTypeface(Fonts.getFontBold(getContext()));
        scaleTextPaint.setTextAlign(Align.CENTER);
        scaleTextPaint.setLinearText(true);
        
        speedHandPaint = new Paint();
        speedHandPaint.setStyle(Paint.Style.FILL);
        speedHandPaint.setColor(Color.RED);
        speedHandPaint.setAntiAlias(true);
        speedHandPaint.setShadowLayer(0.01f, 0.0f, -0.005f, 0xC0000000);

        // The needle shape, pointing up before rotation
        speedHandPath = new Path();
        // A narrow spike on the vertical centre line, tip at y 0.055 and base at 0.170, so with no
        // rotation it points straight up.
        speedHandPath.moveTo(0.485f, 0.170f);
        speedHandPath.lineTo(0.490f, 0.062f);
        speedHandPath.lineTo(0.500f, 0.055f);
        speedHandPath.lineTo(0.510f, 0.062f);
        speedHandPath.lineTo(0.515f, 0.170f);

        // Used for the circle in the middle of the clock
        faceRect = new RectF();
        // Inset 0.15 from the rim, the face spans 0.17 to 0.83.
        faceRect.set(rimRect.left + RIM_SIZE, rimRect.top + RIM_SIZE,
        		rimRect.right - RIM_SIZE, rimRect.bottom - RIM_SIZE);

        facePaint = new Paint();
        facePaint.setAntiAlias(true);
        facePaint.setStyle(Paint.Style.FILL);
        facePaint.setColor(Color.BLACK);
        
        speedUnitTextPaint = new Paint();
        speedUnitTextPaint.setColor(0xFFAAAAAA);
        speedUnitTextPaint.setAntiAlias(true);
        speedUnitTextPaint.setTypeface(Fonts.getFontRegular(getContext()));
        speedUnitTextPaint.setTextAlign(Align.CENTER);
        speedUnitTextPaint.setTextSize(0.10f);
        speedUnitTextPaint.setLinearText(true);
        
        scaleUnitTextPaint = new Paint();
        scaleUnitTextPaint.setColor(0xFFAAAAAA);
        scaleUnitTextPaint.setAntiAlias(true);
        scaleUnitTextPaint.setTypeface(Fonts.getFontRegular(getContext()));
        scaleUnitTextPaint.setTextAlign(Align.CENTER);
        scaleUnitTextPaint.setTextSize(0.10f);
        scaleUnitTextPaint.setLinearText(true);
        
        speedTextPaint = new Paint();
        speedTextPaint.setColor(Color.WHITE);
        speedTextPaint.setAntiAlias(true);
        speedTextPaint.setTypeface(Fonts.getFontDynamic(getContext()));
        speedTextPaint.setTextAlign(Align.CENTER);
        // At width 300 the value text is 63 px high.
        speedTextPaint.setTextSize(0.21f);
        speedTextPaint.setLinearText(true);
        speedTextPaint.setShadowLayer(0.02f, 0, 0, 0x80FFFFFF);

        backgroundPaint = new Paint();
        backgroundPaint.setFilterBitmap(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthAllowed = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightAllowed = MeasureSpec.getSize(heightMeasureSpec);

        widthAllowed = chooseDimension(widthMode, widthAllowed);
        heightAllowed = chooseDimension(heightMode, heightAllowed);

        int chosenDimension = Math.min(widthAllowed, heightAllowed);

        // Height is 0.9 of the side; with everything scaled by width, a 300 px gauge is 270 px
        // high and the bottom tenth of the unit square lies outside the view.
        setMeasuredDimension(chosenDimension, (int) (chosenDimension * 0.9));
    }

    private int chooseDimension(int mode, int size) {
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            return size;
        } else { // (mode == MeasureSpec.UNSPECIFIED)
            // UNSPECIFIED lets the view pick its own size, 300 px.
            return getPreferredSize();
        }
    }

    // in case there is no size specified
    private int getPreferredSize() {
        return 300;
    }

    @Override
    protected void onSizeChanged(int w, int h, int previousWidth, int previousHeight) {
        // Rebuilding here keeps the bitmap the same pixel size as the view, which onDraw copies
        // unscaled.
        regenerateBackground();
    }

    private void regenerateBackground() {
        // free the old bitmap
        if (background != null) {
            // Recycling frees the old bitmap's pixel memory at once instead of waiting for garbage
            // collection.
            background.recycle();
        }

        background = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas backgroundCanvas = new Canvas(background);
        float scale = getWidth();
        backgroundCanvas.scale(scale, scale);

        // drawFace must come before drawSpeedScale, because it sets dMin, scale and distance that
        // the labels use.
        drawRim(backgroundCanvas);
        drawFace(backgroundCanvas);
        drawSpeedScale(backgroundCanvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is drawn in pixels before the canvas is scaled, since it was already rendered
        // at full size.
        drawBackground(canvas);

        float scale = getWidth();
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);

        drawSpeedHand(canvas);

        canvas.restore();
        // Sleeping then invalidating makes each frame request the next, so the needle follows the
        // command's value without callers invalidating.
        try {
			Thread.sleep(refresh);
		} catch (InterruptedException e) {
		}
        invalidate();
    }

    private void drawBackground(Canvas canvas) {
        if (background != null) {
            canvas.drawBitmap(background, 0, 0, backgroundPaint);
        }
    }

    private void drawRim(Canvas canvas) {
        // first, draw the body
        canvas.drawOval(rimRect, rimPaint);
        // then the rim shadow
        canvas.drawOval(rimRect, rimShadowPaint);
        // Android measures arc angles clockwise from 3 o'clock, so 45 to 135 degrees is the bottom
        // quarter; this wedge on the full unit square fills the gap under the scale with the face
        // colour.
        canvas.drawArc(allRect, 45, 90, true, facePaint);
    }

    private void drawFace(Canvas canvas) {
        canvas.drawOval(faceRect, facePaint);
        if (item != null) {
        	String txt = "--";
        	
        	// The label falls back to "--" when the unit id has no name.
        	String unit = Command.RESULTUNITS.get(item.resultUnit);
        	if (unit != null && unit.length() > 0) {
        		txt = unit;
        	}
        	
        	if (mUnit != null && (mUnit.equals("US") || mUnit.equals("British"))) {
        		// Unlike drawSpeedHand, any mapped id above 0 switches the label, not only ids of
        		// 100 or more.
        		int ae = Command.METRIC2AE.get(item.resultUnit);
        		if (ae > 0) {
        			txt = Command.RESULTUNITS.get(ae);
        		}
        	}
        	canvas.drawText(txt, 0.5f, 0.28f, speedUnitTextPaint);
        }
        
        // If min or max is missing or fails to parse, dMin, dMax, scale and distance keep their
        // earlier values (at first 0, 0, 1 and 0); with distance 0 the labels all read dMin and
        // the needle stays at tick 0.
        String min = item != null ? item.min : null;
        String max = item != null ? item.max : null;
        if (min != null && max != null && min.length() > 0 && max.length() > 0) {
        	try {
        		dMin = Double.parseDouble(min);
        		dMax = Double.parseDouble(max);
        		
        		if (dMax > dMin) {
        			// dMax always rises to the next multiple of ten above it: 215 becomes 220 and
        			// 100 becomes 110.
        			dMax = Math.floor((dMax + 10) / 10) * 10;
        			
        			// A dMin between 0 and 10 snaps to 0, a negative one drops below itself to a
        			// multiple of ten (-40 gives -50), and one of 10 or more is kept as is.
        			if (dMin != 0) {
        				if (dMin > 0 && dMin < 10) {
        					dMin = 0;
        				} else if (dMin < 0) {
        					dMin = Math.floor((dMin - 10) / 10) * 10;
        				}
        			}
        			
        			distance = dMax-dMin;
        			
        			// Long spans are shrunk for labelling. Min 0 and max 8000 give max 8010, scale
        			// 10 and distance 80, with X10 drawn. Spans up to 1000 are divided by 10 with
        			// scale 1 and no caption; those under 50 are drawn over 50, as 0..50 from min.
        			scale = 1;
        			if (distance > 10000) {
            			scale = 100;
            			distance = Math.floor(distance/1000);
            			canvas.drawText("X100", 0.5f, 0.8f, scaleUnitTextPaint);
            		} else if (distance > 1000) {
            			scale = 10;
            			distance = Math.floor(distance/100);
            			canvas.drawText("X10", 0.5f, 0.8f, scaleUnitTextPaint);
            		} else {
            			// Min -40 and max 215 give distance 270 here, stored as 27.
            			distance = Math.max(5, Math.floor(distance/10));
            		}
        		}
        	} catch (Exception e) {
        		
        	}
    	}
    }
    
    private void drawSpeedScale(Canvas canvas) {
        final float scalePosition = 0.5f;

        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // Rotating by 235 degrees clockwise moves the first tick from the top to the lower left;
        // 50 steps of 5 degrees then end at 485, the lower right.
        canvas.rotate(235, 0.5f, 0.5f);
        
        if (item != null) {
        	try {
    	    	// distance is cut to a multiple of 5 and then multiplied by 50 ticks: 27 gives 5
    	    	// and then 250, and 80 (the X10 case) gives 16 and then 800.
    	    	distance = Math.floor(distance/5);
    	    	distance = maxScaleSpeed * distance;
    	    	
    	    	float tickAngle = 250.0f / maxScaleSpeed;
    	        for (int i = 0; i <= maxScaleSpeed; i++) {
    	            float y1 = scaleRect.top;
    	            float y11 = scaleRect.top + RIM_TICK_TINY;
    	            float y2 = scaleRect.top + RIM_TICK_SHORT;
    	            float y3 = scaleRect.top + RIM_TICK_LONG;
    	            float y4 = scaleRect.top + RIM_TICK_LONG + 0.06f;

    	            // Every tenth tick is long, every fifth short, and the rest tiny, each
    	            // starting at the rim edge.
    	            if (i % 10 == 0) {
    	                canvas.drawLine(scalePosition, y1, scalePosition, y3, scaleLongTickPaint);
    	            } else if (i % 5 == 0) {
    	                canvas.drawLine(scalePosition, y1, scalePosition, y2, scaleShortTickPaint);
    	            } else {
    	                canvas.drawLine(scalePosition, y1, scalePosition, y11, scaleTinyTickPaint);
    	            }
    	            
    	            if (i % 10 == 0) {
    	            	// Labels are dMin plus a whole step per tick; with distance 250 and dMin
    	            	// -50 the step is 5, so ticks 0, 10, 20, 30, 40 and 50 read -50, 0, 50,
    	            	// 100, 150 and 200.
    	            	int scaledistance = (int) Math.floor(distance / maxScaleSpeed) * i;
    	        		int fromMin = (int) dMin;
    	        		int scaleMin = scaledistance + fromMin;
    	            	String txt = Integer.toString(scaleMin);
    	            	canvas.drawText(txt, 0.5f, y4, scaleTextPaint);
    	            }
    	            // Rotation accumulates, so each tick is drawn at the top of the rotated
    	            // canvas.
    	            canvas.rotate(tickAngle, 0.5f, 0.5f);
    	        }
        	} catch (NumberFormatException e) {
        		
        	}
        }
        canvas.restore();
    }

    private void drawSpeedHand(Canvas canvas) {
    	if (item != null) {
    		String formatData = item.f;
    		// Same value choice as in MyTextView's onDraw, but driven by the mUnit field instead
    		// of the stored preference.
    		if (mUnit != null && (mUnit.equals("US") || mUnit.equals("British"))) {
    			int resultUnitId = item.resultUnit;
    			
        		int aeUnit = Command.METRIC2AE.get(resultUnitId);
                if (aeUnit >= 100) {
                	if (mUnit.equals("US")) {
                		formatData = item.a;
                	} else {
                		formatData = item.e;
                	}
                }
    		}
    		
    		String txt = "--";
    		if (formatData != null && formatData.length() > 0) {
    			txt = formatData;
    		}
    		
	    	try {
	        	// A non-numeric text such as "--" puts the needle at 0.
	        	speedHandPosition = Double.parseDouble(txt);
	    	} catch (NumberFormatException e) {
	        	speedHandPosition = 0;
	    	}
	    	// Angle 235 matches tick 0, and dMin + distance * scale reaches 485, the last tick. In
	    	// the 0 to 8000 example, 4000 gives 235 + 250 * 4000 / 8000 = 360, straight up. With no
	    	// scale (distance 0) the needle rests at tick 0.
	    	float angle = distance > 0 ? (float) (235.0 + 250.0 * (speedHandPosition - dMin) / (distance * scale)) : 235;
	    	
	    	canvas.save(Canvas.MATRIX_SAVE_FLAG);
	        canvas.rotate(angle, 0.5f, 0.5f);
	        canvas.drawPath(speedHandPath, speedHandPaint);
	        canvas.restore();
	        
	        // Drawn after restore, so the value text stays upright below the centre.
	        canvas.drawText(txt, 0.52f, 0.61f, speedTextPaint);
    	}
    }
    
    public void updatePositionData() {
        // onDraw already invalidates itself after each frame, so this only triggers an earlier
        // redraw.
        invalidate();
    }

    public void onPreferenceChanged(SharedPreferences sp, String key) {
        // configure changes only maxScaleSpeed; the background bitmap keeps the old ticks until
        // the next size change.
        if ("pref_maxSpeed".equals(key)) {
            configure(sp);
        }
    }
}
