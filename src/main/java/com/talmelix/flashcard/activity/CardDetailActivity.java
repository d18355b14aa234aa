/*
 * Shows one stored card read-only as a front and back page and offers actions on it from the
 * options menu. Every onResume calls resetView, which requeries the card, prepares text-to-speech
 * for it, sets the action bar title and refreshes menu visibility. If the card cannot be found or
 * is no longer valid, resetView closes the screen instead. Menu actions delete the card, reset its
 * review progress, open the editor, the relation pool or settings, add the card to the pool, or
 * start an export. File picks that return here are passed to the import/export options dialog.
 */
package com.talmelix.flashcard.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.talmelix.flashcard.fragment.CardDetailBackFragment;
import com.talmelix.flashcard.fragment.CardDetailFrontFragment;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.setting.activity.SettingActivity;

import tts.TtsPlayer;

import app.database.MemoryDatabase;

import app.importexport.ImportExportManager;

import reminder.notify.ReviewScheduler;

import io.realm.RealmQuery;
import io.realm.RealmObject;
import io.realm.Realm;

public class CardDetailActivity extends CardActivity {
    /**
     * Created lazily by resetView once a valid card is loaded, and null until then.
     */
    public TtsPlayer mTextToSpeechHelper;

    @Override
    public int getBannerAdIndex() {
        return 5;
    }

    @Override
    public void addLog() {
        MemoryDatabase.getInstance().saveReport(mRealm, this, 5, null);
    }

