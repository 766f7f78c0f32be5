/*
 * Shows one article passed in through the starting intent's extras: icon, title, description and
 * HTML content, plus a button that hands an audio or video enclosure to another app. The content
 * is first rendered with no image getter so the text appears at once. GetContent then renders it
 * again on a background thread with imgGetter, which downloads each inline image, and swaps the
 * result in on the UI thread with clickable links. The bundle b is shared by onCreate, the click
 * listeners and do_update, so it must be set before GetContent runs.
 */
package com.quasatra.thewoodwhisperer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

public class ArticleContent extends Activity {
	Bundle b = null;
	public TextView content;
	private Typeface reg;
	
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // UPDATED
                	content.setText((CharSequence) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
    
	/**
	 * Html.fromHtml calls this for each img tag; it blocks on the network, which is why do_update
	 * runs from GetContent's background thread. On failure it logs, posts a toast and returns the
	 * drawable as far as it got, null if decoding never completed.
	 */
	private Html.ImageGetter imgGetter = new Html.ImageGetter() {
	    public Drawable getDrawable(String source) {
	        Drawable drawable = null;
	        InputStream stream;
			try {
				stream = tww.OpenHttpConnection(source);
    	        drawable = Drawable.createFromStream(stream, "src");
    	        stream.close();
    	        // A Drawable starts with empty bounds and would draw at zero size; the intrinsic
    	        // size shows the image at its natural pixel dimensions.
    	        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
    	                drawable.getIntrinsicHeight());
	        } catch (Exception e) {
                // This runs in doInBackground, so the toast is shown from the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(tww.context, "Unable to get image: " + source, Toast.LENGTH_SHORT).show();
                    }
                });
                Log.i("TWW_ARTICLECONTENT_IMGGETTER", "************* Unable to get image: "+source);
			}
	        return drawable;
	    }
	};
	
	@Override
    public void onCreate(Bundle main_data) {
        super.onCreate(main_data);
        setContentView(R.layout.article_content);
        
        ImageView icon = (ImageView) findViewById(R.id.listing_icon);
        TextView title = (TextView) findViewById(R.id.Title);
        TextView description = (TextView) findViewById(R.id.Description);
        content = (TextView) findViewById(R.id.Content);
        
        Button btnMedia = (Button) findViewById(R.id.btnMedia);
        btnMedia.setVisibility(View.GONE);
        
        Intent startingIntent = getIntent();
        
        reg = Typeface.createFromAsset(getAssets(), "fonts/vollkorn-regular.ttf");
        
        title.setTypeface(reg);
        description.setTypeface(reg);
        content.setTypeface(reg);
        content.setTextSize(TypedValue.COMPLEX_UNIT_PT, tww.settings.fontSizeArticles);
                
        // Make sure we got the starting intent to load all the data
        if(startingIntent != null){
        	b = startingIntent.getExtras();
        
        	// Set everything
        	Bitmap bm = (Bitmap)b.get("icon"); 
        	icon.setImageBitmap(bm);
        	title.setText(b.getString("title"));
        	description.setText(b.getString("description"));
        
        	// First pass with a null image getter, so no image is fetched on the UI thread;
        	// GetContent replaces this text once the images are loaded.
        	Spanned _content = Html.fromHtml(b.getString("content"), null, null);
        	content.setText(_content);
        	
        	// Only an enclosure value of exactly 1 shows the media button; a missing key defaults
        	// to 0 and keeps it hidden.
        	Integer enclosure = b.getInt("enclosure", 0);
        	if (enclosure == 1) {
        		btnMedia.setVisibility(View.VISIBLE);
        		// A MIME type containing "video" selects the video URL and every other type is
        		// treated as audio; the type extra must be present here, or contains throws.
        		if(b.getString("type").contains("video")){
        			btnMedia.setText("Play Video");
        			btnMedia.setOnClickListener(new View.OnClickListener() {
			            public void onClick(View v) {
			            	Intent intent = new Intent();
			            	intent.setAction(Intent.ACTION_VIEW);
			            	String url = b.getString("video");
        		    		String type = b.getString("type");
        		    		// Giving both the URI and the MIME type lets the system pick an
        		    		// installed player for that media type; if none handles it, the toast
        		    		// below is shown.
        		    		intent.setDataAndType(Uri.parse(url), type);
    		    			try {
    		    				startActivity(intent);
    		    			} catch (ActivityNotFoundException e) {
    		    				Toast.makeText(tww.context, "Unable to start Video application", Toast.LENGTH_SHORT).show();
    		    			}
			                
			            }
			        });
        		}
        		else{
        			btnMedia.setText("Play Audio");
        			btnMedia.setOnClickListener(new View.OnClickListener() {
			            public void onClick(View v) {
			            	Intent intent = new Intent();
			            	intent.setAction(Intent.ACTION_VIEW);
			            	String url = b.getString("audio");
        		    		String type = b.getString("type");
        		    		intent.setDataAndType(Uri.parse(url), type);
    		    			try {
    		    				startActivity(intent);
    		    			} catch (ActivityNotFoundException e) {
    		    				Toast.makeText(tww.context, "Unable to start Audio application", Toast.LENGTH_SHORT).show();
    		    			}
			            }
			        });
        		}
        		
        	}
        }
        
        // Starts the second, image-loading render after all views are set up, so the text shown
        // above is replaced when the downloads finish.
        new GetContent().execute();
    }
    
    public Spanned do_update(){
    	Spanned _content = Html.fromHtml(b.getString("content"), imgGetter, null);
    	
    	return _content;
    }
    
    /**
     * do_update runs in doInBackground because image fetching blocks, and the TextView is touched
     * only in onPostExecute, which runs on the UI thread; _content carries the result between
     * them.
     */
    private class GetContent extends AsyncTask<Void, Void, Void> {
    	private Spanned _content;
    	
        @Override
        protected void onPreExecute() {
        }

		@Override
		protected Void doInBackground(Void... v) {
			_content = do_update();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v){
			// Now, update the UI with the content from the HTML
			content.setText(_content);
			// Also, we'll make the links clickable
			content.setMovementMethod(LinkMovementMethod.getInstance());
		}
    }
}
