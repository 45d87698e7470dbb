/*
 * Drives a status browser screen. onCreate starts a permission request, and the permission
 * listener calls loadStatuses, which either scans a fixed folder on disk or, under scoped storage,
 * reads a folder tree the user picked in the system document picker. The picked tree URI is saved
 * in preferences under the current type key ("wa" or "wab"), where "0" means nothing has been
 * picked, and the grant prompt reopens the picker when that value is missing or unreadable. Both
 * loaders clear and refill the shared statusList, and setupTabs then rebuilds the pager over it.
 * Document listing runs on a background thread and returns to the UI thread before it touches any
 * view.
 */
package com.dorraro.HindiShayari.status;

import adapters.StatusPagerAdapter;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.viewpager.widget.ViewPager;

import fragment.ImageStatusFragment;
import fragment.SavedStatusFragment;
import fragment.VideoStatusFragment;

import util.AppConstants;
import util.PrefsHelper;
import util.StatusItem;
import util.StoragePermissions;

import com.google.android.material.tabs.TabLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.dorraro.HindiShayari.R;

import ads.AdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists statuses of the chosen app ("wa" or "wab") and saved files in three tabs. When
 * StoragePermissions.isScopedStorage() is true, statuses come from a persisted tree URI;
 * otherwise from listing files directly.
 */
public class StatusSaver extends AppCompatActivity {
    ViewPager viewPager;
    TextView grantPermissionView;
    /**
     * Holds the tree URI string that was last picked or read back from preferences; onUriSelected
     * and updateViewState write it.
     */
    private String savedUri;
    /**
     * The same list instance goes to the image and video fragments on every setupTabs call, and
     * each loader clears it before appending.
     */
    List<StatusItem> statusList = new ArrayList<>();
    ProgressBar progressBar;
    /**
     * Passed to startActivityForResult by the folder picker and checked in onActivityResult.
     */
    final int folderRequestCode = 1011;
    /**
     * The order follows the tab order that setupTabs builds: images, videos, then saved files.
     */
    private final int[] tabIcons = {
            R.drawable.ic_camera,
            R.drawable.ic_videocam,
            R.drawable.ic_download_done
    };

