/*
 * Plain data holder for one article row; getArticles fills it from the articles table, while image
 * keeps the shared default bitmap because that table stores no image.
 */
package com.quasatra.thewoodwhisperer;

import android.graphics.Bitmap;

import java.net.URL;

class Article {
	
	public long articleId;
	public long feedId;
	public String title;
	public String description;
	public String pubdate;
	public URL url;
	public Integer enclosure;
	public String type;
	public String video;
	public String audio;
	public Bitmap image = tww.default_img;
	public String image_url;
	public String content;
	public String link;
	public String guid;
	public String category;
}
