/*
 * Converts dates between text and Date using a fixed set of SimpleDateFormat patterns, and
 * compares chosen times with the current moment. Each call builds its own formatter, so no
 * formatter instance is shared between threads. Server times are UTC with a literal Z, so those
 * methods pin their formatter to GMT; every other pattern parses and formats in the device's
 * default time zone.
 */
package com.valterel.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Each constant carries the pattern text handed to SimpleDateFormat; the server pattern quotes
     * T and Z as literals rather than reading a zone from the text.
     */
    public enum FormatType{
        server("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"),
        format1("yyyy-MM-dd"),
        format2("yyyy-MM-dd HH:mm:ss.SSS"),
        format3("yyyy/MM/dd HH:mm"),
        format4("yyyy/MM/dd"),
        format5("yyyy-MM-dd HH:mm");

        private String mText;

        FormatType(String text) {
            mText = text;
        }

        public String getText(){
            return mText;
        }
    }

    public static Date strToDate(String strDate , FormatType type){
        SimpleDateFormat sdf = new SimpleDateFormat(type.getText());

        // Fallback value: when parsing fails the stack trace is printed and the current time is
        // returned instead of null.
        Date date = new Date();

        try {
            date = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Local "yyyy-MM-dd HH:mm" as the server's UTC time, so "2030-05-06 09:30" at +08:00 gives
     * "2030-05-06T01:30:00.000Z".
     */
    public static String localToServer(String local){
        SimpleDateFormat sdf = new SimpleDateFormat(FormatType.server.getText());
        // The quoted Z is not read as a zone, so without GMT here the output would be local time
        // labelled as UTC.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(strToDate(local, FormatType.format5));
    }

    /**
     * The server's UTC time as local "yyyy-MM-dd HH:mm"; text in another form is returned as it is.
     */
    public static String serverToLocal(String server){
        SimpleDateFormat sdf = new SimpleDateFormat(FormatType.server.getText());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The ParsePosition overload returns null on failure instead of throwing, which selects
        // the pass-through branch below.
        Date date = sdf.parse(server, new ParsePosition(0));
        return date == null ? server : dateToStr(date, FormatType.format5.getText());
    }

    public static String dateToStr(Date date , String formatter){
        SimpleDateFormat sdf = new SimpleDateFormat(formatter);
        return sdf.format(date);
    }

    /**
     * Pads to two digits: 5 gives "05", 12 gives "12".
     */
    public static String checkDigit(int num) {
        return num <= 9 ? "0" + num : String.valueOf(num);
    }

    //判斷當天是否早於今天 早於今天就不能選
    public static boolean isBeforeToday(long selectDateTime){
        // Formatting now as yyyy-MM-dd and parsing it back drops the time of day, leaving local
        // midnight today, so any moment earlier today still counts as not before today.
        long todayTime = strToDate(dateToStr(new Date(), FormatType.format1.getText()),FormatType.format1).getTime();
        if (selectDateTime < todayTime){
            return true;
        }else{
            return false;
        }
    }

    // 判斷該時刻是否已過 過了回傳true
    public static boolean isBeforeNowTime(String selectDateTime){

        // Text that fails to parse yields the current time, which is not after now, so the method
        // returns true for it.
        Date selectDate = strToDate(selectDateTime, FormatType.format3);
        if (selectDate.getTime() <= new Date().getTime()){
            return true;
        }else{
            return false;
        }

    }

    public static boolean isBeforeTomorrow( long selectDateTime ) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(FormatType.format1.getText());

        String dateStr = dateFormat.format(new Date());
        // The round trip through yyyy-MM-dd gives local midnight today; adding one day gives the
        // first moment of tomorrow.
        Date date = strToDate(dateStr, FormatType.format1);

        if (selectDateTime < addDayTime(date.getTime(), 1)) {
            return true;
        }
        return false;
    }

    public static long addDayTime(long date, int day) {
        // Adds whole days at 86,400,000 ms each, e.g. day 2 adds 172,800,000; a day here is always
        // exactly 24 hours.
        return date + 3600000L * (day * 24);
    }
}
