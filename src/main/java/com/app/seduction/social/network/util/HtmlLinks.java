/*
 * Turns an HTML string into text for a TextView whose links open through the app's own handlers.
 * setHtmlText parses with fromHtml, swaps each URLSpan for a ClickableSpan via replaceUrlSpan,
 * then sets the text and a LinkMovementMethod so taps reach the spans. A link equal to
 * AppPrefs.facebookUrl or AppPrefs.twitterUrl opens a URI from AppUtils; any other link opens its
 * own URL.
 */
package com.app.seduction.social.network.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class HtmlLinks {
	
    /**
     * Parses html with the API available on the running platform version
     */
    public static Spanned fromHtml(String html){
        Spanned result;
        // FROM_HTML_MODE_LEGACY exists only from API 24, so older versions fall back to the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        	result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
        	result = Html.fromHtml(html);
        }
        return result; 
    }	
	
    public static void replaceUrlSpan(final Context appContext, SpannableStringBuilder strBuilder, final URLSpan span) {
        // Range and flags are read before the URLSpan is removed, so the new span covers the same
        // text with the same behaviour at its edges.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
            	final String s = span.getURL();
            	// Matching is exact string equality, so a link that differs only by a trailing
            	// slash takes the generic branch below.
            	if( s.equals( AppPrefs.facebookUrl)){

            		Intent intent = new Intent(Intent.ACTION_VIEW);
            		intent.setData(Uri.parse(AppUtils.getFacebookUri(appContext)));
            		appContext.startActivity(intent);	            		            		
            	}
            	else if( s.equals( AppPrefs.twitterUrl) ){
		            Intent intent = new Intent(Intent.ACTION_VIEW);
		            intent.setData(Uri.parse(AppUtils.getTwitterUri(appContext)));
		            appContext.startActivity(intent);				            	
            	}
            	else{
            		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
            		appContext.startActivity(intent);	
            	}
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // Removing the URLSpan leaves the new ClickableSpan as the only link over that range.
        strBuilder.removeSpan(span);
    }
    
    /**
     * Sets html text on a TextView with clickable links
     * @param textView
     * @param html
     * @param textSize
     */
	public static void setHtmlText( Context appContext, TextView textView, String html,Integer textSize ){
		 
		 Spanned spannedHtml = HtmlLinks.fromHtml(html);

	
		 SpannableStringBuilder strBuilder = new SpannableStringBuilder(spannedHtml);
		 // The spans are copied into an array first, so replacing them inside the loop does not
		 // disturb the iteration.
		 URLSpan[] urls = strBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
		 for(URLSpan span : urls) {
			 replaceUrlSpan(appContext, strBuilder, span);
		 }
		 textView.setText(strBuilder);
		 // textSize is unboxed here, so it must not be null; the value is taken in scaled pixels.
		 textView.setTextSize(textSize);
		 
		 // Without a movement method the spans would be drawn, but taps would not reach them.
		 textView.setMovementMethod(LinkMovementMethod.getInstance());
	}	
	
	
	
}
