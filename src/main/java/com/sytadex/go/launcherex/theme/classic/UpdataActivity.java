/*
 * Shows the upgrade dialog for a package given in the intent, or the launcher package when none is
 * given. Upgrade opens that package's store page. Both buttons close the activity.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrotia.business.advert.util.AppUtil;
import com.vivid.launcher.theme.rugby.R;

/**
 * Asks the user to upgrade the launcher ("packageName", default the launcher) and opens its
 * store page on "Upgrade".
 */
public class UpdataActivity extends Activity implements View.OnClickListener {
	private String mPackageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_dialog);
		mPackageName = getIntent().getStringExtra("packageName");
		// An intent without the extra defaults to the launcher package, so mPackageName is never
		// null by the time onClick runs.
		if (mPackageName == null) {
			mPackageName = AppUtil.LAUNCHER_PACKAGE;
		}
		((TextView) findViewById(R.id.upgrade_message)).setText(getMessageId());
		findViewById(R.id.upgrade_ok).setOnClickListener(this);
		findViewById(R.id.upgrade_cancel).setOnClickListener(this);
	}

	/**
	 * Package-private and separate from onCreate, so a subclass in this package can show a
	 * different message in the same dialog.
	 */
	int getMessageId() {
		return R.string.upgrade_launcher_message;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.upgrade_ok) {
			AppUtil.gotoDownload("market://details?id=" + mPackageName, this);
		}
		// Any click finishes, so cancel just closes, and upgrade closes after handing the store
		// page on.
		finish();
	}
}
