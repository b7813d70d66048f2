/*
 * Turns a yyyy-MM-dd birthday into an age in whole years plus a zodiac sign name, both computed
 * against today's date from Calendar.
 */
package com.autonavi.user.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 由生日计算年龄和星座。
 */
public class AgeAndConstellation {

    /** 各星座的起始日 (月*100+日)，按月份排列，首项为摩羯座 */
    private static final int[] STAR_START = {120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222};
    /**
     * This array has one more entry than STAR_START, because index 12 is reached by dates from the
     * last start day to the end of December, which belong to the same sign as index 0.
     */
    private static final String[] STAR_NAME = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    /**
     * @param birthday 生日 yyyy-MM-dd
     * @param ageUnit 年龄单位
     * @return 如 "25岁 摩羯座"；生日格式不对时返回空串
     */
    public static String getAgeAndStar(String birthday, String ageUnit) {
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthday));
        } catch (ParseException e) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        // Packs month and day as month*100+day, so 3 May becomes 503 and a plain integer
        // comparison orders dates within a year.
        int monthDay = (birth.get(Calendar.MONTH) + 1) * 100 + birth.get(Calendar.DAY_OF_MONTH);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // 今年生日未到则减一岁
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < monthDay) {
            age--;
        }
        int star = 0;
        // Counts the start days not later than the birthday: for 503 the loop passes 120, 219, 321
        // and 420, giving index 4, which is 金牛座.
        while (star < STAR_START.length && monthDay >= STAR_START[star]) {
            star++;
        }
        return age + ageUnit + " " + STAR_NAME[star];
    }
}
