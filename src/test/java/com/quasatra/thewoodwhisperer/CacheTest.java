/*
 * Checks DB's stores for feeds, articles and settings, and the recursive delete behind the
 * settings screen's cache buttons. Each test runs on a cache freshly opened by Blog.openCache.
 */
package com.quasatra.thewoodwhisperer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cache store: DB's calls and the image directories. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @Before
    public void setUp() {
        Blog.openCache();
    }

    @Test
    public void feedsAndArticlesAreAddedCheckedAndDeleted() {
        DB db = tww.feedDB;
        // A new feed goes after the seven seeded ones, at index 7 with id 8; deleting that id
        // succeeds once and then reports false.
        assertTrue(db.insertFeed("Tool Reviews", "Reviews", "http://blog.example/category/reviews/feed"));
        assertEquals("Tool Reviews", db.getFeeds().get(7).title);
        assertTrue(db.deleteFeed(8L));
        assertFalse(db.deleteFeed(8L));
        assertEquals(7, db.getFeeds().size());

        // Feed 2 gets two articles, one whose guid contains a quote, which checkArticle must still
        // find.
        db.insertArticle(2, "A", "a", "<p>a</p>", 0, null, null, null, "http://blog.example/a", "g-a", "", "2026-12-01T10:00:00+0000");
        db.insertArticle(2, "B", "b", "<p>b</p>", 0, null, null, null, "http://blog.example/b", "g'b", "", "2026-12-02T10:00:00+0000");
        assertTrue(db.checkArticle("g'b"));
        List<Article> articles = db.getArticles(2);
        // Articles come back newest pubdate first, so B precedes A.
        assertEquals("B", articles.get(0).title);
        // Deleting by id or by guid returns true only when a row went away.
        assertTrue(db.deleteArticles(articles.get(0).articleId));
        assertFalse(db.checkArticle("g'b"));
        assertTrue(db.deleteArticleByGUID("g-a"));
        assertFalse(db.deleteArticleByGUID("g-a"));
        assertEquals(0, db.getArticles(2).size());
    }

    @Test
    public void settingsRoundTripThroughTheDatabase() {
        tww.settings.readSettings(); // no row yet: the defaults stay
        assertEquals(3600000, tww.settings.updateFreq);
        tww.feedDB.writeSettings(8, 11, 7200000);
        // After two writes in a row, the values read back are those of the second.
        tww.feedDB.writeSettings(9, 12, 1);
        tww.settings = new Settings();
        tww.settings.readSettings();
        assertEquals(9, tww.settings.fontSizeListings);
        assertEquals(12, tww.settings.fontSizeArticles);
        assertEquals(1, tww.settings.updateFreq);
    }

    @Test
    public void deleteDirectoryRemovesTheTreeAndFailsOnAMissingPath() throws Exception {
        // getDir creates the directory; it gets a subfolder and files so that the delete must
        // recurse.
        File dir = tww.context.getDir("3", 0);
        assertTrue(new File(dir, "sub").mkdir());
        assertTrue(new File(dir, "sub/a.jpg").createNewFile());
        assertTrue(new File(dir, "b.jpg").createNewFile());
        assertTrue(SettingsScreen.deleteDirectory(dir));
        assertFalse(dir.exists());
        // A second delete of the directory, now gone, returns false.
        assertFalse(SettingsScreen.deleteDirectory(dir));
    }
}
