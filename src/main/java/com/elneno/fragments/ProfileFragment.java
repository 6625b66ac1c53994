/*
 * Builds the profile screen. onCreateView inflates the layout and copies the member's name,
 * contact details, address and wallet balances from UserSession into text views. It also loads a
 * fixed profile image and fills a RecyclerView with four static menu entries. Click handling is
 * wired in the same method: the edit icon goes through this fragment's own onClick, and anonymous
 * listeners open the site, an info dialog, the PIN and password screens, and logout. Each
 * navigation starts its target and then plays the same slide-right transition on the host
 * activity.
 */
package com.elneno.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.common.AppConfig;
import com.norvalia.model.UserSession;
import com.elneno.BaseActivity;
import com.elneno.ChangePwd;
import com.elneno.ChangeSmspin;
import com.elneno.EditProfile;
import com.elneno.InfoDialog;
import com.elneno.R;
import com.elneno.adapter.MenuListAdapter;
import com.elneno.model.MenuItem2;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Objects;

public class ProfileFragment extends Fragment implements View.OnClickListener {
    TextView dmrWalletText,regularWalletText,outstandingText,firstNameText,footerLoginText,headerMobile,headerName,emailText,addressText,cityText,stateText
            ,pincodeText,logoutText,reedamText;
    RecyclerView menuList;
    ArrayList<MenuItem2> menuItems;
    ImageView profilePic, editProfileIcon;
    /**
     * A plain instance created with new, not the host activity; it is used only to call logout
     * with the fragment's context.
     */
    BaseActivity baseActivity=new BaseActivity();
    Button changePinButton,changePassButton;

    /**
     * Static, so every instance shares it; the footer version label opens it through an
     * ACTION_VIEW intent.
     */
    static String siteUrl = "http://www.appvendor.example/";


