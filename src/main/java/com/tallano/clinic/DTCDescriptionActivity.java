/*
 * Turns one command's trouble-code result into grid rows. The "code" extra picks a RequestCommand
 * from CommandManager.CURRENT_COMMANDS, and its format data is split into codes. Each code that
 * has a description in CommandManager.CURRENT_TROUBLECODES adds a description row and then a code
 * row to the CommandAdapter list.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Shows the description and code of each trouble code reported by the
 * command passed in the "code" extra.
 */
public class DTCDescriptionActivity extends Activity {

	private GridView gv = null;
	private CommandAdapter ga = null;

	/** Called when the Activity is created */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.command_view);
		gv = (GridView)findViewById(R.id.commandGV);
		
		Intent intent = getIntent();
		if(intent != null) {
			List<RequestCommand> commands = new ArrayList<RequestCommand>();
			
			String code = intent.getStringExtra("code");
			if(StringUtils.hasLength(code) && !CollectionUtils.isEmpty(CommandManager.CURRENT_COMMANDS)) {
				RequestCommand rc = CommandManager.CURRENT_COMMANDS.get(code);
				
				Map<String, ContentValues> tcs = CommandManager.CURRENT_TROUBLECODES;
				if(rc != null && tcs != null) {
					String format = rc.getFormatData();
					if(StringUtils.hasLength(format)) {
						// Splitting on a single space leaves empty tokens where spaces repeat, and
						// those are skipped below. For "A1 B2", where both have descriptions, the
						// grid shows four rows in this order: A1's description, A1, B2's
						// description, B2.
						String[] splits = format.split(" ");
						if(splits != null) {
							for(int i = 0; i < splits.length; i ++) {
								String split = splits[i];
								if(!StringUtils.hasLength(split)) continue;
								
								ContentValues cv = tcs.get(split);
								// A code with no entry or with an empty description adds no rows,
								// so rows always come in description-then-code pairs.
								if(cv != null) {
									String description = cv.getAsString("description");
									if(StringUtils.hasLength(description)) {
										RequestCommand com = new RequestCommand();
										ContentValues baseInfo = new ContentValues();
										com.setBaseInfo(baseInfo);
										baseInfo.put("name", getString(R.string.troublecode_description));
										com.setFormatData(description);
										commands.add(com);
										
										com = new RequestCommand();
										baseInfo = new ContentValues();
										com.setBaseInfo(baseInfo);
										baseInfo.put("name", getString(R.string.troublecode_code));
										com.setFormatData(split);
										commands.add(com);
									}
								}
							}
						}
					}
				}
			}
			
			// The adapter is set even when no rows were built, which leaves the grid empty rather
			// than closing the screen.
			ga = new CommandAdapter(DTCDescriptionActivity.this, commands);
			gv.setAdapter(ga);
		} else {
			// Without an intent there is nothing to show, so the activity closes.
			finish();
		}
	}


}
