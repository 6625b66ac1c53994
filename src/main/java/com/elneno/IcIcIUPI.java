/*
 * Shows a screen for paying into an account by UPI. On creation it sends two independent SOAP
 * requests: one returns a UPI link, a Base64 QR image and a minimum and maximum amount, and the
 * other returns a bank name, account number and IFSC to display. The link, QR string and range are
 * kept in fields that the three buttons read later, and they stay at their empty or zero defaults
 * until the QR reply arrives. The pay button puts the typed amount into the link and offers it to
 * any app that can open it. Download and share write the QR string to a JPEG file; share then
 * sends that file to one fixed package. Both reply handlers cut the JSON out of the SOAP text by
 * taking everything from the first "{" to the last "}".
 */
package com.elneno;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import com.norvalia.BasePage;
import com.norvalia.model.UserSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class IcIcIUPI extends BaseActivity
{

    EditText amountInput;
    TextView bankNameView, accountNumberView, ifscView;
    ImageView qrImageView;

    /**
     * Empty until a GetQRCode reply with STCODE 0 sets it. The pay and download buttons both test
     * it before acting.
     */
    String upiLink = "";
    /**
     * Base64 text of the QR image from the same reply. It is decoded once for the view and again
     * on every download or share click.
     */
    String qrCodeBase64 = "";
    /**
     * Holds the file from the most recent download or share click; each click replaces it.
     */
    File savedFile;
    /**
     * Both stay 0 until the reply sets them. Until then no amount passes the range check, because
     * no number is both above 0 and below 0.
     */
    int minAmount = 0, maxAmount = 0;

    ImageView backImage;
    /**
     * Used only for its isExternalStorageMounted check in saveLogoImage.
     */
    BaseActivity baseActivityHelper = new BaseActivity();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iciciupi);

        setupDrawerAndViews();

        backImage = findViewById(R.id.back_img);

        bankNameView = findViewById(R.id.tv_bank);
        ifscView = findViewById(R.id.tv_ifsc);
        accountNumberView = findViewById(R.id.tv_virtualacc);

        amountInput = findViewById(R.id.et_amount);

        backImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        Button downloadButton = findViewById(R.id.btndownload);
        Button shareButton = findViewById(R.id.btnshare);
        Button upiButton = findViewById(R.id.btnupipayment);
        qrImageView = findViewById(R.id.iv_qrcode);

        String[] PERMISSIONS = {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // The request is asynchronous and its result is not awaited, so the QR load and the
        // buttons run whether or not the permissions are granted.
        if (!BasePage.hasPermissions(this, PERMISSIONS))
        {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }

        // The request is sent now, but its reply comes back later. A button pressed before then
        // sees the empty defaults.
        loadQrCode();
        upiButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Intent intent = new Intent();
                // An empty field is caught here, before any parsing happens.
                if (amountInput.getText().toString().length() == 0)
                {
                    BasePage.showAlertDialog(IcIcIUPI.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                }
                else
                {

                    String amount = amountInput.getText().toString();
                    // Both bounds are exclusive: with MINAMT 10 and MAXAMT 5000, 10 and 5000 are
                    // rejected and 11 through 4999 pass. parseInt takes only whole numbers in int
                    // range; anything else, such as "12.5", counts as minAmount and gets the range
                    // message.
                    int enteredAmount;
                    try
                    {
                        enteredAmount = Integer.parseInt(amount);
                    }
                    catch (NumberFormatException e)
                    {
                        enteredAmount = minAmount;
                    }
                    if (enteredAmount > minAmount && enteredAmount < maxAmount)
                    {

                        // With no link loaded, an amount inside the range does nothing: no dialog
                        // appears and no app opens.
                        if (!upiLink.equals(""))
                        {
                            // the UPI link carries an empty "am" parameter that receives the entered amount
                            String paymentUrl = upiLink.replace("&am=", "&am=" + amount);

                            intent.setAction(Intent.ACTION_VIEW);


                            intent.setData(Uri.parse(paymentUrl));
                            // The chooser lets the user pick which installed app opens the payment
                            // link.
                            Intent chooser = Intent.createChooser(intent, "Pay with...");
                            startActivityForResult(chooser, 123);


                        }

                    }
                    else
                    {
                        BasePage.showAlertDialog(IcIcIUPI.this, getResources().getString(R.string.plsentervalidamnt) + String.valueOf(minAmount) + " and " + String.valueOf(maxAmount), R.drawable.error);
                    }

                }

            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (!upiLink.equals(""))
                    {
                        try
                        {

                            decodeQrImage(qrCodeBase64);
                            // saveLogoImage deletes any earlier QRCode.jpeg in the same folder
                            // first, so repeated clicks leave only the newest image.
                            savedFile = saveLogoImage(qrCodeBase64, "QRCode.jpeg", ".jpeg");
                            // The success dialog appears only when the file really exists
                            // afterwards. Failures end in the catch and show nothing to the user.
                            if (savedFile != null && savedFile.exists())
                            {

                                BasePage.showAlertDialog(IcIcIUPI.this, "Download Completed Please Check IN Filemeanger", R.drawable.success);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (qrCodeBase64 != null)
                    {

                        decodeQrImage(qrCodeBase64);
                        savedFile = saveLogoImage(qrCodeBase64, "QRCode.jpeg", ".jpeg");
                        if (savedFile != null && savedFile.exists())
                        {

                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("image/*");

                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(savedFile));

                            // The intent is limited to one fixed package. resolveActivity returns
                            // null when that package is not installed, which leads to the "No App
                            // Found" dialog.
                            sendIntent.setPackage("com.whatsapp");

                            if (sendIntent.resolveActivity(getPackageManager()) != null)
                            {
                                startActivity(sendIntent);
                            }
                            else
                            {

                                BasePage.showAlertDialog(IcIcIUPI.this, "No  App Found", R.drawable.error);
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
        // Only this request shows the progress dialog, but both reply handlers dismiss it, so
        // whichever reply arrives first closes it.
        loadAccountList();

    }

    /**
     * Sends GetQRCode to the service. When STCODE is 0, it stores the link, the amount range and
     * the QR string, then shows the image.
     */
    private void loadQrCode()
    {
        try
        {

            // Without a network, an alert is shown and all fields keep their defaults, so the pay
            // and download buttons stay inactive.
            if (!BasePage.isNetworkConnected(this))
            {
                BasePage.showAlertDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
                return;
            }

            String requestbody = "<MRREQ><REQTYPE>GQC</REQTYPE>" +
                    "<MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO>" +
                    "<SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD>" +
                    "<WT>" + BaseActivity.walletType + "</WT></MRREQ>";

            String finalrequest = buildSoapRequest(requestbody, "GetQRCode");

            ANRequest.PostRequestBuilder builder = AndroidNetworking.post("https://www.app-host.example/wsa/OtherService.asmx");
            builder.setContentType("application/soap+xml");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            builder.addByteBody(finalrequest.getBytes());
            builder.setTag("GetQRCode");
            builder.setPriority(Priority.HIGH);
            builder.build().getAsString(new StringRequestListener()
            {
                @Override
                public void onError(ANError networkError)
                {
                    BasePage.dismissProgressDialog();
                    // buildErrorMessage picks the reason; the "GetQRCode" prefix tells the user
                    // which call failed.
                    BasePage.showAlertDialog(IcIcIUPI.this, buildErrorMessage(IcIcIUPI.this, "GetQRCode", networkError), R.drawable.error);
                }

                @Override
                public void onResponse(String response)
                {
                    // An empty reply is ignored: no dialog appears and no field changes.
                    if (!response.isEmpty())
                    {
                        try
                        {

                            // Takes the outermost braces, so a body like <r>{"MRRESP":{...}}</r>
                            // yields {"MRRESP":{...}}. With no "{", indexOf gives -1 and substring
                            // throws, which lands in the catch.
                            String result = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                            JSONObject jsonObject = new JSONObject(result).getJSONObject("MRRESP");
                            int statusCode = jsonObject.getInt("STCODE");
                            BasePage.dismissProgressDialog();
                            // Only STCODE 0 carries an STMSG object. Any other code carries STMSG
                            // as plain text, which is shown unchanged.
                            if (statusCode == 0)
                            {

                                JSONObject jsonObjUpiMsg = jsonObject.getJSONObject("STMSG");

                                upiLink = jsonObjUpiMsg.getString("UPI");
                                // The fields are assigned one at a time. If MINAMT is missing or
                                // not a number, the link is already stored while the range keeps
                                // its old values.
                                minAmount = jsonObjUpiMsg.getInt("MINAMT");
                                maxAmount = jsonObjUpiMsg.getInt("MAXAMT");

                                if (!upiLink.equals(""))
                                {
                                    // the server encodes "&" as "$$" inside the UPI link
                                    upiLink = upiLink.replace("$$", "&");
                                }
                                qrCodeBase64 = jsonObjUpiMsg.getString("QRC");
                                // An empty QRC leaves whatever image the view already shows.
                                if (!qrCodeBase64.equals(""))
                                {
                                    Bitmap decodedBitmap = decodeQrImage(qrCodeBase64);
                                    // decodeByteArray returns null when the bytes are valid Base64
                                    // but not an image, which gives the placeholder. Invalid
                                    // Base64 throws instead and reaches the catch.
                                    if (decodedBitmap != null)
                                    {
                                        qrImageView.setImageBitmap(decodedBitmap);
                                    }
                                    else
                                    {
                                        qrImageView.setImageResource(R.drawable.imagenotavailable);
                                    }
                                }
                            }
                            else
                            {

                                BasePage.showAlertDialog(IcIcIUPI.this, jsonObject.getString("STMSG"), R.drawable.error);
                            }

                            BasePage.dismissProgressDialog();
                        }
                        catch (Exception er)
                        {

                            er.printStackTrace();
                            // Any failure here, including a missing key or a non-JSON body, shows
                            // the same generic error.
                            BasePage.showAlertDialog(IcIcIUPI.this, getResources().getString(R.string.error_occured), R.drawable.error);
                            BasePage.dismissProgressDialog();
                        }
                    }
                }
            });

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Builds prefix, two spaces, a reason, a space and tryAgain. Checks run in order and the first
     * match wins, so lost connectivity is reported even when the error also mentions a timeout.
     * With prefix "GetQRCode" and a timeout: "GetQRCode  " plus the timeout and tryAgain strings.
     */
    public static String buildErrorMessage(Context ctx, String prefix, ANError networkError)
    {

        String msg;

        if (!BasePage.isNetworkConnected(ctx))
        {
            msg = ctx.getResources().getString(R.string.checkinternet) + " " + ctx.getResources().getString(R.string.tryAgain);
            msg = prefix + "  " + msg;
        }
        else if (networkError.getErrorDetail().contains("TimeoutException"))
        {
            msg = ctx.getResources().getString(R.string.timeout) + " " + ctx.getResources().getString(R.string.tryAgain);
            msg = prefix + "  " + msg;
        }
        else if (networkError.getErrorCode() == 404)
        {
            msg = ctx.getResources().getString(R.string.noserverError) + " " + ctx.getResources().getString(R.string.tryAgain);
            msg = prefix + "  " + msg;
        }
        else if (networkError.getErrorDetail().contains("ServerError"))
        {
            msg = ctx.getResources().getString(R.string.serverError) + " " + ctx.getResources().getString(R.string.tryAgain);
            msg = prefix + "  " + msg;
        }
        else
        {
            // The fallback uses the error's own message. If that message is null, string
            // concatenation prints it as "null".
            msg = networkError.getMessage() + " " + ctx.getResources().getString(R.string.tryAgain);
            msg = prefix + "  " + msg;
        }

        return msg;

    }

    /**
     * Base64.DEFAULT accepts line breaks inside the input. The method throws
     * IllegalArgumentException on malformed Base64 and returns null for bytes that are not an
     * image.
     */
    private Bitmap decodeQrImage(String bytes64Encoded)
    {
        byte[] decodedBytes = Base64.decode(bytes64Encoded.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    private void showAccountDetails(String bankName, String accountNumber, String ifsc)
    {
        bankNameView.setText(bankName);
        accountNumberView.setText(accountNumber);
        ifscView.setText(ifsc);
    }

    /**
     * Sends ICEC_GetAccountList to a different service endpoint than the QR call, and on STCODE 0
     * fills the three account fields.
     */
    private void loadAccountList()
    {
        try
        {

            if (!BasePage.isNetworkConnected(this))
            {
                BasePage.showAlertDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
                return;
            }
            // The dialog is dismissed on a network error, after a parsed reply and on a parse
            // failure. An empty reply takes none of these paths.
            BasePage.showProgressDialog(this);
            // Unlike GetQRCode, this request carries no WT element.
            String requestbody = "<MRREQ><REQTYPE>ICECGAL</REQTYPE>" +
                    "<MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO>" +
                    "<SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD>" +
                    "</MRREQ>";

            String finalrequest = buildSoapRequest(requestbody, "ICEC_GetAccountList");

            ANRequest.PostRequestBuilder builder = AndroidNetworking.post("https://www.app-host.example/wsa/DMRService.asmx");
            builder.setContentType("application/soap+xml");
            builder.addByteBody(finalrequest.getBytes());
            builder.setTag("ICEC_GetAccountList");
            builder.setPriority(Priority.HIGH);
            builder.build().getAsString(new StringRequestListener()
            {
                @Override
                public void onError(ANError networkError)
                {
                    BasePage.dismissProgressDialog();
                    BasePage.showAlertDialog(IcIcIUPI.this, buildErrorMessage(IcIcIUPI.this, "ICEC_GetAccountList", networkError), R.drawable.error);
                }

                @Override
                public void onResponse(String response)
                {
                    if (!response.isEmpty())
                    {
                        try
                        {

                            String result = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                            JSONObject jsonObject = new JSONObject(result).getJSONObject("MRRESP");
                            int statusCode = jsonObject.getInt("STCODE");
                            if (statusCode == 0)
                            {
                                JSONObject jsonaccountMsg = jsonObject.getJSONObject("STMSG");

                                // All three getString calls run before showAccountDetails. If any
                                // of BKNM, ACNO or IFSC is missing, the call throws and none of
                                // the views change.
                                showAccountDetails(jsonaccountMsg.getString("BKNM"), jsonaccountMsg.getString("ACNO"), jsonaccountMsg.getString("IFSC"));
                            }
                            else
                            {

                                BasePage.showAlertDialog(IcIcIUPI.this, jsonObject.getString("STMSG"), R.drawable.error);
                            }
                            BasePage.dismissProgressDialog();
                            BasePage.dismissProgressDialog();
                        }
                        catch (Exception er)
                        {
                            BasePage.dismissProgressDialog();
                            er.printStackTrace();
                            BasePage.showAlertDialog(IcIcIUPI.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        }
                    }
                }
            });

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Writes into DCIM when external storage is mounted, otherwise under the app's files directory, in a
     * folder named app_name plus "QRCODE". An app_name of "Pay" gives
     * .../DCIM/PayQRCODE/QRCode.jpeg. The returned file and the written path name the same
     * location.
     */
    @Override
    public File saveLogoImage(String bytes64Encoded, String filename, String extension) throws IOException
    {

        // Decodes the Base64 text again, separately from decodeQrImage; this bitmap is the one
        // that gets written.
        Bitmap bm = BasePage.decodeBase64ToBitmap(bytes64Encoded);

        File file = null;
        if (baseActivityHelper.isExternalStorageMounted())
        {

            file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        }
        else
        {
            file = getFilesDir();
        }

        File directory = new File(file.getAbsoluteFile() + "/" + getResources().getString(R.string.app_name) + "QRCODE");

        if (!directory.exists() && !directory.mkdirs())
        {
            directory.mkdirs();
        }
        File imageFile = new File(file.getAbsoluteFile() + "/" + getResources().getString(R.string.app_name) + "QRCODE/" + filename);
        if (imageFile.exists())
        {
            imageFile.delete();
        }
        String filePath = directory.getAbsolutePath() + "/" + filename;

        // Throws FileNotFoundException, an IOException, when the folder could not be created, for
        // example without storage permission. Both callers catch it.
        FileOutputStream fos = new FileOutputStream(filePath);
        // An extension other than .jpeg, .jpg or .png compresses nothing, so the file is created
        // empty.
        if (extension.equalsIgnoreCase(".jpeg") || extension.equalsIgnoreCase(".jpg"))
        {
            // Quality 90 affects only JPEG; PNG is lossless and ignores the value.
            bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        }
        else if (extension.equalsIgnoreCase(".png"))
        {
            bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
        }
        fos.flush();
        fos.close();

        return imageFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);


        // Code 123 comes from the pay button's chooser. The field is cleared whatever the result
        // code, so it is emptied even when the payment is cancelled.
        if (requestCode == 123)
        {

            amountInput.setText("");
        }

    }

    @Override
    public void onBackPressed()
    {
        // This screen finishes first. CLEAR_TOP removes any activities above an existing HomePage
        // instead of stacking a new one on top.
        finish();
        Intent i = new Intent(IcIcIUPI.this, HomePage.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("backpage", "home");
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
