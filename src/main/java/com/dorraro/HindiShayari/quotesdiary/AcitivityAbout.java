/*
 * Shows the app's about page: its name, logo, contact cards, version and an HTML description. When
 * online, it fetches the details through AboutTask; after a successful reply it fills the views
 * and then saves through DBHelper. When offline, it asks DBHelper to load a saved copy and fills
 * the views only if that returns true. bindDetails reads every value from the shared
 * AppConfig.aboutItem, so that object must hold the data by the time it runs.
 */
package com.dorraro.HindiShayari.quotesdiary;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import asynctask.AboutTask;

import com.squareup.picasso.Picasso;
import com.dorraro.HindiShayari.R;

import interfaces.AboutListener;

import utils.AppConfig;
import helpers.ApiClient;
import utils.DBHelper;

public class AcitivityAbout extends AppCompatActivity {

    String appName, logoUrl, description, appVersion, company,
            contact, email, website, privacy, terms;
    Toolbar toolbar;
    TextView appNameView, emailView, siteView, companyView, contactView, versionView;
    ImageView logoView;
    CardView emailCard, websiteCard, companyCard, contactCard;
    ProgressDialog progressDialog;
    DBHelper dbHelper;
    ApiClient apiClient;
    WebView webView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_about_us);

        dbHelper = new DBHelper(this);
        apiClient = new ApiClient(this);

        apiClient.setupWindow(getWindow());
        apiClient.setupWindowFlags(getWindow());

        toolbar = findViewById(R.id.toolbar_about);
        toolbar.setTitle(getString(R.string.menu_about));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Not cancelable, so it stays up for the whole request. It is shown in onStart and
        // dismissed first thing in onEnd.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        webView = findViewById(R.id.webView);

        appNameView = findViewById(R.id.textView_about_appname);
        emailView = findViewById(R.id.textView_about_email);
        siteView = findViewById(R.id.textView_about_site);
        companyView = findViewById(R.id.textView_about_company);
        contactView = findViewById(R.id.textView_about_contact);
        versionView = findViewById(R.id.textView_about_appversion);

        logoView = findViewById(R.id.iv_about_logo);

        emailCard = findViewById(R.id.ll_email);
        websiteCard = findViewById(R.id.ll_website);
        contactCard = findViewById(R.id.ll_contact);
        companyCard = findViewById(R.id.ll_company);
        // When offline with nothing saved, the views stay as the layout defines them.
        if (apiClient.isOnline()) {
            fetchAppDetails();
        } else if (dbHelper.loadAbout()) {
            bindDetails();
        }
    }

    private void fetchAppDetails() {
        // The request names get_app_details, with every other argument blank, zero or null.
        // execute() runs the task as soon as it is built.
        new AboutTask(new AboutListener() {

            @Override
            public void onEnd(String success, String error_code, String message) {
                progressDialog.dismiss();
                // Any success value other than "1" does nothing beyond closing the dialog.
                if (success.equals("1")) {
                    // Code -2 shows the banned message and -1 shows an unauthorized-access dialog.
                    // Both return before binding or saving, so the saved details stay as they
                    // were.
                    if (error_code.equals("-1") || error_code.equals("-2")) {
                        if (error_code.equals("-2")) {
                            apiClient.showBannedMessage(message);
                        } else {
                            apiClient.showErrorDialog(getString(R.string.error_unauth_access), message);
                        }
                        return;
                    } else {
                        bindDetails();
                    }
                    // Saved only after a successful bind, so the offline path later reloads
                    // details that were actually shown.
                    dbHelper.saveAbout();
                }
            }

            @Override
            public void onStart() {
                progressDialog.show();
            }
        }, apiClient.buildRequest("get_app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }

    public void bindDetails() {
        appName = AppConfig.aboutItem.getAppName();
        logoUrl = AppConfig.aboutItem.getAppLogo();
        description = AppConfig.aboutItem.getAppDescription();
        appVersion = AppConfig.aboutItem.getAppVersion();
        company = AppConfig.aboutItem.getCompany();
        contact = AppConfig.aboutItem.getContact();
        email = AppConfig.aboutItem.getEmail();
        website = AppConfig.aboutItem.getWebsite();
        privacy = AppConfig.aboutItem.getPrivacy();
        terms = AppConfig.aboutItem.getTerms();

        appNameView.setText(appName);
        // Each optional field shows its card only when it has non-blank text, so a value of "  "
        // counts as empty. Otherwise the card keeps its layout visibility.
        if (!email.trim().isEmpty()) {
            emailCard.setVisibility(View.VISIBLE);
            emailView.setText(email);
        }

        if (!website.trim().isEmpty()) {
            websiteCard.setVisibility(View.VISIBLE);
            siteView.setText(website);
        }

        if (!company.trim().isEmpty()) {
            companyCard.setVisibility(View.VISIBLE);
            companyView.setText(company);
        }

        if (!contact.trim().isEmpty()) {
            contactCard.setVisibility(View.VISIBLE);
            contactView.setText(contact);
        }

        if (!appVersion.trim().isEmpty()) {
            versionView.setText(appVersion);
        }

        // A non-blank logo path is prefixed with imageBaseUrl before loading, and a blank one
        // hides the image view.
        if (logoUrl.trim().isEmpty()) {
            logoView.setVisibility(View.GONE);
        } else {
            Picasso.get()
                    .load(AppConfig.imageBaseUrl + logoUrl)
                    .into(logoView);
        }
        String page;
        // The description is wrapped in a small HTML page whose text colour follows dark mode:
        // white when it is on, black when it is off.
        if (apiClient.isDarkMode()) {
            page = "<html><head><style> body{color:#fff !important;text-align:left}</style></head><body>" + description + "</body></html>";
        } else {
            page = "<html><head><style> body{color:#000 !important;text-align:left}</style></head><body>" + description + "</body></html>";
        }
        // A transparent background lets the activity background show behind the text.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Declaring UTF-8 in both the MIME type and the encoding keeps non-ASCII text in the
        // description intact.
        webView.loadDataWithBaseURL("blarg://ignored", page, "text/html;charset=UTF-8", "utf-8", "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar's up arrow is handled here, as a back press. Other items go to the
        // superclass.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }
}
