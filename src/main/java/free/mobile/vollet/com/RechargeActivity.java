/*
 * Collects a mobile number, an amount and an operator, checks them on the device, then posts them
 * on a background task and shows the reply in a dialog. onCreate fills the spinner from the stored
 * operator names and splits the stored codes the same way, so one spinner position indexes both
 * arrays. onRechargeClick runs its checks in a fixed order (number, amount, stored minimum) and
 * starts RechargeTask only when all pass. The task shows the progress loader while it posts. When
 * the server accepts the recharge, it stores the returned balances and redraws the balance line
 * before showing its dialog.
 */
package free.mobile.vollet.com;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.helpers.AppUtils;
import free.mobile.vollet.com.utils.AppLogger;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Recharges a mobile number from the wallet balance through submit_recharge.php. Operators are
 * the comma-separated provider name and code lists, matched by position.
 */
public class RechargeActivity extends BaseActivity {
    private EditText etMobileNumber, etAmount;
    private Spinner spOperator;
    private TextView tvBalance;
    /**
     * Filled once in onCreate; entry i of operatorCodes is read as the code of entry i of
     * operatorNames, so both stored lists must keep the same order.
     */
    private String[] operatorNames;
    private String[] operatorCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        etMobileNumber = findViewById(R.id.etMobileNumber);
        etAmount = findViewById(R.id.etAmount);
        spOperator = findViewById(R.id.spOperator);
        tvBalance = findViewById(R.id.tvBalance);

        // split drops trailing empty strings, so a stored "A,B," gives two operators, while an
        // empty stored list gives one empty entry.
        operatorNames = sharedPrefManager.getProviderNameList().split(",");
        operatorCodes = sharedPrefManager.getProviderCodeList().split(",");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, operatorNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOperator.setAdapter(adapter);

