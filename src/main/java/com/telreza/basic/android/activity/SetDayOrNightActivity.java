/*
 * Screen where the user picks default or custom brightness, previews it live on this window, and
 * saves it on confirm. The radio group and seek bar listeners both call previewBrightness, and the
 * check listener enables the seek bar only for the custom option. Confirming stores the level
 * under is_day_or_night_model and sets is_day_or_night to true.
 */
package com.telreza.basic.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.telreza.basic.android.R;
import com.telreza.basic.android.util.PrefsHelper;
import android.view.WindowManager;

public class SetDayOrNightActivity extends Activity implements android.view.View.OnClickListener {
	SeekBar progressBar;
	private RadioGroup group;
	private Button btnOK;

	@Override
	public void onClick(View v) {
		// Reads the checked radio button, not the clicked view; default stores 90 and custom
		// stores the seek bar progress, and with neither checked no level is stored while the flag
		// below is still set.
		switch(group.getCheckedRadioButtonId()) {
		case R.id.view_set_day_or_night_rb_def:
			PrefsHelper.getInstance(getApplicationContext()).putInt("is_day_or_night_model", 90);
			break;
		case R.id.view_set_day_or_night_rb_set:
			PrefsHelper.getInstance(getApplicationContext()).putInt("is_day_or_night_model", progressBar.getProgress());
			break;
		}
		finish();
		PrefsHelper.getInstance(getApplicationContext()).putBoolean("is_day_or_night", true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.view_set_day_or_night);
          // -1 is MATCH_PARENT, so the window fills both dimensions.
          getWindow().setLayout(-1, -1);
          progressBar = (SeekBar)findViewById(R.id.view_set_day_or_night_sb);
          group = (RadioGroup)findViewById(R.id.view_set_day_or_night_rg);
          btnOK = (Button)findViewById(R.id.view_set_day_or_nigh_btn_ok);
          btnOK.setOnClickListener(this);
          progressBar.setOnSeekBarChangeListener(new ProgressChangeListener(this));
          group.setOnCheckedChangeListener(new CheckChangeListener(this));
          // 0 is the fallback when nothing is stored; only 1 to 100 is restored. A changed
          // progress here reaches onProgressChanged with fromUser false, so it previews without
          // checking the custom button.
          int defaultValue = PrefsHelper.getInstance(this).getInt("is_day_or_night_model", 0);
          if(defaultValue > 0 && defaultValue <= 100)
        	  progressBar.setProgress(defaultValue);
	}

	/** 预览亮度，0到100 */
	void previewBrightness(int value) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Values below 1 are raised to 1, so 0 gives 0.01 and 90 gives 0.9.
		params.screenBrightness = Math.max(value, 1) / 100f;
		getWindow().setAttributes(params);
	}

	/**
	 * 选默认时预览默认亮度，选自定义时预览拖动条的亮度
	 */
	static final class CheckChangeListener implements RadioGroup.OnCheckedChangeListener {
		private final SetDayOrNightActivity activity;

		CheckChangeListener(SetDayOrNightActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			activity.progressBar.setEnabled(checkedId == R.id.view_set_day_or_night_rb_set);
			activity.previewBrightness(checkedId == R.id.view_set_day_or_night_rb_set ? activity.progressBar.getProgress() : 90);
		}
	}

	/**
	 * 拖动时改为自定义亮度并预览
	 */
	static final class ProgressChangeListener implements SeekBar.OnSeekBarChangeListener {
		private final SetDayOrNightActivity activity;

		ProgressChangeListener(SetDayOrNightActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags switch the selection to custom.
			if (fromUser) {
				activity.group.check(R.id.view_set_day_or_night_rb_set);
			}
			activity.previewBrightness(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}
