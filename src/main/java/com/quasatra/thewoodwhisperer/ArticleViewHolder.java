/*
 * Caches one article row's views so recycled rows skip findViewById lookups.
 */
package com.quasatra.thewoodwhisperer;

import android.widget.ImageView;
import android.widget.TextView;

class ArticleViewHolder{
	ImageView icon;
    TextView title;
    TextView description;
    TextView pubDate;
}
