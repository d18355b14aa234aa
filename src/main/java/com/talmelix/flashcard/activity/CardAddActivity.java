/*
 * Collects a new card from a front editing page and a back editing page. It then either stores the
 * card directly or hands it to CardEditActivity as Intent extras. Both paths find the pager's two
 * fragments by tag and turn each page's editor text and picked images into rich-editor JSON.
 * Importance, deck name, title and date/time choices are read from the front page. save passes
 * these values to the inherited handleSave. saveToCardEdit packs them into a Bundle, starts the
 * editor and clears isNeedSave.
 */
package com.talmelix.flashcard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArraySet;
import androidx.fragment.app.Fragment;

import app.util.PrefsUtils;

import cc.brainbook.android.richeditortoolbar.helper.RichEditorHtmlHelper;
import cc.brainbook.android.richeditortoolbar.helper.RichEditorJsonHelper;

import com.talmelix.flashcard.clazz.SimpleImageData;
import com.talmelix.flashcard.fragment.CardAddBackFragment;
import com.talmelix.flashcard.fragment.CardAddFragment;
import com.talmelix.flashcard.fragment.CardAddFrontFragment;
import com.talmelix.flashcard.maker.memory.reminder.R;

import java.util.ArrayList;
import java.util.Set;

import app.concurrent.TourGuideHelper;

import app.database.MemoryDatabase;

public class CardAddActivity extends CardEditActivity {
    public static final String KEY_IMAGE_DATA = "key_image_data";

    /**
     * Convert to json, appending the images as HTML image tags.
     */
    @NonNull
    private String convertToJson(Editable text, @Nullable ArrayList<SimpleImageData> imagesData) {
        // No images: convert the text directly.
        if(imagesData == null || imagesData.isEmpty()) {
            // A null list and an empty list both take this path. The JSON covers the whole text,
            // from 0 to its length.
            return RichEditorJsonHelper.toJson(text, text.length());
        }

        // Workflow: Editable --> HTML -> Add images to HTML --> Editable --> Json
        StringBuilder imagesHtml = new StringBuilder(RichEditorHtmlHelper.toHtml(text, 0));

        // Images are appended after all the text, in list order. For example, text "Hi" with two
        // images yields the HTML of "Hi" followed by two centered blocks, each holding one img tag
        // with that image's Uri string.
        for(SimpleImageData imageData : imagesData) {
            // Build a centered <img src="" /> tag with the image's Uri.
            String imageHtml = "<div style=\"text-align:center;\"><p><img src=\"{IMG}\" /></p></div>"
                    .replace("{IMG}", imageData.getImageUriString());
            imagesHtml.append(imageHtml);
        }

        // Parsing the combined HTML back gives an Editable that carries the image tags, so the
        // JSON below includes the images.
        text = (Editable) RichEditorHtmlHelper.fromHtml(imagesHtml.toString());

        return RichEditorJsonHelper.toJson(text, text.length());
    }

    @Override
    public int getBannerAdIndex() {
        return 6;
    }

    @Override
    public void addLog() {
        MemoryDatabase.getInstance().saveReport(mRealm, this, 12, null);
    }

