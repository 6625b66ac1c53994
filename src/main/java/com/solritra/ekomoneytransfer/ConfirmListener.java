/*
 * Runs when the charge dialog's yes button is pressed and starts the transfer with the amount and
 * mode that were priced.
 */
package com.solritra.ekomoneytransfer;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

class ConfirmListener implements Closure {
    final ChargeCallback callback;

    ConfirmListener(ChargeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void exec() {
        callback.activity.sendTransfer(callback.amount, callback.transferMode);
    }
}