    /**
     * Chooses both the preference key that holds the tree URI and the package to check. Most
     * checks use contains("wab"), but getStatusPath tests equals("wab").
     */
    String whatsAppType = "wa";
    String logTag = "debugstatussaver";
    String secondLogTag = "debugstatussaver2";
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_saver);

        viewPager = findViewById(R.id.vpager);
        grantPermissionView = findViewById(R.id.grantPermission);
        progressBar = findViewById(R.id.statusLoader);
        // A failure in this outer block silently skips the app button listener,
        // StoragePermissions.init and the banner, while the back button and title below are still
        // set.
        try {
            if (StoragePermissions.isScopedStorage()) {
                grantPermissionView.setVisibility(View.VISIBLE);
            } else {
                grantPermissionView.setVisibility(View.GONE);
            }


            try {
                requestStoragePermission();
                // The list is still empty at this point, so the tabs start with no statuses, and
                // items come later through the permission listener's call to loadStatuses.
                setupTabs(statusList);
            } catch (Exception e) {
                Log.d(logTag, "onPermissionsChecked: " + e.toString());
            }

            // The app button opens the picker dialog for choosing between the two WhatsApp
            // variants.
            findViewById(R.id.btn_wa).setOnClickListener(this::onWaClick);
            StoragePermissions.init();
            AdManager adManager=new AdManager(this);
            adManager.showBanner(findViewById(R.id.banner));
        } catch (Exception e) {

        }

        findViewById(R.id.tool_back).setOnClickListener(this::onBackClick);

        TextView appTitle = findViewById(R.id.tool_title);
        appTitle.setText("WhatsApp Status Saver");
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onWaClick(View v) {
        showAppPickerDialog();
    }

    private void showAppPickerDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.popup_lay);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout btnWa = dialog.findViewById(R.id.btn_wapp);
        RelativeLayout btnWaBusiness = dialog.findViewById(R.id.btn_wapp_bus);

        // Outlines whichever option matches the current type, so the user can see the active
        // choice.
        if (whatsAppType.contains("wab")) {
            btnWaBusiness.setBackgroundResource(R.drawable.input_bg);
        } else {
            btnWa.setBackgroundResource(R.drawable.input_bg);
        }
        btnWa.setOnClickListener(view -> selectWhatsApp(dialog, view));
        btnWaBusiness.setOnClickListener(view -> selectWhatsAppBusiness(dialog, view));
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the picker is cancelled, data can be null; getData then throws, and the catch only
        // logs it.
        if (requestCode == folderRequestCode) {

            try {
                Uri treeUri = data.getData();
                // Posts onUriSelected to the main looper with a 100 ms delay instead of calling it
                // straight away.
                new Handler(Looper.getMainLooper()).postDelayed(() -> onUriSelected(treeUri), 100);


            } catch (Exception e) {
                Log.d(logTag, "onActivityResult: " + e.toString());
            }
        } else {
            // Any result other than the folder picker's reloads the document statuses.
            try {
                loadDocumentStatusesAsync();
            } catch (Exception e) {

            }
        }
    }

    private void onUriSelected(Uri treeUri) {
        // The URI string is saved under the current type key, the same key that updateViewState
        // and getPersistedDocumentFiles read back.
        savedUri = treeUri.toString();
        PrefsHelper.putString(savedUri, whatsAppType, this);
        try {
            ContentResolver contentResolver = getContentResolver();
            // Makes the read grant survive restarts; if this fails, the error is only printed and
            // loading goes ahead with whatever access exists.
            contentResolver.takePersistableUriPermission(Uri.parse(savedUri), Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadDocumentStatusesAsync();
    }

    private void onGrantClick(View v) {
        openFolderPicker(whatsAppType);
    }

    /**
     * initialPath is the type string ("wa" or "wab") and not a path; it picks the package that
     * must be installed and the folder to open first.
     */
    public void openFolderPicker(String initialPath) {
        String packageName;

        if (initialPath.contains("wab")) {
            packageName = "com.whatsapp.w4b";
        } else {
            packageName = "com.whatsapp";
        }

        if (StoragePermissions.isAppInstalled(StatusSaver.this, packageName)) {
            StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
            String selectPath = getStatusPath(initialPath);
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q and later, the primary volume's tree intent carries a root URI, and it is
                // turned into a document URI for the status folder. For example, a URI ending in
                // /root/<id> becomes /document/<id>%3A<path>, where %3A is an encoded colon and
                // the path comes from getStatusPath.
                intent = storageManager.getPrimaryStorageVolume().createOpenDocumentTreeIntent();
                Uri uri = intent.getParcelableExtra("android.provider.extra.INITIAL_URI");
                String uriString = uri.toString();
                uriString = uriString.replace("/root/", "/document/");
                uriString += "%3A" + selectPath;
                uri = Uri.parse(uriString);
                intent.putExtra("android.provider.extra.INITIAL_URI", uri);

            } else {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // Before Q, the initial location is the encoded relative path parsed directly as a
                // URI, not a content URI from the storage provider.
                intent.putExtra("android.provider.extra.INITIAL_URI", Uri.parse(selectPath));
            }
            // Asks for persistable, prefix-wide read and write grants, so the tree can be reopened
            // after restarts.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            startActivityForResult(intent, folderRequestCode);
        } else {
            Toast.makeText(StatusSaver.this, "Please Install WhatsApp For Download Status!!!!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds an absolute legacy folder path only to test it, then returns a URL-encoded path
     * relative to the storage root, where %2F is an encoded slash. For example, "wa" with the
     * check passing gives Android%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses, which is
     * Android/media/com.whatsapp/WhatsApp/Media/.Statuses.
     */
    public String getStatusPath(String initialPath) {
        String statusPath = "";
        String folderName = initialPath.equals("wab") ? AppConstants.whatsAppBusinessFolderName : AppConstants.whatsAppFolderName;

        statusPath = Environment.getExternalStorageDirectory() + File.separator + folderName +
                File.separator + "Media" + File.separator +
                ".Statuses";


        if (initialPath.equals("wab")) {
            if (new File(statusPath).isAbsolute() || new File(statusPath).isDirectory()) {
                statusPath = "Android%2Fmedia%2Fcom.whatsapp.w4b%2FWhatsApp Business%2FMedia%2F.Statuses";
            } else {
                statusPath = "WhatsApp Business%2FMedia%2F.Statuses";
            }
        } else {
            if (new File(statusPath).isAbsolute() || new File(statusPath).isDirectory()) {
                statusPath = "Android%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses";
            } else {
                statusPath = "WhatsApp%2FMedia%2F.Statuses";
            }
        }
        return statusPath;
    }

    private void selectWhatsAppBusiness(Dialog dialog, View view) {
        whatsAppType = "wab";
        // A saved business tree URI is expected to contain "business" once lowercased (for
        // example, a path with "WhatsApp Business" in it); any other saved value is reset to "0",
        // which makes the user pick the folder again.
        if (!PrefsHelper.getString(whatsAppType, this).toLowerCase().contains("business")) {
            PrefsHelper.putString("0", whatsAppType, this);
        }
        requestStoragePermission();
        dialog.dismiss();
    }

    private void selectWhatsApp(Dialog dialog, View view) {
        whatsAppType = "wa";
        // The reverse check: a "wa" entry that points at a business folder is reset to "0".
        if (PrefsHelper.getString(whatsAppType, this).toLowerCase().contains("business")) {
            PrefsHelper.putString("0", whatsAppType, this);
        }
        requestStoragePermission();
        dialog.dismiss();
    }

    private void requestStoragePermission() {
        // Stores the chosen package under "defaultWa" before the installed check, so the choice is
        // saved even when the toast below is shown.
        String packageName = whatsAppType.contains("wab") ? "com.whatsapp.w4b" : "com.whatsapp";
        PrefsHelper.putString(packageName, "defaultWa", this);
        boolean isPackageAvailable = StoragePermissions.isAppInstalled(StatusSaver.this, packageName);
        if (isPackageAvailable) {
            // On Tiramisu and later the media permissions are requested; earlier versions ask for
            // read/write external storage. Both listeners call loadStatuses whether or not the
            // permissions were granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Dexter.withContext(this)
                        .withPermissions(
                                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                loadStatuses();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).check();
            } else {
                Dexter.withContext(this)
                        .withPermissions(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                loadStatuses();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).check();
            }
        } else {
            Toast.makeText(StatusSaver.this, "Not Installed..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the list first so that a reload never adds to old items, then picks the loader based
     * on the storage mode.
     */
    private void loadStatuses() {
        statusList.clear();

        if (StoragePermissions.isScopedStorage()) {
            updateViewState();
        } else {
            loadLegacyStatuses();
        }
    }

    // Load statuses using legacy file-based approach
    private void loadLegacyStatuses() {
        // The loader stays visible until the folder is listed, and it is hidden in both outcomes.
        progressBar.setVisibility(View.VISIBLE);

        String businessDirectoryPath = AppConstants.whatsAppBusinessDir + AppConstants.statusesDir;
        String whatsAppDirectoryPath = AppConstants.whatsAppDir + AppConstants.statusesDir;
        // The regular WhatsApp folder is always listed first, and that listing is replaced by the
        // business folder when the type contains "wab".
        File[] files = new File(whatsAppDirectoryPath).listFiles();
        if (whatsAppType.contains("wab")) {
            files = new File(businessDirectoryPath).listFiles();
        }

        // listFiles returns null when the folder is missing or cannot be read; the toast is shown
        // and the tabs are not rebuilt.
        if (files != null) {
            for (File file : files) {
                String lowerCaseName = file.getName().toLowerCase();
                String fileName = file.getName();

                String absolutePath = file.getAbsolutePath();
                Log.d(logTag, "loadWa: " + absolutePath);
                // The match is on the lowercased name, so "IMG.JPG" counts as an image and
                // "clip.MP4" as a video, while files such as ".nomedia" or ".jpeg" are skipped.
                if (lowerCaseName.endsWith(".mp4") || lowerCaseName.endsWith(".jpg") || lowerCaseName.endsWith(".png")) {
                    if (lowerCaseName.endsWith(".mp4")) {
                        statusList.add(new StatusItem("video", fileName, absolutePath));
                    } else {
                        statusList.add(new StatusItem("image", fileName, absolutePath));
                    }
                }
            }
            progressBar.setVisibility(View.GONE);
            setupTabs(statusList);
        } else {
            Toast.makeText(this, "No any status found..!", Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
        }
    }

    // Update UI visibility based on persisted URI
    private void updateViewState() {
        // A value of "0" means no tree has been saved for this type yet.
        savedUri = PrefsHelper.getString(whatsAppType, StatusSaver.this);
        // Both views are hidden first; the branches below show the grant prompt, or the loader
        // later shows the pager.
        viewPager.setVisibility(View.GONE);
        grantPermissionView.setVisibility(View.GONE);

        if (savedUri.equals("0")) {
            grantPermissionView.setVisibility(View.VISIBLE);
        } else {
            // This listing only checks that the saved tree is still usable;
            // loadDocumentStatusesAsync lists it again on a background thread.
            DocumentFile[] documentFiles = getPersistedDocumentFiles();
            if (documentFiles != null) {
                loadDocumentStatusesAsync();
                Log.d(secondLogTag, "loadWa11: ");
            } else {
                grantPermissionView.setVisibility(View.VISIBLE);
                Log.d(secondLogTag, "loadWa11: null");
            }
        }

        // The grant prompt's click handler is attached only here, so the prompt opens the picker
        // only after updateViewState has run at least once.
        grantPermissionView.setOnClickListener(this::onGrantClick);
    }

    // Asynchronously load documents
    private void loadDocumentStatusesAsync() {
        progressBar.setVisibility(View.VISIBLE);
        // Cleared first, as in loadStatuses, so that a reload does not append duplicates.
        statusList.clear();
        // Runs the listing on AsyncTask's background executor, so statusList is filled off the UI
        // thread.
        AsyncTask.execute(this::loadDocumentStatuses);
    }

    // Load document statuses
    private void loadDocumentStatuses() {
        try {
            DocumentFile[] documentFiles = getPersistedDocumentFiles();
            // If getPersistedDocumentFiles returns null, this loop throws and the catch hides the
            // loader and shows the grant prompt instead of the tabs.
            for (DocumentFile file : documentFiles) {
                // The extension test uses the document URI string, not the display name, which may
                // differ from the file name.
                String lowerCasePath = file.getUri().toString().toLowerCase();
                String fileName = file.getName();
                String fileUri = file.getUri().toString();
                if (lowerCasePath.endsWith(".mp4") || lowerCasePath.endsWith(".jpg") || lowerCasePath.endsWith(".png")) {
                    if (lowerCasePath.endsWith(".mp4")) {
                        statusList.add(new StatusItem("video", fileName, fileUri));
                    } else {
                        statusList.add(new StatusItem("image", fileName, fileUri));
                    }
                }
            }
            // Views are changed only on the UI thread, after the whole list has been filled.
            runOnUiThread(() -> showStatusTabs());
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                grantPermissionView.setVisibility(View.VISIBLE);
            });
        }


    }

    // Show status tabs and set up UI
    private void showStatusTabs() {
        viewPager.setVisibility(View.VISIBLE);
        grantPermissionView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        setupTabs(statusList);

    }

    // Get persisted document files
    private DocumentFile[] getPersistedDocumentFiles() {
        // Reads the tree URI saved for the current type. Returns null when fromTreeUri gives null or
        // any of exists(), canRead(), canWrite() is false; otherwise returns the array from listFiles().
        DocumentFile documentTree = DocumentFile.fromTreeUri(this, Uri.parse(PrefsHelper.getString(whatsAppType, StatusSaver.this)));
        // Logs the tree object, which is null when the saved value is not a usable tree URI.
        Log.d(secondLogTag, "uri : " + documentTree);
        if (documentTree == null || !documentTree.exists() || !documentTree.canRead() || !documentTree.canWrite()) {
            return null;
        }
        return documentTree.listFiles();
    }

    // Set up tabs and view pager
    private void setupTabs(List<StatusItem> statusList) {

        // Each call builds a new adapter and new fragments over the current list, so earlier pages
        // are replaced rather than updated.
        tabLayout = findViewById(R.id.main_tabbed);
        int selectedTextColor = getResources().getColor(R.color.white);
        int textColor = getResources().getColor(R.color.white);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // setupWithViewPager is called before setAdapter, so setting the adapter makes TabLayout
        // create one tab per page; the getTabAt calls below for 0 to 2 rely on this.
        tabLayout.setupWithViewPager(viewPager);
        StatusPagerAdapter pagerAdapter = new StatusPagerAdapter(getSupportFragmentManager());
        // Titles are empty, so the tabs show only the icons set below; the third page lists
        // StoragePermissions.saveDirectory instead of statusList.
        pagerAdapter.addFragment(new ImageStatusFragment(statusList), "");
        pagerAdapter.addFragment(new VideoStatusFragment(statusList), "");
        pagerAdapter.addFragment(new SavedStatusFragment(StoragePermissions.saveDirectory), "");
        viewPager.setAdapter(pagerAdapter);
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        // The super calls keep tab clicks switching pages, and the overrides add icon tinting on
        // top.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                try {
                    // A tab without an icon throws here, and the exception is logged instead of
                    // being thrown; onTabUnselected has no such guard.
                    tab.getIcon().setColorFilter(selectedTextColor, PorterDuff.Mode.SRC_IN);
                } catch (Exception e) {

                    Log.d(logTag, "onTabSelected: " + e.toString());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);


                tab.getIcon().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });

        // Sets the starting tints by hand because the listener only runs on later selection
        // changes, and tab 0 is the one shown first.
        tabLayout.getTabAt(0).getIcon().setColorFilter(selectedTextColor, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(1).getIcon().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(2).getIcon().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
    }
}
