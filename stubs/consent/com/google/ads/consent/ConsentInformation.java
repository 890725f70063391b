// Stand-in for the Google consent SDK (com.google.ads.consent), which no registry serves: only the
// members ConsentManager calls. No consent server is asked: the stored status stays UNKNOWN and the
// request's location is unknown, so the consent form (ConsentForm) is asked for.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {

    private static ConsentInformation instance;
    private ConsentStatus status = ConsentStatus.UNKNOWN;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Answers at once, without the real SDK's server request.
        listener.onConsentInfoUpdated(status);
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
