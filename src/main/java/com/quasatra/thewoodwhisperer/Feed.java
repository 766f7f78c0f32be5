package com.quasatra.thewoodwhisperer;

import android.util.Log;

import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * One subscribed feed; feedId is its row id in the feeds table.
 */
class Feed{
	public Integer feedId;
	public String title;
	public URL url;
	public String description;
	public long lastupdate;
	
    /**
     * Downloads and parses the feed, then commits items whose GUID is not cached yet, or every
     * item while tww.refresh is set. Blocks on the network.
     */
    public void getRSSArticles() {
        RSSFeed _feed = null;
        
        // Create a new RssHandler which will load in articles
        RSSHandler theRssHandler = new RSSHandler();
        theRssHandler.feedId = feedId;
        
        try {
            // Get our factory and SAXParser
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
       
            // Get the XMLReader of the SAXParser we created
            XMLReader xmlreader = parser.getXMLReader();
            // Do not resolve external entities from the downloaded feed
            try {
                xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // Parser does not support these features
            }
            // Create a new ContentHandler and apply it to the XML-Reader
            xmlreader.setContentHandler(theRssHandler);
            
            InputSource is = new InputSource(url.openStream());
            
            // Parse the downloaded feed, then close the connection whether or not parsing succeeds
            try {
                xmlreader.parse(is);
            } finally {
                is.getByteStream().close();
            }
 
            // Create a new RSSFeed, and have our RssHandler return the
            // Parsed information.
            _feed = theRssHandler.getFeed();
				} catch (SAXException e) {
						// A parse error still keeps the items read before it.
						_feed = theRssHandler.getFeed();
				} catch (Exception e) {
		        	
                	Log.i("TWW_FEEDGETRSSFEED", "********** Unable to get feed from " + url.toString() + ". ERROR: "+e.toString());
                	// Any other failure commits nothing on this run.
                	_feed = null;
                }
        
        // Now, go through each RSSItem (our class)
        // If it is not in the Articles table, then add it to the list
        if (_feed != null) {
            for (RSSItem item:_feed.getAllItems()){

            	// tww.refresh forces existing items to be committed again; it is cleared after
            	// every call, even one that failed.
            	if (!tww.feedDB.checkArticle(item.getGUID()) || tww.refresh){
               		// This item is not in the database, so go and commit to the DB
            			item.Commit();
                }
            }
        }
        // reset refresh
        tww.refresh = false;
    }
}
