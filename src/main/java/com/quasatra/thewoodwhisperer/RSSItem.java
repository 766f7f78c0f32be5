/*
 * Holds one feed entry from parsing until it is stored. Two setters reshape their input:
 * setImageUrl pulls the first image source out of the encoded HTML, and setPubDate rewrites an
 * RFC-822-style date as year-month-dayTtime+zone. The title, description and content getters strip
 * HTML through Html.fromHtml, while getRawContent keeps the markup. Commit writes the item through
 * tww.feedDB, keyed by its GUID, and marks its feed as checked.
 */
package com.quasatra.thewoodwhisperer;

import android.text.Html;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RSSItem {

    // =========================================== 

    // Fields 

    private String _title = null; 

    private String _description = null; 
   
    private String _link = null; 
  
    private String _category = null;

    private String _pubdate = null;
    
    /**
     * Stays at this marker when the entry has no encoded element.
     */
    private String _content_encoded = "No_Other_Content";

    private String _image_url = "";

    private String _guid = null;

    private String _audio = null;
	private String _video = null;
    
    /**
     * 0 means no enclosure has been recorded; RSSHandler sets 1 once it takes one.
     */
    private Integer _enclosure = 0;

    private String _type = null;
    
    public int feedId;
    // =========================================== 
    // Constructors 
    RSSItem(int _feedId){
    	feedId = _feedId;
    }
    // =========================================== 
    // Getter & Setter 
    void setTitle(String title){ 
        this._title = title; 
    } 
 
    void setDescription(String description){ 
        this._description = description; 
    } 
  
    void setGUID(String guid){ 
        this._guid = guid; 
    } 

  
    void setContent(String content_encoded){ 
        this._content_encoded = content_encoded; 
    }

    /**
     * Takes the first <img src=...> URL; +10 skips the nine characters of <img src= plus the
     * opening quote. The value ends at the same quote, single or double; with no match the URL
     * is empty.
     */
    void setImageUrl(String content_encoded){
        String temp_str = content_encoded;
        if (temp_str.indexOf("<img src=") >= 0)
        { 	
            char quote = temp_str.charAt(temp_str.indexOf("<img src=") +9);
            temp_str = temp_str.substring(temp_str.indexOf("<img src=") +10);
            temp_str = temp_str.substring(0,temp_str.indexOf(quote)); //Index of closing quote
            this._image_url = temp_str; //(substring from '<img src=' to the closing quote)
        }
        else
            this._image_url = "";
    }

    void setAudio(String audio){
        this._audio = audio; 
    }

	void setVideo(String video){
        this._video = video; 
    }

    void setType(String type){
        this._type = type; 
    }

    void setEnclosure(Integer enclosure){
        this._enclosure = enclosure; 
    }
 
    void setLink(String link){ 
        this._link = link; 
    } 
 
    void setCategory(String category){ 
        this._category = category; 
    } 
 
    /**
     * Expects the shape "Day, DD Mon YYYY hh:mm:ss TZ", where "Day, " may be left out; fewer
     * space-separated tokens throws.
     */
    void setPubDate(String pubdate){
	    String[] dateString = pubdate.split(" ");
	    int offset = dateString[0].endsWith(",") ? 1 : 0; // tokens start one place earlier without the weekday
	    String year = dateString[offset+2];
	    String month = dateString[offset+1];
	    String day = dateString[offset];
	    String time = dateString[offset+3];
	    String tz = dateString[offset+4];
	    
	    // Fallback that keeps the month name if it cannot be parsed; the time zone is appended
	    // with no separator.
	    String fullDate = year + "-" + month + "-" + day + "T" + time + tz;
	    try {
	        // Worked example: "Tue, 03 Jun 2008 11:05:30 GMT" splits into seven tokens with offset
	        // 1, so "Jun" parses to a June date and Calendar.MONTH gives 5.
	        Date date = new SimpleDateFormat("MMM", Locale.ENGLISH).parse(month);
	        Calendar cal = Calendar.getInstance();
	        cal.setTime(date);
	        // Calendar months are zero-based, hence +1; June becomes 6, padded to "06", giving
	        // "2008-06-03T11:05:30GMT".
	        int m = cal.get(Calendar.MONTH)+1;
	        String monthnum = ""+m;
	        if (m < 10) monthnum = "0"+monthnum;	        
		    fullDate = year + "-" + monthnum + "-" + day + "T" + time + tz;
	    } catch (ParseException e) {
	      Log.i("TWW_RSSITEM", "Unable to parse date string: "+month);
	    }
        this._pubdate = fullDate; 
    }
    
 
    String getTitle(){ 
        // Html.fromHtml turns entities into characters and drops tags, giving plain text for
        // display.
        return Html.fromHtml(this._title).toString(); 
    } 
 
    String getDescription(){ 
        return Html.fromHtml(this._description).toString(); 
    } 
    
    String getGUID(){ 
        return this._guid; 
    } 
 
    String getContent(){ 
        return Html.fromHtml(this._content_encoded).toString(); 
    }

    /**
     * Returns the stored HTML unchanged, for callers that need the markup.
     */
    String getRawContent(){ 
        return this._content_encoded; 
    }

    String getImageUrl(){ 
        return this._image_url; 
    }

    String getAudio(){ 
        return this._audio; 
    }

    String getVideo() {
    	return this._video;
    }

    String getType(){ 
        return this._type; 
    }

    Integer getEnclosure(){
        return this._enclosure; 
    }
 
    String getLink(){ 
        return this._link; 
    } 
 
    String getCategory(){ 
        return this._category; 
    } 
 
    String getPubDate(){ 
        return this._pubdate; 
    } 

    /**
     * New GUIDs are inserted. A known GUID is replaced only while tww.refresh is set; otherwise
     * the stored copy is kept.
     */
    public void Commit() {
        // Store in database if new, or update if "Refresh" is enabled
        if (!tww.feedDB.checkArticle(_guid))
            tww.feedDB.insertArticle(feedId, _title, _description, _content_encoded, _enclosure, _type, _video, _audio, _link, _guid, _image_url, _pubdate);
        else
        {
            if (tww.refresh)
            {
                // Deleting before inserting leaves one row per GUID rather than a duplicate.
                tww.feedDB.deleteArticleByGUID(_guid);
                tww.feedDB.insertArticle(feedId, _title, _description, _content_encoded, _enclosure, _type, _video, _audio, _link, _guid, _image_url, _pubdate);
            }
        }
    
        // Runs on every commit, whether or not anything was written.
        tww.feedDB.updateFeedChecked(feedId);
    }
}
