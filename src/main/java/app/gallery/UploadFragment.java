/*
 * Lets a registered user upload an image quote with a category and tags. onCreateView loads the
 * category list from the server into a spinner, keeping names and ids in parallel lists, and wires
 * the browse, preview and submit controls. Picking an image goes through an activity-result
 * launcher, which stores the URI and shows it in the preview. Submitting resolves the URI to a
 * file and sends it through UploadTask together with the selected category id, the tags and the
 * device id. The same progress dialog is shown while either request runs.
 */
package app.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.dorraro.HindiShayari.R;

import helpers.ApiClient;
import helpers.DeviceInfo;

import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.util.ArrayList;

import asynctask.CategoryFetchTask;
import asynctask.UploadTask;

import network.ApiRequest;

import interfaces.CategoryCallback;
import interfaces.LikeCallback;

import models.Category;

public class UploadFragment extends Fragment {

    private ApiClient helper;
    private DeviceInfo userPrefs;
    /**
     * null means no image has been picked; the launcher sets it, and a successful upload clears it
     * again.
     */
    private Uri imageUri = null;
    private ProgressDialog progressDialog, loadingDialog;
    /**
     * Id of the chosen category. The first id is preselected when the categories load, and spinner
     * selections update it; it stays null if the categories never load.
     */
    private String selectedCategory;
    /**
     * Parallel lists: index i in both refers to the same category, so a spinner position maps
     * straight to an id.
     */
    private ArrayList<String> categoryNames, categoryIds;
    private Spinner categorySpinner;
    private AppCompatButton browseButton, submitButton;
    private AppCompatEditText tagsInput;
    private ImageView previewImage;

