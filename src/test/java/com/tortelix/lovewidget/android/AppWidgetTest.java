/*
 * Tests the home widget end to end. A widget is placed through the widget manager shadow, the
 * plugin's updateIvanovAppWidget call is made, and the widget job's onHandleWork is run directly.
 * The drawn view is then read back by its widget id.
 */
package com.tortelix.lovewidget.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class AppWidgetTest extends PluginCallTest {
    /** Places a widget, runs the plugin's update and the widget job; returns the widget's view. */
    View placeAndUpdate() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int widgetId = widgets.createWidget(IvanovAppWidget.class, R.layout.ivanov_app_widget);
        call("updateIvanovAppWidget", "{}");
        Robolectric.buildService(IvanovAppWidgetService.class).create().get().onHandleWork(new Intent());
        return widgets.getViewFor(widgetId);
    }

    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void drawsTheStoredDataIntoThePlacedWidget() throws Exception {
        // The start time is 40 days and one minute ago, so the floor-of-days formula gives exactly
        // 40 with the English plural "days".
        store("partner1Name", "Alice", "partner2Name", "Bob", "relationshipStartDateUnix", PersistentNotificationTest.daysAgo(40),
                "widgetBackgroundAHEX", "#FF336699");
        View widget = placeAndUpdate();
        assertEquals("Alice", text(widget, R.id.widgetPartner1Name));
        assertEquals("Bob", text(widget, R.id.widgetPartner2Name));
        assertEquals("40 days", text(widget, R.id.widgetDaysInLove));
        // "#FF336699" parses to the ARGB int 0xFF336699, which ends up as the colour of the
        // background view's drawable.
        assertEquals(0xFF336699, ((ColorDrawable) widget.findViewById(R.id.widgetBackground).getBackground()).getColor());
    }

    @Test
    public void hidesTheDays() throws Exception {
        store("relationshipStartDateUnix", PersistentNotificationTest.daysAgo(40), "renderDaysInLove", "false");
        // With renderDaysInLove set to "false", the days line is hidden even though a start date
        // is stored.
        assertEquals(View.GONE, placeAndUpdate().findViewById(R.id.widgetDaysInLove).getVisibility());
    }
}
