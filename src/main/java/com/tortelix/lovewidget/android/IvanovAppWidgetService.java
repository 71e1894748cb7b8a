/*
 * Reads the widget settings the web app saved in the "CapacitorStorage" preferences and draws them
 * into one RemoteViews: partner photos and names, a text colour chosen by dark mode, an optional
 * background colour, and a days count with a plural word that depends on the language. Work
 * arrives through enqueueAppWidgetWork, and onHandleWork runs it off the main thread, then pushes
 * the one layout to every placed IvanovAppWidget at once. Every value is stored as a string, so
 * flags are compared as the text "true" or "false" rather than parsed.
 */
package com.tortelix.lovewidget.android;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;

import java.util.Locale;

/**
 * Background job that draws the stored widget data into every placed home widget, with the same
 * days text and colours as the notification and the lockscreen.
 */
public class IvanovAppWidgetService extends JobIntentService {
    /**
     * The job id 198432 ties queued work to this service; JobIntentService expects the same id
     * each time work is queued for one service class.
     */
    static void enqueueAppWidgetWork(Context context, Intent work) {
        enqueueWork(context, IvanovAppWidgetService.class, 198432, work);
    }


    @Override
    protected void onHandleWork(Intent work) {
        SharedPreferences widgetPreferences = getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE);

        // Missing keys fall back to defaults: an empty string skips the photos, the background and
        // the day count, while "true" for renderDaysInLove shows the days unless the stored text
        // is exactly "false".
        String relationshipStartDateUnix = widgetPreferences.getString("relationshipStartDateUnix", "");
        String partner1PhotoBase64 = widgetPreferences.getString("partner1PhotoBase64V1", "");
        String partner2PhotoBase64 = widgetPreferences.getString("partner2PhotoBase64V1", "");
        String partner1Name = widgetPreferences.getString("partner1Name", "");
        String partner2Name = widgetPreferences.getString("partner2Name", "");
        String renderDaysInLove = widgetPreferences.getString("renderDaysInLove", "true");
        String widgetBackgroundAHEX = widgetPreferences.getString("widgetBackgroundAHEX", "");
        String darkMode = widgetPreferences.getString("darkMode", "false");

        RemoteViews widgetLayout = new RemoteViews(getPackageName(), R.layout.ivanov_app_widget);

        // Photos are stored as Base64 text, and each is decoded to a bitmap only when its string
        // is non-empty, so an unset photo keeps the layout's own image.
        if (!partner1PhotoBase64.isEmpty()) {
            byte[] imageAsBytes = Base64.decode(partner1PhotoBase64, Base64.DEFAULT);
            widgetLayout.setImageViewBitmap(R.id.widgetPartner1Photo, BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
        }
        if (!partner2PhotoBase64.isEmpty()) {
            byte[] imageAsBytes = Base64.decode(partner2PhotoBase64, Base64.DEFAULT);
            widgetLayout.setImageViewBitmap(R.id.widgetPartner2Photo, BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
        }
        widgetLayout.setTextViewText(R.id.widgetPartner1Name, partner1Name);
        widgetLayout.setTextViewText(R.id.widgetPartner2Name, partner2Name);

        // Dark mode gives black text and anything else gives white, and the same colour goes to
        // both names and the days line.
        int colorText = getResources().getColor(darkMode.equals("true") ? android.R.color.black : android.R.color.white);
        widgetLayout.setTextColor(R.id.widgetPartner1Name, colorText);
        widgetLayout.setTextColor(R.id.widgetPartner2Name, colorText);
        widgetLayout.setTextColor(R.id.widgetDaysInLove, colorText);

        // An empty string leaves the layout's background as it is, and a string that does not
        // parse falls back to opaque black instead of failing the job.
        if (!widgetBackgroundAHEX.isEmpty()) {
            int colorBG;
            try {
                colorBG = Color.parseColor(widgetBackgroundAHEX);
            } catch(Throwable t) { colorBG = Color.BLACK; }
            widgetLayout.setInt(R.id.widgetBackground, "setBackgroundColor", colorBG);
        }

        // A missing or non-numeric start time stays 0, and then the days line is neither filled
        // nor made visible.
        int relationshipStartDateUnixInt = 0;
        try {
            relationshipStartDateUnixInt = Integer.parseInt(relationshipStartDateUnix);
        } catch (NumberFormatException ignore) { }

        // Only the exact text "false" hides the days line; any other value shows it once a
        // non-zero start time is stored.
        if (renderDaysInLove.equals("false")) {
            widgetLayout.setViewVisibility(R.id.widgetDaysInLove, View.GONE);
        } else if (relationshipStartDateUnixInt != 0) {
            widgetLayout.setViewVisibility(R.id.widgetDaysInLove, View.VISIBLE);
            // Same floor-of-days formula and plural rules as the notification and the lockscreen.
            int fullDaysInLove = (int)Math.floor((Math.floor(System.currentTimeMillis() / 1000.0) - relationshipStartDateUnixInt) / 86400.0);
            // The last digit and the last two digits choose the plural form. For example, 22 gives
            // 2 and 22, and 111 gives 1 and 11. The count itself is floored: with a start 40 days
            // and one minute ago, the difference is 3456060 seconds, which divided by 86400 is
            // about 40.0007 and floors to 40.
            int lastNumber = fullDaysInLove % 10;
            int lastTwoNumbers = fullDaysInLove % 100;
            String systemLanguage = Locale.getDefault().getLanguage();
            int fullDaysConcat = R.string.days;
            // Outside Russian, Belarusian and Ukrainian, only exactly 1 takes the singular. In
            // those three languages a last digit of 1, except when the last two digits are 11,
            // takes the singular (21); a last digit of 2 to 4 outside 10 to 19 takes the "few"
            // form (3, 22); and all else, such as 11, 12 or 25, keeps "days".
            if (!(systemLanguage.equals("ru") || systemLanguage.equals("be") || systemLanguage.equals("uk"))) {
                if (fullDaysInLove == 1) { fullDaysConcat = R.string.day; }
            } else if (lastNumber == 1 && lastTwoNumbers != 11) {
                fullDaysConcat = R.string.day;
            } else if (lastNumber >= 2 && lastNumber <= 4 && !(lastTwoNumbers >= 10 && lastTwoNumbers < 20)) {
                fullDaysConcat = R.string.daysFew;
            }
            widgetLayout.setTextViewText(R.id.widgetDaysInLove, fullDaysInLove + " " + getResources().getString(fullDaysConcat));
        }

        // getAppWidgetIds finds every placed instance of IvanovAppWidget, so a single
        // updateAppWidget call redraws all of them with the same layout.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), IvanovAppWidget.class));
        appWidgetManager.updateAppWidget(appWidgetIds, widgetLayout);
    }
}
