package com.cyberio.decobrow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * <code>MainActivity</code> represents the main view of DecoBrow.
 *
 * In Android an activity is a screen of an app. The <code>MainActivity</code> contains a toolbar, a textview, a seekbar view, a floating action button, an edittext view, a webview and an encryptview. The webview is the protected view. The encryptview will be placed above the webview.
 * It is possible to go back through the webviews navigation stack. In the menu-bar a transparency level can be set.
 */

public class MainActivity extends AppCompatActivity {

    private EditText addressBar;
    private WebView webView;
    private static final int CONTRAST = 50;
    private SeekBar seekBar;
    private TextView textView;
    private EncryptoView overlay;
    private boolean overlayIsVisible = true;
    private String savedUri = "";

    private boolean safeBrowsingIsInitialized = false;


    /**
     * Init the application.
     *
     * In this method the application is initialized. The encrypt-view is added, the view-engine of the webview is set, further the on click listener is implemented. Furthermore the layout is made and inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        addressBar = (EditText) findViewById(R.id.ad);

        webView = (WebView) findViewById(R.id.wv);

        //Configure the webview
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.OFF);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);


        webView.setScrollBarStyle(0);
        webView.setWebViewClient(new MyWebViewClient());
        // The WebView is drawn through a hardware layer whose paint carries the colour matrix from
        // getPaint().
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, getPaint());

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        textView = (TextView) findViewById(R.id.textView);
        overlay = (EncryptoView) findViewById(R.id.overlay);


        //set the encryptoView to be semi transparent
        textView.setText("Please change contrast level");
        seekBar.setMax(100);
        seekBar.setProgress(CONTRAST);
        seekBar.getProgressDrawable().setColorFilter(0xFF00FFFF, PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(0xFF00FFFF, PorterDuff.Mode.SRC_IN);
        overlay.setAlpha(.75f);


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Maps progress 0..100 to alpha 1.0..0.5. For example, 0 gives 1.0, 50 gives 0.75
                // (the initial value set above) and 100 gives 0.5. The overlay therefore never
                // drops below half opacity.
                overlay.setAlpha((100 - progress) / 200f + 0.5f);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the slider hides the contrast controls again. They reappear through
                // the settings menu item.
                seekBar.setVisibility(View.INVISIBLE);
                textView.setVisibility(View.INVISIBLE);
                addressBar.clearFocus();
            }
        });

        //Restore state if it exists
        if (savedInstanceState != null) {
            // Brings back the WebView's navigation history after the activity is recreated.
            webView.restoreState(savedInstanceState);
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.getBackground().setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_IN);

        //Overlay removal and addition on FAB click
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(overlayIsVisible) {
                    // A null paint removes the colour filter, so the page renders unfiltered while
                    // the overlay is hidden.
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    overlay.setVisibility(View.INVISIBLE);
                    overlayIsVisible = false;
                }
                else {
                    // Reapplies the filtered layer paint together with the overlay. The two are
                    // always switched as a pair.
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, getPaint());
                    overlay.setVisibility(View.VISIBLE);
                    overlayIsVisible = true;
                }
            }
        });


        addressBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //Get url as string
                    String urlString = addressBar.getText().toString();
                    //Add https:// and www. if necessary
                    urlString = checkUrl(urlString);
                    //Create an url from the string
                    Uri newUri = Uri.parse(urlString);
                    // The raw address-bar text never reaches loadUrl directly. It is always passed
                    // through checkUrl first.
                    webView.loadUrl(newUri.toString());
                    savedUri = newUri.toString();
                    //Show the current url
                    addressBar.setText(webView.getUrl());
                    //Hide keyboard
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    //Remove the focus from the addressbar
                    addressBar.clearFocus();
                    handled = true;

                }
                return handled;
            }
        });

        //Ongoing listener for key events from the user
        addressBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handles ENTER the same way as the IME "done" action, once on key down. Returning
                // true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
                    String url = addressBar.getText().toString();
                    //Add https:// and www. if url not already prefixed
                    url = checkUrl(url);
                    Uri newUri = Uri.parse(url);
                    webView.loadUrl(newUri.toString());
                    savedUri = newUri.toString();
                    //Hide keyboard
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    addressBar.setText(webView.getUrl());
                    addressBar.clearFocus();
                    return true;
                }
                //Go back through WebView navigation stack when back key pressed
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });



        overlay.setVisibility(View.VISIBLE);
        // On a fresh start the WebView has no page loaded yet.
        addressBar.setText(webView.getUrl());
    }


    /** Saves the WebView's navigation history, which onCreate restores.
     *
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }


    /** Handles a configuration change by passing it to the superclass.
     *
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /** Inflates the menu layout.
     *
     *
     * @param menu
     *
     *
     * @return true to show the menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);


        return true;
    }

    /** Handles menu selections; the settings item shows the overlay and the contrast controls.
     *
     *
     * @param item of the menu
     *
     *
     * @return whether the selection was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // Choosing settings always shows the overlay and filter as well, even if the FAB had
            // turned them off.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, getPaint());
            overlay.setVisibility(View.VISIBLE);
            overlayIsVisible = true;
            seekBar.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and closes the activity only when there is nothing
        // to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {

                webView.goBack();

            } else {
                this.finish();
            }
            return true;

        }

        return super.onKeyDown(keyCode, event);
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView v, String url, Bitmap favicon) {
            super.onPageStarted(v, url, favicon);
            addressBar.setText(url);

        }

        @Override
        public void onPageFinished(WebView v, String url) {
            super.onPageFinished(v, url);
            addressBar.setText(url);
        }

        @Override
        public void onReceivedError(WebView v, int errorCode, String description, String failingUrl) {

            // On a load error, the current address-bar text is sent as a search query instead;
            // a failing search is not searched again.
            String searchUrl = "https://www.google.com/search?q=";
            if (failingUrl.startsWith(searchUrl)) return;
            webView.loadUrl(searchUrl + Uri.encode(addressBar.getText().toString()));
        }


    }


    /** Completes the entered address with https:// and www. where missing; input shorter than five characters leads to the search engine.
     *
     *
     * @param input url
     *
     * @return completed url
     */
    private String checkUrl(String input) {
        String output;
        // Any input shorter than five characters loads the search engine's start page.
        if (input.length() < 5)
            output = "https://www.google.com";
        else {
            if(input.startsWith("www.") || input.startsWith("http://") || input.startsWith("https://"))
                output = input;
            else
                output = "www." + input;
            if(!(input.startsWith("https://") || input.startsWith("http://")))
                output = "https://" + output;
        }
        return output;
    }




