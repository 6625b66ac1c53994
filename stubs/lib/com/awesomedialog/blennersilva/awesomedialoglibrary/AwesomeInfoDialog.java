// Stand-in for AwesomeDialog's AwesomeInfoDialog (com.awesomedialog.blennersilva.awesomedialoglibrary), written for this project.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

/** Info dialog with a positive and a negative button. */
public class AwesomeInfoDialog extends AwesomeDialogBuilder<AwesomeInfoDialog> {
    public AwesomeInfoDialog(Context context) {
        super(context);
    }

    public AwesomeInfoDialog setPositiveButtonText(String text) {
        positive().text = text;
        return this;
    }

    public AwesomeInfoDialog setPositiveButtonbackgroundColor(int colorRes) {
        positive().backgroundColorRes = colorRes;
        return this;
    }

    public AwesomeInfoDialog setPositiveButtonTextColor(int colorRes) {
        positive().textColorRes = colorRes;
        return this;
    }

    public AwesomeInfoDialog setPositiveButtonClick(Closure click) {
        positive().click = click;
        return this;
    }

    public AwesomeInfoDialog setNegativeButtonText(String text) {
        negative().text = text;
        return this;
    }

    public AwesomeInfoDialog setNegativeButtonbackgroundColor(int colorRes) {
        negative().backgroundColorRes = colorRes;
        return this;
    }

    public AwesomeInfoDialog setNegativeButtonTextColor(int colorRes) {
        negative().textColorRes = colorRes;
        return this;
    }

    public AwesomeInfoDialog setNegativeButtonClick(Closure click) {
        negative().click = click;
        return this;
    }
}
