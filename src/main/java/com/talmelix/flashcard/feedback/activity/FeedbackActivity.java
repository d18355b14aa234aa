/*
 * Collects a user's feedback and sends it as an email with optional attachments: an image, a
 * system-info text file and an app-info text file with this process's log lines. The image comes
 * from the saved state, from a screenshot passed in the launching intent, from the gallery picker
 * or from DrawActivity, and mImageUri drives the image view, remove button and hint together.
 * Ticking a checkbox builds its info text: system info synchronously, app info on a background
 * executor that reads logcat. The shared AppInfoState flags link that background work to the UI,
 * the send action and onDestroy. Sending writes each info text to a file, turns it into a share
 * URI and starts an email intent whose result closes the screen.
 */
package com.talmelix.flashcard.feedback.activity;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import app.util.AppInfoState;
import app.util.BuildInfo;
import app.util.DateUtils;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.SizeUtils;

import com.talmelix.flashcard.about.activity.AboutActivity;
import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.concurrent.LanguageTags;
import app.concurrent.LocaleUtils;
import app.concurrent.ToastManager;

import files.AppDirectories;
import files.BitmapSaver;
import files.FileShareHelper;
import io.IoUtils;

import link.LinkSpan;
import link.LinkTextHelper;

import config.AppConfigManager;

import log.Logger;

import email.EmailBuilder;

public class FeedbackActivity extends BaseActivity {

    /**
     * Bundle key used both for the image URI string in the saved state and for the extra passed to
     * DrawActivity.
     */
    public static final String KEY_IMAGE_URI = "key_image_uri";
    /**
     * Intent extra holding the encoded screenshot bytes, read only on the first creation of the
     * activity.
     */
    public static final String KEY_SCREENSHOT_BYTE_ARRAY = "key_screenshot_byte_array";
    /**
     * Request codes that tell onActivityResult which screen returned; gallery and draw results are
     * handled the same way.
     */
    private static final int REQUEST_CODE_PICK_FROM_GALLERY = 100;
    private static final int REQUEST_CODE_DRAW = 101;
    private static final int REQUEST_CODE_SEND_EMAIL = 102;

    private EditText mContentEditText;
    private ImageView mImageView;
    private ImageView mRemoveImageView;
    private TextView mImageHintTextView;
    private CheckBox mSystemInfoCheckBox;
    private CheckBox mAppInfoCheckBox;

    /**
     * Null means no image is attached; every place that changes it also updates the image view,
     * remove button and hint so the three stay in step.
     */
    private Uri mImageUri;
    /**
     * Null or empty whenever the matching checkbox is unticked; send() attaches a file only for
     * non-empty text.
     */
    private String mSystemInfo;
    private String mAppInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("onCreate()#");
        super.onCreate(savedInstanceState);
        // Image precedence: a URI from the saved state wins; otherwise a screenshot from the
        // intent is decoded only on first creation; otherwise the add-photo placeholder is shown.
        mContentEditText = findViewById(R.id.et_feedback_content);
        mImageView = findViewById(R.id.iv_feedback_image);
        mImageUri = getSavedInstanceStateImageUri(savedInstanceState);
        if (mImageUri != null) {
            mImageView.setImageURI(mImageUri);
        } else {
            // Checking savedInstanceState for null keeps a recreated screen from decoding the
            // screenshot again, so an image the user removed before rotating stays removed.
            mImageUri = savedInstanceState == null ? getIntentImageUri() : null;
            if (mImageUri != null) {
                mImageView.setImageURI(mImageUri);
            } else {
                mImageView.setImageResource(R.drawable.ic_baseline_add_photo_alternate_24dp);
            }
        }

        mRemoveImageView = findViewById(R.id.iv_feedback_remove_image);
        // The remove button is shown only while an image is attached.
        mRemoveImageView.setVisibility(mImageUri == null ? View.GONE : View.VISIBLE);

        mImageHintTextView = findViewById(R.id.tv_feedback_image_hint);
        mImageHintTextView.setText(mImageUri == null ? R.string.feedback_image_hint_0 : R.string.feedback_image_hint_1);

        mSystemInfoCheckBox = findViewById(R.id.cb_system_info);
        mAppInfoCheckBox = findViewById(R.id.cb_app_info);

