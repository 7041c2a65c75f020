/*
 * Shows the details of one command as a grid of label and value rows. It reads a command code from
 * the launching intent and looks it up in the shared CommandManager.CURRENT_COMMANDS map. Each
 * non-empty field of the command's base info becomes one row. A row is a new RequestCommand whose
 * base info holds a localized label under "name" and whose format data holds the field's text. The
 * rows go to a CommandAdapter bound to the grid. A missing code, map entry or base info leaves the
 * grid empty, and the activity closes itself only when there is no intent.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class CommandDescriptionActivity extends Activity {
	private CommandAdapter ga;
	private GridView gv;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Keeps the display awake while this screen is in front, as the other command screens do.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.command_view);

		gv = (GridView) findViewById(R.id.commandGV);

		Intent intent = getIntent();

		if (intent != null) {
			// Starts empty, so a failed lookup below still gives a valid adapter with zero rows
			// instead of leaving the grid without one.
			List<RequestCommand> commands = new ArrayList<RequestCommand>();
			// This is the key CommandGridAdapter puts in the intent when a command title is
			// clicked.
			String code = intent.getStringExtra(CommandGridAdapter.COMMANDCODE);
			if (StringUtils.hasLength(code)
					&& !CollectionUtils.isEmpty(CommandManager.CURRENT_COMMANDS)) {
				// The lookup happens at display time, so the rows show whatever the shared map
				// holds when the screen opens.
				RequestCommand rc = CommandManager.CURRENT_COMMANDS.get(code);
				if (rc != null) {
					ContentValues cv = rc.getBaseInfo();
					if (cv != null) {
						String baseCode = cv.getAsString("code");
						if (StringUtils.hasLength(baseCode)) {
							// Every block below follows the same pattern: the label goes in "name"
							// and the raw value goes in format data. The order of the blocks fixes
							// the order of the rows.
							RequestCommand com = new RequestCommand();
							ContentValues v = new ContentValues();
							com.setBaseInfo(v);
							v.put("name", getString(R.string.code));
							com.setFormatData(baseCode);
							commands.add(com);
						}

						String name = cv.getAsString("name");
						if (StringUtils.hasLength(name)) {
							RequestCommand com = new RequestCommand();
							ContentValues v = new ContentValues();
							com.setBaseInfo(v);
							v.put("name", getString(R.string.name));
							com.setFormatData(name);
							commands.add(com);
						}

						String description = cv.getAsString("description");
						if (StringUtils.hasLength(description)) {
							RequestCommand com = new RequestCommand();
							ContentValues v = new ContentValues();
							com.setBaseInfo(v);
							v.put("name", getString(R.string.description));
							com.setFormatData(description);
							commands.add(com);
						}

						String formula = cv.getAsString("formula");
						if (StringUtils.hasLength(formula)) {
							RequestCommand com = new RequestCommand();
							ContentValues v = new ContentValues();
							com.setBaseInfo(v);
							v.put("name", getString(R.string.formula));
							com.setFormatData(formula);
							commands.add(com);
						}

						String min = cv.getAsString("min");
						if (StringUtils.hasLength(min)) {
							RequestCommand com = new RequestCommand();
							ContentValues v = new ContentValues();
							com.setBaseInfo(v);
							v.put("name", getString(R.string.min));
							com.setFormatData(min);
							commands.add(com);
						}

						// A field that is absent or empty adds no row. For example, a command with
						// only a name and a min gives exactly two rows.
						String red_min = cv.getAsString("red_min");
						if (StringUtils.hasLength(red_min)) {
							RequestCommand com = new RequestCommand();
							ContentValues v = new ContentValues();
							com.setBaseInfo(v);
							v.put("name", getString(R.string.red_min));
							com.setFormatData(red_min);
							commands.add(com);
						}

						String yellow_min = cv.getAsString("yellow_min");
						if (StringUtils.hasLength(yellow_min)) {
							RequestCommand com = new RequestCommand();
							ContentValues v = new ContentValues();
							com.setBaseInfo(v);
							v.put("name", getString(R.string.yellow_min));
							com.setFormatData(yellow_min);
							commands.add(com);
						}

						String yellow_max = cv.getAsString("yellow_max");
						if (StringUtils.hasLength(yellow_max)) {
							RequestCommand com = new RequestCommand();
							ContentValues v = new ContentValues();
							com.setBaseInfo(v);
							v.put("name", getString(R.string.yellowmax));
							com.setFormatData(yellow_max);
							commands.add(com);
						}

						String red_max = cv.getAsString("red_max");
						if (StringUtils.hasLength(red_max)) {
							RequestCommand com = new RequestCommand();
							ContentValues v = new ContentValues();
							com.setBaseInfo(v);
							v.put("name", getString(R.string.redmax));
							com.setFormatData(red_max);
							commands.add(com);
						}

						String max = cv.getAsString("max");
						if (StringUtils.hasLength(max)) {
							RequestCommand com = new RequestCommand();
							ContentValues v = new ContentValues();
							com.setBaseInfo(v);
							v.put("name", getString(R.string.max));
							com.setFormatData(max);
							commands.add(com);
						}
					}
				}
			}

			// The adapter is built even for an empty list, so the grid is always bound once an
			// intent exists.
			ga = new CommandAdapter(this, commands);
			gv.setAdapter(ga);
		} else {
			// Without an intent there is no code to look up, so the screen closes at once.
			finish();
		}
	}
}
