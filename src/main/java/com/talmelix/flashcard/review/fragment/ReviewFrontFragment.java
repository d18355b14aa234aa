/*
 * Shows the front of a card during review with its own layout and turns every rating bar change
 * into a write of the card's importance. The write goes through the fragment's Realm when it is
 * open and through a short-lived one otherwise. It joins a transaction that is already in progress
 * instead of starting a second one.
 */
package com.talmelix.flashcard.review.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talmelix.flashcard.fragment.CardDetailFrontFragment;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.maker.memory.reminder.R;

import app.database.MemoryDatabase;

import io.realm.Realm;
import io.realm.RealmObject;

public class ReviewFrontFragment extends CardDetailFrontFragment {

    /**
     * Builds the fragment through the parent's withItemId and casts that call's result back to
     * this type.
     */
    @NonNull
    public static ReviewFrontFragment newInstance(long itemId) {
        return (ReviewFrontFragment) new ReviewFrontFragment().withItemId(itemId);
    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.fragment_review_front;
    }

    @Override
    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        // fromUser is not checked, so a rating set from code triggers the same write as a user
        // tap.
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Skips the write when there is no card, when the Realm object is no longer valid,
                // or when its identifier is -1.
                if (mItem != null &&
                        RealmObject.isValid(mItem) &&
                        mItem.getIdentifier() != -1L) {
                    MemoryDatabase.getInstance();
                    Realm realm = mRealm;
                    RealmCardItem item = mItem;
                    // The float rating is truncated, so 3.5 stars is stored as 3.
                    int ratingValue = (int) rating;

                    // use the fragment's realm while it is open, otherwise a temporary one
                    boolean realmOpen = realm != null && !realm.isClosed();
                    if (!realmOpen) {
                        realm = MemoryDatabase.getRealm();
                    }

                    // Realm rejects a nested beginTransaction, so an open transaction is reused
                    // and left for its owner to commit.
                    boolean inTransaction = realm.isInTransaction();
                    if (!inTransaction) {
                        realm.beginTransaction();
                    }

                    item.setImportance(ratingValue);

                    if (!inTransaction) {
                        realm.commitTransaction();
                    }

                    // Only a Realm opened in this listener is closed; the fragment's own Realm
                    // stays open.
                    if (!realmOpen) {
                        MemoryDatabase.closeRealm(realm);
                    }
                }
            }

        });
    }

}