        // Creation fails with IllegalArgumentException if the link list is null, empty or has a
        // null entry, before any span is added to the helper.
        LinkTextHelper termsAndPrivacyLinkTextHelper = LinkTextHelper.of((TextView) findViewById(R.id.tv_terms_and_privacy));
        List<LinkSpan> termsAndPrivacyLinks = getTermsAndPrivacyLinks();
        if (termsAndPrivacyLinks == null) {
            throw new IllegalArgumentException("link list is null");
        }
        if (termsAndPrivacyLinks.isEmpty()) {
            throw new IllegalArgumentException("link list is empty");
        }
        for (LinkSpan linkSpan : termsAndPrivacyLinks) {
            if (linkSpan == null) {
                throw new IllegalArgumentException("At least one link is null");
            }
        }
        // All links are added before build(), which applies them to the terms-and-privacy text
        // view.
        termsAndPrivacyLinkTextHelper.links.addAll(termsAndPrivacyLinks);
        termsAndPrivacyLinkTextHelper.build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.feedback_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_feedback_send:
                // Sending waits while app-info collection is running, because ready is false from
                // the start of collectAppInfo until its UI callback finishes.
                if (AppInfoState.ready.get()) {
                    // Empty feedback text blocks sending: the field shows an error and a dialog
                    // explains why; the menu item is still reported as handled.
                    if (TextUtils.isEmpty(mContentEditText.getText())) {
                        mContentEditText.setError(getString(R.string.feedback_error_cannot_be_empty));
                        new AlertDialog.Builder(FeedbackActivity.this)
                                .setMessage(R.string.feedback_msg_write_your_feedback_before_sending)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    } else {
                        send();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.feedback_msg_waiting), Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.log("onSaveInstanceState()#");
        // Only the image URI is saved; the collected info texts are not kept across recreation.
        if (mImageUri != null) {
            outState.putString(KEY_IMAGE_URI, mImageUri.toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        Logger.log("onRestoreInstanceState()#");
        super.onRestoreInstanceState(savedInstanceState);
        // Both checkboxes are unticked after restore because mSystemInfo and mAppInfo start as
        // null again, so a restored tick would claim info that no longer exists.
        mSystemInfoCheckBox.setChecked(false);
        mAppInfoCheckBox.setChecked(false);
    }

    @Override
    public void onDestroy() {
        Logger.log("onDestroy()#");
        super.onDestroy();
        // Clearing collecting makes the background logcat loop in collectAppInfo stop at its next
        // check once the screen is gone.
        AppInfoState.collecting.set(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Logger.log("onActivityResult()# requestCode=%d, resultCode=%d", requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // A successful pick or drawing replaces the attached image; a cancelled result or one
        // without data leaves the current image as it was.
        if (requestCode == REQUEST_CODE_PICK_FROM_GALLERY || requestCode == REQUEST_CODE_DRAW) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.getData() != null) {
                        mImageUri = data.getData();
                        // ImageView skips reloading when setImageURI gets a URI equal to its
                        // current one, so clearing the drawable first makes an edited image
                        // returned under the same URI show its new content.
                        mImageView.setImageDrawable(null);
                        mImageView.setImageURI(mImageUri);
                        mRemoveImageView.setVisibility(View.VISIBLE);
                        mImageHintTextView.setText(R.string.feedback_image_hint_1);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_SEND_EMAIL) {
            finish();
        }
    }

    @Override
    @LayoutRes
    public int getViewStubLayoutResource() {
        return R.layout.activity_feedback;
    }

    @Override
    @StringRes
    public int getTitleResId() {
        return R.string.feedback_activity_title;
    }

    @Override
    public boolean isShowActionBarCloseButton() {
        return true;
    }

    @Nullable
    private Uri getIntentImageUri() {
        // Decodes the screenshot bytes from the intent, shrinks them, writes them as a JPEG to the
        // configured feedback image file and returns that file's share URI, or null if there is no
        // screenshot, it cannot be decoded or the write fails.
        if (getIntent() != null) {
            byte[] screenshotByteArray = getIntent().getByteArrayExtra(KEY_SCREENSHOT_BYTE_ARRAY);
            if (screenshotByteArray != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass reads only the dimensions, without allocating pixels, so the sample
                // size can be chosen before the real decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(screenshotByteArray, 0, screenshotByteArray.length, options); // just get dimensions
                int imageHeight = options.outHeight;
                int imageWidth = options.outWidth;
                int inSampleSize = 1;
                // Doubles the sample size until both sides fall below 1024; for example 2160x1080
                // gives 2160 and 1080 at 1, then 1080 and 540 at 2, then 540 and 270 at 4, so
                // inSampleSize is 4. Dimensions of 0 from an undecodable array leave it at 1.
                while (imageHeight / inSampleSize >= 1024 || imageWidth / inSampleSize >= 1024) {
                    inSampleSize *= 2;
                }
                options.inSampleSize = inSampleSize;
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeByteArray(screenshotByteArray, 0, screenshotByteArray.length, options);
                if (bitmap != null) {
                    Uri imageUri = FileShareHelper.getShareUri(
                            this,
                            new File(
                                    AppDirectories.getDirectory(this),
                                    AppConfigManager.load(this).feedback_image_file_name
                            ),
                            getPackageName() + ".file.path.share"
                    );
                    try {
                        // JPEG, as the file name says and as DrawActivity writes it; quality 100
                        // keeps the screenshot's text sharp.
                        BitmapSaver.save(this, bitmap, imageUri, Bitmap.CompressFormat.JPEG, 100);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed write yields null, so onCreate falls back to the placeholder
                        // image.
                        imageUri = null;
                    }
                    return imageUri;
                }
            }
        }
        return null;
    }

    @Nullable
    private Uri getSavedInstanceStateImageUri(@Nullable Bundle savedInstanceState) {
        // Returns null when there is no saved state or the key is missing or empty.
        if (savedInstanceState == null) {
            return null;
        }
        String imageUriString = savedInstanceState.getString(KEY_IMAGE_URI);
        if (TextUtils.isEmpty(imageUriString)) {
            return null;
        }
        return Uri.parse(imageUriString);
    }

    @NonNull
    private List<LinkSpan> getTermsAndPrivacyLinks() {
        // Builds the two bold clickable spans for the terms and privacy text; each opens
        // AboutActivity with its own action string to select the page.
        List<LinkSpan> linkList = new ArrayList<>();

        LinkSpan termsLinkSpan = new LinkSpan(getString(R.string.feedback_msg_terms_and_privacy_0));
        termsLinkSpan.typeface = Typeface.DEFAULT_BOLD;
        termsLinkSpan.clickListener = new LinkSpan.LinkClickListener() {

            @Override
            public void onLinkClick() {
                Intent termsIntent = new Intent(FeedbackActivity.this, AboutActivity.class);
                termsIntent.setAction("action_terms");
                startActivity(termsIntent);
            }
        };

        LinkSpan privacyLinkSpan = new LinkSpan(getString(R.string.feedback_msg_terms_and_privacy_1));
        privacyLinkSpan.typeface = Typeface.DEFAULT_BOLD;
        privacyLinkSpan.clickListener = new LinkSpan.LinkClickListener() {

            @Override
            public void onLinkClick() {
                Intent privacyIntent = new Intent(FeedbackActivity.this, AboutActivity.class);
                privacyIntent.setAction("action_privacy");
                startActivity(privacyIntent);
            }
        };

        linkList.add(termsLinkSpan);
        linkList.add(privacyLinkSpan);
        return linkList;
    }

    public void onClick(@NonNull View v) {
        // Tapping the image area picks a new image when none is attached; otherwise it opens
        // DrawActivity on the current image, whose result comes back under REQUEST_CODE_DRAW.
        if (v.getId() == R.id.fl_feedback_image) {
            if (mImageUri == null) {
                pickFromGallery();
            } else {
                Intent intent = new Intent(FeedbackActivity.this, DrawActivity.class);
                intent.putExtra(KEY_IMAGE_URI, mImageUri.toString());
                startActivityForResult(intent, REQUEST_CODE_DRAW);
            }
        } else if (v.getId() == R.id.iv_feedback_remove_image) {
            mImageUri = null;
            mImageView.setImageResource(R.drawable.ic_baseline_add_photo_alternate_24dp);
            mRemoveImageView.setVisibility(View.GONE);
            mImageHintTextView.setText(R.string.feedback_image_hint_0);
        } else if (v.getId() == R.id.cb_system_info) {
            CheckBox checkBox = (CheckBox) v;
            // System info is gathered synchronously on tick; unticking disables its view button
            // and drops the text so send() skips that attachment.
            if (checkBox.isChecked()) {
                findViewById(R.id.btn_view_system_info).setEnabled(true);
                collectSystemInfo();
            } else {
                findViewById(R.id.btn_view_system_info).setEnabled(false);
                mSystemInfo = null;
            }
        } else if (v.getId() == R.id.cb_app_info) {
            if (mAppInfoCheckBox.isChecked()) {
                // The tick is undone while another collection is still finishing, since ready is
                // false until that run's UI callback.
                if (AppInfoState.ready.get()) {
                    collectAppInfo();
                } else {
                    Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_msg_waiting), Toast.LENGTH_SHORT).show();
                    mAppInfoCheckBox.setChecked(false);
                }
            } else {
                // Clearing collecting both stops a running logcat read and tells its UI callback
                // to discard the result.
                AppInfoState.collecting.set(false);
                mAppInfo = null;
                findViewById(R.id.btn_view_app_info).setEnabled(false);
            }
        } else if (v.getId() == R.id.btn_view_system_info) {
            // showDialog does nothing for null text, so these buttons show nothing before
            // collection has finished.
            showDialog(getString(R.string.feedback_system_info), mSystemInfo);
        } else if (v.getId() == R.id.btn_view_app_info) {
            showDialog(getString(R.string.feedback_app_info), mAppInfo);
        }
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String[] mimeTypes = {"image/jpeg", "image/jpg", "image/png", "image/bmp", "image/gif"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.feedback_label_select_picture));
        startActivityForResult(chooserIntent, REQUEST_CODE_PICK_FROM_GALLERY);
    }