    @Override
    public Fragment getFragment(int position) {
        // Position 0 gets the front page; any other position, which here can only be 1, gets the
        // back page.
        return position == 0 ? CardAddFrontFragment.newInstance() : CardAddBackFragment.newInstance();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Returns true whatever the superclass returns, so the menu is always displayed.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
        // Forced visible before the superclass runs its own menu preparation.
        mMenu.findItem(R.id.action_rich_editor).setVisible(true);  // In Card Add activity, show it always.

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_rich_editor) {
            // This set holds keys for screens whose rich editor explanation was already handled;
            // this activity's local class name is its key.
            Set<String> set = PrefsUtils.getStringSet(this, new ArraySet<>());
            String key = this.getLocalClassName();  // key for the Activity/Fragment.
            boolean isTourShownForThisActivity = set.contains(key);

            // On first use the dialog has three outcomes. OK moves the card to the editor. No
            // keeps the user on this screen. The neutral button also calls markTourShown before
            // moving on. Only the neutral button calls it.
            if (!isTourShownForThisActivity) {
                // Explain the rich editor first and then continue.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.title_rich_editor)
                        .setMessage(R.string.msg_rich_editor)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            saveFromActivity(this);
                            finish();
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .setNeutralButton(R.string.tool_guide_alert, (dialog, which) -> {
                            TourGuideHelper.markTourShown(this, getLocalClassName());  // mark tour shown
                            saveFromActivity(this);
                            finish();
                        })
                        .show();

            } else {
                // The explanation was already handled, so the dialog is skipped and the card goes
                // straight to the editor. finish then closes this screen.
                saveToCardEdit();
                finish();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void save() {
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which
        // here equals the position. These lookups return the front and back pages only if they
        // have been created, and null otherwise.
        CardAddFrontFragment frontFragment = (CardAddFrontFragment)getSupportFragmentManager().findFragmentByTag("f" + 0);
        CardAddFragment backFragment = (CardAddBackFragment)getSupportFragmentManager().findFragmentByTag("f" + 1);

        // Nothing is saved without the front page, because importance, deck, title and date/time
        // all come from it. A missing back page just gives a null back.
        if(frontFragment != null) {
            // get image data from frontFragment.
            ArrayList<SimpleImageData> frontImageData = frontFragment.getImageData();
            ArrayList<SimpleImageData> backImageData = backFragment == null ? null : backFragment.getImageData();

            String front = convertToJson(frontFragment.getEditText().getText(), frontImageData);
            String back = backFragment == null ? null : convertToJson(backFragment.getEditText().getText(), backImageData);

            int type = frontFragment.getImportance();
            String category = frontFragment.getInputDeckName().trim();
            String title = frontFragment.getTitle().trim();
            // Content is always an empty string on this path.
            String content = "";

            // Like saveToCardEdit, this uses the length and zone from the date/time picker.
            int length = frontFragment.getDatetimeClass().getDatetimeLength();
            boolean isTimeZoned = frontFragment.getDatetimeClass().isZoned();
            long timeInMillis = frontFragment.getDatetimeClass().getTimeInMillis(length);  // time of user's selection

            // handleSave, inherited from CardEditActivity, receives the same values that
            // saveToCardEdit sends as extras.
            handleSave(
                    category, front, back, type, title,
                    content, timeInMillis, length, isTimeZoned);
        }
    }

    private void saveToCardEdit() {
        CardAddFrontFragment frontFragment = (CardAddFrontFragment)getSupportFragmentManager().findFragmentByTag("f" + 0);
        CardAddFragment backFragment = (CardAddBackFragment)getSupportFragmentManager().findFragmentByTag("f" + 1);
        // Without the front page no editor is started, and isNeedSave keeps its value.
        if(frontFragment == null) {
            return;
        }

        ArrayList<SimpleImageData> frontImageData = frontFragment.getImageData();
        ArrayList<SimpleImageData> backImageData = backFragment == null ? null : backFragment.getImageData();

        String front = convertToJson(frontFragment.getEditText().getText(), frontImageData);
        String back = backFragment == null ? null : convertToJson(backFragment.getEditText().getText(), backImageData);
        int type = frontFragment.getImportance();
        String category = frontFragment.getInputDeckName().trim();
        String title = frontFragment.getTitle().trim();
        String content = "";

        int length = frontFragment.getDatetimeClass().getDatetimeLength();
        boolean isTimeZoned = frontFragment.getDatetimeClass().isZoned();
        long timeInMillis = frontFragment.getDatetimeClass().getTimeInMillis(length);  // time of user's selection

        // start card editing.
        startCardEditActivity(category, front, back, type, title,
                content, timeInMillis, length, isTimeZoned);
        isNeedSave = false;  // the editor now holds the photos: onDestroy must not delete them
    }

    private void startCardEditActivity(String category, String front, String back,
                                       int type, String title, String content,
                                       long timeInMillis, int length, boolean isTimeZoned) {
        Bundle bundle = new Bundle();
        bundle.putString("key_input_deck_name", category);

        bundle.putString("key_front", front);
        bundle.putString("key_back", back);
        bundle.putInt("key_importance", type);
        bundle.putString("key_title", title);

        // The empty content string travels under key_tags.
        bundle.putString("key_tags", content);

        bundle.putLong("key_time_in_millis", timeInMillis);
        bundle.putInt("key_datetime_length", length);
        bundle.putBoolean("key_is_zoned", isTimeZoned);

        // The action_add_item action and the Bundle under key_item_data carry the unsaved card. No
        // item id extra is set.
        Intent intent = new Intent(this, CardEditActivity.class)
                .setAction("action_add_item");
        intent.putExtra("key_item_data", bundle);
        startActivity(intent);
    }

    /**
     * Static entry point used by the dialog button handlers; it runs saveToCardEdit on the given
     * activity.
     */
    public static void saveFromActivity(CardAddActivity activity) {
        activity.saveToCardEdit();
    }
}
