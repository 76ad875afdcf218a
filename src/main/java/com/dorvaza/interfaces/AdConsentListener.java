/*
 * Callback with no arguments, onConsentUpdate, for a change of ad consent.
 */
package com.dorvaza.interfaces;

public interface AdConsentListener {

    void onConsentUpdate();
}
