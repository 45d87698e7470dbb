/*
 * Hosts the home screen and routes the options menu. Categories, saved and upload swap a fragment
 * into frame_layout on the back stack and set the action bar title; status and about start their
 * own activities; videos first fetches the category list and lets the user pick one in a dialog.
 * Back restores the app name as title once the back stack is empty.
 */
package com.dorraro.HindiShayari.quotesdiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dorraro.HindiShayari.R;
import com.dorraro.HindiShayari.fragments.video.VideoCategoryViewActivity;
import com.dorraro.HindiShayari.status.StatusSaver;

import java.util.ArrayList;

import app.gallery.CategoryFragment2;
import app.gallery.HomeFragment;
import app.gallery.SavedTabsFragment;
import app.gallery.UploadFragment;
import asynctask.CategoryFetchTask;
import helpers.ApiClient;
import interfaces.CategoryCallback;
import models.Category;
import models.CategoryItem;

/**
 * Launcher: hosts HomeFragment in frame_layout and offers, from its menu, the screens that no
 * other screen opens.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start: after recreation the fragment manager restores HomeFragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_layout, new HomeFragment(), "home").commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_categories) {
            openFragment(new CategoryFragment2(), R.string.menu_categories);
        } else if (id == R.id.menu_saved) {
            openFragment(new SavedTabsFragment(), R.string.menu_saved);
        } else if (id == R.id.menu_upload) {
            openFragment(new UploadFragment(), R.string.menu_upload);
        } else if (id == R.id.menu_status) {
            startActivity(new Intent(this, StatusSaver.class));
        } else if (id == R.id.menu_videos) {
            chooseVideoCategory();
        } else if (id == R.id.menu_about) {
            startActivity(new Intent(this, AcitivityAbout.class));
        } else {
            // Items not handled here go to the superclass, which decides the return value; the
            // handled items return true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void openFragment(Fragment fragment, int titleId) {
        String title = getString(titleId);
        // The title is both the fragment tag and the back-stack entry name, and back pops one
        // entry at a time; onBackPressed resets the title only when the stack is empty.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, fragment, title)
                .addToBackStack(title).commit();
        getSupportActionBar().setTitle(title);
    }

    /** Video categories come from the API; the one chosen opens its video list. */
    private void chooseVideoCategory() {
        ApiClient apiClient = new ApiClient(this);
        if (!apiClient.isOnline()) {
            apiClient.showMessage(getString(R.string.err_internet_not_conn));
            return;
        }
        new CategoryFetchTask(new CategoryCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String status, String code, String message, ArrayList<Category> categories) {
                // The callback can arrive after the activity began finishing, when a dialog should
                // no longer open; a failed call (status 0), a server error code and an empty list
                // all end in the same generic message.
                if (isFinishing() || !"1".equals(status) || !"1".equals(code) || categories.isEmpty()) {
                    apiClient.showMessage(getString(R.string.err_server));
                    return;
                }
                // Dialog rows follow the order of categories, so the index which that the dialog
                // reports maps straight back into that list.
                String[] names = new String[categories.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = categories.get(i).getName();
                }
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.menu_videos)
                        .setItems(names, (dialog, which) -> {
                            Category category = categories.get(which);
                            // The chosen category is passed through the static
                            // CategoryItem.selected, not through an Intent extra.
                            CategoryItem.selected = new CategoryItem(category.getId(), category.getName());
                            startActivity(new Intent(MainActivity.this, VideoCategoryViewActivity.class));
                        }).show();
            }
        }, apiClient.buildRequest("get_category_users", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed pops a fragment entry when one exists, so the count here is the one
        // after the pop; zero means HomeFragment is showing again.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getSupportActionBar().setTitle(R.string.app_name);
        }
    }
}
