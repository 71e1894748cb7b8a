package res;

import com.tortelix.lovewidget.android.R;

/**
 * Small icon of the persistent notification.
 */
public class NotificationIcons {
    public static final int notificationIcon = R.drawable.notification_icon;
}
