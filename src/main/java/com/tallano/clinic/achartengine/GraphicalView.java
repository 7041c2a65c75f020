package com.tallano.clinic.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.tallano.clinic.Command;
import com.tallano.clinic.CommandManager;
import com.tallano.clinic.achartengine.chart.PointStyle;
import com.tallano.clinic.achartengine.model.XYMultipleSeriesDataset;
import com.tallano.clinic.achartengine.model.XYSeries;
import com.tallano.clinic.achartengine.renderer.XYMultipleSeriesRenderer;
import com.tallano.clinic.achartengine.renderer.XYSeriesRenderer;

/**
 * A line chart of live command values. While shown, it reads every command's value once a
 * second, appends it to that command's series and draws the last WINDOW samples.
 */
public class GraphicalView extends View {
  public static final long SAMPLE_MS = 1000;
  private static final int WINDOW = 20;

  private final XYMultipleSeriesDataset mDataset;
  private final XYMultipleSeriesRenderer mRenderer;
  private final String[] mItems;
  private final String mMus;
  private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int mSample = 0;

  private final Runnable mSampler = new Runnable() {
    @Override
    public void run() {
      for (int i = 0; i < mItems.length && i < mDataset.getSeriesCount(); i++) {
        Command c = CommandManager.COMMANDS.get(mItems[i]);
        if (c == null) {
          continue;
        }
        // like the meters: US/British values only for units that have them
        String value = c.f;
        if (Command.METRIC2AE.get(c.resultUnit) >= 100) {
          if ("US".equals(mMus)) {
            value = c.a;
          } else if ("British".equals(mMus)) {
            value = c.e;
          }
        }
        try {
          mDataset.getSeriesAt(i).add(mSample, Double.parseDouble(value));
        } catch (Exception e) {
          // no value yet ("--", NO DATA): no point
        }
      }
      mSample++;
      invalidate();
      postDelayed(this, SAMPLE_MS);
    }
  };

