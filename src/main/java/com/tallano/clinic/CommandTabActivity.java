/*
 * Builds the clinic scene's tabbed command screen. Each command code in
 * CommandManager.CURRENT_SCENE_VIEWS is matched to its first row in the SCENE_CLINIC scene list
 * and grouped by that row's seq value into the shared static COMMANDS map. Each group then becomes
 * one tab that hosts CommandActivity with the group's codes. Nothing is built when
 * CommandManager.CURRENT_SCENES is null.
 */
package com.tallano.clinic;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tallano.clinic.slidingtabs.SlidingTabActivity;
import com.tallano.clinic.slidingtabs.SlidingTabHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class CommandTabActivity extends SlidingTabActivity {

	public static Map<String, ArrayList<String>> COMMANDS = null;
	private SlidingTabHost mTabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.tabs);
		FrameLayout screen = (FrameLayout) findViewById(android.R.id.content);
		screen.setForeground(null);

		// COMMANDS is public and static, so each creation of this activity replaces the map that
		// other code reads.
		COMMANDS = new HashMap<String, ArrayList<String>>();
		
		List<String> views = CommandManager.CURRENT_SCENE_VIEWS;
		if (CommandManager.CURRENT_SCENES != null) {
			List<ContentValues> scenes = CommandManager.CURRENT_SCENES.get(Constant.SCENE_CLINIC);
			if(!CollectionUtils.isEmpty(views) && !CollectionUtils.isEmpty(scenes)) {
				for(String viewCode : views) {
					if(!StringUtils.hasLength(viewCode)) continue;
					for(ContentValues cv : scenes) {
						String code = cv.getAsString("command_code");
						String viewSeq = cv.getAsString("seq");
						if(StringUtils.hasLength(viewSeq) && StringUtils.hasLength(code) && code.equals(viewCode)) {
							ArrayList<String> seqCodes = null;
							if(COMMANDS.containsKey(viewSeq)) {
								seqCodes = COMMANDS.get(viewSeq);
							} else {
								seqCodes = new ArrayList<String>();
								COMMANDS.put(viewSeq, seqCodes);
							}
							
							if(seqCodes != null) {
								seqCodes.add(viewCode);
							}
							
							// Only the first scene row whose command_code equals the view code
							// counts, so a code is added at most once for each time it appears in
							// the view list.
							break;
						}
					}
				}
			}
			
			mTabHost = getTabHost();
			if(!CollectionUtils.isEmpty(COMMANDS)) {
				// Only seq values "0" to "9" get a tab, in numeric order; any other seq key stays
				// in COMMANDS without a tab.
				for (Integer i = 0; i < 10; i ++) {
					ArrayList<String> list = COMMANDS.get(i.toString());
					if(CollectionUtils.isEmpty(list)) continue;
					Intent intent = new Intent(CommandTabActivity.this,CommandActivity.class);
					intent.putStringArrayListExtra(Constant.KEY_COMMANDS, list);
					// The page extra joins the current scene and the seq, so a scene of "5" with
					// seq 2 gives "5-2".
					intent.putExtra(Constant.KEY_PAGE, AutoCloud.CURRENT_SCENE+"-"+i.toString());
					
					mTabHost.addTab(mTabHost.newTabSpec("tab_"+i.toString(),
								getString(R.string.tab_dtc),
								android.R.drawable.ic_menu_preferences,
								android.R.drawable.ic_menu_preferences)
							.setBigIcon(android.R.drawable.ic_menu_preferences)
							.setContent(intent));
				}	
			}
			
			mTabHost.setCurrentTab(0);
		}
	}

}
