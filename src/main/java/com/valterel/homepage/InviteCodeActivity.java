/*
 * Submits an invite code: the send handler copies the text field into a coupon entity, sets the
 * current user's id as the invitee and posts it through the shared API manager. On success any
 * returned message is toasted and the field is cleared. On a server error the message is logged
 * and toasted.
 */
package com.valterel.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.CouponEntity;
import com.valterel.models.ErrorEntity;
import com.valterel.utils.DebugLog;
import com.valterel.utils.Utils;

public class InviteCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupBackButton();
        setContentView(R.layout.activity_invite_code);
    }

    /**
     * Takes a View so it can serve as a click handler. The code is not checked here, so an empty
     * field is posted as it is.
     */
    public void onSendClicked(View v) {
        String code = ((EditText) findViewById(R.id.activityInviteCode_codeEditText)).getText().toString();

        CouponEntity e = new CouponEntity(false);
        e.setInvite_code(code);
        e.setInviteeId(APIManager.getInstance().getUserid());
        APIManager.getInstance().postCouponsExchange(e, couponExchangeSuccessListener(), couponExchangeErrorListener());
    }

    /**
     * The success body is read as an ErrorEntity. A null body shows no toast, but the field is
     * cleared either way, ready for another code.
     */
    private Response.Listener couponExchangeSuccessListener() {
        return new Response.Listener<ErrorEntity>() {
            @Override
            public void onResponse(ErrorEntity e) {
                if (e != null) {
                    Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                ((EditText) findViewById(R.id.activityInviteCode_codeEditText)).setText("");
            }
        };
    }

    private Response.ErrorListener couponExchangeErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No server response (e.g. no connection), nothing to parse
                if (error.networkResponse == null) {
                    return;
                }
                // The server's message, or the error itself when the body carries none.
                String message = Utils.getErrorText(error);

                DebugLog.createLog(message);
                Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
            }
        };
    }
}
