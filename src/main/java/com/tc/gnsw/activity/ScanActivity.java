package com.tc.gnsw.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The QR scanner screen: zxing-android-embedded's camera preview and decoder. It finishes with
 * RESULT_OK and the decoded text in the Intents.Scan.RESULT extra, which MainActivity hands on to
 * the page.
 */
public class ScanActivity extends CaptureActivity {
}
