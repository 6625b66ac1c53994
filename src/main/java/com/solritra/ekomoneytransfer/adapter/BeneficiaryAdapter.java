/*
 * Lists a sender's recipients in a RecyclerView, one row per Beneficiary in the list given to
 * setList. Each bound row wires Send to start EKOsenddetail with the recipient's details as
 * extras. It wires Delete to an "EKO_ResendDROTP" SoapRequest, whose OTP reply is handed to the
 * listener. initActions must run before any Delete tap, because listener stays null until then and
 * onSuccess calls it. The adapter keeps the caller's list by reference, so later edits to that
 * list show once refreshList or initList is called.
 */
package com.solritra.ekomoneytransfer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.MrRequestBuilder;
import com.norvalia.model.UserSession;
import com.norvalia.requests.SoapRequest;
import com.solritra.ekomoneytransfer.EKOsenddetail;
import com.solritra.ekomoneytransfer.R;
import com.solritra.ekomoneytransfer.SendPreferences;
import com.solritra.ekomoneytransfer.listener.BeneficiaryListener;
import com.solritra.ekomoneytransfer.model.Beneficiary;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The sender's recipients, one row each: Send opens the transfer screen for the recipient, Delete
 * asks the server for the OTP that confirms the deletion and hands over to the screen's
 * BeneficiaryListener.handleDeleteResult.
 */
public class BeneficiaryAdapter extends RecyclerView.Adapter<BeneficiaryAdapter.RowHolder> {

    /**
     * Used to start the transfer screen, to read SendPreferences, to run the delete request and
     * show its dialogs, and as the listener that initActions casts.
     */
    private final Activity activity;
    /**
     * Starts empty so getItemCount returns 0 before setList is called.
     */
    private ArrayList<Beneficiary> list = new ArrayList<>();
    private BeneficiaryListener listener;

    public BeneficiaryAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the given reference rather than a copy; passing null would make getItemCount throw a
     * NullPointerException.
     */
    public void setList(ArrayList<Beneficiary> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /** Empties the rows; the list they came from is left as it is. */
    public void clearList() {
        // A fresh list is assigned instead of calling clear(), so the list the caller passed to
        // setList keeps its items.
        list = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void initList() {
        notifyDataSetChanged();
    }

    public void refreshList() {
        notifyDataSetChanged();
    }

    /** Deletions are reported to the screen, which is a BeneficiaryListener. */
    public void initActions() {
        // Throws ClassCastException if the hosting Activity does not implement
        // BeneficiaryListener.
        listener = (BeneficiaryListener) activity;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.eko_beneficiary_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // Captured as final for the two lambdas; every rebind replaces both click listeners, so a
        // recycled row always acts on its current recipient.
        final Beneficiary beneficiary = list.get(position);
        holder.name.setText(beneficiary.getRecipientName());
        holder.account.setText(beneficiary.getAccountNo());
        holder.bank.setText(beneficiary.getBankName());
        holder.send.setOnClickListener(v -> send(beneficiary));
        holder.delete.setOnClickListener(v -> delete(beneficiary));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private void send(Beneficiary beneficiary) {
        Intent intent = new Intent(activity, EKOsenddetail.class);
        intent.putExtra("RAcno", beneficiary.getAccountNo());
        intent.putExtra("Rid", beneficiary.getRecipientId());
        intent.putExtra("Rbname", beneficiary.getBankName());
        intent.putExtra("Rname", beneficiary.getRecipientName());
        intent.putExtra("Rmobno", beneficiary.getRecipientMobile());
        // The int flag travels as text, for example iis 1 becomes the extra "1".
        intent.putExtra("check", String.valueOf(beneficiary.getIis()));
        activity.startActivity(intent);
    }

    private void delete(final Beneficiary beneficiary) {
        // Shown before the request is posted; onDone dismisses it whether the request succeeded or
        // failed.
        BasePage.showProgressDialog(activity);
        // The sender's mobile number, or "" if none has been stored.
        String sender = new SendPreferences(activity).readString(SendPreferences.senderMobKey, "");
        new SoapRequest(activity) {
            @Override
            protected void onSuccess(JSONObject mrresp) {
                // isOtpRequired is always 1 here and no list is passed; if the reply has no "OTP"
                // key, optString hands over "".
                listener.handleDeleteResult(beneficiary.getRecipientId(), 1, mrresp.optString("OTP"), null);
            }

            @Override
            protected void onDone() {
                BasePage.dismissProgressDialog();
                // Any status code other than "0" shows the stored status message as an error,
                // including a null code, because the literal is compared first.
                if (!"0".equals(UserSession.getStatusCode())) {
                    BasePage.showAlertDialog(activity, UserSession.getStatusMessage(), R.drawable.error);
                }
            }
        }.post(MrRequestBuilder.buildCmRnoCheckRequest("ERDROTP", sender, beneficiary.getRecipientId()), "EKO_ResendDROTP");
    }

    /**
     * Looks up the five row views once per inflated row, so binding does no findViewById calls.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView name, account, bank, send, delete;

        RowHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.beneficiary_name);
            account = itemView.findViewById(R.id.beneficiary_acno);
            bank = itemView.findViewById(R.id.beneficiary_bank);
            send = itemView.findViewById(R.id.beneficiary_send);
            delete = itemView.findViewById(R.id.beneficiary_delete);
        }
    }
}
