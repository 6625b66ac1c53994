/*
 * Posts a GetNotificationList request when the screen opens. On success it collects each row's MSG
 * from the STMSG array. onDone shows the messages one per row if the status code is "0", or alerts
 * with the status message.
 */
package com.elneno;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norvalia.BasePage;
import com.norvalia.MrRequestBuilder;
import com.norvalia.model.UserSession;
import com.norvalia.requests.SoapRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The member's notifications (GetNotificationList), one message a row.
 */
public class NotificationList extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_list);
        final ListView list = findViewById(R.id.notification_list);
        // Filled by onSuccess and read by onDone, so the adapter sees every message collected.
        final ArrayList<String> messages = new ArrayList<>();
        BasePage.showProgressDialog(this);
        new SoapRequest(this) {
            @Override
            protected void onSuccess(JSONObject mrresp) throws JSONException {
                // Unlike optJSONArray, getJSONArray throws JSONException when STMSG is missing or
                // not an array, which onSuccess declares.
                JSONArray rows = mrresp.getJSONArray("STMSG");
                for (int i = 0; i < rows.length(); i++) {
                    // A row without MSG adds an empty string, so every row still gets a line.
                    messages.add(rows.getJSONObject(i).optString("MSG"));
                }
            }

            @Override
            protected void onDone() {
                BasePage.dismissProgressDialog();
                // On failure no adapter is set and the list stays empty behind the alert.
                if (UserSession.getStatusCode().equals("0")) {
                    list.setAdapter(new ArrayAdapter<>(NotificationList.this, android.R.layout.simple_list_item_1, messages));
                } else {
                    BasePage.showAlertDialog(NotificationList.this, UserSession.getStatusMessage(), R.drawable.error);
                }
            }
        }.post(MrRequestBuilder.buildNotificationListRequest(), "GetNotificationList");
    }
}
