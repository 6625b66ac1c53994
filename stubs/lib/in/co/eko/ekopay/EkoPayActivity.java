// Stand-in for the Eko AEPS SDK's EkoPayActivity (in.co.eko.ekopay), written for this project.
package in.co.eko.ekopay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The real activity drives a fingerprint device and a bank, which this project cannot reach. This
 * one reads the request the app sends and answers at once with RESULT_OK and an extra "result"
 * saying that no transaction was run; RESULT_CANCELED when the request lacks its keys.
 */
public class EkoPayActivity extends Activity {
    private static final String[] REQUIRED = {"environment", "product", "secret_key_timestamp", "secret_key",
            "developer_key", "initiator_id", "callback_url", "user_code"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        JSONObject result = new JSONObject();
        int code = RESULT_OK;
        try {
            String missing = null;
            for (String key : REQUIRED) {
                if (extras == null || extras.getString(key, "").isEmpty()) {
                    missing = key;
                    break;
                }
            }
            if (missing != null) {
                code = RESULT_CANCELED;
                result.put("status", "error");
                result.put("message", "Missing request value: " + missing);
            } else {
                result.put("status", "stand-in");
                result.put("message", "No AEPS transaction was run: this build has no fingerprint device or bank link.");
                result.put("product", extras.getString("product"));
                result.put("user_code", extras.getString("user_code"));
                result.put("initiator_id", extras.getString("initiator_id"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(code, new Intent().putExtra("result", result.toString()));
        finish();
    }
}