    private void collectSystemInfo() {
        // Offset hours use integer division, so a +5:30 zone (19800000 ms) is reported as 5.
        StringBuilder systemInfoBuilder = new StringBuilder()
                .append("\nLocale: ").append(Locale.getDefault())
                .append("\nTimeZone: ").append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT))
                .append("\nTimeZone offset: ").append(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000)
                .append("\nTimeZone ID: ").append(TimeZone.getDefault().getID())
                .append("\nCurrentTimeMillis: ").append(System.currentTimeMillis())
                .append("\nTime: ").append(DateUtils.formatDateTime(System.currentTimeMillis()))
                .append("\n\n------ Build Info ------")
                .append(BuildInfo.describeBuild())
                .append("\n\n------ Network Info ------");

        // -999 marks a value that could not be read: no connectivity service, no active network,
        // or no telephony service.
        int networkType = -999;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                networkType = networkInfo.getType();
            }
        }
        int telephonyType = -999;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyType = telephonyManager.getPhoneType();
        }
        systemInfoBuilder
                .append("\nNetwork type: ").append(networkType)
                .append("\nTelephony type: ").append(telephonyType)
                .append("\nIs network connected? ").append(NetworkUtils.isNetworkConnected(this))
                .append("\nIs wifi connected? ");
        NetworkInfo wifiNetworkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        systemInfoBuilder.append(wifiNetworkInfo != null && wifiNetworkInfo.isConnected())
                .append("\nIs mobile connected? ");
        NetworkInfo mobileNetworkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        systemInfoBuilder.append(mobileNetworkInfo != null && mobileNetworkInfo.isConnected())
                .append("\n\n------ Display Info ------")
                .append("\nIs tablet? ").append(((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE))
                .append("\nScreen width (dip): ").append(DisplayUtils.screenWidthDp(this))
                .append("\nScreen height (dip): ").append(Math.round(getResources().getDisplayMetrics().heightPixels / getResources().getDisplayMetrics().density))
                .append("\nDisplayMetrics width: ").append(getResources().getDisplayMetrics().widthPixels)
                .append("\nDisplayMetrics height: ").append(getResources().getDisplayMetrics().heightPixels)
                .append("\nDisplayMetrics scaled density: ").append(getResources().getDisplayMetrics().scaledDensity)
                .append("\nDisplayMetrics density: ").append(getResources().getDisplayMetrics().density)
                .append("\nDisplayMetrics density dpi: ").append(getResources().getDisplayMetrics().densityDpi)
                .append("\n\n------ Memory Info ------");

        // Total and free memory come from two separate MemoryInfo queries, and both are formatted
        // by SizeUtils.formatBytes.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(mi);
        String totalMem = SizeUtils.formatBytes(mi.totalMem);
        mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(mi);
        String freeMem = SizeUtils.formatBytes(mi.availMem);
        systemInfoBuilder.append("\nTotal memory: ").append(totalMem)
                .append("\nFree memory: ").append(freeMem);

        mSystemInfo = systemInfoBuilder.toString();
    }

    /**
     * Sets collecting and clears ready, hides the view button behind a loading indicator, builds
     * the version and locale header at once, then reads logs on the ToastManager executor and
     * appends them to mAppInfo.
     */
    private void collectAppInfo() {
        AppInfoState.collecting.set(true);
        AppInfoState.ready.set(false);
        findViewById(R.id.btn_view_app_info).setEnabled(false);
        findViewById(R.id.btn_view_app_info).setVisibility(View.GONE);
        findViewById(R.id.iv_loading).setVisibility(View.VISIBLE);

        mAppInfo = "\nVersion name: " + AppInfoState.getVersionName(this) +
                "\nVersion code: " + AppInfoState.getVersionCode(this) +
                "\nApp locale: " + LocaleUtils.getLocale() +
                "\nNight mode: " + AppCompatDelegate.getDefaultNightMode() +
                "\nApp mode: " + LanguageTags.savedTag;

        ToastManager.getInstance().executor.execute(new Runnable() {

            @Override
            public void run() {
                StringBuilder appInfoBuilder = new StringBuilder().append(mAppInfo);
                int pid = android.os.Process.myPid();
                StringBuilder logBuilder = new StringBuilder();
                Process process = null;
                BufferedReader reader = null;
                try {
                    // logcat -d dumps the current buffer and exits, so readLine reaches end of
                    // stream instead of waiting for new lines; threadtime format puts the process
                    // id on each line.
                    process = Runtime.getRuntime().exec("logcat -d -v threadtime *:*");
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                    // keep only the log lines of this process
                    String line;
                    // Checking collecting on every line lets an untick or onDestroy end the read
                    // early; whatever was gathered so far is still appended.
                    while (AppInfoState.collecting.get() && (line = reader.readLine()) != null) {
                        if (line.contains(String.valueOf(pid))) {
                            logBuilder.append(line).append("\n");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Reader and process are released even when exec or reading throws, in which
                    // case the log section is empty.
                    IoUtils.close(reader);
                    if (process != null) {
                        process.destroy();
                    }
                }
                mAppInfo = appInfoBuilder.append(new StringBuilder().append("\n\n------ App Logs ------\n")
                        .append(logBuilder.toString())
                        .toString()).toString();
                // View updates and the final flag changes must happen on the UI thread; ready is
                // set true last, which unblocks send and a new app-info tick.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (AppInfoState.collecting.get()) {
                            // the user did not cancel the operation
                            AppInfoState.collecting.set(false);
                            findViewById(R.id.btn_view_app_info).setEnabled(true);
                        } else {
                            // the user has cancelled the operation
                            mAppInfo = null;
                        }
                        findViewById(R.id.btn_view_app_info).setVisibility(View.VISIBLE);
                        findViewById(R.id.iv_loading).setVisibility(View.GONE);
                        AppInfoState.ready.set(true);
                    }
                });
            }
        });
    }

    private void showDialog(String title, String message) {
        if (message != null) {
            // A dialog is shown only while the activity is not finishing or destroyed, because
            // showing one on a dead window fails.
            if (!(isFinishing() || isDestroyed())) {
                // the Activity is alive
                new AlertDialog.Builder(FeedbackActivity.this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
    }

    /**
     * Writes each non-empty info text to its configured file in the app directory and gets a share
     * URI for it; a write failure shows a toast naming the file and aborts before any email is
     * built.
     */
    private void send() {
        Uri systemInfoUri = null;
        if (!TextUtils.isEmpty(mSystemInfo)) {
            // save the system info to a file and generate a share uri for it
            File saveSystemInfoFile = new File(
                    AppDirectories.getDirectory(this),
                    AppConfigManager.load(this).feedback_system_info_file_name
            );
            try {
                // write the system info to the output file
                IoUtils.writeText(saveSystemInfoFile, mSystemInfo);
                // generate a share uri
                Uri shareUri = FileShareHelper.getShareUri(
                        this,
                        saveSystemInfoFile,
                        getPackageName() + ".file.path.share"
                );
                systemInfoUri = shareUri;
            } catch (IOException e) {
                e.printStackTrace();
                // the system info file cannot be saved, show a toast and return
                String msg = getString(R.string.feedback_msg_cannot_write_to_file, saveSystemInfoFile.getAbsolutePath());
                Toast.makeText(FeedbackActivity.this, msg, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Uri appInfoUri = null;
        if (!TextUtils.isEmpty(mAppInfo)) {
            File saveAppInfoFile = new File(
                    AppDirectories.getDirectory(this),
                    AppConfigManager.load(this).feedback_app_info_file_name
            );
            try {
                // write the app info to the output file
                IoUtils.writeText(saveAppInfoFile, mAppInfo);
                // generate a share uri
                appInfoUri = FileShareHelper.getShareUri(
                        this,
                        saveAppInfoFile,
                        getPackageName() + ".file.path.share"
                );
            } catch (IOException e) {
                e.printStackTrace();
                // the app info file cannot be saved, show a toast and return
                String msg = getString(R.string.feedback_msg_cannot_write_to_file, saveAppInfoFile.getAbsolutePath());
                Toast.makeText(FeedbackActivity.this, msg, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The subject is formatted from the app name and the label of the checked subject radio
        // button.
        RadioGroup radioGroup = findViewById(R.id.rg_subject);
        RadioButton selectedRadioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        StringBuilder subjectBuilder = new StringBuilder();
        subjectBuilder.append(getResources().getString(R.string.feedback_email_subject, getString(R.string.app_name), selectedRadioButton.getText()));
        String subject = subjectBuilder.toString();
        String message = mContentEditText.getText().toString();

        EmailBuilder emailBuilder = new EmailBuilder();
        emailBuilder.bundle.putString(EmailBuilder.KEY_SUBJECT, subject);
        emailBuilder.bundle.putString(EmailBuilder.KEY_TEXT, message);
        // if no stream was set and an image URI is set, add that URI as attachment
        if (emailBuilder.bundle.getParcelable(EmailBuilder.KEY_STREAM) == null && mImageUri != null) {
            emailBuilder.getAttachments().add(mImageUri);
        }
        emailBuilder.bundle.putParcelable(EmailBuilder.KEY_STREAM, mImageUri); // this will override whatever was set

        // Attachment order is image, then system info, then app info; that list decides between a
        // single and a multiple send in createEmailIntent.
        if (systemInfoUri != null) {
            emailBuilder.getAttachments().add(systemInfoUri);
        }

        if (appInfoUri != null) {
            emailBuilder.getAttachments().add(appInfoUri);
        }

        // Starting for a result lets onActivityResult close this screen when the email app
        // returns; with no email app a toast shows the exception message and the screen stays
        // open.
        Intent intent = onSubmit(emailBuilder);
        try {
            startActivityForResult(intent, REQUEST_CODE_SEND_EMAIL);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(FeedbackActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates an intent ready to send an email to the given addresses and with the given subject, text, and attachments.
     *
     * @param addresses   recipients
     * @param subject     subject
     * @param text        text
     * @param attachments attachments
     * @return intent ready to use
     */
    @NonNull
    private Intent createEmailIntent(@NonNull String[] addresses, @NonNull String subject, @NonNull String text, @Nullable ArrayList<Uri> attachments) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Exactly one attachment is sent as a single EXTRA_STREAM under ACTION_SEND; any other
        // size of a non-null list switches to ACTION_SEND_MULTIPLE with the whole list, so image
        // plus system info gives two URIs and a multiple send.
        if (attachments != null) {
            if (attachments.size() == 1) {
                intent.putExtra(Intent.EXTRA_STREAM, attachments.get(0));
            } else {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
            }
        }
        return intent;
    }

    @NonNull
    public Intent onSubmit(@NonNull EmailBuilder emailBuilder) {
        // The single recipient address comes from the app config; subject, text and attachment
        // list are taken from the builder filled in by send().
        String url = AppConfigManager.load(this).feedback_email;
        String[] addresses = {url};
        return createEmailIntent(
                addresses,
                emailBuilder.bundle.getString(EmailBuilder.KEY_SUBJECT),
                emailBuilder.bundle.getString(EmailBuilder.KEY_TEXT),
                emailBuilder.getAttachments()
        );
    }
}