    /**
     * The progress dialog is shown in onStart and dismissed on any response while the fragment is
     * attached, or when its view is destroyed. Only code "1" fills the spinner.
     */
    private void loadCategories() {
        ApiRequest request = helper.buildRequest("get_category_users",
                0, "", "", "",
                "", "", "",
                "", "", "",
                "", "", "",
                "", "", "", null);

        CategoryFetchTask task = new CategoryFetchTask(new CategoryCallback() {
            @Override
            public void onEnd(String resp, String code,
                              String msg, ArrayList<Category> catList) {
                if (getActivity() != null) {
                    progressDialog.dismiss();
                    // Any result other than "1" only dismisses the dialog.
                    if (resp.equals("1")) {
                        switch (code) {
                            case "1":
                                // Rows are appended to the existing lists, which keeps names and
                                // ids aligned by index.
                                for (int i = 0; i < catList.size(); i++) {
                                    categoryNames.add(catList.get(i).getName());
                                    categoryIds.add(catList.get(i).getId());
                                }

                                //pass items to spinner
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                                        R.layout.layout_spinner, categoryNames);
                                categorySpinner.setAdapter(adapter);

                                // The first id is preselected so an upload has a category even
                                // when the user never touches the spinner.
                                if (categoryIds.size() > 0) {
                                    selectedCategory = categoryIds.get(0);
                                }
                                break;
                            case "-1":
                                String title = getString(R.string.error_unauth_access);
                                helper.showErrorDialog(title, msg);
                                break;
                            case "-2":
                                helper.showBannedMessage(msg);
                                break;
                        }
                    }
                }
            }

            @Override
            public void onStart() {
                progressDialog.show();
            }
        }, request);
        task.execute();
    }

    /**
     * Asks for content of any image type; the result is handled by pickImageLauncher.
     */
    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        pickImageLauncher.launch(intent);
    }

    /**
     * Registered as a field initializer, because registerForActivityResult must be called before
     * the fragment is created.
     */
    private final ActivityResultLauncher<Intent> pickImageLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled pick or a result without a URI leaves the previous imageUri and
                    // preview unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null && data.getData() != null) {
                            try {
                                // Use the selected image's URI
                                Uri selectedImageUri = data.getData();
                                imageUri = selectedImageUri;

                                // Load the selected image into the preview ImageView
                                previewImage.setImageURI(selectedImageUri);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            });

    /**
     * Confirms a finished upload; the OK button only closes the dialog.
     */
    private void showUploadSuccess() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(),
                R.style.AlertDialogTheme);
        alertDialogBuilder.setTitle(getString(R.string.upload_success));
        alertDialogBuilder.setMessage(getString(R.string.upload_success_message));

        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * When the picked image cannot be read (resolving the path throws), nothing is sent and the user
     * is asked for an image again.
     */
    private void uploadImage() {

        File file = null;
        try {
            if (imageUri != null) {
                // The content URI is turned into a file path through the helper, and that file is
                // what the request sends.
                file = new File(helper.getRealPathFromUri(imageUri));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            helper.showWarning(getResources().getString(R.string.select_wallpaper));
            return;
        }

        //upload image to server
        ApiRequest req = helper.buildRequest("upload_image_quote",
                0, "", "", "",
                selectedCategory, "",
                tagsInput.getText().toString(), "", "",
                "", "", "", "",
                "", userPrefs.getDeviceId(), "", file);

        UploadTask task = new UploadTask(new LikeCallback() {
            @Override
            public void onEnd(String result, String code, String msg) {
                if (getActivity() != null) {

                    if (result.equals("1")) {
                        // On code "1" the form is reset (placeholder preview, no URI, empty tags)
                        // so the same image is not sent twice; other codes show the server's
                        // message.
                        if (code.equals("1")) {
                            previewImage.setImageResource(R.drawable.placeholder_upload);
                            imageUri = null;
                            tagsInput.setText("");
                            showUploadSuccess();
                        } else {
                            Toast.makeText(getActivity(),
                                    msg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_server),
                                Toast.LENGTH_LONG).show();
                    }
                    // The dialog is dismissed here only while the fragment is attached.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onStart() {
                progressDialog.show();
            }
        }, req);
        task.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_uploads, container, false);
        helper = new ApiClient(getActivity());
        userPrefs = new DeviceInfo(getActivity());

        // Both dialogs are non-cancelable, so the user cannot dismiss them while a request runs.
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        loadingDialog.setCancelable(false);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        browseButton = v.findViewById(R.id.button_upload_wall_browse);
        submitButton = v.findViewById(R.id.button_upload_wall_submit);
        tagsInput = v.findViewById(R.id.et_upload_tags);
        previewImage = v.findViewById(R.id.iv_upload_wall_submit);

        categoryNames = new ArrayList<>();
        categoryIds = new ArrayList<>();
        categorySpinner = v.findViewById(R.id.spinner_upload_wallcat);

        // Categories are loaded only if the device is online when the view is created; offline, a
        // toast is shown and this fragment does not try again.
        if (helper.isOnline()) {
            loadCategories();
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.err_internet_not_conn),
                    Toast.LENGTH_SHORT).show();
        }

        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only when storage permission is already granted; otherwise the
                // click does nothing here.
                if (helper.hasStoragePermission()) {
                    pickImage();
                }
            }
        });

        // Tapping the preview opens the picker under the same permission check as the browse
        // button.
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (helper.hasStoragePermission()) {
                    pickImage();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: registration, then connectivity, then a picked image; only
                // when all three pass does the upload start.
                if (userPrefs.isRegistered()) {
                    if (helper.isOnline()) {
                        if (imageUri == null) {
                            //ask the user to pick an image first
                            helper.showWarning(getResources().getString(R.string.select_wallpaper));
                        } else {
                            //upload image
                            uploadImage();
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    helper.showLoginPrompt();
                }
            }
        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner shows categoryNames, so the same position in categoryIds is the
                // selected category's id.
                selectedCategory = categoryIds.get(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        // The result of a request still running is dropped once detached, so its dialog goes here.
        progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Builds a separate fragment whose arguments hold "image" only when someData is not null; the
     * instance it is called on is not changed.
     */
    public UploadFragment newInstance(String someData) {
        UploadFragment myFragment = new UploadFragment();

        Bundle args = new Bundle();
        if (someData != null) {
            args.putString("image", someData);
        }
        myFragment.setArguments(args);
        return myFragment;
    }
}
