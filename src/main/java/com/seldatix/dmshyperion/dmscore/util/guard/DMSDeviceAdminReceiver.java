package com.seldatix.dmshyperion.dmscore.util.guard;

import android.app.admin.DeviceAdminReceiver;

/**
 * Quyen quan tri thiet bi cua ung dung (chong go cai dat).
 */
public class DMSDeviceAdminReceiver extends DeviceAdminReceiver {
}
