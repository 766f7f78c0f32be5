/*
 * Groups a title text view, a description text view and an icon image view in one object.
 */
package com.quasatra.thewoodwhisperer;

import android.widget.ImageView;
import android.widget.TextView;

class FeedViewHolder {
    TextView title;
    TextView description;
    ImageView icon;
}
