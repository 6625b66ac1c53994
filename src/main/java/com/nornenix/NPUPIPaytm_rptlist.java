package com.nornenix;

import com.nornenix.common.AppUtils;

import java.util.List;

/** The UPI transactions that NPPaytmUPIReport found, one a row. */
public class NPUPIPaytm_rptlist extends NPWalletrptlist {

    @Override
    protected List<?> rows() {
        return AppUtils.getUpiTransactions();
    }
}
