/*
 * Subclasses the barcode scanner's CaptureActivity unchanged and adds no code of its own.
 */
package com.garravel.eemot;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {
}
