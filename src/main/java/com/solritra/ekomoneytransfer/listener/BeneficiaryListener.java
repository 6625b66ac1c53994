package com.solritra.ekomoneytransfer.listener;

import com.solritra.ekomoneytransfer.model.Beneficiary;

import java.util.ArrayList;

/** What the money-transfer screens hear about recipients; each screen overrides the one it needs. */
public interface BeneficiaryListener {

    default void onRecipientListReady(String customerMob, int recipientCount, String customerName, ArrayList<Beneficiary> beneficiaries) {
    }

    /** A recipient's deletion: with isOtpRequired 1 it waits for the sender's OTP. */
    default void handleDeleteResult(String recipientId, int isOtpRequired, String otpReference, ArrayList<Beneficiary> recipientList) {
    }

    default void onBeneficiaryResponse(String response, int code, String message, ArrayList<Beneficiary> beneficiaries) {
    }
}
