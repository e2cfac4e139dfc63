package com.valterel.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.valterel.R;
import com.valterel.bookingpage.BookingActivity;
import com.valterel.bookingpage.TrainerActivity;
import com.valterel.models.TrainerEntity;

import org.junit.Test;

public class TrainerActivityTest extends BookingTestCase {

    @Test
    public void traineeOpensTrainerFromHomeListAndGoesToBooking() throws Exception {
        setUpTrainer();
        signUpTrainee(newPhone(), "");
        TrainerActivity activity = openTrainerFromList();

        assertEquals("Coach Li", activity.getSupportActionBar().getTitle().toString());
        TextView price = (TextView) activity.findViewById(R.id.activityTrainer_summaryInclude)
                .findViewById(R.id.adapterTrainersList_priceTextView);
        assertTrue(price.getText().toString(), price.getText().toString().contains("120"));

        activity.findViewById(R.id.trainer_btn_book).performClick();
        Intent booking = started(BookingActivity.class);
        assertEquals(trainerId, ((TrainerEntity) booking.getSerializableExtra("trainer_id")).get_id());
    }
}
