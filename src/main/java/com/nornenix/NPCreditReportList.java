package com.nornenix;

import com.nornenix.common.AppUtils;

import java.util.List;

/** The credit-card bill payments that NP_IPCreditcardReport found, one a row. */
public class NPCreditReportList extends NPWalletrptlist {

    @Override
    protected List<?> rows() {
        return AppUtils.getCreditCardTransactions();
    }
}
