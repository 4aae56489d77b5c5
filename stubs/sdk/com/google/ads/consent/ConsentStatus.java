/*
 * Stand-in for Google's consent SDK, which no registry here serves. There is no consent server:
 * see ConsentInformation for what it answers.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
