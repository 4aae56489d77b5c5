/*
 * Stand-in for Google's consent SDK, which no registry here serves. There is no consent server:
 * see ConsentInformation for what it answers.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
