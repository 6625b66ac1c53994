// Stand-in for AwesomeDialog's AwesomeDialogBuilder (com.awesomedialog.blennersilva.awesomedialoglibrary), written for this project.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

/**
 * A dialog with a coloured circle holding an icon, a title, a message and a row of buttons,
 * built in code on android.app.AlertDialog. Setters return the dialog type so calls chain.
 */
@SuppressWarnings("unchecked")
public abstract class AwesomeDialogBuilder<T extends AwesomeDialogBuilder<T>> {
    private final Context context;
    private CharSequence title;
    private CharSequence message;
    private int circleColorRes;
    private int iconRes;
    private int iconColorRes;
    private boolean cancelable = true;
    private final ButtonSpec positive = new ButtonSpec();
    private final ButtonSpec negative = new ButtonSpec();
    private AlertDialog dialog;

    /** Text, colours and action of one button; the button is shown once its text is set. */
    static final class ButtonSpec {
        String text;
        int textColorRes;
        int backgroundColorRes;
        Closure click;
    }

    public AwesomeDialogBuilder(Context context) {
        this.context = context;
    }

    public T setTitle(CharSequence title) {
        this.title = title;
        return (T) this;
    }

    public T setTitle(int titleRes) {
        return setTitle(context.getString(titleRes));
    }

    public T setMessage(CharSequence message) {
        this.message = message;
        return (T) this;
    }

    public T setMessage(int messageRes) {
        return setMessage(context.getString(messageRes));
    }

    public T setColoredCircle(int colorRes) {
        this.circleColorRes = colorRes;
        return (T) this;
    }

    public T setDialogIconAndColor(int iconRes, int colorRes) {
        this.iconRes = iconRes;
        this.iconColorRes = colorRes;
        return (T) this;
    }

    public T setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return (T) this;
    }

    ButtonSpec positive() {
        return positive;
    }

    ButtonSpec negative() {
        return negative;
    }

    public Dialog show() {
        dialog = new AlertDialog.Builder(context).setView(buildView()).setCancelable(cancelable).create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return dialog;
    }

    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private LinearLayout buildView() {
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);

        FrameLayout circle = new FrameLayout(context);
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(color(circleColorRes, Color.GRAY));
        circle.setBackground(oval);
        ImageView icon = new ImageView(context);
        Drawable drawable = drawable(iconRes);
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setTint(color(iconColorRes, Color.WHITE));
            icon.setImageDrawable(drawable);
        }
        circle.addView(icon, new FrameLayout.LayoutParams(dp(40), dp(40), Gravity.CENTER));
        root.addView(circle, new LinearLayout.LayoutParams(dp(72), dp(72)));

        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextSize(18);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, pad, 0, 0);
            root.addView(titleView, matchWidth());
        }
        if (message != null) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setGravity(Gravity.CENTER);
            messageView.setPadding(0, pad / 2, 0, pad);
            root.addView(messageView, matchWidth());
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        addButton(buttons, negative);
        addButton(buttons, positive);
        if (buttons.getChildCount() > 0) {
            root.addView(buttons, matchWidth());
        }
        return root;
    }

    private void addButton(LinearLayout row, final ButtonSpec spec) {
        if (spec.text == null && spec.click == null) {
            return;
        }
        Button button = new Button(context);
        button.setText(spec.text != null ? spec.text : "OK");
        button.setTextColor(color(spec.textColorRes, Color.WHITE));
        if (spec.backgroundColorRes != 0) {
            button.setBackgroundColor(color(spec.backgroundColorRes, Color.GRAY));
        }
        button.setOnClickListener(v -> {
            hide();
            if (spec.click != null) {
                spec.click.exec();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        lp.setMargins(dp(4), 0, dp(4), 0);
        row.addView(button, lp);
    }

    private LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int color(int res, int fallback) {
        try {
            return res != 0 ? ContextCompat.getColor(context, res) : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private Drawable drawable(int res) {
        try {
            return res != 0 ? ContextCompat.getDrawable(context, res) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
