package com.rennedor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilTools {

    /**
     * The moment as local date and time to the millisecond, for example 2020-10-12 16:25:48.123.
     */
    public static String getMsecTimeFromLong(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
    }
}
