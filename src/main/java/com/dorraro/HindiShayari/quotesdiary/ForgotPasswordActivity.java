/*
 * Lets a user request a password reset by email. The send button checks connectivity and a
 * non-blank address, then sendPasswordRequest runs ForgotPasswordTask with a forgot_pass request.
 * The task's callbacks show a progress dialog at the start and, at the end, either the server's
 * message or a generic server error.
 */
package com.dorraro.HindiShayari.quotesdiary;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import asynctask.ForgotPasswordTask;

import com.dorraro.HindiShayari.R;

import interfaces.LikeCallback;

import helpers.ApiClient;

public class ForgotPasswordActivity extends AppCompatActivity {
    Toolbar toolbar;
    Button sendButton;
    ProgressDialog progressDialog;
    ApiClient apiClient;
    EditText emailField;

    private void sendPasswordRequest(String email) {
        // Success is the string "1". Any other value shows the generic error toast instead of the
        // server's message.
        new ForgotPasswordTask(new LikeCallback() {
            @Override
            public void onEnd(String success, String error_code, String message) {
                progressDialog.dismiss();
                if (success.equals("1")) {
                    apiClient.showMessage(message);
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {
                progressDialog.show();
            }
        }, this.apiClient.buildRequest("forgot_pass", 0, "", "", "", "", "", "", "", "", "", email, "", "", "", "", "", null)).execute();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_forgotpass);

        this.toolbar = findViewById(R.id.toolbar_forgostpass);

        this.apiClient = new ApiClient(this);

        this.apiClient.setupWindowFlags(getWindow());
        this.apiClient.setupWindow(getWindow());
        this.toolbar.setTitle(getString(R.string.forgot_pass));
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The dialog is left cancelable, so a back press can close it while the request goes on.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getString(R.string.loading));

        TextView emailLabel = findViewById(R.id.tv);
        TextView hintLabel = findViewById(R.id.tv1);
        sendButton = findViewById(R.id.button_forgot_send);

        emailField = findViewById(R.id.et_forgot_email);

        // Keeps each view's current typeface family and only adds bold.
        emailLabel.setTypeface(emailLabel.getTypeface(), Typeface.BOLD);
        hintLabel.setTypeface(hintLabel.getTypeface(), Typeface.BOLD);
        sendButton.setTypeface(sendButton.getTypeface(), Typeface.BOLD);

        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first, so without a network the empty-field message
                // never appears.
                if (apiClient.isOnline()) {
                    if (!emailField.getText().toString().trim().isEmpty()) {
                        // The blank check trims the text, but the address is sent as typed,
                        // including any surrounding spaces.
                        sendPasswordRequest(emailField.getText().toString());
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any item other than the up arrow is passed to the superclass, and the up arrow acts as a
        // back press.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }
}
