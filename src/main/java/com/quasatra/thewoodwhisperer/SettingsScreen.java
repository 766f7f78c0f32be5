/*
 * Settings screen that edits the shared tww.settings object in place. onCreate inflates the
 * layout, sets typefaces, wires the buttons and gives each spinner a listener that writes its
 * chosen value straight into tww.settings. Each spinner is then filled and preselected from the
 * current settings. Save persists the values through writeSettings and closes the screen; without
 * it, changes made here stay only in memory. The two clear buttons delete cached image
 * directories, named by feed id, for every feed or for the current one.
 */
package com.quasatra.thewoodwhisperer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class SettingsScreen extends Activity {
	private TextView _title;
	private TextView _fontListingsText;
	private TextView _fontArticlesText;
	private TextView _refreshFreqText;
	private TextView _ClearImages;
	private Button _btnSave;
	private Button _btnClearAllImages;
	private Button _btnClearCurrentImages;
	private SpinnerAdapter ListingsAdapter;
	private SpinnerAdapter ArticleFontAdapter;
	private SpinnerAdapter refreshAdapter;
	
	private Spinner spFontListings;
	private Spinner spFontArticles;
	private Spinner sprefreshFreq;
	
	/**
	 * Entries go through Integer.parseInt when chosen, so each must be a plain number.
	 */
	private String[] articlefontsizes = {"6", "7", "8", "9", "10", "11", "12"};
	private String[] listingfontsizes = {"6", "7", "8", "9"};
	/**
	 * Matched by index with refreshVals below, so both arrays must keep the same order and length.
	 */
	private String[] refreshOptions = {"1 hour", "2 hours", "6 hours", "12 hours", "1 day", "2 days", "5 days", "Always"};
	/**
	 * Milliseconds, for example 21600000 = 6 × 3600000 for "6 hours"; "Always" maps to 1 ms.
	 */
	private Integer[] refreshVals = {3600000, 7200000, 21600000, 43200000, 86400000, 172800000, 432000000, 1};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings_layout);
		
        _title = (TextView) findViewById(R.id.settingsTitle);
		_fontListingsText = (TextView) findViewById(R.id.textFontSizeListings);
		_fontArticlesText = (TextView) findViewById(R.id.textFontSizeArticles);
		_refreshFreqText = (TextView) findViewById(R.id.textUpdateFreq);
		_btnSave = (Button) findViewById(R.id.btnSaveSettings);
        _btnClearAllImages = (Button) findViewById(R.id.btnClearAll);
        _btnClearCurrentImages = (Button) findViewById(R.id.btnClearCurrent);
        _ClearImages = (TextView) findViewById(R.id.textClearImageCache);

        _title.setTypeface(tww.bold);
		_fontListingsText.setTypeface(tww.reg);
		_fontArticlesText.setTypeface(tww.reg);
		_refreshFreqText.setTypeface(tww.reg);
		_btnSave.setTypeface(tww.reg);
        _ClearImages.setTypeface(tww.reg);
        _btnClearAllImages.setTypeface(tww.reg);
        _btnClearCurrentImages.setTypeface(tww.reg);
		// The spinner listeners have already put the values into tww.settings; this only persists
		// them.
		_btnSave.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				tww.settings.writeSettings();
				finish();
			}
		});
		
        _btnClearAllImages.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // null selects the branch that clears every feed's directory.
                clearImages(null);
            }
        });

        _btnClearCurrentImages.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Any non-null value selects the single-feed branch, which then reads tww.feedId
                // itself.
                clearImages(tww.feedId);
            }
        });
		
		spFontListings = (Spinner) findViewById(R.id.spinnerfontSizeListings);
		spFontListings.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View v, int position,
					long id) {
				// Position indexes the same array that fills this spinner's adapter, so the two
				// stay in step.
				tww.settings.fontSizeListings = Integer.parseInt(listingfontsizes[position]);
			}
    		public void onNothingSelected(AdapterView<?> parent) {
    		}
		});
		spFontArticles = (Spinner) findViewById(R.id.spinnerFontSizeArticles);
		spFontArticles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View v, int position,
					long id) {
				tww.settings.fontSizeArticles = Integer.parseInt(articlefontsizes[position]);
			}
    		public void onNothingSelected(AdapterView<?> parent) {
    		}
		});
		sprefreshFreq = (Spinner) findViewById(R.id.spinnerrefreshFreq);
		sprefreshFreq.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View v, int position,
					long id) {
				// Unboxed and widened into the long field.
				tww.settings.updateFreq = refreshVals[position];
			}
    		public void onNothingSelected(AdapterView<?> parent) {
    		}
		});
		
		ListingsAdapter = new FontAdapter(tww.context, listingfontsizes);
		spFontListings.setAdapter(ListingsAdapter);
		
		// Compares string forms, so a stored 7 matches "7" at index 1; a value missing from the
		// list selects nothing.
		for(int i=0;i<listingfontsizes.length;i++) {
			String val = String.valueOf(tww.settings.fontSizeListings);
			String fontsize = listingfontsizes[i];
			if(fontsize.contentEquals(val))
				spFontListings.setSelection(i);
		}
		
		ArticleFontAdapter = new FontAdapter(tww.context, articlefontsizes);
		spFontArticles.setAdapter(ArticleFontAdapter);
		for(int i=0;i<articlefontsizes.length;i++) {
			String val = String.valueOf(tww.settings.fontSizeArticles);
			if(articlefontsizes[i].contentEquals(val))
				spFontArticles.setSelection(i);
		}

		refreshAdapter = new FontAdapter(tww.context, refreshOptions);
		sprefreshFreq.setAdapter(refreshAdapter);
		
		// updateFreq is a long and val is unboxed for the compare; the default 3600000 selects
		// index 0, "1 hour".
		for(int i=0;i<refreshVals.length;i++) {
			Integer val = refreshVals[i];
			if(tww.settings.updateFreq == val)
				sprefreshFreq.setSelection(i);
		}
	}
	
	
	/* Class My Adapter */
	public class FontAdapter extends ArrayAdapter<String> implements SpinnerAdapter {
		
		/**
		 * simple_spinner_item draws the closed spinner and simple_spinner_dropdown_item draws the
		 * open list.
		 */
		public FontAdapter(Context ctx, String[] fonts){
			super(ctx, android.R.layout.simple_spinner_item,fonts);
			setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return super.getDropDownView(position, convertView, parent);
		}
	}

	public void clearImages(Integer feedId)
	{
	    if (feedId == null)
	    {
	        // Pop a toast
	        Toast.makeText(tww.context, "Clearing all images from cache.", Toast.LENGTH_SHORT).show();
	        boolean error = false;
	        
	        // Counts directories deleted; it is reported only when at least one deletion failed.
	        Integer dirs = 0;
	        // For each feed, delete the directory and all files inside
	        for (Feed _feed : tww.feeds)
	        {
	            String dir = String.valueOf(_feed.feedId);
	            // Context.getDir creates the directory if it is missing, so a feed with no cached
	            // images yields an empty directory that is then deleted and counted.
	            if (deleteDirectory(tww.context.getDir(dir, Context.MODE_PRIVATE)))
	            {
                    dirs++;
	            }
	            else
	            {
                    Toast.makeText(tww.context, "Unable to delete images for "+_feed.title, Toast.LENGTH_SHORT).show();
	                error = true;
	            }
	        }
	        
	        if (!error)
	            Toast.makeText(tww.context, "Deleted all cached images.", Toast.LENGTH_SHORT).show();
	        else
                Toast.makeText(tww.context, "Deleted images for "+dirs.toString()+" categories.", Toast.LENGTH_SHORT).show();

	    }
	    else
	    {
            // The directory comes from tww.feedId, not from the parameter, which only chooses this
            // branch.
            String dir = String.valueOf(tww.feedId);
            if (deleteDirectory(tww.context.getDir(dir, Context.MODE_PRIVATE)))
            {
                Toast.makeText(tww.context, "Images deleted for current category.", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(tww.context, "Unable to delete images for current category.", Toast.LENGTH_SHORT).show();
            }
	    }	    
	}
	
	/**
	 * Deletes the contents depth-first and then the path itself. The results of the inner
	 * deletions are ignored, so the returned value reports only whether the top path is gone. A
	 * missing path returns false, and a plain file is deleted directly.
	 */
	public static boolean deleteDirectory(File path) {
	    if( path.exists() && path.isDirectory() ) {
	        for(File file : path.listFiles()) {
	            // Recursively delete directories
	        	if(file.isDirectory())
	        		deleteDirectory(file);
	        	else
	        		file.delete();
	        }
	    }
	    return( path.delete() );
	}
}
