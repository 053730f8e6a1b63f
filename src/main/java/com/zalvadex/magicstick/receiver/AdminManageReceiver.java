/*
 * Device admin receiver with no overrides, so every admin callback keeps DeviceAdminReceiver's
 * default behaviour.
 */
package com.zalvadex.magicstick.receiver;

import android.app.admin.DeviceAdminReceiver;

public class AdminManageReceiver extends DeviceAdminReceiver {

}