  public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
      XYMultipleSeriesRenderer renderer, String[] items, String mus) {
    super(context);
    mDataset = dataset;
    mRenderer = renderer;
    mItems = items;
    mMus = mus;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    postDelayed(mSampler, SAMPLE_MS);
  }

  @Override
  protected void onDetachedFromWindow() {
    removeCallbacks(mSampler);
    super.onDetachedFromWindow();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    XYMultipleSeriesRenderer r = mRenderer;
    if (r.isApplyBackgroundColor()) {
      canvas.drawColor(r.getBackgroundColor());
    }
    int[] m = r.getMargins();
    float legend = r.getLegendTextSize() * 2;
    float left = m[1] + r.getLabelsTextSize() * 3;
    float top = m[0];
    float right = getWidth() - m[3] - r.getLabelsTextSize();
    float bottom = getHeight() - m[2] - r.getLabelsTextSize() - legend;
    double yMin = r.getYAxisMin(), yMax = r.getYAxisMax();
    double xMax = Math.max(WINDOW, mSample - 1), xMin = xMax - WINDOW;
    float xStep = (float) ((right - left) / (xMax - xMin));
    float yStep = (float) ((bottom - top) / (yMax - yMin));

    // grid and labels
    mPaint.setTextSize(r.getLabelsTextSize());
    mPaint.setStrokeWidth(1);
    for (int i = 0; i <= r.getYLabels(); i++) {
      double v = yMin + (yMax - yMin) * i / r.getYLabels();
      float y = bottom - (float) ((v - yMin) * yStep);
      mPaint.setColor(Color.DKGRAY);
      if (r.isShowGrid()) {
        canvas.drawLine(left, y, right, y, mPaint);
      }
      mPaint.setColor(Color.LTGRAY);
      mPaint.setTextAlign(r.getYLabelsAlign());
      canvas.drawText(String.valueOf(Math.round(v)), left - r.getYLabelsPadding(), y + r.getLabelsTextSize() / 3, mPaint);
    }
    for (int i = 0; i <= r.getXLabels(); i++) {
      double v = xMin + (xMax - xMin) * i / r.getXLabels();
      float x = left + (float) ((v - xMin) * xStep);
      mPaint.setColor(Color.DKGRAY);
      if (r.isShowGrid()) {
        canvas.drawLine(x, top, x, bottom, mPaint);
      }
      mPaint.setColor(Color.LTGRAY);
      mPaint.setTextAlign(r.getXLabelsAlign());
      canvas.drawText(String.valueOf(Math.round(v)), x, bottom + r.getLabelsTextSize() + 2, mPaint);
    }
    mPaint.setColor(Color.LTGRAY);
    canvas.drawLine(left, top, left, bottom, mPaint);
    canvas.drawLine(left, bottom, right, bottom, mPaint);

    // series, clipped to the plot
    canvas.save();
    canvas.clipRect(left, top - r.getPointSize(), right + r.getPointSize(), bottom);
    for (int s = 0; s < mDataset.getSeriesCount(); s++) {
      XYSeries series = mDataset.getSeriesAt(s);
      XYSeriesRenderer sr = r.getSeriesRendererAt(s);
      Path line = new Path();
      float lastLabel = -Float.MAX_VALUE;
      mPaint.setColor(sr.getColor());
      for (int i = 0; i < series.getItemCount(); i++) {
        if (series.getX(i) < xMin) {
          continue;
        }
        float x = left + (float) ((series.getX(i) - xMin) * xStep);
        float y = bottom - (float) ((series.getY(i) - yMin) * yStep);
        if (line.isEmpty()) {
          line.moveTo(x, y);
        } else {
          line.lineTo(x, y);
        }
        drawPoint(canvas, sr, x, y, r.getPointSize());
        if (sr.isDisplayChartValues() && x - lastLabel >= sr.getDisplayChartValuesDistance()) {
          mPaint.setStyle(Paint.Style.FILL);
          mPaint.setTextAlign(Paint.Align.CENTER);
          canvas.drawText(String.valueOf(series.getY(i)), x, y - r.getPointSize() - 2, mPaint);
          lastLabel = x;
        }
      }
      mPaint.setStyle(Paint.Style.STROKE);
      mPaint.setStrokeWidth(2);
      canvas.drawPath(line, mPaint);
      mPaint.setStrokeWidth(1);
      mPaint.setStyle(Paint.Style.FILL);
    }
    canvas.restore();

    // legend: a stroke in the series colour and its title
    mPaint.setTextSize(r.getLegendTextSize());
    mPaint.setTextAlign(Paint.Align.LEFT);
    float x = left;
    float y = getHeight() - m[2] - legend / 3;
    for (int s = 0; s < mDataset.getSeriesCount(); s++) {
      String title = mDataset.getSeriesAt(s).getTitle();
      mPaint.setColor(r.getSeriesRendererAt(s).getColor());
      canvas.drawRect(x, y - r.getLegendTextSize() / 2, x + 20, y - r.getLegendTextSize() / 2 + 3, mPaint);
      canvas.drawText(title, x + 24, y, mPaint);
      x += 34 + mPaint.measureText(title);
    }
  }

  private void drawPoint(Canvas canvas, XYSeriesRenderer sr, float x, float y, float size) {
    mPaint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
    PointStyle style = sr.getPointStyle();
    if (style == PointStyle.CIRCLE) {
      canvas.drawCircle(x, y, size, mPaint);
    } else if (style == PointStyle.SQUARE) {
      canvas.drawRect(x - size, y - size, x + size, y + size, mPaint);
    } else if (style == PointStyle.POINT) {
      canvas.drawPoint(x, y, mPaint);
    } else {
      Path p = new Path();
      if (style == PointStyle.DIAMOND) {
        p.moveTo(x, y - size);
        p.lineTo(x - size, y);
        p.lineTo(x, y + size);
        p.lineTo(x + size, y);
      } else {
        p.moveTo(x, y - size);
        p.lineTo(x - size, y + size);
        p.lineTo(x + size, y + size);
      }
      p.close();
      canvas.drawPath(p, mPaint);
    }
  }
}
