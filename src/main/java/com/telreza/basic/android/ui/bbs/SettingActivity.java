/*
 * Preference-based settings screen whose entries are inflated from R.xml.setting and stored in the
 * shared preferences file named "setting". Every change to any key in that file makes LogicFace
 * reload its settings, so edits apply at once. The custom title bar is requested before
 * super.onCreate and filled in right after it.
 */
package com.telreza.basic.android.ui.bbs;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.util.Menutucker;

public class SettingActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener{

	public final static String KEY_FONT_SIZE = "preferences_fontsize";
	public final static String KEY_PIC_GZIP = "preferences_pic_gzip";
	public final static String KEY_PIC_DOWNLOAD = "preferences_pic_download";
	public final static String KEY_LISTPAGE_NUM = "preferences_listpageNum";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before super.onCreate, which sets the content view, and
		// setFeatureInt after it; otherwise the custom title layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		initTitle();
		// the client reads its settings from the "setting" preferences (LogicFace.initSettingPreferences)
		getPreferenceManager().setSharedPreferencesName("setting");
		// The preferences name has to be set before this call, so the inflated preferences read
		// and write the "setting" file rather than the default one.
		addPreferencesFromResource(R.xml.setting);
		PreferenceScreen prefs = getPreferenceScreen();
		prefs.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Returning false leaves every click to the default preference handling.
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The changed key is ignored; any change reloads all settings.
		LogicFace.getInstance().initSettingPreferences(SettingActivity.this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Menutucker menutucker=new Menutucker();
		menutucker.createOptionsMenu(menu,this.getMenuInflater());
		return true;
	}
	
	

	private void initTitle() {
		findViewById(R.id.title_action).setVisibility(View.GONE);
		findViewById(R.id.btn_i_oprate).setVisibility(View.GONE);
		findViewById(R.id.btn_login).setVisibility(View.GONE);
		
		TextView title = (TextView) findViewById(R.id.set_title01);
		title.setText(R.string.setting_title);
	}
}
