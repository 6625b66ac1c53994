package com.solritra.ekomoneytransfer;

import c.c.a.a.k.a_2;

/**
 * Yes button of the charge dialog; sends the quoted amount and mode.
 */
class ConfirmListener implements a_2 {
    final ChargeCallback callback;

    ConfirmListener(ChargeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a() {
        callback.activity.sendTransfer(callback.amount, callback.transferMode);
    }
}
