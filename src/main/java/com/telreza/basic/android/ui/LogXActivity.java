/*
 * Shows each entry of LogX.LOGS in a one-column grid, each line prefixed with its index, and also
 * writes each line to the Android log. The back button closes the screen.
 */
package com.telreza.basic.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.util.LogX;

public class LogXActivity extends Activity {
	private String[] mylogs;
	private ArrayAdapter<String> aryAdapter;
	private GridView myGridView;
	private Button backBtn;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The title and fullscreen flags are set before setContentView, because window features
		// must be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.logprinter);
		// With no entries the grid gets no adapter and stays empty, but the back button still
		// works.
		if(LogX.LOGS.size()>0){
			mylogs = new String[LogX.LOGS.size()];
			for(int xi=0;xi<LogX.LOGS.size();xi++){
				
				// Entry 0 with text "boot" becomes "0. boot", which is both shown in the grid and
				// logged.
				mylogs[xi] = xi+". "+LogX.LOGS.elementAt(xi).toString();
				Log.i("======LogXActivity======", " "+xi+" "+mylogs[xi]);
			}
			myGridView = (GridView) findViewById(R.id.loggridview);
			myGridView.setNumColumns(1);
			
			aryAdapter = new ArrayAdapter<String>(this, R.layout.log_listitem,mylogs);
			
			myGridView.setAdapter(aryAdapter);
			myGridView.refreshDrawableState();
		}
		
		backBtn = (Button)findViewById(R.id.backButton);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogXActivity.this.finish();
			}
		});
	}
}
