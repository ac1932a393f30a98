/*
 * Collects a card number, a password and a carrier choice in a layout built entirely in code, and
 * returns them to the caller as the activity result. onCreate reads the bill id from the starting
 * intent's extras, adds the fields and the spinner, and wires a listener that keeps carrierType in
 * step with the spinner. The OK button checks that both text fields are filled, then puts the
 * values in an intent and returns it with RESULT_OK.
 */
package tv.miroro.gaea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.lite.R;

public class ShenzhouPayDlg extends Activity {

    private EditText cardInput;
    private EditText passwordInput;
    private Spinner carrierSpinner;

    private Button confirmButton;

    /**
     * This holds the spinner position as a string, "0" to "2" for the three carriers in list
     * order. It starts at "0", which matches the first item.
     */
    private String carrierType = "0";

    private String billId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        super.setContentView(ll);

        // The starting intent must carry extras, because getExtras is used without a null check.
        // The bill id is returned unchanged in the result.
        billId = getIntent().getExtras().getString("bill");

        TextView cardTip = new TextView(this);
        cardTip.setText(getString(R.string.gaea_kahao));
        ll.addView(cardTip);

        cardInput = new EditText(this);
        // setWidth takes pixels, so the fields are 600 px wide on any screen density.
        cardInput.setWidth(600);
        ll.addView(cardInput);

        TextView passwordTip = new TextView(this);
        passwordTip.setText(getString(R.string.gaea_password));
        ll.addView(passwordTip);

        passwordInput = new EditText(this);
        passwordInput.setWidth(600);
        ll.addView(passwordInput);

        carrierSpinner = new Spinner(this);
        String[] mItems = {getString(R.string.gaea_yidong), getString(R.string.gaea_liantong), getString(R.string.gaea_dianxin)};

        ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mItems);
        _Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        carrierSpinner.setAdapter(_Adapter);
        ll.addView(carrierSpinner);
        carrierSpinner.setOnItemSelectedListener(new CarrierSelectListener());

        confirmButton = new Button(this);
        confirmButton.setText(getString(R.string.gaea_ok));
        ll.addView(confirmButton);

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String strSn = cardInput.getText().toString();
                String strPassword = passwordInput.getText().toString();
                // The message depends on which field is empty: both, only the card number, or only
                // the password. In each case the activity stays open.
                if (strSn == null || strSn.length() == 0) {
                    if (strPassword == null || strPassword.length() == 0) {
                        Toast.makeText(ShenzhouPayDlg.this, getString(R.string.gaea_input_all), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ShenzhouPayDlg.this, getString(R.string.gaea_input_num), Toast.LENGTH_LONG).show();
                    }

                    return;
                } else if (strPassword == null || strPassword.length() == 0) {
                    Toast.makeText(ShenzhouPayDlg.this, getString(R.string.gaea_input_pass), Toast.LENGTH_LONG).show();
                    return;
                }

                // The values are returned under the keys strsn, strpass, strtype and bill. The
                // intent is handed back through setResult rather than started.
                Intent intent = new Intent(ShenzhouPayDlg.this, PayActivity.class);
                Bundle b = new Bundle();
                b.putString("strsn", strSn);
                b.putString("strpass", strPassword);
                b.putString("strtype", carrierType);
                b.putString("bill", billId);
                intent.putExtras(b);

                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    class CarrierSelectListener implements Spinner.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // For example, picking the second carrier gives position 1, so carrierType becomes
            // "1".
            carrierType = "" + position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

}
