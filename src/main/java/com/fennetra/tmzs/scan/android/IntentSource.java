package com.fennetra.tmzs.scan.android;

/**
 * Encapsulates the source of the Intent which started this Activity.
 * 
 */
enum IntentSource {

  /**
   * Intent was received from another app.
   */
  NATIVE_APP_INTENT,

  /**
   * Intent was received from another app. The {@link CaptureActivity} was started as a result of a
   * tap in Search Results (not Shopper).
   */
  PRODUCT_SEARCH_LINK,

  /**
   * Intent was from Barcode Scaner's history .
   */ 
  ZXING_LINK,

  /**
   * Reordering these constants changes their ordinal() values.
   */
  NONE

}
