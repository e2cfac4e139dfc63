package com.valterel.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.valterel.AppTestCase;
import com.valterel.R;
import com.valterel.managers.APIManager;
import com.valterel.views.ThemeColoredButton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;


/**
 * Drives screens the way a user does: follows started intents, types, clicks and answers dialogs.
 */
public abstract class SignupTestCase extends AppTestCase {

    /** Builds the activity that was started last, with its intent, after checking its class. */
    /** Signs a new trainer up, logs in and makes them a master; returns the phone. */
    protected static String newMasterTrainer() {
        String phone = newPhone();
        signUpTrainer(phone, "secret1");
        logIn(phone, "secret1");
        HashMap<String, String> level = new HashMap<>();
        level.put("level_type", "master");
        APIManager.getInstance().patchMeTrainer(level);
        waitUntil(() -> {
            refreshMe();
            return "master".equals(APIManager.getInstance().getTrainerEntity().getLevel_type());
        });
        return phone;
    }

    protected static <T extends Activity> T follow(Class<T> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a view (a ThemeColoredButton through its card) after a pause long enough for the double-click guards. */
    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view instanceof ThemeColoredButton) {
            view = view.findViewById(R.id.cardview);
        }
        assertTrue("tappable", view.isEnabled() && view.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a row of the latest single-choice dialog (row < 0: none) and presses one of its buttons. */
    protected static void answerDialog(int row, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (row >= 0) {
            dialog.getListView().performItemClick(null, row, row);
        }
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activity that from started for result 9999, built with its intent, after checking its class. */
    protected static <T extends Activity> T startedFor(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(9999, started.requestCode);
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands each finished screen's result to the screen before it, from the last to the first. */
    protected static void returnResults(Activity... chain) {
        for (int i = chain.length - 1; i > 0; i--) {
            assertTrue(chain[i].getClass().getSimpleName(), chain[i].isFinishing());
            shadowOf(chain[i - 1]).receiveResult(chain[i].getIntent(), shadowOf(chain[i]).getResultCode(), null);
        }
        assertTrue(chain[0].isFinishing());
    }

    /** Answers the chooser the activity opened last with the picked file (a pick of several: a ClipData). */
    protected static void pick(Activity activity, Uri... picked) {
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent data = new Intent();
        if (picked.length == 1) {
            data.setData(picked[0]);
        } else {
            ClipData clip = ClipData.newRawUri("", picked[0]);
            for (int i = 1; i < picked.length; i++) {
                clip.addItem(new ClipData.Item(picked[i]));
            }
            data.setClipData(clip);
        }
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small file of the gallery: a PNG image, or any other bytes under that name. */
    protected static Uri galleryFile(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (name.endsWith(".png")) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(new byte[2048]);
            }
        }
        return Uri.fromFile(file);
    }

    /** The first view under root showing that text. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
