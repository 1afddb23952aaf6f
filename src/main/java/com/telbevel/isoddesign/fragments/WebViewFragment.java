/*
 * Shows one web page as the whole screen. onCreateView builds a WebView in code with JavaScript on
 * and loads DataMessenger.guidePDFURL as it stands at that moment. onPrepareOptionsMenu has the
 * host activity, used as IToolbar, hide the option icon, show the image guide title and a back
 * arrow.
 */
package com.telbevel.isoddesign.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.interfaces.IToolbar;
import com.telbevel.isoddesign.network.DataMessenger;

/**
 * Shows the page at DataMessenger.guidePDFURL, which the caller sets before navigating here.
 */
public class WebViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen instead of leaving the app.
        webView.setWebViewClient(new WebViewClient());
        // The URL is read only here, when the view is built, so a later change to guidePDFURL
        // shows only once the view is rebuilt.
        webView.loadUrl(DataMessenger.guidePDFURL);
        return webView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment gets no onPrepareOptionsMenu calls, and the toolbar setup
        // below would not run.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The cast needs a host activity that implements IToolbar; any other host fails here with
        // a ClassCastException.
        IToolbar toolbar = (IToolbar) getActivity();
        toolbar.SetOptionIcon(IToolbar.ToolbarIcon.None);
        toolbar.SetTitle(getString(R.string.image_guide));
        toolbar.SetNavigationback();
        super.onPrepareOptionsMenu(menu);
    }
}