    @Override
    public Fragment getFragment(int position) {
        // Both pages receive only the card id and load the card themselves.
        return position == 0 ?
                CardDetailFrontFragment.newInstance(mItemId) : CardDetailBackFragment.newInstance(mItemId);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.confirm_delete)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // Deletion runs only after confirmation, and the screen then closes.
                        MemoryDatabase.getInstance().deleteCard(mRealm, mItemId);
                        finish();
                    })
                    .setNegativeButton(android.R.string.no, null).show();

            return true;

        } else if(item.getItemId() == R.id.action_cancel_schedule) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.msg_confirm_cancel_to_schedule)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        MemoryDatabase database = MemoryDatabase.getInstance();
                        Realm realm = mRealm;
                        long itemId = mItemId;
                        // Without a card id, this button only closes the screen.
                        if(itemId != -1) {
                            // Use a temporary Realm if the activity's Realm is not open.
                            boolean isRealmOpen = realm != null && !realm.isClosed();
                            if(!isRealmOpen) {
                                realm = MemoryDatabase.getRealm();
                            }

                            // A transaction is begun only if none is active, and only that one is
                            // committed. An enclosing transaction is left for whoever began it.
                            boolean isInTransaction = realm.isInTransaction();
                            if(!isInTransaction) {
                                realm.beginTransaction();
                            }

                            // The card is looked up by identifier equal to itemId. If no card
                            // matches, the reset is skipped.
                            RealmQuery query = realm.where(RealmCardItem.class);
                            query.equalTo("identifier", itemId);
                            RealmCardItem cardItem = (RealmCardItem) query.findFirst();
                            if(cardItem != null) {
                                ReviewScheduler.resetCardProgress(cardItem);
                            }

                            if(!isInTransaction) {
                                realm.commitTransaction();
                            }

                            if(!isRealmOpen) {
                                MemoryDatabase.closeRealm(realm);
                            }
                        }
                        // The screen closes after confirmation, whether or not a card was reset.
                        finish();
                    })
                    .setNegativeButton(android.R.string.no, null).show();

            return true;

        } else if(item.getItemId() == R.id.action_edit) {
            // Opens the editor for this same card by id. The next onResume requeries the card, so
            // edits show up on return.
            Intent intent = new Intent(this, CardEditActivity.class)
                    .putExtra("key_item_id", mItemId);

            startActivity(intent);

            return true;

        } else if(item.getItemId() == R.id.action_relate_list) {
            Intent intent = new Intent(this, CardRelatePoolActivity.class);

            startActivity(intent);

            return true;
        } else if(item.getItemId() == R.id.action_relate_join) {
            // Adding is guarded by a membership check, so the card enters the pool at most once
            // through this action.
            boolean isExisting = MemoryDatabase.getInstance().getOrCreateRelatePool(mRealm).getRelates().contains(mItem);

            if(isExisting) {
                Toast.makeText(this, getString(R.string.msg_already_exist_in_relation_pool), Toast.LENGTH_SHORT).show();

            } else {
                MemoryDatabase.getInstance().getOrCreateRelatePool(mRealm).addRelate(
                        null, mItem);

                // Refreshes the menu so the join action hides now that the card is in the pool.
                setMenuItem();
            }

            return true;
        } else if(item.getItemId() == R.id.action_export) {
            // The export covers only this card's id.
            ImportExportManager.getInstance().showExportDialog(this, null,
                    new Long[]{mItemId}, false);

            return true;
        } else if(item.getItemId() == R.id.action_setting) {  // other settings
            startActivity(new Intent(this, SettingActivity.class));

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 110 and 111 each pass the returned Uri and this card's id to the options
        // dialog, with mode 0 or 1 respectively. A result other than RESULT_OK, or missing data,
        // is ignored.
        if(requestCode == 110 && resultCode == RESULT_OK) {
            if(data != null) {
                Uri destUri = data.getData();

                ImportExportManager.getInstance().showOptionsDialog(
                        0, this,
                        destUri, new Long[]{mItemId}, false);
            }

        } else if(requestCode == 111 && resultCode == RESULT_OK) {
            if(data != null) {
                Uri srcUri = data.getData();

                ImportExportManager.getInstance().showOptionsDialog(
                        1, this,
                        srcUri, new Long[]{mItemId}, false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.card_detail_menu, menu);

        // Kept for setMenuItem, which does nothing until this field is set.
        mMenu = menu;

        return true;
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy, so CardActivity has not yet closed the Realm.
        if(mTextToSpeechHelper != null) {
            mTextToSpeechHelper.ttsDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so edits or deletions made on other screens show up when the user
        // returns.
        resetView();
    }

    @Override
    public void setupViewPager() {
        // With only two pages, a limit of one also keeps the page that is not in view alive.
        mViewPager.setOffscreenPageLimit(1);
    }

    @Override
    @StringRes
    public int getTitleResId() {
        return R.string.title_card_detail;
    }

    /*
     * Reset view: requery the item, set up text-to-speech and the title,
     * or finish if the item is not valid.
     */
    @Override
    public void resetView() {
        // Requeries mItem by id and updates the menu before anything below reads mItem.
        super.resetView();

        // A card that is missing or no longer valid takes the else branch and closes the screen.
        if(mItem != null && RealmObject.isValid(mItem)) {
            if(mTextToSpeechHelper == null) {
                // The provider always reports this screen's current card and never advances, since
                // only one card is shown.
                mTextToSpeechHelper = new TtsPlayer(this, new TtsPlayer.CardProvider() {
                    @Override
                    public RealmCardItem getCurrentCard() {
                        return mItem;
                    }

                    @Override
                    public boolean advanceCard(RealmCardItem card) {
                        return false;
                    }
                });

                mTextToSpeechHelper.ttsInit();
                mTextToSpeechHelper.bindListeners();

            } else {
                // Re-init if card item is null, or card item changed.
                if(mTextToSpeechHelper.currentItem == null
                        || !RealmObject.isValid(mTextToSpeechHelper.currentItem)
                        || !mItem.equals(mTextToSpeechHelper.currentItem)) {
                    // Skipped when the player already holds this same valid card, so returning to
                    // the screen does not redo speech setup.
                    mTextToSpeechHelper.ttsInit();
                    mTextToSpeechHelper.bindListeners();
                }
            }

            setTitle();

        } else {
            // Invalid item: tell the user and close.

            int stringId = mItemId == -1 ? R.string.card_activity_invalid_item_id : R.string.card_activity_invalid_item;

            // The message depends on the id: -1 means no id was passed, and any other value means
            // the card was not found or is not valid.
            Toast.makeText(this, stringId, Toast.LENGTH_SHORT).show();

            finish();
        }
    }

    @Override
    public void setMenuItem() {
        super.setMenuItem();

        // resetView can run from onResume before onCreateOptionsMenu has stored the menu. In that
        // case the update happens later through onPrepareOptionsMenu.
        if(mMenu == null) {
            return;
        }

        MenuItem modifyItem = mMenu.findItem(R.id.action_edit);
        if(modifyItem != null) {
            // Edit and delete are shown only when a card id was passed.
            modifyItem.setVisible(mItemId != -1);
        }

        MenuItem deleteItem = mMenu.findItem(R.id.action_delete);
        if(deleteItem != null) {
            deleteItem.setVisible(mItemId != -1);
        }

        MenuItem cancelItem = mMenu.findItem(R.id.action_cancel_schedule);
        if(cancelItem != null) {
            // Reset is offered only for a valid card whose review date factor is above zero.
            boolean isVisible = mItem != null && RealmObject.isValid(mItem) && mItem.getReviewDateFactor() > 0;
            cancelItem.setVisible(isVisible);
        }

        // Relation pool
        MenuItem relateJoinItem = mMenu.findItem(R.id.action_relate_join);
        if(relateJoinItem != null) {
            if(mItem != null && RealmObject.isValid(mItem)) {
                boolean isExisting = MemoryDatabase.getInstance().
                        getOrCreateRelatePool(mRealm).getRelates().contains(mItem);

                // Join is hidden once the card is already in the pool.
                relateJoinItem.setVisible(!isExisting);
            } else {
                relateJoinItem.setVisible(false);
            }
        }
    }

    public void setTitle() {
        // The title is left unchanged without an action bar or a valid card.
        if(getSupportActionBar() != null
                && mItem != null && RealmObject.isValid(mItem)) {
            // With a timestamp above zero and title "Verbs", the title reads the formatted
            // date/time, a space, then "Verbs". With no title, only the date/time shows. With no
            // timestamp, only the title shows, which may be empty.
            if(!TextUtils.isEmpty(mItem.getTitle())
                    && mItem.getTimestamp() > 0) {
                getSupportActionBar().setTitle(mItem.formatDatetime(this)
                        + " " + mItem.getTitle());

            } else if(mItem.getTimestamp() > 0) {
                getSupportActionBar().setTitle(mItem.formatDatetime(this));

            } else {
                getSupportActionBar().setTitle(mItem.getTitle());
            }
        }
    }
}
