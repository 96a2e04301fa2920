/*
 * Shows one learn item on its own screen. onCreate reads the ID and ITEM_ID extras and loads the
 * item through appDAO. It puts the title-cased item and topic names in the header, then renders
 * the item's content as HTML in a WebView. The style sheet is DARK or LIGHT, chosen from the
 * night-mode setting. The WebView keeps link navigation inside itself and swallows long presses.
 * ToTitleCase is a static helper that lower-cases a string and capitalises the first letter of
 * each space-separated word.
 */
package com.obverix.ecg.electrocardiography.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.ecg.electrocardiography.R;
import com.obverix.ecg.electrocardiography.app.objects.LearnItem;
import com.obverix.ecg.electrocardiography.fndbas.FndActivity;
import com.obverix.ecg.electrocardiography.fndbas.FndConfig;

public class AppLearnItemActivity extends FndActivity {

    int id;
    int item_id;
    LearnItem li;
    String styleSheet;

    @Override
    protected boolean InterstitialAdEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_learn_item_layout);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = extras.getInt("ID");
            item_id = extras.getInt("ITEM_ID");
            // The (id, item_id) pair comes from the extras that AppMainActivity.onItemClick puts
            // on the intent, and it selects exactly one learn item.
            li = appDAO.GetLearnItem(id, item_id);

            TextView txtSubTopic = (TextView) findViewById(R.id.txtSubTopic);
            TextView txtTitle = (TextView) findViewById(R.id.txtTitle);

            ImageView imgBack = (ImageView) findViewById(R.id.imgBack);

            txtTitle.setText(ToTitleCase(li.getName()));
            txtSubTopic.setText(ToTitleCase(li.getLearnName()));

            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setVisibility(View.VISIBLE);
        webView.setLongClickable(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Returning true consumes the long press, so the WebView's default long-press handling
        // does not run. This works together with setLongClickable(false).
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });


        // Masks uiMode down to its night bits. Only UI_MODE_NIGHT_YES picks DARK; both NO and
        // UNDEFINED fall through to LIGHT.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            styleSheet = appDAO.GetStyleSheet("DARK");
        } else {
            styleSheet = appDAO.GetStyleSheet("LIGHT");
        }

        // FndConfig.GetContent combines the chosen style sheet, the item's content in the default
        // language and the font size. The result is then passed through GetTranslatedContent
        // before loading.
        String text = FndConfig.GetContent(styleSheet, li.getContent(GetDefaultLanguage()), GetFontSize());
        text = FndConfig.GetTranslatedContent(text);

        // A null base URL loads the HTML as data. UTF-8 is given both in the MIME type and as the
        // encoding, so non-ASCII text renders correctly.
        webView.loadDataWithBaseURL(null,
                text,
                "text/html; charset=utf-8", "utf-8", null);

        // The banner container and bottom bar are stored into inherited fields just before
        // LoadBannerAd is called.
        adContainerView = (FrameLayout) findViewById(R.id.ad_view_container);
        imgBottomBar = (ImageView) findViewById(R.id.imgBottomBar);

        LoadBannerAd(1.0F);
    }

    /**
     * Lower-cases the whole string, then title-cases each character that starts the string or
     * follows a Unicode space separator. For example, "SINUS RHYTHM  test" becomes "Sinus Rhythm
     * Test", and the repeated spaces are kept. A letter after a tab or hyphen stays lower case,
     * because isSpaceChar is false for those.
     */
    public static String ToTitleCase(String givenString) {
        String value = givenString.toLowerCase();
        if (value == null || value.isEmpty())
            return value;
        StringBuilder result = new StringBuilder();
        char[] arr = value.toCharArray();
        boolean word = true;
        for (char ch : arr) {
            if (Character.isSpaceChar(ch))
                word = true;
            else if (word) {
                ch = Character.toTitleCase(ch);
                word = false;
            }
            result.append(ch);
        }
        value = result.toString();
        return value;
    }
}
