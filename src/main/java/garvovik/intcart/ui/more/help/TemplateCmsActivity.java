/*
 * Generic screen that shows one CMS text page chosen by a type key passed in the "PARAM" extra.
 * onCreate reads the key, takes the bar title from string resources through setTitle and the body
 * from Config.cms through setContent, and renders that body as HTML with tappable links.
 * setContent also sends a screen-view tracking event for each page it finds content for.
 */
package garvovik.intcart.ui.more.help;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.garvovik.android.R;

import garvovik.intcart.Config;
import garvovik.intcart.activity.ABarActivity;
import garvovik.intcart.util.tracking.TrackEvent;

public class TemplateCmsActivity extends ABarActivity {

	/**
	 * Keys callers pass to startActivity; setTitle and setContent both switch on these values.
	 */
	public static final String CMS_TERMS_COND	= "TERMS_COND";
	public static final String CMS_TERMS_USE	= "TERMS_USE";
	public static final String CMS_PRIVACY		= "PRIVACY";
	public static final String CMS_ABOUT		= "ABOUT";
	public static final String CMS_APP_FAQ		= "FAQ";

	/* 
	 * static method to start activity 
	 */
	public static void startActivity(Activity activity, String type) {
		Intent i = new Intent(activity, TemplateCmsActivity.class);
		// The "PARAM" key must match the one read back in onCreate.
		i.putExtra("PARAM", type);
		activity.startActivityForResult(i, 0);
	}

	private TextView text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_cms);

		titleActionBar.setVisibility(View.VISIBLE);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		text = (TextView) findViewById(R.id.text_cms);
		
		Bundle b = getIntent().getExtras();
		// Without extras the title and body stay as the layout leaves them.
		if(b != null) {
			String type = b.getString("PARAM");
			
			titleActionBar.setText(setTitle(type));
			
			text.setText(Html.fromHtml(setContent(type)));
			// LinkMovementMethod makes the links produced by Html.fromHtml respond to taps.
			text.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Maps a key to its title resource; an unknown key gives an empty title.
	 */
	private String setTitle(String type) {
		String result = "";
		// A switch on a String throws NullPointerException when type is null, so callers must pass
		// a key.
		switch (type) {
			case CMS_TERMS_USE: result = getString(R.string.termsUse_help); break;
			case CMS_TERMS_COND: result = getString(R.string.termsCond_help); break;
			case CMS_PRIVACY: result = getString(R.string.privacy_help); break;
			case CMS_ABOUT: result = getString(R.string.about_help); break;
			case CMS_APP_FAQ: result = getString(R.string.faq_help); break;
		}
		return result;
	}
	
	/**
	 * Returns "" when the config is missing, the key has no case, or the section is null; e.g.
	 * PRIVACY with getPrivacy() null skips the return, hits break and falls to the final "" with
	 * no tracking event sent.
	 */
	private String setContent(String type) {
		if(Config.cms == null) {
			return "";
		}
		
		// A key with no case here, such as CMS_TERMS_USE, gets an empty body even though setTitle
		// gives it a title.
		switch (type) {
			case CMS_TERMS_COND: {
				if(Config.cms.getTermsCond() != null) {
                    // Each event carries the page name, the section "more", the inherited loadTime
                    // and an empty final argument.
                    TrackEvent.screenView("TermsAndConditions", "more", loadTime, "");
					return Config.cms.getTermsCond().getText();
				}
			} break;
			case CMS_PRIVACY: {
				if(Config.cms.getPrivacy() != null) {
                    TrackEvent.screenView("PrivacyPolicy", "more", loadTime, "");
					return Config.cms.getPrivacy().getText();
				}
			}break;
			case CMS_ABOUT: {
				if(Config.cms.getAbout() != null) {
                    TrackEvent.screenView("AboutUs", "more", loadTime, "");
					return Config.cms.getAbout().getText();
				}
			}break;
			case CMS_APP_FAQ: {
				if(Config.cms.getAppFaq() != null) {
                    TrackEvent.screenView("FAQ", "more", loadTime, "");
					return Config.cms.getAppFaq().getText();
				}
			}break;
		}
		return "";
	}
}
