/*
 * Walks a trainee through the invite-code screen against the backend. A trainer is created and its
 * code fetched from /invitecode, then a new trainee logs in and InviteCodeActivity is built with
 * no intent extras. The button is tapped four times, with an empty field, a valid code, the same
 * code again, and the backend down, and each tap's toast is checked. ShadowToast is reset before
 * each tap after the first, so the wait sees only the toast of that tap.
 */
package com.valterel.trainer;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;

import com.valterel.R;
import com.valterel.homepage.InviteCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** A trainee redeems a trainer's invite code (the trainee home's INVITE row opens this screen, no extras). */
public class InviteCodeTest extends TrainerTestCase {

    @Test
    public void traineeRedeemsAnInviteCodeOnceAndNoEmptyOneAndIsToldWhenTheServerIsDown() throws Exception {
        newTrainer();
        String code = call("GET", "/invitecode/" + trainerId, null, null).get("invite_code").getAsString();
        String phone = newPhone();
        newTrainee(phone);
        logIn(phone, "secret2");

        InviteCodeActivity activity = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
        EditText field = activity.findViewById(R.id.activityInviteCode_codeEditText);
        ((ViewGroup) field.getParent()).getChildAt(1).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please enter an invite code", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        field.setText(code);
        ((ViewGroup) field.getParent()).getChildAt(1).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your coupon of 200 has been added to your balance", ShadowToast.getTextOfLatestToast());
        // A successful redemption clears the field.
        assertEquals("", field.getText().toString());
        // The balance is read from the backend with a fresh token, not from the app's cached
        // entity.
        assertEquals("200.0", me(token(phone, "secret2")).get("recharge_value").getAsString());

        ShadowToast.reset();
        // Reusing the same code for this trainee must be refused.
        field.setText(code);
        ((ViewGroup) field.getParent()).getChildAt(1).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You have already used an invite code", ShadowToast.getTextOfLatestToast());

        Backend.setDown(true);
        ShadowToast.reset();
        ((ViewGroup) field.getParent()).getChildAt(1).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // With the backend down, the toast shows the Volley error's class name.
        assertEquals("com.android.volley.ServerError", ShadowToast.getTextOfLatestToast());
    }
}
