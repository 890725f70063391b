/*
 * Lets a logged-in user choose an image, pick a category from a list loaded from the server, add
 * tags, and upload it as an image quote. onCreateView builds the progress dialogs, requests
 * categories through QuoteCategoriesTask and wires the buttons. An image path can come from the
 * "image" argument or from the system picker in onActivityResult; either way it sets imagePath and
 * the preview. Submitting sends upload_image_quote with selectedCategoryId, the tags, the user id
 * and the file through BasicStatusTask. The picker only opens once the storage permission,
 * requested with code 102, has been granted.
 */
package app.quotes.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.example.utils.AppConfig;
import com.example.utils.AppHelper;
import com.louisehayquotesandaffirmations.R;

import app.quotes.listener.CategoriesCallback;
import app.quote.listener.ImageUploadCallback;
import app.quotes.item.Category;
import app.quote.task.BasicStatusTask;
import app.quote.task.QuoteCategoriesTask;

import okhttp3.RequestBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class WallpaperUploadFragment extends Fragment {

    private AppCompatButton browseButton;
    private AppCompatButton submitButton;
    private AppCompatEditText tagsInput;
    private ImageView previewImage;
    private AppHelper apiHelper;
    private ProgressDialog uploadDialog;
    /**
     * Request code for the picker; onActivityResult only accepts results carrying this value.
     */
    private int pickImageRequestCode = 1;
    /**
     * An empty string means no image has been chosen; submit checks for it, and a successful
     * upload resets it.
     */
    private String imagePath = "";
    private Bitmap bitmap;
    /**
     * Shared by both network calls: shown in each task's onStart and dismissed in each onEnd while
     * an activity is attached.
     */
    private ProgressDialog progressDialog;
    /**
     * categoryNames and categoryIds are parallel lists: spinner position i shows name i and
     * selects id i.
     */
    private ArrayList<String> categoryNames;
    private ArrayList<String> categoryIds;
    private Spinner categorySpinner;
    /**
     * Stays null until categories arrive, then defaults to the first id; the upload sends whatever
     * it holds.
     */
    private String selectedCategoryId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_uploads, container, false);
        //initialization Code
        apiHelper = new AppHelper(getActivity());
        uploadDialog = new ProgressDialog(getActivity());
        uploadDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        uploadDialog.setCancelable(false);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

