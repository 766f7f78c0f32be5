/*
 * Covers Feed.getRSSArticles against the Blog server, and RSSItem's date rewriting. A fetch parses
 * the channel and commits its items into the cache under the feed's id. Most cases serve a
 * hand-written body at /test/feed through fetch and read back the stored rows, which come newest
 * first.
 */
package com.quasatra.thewoodwhisperer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading a feed: fetch, parse and commit, and the item rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private static final String ANNOUNCEMENTS = "/category/announcements/feed";
    private Blog blog;
    private Feed feed;

    @Before
    public void setUp() throws Exception {
        blog = new Blog();
        Blog.openCache();
        // The first seeded feed, Announcements, with id 1; its articles are read back with
        // getArticles(1).
        feed = tww.feeds.get(0);
    }

    @After
    public void tearDown() {
        blog.stop();
    }

    /**
     * Builds one item whose guid also serves as its title and link path; day is the day of
     * December 2026 in the pubDate.
     */
    private static String item(String guid, String day, String extra) {
        return "<item><title>" + guid + "</title><link>http://blog.example/" + guid + "</link><guid>" + guid
                + "</guid><pubDate>Tue, " + day + " Dec 2026 10:00:00 +0000</pubDate>" + extra + "</item>";
    }

    /**
     * Redirects this feed to /test/feed, serves body there, and returns what was stored for feed
     * 1.
     */
    private List<Article> fetch(String body) throws Exception {
        feed.url = new URL("http://blog.example/test/feed");
        blog.pages.put("/test/feed", body);
        feed.getRSSArticles();
        return tww.feedDB.getArticles(1);
    }

    @Test
    public void commitInsertsNewGuidsAndReplacesOnlyOnRefresh() throws Exception {
        feed.getRSSArticles();
        assertEquals(2, tww.feedDB.getArticles(1).size());
        // lastupdate is set to the time of the successful fetch.
        assertTrue(System.currentTimeMillis() - feed.lastupdate < 60000);
        blog.pages.put(ANNOUNCEMENTS, Blog.site(ANNOUNCEMENTS).replace("Holiday shop hours", "Changed"));
        // Without a refresh, a guid already cached is skipped, so the changed title is not stored.
        feed.getRSSArticles();
        assertEquals("Holiday shop hours", tww.feedDB.getArticles(1).get(0).title);

        // With refresh set, cached items are replaced by the fetched ones and the flag is cleared
        // afterwards.
        tww.refresh = true;
        feed.getRSSArticles();
        List<Article> articles = tww.feedDB.getArticles(1);
        assertEquals(2, articles.size());
        assertEquals("Changed", articles.get(0).title);
        assertFalse(tww.refresh);
    }

    @Test
    public void enclosuresKeepTheFirstAndGuessAnEmptyTypeFromTheUrl() throws Exception {
        List<Article> articles = fetch("<rss version=\"2.0\"><channel><title>T</title>"
                + item("e1", "01", "<enclosure url=\"http://blog.example/a.mp3\" type=\"audio/mpeg\"/>"
                        + "<enclosure url=\"http://blog.example/b.mp4\" type=\"video/mp4\"/>")
                + item("e2", "02", "<enclosure url=\"http://blog.example/c.mp4\" type=\"\"/>")
                + item("e3", "03", "<enclosure url=\"http://blog.example/d.ogg\" type=\"\"/>")
                + item("e4", "04", "<enclosure url=\"http://blog.example/e.avi\"/>")
                + "</channel></rss>");
        // Rows come newest first: e4, e3, e2, e1.
        Article e3 = articles.get(1), e2 = articles.get(2), e1 = articles.get(3);
        assertEquals("http://blog.example/e.avi", articles.get(0).video); // no type attribute
        // Only the first enclosure of e1 counts: its audio/mpeg type sets audio and leaves video
        // null.
        assertEquals("audio/mpeg", e1.type);
        assertEquals("http://blog.example/a.mp3", e1.audio);
        assertNull(e1.video);
        assertEquals("video/*", e2.type);
        assertEquals("http://blog.example/c.mp4", e2.video);
        assertEquals("audio/*", e3.type);
        assertEquals(Integer.valueOf(1), e3.enclosure);
        assertEquals("", e3.image_url); // no content:encoded
    }

    @Test
    public void contentEncodedGivesContentAndFirstImage() throws Exception {
        // Index 1 of the newest-first rows is c1 (day 05); c2 is day 06 and c3 is day 04.
        Article a = fetch("<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>"
                + item("c1", "05", "<content:encoded><![CDATA[<img src=\"http://blog.example/1.png\"/><img src=\"http://blog.example/2.png\"/>]]></content:encoded>")
                + item("c2", "06", "<content:encoded>plain text</content:encoded>")
                + item("c3", "04", "<content:encoded><![CDATA[<img src='http://blog.example/3.png'/>]]></content:encoded>")
                + "</channel></rss>").get(1);
        // Of two images, only the first src becomes image_url, and content keeps the CDATA text.
        assertEquals("http://blog.example/1.png", a.image_url);
        assertTrue(a.content.startsWith("<img src="));
        // The pubDate is rewritten as year-month-day, then T and the time, with the zone appended.
        assertEquals("2026-12-05T10:00:00+0000", a.pubdate);
        // c2 has no img, so its image_url is empty; c3 shows that a single-quoted src is found
        // too.
        assertEquals("", tww.feedDB.getArticles(1).get(0).image_url);
        assertEquals("http://blog.example/3.png", tww.feedDB.getArticles(1).get(2).image_url);
    }

    @Test
    public void pubDateBecomesSortableTextAndKeepsAnUnknownMonth() {
        RSSItem item = new RSSItem(1);
        item.setPubDate("Fri, 04 Sep 2026 18:00:00 GMT");
        // The weekday is dropped, the month name becomes its number, and the zone follows the time
        // with no space.
        assertEquals("2026-09-04T18:00:00GMT", item.getPubDate());
        item.setPubDate("04 Sep 2026 18:00:00 GMT"); // the weekday is optional
        assertEquals("2026-09-04T18:00:00GMT", item.getPubDate());
        item.setPubDate("Fri, 04 Xyz 2026 18:00:00 GMT");
        // An unknown month name is kept as written.
        assertEquals("2026-Xyz-04T18:00:00GMT", item.getPubDate());
        // A date without the space-separated parts fails with an index error rather than being
        // stored as is.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> item.setPubDate("2026-09-04"));
    }

    @Test
    public void unreachableOrBrokenFeedsStoreOnlyWhatWasRead() throws Exception {
        // A path the server lacks gives a 404.
        feed.url = new URL("http://blog.example/missing/feed");
        tww.refresh = true;
        feed.getRSSArticles();
        // Nothing is stored, the refresh flag is still cleared, and lastupdate stays 0.
        assertEquals(0, tww.feedDB.getArticles(1).size());
        assertFalse(tww.refresh);
        assertEquals(0, feed.lastupdate);

        // A body cut off mid-item still keeps the complete item before the break.
        List<Article> articles = fetch("<rss><channel>" + item("b1", "07", "") + "<item><title>cut off");
        assertEquals(1, articles.size());
        assertEquals("b1", articles.get(0).guid);
    }

    @Test
    public void openHttpConnectionGivesNullUnless200() throws Exception {
        // The result is null for a non-200 answer and an open stream for a 200.
        assertNull(tww.OpenHttpConnection("http://blog.example/missing.png"));
        try (InputStream in = tww.OpenHttpConnection("http://blog.example/uploads/bench.png")) {
            assertNotNull(in);
        }
    }
}
