/*
 * Full-screen activity shown over the lock screen that draws the couple's background image,
 * photos, names and a day counter from the same "CapacitorStorage" values that the notification
 * service uses. It fills its views once, in onCreate, after the layout is set. The day count and
 * its plural word are computed with the same formula and language rules as the notification.
 */
package com.tortelix.lovewidget.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.time.Instant;
import java.util.Locale;

public class LockScreenActivity extends AppCompatActivity {
    /**
     * This method looks up views with findViewById, so setContentView must run before it.
     */
    private void renderLockScreen() {
        SharedPreferences widgetPreferences = getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE);

        String lockscreenBigImageBase64 = widgetPreferences.getString("lockscreenBigImageBase64V1", "");

        String partner1PhotoBase64 = widgetPreferences.getString("partner1PhotoBase64V1", "");
        String partner2PhotoBase64 = widgetPreferences.getString("partner2PhotoBase64V1", "");

        String partner1Name = widgetPreferences.getString("partner1Name", "");
        String partner2Name = widgetPreferences.getString("partner2Name", "");

        String relationshipStartDateUnix = widgetPreferences.getString("relationshipStartDateUnix", "");
        String renderDaysInLove = widgetPreferences.getString("renderDaysInLove", "true");
        String widgetBackgroundAHEX = widgetPreferences.getString("widgetBackgroundAHEX", "");
        String darkMode = widgetPreferences.getString("darkMode", "false");

        if (!lockscreenBigImageBase64.isEmpty()) {
            byte[] imageBase64Bytes = Base64.decode(lockscreenBigImageBase64, Base64.DEFAULT);
            Bitmap bitmapObject = BitmapFactory.decodeByteArray(imageBase64Bytes, 0, imageBase64Bytes.length);
            BitmapDrawable ob = new BitmapDrawable(bitmapObject);
            LinearLayout lockScreenRounded = findViewById(R.id.lockScreenRounded);
            // The decoded image becomes the background of the rounded container; with no stored
            // image, the layout's own background stays.
            lockScreenRounded.setBackgroundDrawable(ob);
        }

        if (!partner1PhotoBase64.isEmpty()) {
            byte[] imageBytes = Base64.decode(partner1PhotoBase64, Base64.DEFAULT);
            Bitmap partner1Bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            ImageView p1 = findViewById(R.id.lockScreenPartner1Photo);
            p1.setImageBitmap(partner1Bitmap);
        }

        if (!partner2PhotoBase64.isEmpty()) {
            byte[] imageBytes = Base64.decode(partner2PhotoBase64, Base64.DEFAULT);
            Bitmap partner2Bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            ImageView p2 = findViewById(R.id.lockScreenPartner2Photo);
            p2.setImageBitmap(partner2Bitmap);
        }

        TextView p1Name = findViewById(R.id.lockScreenPartner1Name);
        // The names are set even when empty, which clears any placeholder text in the layout.
        p1Name.setText(partner1Name);

        TextView p2Name = findViewById(R.id.lockScreenPartner2Name);
        p2Name.setText(partner2Name);

        TextView daysInLove = findViewById(R.id.lockScreenDaysInLoveText);


        // Only darkMode "true" gives black text; any other value, including a missing one, gives
        // white.
        int colorText = getResources().getColor(darkMode.equals("true") ? android.R.color.black : android.R.color.white);
        p1Name.setTextColor(colorText);
        p2Name.setTextColor(colorText);
        daysInLove.setTextColor(colorText);



        if (!widgetBackgroundAHEX.isEmpty()) {
            int colorBG = 0;
            try {
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB". Any parse
                // failure falls back to opaque black, while an empty value keeps the layout's
                // background.
                colorBG = Color.parseColor(widgetBackgroundAHEX);
            } catch(Throwable t) { colorBG = Color.BLACK; }
            LinearLayout lockScreenContent = findViewById(R.id.lockScreenContent);
            lockScreenContent.setBackgroundColor(colorBG);
        }

        LinearLayout lockScreenDaysInLove = findViewById(R.id.lockScreenDaysInLove);
        // Only the exact string "false" hides the counter; a missing value defaults to "true".
        if (renderDaysInLove.equals("false")) {
            lockScreenDaysInLove.setVisibility(View.GONE);
        } else {
            lockScreenDaysInLove.setVisibility(View.VISIBLE);
            if (!relationshipStartDateUnix.isEmpty()) {
                int relationshipStartDateUnixInt = 0;
                try {
                    relationshipStartDateUnixInt = Integer.parseInt(relationshipStartDateUnix);
                } catch (NumberFormatException ignore) { }

                // An empty, unparseable or zero start time leaves the counter row visible but with
                // the layout's default text.
                if (relationshipStartDateUnixInt != 0) {
                    int fullDaysInLove = 0;

                    long currentTime;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        currentTime = Instant.now().toEpochMilli();
                    } else {
                        currentTime = System.currentTimeMillis();
                    }
                    // For example, a start 200,000 s before now gives floor(2.31), which is 2, and
                    // with an English locale the text becomes "2 " plus the "days" string.
                    fullDaysInLove = (int)Math.floor ( ( (double)(int)Math.floor(currentTime / 1000.0) - relationshipStartDateUnixInt ) / 86400.0 );

                    int fullDaysInLoveConcatText = 0;
                    String systemLanguage = Locale.getDefault().getLanguage();
                    boolean isEnglishGrammar = !(systemLanguage.equals("ru") || systemLanguage.equals("be") || systemLanguage.equals("uk"));
                    if (isEnglishGrammar) {
                        if (fullDaysInLove == 1) {
                            fullDaysInLoveConcatText = R.string.day;
                        } else { // else always "days" like for 0, 2, 3 and so on
                            fullDaysInLoveConcatText = R.string.days;
                        }
                    } else {
                        // Russian, Ukrainian and Belarusian languages will be formatted by russian rules
                        int lastNumber = fullDaysInLove % 10;
                        if (lastNumber == 1 && (fullDaysInLove % 100 != 11)) {
                            fullDaysInLoveConcatText = R.string.day;
                        } else if (lastNumber >= 2 && lastNumber <= 4 && !((fullDaysInLove % 100) >= 10 && (fullDaysInLove % 100) < 20)) {
                            fullDaysInLoveConcatText = R.string.daysFew;
                        } else {
                            fullDaysInLoveConcatText = R.string.days;
                        }
                    }
                    daysInLove.setText(fullDaysInLove + " " + getResources().getString(fullDaysInLoveConcatText));
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // These window flags are added before super.onCreate and setContentView so that, from the
        // moment it is created, the window shows above the keyguard, turns the screen on and keeps
        // it on.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);

        renderLockScreen();
    }



}
