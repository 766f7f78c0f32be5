/*
 * Drives the app's activities end to end under Robolectric against the local Blog server. Each
 * test starts tww through its lifecycle and waits on StartApp.settle for background work to
 * finish. tww keeps its state in static fields that outlive one activity, so setUp puts them back
 * to a first launch, and a second start inside one test reuses the stored cache. Helpers render
 * list rows as joined text, pick menu items, and follow an intent an activity started into the
 * next activity.
 */
package com.quasatra.thewoodwhisperer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of shared/JOBS.md, through the activities as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Path of the Announcements feed on the served site; whether it appears in blog.requests shows
     * whether a start fetched that feed.
     */
    private static final String ANNOUNCEMENTS = "/category/announcements/feed";
    private Blog blog;

    /**
     * The static tww fields would carry over from the previous test, so they are reset here: a
     * null feedDB, feed 1 and no pending refresh.
     */
    @Before
    public void setUp() throws Exception {
        blog = new Blog();
        tww.feedDB = null;
        tww.feedId = 1;
        tww.refresh = false;
    }

    @After
    public void tearDown() {
        // Stops this test's server; the proxy properties it set stay until the next Blog
        // overwrites them.
        blog.stop();
    }

    /**
     * Runs tww through create, start and resume, then waits until its background tasks and the
     * main looper are idle, so the lists hold what the fetch produced.
     */
    private tww start() throws Exception {
        tww app = Robolectric.buildActivity(tww.class).setup().get();
        StartApp.settle();
        return app;
    }

    /**
     * Renders the row at a position of the article list and joins its texts; position 0 is the
     * header row naming the feed, and articles start at 1.
     */
    private String row(int position) {
        return StartApp.texts(tww.lvArticles.getAdapter().getView(position, null, tww.lvArticles));
    }

    /**
     * Inflates the options menu into a RoboMenu and selects one item the way a tap would, then
     * waits for any work that item started.
     */
    private void menu(tww app, int id) throws Exception {
        RoboMenu menu = new RoboMenu(app);
        app.onCreateOptionsMenu(menu);
        app.onOptionsItemSelected(menu.findItem(id));
        StartApp.settle();
    }

    /**
     * Takes the intent the app started, checks that it targets the expected class, and builds that
     * activity from the same intent so its extras arrive as on a device.
     */
    private <T extends android.app.Activity> T next(tww app, Class<T> activity) throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        StartApp.settle();
        return started;
    }

    @Test
    public void startShowsSeededCategoriesAndHeader() throws Exception {
        tww app = start();
        // Seven categories are seeded; row 0 shows the first one's title and description, and the
        // seventh (index 6) is All Feeds.
        assertEquals(7, app.feed_data.getCount());
        assertEquals("Announcements | Announcements from The Wood Whisperer",
                StartApp.texts(app.feed_data.getView(0, null, tww.feedListView)));
        assertEquals("All Feeds", tww.feeds.get(6).title);
        // The header row carries the feed name and its last check time as a date with a 12-hour
        // clock.
        assertTrue(row(0).matches("Announcements \\| Last checked: \\d{4}-\\d\\d-\\d\\d \\d+:\\d\\d[AP]M"));
    }

    @Test
    public void articlesAreFetchedWhenStaleAndListedFromTheCacheWhenFresh() throws Exception {
        start();
        // The three rows are the header plus the two Announcements articles, newest date first.
        assertEquals(3, tww.lvArticles.getAdapter().getCount());
        assertEquals("Holiday shop hours | 2026-12-07 | The shop closes for two weeks.", row(1));
        assertEquals("Workbench build begins | 2026-11-30 | The first cuts of a new workbench.", row(2));
        assertTrue(blog.requests.contains(ANNOUNCEMENTS));

        // Once the log is cleared, a second start within the update frequency lists the same rows
        // from the cache without asking the server.
        blog.requests.clear();
        start();
        assertFalse(blog.requests.contains(ANNOUNCEMENTS));
        assertEquals(3, tww.lvArticles.getAdapter().getCount());

        tww.feedDB.writeSettings(7, 7, 1); // "Always": the last check is already too old
        start();
        assertTrue(blog.requests.contains(ANNOUNCEMENTS));
    }

    @Test
    public void switchingCategoryClosesDrawerAndListsThatFeed() throws Exception {
        start();
        tww.feedDrawer.open();
        // Clicking position 4 of the category list picks the fifth seeded feed, whose id is 5.
        tww.feedListView.performItemClick(null, 4, 4);
        StartApp.settle();
        assertFalse(tww.feedDrawer.isOpened());
        assertEquals(Integer.valueOf(5), tww.feedId);
        // The article list now shows that feed's header and articles, fetched from that feed's own
        // path.
        assertTrue(row(0).startsWith("Wood Talk Online Radio | Last checked: "));
        assertTrue(row(1).startsWith("Wood Talk 42: Finishing questions | 2026-12-04"));
        assertTrue(blog.requests.contains("/category/woodtalkonline/feed"));
    }

    @Test
    public void refreshReplacesCachedItems() throws Exception {
        tww app = start();
        // Changes one title in the served Announcements body; the refresh menu replaces the cached
        // rows instead of only adding new guids, so the count stays 3.
        blog.pages.put(ANNOUNCEMENTS, Blog.site(ANNOUNCEMENTS).replace("Holiday shop hours", "Shop hours changed"));
        menu(app, R.id.mnuRefresh);
        assertEquals(3, tww.lvArticles.getAdapter().getCount());
        assertTrue(row(1).startsWith("Shop hours changed | 2026-12-07"));
    }

    @Test
    public void thumbnailsAreDownloadedOnceAndShown() throws Exception {
        tww app = start();
        // Thumbnails are cached in the app directory named after the feed id, one file per image
        // name.
        File dir = app.getDir("1", Context.MODE_PRIVATE);
        assertTrue(new File(dir, "shop.png").exists() && new File(dir, "bench.png").exists());
        ImageView icon = tww.lvArticles.getAdapter().getView(1, null, tww.lvArticles).findViewById(R.id.icon);
        // A downloaded thumbnail takes the place of the default bitmap on the row's icon.
        assertNotSame(tww.default_img, ((BitmapDrawable) icon.getDrawable()).getBitmap());

        blog.requests.clear();
        // A second start finds the cached file and shows the image without requesting it again.
        app = start();
        assertFalse(blog.requests.contains("/uploads/shop.png"));
        assertNotSame(tww.default_img, tww.articles.get(0).image);

        // Pointing the article at an image the server lacks makes that download fail on refresh.
        blog.pages.put(ANNOUNCEMENTS, Blog.site(ANNOUNCEMENTS).replace("shop.png", "gone.png"));
        menu(app, R.id.mnuRefresh);
        assertFalse(new File(dir, "gone.png").exists()); // a failed download leaves no cache file
    }

    @Test
    public void articleShowsTextThenInlineImagesWithLinks() throws Exception {
        tww app = start();
        // Row 2 is the workbench article; the log is cleared so that only what the article screen
        // requests is seen.
        tww.lvArticles.performItemClick(null, 2, 2);
        blog.requests.clear();
        ArticleContent article = next(app, ArticleContent.class);
        assertEquals("Workbench build begins", ((TextView) article.findViewById(R.id.Title)).getText().toString());
        assertEquals("The first cuts of a new workbench.", ((TextView) article.findViewById(R.id.Description)).getText().toString());
        // That article has no enclosure, so the media button stays hidden.
        assertEquals(View.GONE, article.findViewById(R.id.btnMedia).getVisibility());
        Spanned content = (Spanned) article.content.getText();
        assertTrue(content.toString().contains("Legs and stretchers are cut."));
        // Its one inline image is fetched and set as an ImageSpan, and its link becomes a
        // clickable URLSpan.
        assertEquals(1, content.getSpans(0, content.length(), ImageSpan.class).length);
        assertTrue(blog.requests.contains("/uploads/bench.png"));
        assertEquals("http://blog.example/bench", content.getSpans(0, content.length(), URLSpan.class)[0].getURL());
        assertTrue(article.content.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void articleWithAMissingImageToastsAndKeepsItsText() throws Exception {
        // No tww activity runs here, so the cache and statics it would set up are opened directly
        // before ArticleContent is built from a hand-made intent.
        Blog.openCache();
        Intent intent = new Intent(tww.context, ArticleContent.class).putExtra("title", "T").putExtra("description", "D")
                .putExtra("content", "<p>Kept<img src=\"http://blog.example/missing.png\"/></p>");
        ArticleContent article = Robolectric.buildActivity(ArticleContent.class, intent).setup().get();
        StartApp.settle();
        // A missing image is reported by a toast naming its URL, while the text before it still
        // shows.
        assertEquals("Unable to get image: http://blog.example/missing.png", ShadowToast.getTextOfLatestToast());
        assertTrue(article.content.getText().toString().startsWith("Kept"));
    }

    @Test
    public void enclosureButtonOpensThePlayer() throws Exception {
        // Feed 5 is Wood Talk Online Radio; its first article (row 1) carries an mp3 enclosure.
        tww.feedId = 5;
        tww app = start();
        tww.lvArticles.performItemClick(null, 1, 1);
        ArticleContent article = next(app, ArticleContent.class);
        Button media = article.findViewById(R.id.btnMedia);
        assertEquals(View.VISIBLE, media.getVisibility());
        assertEquals("Play Audio", media.getText().toString());
        // The button starts a view intent carrying the enclosure URL and its MIME type.
        media.performClick();
        Intent play = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://blog.example/uploads/woodtalk42.mp3", play.getDataString());
        assertEquals("audio/mpeg", play.getType());

        // With activity checking on, Robolectric throws when nothing resolves the intent, so the
        // second click takes the app's failure path and shows a toast.
        shadowOf(article.getApplication()).checkActivities(true);
        media.performClick();
        assertEquals("Unable to start Audio application", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsArePreselectedChangedSavedAndReadAtTheNextStart() throws Exception {
        tww app = start();
        // This is set before the settings screen opens, so its spinners must show the current
        // values; the screen is expected to show 10 at position 4 of the article font list.
        tww.settings.fontSizeArticles = 10;
        menu(app, R.id.mnuSettings);
        SettingsScreen screen = next(app, SettingsScreen.class);
        Spinner refresh = screen.findViewById(R.id.spinnerrefreshFreq);
        assertEquals(0, refresh.getSelectedItemPosition());
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spinnerfontSizeListings)).getSelectedItemPosition());
        assertEquals(4, ((Spinner) screen.findViewById(R.id.spinnerFontSizeArticles)).getSelectedItemPosition());

        // Choosing position 6 writes 432000000 ms, which is five days, into tww.settings at once,
        // before save is pressed.
        refresh.setSelection(6);
        StartApp.settle();
        assertEquals(432000000, tww.settings.updateFreq);
        // Saving stores the settings and closes the screen.
        screen.findViewById(R.id.btnSaveSettings).performClick();
        assertTrue(screen.isFinishing());

        // A fresh start reads the saved row back, so both the new frequency and the font size
        // survive.
        start();
        assertEquals(432000000, tww.settings.updateFreq);
        assertEquals(10, tww.settings.fontSizeArticles);
    }

    @Test
    public void settingsClearTheImageCaches() throws Exception {
        tww app = start();
        // getDir creates both directories if needed: one for the current feed 1, and one for feed
        // 5 holding a dummy file.
        File current = app.getDir("1", Context.MODE_PRIVATE);
        File other = app.getDir("5", Context.MODE_PRIVATE);
        assertTrue(new File(other, "x.png").createNewFile());
        SettingsScreen screen = Robolectric.buildActivity(SettingsScreen.class).setup().get();
        // Clear current deletes only the current feed's directory; clear all then removes the
        // rest.
        screen.findViewById(R.id.btnClearCurrent).performClick();
        assertEquals("Images deleted for current category.", ShadowToast.getTextOfLatestToast());
        assertFalse(current.exists());
        assertTrue(other.exists());
        screen.findViewById(R.id.btnClearAll).performClick();
        assertEquals("Deleted all cached images.", ShadowToast.getTextOfLatestToast());
        assertFalse(other.exists());
    }

    @Test
    public void aboutShowsLinksAndCloses() throws Exception {
        tww app = start();
        menu(app, R.id.mnuAbout);
        // The About item shows an alert whose message holds a mail link and a site link, closed by
        // its positive button.
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        Spanned msg = (Spanned) ((TextView) shadowOf(about).getView()).getText();
        URLSpan[] links = msg.getSpans(0, msg.length(), URLSpan.class);
        assertEquals("mailto:support@workshop.example", links[0].getURL());
        assertEquals("http://www.workshop.example", links[1].getURL());
        Button close = about.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        StartApp.settle();
        assertFalse(about.isShowing());
    }

    @Test
    public void quitFinishes() throws Exception {
        tww app = start();
        menu(app, R.id.mnuQuit);
        assertTrue(app.isFinishing());
    }

    @Test
    public void titleBarOpensTheSite() throws Exception {
        tww app = start();
        // Tapping the title bar row opens the site URL through a view intent.
        app.findViewById(R.id.TableRow01).performClick();
        Intent site = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.workshop.example", site.getDataString());
    }
}
