/*
 * Shows the stored feeds in a sliding drawer and the selected feed's articles in a list under a
 * header that gives the feed title and the time it was last checked. State lives in static fields
 * (feeds, articles, feedId, refresh, the database and the settings), which onCreate, the click
 * listeners and both background tasks share. Loading goes through getArticles. It reads the
 * database for feedId, then either starts getImages, when local articles exist and refresh is
 * false, or starts getRSSArticles, which fetches the feed in the background, reloads from the
 * database and then starts getImages. getImages fills each article's bitmap from a per-feed cache
 * directory or by downloading it through OpenHttpConnection, and asks the list to redraw after
 * each article.
 */
package com.quasatra.thewoodwhisperer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class tww extends Activity
{
	public String ns = Context.NOTIFICATION_SERVICE; //notification service name
	public static Context context = null;
    
    public static List<Feed> feeds;
    public static List<Article> articles;
    public static ListView lvArticles;
    public static ListView feedListView;
    public static SlidingDrawer feedDrawer;
    
    public static Bitmap default_img = null;
    /**
     * Id of the feed whose articles are shown; onCreate starts with feed 1, the feed list click
     * changes it, and getArticles and both tasks read it.
     */
    public static Integer feedId = 1;
    public static ProgressBar pbLoading;
    public static DB feedDB;
    public static Settings settings;
    /**
     * Set by comparing the time since a feed's lastupdate with settings.updateFreq; getArticles
     * reads it to choose between fetching remotely and showing the local list.
     */
    public static Boolean refresh = false;
    public TextView lastChecked;
    
    public static Typeface reg;
    public static Typeface bold;
    public static AudioController ac = null;
    
    public ArticleAdapter article_data;
    public FeedAdapter feed_data;
    
    NotificationManager mNotificationManager;
	Resources res;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout);
        context = this.getBaseContext();
   
        reg  = Typeface.createFromAsset(context.getAssets(),"fonts/vollkorn-regular.ttf");
        bold = Typeface.createFromAsset(context.getAssets(),"fonts/vollkorn-bold.ttf");
   
        res  = this.getResources();
        settings = new Settings(); // initialize settings object prior to reading from prefs
        
        // The database is static, so it is created once and reused when the activity is created
        // again in the same process.
        if (feedDB == null)
        {
        	feedDB = new DB(context);
        }
       
        settings.readSettings();

        pbLoading = (ProgressBar)findViewById(R.id.pbLoading); //get handle to progress bar
        pbLoading.setVisibility(View.GONE);
        
        feedDrawer = (SlidingDrawer)findViewById(R.id.feedsList); 
        
        // Both header views are built in code and placed in feed_header, which becomes the first
        // row of lvArticles, so every article sits one position below its index in the adapter
        // list.
        final TextView selectedFeed = new TextView(context);
        lastChecked = new TextView(context);
        TextView categories = (TextView)findViewById(R.id.tvcategories);
        categories.setTypeface(reg);
        
        feedListView = (ListView)findViewById(R.id.feedListView);

        /* DISPLAYING ARTICLES */
        lvArticles = (ListView)findViewById(R.id.lvItems);
        LinearLayout feed_header = new LinearLayout(context);
        
        feed_header.setOrientation(LinearLayout.VERTICAL);
        feed_header.setBackgroundColor(0xFFEAC793);

        selectedFeed.setTextAppearance(context, R.style.TWWStyle_dark);
        selectedFeed.setTypeface(bold);
        selectedFeed.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        
        lastChecked.setTextAppearance(context, R.style.TWWStyle_dark);
        lastChecked.setTypeface(reg);
        lastChecked.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
          
        // The header is added before lvArticles.setAdapter runs further down, which ListView
        // requires on older platform versions.
        lvArticles.addHeaderView(feed_header);
        feed_header.addView(selectedFeed);
        feed_header.addView(lastChecked);
     
        final TableRow titlebar = (TableRow)findViewById(R.id.TableRow01);
        // Fills the static feeds list and feed_data; the loop below iterates feeds, so this call
        // must come first.
        getFeeds(context, feedListView);
        feedListView.setAdapter(feed_data); //set feed list

        //  Get last article update time 
        //	get articles from remote source only if > delta
        for (Feed feed : feeds)
        {
        	// Only the feed matching feedId sets the header and refresh; if none matches, refresh
        	// keeps whatever value it already held.
        	if (feed.feedId != feedId) continue;
	        selectedFeed.setText(feed.title);
	
	        // The quoted text is a literal, h:mmaa gives a 12-hour time with an AM/PM marker, and
	        // lastupdate is read as epoch milliseconds.
	        CharSequence timestamp = DateFormat.format("'Last checked: 'yyyy-MM-dd h:mmaa", feed.lastupdate);
	        lastChecked.setText(timestamp);
	  
	        long ts = System.currentTimeMillis(); //current timestamp (UTC)
	        long time_diff = ts - feed.lastupdate; //difference between last update and current time
	        // Both sides are in milliseconds: with updateFreq at 3600000 and a last update two
	        // hours ago, time_diff is 7200000, so refresh becomes true.
	        if (time_diff >= settings.updateFreq) //if update frequency past, get new articles
	        	refresh = true;
	        else
	        	refresh = false;
	        	
	        break;
        }
        
        // Uses the refresh value just computed to decide whether getRSSArticles or getImages
        // starts.
        getArticles(context,lvArticles); //get articles from database
        lvArticles.setAdapter(article_data); //articles for list view
  
        // Starts an image pass in addition to any that getArticles or getRSSArticles starts.
        new getImages().execute(0); //update thumbnails
       
        //--------------- ARTICLE ITEM SELECTED ---------------//
        lvArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
          public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
          {
        	// position 0 is the feed header, not an article
        	if (position < 1) return;
        	  //Create new intent to view article in ArticleContent activity
        	Article article = article_data.list.get(position-1);
            // The article was taken at position-1 to skip the header row; its text fields and
            // cached bitmap go to ArticleContent as extras.
            Intent artCont = new Intent(context,ArticleContent.class);
            
            artCont.putExtra("title",article.title); //exract title and full text
            artCont.putExtra("description",article.description);
            artCont.putExtra("content",article.content);
            artCont.putExtra("icon",article.image);
            
            // Enclosure extras are added only when enclosure is 1, and the media extra is picked
            // by a substring of the MIME type, so "audio/mpeg" sends audio and "video/mp4" sends
            // video.
            if(article.enclosure == 1)
            {
            	artCont.putExtra("enclosure",article.enclosure);
            	artCont.putExtra("type",article.type);
            	if(article.type.contains("audio"))
            	{
            		artCont.putExtra("audio",article.audio);
            	}	
            	else if(article.type.contains("video"))
            	{
            		artCont.putExtra("video",article.video);
            	}
            }
            startActivity(artCont);
          }
        });
        
        //--------------- FEED ITEM SELECTED ---------------//
        feedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
          public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
          {
        	feedDrawer.close();
            // feedId must be updated before getArticles runs, because getArticles reads the static
            // field rather than a parameter.
            feedId = feed_data.list.get(position).feedId;
            selectedFeed.setText(feed_data.list.get(position).title);
            
            long ts = System.currentTimeMillis(); //Get current timestamp (UTC time)
        	long time_diff = ts - feed_data.list.get(position).lastupdate; //Get time from last update
        	if (time_diff >= settings.updateFreq){
	        	refresh = true; //If update frequency has passed, get new articles from remote source
	        }
	        else{
	        	refresh = false; //If local articles are fresh, just load the local list
	        }
	        //-------------------------------------------------- 
	        CharSequence timestamp = DateFormat.format("'Last checked: 'yyyy-MM-dd h:mmaa", feed_data.list.get(position).lastupdate);
	        lastChecked.setText(timestamp);
	        // getArticles builds a new adapter and may start a task; the next line attaches that
	        // adapter to the list.
	        getArticles(context, lvArticles);
	        lvArticles.setAdapter(article_data);
          }
        });
        
        /* ON TITLEBAR CLICKED */
        titlebar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) 
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.workshop.example")); 
				startActivity(browserIntent); 
			}
        });
       
        Drawable icon = res.getDrawable(R.drawable.menu_logo);
        // The cast holds only while menu_logo resolves to a bitmap drawable.
        default_img = ((BitmapDrawable)icon).getBitmap();
    }
    
    @Override
	public void onPause() {
		super.onPause();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }
     
    //-----------------------------------
    // handle application menu selection
    //-----------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Stays true for the four items handled here; any other item is passed to the superclass.
        boolean eventConsumed = true;
        switch(item.getItemId())
        {
	        case R.id.mnuRefresh: 
	        	// Forcing refresh and starting the task directly skips getArticles' freshness
	        	// check, so a refresh always goes to the remote feed.
	        	refresh= true;
	        	new getRSSArticles().execute(feedId);
	        	break;
	        case R.id.mnuSettings: //Menu option: Settings
	        	showSettings();
	        	break;
	        case R.id.mnuAbout: //Menu option: about
	            showAbout();
	        	break;
	        case R.id.mnuQuit: //Menu option: quit
	        	finish();
	        	break;      	
	        default: eventConsumed = super.onOptionsItemSelected(item);	
        }
        return eventConsumed;
    }
    
    /*
	 * Handle menu item selected: About
	 */
	public void showAbout()
	{
		// The dialog is built on the window's context rather than the stored base context, because
		// AlertDialog needs a context tied to an activity window.
		Context ctx = this.getWindow().getContext();
		AlertDialog.Builder aboutDialog = new AlertDialog.Builder(ctx);
		// With cancelling disabled, the back key does not close the dialog; only the Close button
		// does.
		aboutDialog.setCancelable(false);
		aboutDialog.setIcon(R.drawable.icon_about);
		aboutDialog.setTitle("About Example Workshop Android");
		TextView message = new TextView(ctx);
		String msg = "Example Workshop for Android.\n\n" +
					 "Developed by Example Software\n\n" +
					 "Support: support@workshop.example\n\n" +
					 "http://www.workshop.example";
		SpannableString msg_txt = new SpannableString(msg);
		// Linkify turns the web address and email address into spans, and the movement method set
		// below is what makes taps on them follow the links.
		Linkify.addLinks(msg_txt, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		message.setText(msg_txt);
		message.setMovementMethod(LinkMovementMethod.getInstance());
		aboutDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	               dialog.dismiss();
	           }
	        });
		message.setBackgroundColor(Color.TRANSPARENT);
		aboutDialog.setView(message);
		aboutDialog.create().show();
	}
    
	/**
	 * Show settings activity to user
	 */
    public void showSettings()
    {
    	Intent intent = new Intent(context, SettingsScreen.class);
    	startActivity(intent);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
      super.onConfigurationChanged(newConfig);
    }
 
    /**
     * Open a connection to a URL a return the input stream
     * @param urlString
     * @return InputStream
     * @throws IOException
     */
    public static InputStream OpenHttpConnection(String urlString) 
			throws IOException
	{
		// Returns null whenever the server answers with anything other than 200 or connecting
		// fails, so callers must expect a null stream.
		InputStream in = null;
		int response = -1;
		// URL creation and openConnection sit outside the try, so a malformed address or a failure
		// to open propagates to the caller as an IOException instead of being toasted.
		URL url = new URL(urlString);
		URLConnection conn = url.openConnection();
		             		 
		try
		{
			// A URL that is not HTTP fails this cast, and the catch below handles it like a
			// connection error.
			HttpURLConnection httpConn = (HttpURLConnection)conn;
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			response = httpConn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK)
			{
				in = httpConn.getInputStream();
			}                                 
		}
		catch (Exception ex)
		{
			// Callers run in background tasks, so the toast is shown from the UI thread.
			final String error = "Unable to connect to URL: " +  urlString + " ERROR: " + ex.toString();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				}
			});
			Log.i("TWW_OPENHTTP","********* " + error);
		}
		return in;     
	}
    
    /** 
     * Populate feed items from database
     * @param ctx
     * @param view
     */
    public void getFeeds(Context ctx, ListView view)
    { 
    	// Replaces the static feeds list with the database rows and wraps them in a new adapter;
    	// the caller attaches it to the list.
    	feeds = feedDB.getFeeds();
    	feed_data = new FeedAdapter(ctx, R.layout.row,feeds);
    }
    
    /**
     * Populate article items from database
     * @param ctx
     * @param view
     */
    public void getArticles(Context ctx, ListView view)
    {		
    	pbLoading.setVisibility(View.VISIBLE);
	    // The read runs on the calling thread, so the progress bar shown and hidden around it does
	    // not stay visible.
	    articles = feedDB.getArticles(feedId);
	    article_data = new ArticleAdapter(ctx, R.layout.row,articles);
	    pbLoading.setVisibility(View.GONE);
	    
	    // An empty local list always fetches remotely: zero articles with refresh false still
	    // starts getRSSArticles.
	    if( (articles.size() >= 1) && !refresh )
	    	new getImages().execute(0);
	    else
	    	new getRSSArticles().execute(feedId);
    }
    
    /**
     * Fetches one feed in the background and then refreshes the visible list on the UI thread.
     */
    private class getRSSArticles extends AsyncTask<Integer,Void,Integer> 
    {
	    	
	    @Override
		protected void onPreExecute()
	    {
		    pbLoading.setVisibility(View.VISIBLE);
		    pbLoading.bringToFront();
		    Toast.makeText(context, "Checking for new articles..", Toast.LENGTH_SHORT).show();
		}
		    	
		@Override
	    protected void onPostExecute(Integer result)
	    {
		    pbLoading.setVisibility(View.GONE);
		    // Articles are read again from the database after the fetch, and a fresh adapter
		    // replaces the old one.
		    articles = feedDB.getArticles(feedId);
		    article_data = new ArticleAdapter(context, R.layout.row,articles);
		    lvArticles.setAdapter(article_data);
		    
		    for (Feed feed : feeds)
		    {
		    	// refresh is recomputed from the matching feed's lastupdate so that later
		    	// getArticles calls use the value current after the fetch.
		    	if (feed.feedId != feedId) continue;
		        CharSequence timestamp = DateFormat.format("'Last checked: 'yyyy-MM-dd h:mmaa", feed.lastupdate);
		        lastChecked.setText(timestamp);
		  
		        long ts = System.currentTimeMillis(); //current timestamp (UTC)
		        long time_diff = ts - feed.lastupdate; //difference between last update and current time
		        if (time_diff >= settings.updateFreq) //if update frequency past, get new articles
		        	refresh = true;
		        else
		        	refresh = false;
		        	
		        break;
		    }
		    
		    new getImages().execute(0);
	    }
		    
	    @Override
	    protected Integer doInBackground(Integer... params)
	    {
	    	// Runs off the UI thread and looks up the feed by id in the adapter's list; it returns
	    	// 0 whether or not a feed matched.
	    	for (Feed temp_feed : feed_data.list)
	    	{
		      if(temp_feed.feedId == params[0])
		      {		
			      // fetch articles from the remote feed
			      temp_feed.getRSSArticles();
		    	  return 0;			  
		      }
	    	}
	    	return 0;  
	    }   	
    }
    
    /**
     * Fills in article bitmaps one article at a time, from disk when cached and otherwise from the
     * network.
     */
    private class getImages extends AsyncTask<Integer,Integer,Integer>
	{
		@Override
		protected void onPreExecute() {
			//START ANIMATION
			pbLoading.setVisibility(View.VISIBLE);
			Toast.makeText(context, "Loading images..", Toast.LENGTH_SHORT).show();	
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			pbLoading.setVisibility(View.GONE);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread, so rows can redraw with each newly loaded bitmap while the
			// background loop continues.
			article_data.notifyDataSetChanged();
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {	
			for(Article article : articles)
	     	{
				String img_url = article.image_url;
				// Articles with an empty image address are skipped but still trigger the progress
				// update below.
				int len = img_url.length();
				if (len > 0)
				{		 			
		           /* Get image file */
			       try
		           {
			    	   // Keeps the text after the last slash, so "a/b/pic.jpg" gives "pic.jpg"; an
			    	   // address with no slash gives lastIndexOf -1, plus one is 0, and the whole
			    	   // string is used.
			    	   String img_filename = img_url.substring(img_url.lastIndexOf("/")+1, img_url.length());
			    	   String dir = String.valueOf(article.feedId);
					  
					   // Each feed gets its own private directory named after its id, so files
					   // with the same name from different feeds do not collide.
					   File img_file = new File(context.getDir(dir,Context.MODE_PRIVATE),img_filename);
			    	   if(img_file.exists())
					   {
				         	// A cached file is decoded straight from disk and no network request
				         	// is made.
				         	article.image = BitmapFactory.decodeFile(img_file.getPath());
					   }
					   else
					   {		     
			     		   // If the server does not answer 200 the stream is null, and the calls
			     		   // that follow throw into the catch below, leaving article.image
			     		   // unchanged.
			     		   InputStream stream = tww.OpenHttpConnection(img_url); //Get stream
			     		   Drawable drawable = Drawable.createFromStream(stream,"src");
			     		   stream.close();
			     		   drawable.setBounds(0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			     		   // The cast holds only when the stream decoded to a bitmap drawable; any
			     		   // other kind throws into the catch.
			     		   Bitmap image = ((BitmapDrawable) drawable).getBitmap(); //Create bitmap
			     		   article.image = image; //Set the image for the article
				           // The output file is created only once the image is decoded, so a failed
				           // download leaves no file behind.
				           FileOutputStream fos = new FileOutputStream(img_file);
				           // Every image is saved as JPEG at full quality under its original name,
				           // so a "pic.png" file holds JPEG data; BitmapFactory still decodes it
				           // because it reads the content, not the name.
				           if (!image.compress(Bitmap.CompressFormat.JPEG, 100, fos))
				           {
				        	   Log.e("TWW_GETIMAGES","Unable to save image " + img_filename + " - " + article.image_url);
				           }
				           
				           fos.flush();
				           fos.close();
				       }				          
		           }   
		          	catch(Exception ex){
			      		Log.i("TWW_GETIMAGES", "******** Unable to save image " + img_url + "ERROR: " + ex.toString());
		          	}     
		       }
		       // Publishing after every article, downloaded or not, makes onProgressUpdate refresh
		       // the list once per article.
		       publishProgress(0);
	     	}				
		    return 0;
		}
	}
}
