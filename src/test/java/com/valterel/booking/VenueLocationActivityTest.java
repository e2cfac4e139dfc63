/*
 * Follows the venue choice of a booking: cancelling the picker, browsing and searching venues,
 * picking a hotel, and the package and prices that come back to BookingActivity. The booking
 * screen starts VenueLocationActivity for a result. The test builds that activity from the very
 * intent that was started and hands its result back with receiveResult, as the system would on
 * return. Two helpers read the first venue's name and one row of the price totals.
 */
package com.valterel.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.valterel.R;
import com.valterel.bookingpage.BookingActivity;
import com.valterel.bookingpage.VenueLocationActivity;
import com.valterel.models.VenueLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VenueLocationActivityTest extends BookingTestCase {

    private static String first(ListView list) {
        return ((VenueLocation) list.getAdapter().getItem(0)).getName();
    }

    private static String price(BookingActivity activity, int row) {
        // row indexes the children of the totals layout; each child's price view holds text such
        // as "¥ 450.00".
        ViewGroup totals = (ViewGroup) activity.findViewById(R.id.activityBooking_totalLinearLayout);
        return ((TextView) totals.getChildAt(row).findViewById(R.id.utilPriceTotalItem_priceTextView)).getText().toString();
    }

    @Test
    public void traineeSearchesAHotelAndItsPackageAndTariffComeBack() throws Exception {
        setUpTrainer();
        signUpTraineeWith(newPhone(), "");
        BookingActivity booking = openBooking();
        pickTomorrow(booking);

        booking.findViewById(R.id.activityBooking_venueRadioButton).performClick();
        Intent request = started(VenueLocationActivity.class);
        // A cancelled result with no data leaves the booking asking for a venue through a toast.
        shadowOf(booking).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("Please select a venue", ShadowToast.getTextOfLatestToast());
        VenueLocationActivity venues = Robolectric.buildActivity(VenueLocationActivity.class, request).setup().get();
        ListView list = (ListView) venues.findViewById(R.id.activityVenueLocation_siteListView);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals("Century Park", first(list));
        TextView distance = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.adapterVenueLocation_distanceTextView);
        // The distance reads as whole or one-decimal kilometres, such as "3 km" or "3.4 km".
        assertTrue(distance.getText().toString(), distance.getText().toString().matches("\\d+(\\.\\d)? km"));
        // Walks the adapter until it reaches Xujiahui Park, so the park has to be in the list.
        int park = 0;
        while (!"Xujiahui Park".equals(((VenueLocation) list.getAdapter().getItem(park)).getName())) {
            park++;
        }
        // The park's row is passed as convertView for position 0, so this checks that a recycled
        // row still shows the sports label for Century Park.
        View recycled = list.getAdapter().getView(0, list.getAdapter().getView(park, null, list), list);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.adapterVenueLocation_sportsTextView).getVisibility());

        // The hotel button switches the list to hotels, and the submitted query "Jingan" narrows
        // it to one row.
        venues.findViewById(R.id.activityVenueLocation_hotelButton).performClick();
        waitUntil(() -> first(list).contains("Hotel"));
        ((SearchView) venues.findViewById(R.id.activityVenueLocation_mainSearchView)).setQuery("Jingan", true);
        waitUntil(() -> list.getAdapter().getCount() == 1 && first(list).equals("Jingan Garden Hotel Fitness"));
        // Clicking the only row returns it as the result and finishes the picker.
        list.performItemClick(null, 0, 0);
        assertTrue(venues.isFinishing());

        shadowOf(booking).receiveResult(request, shadowOf(venues).getResultCode(), shadowOf(venues).getResultIntent());
        assertEquals("Jingan Garden Hotel Fitness", ((TextView) booking.findViewById(R.id.activityBooking_venueNameTextView)).getText().toString());
        assertTrue(((CheckBox) booking.findViewById(R.id.activityBooking_packageCheckBox)).isChecked());
        // Rows 0, 1 and 3 of the totals read ¥ 0.00, ¥ 450.00 and ¥ 450.00 once the hotel with its
        // package is chosen.
        assertEquals("¥ 0.00", price(booking, 0));
        assertEquals("¥ 450.00", price(booking, 1));
        assertEquals("¥ 450.00", price(booking, 3));

        CheckBox course = (CheckBox) booking.findViewById(R.id.activityBooking_1CourseCheckBox);
        course.performClick();
        Dialog slots = ShadowDialog.getLatestDialog();
        slots.findViewById(R.id.customDialogTimeUtil_confirmButton).performClick();
        // Confirming the slot dialog labels the first course with day(1), its dashes turned into
        // slashes, and 09:00 - 10:00.
        assertEquals("1. " + day(1).replace('-', '/') + " 09:00 - 10:00", course.getText().toString());
    }
}
