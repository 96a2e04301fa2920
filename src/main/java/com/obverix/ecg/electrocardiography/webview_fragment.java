/*
 * Shows one learning page in a WebView, chosen by public fields the caller sets before the view is
 * created. When available is 1 it loads the page named after subtopic_key from the language folder
 * under AppConfig.URL_FILE; otherwise it loads the lock page from the same folder. Both paths
 * first check for a connection, and when offline they only show a No Internet toast and leave the
 * WebView empty. Link taps go through a client that repeats the same check.
 */
package com.obverix.ecg.electrocardiography;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obverix.ecg.electrocardiography.app.AppConfig;
import com.obverix.ecg.electrocardiography.objects.Learn;
import com.obverix.ecg.electrocardiography.receivers.DetectConnection;

import java.util.List;

public class webview_fragment extends Fragment {

    WebView web_view;
    /**
     * Set by the caller before onCreateView; of these fields only subtopic_key and available are
     * read here, and available must not be null.
     */
    public String topic_key;
    public String subtopic_key;
    public String topic;
    public String subtopic,available;
    public List<Learn> lst;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.webview, container,
                false);

        web_view = rootView.findViewById(R.id.web_view);
        // Opens the page at 150 percent scale.
        web_view.setInitialScale(150);

        // With subtopic_key abc the request is URL_FILE + LANGUAGE_CODE + /abc.html; only the
        // string 1 counts, so any other value shows the lock page.
        if(available.equalsIgnoreCase("1")){
            if (!DetectConnection.checkInternetConnection(getContext())){
                Toast.makeText(getActivity().getApplicationContext(), "No Internet!", Toast.LENGTH_SHORT).show();
            }else{
                // The client is attached before loading, so link taps on the page pass through its
                // connection check.
                CustomWebViewClient client = new CustomWebViewClient();
                web_view.setWebViewClient(client);
                // Clearing the cache and history makes the page load fresh and leaves no earlier
                // page to go back to.
                web_view.clearCache(true);
                web_view.clearHistory();

                //Adding settings to WebView
                web_view.getSettings().setJavaScriptEnabled(true);
                web_view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                web_view.getSettings().setBuiltInZoomControls(true);
                //Loading Web Page
                web_view.loadUrl(AppConfig.URL_FILE+ AppConfig.LANGUAGE_CODE+ "/" +subtopic_key+".html");
            }
        }else{
            if (!DetectConnection.checkInternetConnection(getContext())){
                Toast.makeText(getActivity().getApplicationContext(), "No Internet!", Toast.LENGTH_SHORT).show();
            }else{
                CustomWebViewClient client = new CustomWebViewClient();
                web_view.setWebViewClient(client);
                web_view.clearCache(true);
                web_view.clearHistory();

                //Adding settings to WebView
                web_view.getSettings().setJavaScriptEnabled(true);
                web_view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                web_view.getSettings().setBuiltInZoomControls(true);
                //Loading the lock page for unavailable topics
                web_view.loadUrl(AppConfig.URL_FILE+ AppConfig.LANGUAGE_CODE+ "/lock.html");
            }
        }



        return rootView;
    }

    //Overriding WebViewClient
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from navigating on its own; the URL is loaded here
            // only when a connection exists, so an offline tap leaves the current page in place.
            if (!DetectConnection.checkInternetConnection(getContext())){
                Toast.makeText(getActivity().getApplicationContext(), "No Internet!", Toast.LENGTH_SHORT).show();
            }else{
                view.loadUrl(url);
            }
            return true;
        }
    }

}
