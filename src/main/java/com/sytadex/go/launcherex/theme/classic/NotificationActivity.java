/*
 * Overrides only how UpdataActivity picks its message: the extra selects the apply-theme text,
 * otherwise the parent's message is kept.
 */
package com.sytadex.go.launcherex.theme.classic;

import com.vivid.launcher.theme.rugby.R;

/**
 * The upgrade prompt of the launcher's screen edit: with "show_upgrade_dialog_by_apply_theme" it
 * tells that this theme needs a newer launcher.
 */
public class NotificationActivity extends UpdataActivity {

	@Override
	int getMessageId() {
		// A missing extra counts as false.
		if (getIntent().getBooleanExtra("show_upgrade_dialog_by_apply_theme", false)) {
			return R.string.upgrade_launcher_to_apply_theme;
		}
		return super.getMessageId();
	}
}
