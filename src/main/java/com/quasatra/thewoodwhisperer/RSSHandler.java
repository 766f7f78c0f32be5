/*
 * Builds an RSSFeed from an RSS document as a SAX handler. startDocument creates the feed, a
 * placeholder item and the text buffer. characters appends element text to that buffer. Each
 * endElement copies the trimmed text into the current item for the tags it knows, then empties the
 * buffer. An opening item tag starts a fresh RSSItem and its closing tag adds it to the feed.
 * Channel-level title, link and description come before the first item, so they land in the
 * placeholder item, which is never added. feedId must be set before parsing, because every item is
 * created with it.
 */
package com.quasatra.thewoodwhisperer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSHandler extends DefaultHandler {
    
    // =========================================== 
    // Fields 
	String _lastElementName = "";
	boolean bFoundChannel = false;
    private RSSFeed _feed; 
     
    private RSSItem _item;    
    private StringBuilder builder;
    final int RSS_TITLE = 1;
    final int RSS_LINK = 2;
    final int RSS_DESCRIPTION = 3;
    final int RSS_CATEGORY = 4;
    final int RSS_PUBDATE = 5;
    final int RSS_CONTENT = 6;
    boolean element=false;
    int depth=0;
    /**
     * Copied into each RSSItem when it is created, so it has to be assigned before the parse
     * begins.
     */
    public int feedId;
    int currentstate = 0;
    int item_num = 0;
    RSSFeed getFeed(){ 
        return _feed; 
    }
    public void startDocument() throws SAXException {
        this._feed = new RSSFeed(); 
        this._item = new RSSItem(feedId); 
        this.builder = new StringBuilder();
    }
 
    public void endDocument() throws SAXException {
 
    }

    public void startElement(String namespaceURI, String localName, String qName, 
            Attributes atts) throws SAXException {
    	depth++;
        if (localName.equals("item")) {
            this._item = new RSSItem(feedId);
        } else if(localName.equals("enclosure")) {
			// Only the first enclosure of an item is used; setEnclosure(1) below marks the item so
			// later enclosures are skipped.
			if(_item.getEnclosure() == 0) {
				String url = atts.getValue("", "url");
				String type = atts.getValue("", "type");

				// A missing or empty type attribute is guessed from the URL.
				int len = (type == null) ? 0 : type.length();
				if(len == 0) {
					if(url.contains(".mp4") || url.contains("blip.tv") || url.contains(".avi"))
						type="video/*";
					else
						type="audio/*";
				}
					
				// A type that contains neither "video" nor "audio" sets no URL, but the enclosure
				// is still marked and the type stored.
				if(type.contains("video"))
					_item.setVideo(url);
				else if(type.contains("audio"))
					_item.setAudio(url);
				
				_item.setEnclosure(1);
				_item.setType(type);
			}
        }
    }
    
   
 
    public void endElement(String namespaceURI, String localName, String qName) 
            throws SAXException {
    	depth--;
        if (localName.equalsIgnoreCase("title")){
        	_item.setTitle(builder.toString().trim());
        } else if (localName.equalsIgnoreCase("link")){
       		_item.setLink(builder.toString().trim());
        } else if (localName.equalsIgnoreCase("description")) {
        	_item.setDescription(builder.toString().trim());
        } else if (localName.equalsIgnoreCase("guid")) {
        	_item.setGUID(builder.toString().trim());
        } else if (localName.equalsIgnoreCase("encoded")) {
        	// The encoded body is kept whole as content, and the same text is scanned for the
        	// first image URL.
        	_item.setContent(builder.toString().trim());
        	_item.setImageUrl(builder.toString().trim());
        } else if (localName.equalsIgnoreCase("pubDate")) {
        	_item.setPubDate(builder.toString().trim());
        } else if (localName.equalsIgnoreCase("item")){
    		_feed.addItem(_item); 
    		item_num++;
       	} 
        // Emptying the buffer after every closing tag means each element's value holds only the
        // text since the previous closing tag.
        builder.setLength(0);        
    }
    
    public void characters(char ch[], int start, int length) {
    	String theString = new String(ch, start, length);
    	// SAX may deliver one element's text in several chunks, so they are appended rather than
    	// assigned.
    	this.builder.append(theString);
    }
    
	
}
