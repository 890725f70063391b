// Stand-in for the Google consent SDK (not served by any registry): see ConsentInformation.
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED, DEBUG_GEOGRAPHY_EEA
}
