/*
 * Shows an update prompt for a VersionBean passed in the intent extra "version", and on
 * confirmation starts DownloadNewApkService with the download URL, storage path and APK name.
 * onCreate inflates the dialog layout before onLoadData binds its views. If the extra is missing,
 * the activity finishes and onLoadData skips setup. Umeng session tracking is paired across
 * onResume and onPause.
 */
package com.telreza.basic.android.apps.account.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.bean.VersionBean;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.service.DownloadNewApkService;
import com.umeng.analytics.MobclickAgent;

public class UpdateDialogActivity extends BaseZlzsActivity implements View.OnClickListener {

	private Button okButton;
	private Button cancelButton;
	private TextView messageView;
	private VersionBean versionInfo;

	@Override
	public final void onInitView() {
		super.onInitView();
		versionInfo = (VersionBean) getIntent().getSerializableExtra("version");
		if (versionInfo == null)
			finish();
	}

	@Override
	public final void onInitData() {
		super.onInitData();
		// Hides the inherited title bar so only the dialog content shows.
		titleLayout.setVisibility(View.GONE);
	}

	@Override
	public final void onLoadData() {
		super.onLoadData();
		// finish() in onInitView does not stop the lifecycle at once, so this guard keeps setup
		// from using a null versionInfo.
		if (versionInfo == null)
			return;
		okButton = (Button) findViewById(R.id.dialog_update_prompt_btn_ok);
		cancelButton = (Button) findViewById(R.id.dialog_update_prompt_btn_cancel);
		messageView = (TextView) findViewById(R.id.dialog_update_prompt_tv_msg);
		// Strips carriage returns so Windows-style line ends in the message show as single line
		// breaks.
		String msg = versionInfo.version_msg.replaceAll("\r", "");
		messageView.setText(msg);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.dialog_update_prompt_btn_ok:

			// Without a mounted SD card the method returns, the dialog stays open and nothing is
			// downloaded.
			if (AppUtils.isSdCardMounted()) {
				Bundle bundle = new Bundle();
				bundle.putString("requestUrl", versionInfo.download_url);
				bundle.putString("savePath", AppUtils.getStoragePath((Context) this));
				bundle.putString("saveName", versionInfo.apk_name);

				Intent serviceIntnet = new Intent(getApplicationContext(), DownloadNewApkService.class);
				serviceIntnet.putExtras(bundle);
				startService(serviceIntnet);
			} else {
				return;
			}
		// The ok case has no break, so after starting the service it falls through here and closes
		// the dialog too.
		case R.id.dialog_update_prompt_btn_cancel:

			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_update_dialog_layout);
		// Runs after inflateContent because it looks up views in the inflated layout.
		onLoadData();
	}

}
