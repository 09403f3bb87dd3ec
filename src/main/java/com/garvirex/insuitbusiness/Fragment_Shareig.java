/*
 * Lets the user pick or capture a picture, add a description and post it to the server as a Base64
 * JPEG. onCreateView wires three touch targets: back pops the fragment, the picture opens a camera
 * or gallery dialog, and done calls doShare once an image is held. A gallery pick returns through
 * onActivityResult, and the static doCapture accepts a bitmap from elsewhere; both store it in the
 * static img, show it, set hasimg and turn done red. doShare then posts the image with Volley and
 * closes the screen when a reply or error arrives.
 */
package com.garvirex.insuitbusiness;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Shareig extends Fragment {
	
	/**
	 * Request code that onActivityResult matches to recognise the gallery chooser's result.
	 */
	public static final int PICK_IMAGE = 9999;
	public static final int PICK_CAMERA = 9989;
	View view;
	LayoutInflater mInflater;
	ImageView btn_back;
	/**
	 * btn_done, post_img, img and hasimg are static so the static doCapture can reach them without
	 * a fragment instance. They point at the views of the latest onCreateView and keep their
	 * values after the fragment is gone, so a new instance starts with the previous hasimg and
	 * img.
	 */
	static TextView btn_done;
	EditText field_desc;
	static ImageView post_img;
	ImageView post_logo;
	
	static Bitmap img;
	/**
	 * Gate for the done button: while false, touches on it neither bounce nor share.
	 */
	static boolean hasimg=false;
	
	/**
	 * Holds the Base64 text of the last image sent; each doShare overwrites it.
	 */
	String encoded_img = "";
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
	    view = inflater.inflate(R.layout.fragment_shareig, null);
	    // Marks that a fragment sits over the main fragment; the share callbacks set it back to
	    // VAR_STATE_MAIN_FRAG.
	    MainActivity.UI_STATE = Utils.VAR_STATE_MAIN_FRAG_FRAG;
	    
	  
	    mInflater = inflater;
	    
	    // set up views
	    btn_back = (ImageView) view.findViewById(R.id.shareig_backbtn);
	    btn_done = (TextView) view.findViewById(R.id.shareig_donebtn);
	    post_img = (ImageView) view.findViewById(R.id.shareig_postimg);
	    post_logo = (ImageView) view.findViewById(R.id.shareimg_logo);
	    field_desc = (EditText) view.findViewById(R.id.shareig_postdesc);
	    
	    // load/set variables
	    field_desc.setText("");
	    
	    // set up listeners
	    btn_back.setOnTouchListener(new OnTouchListener() {
	    	@Override
        	public boolean onTouch(View v, MotionEvent event) {
	    		// The listener returns true for every event, including DOWN; if DOWN were not
	    		// consumed Android would not deliver the matching ACTION_UP, and the action here
	    		// would never run.
	    		switch (event.getAction()) 
	    		{
	    			case MotionEvent.ACTION_DOWN:
	    				{
	    					final Animation bounce = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce_large);
	    					MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
	    					bounce.setInterpolator(interpolator);
	    					btn_back.startAnimation(bounce);
	    					
						    break;
	    				}
	    			case MotionEvent.ACTION_UP:
	    				{
	    					// close fragment normally
	    					getActivity().getSupportFragmentManager().popBackStack();
	    						
	    					break;
	    				}
	    		}
                return true;
            }
        });
	    
	    btn_done.setOnTouchListener(new OnTouchListener() {
	    	@Override
        	public boolean onTouch(View v, MotionEvent event) {
	    		switch (event.getAction()) 
	    		{
	    			case MotionEvent.ACTION_DOWN:
	    				{
	    					// Without an image the done button neither animates nor shares, so
	    					// doShare is reached only when img has been set.
	    					if (hasimg) {
			    				final Animation bounce = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce_large);
		    					MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
		    					bounce.setInterpolator(interpolator);
		    					btn_done.startAnimation(bounce);
	    					}
	    					
						    break;
	    				}
	    			case MotionEvent.ACTION_UP:
	    				{
	    					// do share
	    					if (hasimg) {
	    						// The company id is read from saved preferences at the moment of
	    						// release; the description is passed as typed and URL-encoded
	    						// inside doShare.
	    						doShare(field_desc.getText().toString(),
	    								Utils.getStringFromPref(getActivity(), Utils.VAR_COMPANY_ID));
	    					}
	    					
	    					break;
	    				}
	    		}
                return true;
            }
        });
	    
	    // Touching the picture bounces the logo overlay rather than the picture itself, then on
	    // release offers camera or gallery.
	    post_img.setOnTouchListener(new OnTouchListener() {
	    	@Override
        	public boolean onTouch(View v, MotionEvent event) {
	    		switch (event.getAction()) 
	    		{
	    			case MotionEvent.ACTION_DOWN:
	    				{
	    					final Animation bounce = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce_large);
	    					MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
	    					bounce.setInterpolator(interpolator);
	    					post_logo.startAnimation(bounce);
	    					
						    break;
	    				}
	    			case MotionEvent.ACTION_UP:
	    				{
	    					openSimpleDialog(getActivity(), "Upload Image");
	    					
	    					break;
	    				}
	    		}
                return true;
            }
        });
	    
	    return view;
    }
	
	/**
	 * Needs a non-null img, which the done handler guards with hasimg. The bitmap is
	 * JPEG-compressed at quality 100, Base64-encoded (DEFAULT flags wrap lines every 76
	 * characters) and wrapped as an "img" JSON field; that JSON string goes in the POST body as
	 * the form field imgdata, while the company id and description travel in the URL.
	 */
	private void doShare(String description, String cpid) {
		final JSONObject imgobj = new JSONObject();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		img.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte [] byteArray = baos.toByteArray();

		encoded_img = Base64.encodeToString(byteArray, Base64.DEFAULT);
		try {
			imgobj.put("img", encoded_img);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// String.format fills URL_SEND_IG in order with "1", the company id and the description
		// text, URL-encoded so spaces or '&' in it reach the server as typed.
		String url = String.format(Utils.URL_SEND_IG, "1", cpid, Uri.encode(description));
		
		Log.d("url", url);
		StringRequest jsonRequest = new StringRequest(Request.Method.POST, url, 
	        new Response.Listener<String>() {
		        @Override
		        public void onResponse(final String response) {
		        	Log.e("photos response", response);
		        	
		        	// The fragment is popped on every parsed or unparsed response; a "1" response
		        	// pops the back stack a second time below. A screen the user has already left is
		        	// not popped; a "1" still lets the shared image go.
		        	if (isAdded()) {
		        		getActivity().getSupportFragmentManager().popBackStack();
		        		MainActivity.UI_STATE = Utils.VAR_STATE_MAIN_FRAG;
		        	}
		        	
		        	try {
						JSONObject obj = new JSONObject(response);
						// A reply without a "response" key, or with any value other than "1",
						// skips the block below: hasimg stays true and img is kept.
						String success = obj.optString("response");
						if (success.equals("1")) {
		        			if (isAdded()) {
		        				getActivity().getSupportFragmentManager().popBackStack();
		        			}
		        			// hasimg is cleared before recycling so the done handler no longer
		        			// passes the freed bitmap to doShare.
		        			hasimg = false;
				        	img.recycle();
		        		}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
	        		
		        }
	        }, 
	        new Response.ErrorListener() {
	        	@Override
		        public void onErrorResponse(final VolleyError error) {
	        		error.printStackTrace();
		        	// On network or timeout failure the screen still closes unless the user has
		        	// left it already, and hasimg stays true, so the picked image survives for a
		        	// later share.
		        	if (!isAdded()) return;
		        	getActivity().getSupportFragmentManager().popBackStack();
		        	MainActivity.UI_STATE = Utils.VAR_STATE_MAIN_FRAG;
		        }
	        }) {
	        @Override
		    protected Map<String, String> getParams() {
		    	Map<String, String>  params = new HashMap<String, String>();  
		    	params.put("imgdata", imgobj.toString());
		    	
		    	return params;
		    }
		};
		
		// A 10000 ms timeout with 0 retries: a slow upload fails once after ten seconds instead of
		// being sent again, so each tap posts the image at most once.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000, 
				0, 
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(jsonRequest);
    }
	
	/**
	 * Asks any app that serves images for one; because startActivityForResult is called on the
	 * fragment, the pick arrives in this fragment's onActivityResult under PICK_IMAGE.
	 */
	private void doGetImage() {
        Intent intent = new Intent();
        // Show only images, no videos or anything else
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Always show the chooser (if there are multiple options available)
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
    }
	
	private void doCaptureImage() {
		// Started without a request code, so onActivityResult is not involved in this path;
		// doCapture is the static entry that accepts a captured bitmap.
		Intent intent = new Intent(getActivity(), GarviRexCamera.class);
		// "2" is the type value passed to GarviRexCamera for this screen.
		intent.putExtra("type", "2");
		startActivity(intent);
    }
	
	/**
	 * Builds a title-less Dialog from util_alertdialog_cameragal with camera, gallery and done
	 * buttons. On release, camera and gallery first launch their activity and then dismiss the
	 * dialog; done only closes it.
	 */
	private void openSimpleDialog(Context context, String txt_title) {
		final Dialog builder = new Dialog(context);
		View dialog = mInflater.inflate(R.layout.util_alertdialog_cameragal, null);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		builder.setContentView(dialog);
		
		// set up views
		TextView title = (TextView) dialog.findViewById(R.id.cameragal_title);
		final RelativeLayout btn_cam = (RelativeLayout) dialog.findViewById(R.id.cameragal_cambtn);
		final RelativeLayout btn_gal = (RelativeLayout) dialog.findViewById(R.id.cameragal_galbtn);
		final TextView btn_done = (TextView) dialog.findViewById(R.id.cameragal_donebtn);
		
		// load variables
		title.setText(txt_title);
		
		// set up listeners
		btn_cam.setOnTouchListener(new OnTouchListener() {
			@Override
        	public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) 
	    		{
					case MotionEvent.ACTION_DOWN:
	    				{
	    					final Animation bounce = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
	    					MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
	    					bounce.setInterpolator(interpolator);
	    					btn_cam.startAnimation(bounce);
	    					
						    break;
	    				}
	    			case MotionEvent.ACTION_UP:
	    				{
	    					doCaptureImage();
	    					builder.dismiss();
	    						
	    					break;
	    				}
	    		}
				
				return true;
			}
		});
		
		btn_gal.setOnTouchListener(new OnTouchListener() {
			@Override
        	public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) 
	    		{
					case MotionEvent.ACTION_DOWN:
	    				{
	    					final Animation bounce = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
	    					MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
	    					bounce.setInterpolator(interpolator);
	    					btn_gal.startAnimation(bounce);
	    					
						    break;
	    				}
	    			case MotionEvent.ACTION_UP:
	    				{
	    					doGetImage();
	    					builder.dismiss();
	    						
	    					break;
	    				}
	    		}
				
				return true;
			}
		});
		
		// The dialog's done button starts light gray and swaps between pressed and unpressed
		// drawables; CANCEL, sent when the gesture is taken away, restores the unpressed look
		// without dismissing.
		btn_done.setBackgroundColor(getActivity().getResources().getColor(R.color.light_gray));
		btn_done.setOnTouchListener(new OnTouchListener() {
			@Override
        	public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) 
	    		{
					case MotionEvent.ACTION_DOWN:
	    				{
	    					btn_done.setBackgroundResource(R.drawable.st_dialog_button_center_clicked);
	    					
						    break;
	    				}
	    			case MotionEvent.ACTION_UP:
	    				{
	    					btn_done.setBackgroundResource(R.drawable.st_dialog_button_center_unclicked);
	    					builder.dismiss();
	    					
	    					break;
	    				}
	    			case MotionEvent.ACTION_CANCEL:
	    				{
	    					btn_done.setBackgroundResource(R.drawable.st_dialog_button_center_unclicked);
	    					
	    					break;
	    				}
	    		}
				
				return true;
			}
		});
		
		// A transparent window background lets only the inflated layout's own shapes show instead
		// of the default dialog frame.
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		builder.show();
	    
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful gallery pick is handled; a cancelled chooser or another request code
		// leaves img, hasimg and the views untouched.
		if (requestCode == PICK_IMAGE) {
			if (resultCode == Activity.RESULT_OK) {
				// get the Uri for the picked image
				Uri uri = data.getData();
				try {
					Bitmap tmp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
					// Halves each side before storing, e.g. 4000x3000 becomes 2000x1500, a quarter
					// of the pixels to hold and later encode; filter false samples without
					// smoothing. The full-size decode is recycled at once since only the scaled
					// copy is kept.
					img = Bitmap.createScaledBitmap(tmp, tmp.getWidth()/2, tmp.getHeight()/2, false);
					tmp.recycle();
				} catch (IOException e) {
					e.printStackTrace();
					// A picture that cannot be read leaves the screen as it was.
					return;
				}
				
				post_img.setImageBitmap(img);
				hasimg = true;
				
				// mark btn_done as enabled
				btn_done.setBackgroundColor(getActivity().getResources().getColor(R.color.light_red));
				
	        }
		}
	}
	
	/**
	 * Static entry that stores the given bitmap as the post image, shows it and enables done, the
	 * same end state as a gallery pick but without halving. It writes to the static views of the
	 * latest created view, so onCreateView must have run at least once; ctx only supplies
	 * resources for the colour.
	 */
	public static void doCapture(Context ctx, Bitmap bitmap) {
		img = bitmap;
		post_img.setImageBitmap(img);
		hasimg = true;
		
		// mark btn_done as enabled
		btn_done.setBackgroundColor(ctx.getResources().getColor(R.color.light_red));
	}
}
