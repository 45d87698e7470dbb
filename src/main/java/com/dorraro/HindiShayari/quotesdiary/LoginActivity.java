/*
 * A login form: the button checks connectivity and starts a LoginTask with the trimmed email and
 * the password as typed. While the request runs a blocking progress dialog shows; on success the
 * user is stored through DeviceInfo and the screen closes, otherwise the server's message or a
 * generic error appears. The forgot-password link opens ForgotPasswordActivity.
 */
package com.dorraro.HindiShayari.quotesdiary;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import asynctask.LoginTask;

import com.dorraro.HindiShayari.R;

import helpers.ApiClient;
import helpers.DeviceInfo;

import interfaces.LoginCallback;

/**
 * Logs the user in with email and password. On success the login is stored in DeviceInfo and the
 * screen closes, returning to the screen that opened it (HomeFragment and the login prompt open it
 * with "from" = "app").
 */
public class LoginActivity extends AppCompatActivity {
    ApiClient apiClient;
    DeviceInfo deviceInfo;
    ProgressDialog progressDialog;
    EditText emailField, passwordField;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);
        setTitle(R.string.login);

        apiClient = new ApiClient(this);
        deviceInfo = new DeviceInfo(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it while the request runs; only the dismiss
        // in onEnd closes it.
        progressDialog.setCancelable(false);

        emailField = findViewById(R.id.et_login_email);
        passwordField = findViewById(R.id.et_login_password);
        Button loginButton = findViewById(R.id.button_login);
        TextView forgotLink = findViewById(R.id.tv_login_forgot);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (apiClient.isOnline()) {
                    // Only the email is trimmed; the password is sent as typed, so leading or
                    // trailing spaces count as part of it.
                    login(emailField.getText().toString().trim(), passwordField.getText().toString());
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                }
            }
        });

        forgotLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    /**
     * email is final because the callback stores it with the login; the answer itself gives back
     * only the user id and name.
     */
    private void login(final String email, String password) {
        // The email, the password and the device id go in their fixed positions of buildRequest,
        // with page 0 and every other position empty.
        new LoginTask(new LoginCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String status, String code, String message, String userId, String name) {
                progressDialog.dismiss();
                // Both the envelope success and error_code must be 1. A failed call has status 0,
                // code and message empty, so it falls through to the generic server-error toast.
                if (status.equals("1") && "1".equals(code)) {
                    deviceInfo.setLogin(userId, name, email);
                    finish();
                } else if ("-2".equals(code)) {
                    // Code -2 takes precedence over the message branch, so a refusal of this kind
                    // shows the banned message rather than a plain one.
                    apiClient.showBannedMessage(message);
                } else if (message != null && !message.isEmpty()) {
                    // e.g. "Invalid email or password"
                    apiClient.showMessage(message);
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                }
            }
        }, apiClient.buildRequest("user_login", 0, "", "", "", "", "", "", "", "", "", email, password, "", "",
                deviceInfo.getDeviceId(), "", null)).execute();
    }
}
