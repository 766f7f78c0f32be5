/*
 * Holds the items parsed from one feed in the order they were added: addItem appends to the list,
 * and getAllItems hands back that same list rather than a copy.
 */
package com.quasatra.thewoodwhisperer;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one parsed feed, kept in document order.
 */
public class RSSFeed {

    // =========================================== 

    // Fields 

    private List<RSSItem> _itemlist = new ArrayList<RSSItem>();

    // =========================================== 
    // Getter & Setter 
    void addItem(RSSItem item){
        this._itemlist.add(item);
    }

    List<RSSItem> getAllItems(){
        return this._itemlist;
    }
}
