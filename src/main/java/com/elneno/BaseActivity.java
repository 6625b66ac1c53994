package com.elneno;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.inputmethod.InputMethodManager;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.ModuleGlobals;
import com.norvalia.MrRequestBuilder;
import com.norvalia.model.UserSession;
import com.norvalia.requests.SoapRequest;

import org.json.JSONObject;

/**
 * The base of the app's own screens: BasePage and what these screens add to it.
 */
public class BaseActivity extends BasePage {

    /** The home screen loads the services, or the members, once per login. */
    public static boolean serviceListPending = true, memberListPending = true;
    public static String newsText = "";
    /** The wallet a UPI QR payment tops up (WT): 1 regular, 2 DMR. */
    public static int walletType = 1;

    /** Maps this device on the backend once the registration service has sent its token. */
    private final BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mapDeviceId(BaseActivity.this, new SessionManage(BaseActivity.this), intent.getBooleanExtra("success_dialog", false), true);
        }
    };

    /** The wallet a request is paid from or into: 1 regular, 2 DMR. */
    public int walletCode = 1;
    /** Lets the member pick the wallet (items: regular, DMR), then asks to confirm with it. */
    public void showWalletTypeDialog(Context context, CharSequence[] items) {
        new androidx.appcompat.app.AlertDialog.Builder(context).setTitle(R.string.app_name)
                .setItems(items, (dialog, which) -> showConfirmDialog(walletCode = which + 1)).show();
    }
    /** Asks to confirm a request paid from the given wallet; the screens that send one override it. */
    public void showConfirmDialog(int walletType) {
    }
    /** Sets the home screen's user type from the member's levels and listens for the device token. */
    public void initActivity(Activity activity) {
        LocalBroadcastManager.getInstance(activity).registerReceiver(tokenReceiver, new IntentFilter("token_send"));
        try {
            ModuleGlobals.currentUserType = Integer.parseInt(UserSession.getCurrentLevel());
            ModuleGlobals.retailerUserType = Integer.parseInt(UserSession.getRequiredLevel());
        } catch (NumberFormatException e) {
            ModuleGlobals.currentUserType = ModuleGlobals.retailerUserType = 0;
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        super.onDestroy();
    }

    /** Shows the screen's current tab again with the data that has just been loaded. */
    public void refreshScreen(Context context) {
        FragmentManager fragments = ((AppCompatActivity) context).getSupportFragmentManager();
        Fragment current = fragments.findFragmentById(R.id.container);
        if (current != null) {
            fragments.beginTransaction().detach(current).attach(current).commit();
        }
    }

    /** The shared toolbar is built by setContentView; this shows the member's balance on it. */
    public void setupToolbar() {
        updateToolbarBalanceWithRupee();
    }

    public void exitApp(Context context) {
        ((Activity) context).finishAffinity();
    }

    /** Hides the soft keyboard from the activity's window. */
    public void hideKeyboard(Activity activity) {
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /** Ends the session on the backend and returns to the login screen. */
    public void logout(final Context context) {
        new SoapRequest(context) {
            @Override
            protected void onSuccess(JSONObject mrresp) {
            }

            @Override
            protected void onDone() {
                UserSession.init();
                serviceListPending = memberListPending = true;
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        }.post(MrRequestBuilder.buildLogoutRequest(), "Logout");
    }
}
