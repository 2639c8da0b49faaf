/*
 * Tells whether the locker app in LOCKER_PACKAGE is installed, through AppUtil.isAppExist.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.Context;

import com.evrotia.business.advert.util.AppUtil;

public class GoLockerUtils {
    static final String LOCKER_PACKAGE = "com.vivid.locker";

    public static boolean isExistGoLocker(Context context) {
        return AppUtil.isAppExist(context, LOCKER_PACKAGE);
    }
}
