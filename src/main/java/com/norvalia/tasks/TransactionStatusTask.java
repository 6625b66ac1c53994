package com.norvalia.tasks;

import android.content.Context;

import com.norvalia.MrRequestBuilder;
import com.norvalia.beans.LastRechargeItem;
import com.norvalia.interfaces.LastRechargeCallback;

import java.util.ArrayList;

/**
 * GetTransactionStatus: the member's transactions for a customer number (and a transaction number,
 * when given), read under the reply keys the caller names. The rows stay in statusList.
 */
public class TransactionStatusTask extends TransactionReportTask {

    public static ArrayList<LastRechargeItem> statusList = new ArrayList<>();

    public TransactionStatusTask(Context context, LastRechargeCallback callback, String trnNo, String customerMobile,
                                 String... keys) {
        super(context, callback, MrRequestBuilder.buildTransactionStatusUidRequest(trnNo, customerMobile), keys);
    }

    @Override
    void keep(ArrayList<LastRechargeItem> rows) {
        statusList = rows;
    }
}
