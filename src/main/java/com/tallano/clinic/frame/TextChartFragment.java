/*
 * Fragment that shows a grid of command text cells above a line chart with one series per command.
 * The command codes come from the "key_scene_clinic_2_items" preference split on "::". When that
 * preference is unset or empty they come from CommandScene.SCENE_VIEWS for the content key given
 * to newInstance. The content key survives recreation through the instance-state bundle. Each
 * series takes a point style and colour from shared static tables, and the Y axis is widened to
 * cover every command's min and max.
 */
package com.tallano.clinic.frame;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.tallano.clinic.Command;
import com.tallano.clinic.CommandManager;
import com.tallano.clinic.CommandScene;
import com.tallano.clinic.CommandTextAdapter;
import com.tallano.clinic.R;
import com.tallano.clinic.achartengine.ChartFactory;
import com.tallano.clinic.achartengine.GraphicalView;
import com.tallano.clinic.achartengine.chart.PointStyle;
import com.tallano.clinic.achartengine.model.XYMultipleSeriesDataset;
import com.tallano.clinic.achartengine.model.XYSeries;
import com.tallano.clinic.achartengine.renderer.XYMultipleSeriesRenderer;
import com.tallano.clinic.achartengine.renderer.XYSeriesRenderer;

import java.util.Arrays;

public class TextChartFragment extends Fragment {

    private static final String KEY_CONTENT = "TextChartFragment:Content"; 

	/**
	 * Content key used to look up the scene's command codes when no codes are saved in
	 * preferences.
	 */
	private String mContent = "???";
	
