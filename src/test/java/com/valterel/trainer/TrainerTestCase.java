package com.valterel.trainer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valterel.AppTestCase;
import com.valterel.activities.EntryActivity;
import com.valterel.homepage.trainer.TrainerMainActivity;
import com.valterel.managers.APIManager;

import org.robolectric.Robolectric;

import backend.Backend;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** A signed-up trainer on the trainer home, and the other parties' calls made straight to the backend. */
abstract class TrainerTestCase extends AppTestCase {

    static final String API = "http://www.app-server.example:7777/api";
    private static final OkHttpClient HTTP = new OkHttpClient();

    String trainerPhone;
    String trainerId;

    /** Signs a trainer up and logs in, as its login screen does. */
    void newTrainer() throws Exception {
        newTrainer(false);
    }

    /** An approved trainer has been checked by the operator between sign-up and login. */
    void newTrainer(boolean approved) throws Exception {
        trainerPhone = newPhone();
        signUpTrainer(trainerPhone, "secret1");
        if (approved) {
            Backend.approve(me(token(trainerPhone, "secret1")).get("_id").getAsString());
        }
        logIn(trainerPhone, "secret1");
        trainerId = APIManager.getInstance().getUserid();
    }

    /** The app's start: EntryActivity routes the logged-in trainer to the trainer home. */
    TrainerMainActivity startTrainerMain() {
        start(EntryActivity.class);
        Intent intent = nextStarted();
        assertEquals(TrainerMainActivity.class.getName(), intent.getComponent().getClassName());
        TrainerMainActivity activity = Robolectric.buildActivity(TrainerMainActivity.class, intent).setup().get();
        while (nextStarted() != null) {
            // the permission request, the tutorial and the intro
        }
        return activity;
    }

    static JsonObject call(String method, String path, String token, RequestBody body) throws Exception {
        Request.Builder b = new Request.Builder().url(API + path).method(method, body);
        if (token != null) {
            b.header("Authorization", token);
        }
        try (Response r = HTTP.newCall(b.build()).execute()) {
            String text = r.body().string();
            if (!r.isSuccessful()) {
                throw new AssertionError(r.code() + " " + text);
            }
            return text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        }
    }

    static RequestBody json(String json) {
        return RequestBody.create(MediaType.get("application/json"), json);
    }

    static RequestBody form(String... pairs) {
        FormBody.Builder b = new FormBody.Builder();
        for (int i = 0; i < pairs.length; i += 2) {
            b.add(pairs[i], pairs[i + 1]);
        }
        return b.build();
    }

    static String token(String phone, String password) throws Exception {
        return call("POST", "/login", null, form("phone", phone, "password", password, "country", "CN")).get("token").getAsString();
    }

    static JsonObject me(String token) throws Exception {
        return call("GET", "/me", token, null);
    }

    /** A trainee who signs up on the server; returns the session token. */
    static String newTrainee(String phone) throws Exception {
        call("POST", "/trainees", null, form("phone", phone, "password", "secret2", "country", "CN", "name", "Trainee A"));
        return call("POST", "/trainees/confirm", null, form("phone", phone, "code", Backend.verifyCode(phone)))
                .get("_id").getAsString();
    }

    /** The trainer teaches boxing at the given day; a trainee books it for 30 minutes at start. */
    String book(String day, String time) throws Exception {
        String trainer = token(trainerPhone, "secret1");
        call("PATCH", "/trainers/" + trainerId, trainer, json("{\"skills\":[\"boxing\"]}"));
        call("PATCH", "/trainers/myschedule/" + trainerId, trainer,
                json("{\"my_schedule_list\":{\"" + day + "\":[\"08:00-22:00\"]}}"));
        return call("POST", "/newbookings", newTrainee(newPhone()), json("{\"trainer\":\"" + trainerId
                + "\",\"skill\":\"boxing\",\"duration\":30,\"location\":\"Gym\",\"startTime\":\"" + day + " " + time + "\"}"))
                .get("_id").getAsString();
    }

    String status(String bookingId) throws Exception {
        return call("GET", "/bookings/" + bookingId, token(trainerPhone, "secret1"), null).get("status").getAsString();
    }

    void setStatus(String bookingId, String... fields) throws Exception {
        call("PATCH", "/bookings/" + bookingId, token(trainerPhone, "secret1"), form(fields));
    }
}