        // The activity is itself the listener; onClick routes the tap by view id.
        findViewById(R.id.btnRecharge).setOnClickListener(this);
        // Shows the stored balance at once, without a network call.
        updateBalance();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnRecharge) {
            onRechargeClick();
        }
    }

    private void updateBalance() {
        // Reads only the stored current balance; it runs at start and again after a successful
        // recharge has stored a new value.
        tvBalance.setText(getLABLE_AMOUNT(this) + getConvertedAmount(this, sharedPrefManager.getCurrentBalance()));
    }

    /**
     * Returns -1 for an empty or non-numeric amount.
     */
    private static double parseAmount(String amount) {
        try {
            return Double.parseDouble(amount.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private void onRechargeClick() {
        String mobileNumber = etMobileNumber.getText().toString().trim();
        String amount = etAmount.getText().toString().trim();
        // The checks stop at the first failure, so only one toast is shown per tap.
        if (AppUtils.isNullOrEmpty(mobileNumber)) {
            AppUtils.showToast(this, "Please enter mobile number", true);
            return;
        }
        double value = parseAmount(amount);
        // Zero, negatives and the -1 of a failed parse all end here.
        if (value <= 0) {
            AppUtils.showToast(this, "Please enter a valid amount", true);
            return;
        }
        String minAmount = sharedPrefManager.getString(AppPrefs.logicMinRechargeAmount);
        // With a stored minimum of "10", an entry of 5 is refused and 10 passes; a stored minimum
        // that does not parse becomes -1, so any positive amount passes.
        if (!AppUtils.isNullOrEmpty(minAmount) && value < parseAmount(minAmount)) {
            AppUtils.showToast(this, "Minimum recharge amount is " + getLABLE_AMOUNT(this) + minAmount, true);
            return;
        }
        int position = spOperator.getSelectedItemPosition();
        // getSelectedItemPosition gives -1 when nothing is selected; that case falls back to the
        // first operator.
        if (position < 0) {
            position = 0;
        }
        // When the code list is shorter than the name list, the name itself is sent as the code:
        // names "A,B,C" with codes "1,2" send "C" for the third operator.
        String operatorCode = position < operatorCodes.length ? operatorCodes[position].trim() : operatorNames[position].trim();
        // The trimmed text is sent, not the parsed double, so "50.0" reaches the server exactly as
        // typed.
        new RechargeTask(mobileNumber, operatorCode, amount).execute();
    }

    /**
     * Inner class, so it reads sharedPrefManager and the activity's views directly; its result is
     * true only for a non-empty reply that is not the invalid-user reply.
     */
    private class RechargeTask extends AsyncTask<String, Void, Boolean> {
        private final String mobileNumber, operatorCode, amount;
        String response;
        /**
         * Set on the worker thread in doInBackground and read in onPostExecute, which AsyncTask
         * runs afterwards on the UI thread.
         */
        boolean invalidUser = false;

        RechargeTask(String mobileNumber, String operatorCode, String amount) {
            this.mobileNumber = mobileNumber;
            this.operatorCode = operatorCode;
            this.amount = amount;
        }

        @Override
        protected void onPreExecute() {
            showProgressLoader();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            ArrayList<NameValuePair> params1 = new ArrayList<NameValuePair>();
            params1.add(new BasicNameValuePair("user_id", sharedPrefManager.getString(AppPrefs.userId)));
            params1.add(new BasicNameValuePair("mobile_number", mobileNumber));
            params1.add(new BasicNameValuePair("operator_code", operatorCode));
            params1.add(new BasicNameValuePair("amount", amount));
            // postRequest gives "" on any network or HTTP failure, which the isEmpty test below
            // turns into false.
            response = AppUtils.postRequest("submit_recharge.php", params1, RechargeActivity.this);
            AppLogger.log("Response", "Recharge Response:::: " + response);
            // The invalid-user reply is recognised by a substring match on the raw text, before
            // any JSON parsing.
            if (response != null && response.contains(getString(R.string.txt_InvalidUser))) {
                invalidUser = true;
                return false;
            }
            return !TextUtils.isEmpty(response);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dismissProgressLoader();
            // The loader is dismissed first in every case; nothing else happens once the activity
            // is closing.
            if (isFinishing()) {
                return;
            }
            // The invalid-user case takes precedence over every other message.
            if (invalidUser) {
                AppUtils.showMessage(RechargeActivity.this, getString(R.string.txt_InvalidUserMessage), false);
                return;
            }
            // A failed recharge shows the stored payment error message; the screen's own texts
            // serve when none is stored.
            String paymentError = sharedPrefManager.getPaymentErrorMessage();
            boolean noPaymentError = AppUtils.isNullOrEmpty(paymentError);
            // failed is used when a reply arrived but was refused or could not be read; message
            // starts as the network text and stays that way when result is false.
            String failed = noPaymentError ? "Recharge failed. Please try again later." : paymentError;
            String message = noPaymentError ? "Error in recharge. Please check your network connection." : paymentError;
            if (result) {
                try {
                    JSONObject job = new JSONObject(response);
                    // Compared as text ignoring case, so a JSON true, "true" and "TRUE" all count
                    // as success.
                    if ("true".equalsIgnoreCase(job.optString("result"))) {
                        String currentBalance = job.optString("u_current_amount");
                        String totalBalance = job.optString("u_total_amount");
                        // Only non-empty values overwrite the stored balances, so a reply missing
                        // either field keeps the old one.
                        if (!TextUtils.isEmpty(currentBalance)) {
                            sharedPrefManager.setCurrentBalance(currentBalance);
                        }
                        if (!TextUtils.isEmpty(totalBalance)) {
                            sharedPrefManager.setTotalBalance(totalBalance);
                        }
                        // Raises the shared flag on BaseActivity; fetchAmount clears it after its
                        // own refresh.
                        NEED_TO_UPDATE_AMOUNT = true;
                        updateBalance();
                        // The server's msg is shown when present, otherwise the fixed text.
                        message = job.optString("msg", "Recharge request submitted.");
                    } else {
                        message = job.optString("error_msg", failed);
                    }
                } catch (Exception e) {
                    AppLogger.log("RechargeActivity", "Recharge reply not parsed: " + e);
                    message = failed;
                }
            }
            AppUtils.showMessage(RechargeActivity.this, message, false);
        }
    }
}
