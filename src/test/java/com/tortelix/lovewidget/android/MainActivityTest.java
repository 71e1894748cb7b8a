/*
 * Checks that MainActivity registers the IvanovCustom plugin with the bridge, and that
 * getFreeMemoryForAvatars answers six times the display's real pixel count.
 */
package com.tortelix.lovewidget.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import org.junit.Test;

public class MainActivityTest extends PluginCallTest {
    @Test
    public void startsWithThePluginAndAnswersTheAvatarMemory() throws Exception {
        assertNotNull(bridge.getPlugin("IvanovCustom"));

        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        // For example, a 1080 by 1920 display gives 6 * 1080 * 1920 = 12441600.
        assertEquals(6 * size.x * size.y, call("getFreeMemoryForAvatars", "{}").getInt("maxWidgetBitmapMemory"));
    }
}