    //The paint's color filter scales each color channel by (1 - key) and adds the key color as offset
    private Paint getPaint() {
        Paint paint = new Paint();

        ColorMatrix matrixGrey = new ColorMatrix();
        // matrixGrey and grey are built here but only keyColorFilter is set on the paint.
        matrixGrey.setSaturation(0);
        ColorMatrixColorFilter grey = new ColorMatrixColorFilter(matrixGrey);

        // The key colour is 0xFF00FFFF, which gives kr = 0, kg = 1, kb = 1 and ka = 1.
        float kr = Color.red(0xFF00FFFF) / 255f;
        float kg = Color.green(0xFF00FFFF) / 255f;
        float kb = Color.blue(0xFF00FFFF) / 255f;
        float ka = Color.alpha(0xFF00FFFF) / 255f;

        // With that key, red passes through unchanged (1 * r + 0), while green and blue are scaled
        // by 0 and offset by 255. Every pixel therefore becomes (r, 255, 255). Alpha is kept
        // because ka = 1.
        float[] m = new float[]{
                1f-kr, 0, 0, 0, kr*255f,
                0, 1f-kg, 0, 0, kg*255f,
                0, 0, 1f-kb, 0, kb*255f,
                0, 0, 0, ka, 0};

        ColorMatrix colorMatrix = new ColorMatrix(m);
        ColorMatrixColorFilter keyColorFilter = new ColorMatrixColorFilter(colorMatrix);

        paint.setColorFilter(keyColorFilter);
        return paint;
    }

}