    @Override
    public void onClick(View view) {
        // Only the edit-profile icon is registered with this listener, so any other id falls
        // through the switch and nothing happens.
        switch (view.getId()) {
            case R.id.nav_header_edit_profile:
                Intent intent = new Intent(getActivity(), EditProfile.class);
                // The activity is started from the fragment's context, and the transition is then
                // applied to the host; overridePendingTransition only affects the launch that has
                // just been requested, so it must come after startActivity.
                getContext().startActivity(intent);
                // Objects.requireNonNull throws a NullPointerException here if getActivity() returns null,
                // before the transition is applied.
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.profile_fregment, container, false);
        (((AppCompatActivity) getActivity())).getSupportActionBar();
        menuList = (RecyclerView)view.findViewById(R.id.manu_list);
        profilePic = (ImageView) view.findViewById(R.id.profile_pic);
        editProfileIcon = (ImageView) view.findViewById(R.id.nav_header_edit_profile);
        logoutText = (TextView) view.findViewById(R.id.logout);
        headerName = (TextView) view.findViewById(R.id.nav_header_name);
        headerMobile= (TextView) view.findViewById(R.id.nav_header_mobile);
        footerLoginText=(TextView)view.findViewById(R.id.footer_login);
        footerLoginText=(TextView)view.findViewById(R.id.footer_login);
        dmrWalletText=(TextView)view.findViewById(R.id.txt_dmrwal);
        addressText=(TextView)view.findViewById(R.id.txt_address);
        cityText=(TextView)view.findViewById(R.id.txt_city);
        stateText=(TextView)view.findViewById(R.id.txt_state);
        pincodeText=(TextView)view.findViewById(R.id.txt_pincode);
        emailText=(TextView)view.findViewById(R.id.txt_email);
        firstNameText=(TextView)view.findViewById(R.id.txt_firstname);
        regularWalletText=(TextView)view.findViewById(R.id.regular_wallet);
        outstandingText=(TextView)view.findViewById(R.id.outstandingValuenew);
        changePinButton=(Button) view.findViewById(R.id.btnchangepin);
        changePassButton=(Button) view.findViewById(R.id.btnchangepass);
        reedamText=(TextView)view.findViewById(R.id.txt_reedam);

        // The footer shows the app version and also serves as the link to the site (see its
        // listener below).
        footerLoginText.setText("Version: "+ AppConfig.getVersion());
        headerName.setText(UserSession.getMemberName());
        headerMobile.setText(UserSession.getMobileNo());
        menuItems=new ArrayList<>();
        // a balance of the form "regular|dmr" means the member also has a DMR wallet
        if(UserSession.getBalance().contains("|"))
        {
            // The bar is escaped because split takes a regex. For example, "250.00|1200.50" gives
            // [0]="250.00" for the regular wallet and [1]="1200.50" for DMR. The limit -1 keeps a
            // trailing empty part, so "100|" yields an empty DMR value.
            String []walletBalances=UserSession.getBalance().split("\\|", -1);
            dmrWalletText.setVisibility(View.VISIBLE);
            dmrWalletText.setText("\u20b9 "+walletBalances[1]);
            regularWalletText.setText("\u20b9 "+walletBalances[0]);
        }
        else {
            // Without a bar the whole balance belongs to one wallet. GONE, unlike INVISIBLE, also
            // frees the DMR row's space in the layout.
            dmrWalletText.setVisibility(View.GONE);
            regularWalletText.setVisibility(View.VISIBLE);
        }

        // The remaining profile fields are copied from UserSession without formatting and are set
        // only here, when the view is created.
        outstandingText.setText(UserSession.getOutstanding());
        firstNameText.setText(UserSession.getFirstName());
        addressText.setText(UserSession.getAddress());
        cityText.setText(UserSession.getCity());
        stateText.setText(UserSession.getState());
        pincodeText.setText(UserSession.getPincode());
        emailText.setText(UserSession.getEmail());

        footerLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
                // The intent is handled by whatever app opens the URL. The cast to Activity relies
                // on the fragment's context being its host activity, which holds while the
                // fragment is attached.
                startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        reedamText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The host's platform android.app FragmentManager is used, not the support one, so
                // InfoDialog is shown on the framework fragment stack under the tag "dialog".
                FragmentManager fm = getActivity().getFragmentManager();
                InfoDialog dialogFragment = new InfoDialog ();
                dialogFragment.show(fm, "dialog");
            }
        });

        changePinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ChangeSmspin.class);
                // Both this button and the password button call startActivityForResult with
                // request code 1, so the result is delivered back to this fragment.
                startActivityForResult(intent, 1);
                ((Activity) getContext()).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        changePassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ChangePwd.class);
                startActivityForResult(intent, 1);
                ((Activity) getContext()).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        // Loads a bundled drawable and uses the same image as placeholder. NO_CACHE for memory and
        // network makes Picasso skip cache lookup and storage. fit() delays loading until
        // profilePic has been measured and then resizes the image to its bounds. Each call updates
        // this same RequestCreator, so all settings are in effect when into() runs.
        final RequestCreator createPic = Picasso.get()
                .load(R.drawable.profileimagenotavailable);
        createPic.memoryPolicy(MemoryPolicy.NO_CACHE);
        createPic.networkPolicy(NetworkPolicy.NO_CACHE);
        createPic.fit();
        createPic.placeholder(R.drawable.profileimagenotavailable);
        createPic.into(profilePic);

        // Sends edit-icon clicks to this fragment's onClick above.
        editProfileIcon.setOnClickListener(this);
        logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout is delegated to BaseActivity with the fragment's context.
                baseActivity.logout(getContext());
            }
        });

        // Menu titles come from string resources, so they follow the device locale.
        String mKycTitle = getResources().getString(R.string.kyc_upload);
        String mSetting = getResources().getString(R.string.setting);
        String mRateus = getResources().getString(R.string.rateus);
        String mShareapp = getResources().getString(R.string.shareapp);

        mKycTitle = getResources().getString(R.string.kyc_upload);
        mSetting = getResources().getString(R.string.setting);
        mRateus = getResources().getString(R.string.rateus);
        mShareapp = getResources().getString(R.string.shareapp);

        // Each entry is a new MenuItem2 given a title and an icon name string. The four are added
        // in this order: KYC upload, settings, rate us, share app.
        MenuItem2 item = new MenuItem2(0,"");
        item.setTitle(mKycTitle);
        item.setIcon("ic_kyc");
        menuItems.add(item);

        item = new MenuItem2(0,"");
        item.setTitle(mSetting);
        item.setIcon("ic_settings");
        menuItems.add(item);

        item = new MenuItem2(0,"");
        item.setTitle(mRateus);
        item.setIcon("ic_rateus");
        menuItems.add(item);

        item = new MenuItem2(0,"");
        item.setTitle(mShareapp);
        item.setIcon("ic_share");
        menuItems.add(item);

        // RecyclerView lays out nothing without a layout manager. LinearLayoutManager built from a
        // context stacks the entries vertically, and the default animator handles item changes.
        MenuListAdapter applicationAdapter = new MenuListAdapter(getContext(), menuItems);
        menuList.setLayoutManager(new LinearLayoutManager(getContext()));
        menuList.setItemAnimator(new DefaultItemAnimator());
        menuList.setAdapter(applicationAdapter);
        return view;
    }

}
