/*
 * Runs the sign-up screen. It collects a name, email, password with confirmation, phone number and
 * an optional profile picture. A tap on the picture asks for storage permission if needed and then
 * opens an image picker; the picked image is previewed and its file path kept for upload. A tap on
 * register validates the fields in a fixed order and checks the network before sending a
 * "user_register" request with the photo file attached. A success response opens the login screen,
 * and failures are shown as dialogs, toasts or field errors.
 */
package com.example.quotesdiary;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.quote.listener.RegisterListener;
import app.quote.task.UserIdStatusTask;

import com.example.utils.AppHelper;
import com.louisehayquotesandaffirmations.R;
import com.makeramen.roundedimageview.RoundedImageView;

import okhttp3.RequestBody;

import java.io.File;
import java.io.IOException;

public class RegisterActivity extends AppCompatActivity {
    RoundedImageView profileImage;
    TextView signInLink;
    Button registerButton;
    EditText nameField, emailField, passwordField, confirmPasswordField, phoneField;
    ProgressDialog progressDialog;
    AppHelper helper;
    /**
     * Request code passed with the storage permission request.
     */
    private final int PERMISSION_CODE = 102;
    /**
     * File path of the chosen profile picture; it stays empty when no image was picked, and
     * register then sends no photo.
     */
    private String imagePath = "";
    /**
     * Request code that ties the picker result back to onActivityResult.
     */
    private int imageRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        helper = new AppHelper(this);

        helper.setupStatusBar(getWindow());
        helper.setupWindow(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.registering));
        progressDialog.setCancelable(false);

        profileImage = (RoundedImageView) findViewById(R.id.iv_regis_propic);
        signInLink = (TextView) findViewById(R.id.tv_regis_signin);
        registerButton = (Button) findViewById(R.id.button_register);
        nameField = (EditText) findViewById(R.id.et_regis_name);
        emailField = (EditText) findViewById(R.id.et_regis_email);
        passwordField = (EditText) findViewById(R.id.et_regis_password);
        confirmPasswordField = (EditText) findViewById(R.id.et_regis_cpassword);
        phoneField = (EditText) findViewById(R.id.et_regis_phone);

        TextView textView = (TextView) findViewById(R.id.tv);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        signInLink.setTypeface(signInLink.getTypeface(), Typeface.BOLD);
        registerButton.setTypeface(registerButton.getTypeface(), Typeface.BOLD);

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission()) {
                    pickImage();
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    if (helper.isNetworkAvailable()) {
                        register();
                    } else {
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        signInLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
    }

    //permissions

    private Boolean checkStoragePermission() {
        // On Android M and later, when the permission is not granted, it is requested and false is
        // returned, so the current tap does not open the picker. On earlier versions this always
        // returns true.
        int storagePermission_result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (storagePermission_result != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CODE);
            return false;
        }
        return true;
    }


    // register

    private boolean isValidEmail(String email) {
        return email.contains("@") && !email.contains(" ");
    }

    private void register() {
        // Checked again here even though the click handler already tests the network before
        // calling.
        if (helper.isNetworkAvailable()) {

            File photo = null;
            if (!imagePath.equals("")) {
                photo = new File(imagePath);
            }

            // "normal" is passed in the sign-up type slot. Email, password, name and phone are
            // sent as typed, without trimming.
            RequestBody apiRequest = helper.getApiRequest("user_register",
                    0, "", "", "", "", "normal", "", "", "",
                    "", emailField.getText().toString(), passwordField.getText().toString(),
                    nameField.getText().toString(), phoneField.getText().toString(),
                    "", "", photo);

            new UserIdStatusTask(new RegisterListener() {

                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onEnd(String result, String status, String message,
                                       String reg_id) {
                    // The dialog is dismissed before any branch, so it never stays up after a
                    // response.
                    progressDialog.dismiss();
                    if (result.equals("1")) {
                        // status "1" means success, "-1" means the request was not authorised, and
                        // any other value carries the server's reason in message.
                        switch (status) {
                            case "1":
                                Toast.makeText(
                                        RegisterActivity.this, message,
                                        Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                // Clears activities above an existing login screen, and finish()
                                // removes this screen too, so back does not return to the form.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("from", "");
                                startActivity(intent);
                                RegisterActivity.this.finish();
                                break;
                            case "-1":
                                helper.showErrorDialog(getString(R.string.error_unauth_access), message);

                                break;
                            default:
                                // The server's message text is matched to choose a localised error
                                // on the email field; "already" wins when both phrases occur. Any
                                // other message is shown as a toast.
                                if (message.contains("already") || message.contains("Invalid email format")) {
                                    emailField.setError(getResources().getString(message.contains("already") ? R.string.email_already_regis : R.string.error_invalid_email));
                                    emailField.requestFocus();
                                } else {
                                    helper.showToast(message);
                                }
                                break;
                        }
                    } else {
                        Toast.makeText(
                                RegisterActivity.this,
                                getString(R.string.err_server),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }, apiRequest).execute();
        } else {
            helper.showToast(getString(R.string.err_internet_not_conn));
        }

    }

    //select image

    private void pickImage(){
        // Lets the user pick any image through a chooser; the result arrives in onActivityResult
        // under imageRequestCode.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)), imageRequestCode);
    }

    // validations

    private Boolean validateInputs() {
        // Checks run in order and only the first failure is flagged and focused. Name and email
        // are trimmed before the emptiness test, but the password is not: "abc " fails the
        // trailing-space rule, and a password of only spaces fails it too.
        EditText focusEditText = null;
        Boolean flag = false;

        if (nameField.getText().toString().trim().isEmpty()) {
            nameField.setError(getResources().getString(R.string.enter_name));
            focusEditText = nameField;
        } else if (emailField.getText().toString().trim().isEmpty()) {
            emailField.setError(getResources().getString(R.string.enter_email));
            focusEditText = emailField;
        } else if (!isValidEmail(emailField.getText().toString())) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusEditText = emailField;
        } else if (passwordField.getText().toString().isEmpty()) {
            passwordField.setError(getResources().getString(R.string.enter_password));
            focusEditText = passwordField;
        } else if (passwordField.getText().toString().endsWith(" ")) {
            passwordField.setError(getResources().getString(R.string.pass_end_space));
            focusEditText = passwordField;
        } else if (confirmPasswordField.getText().toString().isEmpty()) {
            confirmPasswordField.setError(getResources().getString(R.string.enter_cpassword));
            focusEditText = confirmPasswordField;
        } else if (!passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
            confirmPasswordField.setError(getResources().getString(R.string.pass_nomatch));
            focusEditText = confirmPasswordField;
        } else {
            flag = true;
        }

        if (focusEditText != null) {
            focusEditText.requestFocus();
        }

        return flag;
    }


    //activity results

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is ignored when it is cancelled, comes from another request, or has no URI.
        if (requestCode == imageRequestCode && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            Uri uri = data.getData();

            // The path is stored before decoding, so it is kept for upload even if building the
            // preview bitmap throws and the preview stays unchanged.
            imagePath = helper.getPath(uri);
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                profileImage.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
