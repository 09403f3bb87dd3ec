/*
 * Launches the system image-capture activity when first created. The result's Bitmap comes from
 * the "data" extra and goes to a static doCapture, chosen by the "type" extra of the intent that
 * opened this activity. The activity then finishes.
 */
package com.garvirex.insuitbusiness;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Takes a picture with the device camera and hands it to the screen that asked for it:
 * extra "type" "1" -> Fragment_M_Explore.doCapture, "2" -> Fragment_Shareig.doCapture.
 */
public class GarviRexCamera extends Activity {

    private static final int TAKE_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets a non-null saved state, so it does not start a second capture
        // while the first one is still open.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, another request code or missing extras forward nothing, but the
        // code still reaches finish below.
        if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            if (bitmap != null) {
                if ("1".equals(getIntent().getStringExtra("type"))) {
                    Fragment_M_Explore.doCapture(bitmap);
                } else if ("2".equals(getIntent().getStringExtra("type"))) {
                    Fragment_Shareig.doCapture(this, bitmap);
                }
            }
        }
        // Runs on every result, including when the type is neither "1" nor "2" and the picture is
        // dropped.
        finish();
    }
}
