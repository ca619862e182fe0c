/*
 * Builds MainActivity under Robolectric and drives it through its views: the address bar, the
 * WebView's client callbacks, the floating button, the contrast slider, the settings menu and the
 * back key. The view fields are shared by every test and are filled by find(), which must run
 * again whenever the activity is replaced. Page loads go to the shadow web view, which records the
 * last URL and a history list without fetching anything. The two assert helpers check the filtered
 * and control states as a whole.
 */
package com.cyberio.decobrow;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private EditText addressBar;
    private WebView webView;
    private SeekBar seekBar;
    private TextView textView;
    private View overlay;
    private Toolbar toolbar;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so its views exist and are
        // laid out.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        find(controller.get());
    }

    private void find(MainActivity a) {
        activity = a;
        // Idling the main looper runs any tasks posted during startup before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        addressBar = (EditText) a.findViewById(R.id.ad);
        webView = (WebView) a.findViewById(R.id.wv);
        seekBar = (SeekBar) a.findViewById(R.id.seekBar);
        textView = (TextView) a.findViewById(R.id.textView);
        overlay = a.findViewById(R.id.overlay);
        toolbar = (Toolbar) a.findViewById(R.id.toolbar);
    }

    private ShadowWebView web() {
        return shadowOf(webView);
    }

    /**
     * The overlay is INVISIBLE, not GONE, when unfiltered, and the WebView keeps a hardware layer
     * in both states; only the layer paint's color filter changes.
     */
    private void assertFiltered(boolean filtered) {
        assertEquals(filtered ? View.VISIBLE : View.INVISIBLE, overlay.getVisibility());
        assertEquals(View.LAYER_TYPE_HARDWARE, webView.getLayerType());
        // The filter is read from the WebView's private layer paint; a null paint counts as no
        // filter.
        Paint paint = ReflectionHelpers.getField(webView, "mLayerPaint");
        ColorMatrixColorFilter filter = paint == null ? null : (ColorMatrixColorFilter) paint.getColorFilter();
        assertEquals(filtered, filter != null);
        if (filtered) {
            ColorMatrix matrix = new ColorMatrix();
            filter.getColorMatrix(matrix);
            // This matrix keeps red and alpha and sets green and blue to 255, so a pixel of (10,
            // 20, 30) becomes (10, 255, 255).
            assertArrayEquals(new float[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 255, 0, 0, 0, 0, 255, 0, 0, 0, 1, 0},
                    matrix.getArray(), 0f);
        }
    }

    /**
     * The slider and its label are shown and hidden together.
     */
    private void assertControlsShown(boolean shown) {
        int visibility = shown ? View.VISIBLE : View.INVISIBLE;
        assertEquals(visibility, seekBar.getVisibility());
        assertEquals(visibility, textView.getVisibility());
    }

    @Test
    public void mainScreenShowsToolbarOverlayFilterAndContrastControls() {
        activity.getSupportActionBar().setTitle("title");
        assertEquals("title", toolbar.getTitle());
        assertEquals("Settings", toolbar.getMenu().findItem(R.id.action_settings).getTitle());
        // An alpha of 0.75 matches the starting progress of 50, by the same mapping the slider
        // test traces.
        assertEquals(0.75f, overlay.getAlpha(), 0f);
        assertFiltered(true);
        assertEquals(100, seekBar.getMax());
        assertEquals(50, seekBar.getProgress());
        assertControlsShown(true);
        assertEquals("Please change contrast level", textView.getText().toString());
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertFalse(settings.getAllowFileAccess());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
    }

    @Test
    public void imeDoneLoadsCompletedAddress() {
        String[][] cases = {
                {"", "https://www.google.com"},
                {"abcd", "https://www.google.com"},
                {"a.com", "https://www.a.com"},
                {"www.a.com", "https://www.a.com"},
                {"http://a.com", "http://a.com"},
                {"https://a.com", "https://a.com"}};
        for (String[] c : cases) {
            // Focus is taken first so that losing it after submission is a real change.
            addressBar.requestFocus();
            addressBar.setText(c[0]);
            addressBar.onEditorAction(EditorInfo.IME_ACTION_DONE);
            // The input text is the failure message, naming the case that broke.
            assertEquals(c[0], c[1], web().getLastLoadedUrl());
            assertEquals(c[1], addressBar.getText().toString());
            assertFalse(addressBar.isFocused());
        }
    }

    @Test
    public void enterLoadsCompletedAddress() {
        addressBar.requestFocus();
        addressBar.setText("example.org");
        // A true result means the Enter key was consumed by the address bar.
        assertTrue(addressBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertEquals("https://www.example.org", web().getLastLoadedUrl());
        assertEquals("https://www.example.org", addressBar.getText().toString());
        assertFalse(addressBar.isFocused());
    }

    @Test
    public void addressBarFollowsPageAndErrorSearchesForItsText() {
        // The client's callbacks are called directly, standing in for the page events a real load
        // would raise.
        WebViewClient client = web().getWebViewClient();
        client.onPageStarted(webView, "https://a.org/", null);
        assertEquals("https://a.org/", addressBar.getText().toString());
        client.onPageFinished(webView, "https://b.org/");
        assertEquals("https://b.org/", addressBar.getText().toString());

        addressBar.setText("cats");
        // A host lookup error turns the bar's current text into a search query.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://www.cats");
        String search = "https://www.google.com/search?q=cats";
        assertEquals(search, web().getLastLoadedUrl());
        // Offline, the search fails too: it is not searched again.
        client.onPageStarted(webView, search, null);
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", search);
        assertEquals(search, web().getLastLoadedUrl());
    }

    @Test
    public void fabTogglesOverlayAndFilter() {
        View fab = activity.findViewById(R.id.fab);
        // The screen starts filtered, so the first click turns the overlay and filter off.
        fab.performClick();
        assertFiltered(false);
        fab.performClick();
        assertFiltered(true);
    }

    @Test
    public void sliderSetsOverlayAlphaAndReleaseHidesControlsUntilSettings() {
        seekBar.setProgress(0);
        // Alpha runs from 1.0 at progress 0 down to 0.5 at progress 100, that is 1 - progress /
        // 200.
        assertEquals(1.0f, overlay.getAlpha(), 1e-6f);
        seekBar.setProgress(100);
        assertEquals(0.5f, overlay.getAlpha(), 1e-6f);
        // setProgress does not simulate a touch, so the release callback is called by hand.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertControlsShown(false);

        // The button turns the filter off first, so the final check shows that Settings turns it
        // back on as well as showing the controls.
        activity.findViewById(R.id.fab).performClick();
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0));
        assertControlsShown(true);
        assertFiltered(true);
    }

    @Test
    public void backWalksHistoryThenCloses() {
        web().pushEntryToHistory("https://a.org/");
        web().pushEntryToHistory("https://b.org/");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // True means the back key was consumed by the web view instead of closing the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("https://a.org/", webView.getUrl());
        assertFalse(activity.isFinishing());
        // With only one page left there is no history to go back to, so back finishes the
        // activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backInAddressBarGoesBackOnce() {
        web().pushEntryToHistory("https://a.org/");
        web().pushEntryToHistory("https://b.org/");
        web().pushEntryToHistory("https://c.org/");
        addressBar.requestFocus();
        // Both the down and up events are sent; ending on b.org rather than a.org shows the pair
        // goes back only once.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("https://b.org/", webView.getUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void historySurvivesRecreation() {
        web().pushEntryToHistory("https://a.org/");
        web().pushEntryToHistory("https://b.org/");
        // recreate() makes a new activity with new views, so find() must fetch them again.
        find(controller.recreate().get());
        assertEquals("https://b.org/", webView.getUrl());
        // Being able to go back shows the whole history was restored, not just the current page.
        assertTrue(webView.canGoBack());
        webView.goBack();
        assertEquals("https://a.org/", webView.getUrl());
    }
}
