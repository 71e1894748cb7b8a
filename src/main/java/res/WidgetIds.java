package res;

import com.tortelix.lovewidget.android.R;

/**
 * View ids of the notification, lockscreen and home widget layouts, as the app's R holds them.
 */
public class WidgetIds {
    public static final int notificationPartner1Photo = R.id.notificationPartner1Photo;
    public static final int notificationPartner2Photo = R.id.notificationPartner2Photo;
    public static final int notificationPartner1Name = R.id.notificationPartner1Name;
    public static final int notificationPartner2Name = R.id.notificationPartner2Name;
    public static final int notificationDaysInLove = R.id.notificationDaysInLove;
    public static final int notificationBigPartner1Photo = R.id.notificationBigPartner1Photo;
    public static final int notificationBigPartner2Photo = R.id.notificationBigPartner2Photo;
    public static final int notificationBigPartner1Name = R.id.notificationBigPartner1Name;
    public static final int notificationBigPartner2Name = R.id.notificationBigPartner2Name;
    public static final int notificationBigDaysInLove = R.id.notificationBigDaysInLove;

    public static final int lockScreenRounded = R.id.lockScreenRounded;
    public static final int lockScreenContent = R.id.lockScreenContent;
    public static final int lockScreenPartner1Photo = R.id.lockScreenPartner1Photo;
    public static final int lockScreenPartner2Photo = R.id.lockScreenPartner2Photo;
    public static final int lockScreenPartner1Name = R.id.lockScreenPartner1Name;
    public static final int lockScreenPartner2Name = R.id.lockScreenPartner2Name;
    public static final int lockScreenDaysInLove = R.id.lockScreenDaysInLove;
    public static final int lockScreenDaysInLoveText = R.id.lockScreenDaysInLoveText;

    public static final int widgetBackground = R.id.widgetBackground;
    public static final int widgetPartner1Photo = R.id.widgetPartner1Photo;
    public static final int widgetPartner2Photo = R.id.widgetPartner2Photo;
    public static final int widgetPartner1Name = R.id.widgetPartner1Name;
    public static final int widgetPartner2Name = R.id.widgetPartner2Name;
    public static final int widgetDaysInLove = R.id.widgetDaysInLove;
}
