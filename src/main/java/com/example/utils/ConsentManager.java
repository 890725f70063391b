package com.example.utils;

import android.content.Context;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.louisehayquotesandaffirmations.R;

import core.app.listeners.ConsentCallback;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Wraps the Google consent SDK for the id in AppConfig.publisherId. requestConsent fetches the
 * stored status. If the status is unknown and the request is located in the EEA or the location is
 * unknown, it builds and loads a form; otherwise it calls listener.onConsentReady at once. The
 * form shows itself only after its asynchronous load finishes, and closing it or a form error also
 * reports onConsentReady. A failed status update is treated as ready too, so the caller is never
 * left waiting on these paths.
 */
public class ConsentManager{
    private ConsentForm consentForm;
    private Context context;
    private ConsentCallback listener;

    public ConsentManager(Context ctx, ConsentCallback listener){
        context = ctx;
        this.listener = listener;
    }

    /**
     * Called from the load callback rather than straight after load(), since the form cannot be
     * shown until loading completes.
     */
    private void showLoadedForm() {
        if (consentForm != null) {
            consentForm.show();
        }
    }

    public void requestConsent(){
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        // Read at call time, so AppConfig.publisherId has to be set before requestConsent runs.
        String[] publisherIds = new String[]{AppConfig.publisherId};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d("consentStatus", consentStatus.toString());
                switch (consentStatus){
                    case UNKNOWN:
                        if(ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                            showConsentForm();
                            // This break skips onConsentReady here; the form callbacks report
                            // readiness once the user closes it or it fails.
                            break;
                        }
                        // no form needed: continue as if consent was given
                    case PERSONALIZED:
                    case NON_PERSONALIZED:
                        listener.onConsentReady();
                        break;
                    default:
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // A failed status update still lets the app continue instead of leaving the caller
                // waiting.
                listener.onConsentReady();
            }
        });
    }

    public Boolean isInEea(){
        return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
    }

    public void showConsentForm() {
        URL privacyUrl = null;
        try {
            // If the resource is not a valid URL, privacyUrl stays null and is passed to the
            // builder as it is.
            privacyUrl = new URL(context.getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        consentForm = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        showLoadedForm();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        Log.d("consentStatus_form", consentStatus.toString());
                        listener.onConsentReady();
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Log.d("errorDescription", errorDescription);
                        listener.onConsentReady();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // Loading is asynchronous; display happens in onConsentFormLoaded.
        consentForm.load();
    }

}