//bind views
        browseButton = (AppCompatButton) v.findViewById(R.id.button_upload_wall_browse);
        submitButton = (AppCompatButton) v.findViewById(R.id.button_upload_wall_submit);
        tagsInput = (AppCompatEditText) v.findViewById(R.id.et_upload_tags);
        previewImage = (ImageView) v.findViewById(R.id.iv_upload_wall_submit);

        categoryNames = new ArrayList<>();
        categoryIds = new ArrayList<>();
        categorySpinner = v.findViewById(R.id.spinner_upload_wallcat);

        // Categories are only requested when online; offline, the spinner stays empty and
        // selectedCategoryId stays null.
        if (apiHelper.isNetworkAvailable()) {
            //get category data
            loadCategories();
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }


        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the permission is missing, this tap only triggers the request; the user has
                // to tap again after granting it.
                if (checkStoragePermission()) {
                    openImagePicker();
                }
            }
        });


        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkStoragePermission()) {
                    openImagePicker();
                }
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: login first (otherwise the login screen opens), then
                // network, then a chosen image.
                if (AppConfig.isLogged) {

                    if (apiHelper.isNetworkAvailable()) {
                        if (!imagePath.equals("")) {

                            uploadImage(imagePath);

                        } else {

                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.select_wallpaper), Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    apiHelper.openLogin();
                }
            }
        });


        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCategoryId = categoryIds.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Needs non-null arguments, which newInstance always supplies. The path is turned into a
        // file Uri, imagePath is resolved from it, and the preview is decoded. If decoding fails,
        // imagePath stays set while the placeholder preview remains.
        if (getArguments().getString("image") != null) {
            String path = getArguments().getString("image");
            Uri uriFromPath = Uri.fromFile(new File(path));
            imagePath = apiHelper.getPath(uriFromPath);
            try {
                bitmap = MediaStore.Images.Media.getBitmap(
                        getActivity().getContentResolver(),
                        uriFromPath);
                previewImage.setImageBitmap(bitmap);

            } catch (IOException e) {
                e.printStackTrace();

            }

        }


        return v;
    }


    /**
     * Status "1" with type "1" is a success: the form is reset and a dialog is shown. Status "1"
     * with any other type shows the server's message, and any other status shows the generic
     * server error.
     */
    private void uploadImage(String path) {

        File file = new File(path);


        RequestBody apiRequest =
                apiHelper.getApiRequest(

                        "upload_image_quote",
                        0,
                        "",
                        "",
                        "",
                        selectedCategoryId,
                        "",
                        tagsInput.getText().toString(),
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        AppConfig.currentUser.getId(),
                        "",
                        file

                );

        new BasicStatusTask(new ImageUploadCallback() {
            @Override
            public void onEnd(String status, String type, String message) {

                if (getActivity() != null) {

                    if (status.equals("1")) {

                        if (type.equals("1")) {

                            previewImage.setImageResource(R.drawable.placeholder_upload);
                            imagePath = "";
                            tagsInput.setText("");

                            showUploadSuccess();
                        } else {

                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();
                    }


                    progressDialog.dismiss();

                }
            }

            @Override
            public void onStart() {
                progressDialog.show();
            }
        }, apiRequest).execute();


    }

    /**
     * Sends get_category_users with no user id. Only response type "1" fills the spinner,
     * appending to the parallel lists without clearing them; "-1" and "-2" open dialogs, and other
     * codes are ignored.
     */
    private void loadCategories() {

        //make a request for category data
        RequestBody apiRequest = apiHelper
                .getApiRequest(
                        "get_category_users",
                        0, "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        null
                );


        new QuoteCategoriesTask(new CategoriesCallback() {
            @Override
            public void onEnd(String status, String type, String message, ArrayList<Category> response) {
                if (getActivity() != null) {

                    // Dismissed before the status checks so that every reply, including failures,
                    // closes the dialog.
                    progressDialog.dismiss();
                    if (status.equals("1")) {
                        switch (type) {
                            case "-2":

                                apiHelper.showInvalidUserDialog(message);

                                break;

                            case "-1":
                                apiHelper.showErrorDialog(getString(R.string.error_unauth_access), message);

                                break;

                            case "1":

                                for (int i = 0; i < response.size(); i++) {

                                    categoryNames.add(response.get(i).getName());
                                    categoryIds.add(response.get(i).getId());

                                }
                                ArrayAdapter<String> spinnerArrayAdapter =
                                        new ArrayAdapter<>(getActivity(), R.layout.layout_spinner, categoryNames);


                                categorySpinner.setAdapter(spinnerArrayAdapter);

                                if (categoryIds.size() > 0) {
                                    selectedCategoryId = categoryIds.get(0);
                                }
                                break;
                        }
                    }
                }


            }

            @Override
            public void onStart() {
                progressDialog.show();
            }
        }, apiRequest).execute();


    }

    private void openImagePicker() {
        Intent uploadIntent = new Intent();
        uploadIntent.setType("image/*");
        uploadIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(uploadIntent, getResources().getString(R.string.select_image)), pickImageRequestCode);
    }

    /**
     * The OK button has an empty handler, so clicking it simply closes the dialog.
     */
    private void showUploadSuccess() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        alertDialog.setTitle(getString(R.string.upload_success));
        alertDialog.setMessage(getString(R.string.upload_success_message));

        alertDialog.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves the previous imagePath and preview unchanged.
        if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            imagePath = apiHelper.getPath(uri);
            //preview
            try {
                bitmap = MediaStore.Images.Media.getBitmap(
                        getActivity().getContentResolver(),
                        uri);
                previewImage.setImageBitmap(bitmap);

            } catch (IOException e) {
                e.printStackTrace();

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            // 102 matches the request in checkStoragePermission. A denial shows a toast; a grant
            // does nothing more until the user taps browse again.
            case 102: {
                boolean storageAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!storageAccepted)
                    Toast.makeText(getActivity(), getResources().getString(R.string.cannot_use_feature), Toast.LENGTH_SHORT).show();
            }
            break;

        }
    }


    /**
     * Always attaches a Bundle, even for a null path, so getArguments() is non-null in
     * onCreateView; the "image" key is only present when a path is given.
     */
    public WallpaperUploadFragment newInstance(String wallpaperPath) {
        WallpaperUploadFragment myFragment = new WallpaperUploadFragment();

        Bundle args = new Bundle();
        if (wallpaperPath != null) {
            args.putString("image", wallpaperPath);
        }
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is granted, or when the SDK is below M, where
     * runtime requests do not apply. Otherwise it starts a request with code 102 and returns
     * false.
     */
    public Boolean checkStoragePermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        } else {
            return true;
        }
        return false;
    }

}
