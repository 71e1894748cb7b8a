package res;

import com.tortelix.lovewidget.android.R;

/**
 * The word after the day count: "day" for one, "daysFew" for Russian-rule 2-4, "days" otherwise.
 */
public class PluralStrings {
    public static final int day = R.string.day;
    public static final int days = R.string.days;
    public static final int daysFew = R.string.daysFew;
}
