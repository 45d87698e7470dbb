/*
 * Shows a CategoryTabsFragment inside main_container and records a "More Quotes" screen view.
 */
package com.dorraro.HindiShayari.fragments.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorraro.HindiShayari.R;

import helpers.NumberFormatter;

import app.gallery.CategoryTabsFragment;

public class MoreQuotesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_quotes);

        FragmentManager fm = getSupportFragmentManager();
        // The fragment gets from="text" in its arguments and is added under the latest string as
        // its tag, so the fragment manager can find it by that tag.
        Fragment fragment = new CategoryTabsFragment(true);
        Bundle bundle = new Bundle();
        bundle.putString("from", "text");
        fragment.setArguments(bundle);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.main_container, fragment, getString(R.string.latest));
        ft.commit();
        NumberFormatter.trackScreen("More Quotes", this);
    }
}
