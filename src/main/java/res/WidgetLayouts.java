package res;

import com.tortelix.lovewidget.android.R;

/**
 * Layouts of the notification, the lockscreen and the home widget, as the app's R holds them.
 */
public class WidgetLayouts {
    public static final int notificationSmall = R.layout.notification_small;
    public static final int notificationBig = R.layout.notification_big;
    public static final int activityLockScreen = R.layout.activity_lock_screen;
    public static final int ivanovAppWidget = R.layout.ivanov_app_widget;
}
