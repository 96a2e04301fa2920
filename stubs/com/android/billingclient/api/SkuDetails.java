// Stand-in for Google Play Billing's SkuDetails: used only as a list element type.
package com.android.billingclient.api;

public class SkuDetails {
}
