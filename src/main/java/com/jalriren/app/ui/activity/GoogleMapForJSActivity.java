/*
 * Shows a position on a map page from the app's assets in a WebView with JavaScript enabled, and
 * lets the user pick another position from ShowPositionListActivity (request code 1000). Each load
 * installs a WebViewClient that calls the page's codeLatLng function with the position's x and y
 * once the page finishes. A picked position reloads the page instead of calling the function
 * directly. The location listener callbacks do nothing.
 */
package com.jalriren.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.ui.entity.PositionEntity;

@SuppressLint("SetJavaScriptEnabled")
public class GoogleMapForJSActivity extends BaseActivity
        implements View.OnClickListener, LocationListener {
    private WebView webView;
    /**
     * Starts from the intent and is replaced by the position picked from the list. When it is
     * null, the page loads without being centred.
     */
    private PositionEntity positionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map_js);

        positionInfo = (PositionEntity) getIntent().getSerializableExtra("positionInfo");
        new Handler();

        initViews();
        bindListeners();
        initWebView();
    }

    protected void initViews() {
        TextView title = (TextView) findViewById(R.id.title_txt);
        title.setText(getString(R.string.google_map));

        ImageButton backButton = (ImageButton) findViewById(R.id.right_img);
        backButton.setBackgroundResource(R.drawable.icon_show_other);
        backButton.setVisibility(View.VISIBLE);
    }

    protected void bindListeners() {

    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.google_map_wv);
        // JavaScript must be enabled before loading, because the position is passed through a
        // javascript: URL.
        webView.getSettings().setJavaScriptEnabled(true);
        loadMap();
    }

    /** Loads the map page and centres it on the current position once loaded. */
    @SuppressLint("JavascriptInterface")
    private void loadMap() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (webView != null && positionInfo != null) {
                    // Example: x 1.5 and y 2.5 give "javascript:codeLatLng(1.5,2.5)", with the
                    // doubles printed in Java's default format.
                    webView.loadUrl("javascript:codeLatLng("
                            + positionInfo.getX() + "," + positionInfo.getY() + ")");
                }
            }
        });
        // Reloading the whole page fires onPageFinished again, which is how a new position gets
        // shown.
        webView.loadUrl("file:///android_asset/google_map.html");
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_img: {
                Intent intent = new Intent();
                intent.setClass(this, ShowPositionListActivity.class);
                startActivityForResult(intent, 1000);
            }
            break;

            case R.id.back_img: {
                finish();
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                positionInfo = (PositionEntity) data.getSerializableExtra("positionInfo");

                // Installs a new client and reloads, so the page is centred on the picked
                // position.
                loadMap();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
