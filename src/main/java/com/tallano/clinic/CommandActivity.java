package com.tallano.clinic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 显示通过传送过来的参数指定的车况信息
 * 
 *
 */
public class CommandActivity extends Activity {
	
	// refresh interval (ms)
	private static Integer interval = 50;
	
	/**
	 * Grid of live values for the command list passed in the intent extra "commands". The optional
	 * extra "page" sets the current page.
	 */
	private GridView gv = null;
	private CommandGridAdapter ga = null;
	
	private final int LIVE_CYCLE = 1;
	private final int CREATE_COMPLETE = 2;
	
	/**
	 * Every message is dropped while AutoCloud.isRunning is false, and that also stops the
	 * LIVE_CYCLE loop.
	 */
	private final Handler mHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			if (!AutoCloud.isRunning) {
				return;
			}
			
            switch (msg.what) {
            case LIVE_CYCLE: {
            	// Each LIVE_CYCLE posts a redraw about interval ms later and queues the next
            	// LIVE_CYCLE for the same time. The hasMessages check keeps at most one queued at a
            	// time, so repeated onResume calls do not stack loops.
            	if (!this.hasMessages(LIVE_CYCLE)) {
            		
            		this.postDelayed(new Runnable() {
            			
        				@Override
        				public void run() {
        					// update status for each command
        					if (ga != null)
        						ga.notifyDataSetChanged();
        				}
        			}, interval);

            		Message reMsg = this.obtainMessage(LIVE_CYCLE, 0, 0, null);
        			this.sendMessageDelayed(reMsg, interval);
            	}
            }
            	
            	break;
            	
            case CREATE_COMPLETE: {
            	if (!this.hasMessages(CREATE_COMPLETE)) {
            		
        			// fetch the commands from the intent
        			Intent intent = getIntent();
        			if (intent != null) {
        				ArrayList<String> rcs = intent.getStringArrayListExtra("commands");
            			// When the list is empty or missing, no adapter is set and a toast is
            			// shown. The refresh loop still runs but finds ga null.
            			if (!CollectionUtils.isEmpty(rcs)) {
            				ga = new CommandGridAdapter(CommandActivity.this, rcs);
            				gv.setAdapter(ga);
            			} else {
            				Toast.makeText(CommandActivity.this, R.string.no_data,
            						Toast.LENGTH_LONG).show();
            			}
            			
            			String page = intent.getStringExtra("page");
            			if (StringUtils.hasLength(page)) {
            				AutoCloud.setCurrentPage(page);
            			}
            			
        			}
            	}
            	
            	} break;
            	
            default:
            	break;
            }
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.command_view); 
		
		gv = (GridView) findViewById(R.id.commandGV);
		
	}
	
	@Override
	public synchronized void onResume() {
		super.onResume();
		
		// Runs every time the activity resumes, so the adapter is rebuilt from the same intent
		// each time.
		Message msg = mHandler.obtainMessage(CREATE_COMPLETE, 0, 0, null);
		msg.sendToTarget();
		
		msg = mHandler.obtainMessage(LIVE_CYCLE, 0, 0, null);
		msg.sendToTarget();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The refresh loop stops with the screen; onResume starts it again.
		mHandler.removeCallbacksAndMessages(null);
	}
}
