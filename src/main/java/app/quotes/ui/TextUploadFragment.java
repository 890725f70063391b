/*
 * Builds the upload form, fills the category spinner from the server and posts the typed text with
 * the chosen category. categoryNames and categoryIds are filled in the same loop, so a spinner
 * position indexes both, and selectedCategoryId follows the spinner. One ProgressDialog is shown
 * by both the category load and the upload and dismissed inside each callback. Each callback does
 * nothing when the fragment no longer has an activity, so no UI is touched after it is detached.
 */
package app.quotes.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import java.util.ArrayList;

/**
 * Form for uploading a text quote: type the quote, pick a category and submit once logged in.
 */
public class TextUploadFragment extends Fragment {

    private AppCompatButton submitButton;
    private AppCompatEditText textInput;
    private AppHelper apiHelper;
    private ProgressDialog progressDialog;
    /**
     * Parallel lists: index i in names and ids is the same category and matches spinner position
     * i.
     */
    private ArrayList<String> categoryNames;
    private ArrayList<String> categoryIds;
    private Spinner categorySpinner;
    /**
     * Null until categories load or the user picks one; uploadText sends whatever it holds.
     */
    private String selectedCategoryId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_upload_text, container, false);
        apiHelper = new AppHelper(getActivity());

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        submitButton = (AppCompatButton) v.findViewById(R.id.button_upload_text_submit);
        textInput = (AppCompatEditText) v.findViewById(R.id.et_upload_text);

        categoryNames = new ArrayList<>();
        categoryIds = new ArrayList<>();
        categorySpinner = v.findViewById(R.id.spinner_upload_textcat);

        // Without a network the spinner stays empty; this screen makes no later attempt to load
        // it.
        if (apiHelper.isNetworkAvailable()) {
            loadCategories();
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: login, then network, then non-blank text; a logged-out tap
                // opens the login screen instead of uploading.
                if (AppConfig.isLogged) {
                    if (apiHelper.isNetworkAvailable()) {
                        // Whitespace-only text counts as empty, but the text is sent untrimmed.
                        if (!textInput.getText().toString().trim().equals("")) {
                            uploadText(textInput.getText().toString());
                        } else {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.enter_quote_text), Toast.LENGTH_SHORT).show();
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
                // The position maps straight into categoryIds because both lists were filled
                // together.
                selectedCategoryId = categoryIds.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return v;
    }

    /**
     * Sends the text with the selected category; only status "1" and type "1" clear the form.
     */
    private void uploadText(String text) {
        // Action "upload_text_quote" with the category id, the quote text and the current user's
        // id in their fixed argument slots, all others empty. LoginActivity sets currentUser
        // together with isLogged, which the click handler checks before calling this.
        RequestBody apiRequest = apiHelper.getApiRequest("upload_text_quote", 0, "", "", "", selectedCategoryId, "", "", text, "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null);

        new BasicStatusTask(new ImageUploadCallback() {
            @Override
            public void onEnd(String status, String type, String message) {
                // The task can finish after the user leaves; without an activity nothing is shown
                // and the dismiss is skipped too.
                if (getActivity() != null) {
                    // status is the task's outcome and type the server's answer: "1" and "1" clear
                    // the field and show the success dialog, "1" with any other type shows the
                    // server's message, and anything else shows a generic server error.
                    if (status.equals("1")) {
                        if (type.equals("1")) {
                            textInput.setText("");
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

    private void loadCategories() {
        // Asks for categories of type "text" and sends no user id, so loading needs no login.
        RequestBody apiRequest = apiHelper.getApiRequest("get_category_users", 0, "", "", "", "", "text", "", "", "", "", "", "", "", "", "", "", null);

        new QuoteCategoriesTask(new CategoriesCallback() {
            @Override
            public void onEnd(String status, String type, String message, ArrayList<Category> response) {
                if (getActivity() != null) {
                    // Dismissed before the checks so the dialog closes whatever the server
                    // answered.
                    progressDialog.dismiss();
                    if (status.equals("1")) {
                        // "-2" and "-1" open dialogs; any type besides these and "1" leaves the
                        // spinner empty without a message.
                        switch (type) {
                            case "-2":
                                apiHelper.showInvalidUserDialog(message);
                                break;
                            case "-1":
                                apiHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                                break;
                            case "1":
                                // The lists are created anew in each onCreateView and this runs
                                // once per view, so they hold only this answer.
                                for (int i = 0; i < response.size(); i++) {
                                    categoryNames.add(response.get(i).getName());
                                    categoryIds.add(response.get(i).getId());
                                }
                                ArrayAdapter<String> spinnerArrayAdapter =
                                        new ArrayAdapter<>(getActivity(), R.layout.layout_spinner, categoryNames);
                                categorySpinner.setAdapter(spinnerArrayAdapter);

                                // Picking the first id lets an upload go out without touching the
                                // spinner; with no categories the id stays null.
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

    private void showUploadSuccess() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        alertDialog.setTitle(getString(R.string.upload_success));
        alertDialog.setMessage(getString(R.string.upload_success_message));

        // The OK button only closes the dialog.
        alertDialog.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    /**
     * Instance method that returns a fresh fragment; it neither uses nor changes this one.
     */
    public TextUploadFragment create() {
        return new TextUploadFragment();
    }
}
