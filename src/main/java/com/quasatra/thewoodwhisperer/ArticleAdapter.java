/*
 * Binds a list of Article objects to rows of R.layout.row for a list view. getView reuses recycled
 * row views through an ArticleViewHolder kept in the view's tag, so inflation and findViewById
 * lookups happen only for new rows. On every call it fills the title, description, image and a
 * shortened publication date from the item at that position.
 */
package com.quasatra.thewoodwhisperer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ArticleAdapter extends ArrayAdapter<Article> {
	List<Article> list = null;
	 
    public ArticleAdapter(Context context, int textViewResourceId, List<Article> _list) 
    {
        super(context, textViewResourceId, _list);
        list = _list;        
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	Context context = this.getContext();
    	LayoutInflater mInflater = LayoutInflater.from(context);
        ArticleViewHolder holder;
        
        // Fonts and the listing font size from tww settings are applied only here, when a row is
        // inflated, so rows recycled later keep the size they were created with.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.row, parent, false);
            
            holder = new ArticleViewHolder();
          
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.Title);
            holder.description = (TextView) convertView.findViewById(R.id.Description);
            holder.pubDate = (TextView) convertView.findViewById(R.id.pubDate);
            holder.pubDate.setVisibility(View.VISIBLE);
            holder.title.setTypeface(tww.bold);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PT, tww.settings.fontSizeListings);
            
            holder.description.setTypeface(tww.reg);
            holder.description.setTextSize(TypedValue.COMPLEX_UNIT_PT, tww.settings.fontSizeListings);
            
            convertView.setTag(holder);
        }
        else{
            holder = (ArticleViewHolder) convertView.getTag();
        }
        
        Article item = list.get(position);

        String _title = item.title;
        String _description = item.description;
        // Keeps the text before the first 'T', so an ISO-style timestamp shows only its date part;
        // pubdate must contain a 'T', since indexOf otherwise returns -1 and substring throws.
        String _pubDate = item.pubdate.substring(0, item.pubdate.indexOf("T"));
        
        Bitmap bm = item.image;
        
        holder.title.setText(_title);
        holder.description.setText(_description);
        holder.icon.setImageBitmap(bm);
        holder.pubDate.setText(_pubDate);
        
        return convertView;
    }
}
