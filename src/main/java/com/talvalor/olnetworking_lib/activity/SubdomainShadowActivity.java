/*
 * Lets the user view and edit the three stored service base URLs, then saves them when the back
 * button is pressed. onCreate fills each field from OLServiceSettings. It shows either the OTP
 * field alone or the two domain fields, depending on OLServiceSettings.isOtp(). Hidden fields
 * still hold their loaded values, so onBackPressed writes all three back, including the ones the
 * user could not see.
 */
package com.talvalor.olnetworking_lib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talvalor.olnetworking_lib.R;
import com.talvalor.olnetworking_lib.configuration.OLServiceSettings;

public class SubdomainShadowActivity extends Activity {

    private EditText _domainValue;
    private EditText _dlsDomainValue;
    private EditText _otpValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shadov_domain);
        
        _domainValue = findViewById(R.id.shadow_domain_value);
        _domainValue.setText(OLServiceSettings.getOlUrl(this));

        _dlsDomainValue = findViewById(R.id.shadow_dlsdomain_value);
        _dlsDomainValue.setText(OLServiceSettings.getDLSUrl(this));

        _otpValue = findViewById(R.id.shadow_otp_value);
        _otpValue.setText(OLServiceSettings.getOTPUrl(this));

        if (OLServiceSettings.isOtp()) {
            findViewById(R.id.shadow_otp_label).setVisibility(View.VISIBLE);
            _otpValue.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.domain_label).setVisibility(View.VISIBLE);
            findViewById(R.id.donail_label_domain).setVisibility(View.VISIBLE);
            findViewById(R.id.dlsdomain_label).setVisibility(View.VISIBLE);

            _domainValue.setVisibility(View.VISIBLE);
            _dlsDomainValue.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onBackPressed() {
        OLServiceSettings.setOlUrl(this, _domainValue.getText().toString());
        OLServiceSettings.setDLSUrl(this, _dlsDomainValue.getText().toString());
        OLServiceSettings.setOtpBaseUrl(this, _otpValue.getText().toString());
        // The result is RESULT_CANCELED even though the values were just saved, so the caller
        // cannot tell from the result whether anything changed.
        setResult(RESULT_CANCELED, null);
        finish();
    }
}
