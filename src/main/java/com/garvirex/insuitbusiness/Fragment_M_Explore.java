/*
 * Edits a company's public profile: five text fields and up to five image slots. On view creation
 * the stored company id is read and getInfos fetches the current profile, filling the fields and
 * loading server images into slots while recording each slot's URL and id. Tapping a slot opens a
 * source dialog that sets the static imgnr, so the picked or captured bitmap (from
 * onActivityResult or the static doCapture) lands in that slot's static bitmap b1..b5. The done
 * button encodes the held bitmaps into imgArray, uploads them through doUploading, sends the text
 * fields through updateInfos, then leaves the screen.
 */
package com.garvirex.insuitbusiness;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_M_Explore extends Fragment{

    View view;
    LayoutInflater mInflater;

    /**
     * Static so the static doCapture can reach them; they always point at the views of the most
     * recently created layout.
     */
    static ImageView img1, img2, img3, img4, img5;
    ImageView act_bghelper, bg_helper;
    /**
     * Per-slot delete buttons; shown once a slot holds an image and hidden again when the slot is
     * cleared.
     */
    static ImageView del1, del2, del3, del4, del5;

    /**
     * Per-slot placeholders, visible only while the matching slot is empty.
     */
    static ImageView hint1, hint2, hint3, hint4, hint5;

    /**
     * Request codes matched in onActivityResult to tell a gallery result from a camera result.
     */
    public static final int PICK_IMAGE = 9999;
    public static final int PICK_CAMERA = 9989;
    /**
     * Slot that receives the next image, one of "img1".."img5"; set by openSimpleDialog before any
     * source is opened and read later by onActivityResult and doCapture.
     */
    private static String imgnr = "img1";

    RelativeLayout actionbar;
    ImageView btn_back;
    TextView btn_done;
    File file;
    Uri captured_uri;
    EditText field_desc, field_add, field_city, field_pn, field_email;
    String cpid;

    /**
     * Bitmaps chosen on this device and not yet on the server; null means the slot has nothing
     * new. sendImages uploads every non-null one and resets it once it is in the upload; a
     * confirmed server delete (removePhoto) resets the slot's too, and each new view starts
     * with none, so a pick left unsaved by an earlier visit is not uploaded.
     */
    static Bitmap b1, b2, b3, b4, b5;
    public static Bitmap capturedimg;

    /**
     * Server URL of the image a slot shows; non-empty makes the dodel methods delete on the server
     * instead of clearing locally. Every local pick resets it to "".
     */
    static String imgurl1 = "", imgurl2 = "", imgurl3 = "", imgurl4 = "", imgurl5 = "";
    /**
     * Scratch strings for one Base64 image; sendImages empties each right after it has been put
     * into imgArray.
     */
    String encoded_img1 = "", encoded_img2 = "", encoded_img3 = "", encoded_img4 = "", encoded_img5 = "";

    /**
     * Whether a slot's delete button does anything; true only while the slot holds a server or
     * local image.
     */
    static boolean candel1 = false, candel2 = false, candel3 = false, candel4 = false, candel5 = false;

    /**
     * Makes onPostExecute pop the back stack at most once per instance.
     */
    boolean hasExecutedback = false;

    /**
     * Set while doUploading is working and cleared in onPostExecute.
     */
    boolean isRunning = false;

    /**
     * Set to true when the image upload answers with response "1".
     */
    boolean canProceed = false;

    /**
     * Server ids ("cg_id") of the images loaded by getInfos; passed to removePhoto so the server
     * can find the image to delete.
     */
    String img1id = "";
    String img2id = "";
    String img3id = "";
    String img4id = "";
    String img5id = "";

    /**
     * Collects one {"img","pos"} object per uploaded slot; recreated on every onCreateView and
     * filled by sendImages.
     */
    JSONArray imgArray;

    /**
     * Builds the screen: sets window and status-bar state, binds all views, wires the touch
     * handlers for done, back, the five slots and their delete buttons, then starts loading the
     * current profile.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_insuitexplore, null);

        mInflater = inflater;

        // Pan instead of resize when the keyboard opens, so the form layout keeps its size.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Keeps the layout inside the system bars here; the back handler and doStatusBar add the
        // flag again on the way out.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        if(Build.VERSION.SDK_INT>19){
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.light_statusbar));
        }

        // Records this screen as the current UI state; the back handler sets it back to
        // VAR_STATE_MAIN.
        MainActivity.UI_STATE = Utils.VAR_STATE_MAIN_FRAG_FRAG_EXPLORE;

        // Fresh array per view, so a previous upload's entries are not sent again by this
        // instance.
        imgArray = new JSONArray();
        b1 = b2 = b3 = b4 = b5 = null;

        actionbar = (RelativeLayout) view.findViewById(R.id.insuitexp_actionbar);
        // Drops all margins of the action bar; the back handler restores a 25 dp right margin
        // before leaving.
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams)actionbar.getLayoutParams();
        mParams.setMargins(0, 0, 0, 0);
        actionbar.setLayoutParams(mParams);

        btn_back = (ImageView) view.findViewById(R.id.insuitexp_backbtn);
        act_bghelper = (ImageView) view.findViewById(R.id.insuitexp_actbghelper);
        bg_helper = (ImageView) view.findViewById(R.id.insuitexp_bghelper);
        field_desc = (EditText) view.findViewById(R.id.insuitexp_descfield);
        field_add = (EditText) view.findViewById(R.id.insuitexp_addfield);
        field_city = (EditText) view.findViewById(R.id.insuitexp_cityfield);
        field_pn = (EditText) view.findViewById(R.id.insuitexp_pnfield);
        field_email = (EditText) view.findViewById(R.id.insuitexp_emailfield);
        btn_done = (TextView) view.findViewById(R.id.insuitexp_donebtn);

        img1 = (ImageView) view.findViewById(R.id.insuitexp_currentimg);
        img2 = (ImageView) view.findViewById(R.id.insuitexp_currentimg1);
        img3 = (ImageView) view.findViewById(R.id.insuitexp_currentimg2);
        img4 = (ImageView) view.findViewById(R.id.insuitexp_currentimg3);
        img5 = (ImageView) view.findViewById(R.id.insuitexp_currentimg4);

        del1 = (ImageView) view.findViewById(R.id.insuitexp_currentimg_del);
        del2 = (ImageView) view.findViewById(R.id.insuitexp_currentimg_del1);
        del3 = (ImageView) view.findViewById(R.id.insuitexp_currentimg_del2);
        del4 = (ImageView) view.findViewById(R.id.insuitexp_currentimg_del3);
        del5 = (ImageView) view.findViewById(R.id.insuitexp_currentimg_del4);

        hint1 = (ImageView) view.findViewById(R.id.insuitexp_currenthint);
        hint2 = (ImageView) view.findViewById(R.id.insuitexp_currenthint1);
        hint3 = (ImageView) view.findViewById(R.id.insuitexp_currenthint2);
        hint4 = (ImageView) view.findViewById(R.id.insuitexp_currenthint3);
        hint5 = (ImageView) view.findViewById(R.id.insuitexp_currenthint4);

        // Company id reused by the done button for both the image upload and the text update.
        cpid = Utils.getStringFromPref(getActivity(), Utils.VAR_COMPANY_ID);

        // Empty listeners make these background views clickable, so taps on them are consumed and
        // do not reach views behind the form.
        act_bghelper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        bg_helper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Returning true consumes the whole gesture, so ACTION_UP runs the save even if the finger
        // slid off the button; DOWN only plays the bounce animation.
        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce_large);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        btn_done.startAnimation(anim);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        String desc = field_desc.getText().toString();
                        String add = field_add.getText().toString();
                        String city = field_city.getText().toString();
                        String pn = field_pn.getText().toString();
                        String email = field_email.getText().toString();

                        String uname = Utils.getStringFromPref(getActivity(), Utils.VAR_COMPANY_UNAME);
                        // Both calls only start asynchronous work, so the two server replies can
                        // arrive in either order.
                        sendImages(cpid, uname);
                        updateInfos(cpid, desc, add, city, pn, email);
                        break;
                    }
                }
                return true;
            }
        });
        // Back leaves without saving: restores the window flags, light status bar and action bar
        // margin used outside this screen, then pops the fragment.
        btn_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        btn_back.startAnimation(anim);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (Build.VERSION.SDK_INT > 19) {
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                            // The light status bar flag and a transparent status-bar color are
                            // set only on Android M and later.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                int flags = getActivity().getWindow().getDecorView().getSystemUiVisibility();
                                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                                getActivity().getWindow().getDecorView().setSystemUiVisibility(flags);
                                getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
                            }
                        }

                        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) actionbar.getLayoutParams();
                        // dptopx(25) gives 25 dp in pixels, for example 50 px at density 2.0 or 75
                        // px at density 3.0.
                        mParams.setMargins(0, 0, dptopx(25), 0);
                        actionbar.setLayoutParams(mParams);

                        MainActivity.UI_STATE = Utils.VAR_STATE_MAIN;

                        getActivity().getSupportFragmentManager().popBackStack();
                        break;
                    }
                }
                return true;
            }
        });

        // A tap on a slot opens the source dialog tagged with that slot's name, so the resulting
        // image is routed back here.
        img1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        img1.startAnimation(anim);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        openSimpleDialog(getActivity(), "Get Image From", "img1");
                        break;
                    }
                }
                return true;
            }
        });

        img2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        img2.startAnimation(anim);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        openSimpleDialog(getActivity(), "Get Image From", "img2");
                        break;
                    }
                }
                return true;
            }
        });
        img3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        img3.startAnimation(anim);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        openSimpleDialog(getActivity(), "Get Image From", "img3");
                        break;
                    }
                }
                return true;
            }
        });
        img4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        img4.startAnimation(anim);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        openSimpleDialog(getActivity(), "Get Image From", "img4");
                        break;
                    }
                }
                return true;
            }
        });
        img5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        img5.startAnimation(anim);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        openSimpleDialog(getActivity(), "Get Image From", "img5");
                        break;
                    }
                }
                return true;
            }
        });

        // ACTION_UP deletes only while candel1 is true, so the button does nothing on an empty
        // slot.
        del1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        del1.startAnimation(anim);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (candel1) {
                            dodel1();
                        }
                        break;
                    }
                }
                return true;
            }
        });

        del2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        del2.startAnimation(anim);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (candel2) {
                            dodel2();
                        }
                        break;
                    }
                }
                return true;
            }
        });

        del3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        del3.startAnimation(anim);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (candel3) {
                            dodel3();
                        }
                        break;
                    }
                }
                return true;
            }
        });
        del4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        del4.startAnimation(anim);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (candel4) {
                            dodel4();
                        }
                        break;
                    }
                }
                return true;
            }
        });
        del5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        del5.startAnimation(anim);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (candel5) {
                            dodel5();
                        }
                        break;
                    }
                }
                return true;
            }
        });

        // Local copy that shadows the field; both come from the same preference.
        String cpid = Utils.getStringFromPref(getActivity(), Utils.VAR_COMPANY_ID);
        getInfos(cpid);

        return view;
    }

    /**
     * A slot showing a server image needs a confirmed server delete by its id; a slot with only a
     * local pick is cleared at once by restoring the placeholder and disabling its delete button.
     */
    private void dodel1() {
        if(imgurl1!=null && !imgurl1.equals("")){
            openSimpleDialogDel(getActivity(), "Delete Image", "1", img1id);
        }
        else{
            img1.setImageBitmap(null);
            hint1.setVisibility(View.VISIBLE);
            del1.setVisibility(View.INVISIBLE);
            candel1 = false;
            b1 = null;
        }
    }

    /**
     * Same rule as dodel1, for slot 2 and img2id.
     */
    private void dodel2() {
        if(imgurl2!=null && !imgurl2.equals("")){
            openSimpleDialogDel(getActivity(), "Delete Image", "2", img2id);
        }
        else{
            img2.setImageBitmap(null);
            hint2.setVisibility(View.VISIBLE);
            del2.setVisibility(View.INVISIBLE);
            candel2 = false;
            b2 = null;
        }
    }

    /**
     * Same rule as dodel1, for slot 3 and img3id.
     */
    private void dodel3() {
        if(imgurl3!=null && !imgurl3.equals("")){
            openSimpleDialogDel(getActivity(), "Delete Image", "3", img3id);
        }
        else{
            img3.setImageBitmap(null);
            hint3.setVisibility(View.VISIBLE);
            del3.setVisibility(View.INVISIBLE);
            candel3 = false;
            b3 = null;
        }
    }

    /**
     * Same rule as dodel1, for slot 4 and img4id.
     */
    private void dodel4() {
        if(imgurl4!=null && !imgurl4.equals("")){
            openSimpleDialogDel(getActivity(), "Delete Image", "4", img4id);
        }
        else{
            img4.setImageBitmap(null);
            hint4.setVisibility(View.VISIBLE);
            del4.setVisibility(View.INVISIBLE);
            candel4 = false;
            b4 = null;
        }
    }

    /**
     * Same rule as dodel1, for slot 5 and img5id.
     */
    private void dodel5() {
        if(imgurl5!=null && !imgurl5.equals("")){
            openSimpleDialogDel(getActivity(), "Delete Image", "5", img5id);
        }
        else{
            img5.setImageBitmap(null);
            hint5.setVisibility(View.VISIBLE);
            del5.setVisibility(View.INVISIBLE);
            candel5 = false;
            b5 = null;
        }
    }

    /**
     * Creates an empty file in the app's external Pictures directory for a camera shot and
     * remembers its path in mCurrentPhotoPath. createTempFile puts a random number between the
     * prefix "JPEG_<yyyyMMdd_HHmmss>_" and the suffix "GarviRex-.jpg".
     */
    private File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    "GarviRex-.jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }

        // onActivityResult decodes the PICK_CAMERA result from this path, so it must be stored
        // before the camera starts.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Opens a chooser for any image type; the picked content URI comes back to onActivityResult
     * under PICK_IMAGE.
     */
    private void doGetImage(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
    }

    /**
     * Path of the file the camera was last told to write; read when the PICK_CAMERA result
     * arrives.
     */
    String mCurrentPhotoPath;
    /**
     * Starts a camera app that writes its photo into a file from createImageFile; the result
     * returns under PICK_CAMERA.
     */
    private void doCaptureImage(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        file = new File(getActivity().getExternalCacheDir(), String.valueOf(System.currentTimeMillis()) + ".jpg");
        captured_uri = Uri.fromFile(file);

        File photoFile = createImageFile();
        if (photoFile != null) {
            // The FileProvider authority string must match the provider declared for this app, or
            // getUriForFile throws; the content URI lets the camera app write into private
            // storage.
            Uri photoURI = FileProvider.getUriForFile(getActivity(), "com.garvirex.insuitbusiness.fileprovider", photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, PICK_CAMERA);
        }
    }

    /**
     * Turns every non-null slot bitmap into JPEG at quality 80, Base64-encodes it and appends
     * {"img": data, "pos": slot number "1".."5"} to imgArray, then starts the upload. A slot whose
     * compress or JSON step throws is logged and left out of the array; the others still go.
     */
    private void sendImages(String cpid, String username){
        if(b1!=null){
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                b1.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                byte[] b = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks in long output, so the server receives
                // wrapped Base64 text.
                encoded_img1 = Base64.encodeToString(b, Base64.DEFAULT);

                JSONObject obj = new JSONObject();
                obj.put("img", encoded_img1);
                obj.put("pos", "1");
                imgArray.put(obj);
                encoded_img1 = "";
                b1 = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(b2!=null){
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                b2.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                byte[] b = baos.toByteArray();
                encoded_img2 = Base64.encodeToString(b, Base64.DEFAULT);

                JSONObject obj = new JSONObject();
                obj.put("img", encoded_img2);
                obj.put("pos", "2");
                imgArray.put(obj);
                encoded_img2 = "";
                b2 = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(b3!=null){
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                b3.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                byte[] b = baos.toByteArray();
                encoded_img3 = Base64.encodeToString(b, Base64.DEFAULT);

                JSONObject obj = new JSONObject();
                obj.put("img", encoded_img3);
                obj.put("pos", "3");
                imgArray.put(obj);
                encoded_img3 = "";
                b3 = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(b4!=null){
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                b4.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                byte[] b = baos.toByteArray();
                encoded_img4 = Base64.encodeToString(b, Base64.DEFAULT);

                JSONObject obj = new JSONObject();
                obj.put("img", encoded_img4);
                obj.put("pos", "4");
                imgArray.put(obj);
                encoded_img4 = "";
                b4 = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(b5!=null){
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                b5.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                byte[] b = baos.toByteArray();
                encoded_img5 = Base64.encodeToString(b, Base64.DEFAULT);

                JSONObject obj = new JSONObject();
                obj.put("img", encoded_img5);
                imgArray.put(obj);
                obj.put("pos", "5");
                encoded_img5 = "";
                b5 = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The two strings arrive in doInBackground as strings[0] and strings[1].
        new doUploading().execute(cpid,username);
    }

    /**
     * Runs uploadImages off the main thread, then on the main thread restores the status bar and
     * pops this fragment once.
     */
    class doUploading extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... strings) {
            String cpid = strings[0];
            String uname = strings[1];

            // uploadImages only queues a Volley request, so this returns before the server answers.
            uploadImages(cpid, uname);
            isRunning = true;

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            isRunning = false;

            // Guarded so the back stack is popped only once per instance of this fragment.
            if(!hasExecutedback){
                doStatusBar();
                getActivity().getSupportFragmentManager().popBackStack();
                hasExecutedback = true;
            }
        }
    }

    /**
     * Restores the status bar used outside this screen: a translucent status bar tinted #f4f4f4 on
     * API 19, and the same flags as the back handler on later versions.
     */
    private void doStatusBar(){
        if(Build.VERSION.SDK_INT==19) {
            SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
            tintManager.setStatusBarTintColor(Color.parseColor("#f4f4f4"));
            tintManager.setStatusBarTintEnabled(true);

            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (Build.VERSION.SDK_INT > 19) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int flags = getActivity().getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getActivity().getWindow().getDecorView().setSystemUiVisibility(flags);
                getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Converts a count of dp to pixels with the display density, dropping the fraction by the int
     * cast; 25 dp at density 1.5 gives 37 px.
     */
    private int dptopx(int dps){
        int returned = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, getResources().getDisplayMetrics());
        return returned;
    }

    /**
     * POSTs the collected images to the explore-pictures URL formatted with "1", the company id
     * and the user name. The body is one form field, imagesArray, holding imgArray as JSON text; a
     * reply with response "1" sets canProceed, and errors are only logged.
     */
    private void uploadImages(String cpid, String username) {

        JSONObject imgData = new JSONObject();
        try {
            imgData.put("data", imgArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = String.format(Utils.URL_SEND_EXPLORE_PICS, "1", cpid, username);
        Log.d("url", url);
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("photos response", response);
                        try {
                            JSONObject resp = new JSONObject(response);
                            if (resp.optString("response").equals("1")) {
                                canProceed = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("imagesArray", imgArray.toString());
                return params;
            }
        };

        // 10 s timeout with zero retries, so a slow upload is not sent a second time with the same
        // images.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued with the application context rather than the activity.
        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(jsonRequest);
    }

    /**
     * Sets imgnr first, so whatever image comes back next, even after this dialog is gone, goes to
     * the slot named by imageviewnumber. Camera opens GarviRexCamera, gallery calls doGetImage, done
     * just closes.
     */
    private void openSimpleDialog(final Context context, String txt_title, String imageviewnumber){
        imgnr = imageviewnumber;

        final Dialog builder = new Dialog(context);
        LayoutInflater li = mInflater;
        View dialog = li.inflate(R.layout.util_alertdialog_cameragal, null);

        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        builder.setContentView(dialog);

        TextView title = (TextView) dialog.findViewById(R.id.cameragal_title);
        final RelativeLayout btn_cam = (RelativeLayout) dialog.findViewById(R.id.cameragal_cambtn);
        final RelativeLayout btn_gal = (RelativeLayout) dialog.findViewById(R.id.cameragal_galbtn);
        final TextView btn_done = (TextView) dialog.findViewById(R.id.cameragal_donebtn);

        title.setText(txt_title);

        btn_cam.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        btn_cam.startAnimation(anim);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // On versions below 21 the camera button only closes the dialog.
                        if (Build.VERSION.SDK_INT >= 21) {
                            Intent intent = new Intent(getActivity(), GarviRexCamera.class);
                            // Extra "type" with value "1" is handed to GarviRexCamera.
                            intent.putExtra("type", "1");
                            startActivity(intent);
                        }
                        builder.dismiss();
                        break;
                    }
                }
                return true;
            }
        });
        btn_gal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        btn_gal.startAnimation(anim);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        doGetImage();
                        builder.dismiss();
                        break;
                    }
                }
                return true;
            }
        });
        // The pressed background is shown on DOWN and reset on both UP and CANCEL, so an aborted
        // touch does not leave it looking pressed.
        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_center_clicked);
                        break;
                    }
                    case (MotionEvent.ACTION_CANCEL): {
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_center_unclicked);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_center_unclicked);
                        builder.dismiss();
                        break;
                    }
                }
                return true;
            }
        });
        // A transparent window lets the inflated layout's own shape and corners show.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.show();
    }

    /**
     * Confirms deletion of a server image. On confirm removePhoto gets the server id photoid and
     * the slot number imgnmb ("1".."5"); the dialog closes at once, but the slot is cleared only
     * after the server replies with success.
     */
    private void openSimpleDialogDel(final Context context, String txt_title, final String imgnmb, final String photoid){
        final Dialog builder = new Dialog(context);
        LayoutInflater li = mInflater;
        View dialog = li.inflate(R.layout.util_alertdialog_simple, null);

        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        builder.setContentView(dialog);

        TextView title = (TextView) dialog.findViewById(R.id.simpledialog_title);
        TextView text = (TextView) dialog.findViewById(R.id.simpledialog_message);
        text.setText("Do you want to delete this image ?");
        final TextView btn_cancel = (TextView) dialog.findViewById(R.id.simpledialog_cancel);
        final TextView btn_done = (TextView) dialog.findViewById(R.id.simpledialog_donebtn);

        btn_cancel.setText("cancel");
        btn_done.setText("delete image");

        title.setText(txt_title);

        btn_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_clicked);
                        break;
                    }
                    case (MotionEvent.ACTION_CANCEL): {
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked);
                        builder.dismiss();
                        break;
                    }
                }
                return true;
            }
        });
        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_clicked);
                        break;
                    }
                    case (MotionEvent.ACTION_CANCEL): {
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked);
                        removePhoto(photoid, imgnmb);
                        builder.dismiss();
                        break;
                    }
                }
                return true;
            }
        });
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.show();
    }

    /**
     * Routes an image result into the slot named by imgnr. Gallery picks load the full bitmap from
     * the content URI; camera picks decode the file at mCurrentPhotoPath. Either way the slot
     * shows the bitmap, hides its placeholder and clears its URL, so a later delete clears it
     * locally.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that were cancelled or carry other request codes fall through with no change.
        if(requestCode==PICK_IMAGE && resultCode==Activity.RESULT_OK){
            if(imgnr.equals("img1")){
                Uri uri = data.getData();
                try {
                    b1 = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                    // Halves each side with integer division before storing, for example 4000x3001
                    // becomes 2000x1500, which quarters the pixel count to upload.
                    b1 = Bitmap.createScaledBitmap(b1, b1.getWidth()/2, b1.getHeight()/2, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If getBitmap threw, b1 keeps whatever it held before and that is what the slot
                // shows.
                img1.setImageBitmap(b1);
                hint1.setVisibility(View.INVISIBLE);
                del1.setVisibility(View.VISIBLE);
                candel1 = true;
                imgurl1 = "";
            }
            else if(imgnr.equals("img2")){
                Uri uri = data.getData();
                try {
                    b2 = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                    b2 = Bitmap.createScaledBitmap(b2, b2.getWidth()/2, b2.getHeight()/2, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                img2.setImageBitmap(b2);
                hint2.setVisibility(View.INVISIBLE);
                del2.setVisibility(View.VISIBLE);
                candel2 = true;
                imgurl2 = "";
            }
            else if(imgnr.equals("img3")){
                Uri uri = data.getData();
                try {
                    b3 = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                    b3 = Bitmap.createScaledBitmap(b3, b3.getWidth()/2, b3.getHeight()/2, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                img3.setImageBitmap(b3);
                hint3.setVisibility(View.INVISIBLE);
                del3.setVisibility(View.VISIBLE);
                candel3 = true;
                imgurl3 = "";
            }
            else if(imgnr.equals("img4")) {
                Uri uri = data.getData();
                try {
                    b4 = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                    b4 = Bitmap.createScaledBitmap(b4, b4.getWidth()/2, b4.getHeight()/2, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                img4.setImageBitmap(b4);
                hint4.setVisibility(View.INVISIBLE);
                del4.setVisibility(View.VISIBLE);
                candel4 = true;
                imgurl4 = "";
            }
            else if(imgnr.equals("img5")){
                Uri uri = data.getData();
                try {
                    // Slot 5 keeps the gallery bitmap at its full size.
                    b5 = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                img5.setImageBitmap(b5);
                hint5.setVisibility(View.INVISIBLE);
                del5.setVisibility(View.VISIBLE);
                candel5 = true;
                imgurl5 = "";
            }
        }
        else if(requestCode==PICK_CAMERA && resultCode==Activity.RESULT_OK){
            if(imgnr.equals("img1")){
                data.getExtras();
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                b1 = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
                img1.setImageBitmap(b1);
                hint1.setVisibility(View.INVISIBLE);
                imgurl1 = "";
            }
            else if(imgnr.equals("img2")){
                data.getExtras();
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                b2 = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
                img2.setImageBitmap(b2);
                hint2.setVisibility(View.INVISIBLE);
                imgurl2 = "";
            }
            else if(imgnr.equals("img3")){
                data.getExtras();
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                b3 = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
                img3.setImageBitmap(b3);
                hint3.setVisibility(View.INVISIBLE);
                imgurl3 = "";
            }
            else if(imgnr.equals("img4")) {
                data.getExtras();
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                b4 = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
                img4.setImageBitmap(b4);
                hint4.setVisibility(View.INVISIBLE);
                imgurl4 = "";
            }
            else if(imgnr.equals("img5")){
                data.getExtras();
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                b5 = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
                img5.setImageBitmap(b5);
                hint5.setVisibility(View.INVISIBLE);
                imgurl5 = "";
            }
        }
    }

    /**
     * Inserts the bitmap into the shared MediaStore images with the title "Title" and returns the
     * URI parsed from the string insertImage gives back.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Reads the file path column (DATA) from the first row a content resolver query returns for
     * the URI.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        return cursor.getString(idx);
    }

    /**
     * Sends a GET to the delete-image URL built from "1" and the server photo id. On response "1"
     * the slot named by imgnmb is cleared: placeholder visible, delete hidden and disabled, no
     * bitmap left to upload. Any other reply or a network error leaves the slot as it was and is
     * only logged.
     */
    private void removePhoto(String photoid, final String imgnmb) {

        String url = String.format(Utils.URL_DELETE_IMAGE, "1", photoid);
        Log.d("remove url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        Log.e("remove response", response);
                        try {
                            JSONObject resp = new JSONObject(response);
                            if(resp.optString("response").equals("1")){
                                Log.e("remove resp inside", imgnmb);
                                if(imgnmb.equals("1")){

                                    img1.setImageBitmap(null);
                                    hint1.setVisibility(View.VISIBLE);
                                    del1.setVisibility(View.INVISIBLE);
                                    candel1 = false;
                                    encoded_img1 = "";
                                    b1 = null;
                                }
                                else if(imgnmb.equals("2")){

                                    img2.setImageBitmap(null);
                                    hint2.setVisibility(View.VISIBLE);
                                    del2.setVisibility(View.INVISIBLE);
                                    candel2 = false;
                                    encoded_img2 = "";
                                    b2 = null;
                                }
                                else if(imgnmb.equals("3")){

                                    img3.setImageBitmap(null);
                                    hint3.setVisibility(View.VISIBLE);
                                    del3.setVisibility(View.INVISIBLE);
                                    candel3 = false;
                                    encoded_img3 = "";
                                    b3 = null;
                                }
                                else if(imgnmb.equals("4")){

                                    img4.setImageBitmap(null);
                                    hint4.setVisibility(View.VISIBLE);
                                    del4.setVisibility(View.INVISIBLE);
                                    candel4 = false;
                                    encoded_img4 = "";
                                    b4 = null;
                                }
                                else if(imgnmb.equals("5")){

                                    img5.setImageBitmap(null);
                                    hint5.setVisibility(View.VISIBLE);
                                    del5.setVisibility(View.INVISIBLE);
                                    candel5 = false;
                                    encoded_img5 = "";
                                    b5 = null;
                                }
                            }
                        } catch (JSONException e) {
                            Log.e("JSONERROR: ", e.toString());
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("Something went wrong!");
                        error.printStackTrace();

                    }
                }
        );
        VolleyRequestQue.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the company's profile with a GET built from "1" and the company id. On response "1"
     * the first object of "data" fills the five text fields, and entries 0..4 of "imagesArray" go
     * into slots 1..5 in that order. Each filled slot gets its URL, server id ("cg_id"), visible
     * delete button and candel flag.
     */
    private void getInfos(String cpid) {

        String url = String.format(Utils.URL_GET_EXPLORE, "1", cpid);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        Log.e("infos response", response);
                        try {
                            final JSONObject resp = new JSONObject(response);
                            if(resp.optString("response").equals("1")){
                                // A missing "imagesArray" leaves every slot empty; only the text
                                // fields are set.
                                JSONArray arr = resp.optJSONArray("data");
                                final JSONArray imgarr = resp.optJSONArray("imagesArray");
                                JSONObject obj = arr.optJSONObject(0);

                                String desc = obj.optString("cp_description");
                                String add = obj.optString("cp_address");
                                String city = obj.optString("cp_city");
                                String pn = obj.optString("cp_phone");
                                String email = obj.optString("cp_email");

                                field_desc.setText(desc);
                                field_add.setText(add);
                                field_city.setText(city);
                                field_pn.setText(pn);
                                field_email.setText(email);

                                if(imgarr!=null){
                                    //first image
                                    if(imgarr.optJSONObject(0)!=null){
                                        if(imgarr.optJSONObject(0).optString("img_url")!=null){

                                            imgurl1 = imgarr.optJSONObject(0).optString("img_url");
                                            Log.e("url1 img", imgurl1);
                                            // Slot 1 is loaded at the image's own size, while
                                            // slots 2 to 5 use fit().centerCrop() to fill their
                                            // view.
                                            Picasso.with(getActivity())
                                                    .load(imgurl1)
                                                    .into(img1);

                                            hint1.setVisibility(View.INVISIBLE);
                                            del1.setVisibility(View.VISIBLE);
                                            candel1 = true;
                                            img1id = imgarr.optJSONObject(0).optString("cg_id");
                                        }
                                    }

                                    //second img
                                    if(imgarr.optJSONObject(1)!=null){
                                        if(imgarr.optJSONObject(1).optString("img_url")!=null){

                                            imgurl2 = imgarr.optJSONObject(1).optString("img_url");
                                            Picasso.with(getActivity())
                                                    .load(imgurl2)
                                                    .fit().centerCrop().into(img2);
                                            hint2.setVisibility(View.INVISIBLE);
                                            del2.setVisibility(View.VISIBLE);
                                            candel2 = true;
                                            img2id = imgarr.optJSONObject(1).optString("cg_id");
                                        }
                                    }
                                    //third img
                                    if(imgarr.optJSONObject(2)!=null){
                                        if(imgarr.optJSONObject(2).optString("img_url")!=null){

                                            imgurl3 = imgarr.optJSONObject(2).optString("img_url");
                                            Picasso.with(getActivity())
                                                    .load(imgurl3)
                                                    .fit().centerCrop().into(img3);
                                            hint3.setVisibility(View.INVISIBLE);
                                            del3.setVisibility(View.VISIBLE);
                                            candel3 = true;
                                            img3id = imgarr.optJSONObject(2).optString("cg_id");
                                        }
                                    }
                                    //Fourth img
                                    if(imgarr.optJSONObject(3)!=null){
                                        if(imgarr.optJSONObject(3).optString("img_url")!=null){

                                            imgurl4 = imgarr.optJSONObject(3).optString("img_url");
                                            Picasso.with(getActivity())
                                                    .load(imgurl4)
                                                    .fit().centerCrop().into(img4);
                                            hint4.setVisibility(View.INVISIBLE);
                                            del4.setVisibility(View.VISIBLE);
                                            candel4 = true;
                                            img4id = imgarr.optJSONObject(3).optString("cg_id");
                                        }
                                    }
                                    //Fifth img
                                    if(imgarr.optJSONObject(4)!=null){
                                        if(imgarr.optJSONObject(4).optString("img_url")!=null){

                                            imgurl5 = imgarr.optJSONObject(4).optString("img_url");
                                            Picasso.with(getActivity())
                                                    .load(imgurl5)
                                                    .fit().centerCrop().into(img5);
                                            hint5.setVisibility(View.INVISIBLE);
                                            del5.setVisibility(View.VISIBLE);
                                            candel5 = true;
                                            img5id = imgarr.optJSONObject(4).optString("cg_id");
                                        }
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            Log.e("JSONERROR: ", e.toString());
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("Something went wrong!");
                        error.printStackTrace();

                    }
                }
        );
        VolleyRequestQue.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Sends the five text fields to the update URL with a GET, after formatting them with "1" and
     * the company id into the URL. A reply whose response is not "1" shows a toast; network errors
     * are only logged.
     */
    private void updateInfos(String cpid, String desc, String add, String city, String pn, String email) {
        String url = String.format(Utils.URL_UPDATE_EXPLORE, "1", cpid, Uri.encode(desc), Uri.encode(add), Uri.encode(city), Uri.encode(pn), Uri.encode(email));
        Log.d("data changes", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        Log.e("update resp", response);
                        try {
                            JSONObject resp = new JSONObject(response);
                            if (!resp.optString("response").equals("1")) {
                                Utils.showToast("Item cannot be removed, please try again");
                            }
                        } catch (JSONException e) {
                            Log.e("JSONERROR: ", e.toString());
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("Something went wrong!");
                        error.printStackTrace();
                    }
                }
        );
        VolleyRequestQue.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Static entry point that puts a bitmap from outside this fragment into the slot named by
     * imgnr, using the static views of the most recently created layout. The slot then shows the
     * bitmap, enables its delete button and clears its URL, so sendImages will upload it and a
     * delete clears it locally.
     */
    public static void doCapture(Bitmap bitmap) {
        if(imgnr.equals("img1")){
            b1 = bitmap;
            img1.setImageBitmap(b1);
            hint1.setVisibility(View.INVISIBLE);
            del1.setVisibility(View.VISIBLE);
            candel1 = true;
            imgurl1 = "";
        }
        else if(imgnr.equals("img2")){
            b2 = bitmap;
            img2.setImageBitmap(b2);
            hint2.setVisibility(View.INVISIBLE);
            del2.setVisibility(View.VISIBLE);
            candel2 = true;
            imgurl2 = "";
        }
        else if(imgnr.equals("img3")){
            b3 = bitmap;
            img3.setImageBitmap(b3);
            hint3.setVisibility(View.INVISIBLE);
            del3.setVisibility(View.VISIBLE);
            candel3 = true;
            imgurl3 = "";
        }
        else if(imgnr.equals("img4")) {
            b4 = bitmap;
            img4.setImageBitmap(b4);
            hint4.setVisibility(View.INVISIBLE);
            del4.setVisibility(View.VISIBLE);
            candel4 = true;
            imgurl4 = "";
        }
        else if(imgnr.equals("img5")){
            b5 = bitmap;
            img5.setImageBitmap(b5);
            hint5.setVisibility(View.INVISIBLE);
            del5.setVisibility(View.VISIBLE);
            candel5 = true;
            imgurl5 = "";
        }
    }

}
