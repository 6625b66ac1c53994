/*
 * Builds the reports menu. onCreateView parses the member's current and required levels from
 * UserSession into the static AppGlobals fields. Comparing the two picks one of two report lists,
 * and an entry common to both is appended. The list is shown in a RecyclerView through
 * MenuListAdapter. The root view also takes focus and forwards Back presses to the host activity,
 * which must implement BackKeyListener. Because the levels live in static fields, a skipped or
 * failed parse leaves whatever values were stored earlier.
 */
package com.elneno.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.AppGlobals;
import com.norvalia.model.UserSession;
import com.norvalia.listeners.BackKeyListener;
import com.crashlytics.android.Crashlytics;
import com.elneno.R;
import com.elneno.adapter.MenuListAdapter;
import com.elneno.model.MenuItem2;

import java.util.ArrayList;

public class ReportFragment extends Fragment {

    RecyclerView reportList;
    ArrayList<MenuItem2> reportItems;

    /**
     * onResume and onPause only call the Fragment versions and add no behaviour.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        (((AppCompatActivity) getActivity())).getSupportActionBar();

        reportList = (RecyclerView) view.findViewById(R.id.report_recycler_view);
        reportItems=new ArrayList<>();
        // All titles are read up front from the activity's resources, although each branch below
        // uses only some of them.
        String mLedgerTitle = getActivity().getResources().getString(R.string.lbl_myledger);
        String mMemLedgerTitle = getActivity().getResources().getString(R.string.lbl_memberledger);
        String mTopuprcv = getActivity().getResources().getString(R.string.topuprcv);
        String mTopuplist = getActivity().getResources().getString(R.string.topuplist);
        String mMemberlist = getActivity().getResources().getString(R.string.lbl_memberlst);
        String mTrnreport = getActivity().getResources().getString(R.string.trnreport);
        String mDmrReports = getActivity().getResources().getString(R.string.dmr_rpt);
        String mDmrRefund = getActivity().getResources().getString(R.string.dmr_refund);

        String mAepsReports = getActivity().getResources().getString(R.string.aeps_rpt);
        String mMOutstanding = getActivity().getResources().getString(R.string.moutstanding);
        String mcommission_discount_report = getActivity().getResources().getString(R.string.discount_matrix);
        String mOfflineServices = getActivity().getResources().getString(R.string.offlineservices);
        String mMemberdiscledger = getActivity().getResources().getString(R.string.lbl_memberdiscledger);
        String mcomplaintsatatus = getActivity().getResources().getString(R.string.transactionstatus);
        String mcloseredcomplaint = getActivity().getResources().getString(R.string.txt_complaint_status);

        try {
            // Levels are parsed only when both strings are non-empty; equalsIgnoreCase("") serves
            // only as an emptiness test. A NumberFormatException is printed and sent to
            // Crashlytics instead of ending the app. If it comes from the second parse,
            // memberLevel has already been updated while baseLevel keeps its previous value.
            if (!UserSession.getCurrentLevel().equalsIgnoreCase("") && !UserSession.getRequiredLevel().equalsIgnoreCase(""))
            {
         AppGlobals.memberLevel = Integer.parseInt(UserSession.getCurrentLevel());
         AppGlobals.baseLevel = Integer.parseInt(UserSession.getRequiredLevel());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // the report list depends on the member's level
        if (AppGlobals.memberLevel >= AppGlobals.baseLevel)
        {
        // Example: current level "3" and required level "2" give 3 >= 2, so this branch adds ten
        // entries. They run from transaction status to closed-complaint status and include the
        // transaction, DMR, DMR refund, AEPS and offline-service reports.
        MenuItem2 item = new MenuItem2(0,"");
        item.setTitle(mcomplaintsatatus);
        item.setIcon("ic_transctionstatus");
        reportItems.add(item);
        item = new MenuItem2(0,"");
        item.setTitle(mTrnreport);
        item.setIcon("ic_rechargereport");
        reportItems.add(item);
            item = new MenuItem2(0,"");
            item.setTitle(mDmrReports);
            item.setIcon("ic_lastrecharge");
            reportItems.add(item);
            item = new MenuItem2(0,"");
            item.setTitle(mDmrRefund);
            item.setIcon("ic_wallet");
            reportItems.add(item);
            item = new MenuItem2(0,"");
            item.setTitle(mAepsReports);
            item.setIcon("ic_list_outstanding");
            reportItems.add(item);
            item = new MenuItem2(0,"");
            item.setTitle(mTopuprcv);
            item.setIcon("ic_topuprev");
            reportItems.add(item);
            item = new MenuItem2(0,"");
            item.setTitle(mLedgerTitle);
            item.setIcon("ic_ledger");
            reportItems.add(item);
            item = new MenuItem2(0,"");
            item.setTitle(mOfflineServices);
            item.setIcon("ic_lastrecharge");
            reportItems.add(item);
            item = new MenuItem2(0,"");
            item.setTitle(mcommission_discount_report);
            item.setIcon("ic_discount_matrix");
            reportItems.add(item);
            item = new MenuItem2(0,"");
            item.setTitle(mcloseredcomplaint);
            item.setIcon("ic_complainsts");
            reportItems.add(item);
        }
        else
        {
            // Below the required level, for example "1" against "2", nine entries are added
            // instead. The own and member ledgers, member list, outstanding list and top-up list
            // appear, while the transaction, DMR, AEPS and offline reports do not.
            MenuItem2 item = new MenuItem2(0,"");
            item.setTitle(mcomplaintsatatus);
            item.setIcon("ic_transctionstatus");
            reportItems.add(item);
            item = new MenuItem2(0,"");
            item.setTitle(mLedgerTitle);
            item.setIcon("ic_ledger");
            reportItems.add(item);
            item = new MenuItem2(0, mTopuprcv);
            item.setTitle(mTopuprcv);
            item.setIcon("ic_topuprev");
            reportItems.add(item);
            item = new MenuItem2(0,"");
            item.setTitle(mMemLedgerTitle);
            item.setIcon("ic_ledger");
            reportItems.add(item);
            item = new MenuItem2(0,"");
            item.setTitle(mMemberlist);
            item.setIcon("ic_team");
            reportItems.add(item);
            item = new MenuItem2(0,"");
            item.setTitle(mMOutstanding);
            item.setIcon("ic_list_outstanding");
            reportItems.add(item);
            item = new MenuItem2(0,"");
            item.setTitle(mTopuplist);
            item.setIcon("ic_wallet");
            reportItems.add(item);
            item = new MenuItem2(0,"");
            item.setTitle(mcommission_discount_report);
            item.setIcon("ic_discount_matrix");
            reportItems.add(item);

            item = new MenuItem2(0,"");
            item.setTitle(mcloseredcomplaint);
            item.setIcon("ic_complainsts");
            reportItems.add(item);

        }
        // Added after either branch, so the member discount ledger always comes last. This gives
        // 11 entries in the first case and 10 in the second.
        MenuItem2 item = new MenuItem2(0,"");
        item.setTitle(mMemberdiscledger);
        item.setIcon("ic_ledger");
        reportItems.add(item);


        // A vertical LinearLayoutManager is needed for the RecyclerView to lay out the entries;
        // the adapter gets the list just built.
        MenuListAdapter applicationAdapter = new MenuListAdapter(getContext(), reportItems);
        reportList.setLayoutManager(new LinearLayoutManager(getContext()));
        reportList.setItemAnimator(new DefaultItemAnimator());
        reportList.setAdapter(applicationAdapter);

        // The root view must be focusable in touch mode and hold focus, otherwise key events never
        // reach its OnKeyListener.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v,  int keyCode,  KeyEvent event) {

                // Checking ACTION_DOWN makes one press trigger once rather than on both down and
                // up. The cast throws ClassCastException if the host activity does not implement
                // BackKeyListener.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ) {
                    ((BackKeyListener) getContext()).onBackKey();
                }
                // Returning false leaves the event unconsumed, so the activity's normal Back
                // handling still runs after onBackKey.
                return false;
            }
        } );
        return view;
    }

}
