/*
 * Builds the entries of a launcher grid from three parallel static arrays. At any one index, the
 * arrays hold an icon drawable, a label string resource and the fully qualified name of an
 * activity class. getView inflates the item layout only when it gets no recycled view. It caches
 * the icon and label views in a ViewHolder that it stores as the view's tag. Later calls then only
 * rebind the icon and text for the new position.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ActivityAdapter extends BaseAdapter {
	private Activity mActivity;
	/**
	 * All three arrays must keep the same length and order. getCount reads this array's length, so
	 * an entry added only here would make getView index past the end of mNameIds.
	 */
	public static Integer[] mThumbIds = new Integer[] { R.drawable.app_logo,
			R.drawable.btn_auto_health_check, R.drawable.btn_auto_map,
			R.drawable.btn_race, R.drawable.btn_driving_camera,
			R.drawable.btn_fatigue_driving, R.drawable.btn_rearend,
			R.drawable.btn_license_plate, R.drawable.btn_daily,
			R.drawable.btn_cost, R.drawable.btn_alarm,
			R.drawable.btn_theft, R.drawable.btn_dtc, R.drawable.btn_traffic,
			R.drawable.btn_ban_call };
	public static Integer[] mNameIds = new Integer[] { R.string.activityadapter_auto_clinic,
		R.string.activityadapter_auto_health_check, R.string.activityadapter_auto_map,
		R.string.activityadapter_auto_race, R.string.activityadapter_driving_camera,
		R.string.activityadapter_fatigue_driving, R.string.activityadapter_auto_rearend,
		R.string.activityadapter_license_plate, R.string.activityadapter_auto_daily,
		R.string.activityadapter_auto_cost, R.string.activityadapter_auto_alarm,
		R.string.activityadapter_auto_theft, R.string.activityadapter_auto_dtc,
		R.string.activityadapter_auto_traffic, R.string.activityadapter_auto_bancall};
	/**
	 * Index 0 pairs app_logo with the auto_clinic label and AutoClinic, index 1 pairs
	 * btn_auto_health_check with AutoHealthCheck, and so on down the list.
	 */
	public static String[] mClassNames = new String[] { AutoClinic.class.getName(),
			AutoHealthCheck.class.getName(), MapsProxy.class.getName(),
			TestActivity.class.getName(), DrivingCameraActivity.class.getName(),
			FatigueDrivingActivity.class.getName(), RearEndActivity.class.getName(),
			LicensePlateActivity.class.getName(), LogActivity.class.getName(),
			CostActivity.class.getName(), AutoAlarm.class.getName(),
			TheftActivity.class.getName(), DTCActivity.class.getName(),
			TrafficLoadActivity.class.getName(), BanCall.class.getName()};

	public ActivityAdapter(Activity activity) {
		mActivity = activity;
	}

	public int getCount() {
		// The thumbnail array sets the item count, which is 15 entries.
		return mThumbIds.length;
	}

	public Object getItem(int position) {
		return mThumbIds[position];
	}

	public long getItemId(int position) {
		// Every position reports id 0, so item ids cannot tell entries apart.
		return 0;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A null view means nothing can be recycled, so the row is inflated and its child views
		// are looked up once. A recycled view already carries its holder in the tag.
		if (view == null) {
			view = mActivity.getLayoutInflater().inflate(R.layout.activityadapter,
					null);
			holder = new ViewHolder();
			holder.thumb = (ImageView) view.findViewById(R.id.action_icon);
			holder.name = (TextView) view.findViewById(R.id.action_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.thumb.setImageResource(mThumbIds[position]);
		holder.name.setText(mNameIds[position]);
		return view;
	}

	/**
	 * Holds the two child views so that rebinding a recycled row skips findViewById.
	 */
	public class ViewHolder {
		ImageView thumb;
		TextView name;
	}

}
