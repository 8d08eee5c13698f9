/*
 * Converts Gregorian dates to the Iranian solar calendar and formats them as year/month/day, with
 * month and day padded to two digits. Both static methods build the inner SolarCalendar, which is
 * not static and so needs a new outer Utilities instance. Both read only its year, month and date.
 * SolarCalendar does all its work in calcSolarCalendar, called from its constructors.
 */
package com.dralerel.Old.MyClasses;

import java.util.Date;
import java.util.Locale;

public class Utilities {

    public static String getCurrentShamsidate() {
        SolarCalendar sp;
        String shamsiDate = null;
        // A fixed locale keeps the digits independent of the device's default locale; for example
        // year 1402, month 1 and date 9 give "1402/01/09".
        Locale locale = new Locale("en_US");
        sp = new Utilities().new SolarCalendar();
        shamsiDate = String.valueOf(sp.year) + "/" + String.format(locale, "%02d", sp.month) + "/"
                + String.format(locale, "%02d", sp.date);
        return shamsiDate;
    }

    /**
     * Works like getCurrentShamsidate, but for the given Date instead of now.
     */
    public static String getCurrentDate(Date date) {

        SolarCalendar sp;
        String shamsiDate = null;
        Locale locale = new Locale("en_US");
        sp = new Utilities().new SolarCalendar(date);
        shamsiDate = String.valueOf(sp.year) + "/" + String.format(locale, "%02d", sp.month) + "/"
                + String.format(locale, "%02d", sp.date);
        return shamsiDate;

    }


    /**
     * date and month double as working variables during the calculation and hold final values only
     * after calcSolarCalendar returns.
     */
    private class SolarCalendar {
        public String strWeekDay = "";
        public String strMonth = "";
        int date;
        int month;
        int year;

        public SolarCalendar() {
            Date d = new Date();
            calcSolarCalendar(d);
        }

        public SolarCalendar(Date d) {
            calcSolarCalendar(d);
        }

        public void calcSolarCalendar(Date d) {

            // The arrays give the days before each month in a non-leap (a) and a leap (b)
            // Gregorian year, so adding gd gives the day of the year: 21 March is 59 + 21 = 80.
            int a[] = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
            int b[] = {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};

            // The deprecated getters use the default time zone; getMonth is 0-based, and getDay
            // gives 0 for Sunday.
            int gy = d.getYear() + 1900;
            int gm = d.getMonth() + 1;
            int gd = d.getDate();
            int day = d.getDay();
            /**
             * The following block of code gives the difference in days between
             * the Jalili(Iranian official) and Gregorian calendars.
             */
            if (gy % 4 != 0) {
                date = a[gm - 1] + gd;
                // Day 79 is 20 March, so subtracting 79 makes 21 March solar day 1.
                if (date > 79) {
                    date = date - 79;
                    // The first 186 solar days form six 31-day months. For 21 March 2023 this
                    // gives month 1, date 1 and year 2023 - 621 = 1402.
                    if (date <= 186) {
                        switch (date % 31) {
                            case 0:
                                // An exact multiple of 31 is the last day of a month: day 62 gives
                                // month 2, date 31.
                                month = date / 31;
                                date = 31;
                                break;
                            default:
                                month = date / 31 + 1;
                                date = date % 31;
                                break;
                        }
                        year = gy - 621;
                    } else {
                        // Later months have 30 days. For 1 October 2023, day 274 becomes solar day
                        // 195, and 195 - 186 = 9 gives month 7, date 9.
                        date = date - 186;
                        switch (date % 30) {
                            case 0:
                                month = (date / 30) + 6;
                                date = 30;
                                break;
                            default:
                                month = (date / 30) + 7;
                                date = date % 30;
                                break;
                        }
                        year = gy - 621;
                    }
                } else {
                    // Before the new year, adding the offset counts days from the first of month
                    // 10. For 1 January 2023, 1 + 10 = 11 gives month 10, date 11 and year 1401.
                    // For 2021, where 2021 % 4 == 1, the offset is 11, so 1 January gives date 12.
                    int leap = 10;
                    if ((gy > 1996) && (gy % 4 == 1))
                        leap = 11;

                    date += leap;
                    switch (date % 30) {
                        case 0:
                            month = ((date / 30) + 9);
                            date = 30;
                            break;
                        default:
                            month = ((date / 30) + 10);
                            date = (date % 30);
                            break;
                    }
                    year = gy - 622;
                }

            } else {
                date = b[gm - 1] + gd;
                int nowruz = 79;
                if (gy < 1996)
                    nowruz = 80;
                // For 20 March 2024, 60 + 20 = 80 is above 79, which gives solar day 1 of 1403;
                // before 1996 the boundary is day 80.
                if (date > nowruz) {
                    date = date - nowruz;
                    if (date <= 186) {
                        switch (date % 31) {
                            case 0:
                                month = date / 31;
                                date = 31;
                                break;
                            default:
                                month = date / 31 + 1;
                                date = date % 31;
                                break;
                        }
                        year = gy - 621;
                    } else {
                        date = date - 186;
                        switch (date % 30) {
                            case 0:
                                month = (date / 30) + 6;
                                date = 30;
                                break;
                            default:
                                month = (date / 30) + 7;
                                date = date % 30;
                                break;
                        }
                        year = gy - 621;
                    }
                } else {
                    // Leap Gregorian years always use an offset of 10 here.
                    date += 10;
                    switch (date % 30) {
                        case 0:
                            month = ((date / 30) + 9);
                            date = 30;
                            break;
                        default:
                            month = ((date / 30) + 10);
                            date = (date % 30);
                            break;
                    }
                    year = gy - 622;
                }
            }

            // Months 1 to 12 pick a month name string; any other value leaves strMonth empty.
            switch (month) {
                case 1:
                    strMonth = "فروردين";
                    break;
                case 2:
                    strMonth = "ارديبهشت";
                    break;
                case 3:
                    strMonth = "خرداد";
                    break;
                case 4:
                    strMonth = "تير";
                    break;
                case 5:
                    strMonth = "مرداد";
                    break;
                case 6:
                    strMonth = "شهريور";
                    break;
                case 7:
                    strMonth = "مهر";
                    break;
                case 8:
                    strMonth = "آبان";
                    break;
                case 9:
                    strMonth = "آذر";
                    break;
                case 10:
                    strMonth = "دي";
                    break;
                case 11:
                    strMonth = "بهمن";
                    break;
                case 12:
                    strMonth = "اسفند";
                    break;
            }
            // The getDay index, with 0 for Sunday, picks the weekday name string.
            switch (day) {
                case 0:
                    strWeekDay = "يکشنبه";
                    break;
                case 1:
                    strWeekDay = "دوشنبه";
                    break;
                case 2:
                    strWeekDay = "سه شنبه";
                    break;
                case 3:
                    strWeekDay = "چهارشنبه";
                    break;
                case 4:
                    strWeekDay = "پنج شنبه";
                    break;
                case 5:
                    strWeekDay = "جمعه";
                    break;
                case 6:
                    strWeekDay = "شنبه";
                    break;
            }
        }
    }

}
