/*
 * Binds Feed objects to rows of R.layout.row, the same row layout the article list uses. Both
 * fonts are loaded from assets once, in the constructor. getView reuses recycled rows through a
 * FeedViewHolder in the view's tag and applies fonts and the listing font size only when a row is
 * first inflated. Every row shows its feed's title and description next to one shared bitmap, bm.
 */
package com.quasatra.thewoodwhisperer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class FeedAdapter extends ArrayAdapter<Feed> {
	List<Feed> list = null;
	private Typeface reg; // Regular font
    private Typeface bold; // Bold font
    private Feed feed;
    /**
     * Shared by every row; the first row that is filled sets it to tww.default_img if nothing has
     * set it before.
     */
    Bitmap bm;
    
	public FeedAdapter(Context context, int textViewResourceId, List<Feed> _list) 
    {
        super(context, textViewResourceId, _list);
        list = _list;
        
        // Create the font Typeface
        reg = Typeface.createFromAsset(context.getAssets(), "fonts/vollkorn-regular.ttf");
        bold = Typeface.createFromAsset(context.getAssets(), "fonts/vollkorn-bold.ttf");
    }
    
    @Override
	 public View getView(int position, View convertView, ViewGroup parent) 
    {   
    	Context context = this.getContext();
    	LayoutInflater mInflater = LayoutInflater.from(context);
        FeedViewHolder holder;
        
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.row, parent, false);
            
            holder = new FeedViewHolder();
            
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.Title);
            // The size is in points from the shared settings; rows recycled later keep the size
            // they were inflated with.
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PT, tww.settings.fontSizeListings);
            holder.description = (TextView) convertView.findViewById(R.id.Description);
            
            holder.title.setTypeface(bold);
            
            holder.description.setTypeface(reg);
            holder.description.setTextSize(TypedValue.COMPLEX_UNIT_PT, tww.settings.fontSizeListings);
             
            convertView.setTag(holder);
        }
        else{
            holder = (FeedViewHolder) convertView.getTag();
        }
         
        // If no list was passed in but a single feed is set,
        // load the list of feeds from the DB
        if (list == null && feed != null)
        	list = tww.feedDB.getFeeds();
        
        // With a null list nothing is filled, so a recycled row keeps the text and image it showed
        // before.
        if (list != null){
        	Feed item = list.get(position);
        	
        	String _title = item.title;
        	String _description = item.description;
        	
        	holder.title.setText(_title);
        	holder.description.setText(_description);
        	
        	if (bm == null){
        		bm = tww.default_img;
        	}
        	
        	holder.icon.setImageBitmap(bm);
        }
        
        return convertView;
    }
}