    /**
     * Factory method for this fragment class. Constructs a new fragment for the given content.
     */
    public static TextChartFragment newInstance(String content) {
    	TextChartFragment fragment = new TextChartFragment();
    	// The key is set on the field rather than in fragment arguments, so after recreation it
    	// comes back only through onSaveInstanceState and onCreate.
    	fragment.mContent = content;
        return fragment;
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

	/**
	 * Both tables have five entries keyed 0 to 4 and are read with i % 5, so the sixth series
	 * reuses the first style and colour.
	 */
	private static SparseArray<PointStyle> pointStyles = new SparseArray<PointStyle>();
	private static SparseIntArray colors = new SparseIntArray(); 
	
	static{
		pointStyles.put(0, PointStyle.CIRCLE);
		pointStyles.put(1, PointStyle.DIAMOND);
		pointStyles.put(2, PointStyle.POINT);
		pointStyles.put(3, PointStyle.SQUARE);
		pointStyles.put(4, PointStyle.TRIANGLE);
		
		colors.put(0, Color.BLUE);
		colors.put(1, Color.CYAN);
		colors.put(2, Color.MAGENTA);
		colors.put(3, Color.RED);
		colors.put(4, Color.YELLOW);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		// 设置视图层次结构 
		View layout = inflater.inflate(R.layout.autoclinic_2, null);
		
		// Command 布局 
		GridView gv = (GridView) layout.findViewById(R.id.commandGV);

		// A stored width that is not an integer makes parseInt throw, and the catch falls back to
		// 200.
		String columnWidth = sp.getString("key_scene_clinic_1_size", "200");
		try {
			gv.setColumnWidth(Integer.parseInt(columnWidth));
		} catch (Exception e) {
			gv.setColumnWidth(200);
		}//try
		
		//// Chart 图形 ////
		
		// mXYMultipleSeriesRenderer一般设置图表及其坐标轴的风格，字体的大小等
		// mXYMultipleSeriesDataset主要包括数据点
		// mXYSeriesRenderer设置点、线、图表的风格，明细

		//图表的主渲染器
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();

		// The background is a translucent grey with alpha 100 of 255.
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.argb(100, 50, 50, 50));

		mRenderer.setAxisTitleTextSize(16);
		mRenderer.setChartTitleTextSize(20);
		mRenderer.setLabelsTextSize(15);
		mRenderer.setLegendTextSize(15);
		// In achartengine the margins are given as top, left, bottom, right.
		mRenderer.setMargins(new int[] { 20, 30, 15, 0 });
		mRenderer.setZoomButtonsVisible(true);
		mRenderer.setPointSize(5);
		
		mRenderer.setXLabels(12);//X轴数值的个数
		mRenderer.setYLabels(10);//Y轴数值的个数
		mRenderer.setShowGrid(true);
		mRenderer.setXLabelsAlign(Paint.Align.RIGHT);// X轴数值与线的对齐方式
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setYLabelsPadding(10f);//y轴边上的值距离y轴的距离
		// Pan and zoom are limited to x from -10 to 20 and y from -10 to 40, whatever Y range is
		// computed below.
		mRenderer.setPanLimits(new double[] { -10, 20, -10, 40 });
		mRenderer.setZoomLimits(new double[] { -10, 20, -10, 40 });
		

		// 折线图层次
		LinearLayout line =(LinearLayout)layout.findViewById(R.id.chart);
		
		// get all items
		String[] items = null;

		String clinic_2_items = sp.getString("key_scene_clinic_2_items",
				null);
		// A value made only of "::" splits into an empty array, so items stays null and neither
		// the grid adapter nor the chart is created.
		if (clinic_2_items != null && clinic_2_items.length() > 0) {
			String[] savedCodes = clinic_2_items.split("::");
			if (savedCodes != null && savedCodes.length > 0) {
				items = savedCodes;
			}
		} else {
			items = CommandScene.SCENE_VIEWS.get(mContent);
		} // get items

		// 存储点的数据集
		XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();

		// The Y range starts at 0 to 100 and only widens. For example, a command with min -40 and
		// max 80 gives -40 to 100.
		double y_min = 0.0;
		double y_max = 100.0;
		if(items != null && items.length > 0){
			int size = items.length;

			gv.setAdapter(new CommandTextAdapter(getActivity(), Arrays.asList(items)));
			
			for (int i = 0; i < size; i++) {
				String code = items[i];
				
				// An unknown code gives null here. Reading its fields then throws inside the try
				// blocks and is swallowed, so that command, like one with a non-numeric min or
				// max, leaves the range unchanged.
				Command c = CommandManager.COMMANDS.get(code);
				
				try {
					double tmp_min = Double.parseDouble(c.min);
					if(y_min > tmp_min)
						y_min = tmp_min;
				} catch (Exception e) {}
				try {
					double tmp_max = Double.parseDouble(c.max);
					if(y_max < tmp_max)
						y_max = tmp_max;
				} catch (Exception e) {}
				
				// Each series is titled with its command code and starts with no points.
				XYSeries series = new XYSeries(code);
				
				mDataset.addSeries(series);// 将点集添小到数据集中
				
				// 为每个序列设置风格
				XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
				// Renderers are added in the same order as the series, so renderer i styles series
				// i.
				mRenderer.addSeriesRenderer(xyRenderer);
				
				// 设置序列的风格
				xyRenderer.setPointStyle(pointStyles.get(i%5));
				xyRenderer.setColor(colors.get(i%5));
				xyRenderer.setFillPoints(true);
				xyRenderer.setDisplayChartValues(true);
				xyRenderer.setDisplayChartValuesDistance(10);
				
			}//for size
			
			// 取值依据了序列的最大值和最小值
			mRenderer.setYAxisMax(y_max);
			mRenderer.setYAxisMin(y_min);
			
			// The command codes and the "key_mus" preference (default "Metric") are passed to the
			// chart factory together with the dataset and renderer.
			GraphicalView mChartView = ChartFactory.getLineChartView(
					getActivity(), mDataset, mRenderer,
					items, sp.getString("key_mus", "Metric"));
			line.addView(mChartView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		
		return layout;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The content key is saved so that onCreate can restore it when the fragment is recreated.
        outState.putString(KEY_CONTENT, mContent);
    }

}
