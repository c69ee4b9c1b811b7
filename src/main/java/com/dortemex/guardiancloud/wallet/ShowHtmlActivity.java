/*
 * Displays a web page, given by the URL extra, in a WebView that fills the screen, under a custom
 * action bar titled with the TITLE extra whose back button closes the activity. If either extra is
 * missing, the activity finishes without building any UI. When the page fails to load, a short
 * toast is shown.
 */
package com.dortemex.guardiancloud.wallet;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortemex.guardiancloud.R;

public class ShowHtmlActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both extras must be present; a missing one sends control to the finish() branch.
		if(getIntent().hasExtra("URL") && getIntent().hasExtra("TITLE")){
			String url = getIntent().getStringExtra("URL");
			String mTitle = getIntent().getStringExtra("TITLE");
			// mContext is set here because the error toast below reads it; the field is declared
			// at the end of the class.
			mContext = this;
			
			ActionBar aBar = getActionBar();
	        LayoutInflater aInflater = getLayoutInflater();
	        View aView = aInflater.inflate(R.layout.custom_actionbar_layout, null);
	        TextView actionbarTitle = (TextView) aView.findViewById(R.id.custom_actionbar_title);
	        actionbarTitle.setText(mTitle);
	        ImageView btnBack = (ImageView) aView.findViewById(R.id.custom_actionbar_back);
	        btnBack.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	ShowHtmlActivity.this.finish();
	            }
	        });
	        aBar.setCustomView(aView);
	        aBar.setCustomView(aView, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,Gravity.CENTER));
	        aBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	        aBar.setDisplayShowCustomEnabled(true);
	        aBar.setDisplayShowHomeEnabled(false);
			
			WebView webView = new WebView(this);
			// No layout is set with setContentView, so the WebView added here, sized to match the
			// parent, makes up the whole content.
			this.addContentView(webView,new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	        WebSettings webSettings = webView.getSettings();
	        // JavaScript, file access and built-in zoom are all switched on before the page starts
	        // loading.
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setAllowFileAccess(true);
	        webSettings.setBuiltInZoomControls(true);
	        webView.loadUrl(url);
	 
	        // The client is attached after loadUrl; from then on it also keeps navigations inside
	        // this WebView.
	        webView.setWebViewClient(new WebViewClient(){
	        	@Override
	            public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
	            		super.onReceivedError(view, errorCode, description, failingUrl);
	            		
	            		Toast.makeText(ShowHtmlActivity.this.mContext, "加载失败", Toast.LENGTH_SHORT).show();
	            	}
	        	});
		}else {
			finish();
		}
		
	}

	/**
	 * Set only when both extras are present, which is also the only case in which the WebView and
	 * its client exist.
	 */
	private Context mContext;
	
}
