/*
 * Builds a dealer's notifications address from the configured API root: dealer 7 gives apiRoot +
 * "/includes/notifications.asp?id=7", and the geo type appends "&geo=true".
 */
package com.melvalin.notification;

import com.melvalin.BaseApplication;
import com.melvalin.R;

public class NotificationUtil {

    public static String getNotificationUrl(int dealerId, int notificationType) {
        StringBuilder url = new StringBuilder();
        url.append(BaseApplication.getContext().getString(R.string.apiRoot));
        url.append("/includes/notifications.asp?id=").append(dealerId);
        if (notificationType == NotificationManager.TYPE_GEO_NOTIFICATION) {
            url.append("&geo=true");
        }
        
        return url.toString();
    }
    
}
