/*
 * Keeps the app's local SQLite cache: a feeds table, an articles table and a settings table that
 * holds a single row. The nested helper creates the schema and seeds the default feeds the first
 * time the database file is made. The constructor opens the database for writing and keeps the
 * handle in db for every later call. Read methods turn cursor rows into Feed and Article objects
 * or copy settings into tww.settings. The constructor, getFeeds, checkArticle and getArticles
 * report errors with a toast through tww.context and a log line; the other methods have no handler
 * of their own.
 */
package com.quasatra.thewoodwhisperer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DB {

    private static final String DATABASE_NAME = "tww";
    /**
     * The seed rows and insertFeed leave lastupdate empty; only updateFeedChecked sets it, in
     * milliseconds since the epoch.
     */
    private static final String CREATE_TABLE_FEEDS = "create table feeds (feed_id integer primary key autoincrement, title text not null, description text not null, url text not null, lastupdate long);";
    /**
     * pubdate holds the text given to insertArticle, and getArticles orders by it, so text that
     * sorts lexically in time order, such as ISO-style timestamps, comes out newest first.
     */
    private static final String CREATE_TABLE_ARTICLES = "create table articles (article_id integer primary key autoincrement, feed_id int not null, title text, description text, enclosure integer, url text, guid text, content text, type text, image_url text, audio text, video text, pubdate datetime);";
    /**
     * The column is declared updatefreq and writeSettings writes updateFreq; they still match
     * because SQLite column names are case-insensitive.
     */
    private static final String CREATE_TABLE_SETTINGS = "create table settings (settings_id integer primary key autoincrement, fontSizeListings int not null, fontSizeArticles int not null, updatefreq long);";
    
    /**
     * onCreate runs only when the database file does not exist yet and onUpgrade does nothing, so
     * changes to the CREATE statements reach only fresh installs unless this version and onUpgrade
     * change together.
     */
    private static final int DATABASE_VERSION = 1;
    
    private static final String FEEDS_TABLE = "feeds";
    private static final String ARTICLES_TABLE = "articles";
    private static final String SETTINGS_TABLE = "settings";

    public class DictionaryOpenHelper extends SQLiteOpenHelper {

        DictionaryOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
        	db.execSQL(CREATE_TABLE_FEEDS);
        	db.execSQL(CREATE_TABLE_ARTICLES);
        	db.execSQL(CREATE_TABLE_SETTINGS);
        	
        	// Populate database with default feed data
        	ContentValues values = new ContentValues();
        	String[] ann = {"Announcements","Announcements from The Wood Whisperer","http://blog.example/category/announcements/feed"};
        	String[] vid = {"Videos","Videos from The Wood Whisperer","http://blog.example/category/video/feed"};
        	String[] view = {"Viewer Projects","Viewer Projects from The Wood Whisperer","http://blog.example/category/viewer-projects/feed"};
        	String[] art = {"Articles", "Articles from The Wood Whisperer","http://blog.example/category/articles/feed"};
        	String[] wtor = {"Wood Talk Online Radio","Wood Talk Online Radio - with Alex Carter, Jordan Blake and Sam Ellis","http://blog.example/category/woodtalkonline/feed"};
        	String[] tour = {"Shop Tours", "Shop Tours submitted by The Wood Whisperer viewers","http://blog.example/category/shop-tours/feed"};
        	String[] all = {"All Feeds", "All feeds from The Wood Whisperer","http://blog.example/feed"};
        	
        	List<String[]> feeds = new ArrayList<String[]>();
        	feeds.add(ann);
        	feeds.add(vid);
        	feeds.add(view);
        	feeds.add(art);
        	feeds.add(wtor);
        	feeds.add(tour);
        	feeds.add(all);
        	
        	// On the freshly created table, autoincrement assigns feed_id 1 to 7 in list order,
        	// and getFeeds returns the feeds in that order.
        	for(String[] temp: feeds){
        		values.put("title", temp[0]);
        		values.put("description",temp[1]);
        		values.put("url",temp[2]);
        		db.insert(FEEDS_TABLE, null, values);
        	}
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }   

    private DictionaryOpenHelper DBHelper;
    private SQLiteDatabase db;

    /**
     * getWritableDatabase creates the file and triggers the helper's onCreate on first use. The
     * query that follows only checks that the feeds table can be read, and its cursor is closed
     * unused. If opening fails, db is left null; close tolerates that, but the other methods use
     * db without a check.
     */
    public DB(Context ctx) {
    	try {
    		DBHelper = new DictionaryOpenHelper(ctx);
    		db = DBHelper.getWritableDatabase();
    		try{
    			Cursor c = db.query(FEEDS_TABLE, new String[] {"feed_id","title","url","lastupdate"}, null, null, null, null, "feed_id");
    			
    			// Finally, close the cursor
    			c.close();
    		} catch (SQLiteException e) {
    			Toast.makeText(tww.context, "Unable to get feeds list. ERROR: "+e.toString(), Toast.LENGTH_SHORT).show();
    			Log.i("TWW_DB", "********** Unable to get feeds from database. ERROR: "+e.toString());
    		}
    	} catch (SQLiteException e) {
        	Toast.makeText(tww.context, "Unable to open cache database. ERROR: "+e.toString(), Toast.LENGTH_SHORT).show();
        	Log.i("TWW_DB", "********** Unable to open cache database. ERROR: "+e.toString());
        	db = null;
        }
    }

    public void close() {
    	if (db != null)
    		db.close();
    	
    	// Nulling db makes a second close a no-op.
    	db = null;
    }
    
    public void open() {
    }
    
    // Insert a feed into the DB
    public boolean insertFeed(String title, String description, String url) {
    	ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("url", url);
        
        // insert returns the new row id, or -1 on error, and autoincrement ids start at 1, so a
        // result above 0 means the row was added.
        return (db.insert(FEEDS_TABLE, null, values) > 0);
    }
    
    // Delete a feed
    public boolean deleteFeed(Long feedId) {
    	
    	// The numeric id is appended directly into the where clause. The result is true when at
    	// least one row was deleted, and the feed's rows in articles stay in place.
    	return db.delete(FEEDS_TABLE, "feed_id="+feedId.toString(), null) > 0;
    }
    
    // Update Feed
    public boolean updateFeedChecked(Integer feedId){
    	ContentValues values = new ContentValues();
        // The same millisecond timestamp goes to the in-memory tww.feeds entry and to the row, so
        // both agree; only the first feed with a matching id is updated in memory.
        Long update_ts = System.currentTimeMillis();
        values.put("lastupdate", update_ts);
        
        // Update the list of feeds in memory as well
        for (Feed _feed:tww.feeds){
        	if(feedId.equals(_feed.feedId)){
        		_feed.lastupdate = update_ts;
        		break;
        	}
        }
        
        return db.update(FEEDS_TABLE, values, "feed_id="+feedId.toString(), null) > 0;
    }
    
    // Insert an article into the DB
    public boolean insertArticle(int feedId, String title, String description, String content, Integer enclosure, String type, String video, String audio, String url, String guid, String image_url, String pubdate) {
    	// Stores the article as given, with no duplicate check of its own; checkArticle is the
    	// lookup by guid for that.
    	ContentValues values = new ContentValues();
        values.put("feed_id", feedId);
        values.put("title", title);
        values.put("description", description);
        values.put("content", content);
        values.put("enclosure", enclosure);
        values.put("type", type);
        values.put("video", video);
        values.put("audio", audio);
        values.put("url", url);
        values.put("guid", guid);
        values.put("image_url", image_url);
        values.put("pubdate",pubdate);
        
        return (db.insert(ARTICLES_TABLE, null, values) > 0);
    }
    
    // Delete an article
    public boolean deleteArticles(Long ArticleId) {
    	
    	return db.delete(ARTICLES_TABLE, "article_id="+ArticleId.toString(), null) > 0;
    }
    
    // Delete an Article by GUID
    public boolean deleteArticleByGUID(String guid) {
    	
    	// The guid is bound as a parameter, so its characters are matched literally.
    	return db.delete(ARTICLES_TABLE, "guid=?", new String[] {guid}) > 0;
    }
    
    public List<Feed> getFeeds(){
    	ArrayList<Feed> feeds = new ArrayList<Feed>();
    	try {
    		// Columns come back in the order of the projection, which is why getInt(0) below reads
    		// feed_id.
    		Cursor c = db.query(FEEDS_TABLE, new String[] {"feed_id","title","description","url","lastupdate"}, null, null, null, null, "feed_id");
        
    		int numRows = c.getCount();
    		Feed feed;
        
    		// Place the cursor at the first row.  
    		c.moveToFirst();
        
    		// While we are still iterating over the results...
    		for (int i=0; i < numRows; ++i) {
    			feed = new Feed();
            
    			// Get the content of this row, convert it to the proper type and load it into the Feed.
    			feed.feedId = c.getInt(0); // you must know which column is feed_id and it's type
    			feed.title = c.getString(c.getColumnIndex("title"));
    			// A stored url that does not parse throws MalformedURLException, which ends the
    			// loop; the catch then returns the feeds read up to that row.
    			feed.url = new URL(c.getString(c.getColumnIndex("url")));
    			feed.description = c.getString(c.getColumnIndexOrThrow("description"));
    			feed.lastupdate = c.getLong(c.getColumnIndex("lastupdate"));
            
    			// Add the item to the list
    			feeds.add(feed);
    			// Tell the cursor to move SQL cursor to the next row
    			c.moveToNext();
    		}
        
    		// Finally, close the cursor
    		c.close();
    	} catch (SQLException e) {
    		Toast.makeText(tww.context, "Unable to get feed from database. ERROR: "+e.toString(), Toast.LENGTH_SHORT).show();
    		Log.i("TWW_DBGETFEED", "********** Unable to get feed from database. ERROR: "+e.toString());
    	} catch (MalformedURLException e){
    		Toast.makeText(tww.context, "Unable to create URL. ERROR: "+e.toString(), Toast.LENGTH_SHORT).show();
    		Log.i("TWW_DBGETFEED", "********** Unable to create URL. ERROR: "+e.toString());
    	}
    	return feeds;
	}
    
    // Check if we've already got the Article, based on GUID
    public boolean checkArticle(String guid) {
    	boolean found=false;
    	try{
    		// Only the row count is used. A query error is caught and reported as not found, so
    		// the caller treats the article as new.
    		Cursor c = db.query(ARTICLES_TABLE, new String[] {"guid"}, "guid=?", new String[] {guid}, null, null, null); 
            int numRows = c.getCount();
            c.close();
            if (numRows > 0){
            	found = true;
            }
        } catch (SQLException e) {
        		Toast.makeText(tww.context, "Unable to check if Article exists in cache. ERROR: "+e.toString(), Toast.LENGTH_SHORT).show();
        		Log.i("TWW_DBGETFEED", "********** Unable to check article in cache. ERROR: "+e.toString());
        }
    	return found;
    }
    
    public List<Article> getArticles(Integer feedId){
    	 List<Article> articles = new Vector<Article>(0);
    	 try {
             // "order by pubdate desc" will sort in date descending order
             String sql = "select * from " + ARTICLES_TABLE + " where feed_id='" + feedId.toString() + "' order by pubdate DESC";
             Cursor c = db.rawQuery(sql,null);
        
             int numRows = c.getCount();
             Article article;
        
             // Place the cursor at the first row.  
             c.moveToFirst();
             for (int i=0; i < numRows; ++i) {
                 article = new Article();
                
                 // Get the content of this row, convert it to the proper type and load it into the article.
                 article.articleId = c.getLong(c.getColumnIndex("article_id"));
                 article.feedId = c.getLong(c.getColumnIndex("feed_id"));
                 article.title = c.getString(c.getColumnIndex("title"));
                 // As in getFeeds, a url that does not parse ends the loop, and the articles read
                 // so far are returned.
                 article.url = new URL(c.getString(c.getColumnIndex("url")));
                 article.content = c.getString(c.getColumnIndex("content"));
                 article.type = c.getString(c.getColumnIndex("type"));
                 article.video = c.getString(c.getColumnIndex("video"));
                 article.audio = c.getString(c.getColumnIndex("audio"));
                 article.enclosure = c.getInt(c.getColumnIndex("enclosure"));
                 article.image_url = c.getString(c.getColumnIndex("image_url"));
                 article.guid = c.getString(c.getColumnIndex("guid"));
                 article.description = c.getString(c.getColumnIndex("description"));
                 article.pubdate = c.getString(c.getColumnIndex("pubdate"));
                
                 // Add the item to the list
                 articles.add(article);
                 // Tell the cursor to move SQL cursor to the next row
                 c.moveToNext();
             }
        
             // Finally, close the cursor
             c.close();
        
         } catch (SQLException e) {
        		Toast.makeText(tww.context, "Unable to get articles from database. ERROR: "+e.toString(), Toast.LENGTH_SHORT).show();
        		Log.i("TWW_DBGETARTICLES", "********** Unable to get articles from database. ERROR: "+e.toString());
         } catch (MalformedURLException e){
        		Toast.makeText(tww.context, "Unable to create URL. ERROR: "+e.toString(), Toast.LENGTH_SHORT).show();
        		Log.i("TWW_DBGETARTICLES", "********** Unable to create URL. ERROR: "+e.toString());
         }
        
         return articles;
    }
    
    // Write settings
    public boolean writeSettings(int fontSizeListings, int fontSizeArticles, long updateFreq){
    	// Replaces the stored settings: every existing row is deleted before the insert, so the
    	// table holds at most one row, which readSettings then reads.
    	ContentValues values = new ContentValues();
        values.put("fontSizeListings", fontSizeListings);
        values.put("fontSizeArticles", fontSizeArticles);
        values.put("updateFreq", updateFreq);
        
        // Delete any existing settings
        deleteSettings();
        
        return (db.insert(SETTINGS_TABLE, null, values) > 0);
    }
    
    // Delete all settings
    public boolean deleteSettings(){
    	// A null where clause deletes every row; the result is false when the table was already
    	// empty.
    	return db.delete(SETTINGS_TABLE, null, null) > 0;
    }
    
    // Read settings
    public void readSettings(){
    	// Selects all columns, so the names come from the schema. Only the first row is used, and
    	// with no row tww.settings keeps its current values; errors here are not caught.
    	Cursor c = db.query(SETTINGS_TABLE, null, null, null, null, null, null);
    	if(c.moveToFirst()){
    		// Set the global Settings
    		tww.settings.fontSizeListings = c.getInt(c.getColumnIndex("fontSizeListings"));
    		tww.settings.fontSizeArticles = c.getInt(c.getColumnIndex("fontSizeArticles"));
    		tww.settings.updateFreq = c.getLong(c.getColumnIndex("updatefreq"));
    	}
    	// Finally, close the cursor
    	c.close();
    }
}
