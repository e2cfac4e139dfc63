/*
 * Puts an orange span on the one calendar day whose date, formatted as yyyy/MM/dd, equals the
 * string given at construction. A null string matches no day.
 */
package com.valterel.homepage.trainee;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.text.SimpleDateFormat;

public class BookingDayViewDecorator implements DayViewDecorator {

    private String date;

    public BookingDayViewDecorator(String date) {

        this.date = date;
    }

    @Override
    public boolean shouldDecorate(CalendarDay calendarDay) {
        // A new formatter is made on each call, in the default locale and zone, so no formatter
        // instance is shared.
        SimpleDateFormat sdFormatDate = new SimpleDateFormat( "yyyy/MM/dd" );
        return date!=null && sdFormatDate.format(calendarDay.getCalendar().getTime()).equals(date);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new MyCustomOrangeSpan());
    }
}
