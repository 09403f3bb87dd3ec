/*
 * Drives the Marketing screen of MainActivity under Robolectric with native graphics, so bitmaps
 * hold real pixels and uploaded pictures can be decoded and checked. Each test signs in, opens the
 * screen from the main menu, then works the company profile (Fragment_M_Explore), an Instagram
 * post (Fragment_Shareig) or the pre-order web page. Pictures come in through the camera or
 * gallery intents, which the test answers with a bitmap or with the stub backend's photo.png.
 * Results are read from the backend's profile state. The profile's slot views and picked pictures
 * are statics, so tests reach them through the class and reset them before each test.
 */
package com.garvirex.insuitbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

/** The Marketing screen from the main menu: the company profile, an Instagram post, the pre-order widget. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketingTest extends AppTest {

    /**
     * Set by openMarketing; every lookup and intent check goes through this activity.
     */
    private MainActivity main;

    /** The screens keep their picked pictures in statics, which outlive a test in this JVM. */
    @Before
    public void clearWhatTheScreensKeepInStatics() {
        // Clears the five picked bitmaps, their image URLs and the post screen's picked-picture
        // flag, so a picture from an earlier test is neither shown nor uploaded.
        Fragment_M_Explore.b1 = Fragment_M_Explore.b2 = Fragment_M_Explore.b3 = Fragment_M_Explore.b4 = Fragment_M_Explore.b5 = null;
        Fragment_M_Explore.imgurl1 = Fragment_M_Explore.imgurl2 = Fragment_M_Explore.imgurl3 = Fragment_M_Explore.imgurl4 = Fragment_M_Explore.imgurl5 = "";
        Fragment_Shareig.hasimg = false;
    }

    /** Home screen, bottom bar main menu, the marketing tile. */
    private void openMarketing() {
        signedIn();
        // A new activity on each call; Marketing is then reached through the bottom bar's main
        // menu tile.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.nav_mainmenu));
        tap(main.findViewById(R.id.mainm_marketingbtn));
        assertNotNull(main.findViewById(R.id.marketing_explorebtn));
    }

    private Fragment_M_Explore openProfile() {
        tap(main.findViewById(R.id.marketing_explorebtn));
        // The profile fills the full-screen container, and its texts arrive after the backend
        // answers, so the description is polled for.
        Fragment_M_Explore profile = (Fragment_M_Explore) main.getSupportFragmentManager().findFragmentById(R.id.m_fullscrecontainer);
        waitFor("the profile texts", () -> profile.field_desc.getText().length() > 0);
        return profile;
    }

    private static JSONObject profileState() {
        return backend.state().optJSONObject("profile");
    }

    private static Bitmap picture(int color) {
        // 40 x 30 in one solid colour, so later checks can test the width or the colour of one
        // pixel.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Taps a picture area, then the source dialog's camera button; the device camera answers with a picture. */
    private void pickFromCamera(View slot, Bitmap taken) {
        tap(slot);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.cameragal_cambtn));
        // The camera button starts GarviRexCamera, which in turn asks for a capture; the test
        // builds that activity from the intent it was started with.
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(GarviRexCamera.class.getName(), start.getComponent().getClassName());
        GarviRexCamera camera = Robolectric.buildActivity(GarviRexCamera.class, start).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        // The capture is answered with the bitmap in the data extra; the camera activity then
        // finishes, and the picture appears in the slot.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", taken));
        idle();
        assertTrue(camera.isFinishing());
    }

    /** Taps a picture area, then the gallery button; the gallery answers with the seed's photo.png. */
    private void pickFromGallery(View slot) throws Exception {
        tap(slot);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.cameragal_galbtn));
        // The gallery button starts a chooser for a result on the main activity itself.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Any content URI works, as long as the same one is registered with the file's bytes and
        // then returned.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(main.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(Files.readAllBytes(Paths.get("stubs/backend/pictures/photo.png"))));
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    private static Bitmap shown(ImageView slot) {
        // Null for an empty slot or for any drawable that is not a bitmap.
        return slot.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) slot.getDrawable()).getBitmap() : null;
    }

    private static boolean isJpeg(String base64) {
        byte[] bytes = Base64.getDecoder().decode(base64);
        // JPEG data starts with the bytes FF D8; only these two are checked.
        return (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
    }

    @Test
    public void theProfileLoadsTakesNewPhotosDeletesAStoredOneAndSavesWhatShowsWhenReopened() throws Exception {
        openMarketing();
        Fragment_M_Explore profile = openProfile();
        assertEquals("Wood-fired pizza and home-made desserts", profile.field_desc.getText().toString());
        assertEquals("Via Roma 12", profile.field_add.getText().toString());
        assertEquals("Bologna", profile.field_city.getText().toString());
        assertEquals("051 123456", profile.field_pn.getText().toString());
        assertEquals("info@trattoria.example", profile.field_email.getText().toString());
        // The seed has stored photos in slots 1 and 2, which load after the texts; slot 3 starts
        // empty with its hint shown.
        waitFor("the two stored photos", () -> shown(Fragment_M_Explore.img1) != null && shown(Fragment_M_Explore.img2) != null);
        assertEquals(View.VISIBLE, Fragment_M_Explore.del2.getVisibility());
        assertEquals(View.VISIBLE, Fragment_M_Explore.hint3.getVisibility());

        // A photo from the camera in slot 3, one from the gallery (halved) in slot 4.
        pickFromCamera(Fragment_M_Explore.img3, picture(Color.RED));
        // The camera picture is shown at its own width of 40.
        assertEquals(40, shown(Fragment_M_Explore.img3).getWidth());
        assertEquals(View.INVISIBLE, Fragment_M_Explore.hint3.getVisibility());
        pickFromGallery(Fragment_M_Explore.img4);
        assertNotNull(shown(Fragment_M_Explore.img4));
        assertEquals(View.VISIBLE, Fragment_M_Explore.del4.getVisibility());

        // The stored photo of slot 2 is deleted once the user confirms.
        tap(Fragment_M_Explore.del2);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(findText(confirm.getWindow().getDecorView(), "Do you want to delete this image ?"));
        tap(confirm.findViewById(R.id.simpledialog_donebtn));
        // The deletion finishes asynchronously after the confirmation, and slot 2 shows its hint
        // again once it has.
        waitFor("the emptied slot 2", () -> Fragment_M_Explore.hint2.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, Fragment_M_Explore.del2.getVisibility());
        assertFalse(confirm.isShowing());

        // Done saves the texts and uploads the two new photos, then the screen closes.
        profile.field_desc.setText("Pizza & pasta, since 1998");
        profile.field_pn.setText("+39 051 654321");
        tap(main.findViewById(R.id.insuitexp_donebtn));
        // 2 stored - 1 deleted + 2 uploaded = 3 photos: cg_id 1 stays first, followed by the new
        // slots 3 and 4 as JPEG.
        waitFor("the upload", () -> profileState().optJSONArray("photos").length() == 3);
        // The done button is gone once the profile screen has closed.
        waitFor("the screen to close", () -> main.findViewById(R.id.insuitexp_donebtn) == null);
        JSONObject saved = profileState();
        assertEquals("Pizza & pasta, since 1998", saved.getString("cp_description"));
        assertEquals("+39 051 654321", saved.getString("cp_phone"));
        assertEquals("Bologna", saved.getString("cp_city"));
        JSONArray photos = saved.getJSONArray("photos");
        assertEquals("1", photos.getJSONObject(0).getString("cg_id"));
        assertTrue(isJpeg(photos.getJSONObject(1).getString("img")));
        assertEquals("3", photos.getJSONObject(1).getString("pos"));
        assertEquals("4", photos.getJSONObject(2).getString("pos"));

        // Opened again from the Marketing screen: the saved texts, the stored photos in their slots.
        Fragment_M_Explore again = openProfile();
        assertEquals("Pizza & pasta, since 1998", again.field_desc.getText().toString());
        waitFor("the photos", () -> shown(Fragment_M_Explore.img3) != null && shown(Fragment_M_Explore.img4) != null);
        assertEquals(View.VISIBLE, Fragment_M_Explore.hint2.getVisibility());
        // The red picture comes back through JPEG close enough that red stays above 200 and green
        // below 60.
        int pixel = shown(Fragment_M_Explore.img3).getPixel(5, 5);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);

        // Slot 3's photo deleted, a new one in slot 5: only that one is uploaded, none picked before.
        String slot4 = Backend.find(photos, "pos", "4").getString("cg_id");
        tap(Fragment_M_Explore.del3);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.simpledialog_donebtn));
        waitFor("the emptied slot 3", () -> Fragment_M_Explore.hint3.getVisibility() == View.VISIBLE);
        pickFromCamera(Fragment_M_Explore.img5, picture(Color.BLUE));
        tap(main.findViewById(R.id.insuitexp_donebtn));
        // 3 - 1 + 1 = 3 photos, none at position 3, and slot 4 keeps its cg_id, so it was not
        // uploaded again.
        waitFor("slot 5's upload", () -> Backend.find(profileState().optJSONArray("photos"), "pos", "5") != null);
        photos = profileState().getJSONArray("photos");
        assertEquals(3, photos.length());
        assertNull(Backend.find(photos, "pos", "3"));
        assertEquals(slot4, Backend.find(photos, "pos", "4").getString("cg_id"));
    }

    @Test
    public void aPictureLeftUnsavedIsNotUploaded() throws Exception {
        openMarketing();
        openProfile();
        pickFromCamera(Fragment_M_Explore.img3, picture(Color.RED));
        // Back leaves without saving; after reopening, done must not upload the camera picture
        // kept in the statics, so the seed's 2 photos remain.
        tap(main.findViewById(R.id.insuitexp_backbtn));
        openProfile();
        tap(main.findViewById(R.id.insuitexp_donebtn));
        waitFor("the screen to close", () -> main.findViewById(R.id.insuitexp_donebtn) == null);
        // Lets any late upload arrive before the photos are counted.
        letRepliesArrive();
        assertEquals(2, profileState().getJSONArray("photos").length());
    }

    @Test
    public void anInstagramPostSendsThePictureAndTheDescriptionAndClosesWithTheMarketingScreen() throws Exception {
        openMarketing();
        tap(main.findViewById(R.id.marketing_sharebtn));
        View post = main.findViewById(R.id.shareig_postimg);
        assertNotNull(post);
        pickFromCamera(post, picture(Color.BLUE));
        assertNotNull(shown((ImageView) post));
        ((EditText) main.findViewById(R.id.shareig_postdesc)).setText("Tonight: pizza & live music #1");
        // The description holds & and #, and the backend must receive it unchanged; the picture
        // goes as JPEG.
        tap(main.findViewById(R.id.shareig_donebtn));
        waitFor("the post", () -> profileState().optJSONArray("ig_posts").length() == 1);
        JSONObject sent = profileState().getJSONArray("ig_posts").getJSONObject(0);
        assertEquals("Tonight: pizza & live music #1", sent.getString("desc"));
        assertTrue(isJpeg(sent.getString("img")));
        // A "1" closes the post screen and the Marketing screen under it: the main menu shows.
        waitFor("the main menu", () -> main.findViewById(R.id.marketing_explorebtn) == null);
        assertNull(main.findViewById(R.id.shareig_postimg));
        assertNotNull(main.findViewById(R.id.mainm_marketingbtn));
    }

    @Test
    public void thePreOrderWidgetPageOpensInItsWebViewAndItsBackButtonReturns() {
        openMarketing();
        tap(main.findViewById(R.id.marketing_sharemenubtn));
        WebView page = main.findViewById(R.id.prewidget_wview);
        // The page loads in the screen's own WebView, and MainActivity records the nested-fragment
        // UI state while it shows.
        assertEquals("https://www.widget-host.example/appscripts/pos/preWidget.php", shadowOf(page).getLastLoadedUrl());
        assertEquals(Utils.VAR_STATE_MAIN_FRAG_FRAG, MainActivity.UI_STATE);
        tap(main.findViewById(R.id.prewidget_backbtn));
        // Back removes the web page and returns to Marketing.
        assertNull(main.findViewById(R.id.prewidget_wview));
        assertNotNull(main.findViewById(R.id.marketing_explorebtn));
    }

    @Test
    public void aNewPhotoDeletedBeforeDoneIsNotUploadedAndCancelKeepsAStoredOne() throws Exception {
        openMarketing();
        openProfile();
        // Slot 1's stored photo must have loaded, or its delete button would not be visible.
        waitFor("the stored photo", () -> Fragment_M_Explore.del1.getVisibility() == View.VISIBLE);
        pickFromCamera(Fragment_M_Explore.img3, picture(Color.GREEN));
        pickFromCamera(Fragment_M_Explore.img4, picture(Color.BLUE));
        // A new photo goes at once, with no question.
        tap(Fragment_M_Explore.del3);
        assertNull(shown(Fragment_M_Explore.img3));
        assertEquals(View.VISIBLE, Fragment_M_Explore.hint3.getVisibility());
        // A stored one asks first; cancel keeps it.
        tap(Fragment_M_Explore.del1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(confirm.findViewById(R.id.simpledialog_cancel));
        assertFalse(confirm.isShowing());
        assertEquals(View.VISIBLE, Fragment_M_Explore.del1.getVisibility());

        // Done uploads the photo of slot 4 only.
        tap(main.findViewById(R.id.insuitexp_donebtn));
        // 2 stored + 1 new = 3: cg_ids 1 and 2, then position 4; slot 3's deleted picture is not
        // sent.
        waitFor("the upload", () -> profileState().optJSONArray("photos").length() == 3);
        JSONArray photos = profileState().getJSONArray("photos");
        assertEquals("1", photos.getJSONObject(0).getString("cg_id"));
        assertEquals("2", photos.getJSONObject(1).getString("cg_id"));
        assertEquals("4", photos.getJSONObject(2).getString("pos"));
    }

    @Test
    public void anInstagramPostNeedsAPictureAndAPostTheBackendRefusesClosesOnlyThePostScreen() throws Exception {
        openMarketing();
        tap(main.findViewById(R.id.marketing_sharebtn));
        tap(main.findViewById(R.id.shareig_donebtn));
        // Done without a picture does nothing, and the post screen still shows a second later.
        idleFor(1000);
        assertNotNull(main.findViewById(R.id.shareig_postimg));

        // A company id of 2 stored on the device makes the backend refuse the post.
        Utils.storeStringData(main, Utils.VAR_COMPANY_ID, "2");
        pickFromGallery(main.findViewById(R.id.shareig_postimg));
        assertTrue(Fragment_Shareig.hasimg);
        tap(main.findViewById(R.id.shareig_donebtn));
        // The refusal closes only the post screen; Marketing stays, and no post is stored.
        waitFor("the post screen to close", () -> main.findViewById(R.id.shareig_postimg) == null);
        assertNotNull(main.findViewById(R.id.marketing_explorebtn));
        assertEquals(0, profileState().optJSONArray("ig_posts").length());
    }

    @Test
    public void leavingThePostScreenBeforeTheReplyIsSafe() throws Exception {
        openMarketing();
        tap(main.findViewById(R.id.marketing_sharebtn));
        pickFromCamera(main.findViewById(R.id.shareig_postimg), picture(Color.BLUE));
        // The backend answers only once the user has left.
        synchronized (backend) {
            // Done, then back, before the backend answers; the picked-picture flag still goes
            // false after the reply, and the post is stored.
            tap(main.findViewById(R.id.shareig_donebtn));
            tap(main.findViewById(R.id.shareig_backbtn));
        }
        waitFor("the posted picture let go", () -> !Fragment_Shareig.hasimg);
        assertEquals(1, profileState().getJSONArray("ig_posts").length());
        assertNotNull(main.findViewById(R.id.marketing_explorebtn));

        // A post the backend fails on.
        tap(main.findViewById(R.id.marketing_sharebtn));
        pickFromCamera(main.findViewById(R.id.shareig_postimg), picture(Color.RED));
        // With no profile in its state the backend fails the post; the reply reaches a screen
        // already left, and Marketing still shows.
        backend.state().remove("profile");
        synchronized (backend) {
            tap(main.findViewById(R.id.shareig_donebtn));
            tap(main.findViewById(R.id.shareig_backbtn));
        }
        letRepliesArrive();
        assertNotNull(main.findViewById(R.id.marketing_explorebtn));
    }
}
