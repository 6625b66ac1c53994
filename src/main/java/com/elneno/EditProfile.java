package com.elneno;

import android.os.Bundle;
import android.widget.TextView;

import com.norvalia.model.UserSession;

/**
 * EditProfile screen: the member's details as the session holds them (the backend offers the app
 * no request to change them).
 */
public class EditProfile extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile);
        ((TextView) findViewById(R.id.profile_details)).setText(UserSession.getMemberName() + "\n"
                + UserSession.getFirmName() + "\n" + UserSession.getMobileNo() + "\n" + UserSession.getEmail() + "\n"
                + UserSession.getAddress() + "\n" + UserSession.getCity() + " " + UserSession.getPincode() + "\n"
                + UserSession.getState());
    }
}
