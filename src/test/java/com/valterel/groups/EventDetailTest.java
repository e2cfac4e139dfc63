/*
 * Tests joining a group event from its detail screen, for a free event and for one with a price
 * paid through Alipay. eventBy has a trainer create a group and an event, then switches to a
 * trainee. openEvent reaches the event through the group screen. Each test then presses join and
 * checks the screen, the toasts and the event's members on the service. Payment runs through
 * PayTask, which one test replaces with the PaidPayTask shadow, and the Alipay package is
 * registered through the shadow package manager.
 */
package com.valterel.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.valterel.R;
import com.valterel.grouppage.activitiespage.DetailActivitiesActivity;
import com.valterel.managers.APIManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Joining an event, free or paid through Alipay. */
public class EventDetailTest extends GroupsTestCase {

    /** The user pays every order. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected String pay(String orderInfo, boolean showPayLoading) {
            return "9000";
        }
    }

    @Test
    public void traineeJoinsFreeEventAndSharesIt() throws Exception {
        // An empty price string makes the event free.
        String groupId = eventBy("Free run", "");
        DetailActivitiesActivity detail = openEvent("Free run");
        View join = detail.findViewById(R.id.activityDetailGroups_eventSendButton);
        assertEquals(View.GONE, detail.findViewById(R.id.activityDetailGroups_sendButton).getVisibility());
        // On an event, the group send button is hidden and the event join button shows instead.
        assertEquals(View.VISIBLE, join.getVisibility());

        join.performClick();
        View members = detail.findViewById(R.id.activityDetailGroups_membersListView);
        waitUntil(() -> members.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, join.getVisibility());
        // The event's member list starts empty, so after joining its first member must be the
        // logged-in trainee.
        assertEquals(APIManager.getInstance().getUserid(), group(groupId).getEvents().get(0).getMembers().get(0).getUser_id());
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
    }

    @Test
    public void paidEventNeedsAlipayAndAPayment() throws Exception {
        String groupId = eventBy("Paid run", "20");
        DetailActivitiesActivity detail = openEvent("Paid run");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.activityDetailGroups_priceInclude).getVisibility());
        View join = detail.findViewById(R.id.activityDetailGroups_eventSendButton);
        join.performClick();
        // Without the Alipay package installed, joining a priced event stops at the pay_noapp
        // toast.
        assertEquals(detail.getString(R.string.pay_noapp), ShadowToast.getTextOfLatestToast());

        installAlipay();
        // With the package installed but PayTask not shadowed, the payment ends cancelled: no
        // member is added and join stays visible.
        join.performClick();
        waitUntil(() -> "Payment cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(group(groupId).getEvents().get(0).getMembers().isEmpty());
        assertEquals(View.VISIBLE, join.getVisibility());
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void paidEventIsJoinedOncePaid() throws Exception {
        String groupId = eventBy("Paid class", "20");
        DetailActivitiesActivity detail = openEvent("Paid class");
        installAlipay();
        View join = detail.findViewById(R.id.activityDetailGroups_eventSendButton);
        join.performClick();
        // With the shadowed PayTask the join goes through, and the button hides once the
        // membership is made.
        waitUntil(() -> join.getVisibility() == View.GONE);
        assertEquals(APIManager.getInstance().getUserid(), group(groupId).getEvents().get(0).getMembers().get(0).getUser_id());
    }

    /** A trainer's group with one event at that price, then a new trainee logged in; returns the group's id. */
    private String eventBy(String name, String price) throws Exception {
        // trainer() and trainee() log in two different accounts, so the viewer is not the event's
        // creator and is offered join.
        trainer();
        String groupId = createGroup("Runners", "user");
        createEvent(groupId, name, price);
        newProcess();
        trainee();
        return groupId;
    }

    /** Opens the event from the recommended tab of the group screen. */
    private static DetailActivitiesActivity openEvent(String name) {
        // Page 2 of the group screen holds the events; follow picks up the detail activity that
        // the click started.
        clickEvent(page(openGroups().get(), 2), name);
        return follow(DetailActivitiesActivity.class).get();
    }

    private static void installAlipay() {
        // Registering a PackageInfo under this package name makes the package manager report the
        // Alipay app as installed.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
    }
}
