/*
 * Builds an About screen from values held by AppConfigManager and string resources, and turns taps
 * on its rows into outgoing intents. onCreate fills the version, contact, author, contribute and
 * terms sections in turn, hiding author and contribute rows whose configured value is empty.
 * onClick sends each tapped row to one handler, which reads the text that the fill step put into
 * that row. The handlers pass that text to the browser, the mail app, a social app or the share
 * chooser. Each handler catches launch failures and shows them in a toast. Expandable terms,
 * privacy and license texts are toggled in place, with their title icons animated to match.
 */
package com.talmelix.flashcard.about.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.widget.NestedScrollView;

import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;
import config.AppConfigManager;
import app.util.AppInfoState;

import java.util.Calendar;

/**
 * Depends on the layout holding every view ID looked up below. onClick must be bound to the
 * clickable rows, because nothing here sets click listeners.
 */
public class AboutActivity extends BaseActivity {
  /**
   * When the launching intent carries this action or ACTION_TERMS, setTerms opens with all three
   * legal texts expanded and scrolls to them.
   */
  public static final String ACTION_PRIVACY = "action_privacy";
  public static final String ACTION_TERMS = "action_terms";

  private void handleUrlClick(@NonNull String str) {
    String url;
    // Prepend a scheme when the stored address has none
    if (!str.startsWith("http://") && !str.startsWith("https://")) {
      url = "http://" + str;
    } else {
      url = str;
    }
    Intent intent = new Intent("android.intent.action.VIEW");
    intent.setData(Uri.parse(url));
    // If no activity can handle the intent, or the launch fails in some other way, the error goes
    // to the log and to a toast instead of closing the screen.
    try {
      startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Seven optional author links decide both whether the author card appears and which of its rows
   * appear. Each value is also written into its row's TextView, and onClick later reads it back
   * from there.
   */
  private void setAuthor() {
    String authorEmail = AppConfigManager.getInstance(this).author_email;
    String authorFacebookId = AppConfigManager.getInstance(this).author_facebook_id;
    String authorTwitterId = AppConfigManager.getInstance(this).author_twitter_id;
    String authorInstagramUrl = AppConfigManager.getInstance(this).author_instagram_url;
    String authorYoutubeUrl = AppConfigManager.getInstance(this).author_youtube_url;
    String authorLinkedinUrl = AppConfigManager.getInstance(this).author_linkedin_url;
    String authorGithubUrl = AppConfigManager.getInstance(this).author_github_url;
    ViewGroup viewGroup = (ViewGroup) findViewById(R.id.cv_author);
    // The whole card is set to 8 (View.GONE) only when all seven values are empty. If any one is
    // present, the card is set to 0 (View.VISIBLE).
    viewGroup.setVisibility(
        (TextUtils.isEmpty(authorEmail)
                && TextUtils.isEmpty(authorFacebookId)
                && TextUtils.isEmpty(authorTwitterId)
                && TextUtils.isEmpty(authorInstagramUrl)
                && TextUtils.isEmpty(authorYoutubeUrl)
                && TextUtils.isEmpty(authorLinkedinUrl)
                && TextUtils.isEmpty(authorGithubUrl))
            ? 8
            : 0);
    ((ViewGroup) viewGroup.findViewById(R.id.author_email))
        .setVisibility(TextUtils.isEmpty(authorEmail) ? View.GONE : View.VISIBLE);
    ((ViewGroup) viewGroup.findViewById(R.id.author_facebook))
        .setVisibility(TextUtils.isEmpty(authorFacebookId) ? View.GONE : View.VISIBLE);
    ((ViewGroup) viewGroup.findViewById(R.id.author_twitter))
        .setVisibility(TextUtils.isEmpty(authorTwitterId) ? View.GONE : View.VISIBLE);
    ((ViewGroup) viewGroup.findViewById(R.id.author_instagram))
        .setVisibility(TextUtils.isEmpty(authorInstagramUrl) ? View.GONE : View.VISIBLE);
    ((ViewGroup) viewGroup.findViewById(R.id.author_youtube))
        .setVisibility(TextUtils.isEmpty(authorYoutubeUrl) ? View.GONE : View.VISIBLE);
    ((ViewGroup) viewGroup.findViewById(R.id.author_linkedin))
        .setVisibility(TextUtils.isEmpty(authorLinkedinUrl) ? View.GONE : View.VISIBLE);
    ((ViewGroup) viewGroup.findViewById(R.id.author_github))
        .setVisibility(TextUtils.isEmpty(authorGithubUrl) ? View.GONE : View.VISIBLE);
    ((TextView) findViewById(R.id.tv_author_email_desc)).setText(authorEmail);
    ((TextView) findViewById(R.id.tv_author_facebook_id)).setText(authorFacebookId);
    ((TextView) findViewById(R.id.tv_author_twitter_id)).setText(authorTwitterId);
    ((TextView) findViewById(R.id.tv_author_instagram_url)).setText(authorInstagramUrl);
    ((TextView) findViewById(R.id.tv_author_youtube_url)).setText(authorYoutubeUrl);
    ((TextView) findViewById(R.id.tv_author_linkedin_url)).setText(authorLinkedinUrl);
    ((TextView) findViewById(R.id.tv_author_github_url)).setText(authorGithubUrl);
  }

  /**
   * Unlike the author and contribute sections, these two rows are never hidden here. An empty
   * config value simply leaves the TextView without text.
   */
  private void setContactWebsiteUrl() {
    ((TextView) findViewById(R.id.tv_contact_website_url))
        .setText(AppConfigManager.getInstance(this).contact_website_url);
    ((TextView) findViewById(R.id.tv_contact_email)).setText(AppConfigManager.getInstance(this).contact_email);
  }

  /**
   * Shows the contribute card when at least one of the rate and donate URLs is non-empty. Each row
   * lookup is checked for null, so a layout without that row is skipped instead of failing.
   */
  private void setContribute() {
    String rateUrl = AppConfigManager.getInstance(this).contribute_rate_url;
    String donateUrl = AppConfigManager.getInstance(this).contribute_donate_url;
    ViewGroup viewGroup = (ViewGroup) findViewById(R.id.cv_contribute);
    viewGroup.setVisibility((TextUtils.isEmpty(rateUrl) && TextUtils.isEmpty(donateUrl)) ? View.GONE : View.VISIBLE);
    ViewGroup rateRow = (ViewGroup) viewGroup.findViewById(R.id.contribute_rate);
    if (rateRow != null) {
      rateRow.setVisibility(TextUtils.isEmpty(rateUrl) ? View.GONE : View.VISIBLE);
    }
    ViewGroup donateRow = (ViewGroup) viewGroup.findViewById(R.id.contribute_donate);
    if (donateRow != null) {
      donateRow.setVisibility(TextUtils.isEmpty(donateUrl) ? View.GONE : View.VISIBLE);
    }
    TextView rateUrlView = (TextView) viewGroup.findViewById(R.id.tv_contribute_rate_url);
    if (rateUrlView != null) {
      rateUrlView.setText(rateUrl);
    }
    TextView donateUrlView = (TextView) viewGroup.findViewById(R.id.tv_contribute_donate_url);
    if (donateUrlView != null) {
      donateUrlView.setText(donateUrl);
    }
  }

  /**
   * Returns the content layout for this screen. The views looked up in onCreate come from it.
   */
  @Override
  @LayoutRes
  public int getViewStubLayoutResource() {
    return R.layout.activity_about;
  }

  /**
   * The set-up calls run after super.onCreate so that the views they look up already exist.
   * setTerms also reads getIntent() to decide whether the legal texts start expanded.
   */
  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setVersionAndCopyright();
    setContactWebsiteUrl();
    setAuthor();
    setContribute();
    setTerms();
  }

  /**
   * Branches that set urlViewId fall through to handleUrlClick at the end, while the others return early.
   * Each link is read from the row's own TextView, so a click opens exactly what is shown.
   */
  public void onClick(@NonNull View view) {
    TextView textView;
    int urlViewId;
    // Website, LinkedIn, GitHub, rate and donate only record which TextView holds their URL. They
    // are opened by the shared call at the end of the method.
    if (view.getId() == R.id.contact_website) {
      urlViewId = R.id.tv_contact_website_url;
    } else if (view.getId() == R.id.contact_email) {
      handleEmailClick(((TextView) view.findViewById(R.id.tv_contact_email)).getText().toString());
      return;
    } else if (view.getId() == R.id.author_email) {
      handleEmailClick(((TextView) view.findViewById(R.id.tv_author_email_desc)).getText().toString());
      return;
    } else if (view.getId() == R.id.author_facebook) {
      handleFacebookClick(((TextView) view.findViewById(R.id.tv_author_facebook_id)).getText().toString());
      return;
    } else if (view.getId() == R.id.author_twitter) {
      handleTwitterClick(((TextView) view.findViewById(R.id.tv_author_twitter_id)).getText().toString());
      return;
    } else if (view.getId() == R.id.author_instagram) {
      handleInstagramClick(((TextView) view.findViewById(R.id.tv_author_instagram_url)).getText().toString());
      return;
    } else if (view.getId() == R.id.author_youtube) {
      handleYoutubeClick(((TextView) view.findViewById(R.id.tv_author_youtube_url)).getText().toString());
      return;
    } else if (view.getId() == R.id.author_linkedin) {
      urlViewId = R.id.tv_author_linkedin_url;
    } else if (view.getId() == R.id.author_github) {
      urlViewId = R.id.tv_author_github_url;
    } else if (view.getId() == R.id.contribute_share_app) {
      // The intent is created as VIEW but ends up as SEND with plain text. A null app_url does
      // nothing, while an empty string still opens the chooser.
      String appUrl = AppConfigManager.getInstance(this).app_url;
      if (appUrl != null) {
        String appName = getString(R.string.app_name);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", appUrl);
        intent.putExtra("android.intent.extra.TITLE", appName);
        intent.putExtra("android.intent.extra.SUBJECT", appName);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getString(R.string.send)));
      }
      return;
    } else if (view.getId() == R.id.contribute_rate) {
      urlViewId = R.id.tv_contribute_rate_url;
    } else if (view.getId() == R.id.contribute_donate) {
      urlViewId = R.id.tv_contribute_donate_url;
    } else {
      // The three section titles toggle their own text block. Any other view ID is ignored.
      if (view.getId() == R.id.tv_terms_title) {
        textView = (TextView) findViewById(R.id.tv_terms_text);
      } else if (view.getId() == R.id.tv_privacy_title) {
        textView = (TextView) findViewById(R.id.tv_privacy_text);
      } else if (view.getId() == R.id.tv_license_title) {
        textView = (TextView) findViewById(R.id.tv_license_text);
      } else {
        return;
      }
      handleClick(view, textView);
      return;
    }
    // Reached only from the branches that assigned urlViewId. The TextView is looked up inside the
    // tapped row, not in the whole window.
    handleUrlClick(((TextView) view.findViewById(urlViewId)).getText().toString());
  }

  /**
   * A text currently at 8 (GONE) is expanded, and any other state collapses it. The title's icons
   * are animated toward the matching level before the visibility changes.
   */
  private void handleClick(@NonNull View view, @NonNull TextView textView) {
    boolean show = textView.getVisibility() == 8;
    rotateCompoundDrawables((TextView) view, true, show);
    textView.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  /**
   * SENDTO with a bare "mailto:" URI limits the choice to mail apps. The address goes in
   * EXTRA_EMAIL as a one-element array, as that extra expects.
   */
  private void handleEmailClick(@NonNull String str) {
    Intent intent = new Intent("android.intent.action.SENDTO");
    intent.setData(Uri.parse("mailto:"));
    intent.putExtra("android.intent.extra.EMAIL", new String[] {str});
    try {
      startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }
  }

  private void handleFacebookClick(@NonNull String str) {
    Intent intent = new Intent();
    intent.setAction("android.intent.action.VIEW");
    int versionCode = 0;
    String webPrefix =
        "http://m.facebook.com/";
    String prefix =
        "fb://page/";
    // When the app is installed, the intent is pinned to it and uses an app scheme. Otherwise the
    // mobile web prefix is used and any browser can answer. For example, the ID "abc" without the
    // app becomes the web prefix followed by "abc".
    boolean installed = AppInfoState.isAppInstalled(this, "com.facebook.katana");
    if (installed) {
      intent.setPackage("com.facebook.katana");
      try {
        versionCode = getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      // Newer app versions open pages through the facewebmodal link
      if (versionCode >= 3002850) {
        prefix = "fb://facewebmodal/f?href=http://m.facebook.com/";
      }
    } else {
      prefix = webPrefix;
    }
    StringBuilder sb = new StringBuilder();
    sb.append(prefix);
    sb.append(str);
    intent.setData(Uri.parse(sb.toString()));
    try {
      startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * The configured URL is opened as it is. The intent is only restricted to the Instagram app when
   * that app is installed, and otherwise any handler of the URL may take it.
   */
  private void handleInstagramClick(@NonNull String str) {
    Intent intent = new Intent();
    intent.setAction("android.intent.action.VIEW");
    intent.setData(Uri.parse(str));
    if (AppInfoState.isAppInstalled(this, "com.instagram.android")) {
      intent.setPackage("com.instagram.android");
    }
    try {
      startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * The stored value is treated as a screen name and placed into either the app's user scheme or
   * the web user-intent address, depending on whether the app is installed.
   */
  private void handleTwitterClick(@NonNull String str) {
    Intent intent = new Intent();
    intent.setAction("android.intent.action.VIEW");
    if (AppInfoState.isAppInstalled(this, "com.twitter.android")) {
      intent.setPackage("com.twitter.android");
      str = String.format("twitter://user?screen_name=%s", str);
    } else {
      str = String.format("http://twitter.com/intent/user?screen_name=%s", str);
    }
    intent.setData(Uri.parse(str));
    try {
      startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Works like the Instagram handler: the configured URL is opened as it is, and the intent is
   * pinned to the YouTube app only when that app is installed.
   */
  private void handleYoutubeClick(@NonNull String str) {
    Intent intent = new Intent();
    intent.setAction("android.intent.action.VIEW");
    intent.setData(Uri.parse(str));
    if (AppInfoState.isAppInstalled(this, "com.google.android.youtube")) {
      intent.setPackage("com.google.android.youtube");
    }
    try {
      startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Sets the level of every non-null compound drawable (start, top, end and bottom) of the title.
   * Expanded means level 5000, half of Drawable's 0 to 10000 range, and collapsed means 0. When
   * animate is false the level is set at once, which setTerms uses for the first state.
   */
  private void rotateCompoundDrawables(@NonNull TextView textView, boolean animate, boolean expanded) {
    for (Drawable drawable : textView.getCompoundDrawables()) {
      if (drawable != null) {
        if (animate) {
          String property = "level";
          // Animates from the opposite level to the target level. For expanded, the level goes
          // from 0 to 5000.
          ObjectAnimator.ofInt(
                  drawable, property, new int[] {expanded ? 0 : 5000, expanded ? 5000 : 0})
              .start();
        } else {
          drawable.setLevel(expanded ? 5000 : 0);
        }
      }
    }
  }

  /**
   * Fills the legal texts and sets the starting expanded or collapsed state from the launching
   * intent's action.
   */
  private void setTerms() {
    TextView termsTitle = (TextView) findViewById(R.id.tv_terms_title);
    TextView privacyTitle = (TextView) findViewById(R.id.tv_privacy_title);
    TextView termsText = (TextView) findViewById(R.id.tv_terms_text);
    // The terms string gets the app name for two format arguments.
    termsText.setText(getString(R.string.terms_text, getString(R.string.app_name), getString(R.string.app_name)));
    TextView privacyText = (TextView) findViewById(R.id.tv_privacy_text);
    privacyText.setText(getString(R.string.privacy_text));
    TextView licenseText = (TextView) findViewById(R.id.tv_license_text);
    licenseText.setText(getString(R.string.license_text));
    // Either action expands the terms, privacy and license texts together. Only the terms and
    // privacy title icons are set to the expanded level here.
    if (ACTION_TERMS.equals(getIntent().getAction())
        || ACTION_PRIVACY.equals(getIntent().getAction())) {
      rotateCompoundDrawables(termsTitle, false, true);
      rotateCompoundDrawables(privacyTitle, false, true);
      termsText.setVisibility(View.VISIBLE);
      privacyText.setVisibility(View.VISIBLE);
      licenseText.setVisibility(View.VISIBLE);
      final NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.vs_view_stub_inflated);
      nestedScrollView.post(
          new Runnable() {
            @Override
            public void run() {
              nestedScrollView.scrollTo(0, AboutActivity.this.findViewById(R.id.tv_copyright).getBottom());
            }
          });
    } else {
      // Only the icons are reset here. The texts keep whatever visibility the layout gives them.
      rotateCompoundDrawables(termsTitle, false, false);
      rotateCompoundDrawables(privacyTitle, false, false);
    }
  }

  private void setVersionAndCopyright() {
    ((TextView) findViewById(R.id.tv_version))
        .setText(getString(R.string.about_version, new Object[] {AppInfoState.getVersionName(this)}));
    ((TextView) findViewById(R.id.tv_description))
        .setText(getString(R.string.about_description, new Object[] {getString(R.string.app_name)}));
    TextView textView = (TextView) findViewById(R.id.tv_copyright);
    textView.setText(getString(R.string.copyright, new Object[] {Integer.valueOf(Calendar.getInstance().get(1))}));
  }

  /**
   * Supplies the title string resource for this screen.
   */
  @Override
  @StringRes
  public int getTitleResId() {
    return R.string.about_activity_title;
  }
}
