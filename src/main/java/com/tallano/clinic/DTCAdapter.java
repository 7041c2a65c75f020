/*
 * Renders each ContentValues row built by DTCActivity as one grid cell: the "key" entry goes to
 * the code text and the "name" entry to the description. The command logo is hidden and a "more"
 * icon is shown.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class DTCAdapter extends ArrayAdapter<ContentValues>
{
	private Activity mActivity;

	public DTCAdapter(Activity activity, List<ContentValues> items)
	{
		super(activity, R.layout.auto_alarm_item, items);
		this.mActivity = activity;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row view is inflated on every call and convertView is not reused, so each cell's
		// views are set from scratch.
		View view = mActivity.getLayoutInflater().inflate(R.layout.auto_alarm_item, null);

		ImageView cmdlogo = (ImageView)view.findViewById(R.id.command_logo);
		cmdlogo.setVisibility(View.GONE);
		
		TextView codeTV = (TextView)view.findViewById(R.id.command_code);
		TextView nameTV = (TextView) view.findViewById(R.id.command_text);
		
		ImageView setting = (ImageView)view.findViewById(R.id.command_setting);
		setting.setImageResource(android.R.drawable.ic_menu_more);
		
		ContentValues item = getItem(position);
		if (item != null)
		{
			String code = item.getAsString("key");
			codeTV.setText(code);
			
			String name = item.getAsString("name");
			nameTV.setText(name);
		}

		return view;
	}
}
