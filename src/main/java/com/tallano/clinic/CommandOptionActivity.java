/*
 * Lets the user choose which commands of the current scene to show. onCreate makes one
 * CheckCommand for each scene command found in CommandManager.CURRENT_COMMANDS that has a code. It
 * pre-checks those listed in a saved preference, whose key combines the locale,
 * AutoCloud.CURRENT_AUTO and AutoCloud.CURRENT_SCENE. The stored value wraps the codes in "::", as
 * in "::A::B::". OK saves the current ticks under that key and opens CommandActivity with the
 * checked codes. Cancel opens CommandActivity with the codes already saved. When there is nothing
 * to open, either button shows a toast and closes the screen.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class CommandOptionActivity extends Activity {
	private GridAdapter ga;
	private GridView gv;
	private Button okBtn;
	private Button cancelBtn;
	/**
	 * Replaced on each onCreate and filled with every scene command that has base info, keyed by
	 * its code.
	 */
	private static Map<String, RequestCommand> commands = null;

	public synchronized void onPause() {
		super.onPause();
	}

	public void onStop() {
		super.onStop();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Holds one row's state. onCreate always sets isCheck before the adapter exists, so the row
	 * code can unbox it without a null check.
	 */
	private class CheckCommand {
		Boolean isCheck;
		String code;
		String name;
	}

	private class GridAdapter extends ArrayAdapter<CheckCommand> {
		private final Activity mActivity;
		/**
		 * Keeps the same objects the grid shows, so checkbox clicks written into them are what OK
		 * later reads back through getItem.
		 */
		private final CheckCommand[] ccs;

		public GridAdapter(Activity activity, CheckCommand[] items) {
			super(activity, R.layout.command_option_item, items);
			mActivity = activity;
			ccs = items;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View rowView = convertView;
			if (rowView == null) {
				LayoutInflater inflater = mActivity.getLayoutInflater();
				rowView = inflater.inflate(R.layout.command_option_item, null,
						true);

				// configure view holder
				holder = new ViewHolder();
				holder.tv = (TextView) rowView.findViewById(R.id.cmd);
				holder.cb = (CheckBox) rowView.findViewById(R.id.checkbox);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}

			// The click listener is rebound each time, so a reused checkbox updates the item it
			// now displays rather than an earlier one.
			final CheckCommand item = ccs[position];
			if (item != null) {
				holder.tv.setText(item.name == null ? "NO DATA" : item.name);
				holder.cb.setChecked(item.isCheck.booleanValue());
				holder.cb.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						CompoundButton cb = (CompoundButton) view;
						item.isCheck = Boolean.valueOf(cb.isChecked());
					}
				});
			}

			return rowView;
		}

		class ViewHolder {
			public CheckBox cb;
			public TextView tv;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.command_option_view);

		gv = (GridView) findViewById(R.id.customOptionGV);
		
		List<CheckCommand> ccs = new ArrayList<CheckCommand>();
		
		CommandOptionActivity.commands = new HashMap<String, RequestCommand>();
		List<String> sceneViews = CommandManager.CURRENT_SCENE_VIEWS;
		// The key ties a selection to one locale, vehicle and scene, so each combination keeps its
		// own ticks.
		String checkedCommands = PreferencesActivity.getStr(this, "key_checked_commands_" + LocaleManager.getLocale() + AutoCloud.CURRENT_AUTO + "_" + AutoCloud.CURRENT_SCENE, "");
		
		if(!CollectionUtils.isEmpty(sceneViews)) {
			for(int i = 0; i < sceneViews.size(); i ++) {
				RequestCommand rc = CommandManager.CURRENT_COMMANDS.get(sceneViews.get(i));
				if(rc != null) {
					ContentValues cv = rc.getBaseInfo();
					if(cv != null) {
						String name = cv.getAsString("name");
						String code = rc.getCode();
						commands.put(code, rc);
						if(StringUtils.hasLength(code)) {
							CheckCommand c = new CheckCommand();
							ccs.add(c);
							if(StringUtils.hasLength(checkedCommands)) {
								// Wrapping the code in separators stops code "1" from matching
								// inside "::12::".
								if(checkedCommands.indexOf("::" + code + "::") >= 0)
									c.isCheck = true;
								else
									c.isCheck = false;
							} else
								c.isCheck = false;
							c.name = name;
							c.code = code;
						}
					}
				}
			}
		}

		// Row order follows CURRENT_SCENE_VIEWS, skipping codes with no command, no base info or
		// an empty code.
		ga = new GridAdapter(this, ccs.toArray(new CheckCommand[ccs.size()]));
		gv.setAdapter(ga);

		Intent intent = getIntent();
		// The two buttons get listeners only when an intent is present.
		if (intent != null) {

			okBtn = (Button) findViewById(R.id.okBtn);
			okBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ArrayList<String> commands = new ArrayList<String>();
					// Starts with "::", and each checked code appends code plus "::". Checking A
					// and B gives "::A::B::", the form onCreate searches; checking nothing gives
					// "::".
					String checkedCommands = "::";
					ListAdapter la = gv.getAdapter();
					if(la != null) {
						for(int i = 0; i < la.getCount(); i ++) {
							CheckCommand c = (CheckCommand) la.getItem(i);
							String code = c.code;
							
							if(StringUtils.hasLength(code) && c.isCheck.booleanValue()) {
								checkedCommands = checkedCommands + code + "::";
								commands.add(code);
							}
						}
					}
					// Saved before the empty check, so confirming with nothing ticked still
					// replaces the earlier selection.
					PreferencesActivity.setStr(CommandOptionActivity.this, "key_checked_commands_" + LocaleManager.getLocale() + AutoCloud.CURRENT_AUTO + "_" + AutoCloud.CURRENT_SCENE, checkedCommands);
					if(!CollectionUtils.isEmpty(commands)) {
						Intent intent = new Intent(CommandOptionActivity.this, CommandActivity.class);
						intent.putStringArrayListExtra("commands", commands);
						// OK sends an empty "page" extra; the Cancel path sends only the code
						// list.
						intent.putExtra("page", "");
						startActivity(intent); 
					} else {
						Toast.makeText(
								CommandOptionActivity.this,
								R.string.select_no_data,
								Toast.LENGTH_LONG).show();
						CommandOptionActivity.this.finish();
					}
				}
			});

			cancelBtn = (Button) findViewById(R.id.cancelBtn);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String checkedCommands = PreferencesActivity.getStr(CommandOptionActivity.this, "key_checked_commands_" + LocaleManager.getLocale() + AutoCloud.CURRENT_AUTO + "_" + AutoCloud.CURRENT_SCENE, "");
					if(StringUtils.hasLength(checkedCommands)) {
						// Splitting "::A::B::" gives "", "A", "B", and the empty leading piece is
						// dropped by the length check below.
						String[] cs = checkedCommands.split("::");
						if(cs != null && cs.length > 0) {
							ArrayList<String> commands = new ArrayList<String>();
							for(int i = 0; i < cs.length; i ++) {
								String code = cs[i];
								if(StringUtils.hasLength(code)) {
									commands.add(code);
								}
							}
							
							// Every code stored by OK has a length, so this list is empty only
							// when the saved text holds no codes at all.
							if(!CollectionUtils.isEmpty(commands)) {
								Intent intent = new Intent(CommandOptionActivity.this, CommandActivity.class);
								intent.putStringArrayListExtra("commands", commands);
								startActivity(intent);
							} else {
								Toast.makeText(
										CommandOptionActivity.this,
										R.string.select_no_data,
										Toast.LENGTH_LONG).show();
								CommandOptionActivity.this.finish();
							}
						}
					} else {
						Toast.makeText(
								CommandOptionActivity.this,
								R.string.select_no_data,
								Toast.LENGTH_LONG).show();
						CommandOptionActivity.this.finish();
					}
				}
			});
		}
	}
}
