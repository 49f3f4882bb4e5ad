/*
 * Opens the server's declaration record page in a WebView, adding every extra of the starting
 * intent to the URL as a URL-encoded query parameter.
 */
package tw.selnevio.mm.declmobile;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;

import tw.selnevio.mm.declmobile.data.MainData;

/** Shows the server's page of the declaration record that the extras name. */
public class WebviewActivity extends AppCompatActivity {
    private static final String PAGE = MainData.SERVER_DOMAIN + "/rice4/modules/declare/record.aspx";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WebView webView = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient keeps links loading in this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        StringBuilder url = new StringBuilder(PAGE);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The first parameter gets '?', later ones '&'; for example extras a=1 and b="x y"
            // give ?a=1&b=x+y, in the bundle's key order.
            char separator = '?';
            for (String key : extras.keySet()) {
                try {
                    url.append(separator).append(key).append('=').append(URLEncoder.encode(String.valueOf(extras.get(key)), "UTF-8"));
                } catch (Exception e) {
                    // A parameter that fails to encode is left out, and the separator stays as it
                    // was for the next one.
                    continue;
                }
                separator = '&';
            }
        }
        webView.loadUrl(url.toString());
    }
}
