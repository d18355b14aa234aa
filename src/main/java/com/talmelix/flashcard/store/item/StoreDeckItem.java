/*
 * Renders one store deck as a RecyclerView row and starts its download. The row is built from
 * public fields the caller fills in: getViewHolder inflates the layout and the ViewHolder caches
 * its child views once, then bindView copies the fields into them. A non-empty payload list
 * refreshes only the download button. The button's state comes from ToastManager's pending ids and
 * MemoryDatabase, both looked up by deckId, which also serves as the item's identifier and
 * equality key. DownloadClickHook runs on the download button, checks privacy, ownership and coin
 * balance, then hands the deck's fields to DownloadDeckCardsService.
 */
package com.talmelix.flashcard.store.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.checkin.CheckInManager;
import app.concurrent.ToastManager;
import app.database.MemoryDatabase;
import app.util.DateUtils;
import app.util.HighlightBuilder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.store.service.DownloadDeckCardsService;
import com.mikepenz.fastadapter.FastAdapter;

import drawables.StateDrawables;

import hook.ItemClickHook;

import items.FastItem;

import java.util.List;
import java.util.Locale;

/**
 * The deck data lives in public fields with no checks, so callers must fill them before the
 * adapter binds the item; changing a field later shows only after the next bind.
 */
public final class StoreDeckItem implements FastItem<RecyclerView.ViewHolder> {
    /**
     * Holds every child view of one row so bindView and unbindView never search the layout again
     * while the holder is recycled between decks.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View mViewItemContent;
        private final ImageView mImageViewCover;
        private final TextView mTextViewName;
        private final TextView mTextViewIntro;
        private final TextView mTextViewAuthorName;
        private final TextView mTextViewUpdatedAt;
        private final ImageButton mImageButtonDownload;
        private final TextView mTextViewCardCount;
        private final TextView mTextViewPrice;
        private final TextView mTextViewVoteAverageValue;
        private final TextView mTextViewViewCount;
        private final TextView mTextViewDownloadCount;

        public ViewHolder(View view) {
            super(view);
            Context context = itemView.getContext();
            // The selectable background uses the selected color, so the setSelected call in bindView
            // changes how the row looks.
            int color = ContextCompat.getColor(context, R.color.selected_background_color);
            ViewCompat.setBackground(itemView, StateDrawables.createStateDrawable(context, color));

            // All other views are looked up inside item_content, so the layout must nest them
            // there; a view not found stays null, and unbindView checks each one before use.
            mViewItemContent = view.findViewById(R.id.item_content);
            mImageViewCover = mViewItemContent.findViewById(R.id.iv_cover);
            mTextViewName = mViewItemContent.findViewById(R.id.tv_name);
            mTextViewIntro = mViewItemContent.findViewById(R.id.tv_intro);
            mTextViewAuthorName = mViewItemContent.findViewById(R.id.tv_author_name);
            mTextViewUpdatedAt = mViewItemContent.findViewById(R.id.tv_updated_at);
            mImageButtonDownload = mViewItemContent.findViewById(R.id.btn_download);
            mTextViewCardCount = mViewItemContent.findViewById(R.id.tv_card_count);
            mTextViewPrice = mViewItemContent.findViewById(R.id.tv_price);
            mTextViewVoteAverageValue = mViewItemContent.findViewById(R.id.tv_vote_average_value);
            mTextViewViewCount = mViewItemContent.findViewById(R.id.tv_view_count);
            mTextViewDownloadCount = mViewItemContent.findViewById(R.id.tv_download_count);
        }

        /**
         * The accessors are static and take the holder as an argument; each just returns the
         * cached view.
         */
        public static ImageButton getDownloadButton(ViewHolder viewHolder) {
            return viewHolder.mImageButtonDownload;
        }

        public static ImageView getCoverView(ViewHolder viewHolder) {
            return viewHolder.mImageViewCover;
        }

        public static TextView getAuthorNameView(ViewHolder viewHolder) {
            return viewHolder.mTextViewAuthorName;
        }

        public static TextView getCardCountView(ViewHolder viewHolder) {
            return viewHolder.mTextViewCardCount;
        }

        public static TextView getDownloadCountView(ViewHolder viewHolder) {
            return viewHolder.mTextViewDownloadCount;
        }

        public static TextView getIntroView(ViewHolder viewHolder) {
            return viewHolder.mTextViewIntro;
        }

        public static TextView getNameView(ViewHolder viewHolder) {
            return viewHolder.mTextViewName;
        }

        public static TextView getPriceView(ViewHolder viewHolder) {
            return viewHolder.mTextViewPrice;
        }

        public static TextView getUpdatedAtView(ViewHolder viewHolder) {
            return viewHolder.mTextViewUpdatedAt;
        }

        public static TextView getViewCountView(ViewHolder viewHolder) {
            return viewHolder.mTextViewViewCount;
        }

        public static TextView getVoteAverageView(ViewHolder viewHolder) {
            return viewHolder.mTextViewVoteAverageValue;
        }
    }

    /**
     * Supplies the search text that bindView marks in the deck name and intro; it is read again on
     * every full bind.
     */
    public interface HighlightTextProvider {
        String getHighLightText();
    }

    public static final class DownloadClickHook extends ItemClickHook {
        // Handles a click on the download button
        @Override
        public void onClick(@NonNull View view, int position, @NonNull FastAdapter adapter, @NonNull FastItem item) {
            // The cast assumes the hook is only attached to StoreDeckItem rows; any other item
            // type throws ClassCastException here.
            StoreDeckItem deckItem = (StoreDeckItem) item;

            Context context = view.getContext();
            // A private deck can only be fetched by its author, whatever the coin balance. A
            // public deck needs coins at least equal to price unless the user is the author: price
            // 50 with 30 coins shows the not-enough-coin toast, while the author with 30 coins
            // goes on to the service.
            if (deckItem.isPrivate){
                if (deckItem.authorId != CheckInManager.getUserId(context)) {
                    Toast.makeText(context,context.getString(R.string.msg_download_fail_is_private),Toast.LENGTH_SHORT).show();
                    return;
                }
            }else{
                if (CheckInManager.getCoinCount(context) < deckItem.price && deckItem.authorId != CheckInManager.getUserId(context)) {
                    Toast.makeText(context,context.getString(R.string.msg_download_fail_not_enough_coin),Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // No coins are taken here; the service gets the deck's id, name, author, price and
            // privacy as extras under these keys and does the download.
            Intent intent = new Intent(context, DownloadDeckCardsService.class);
            intent.putExtra("deck_id", deckItem.deckId);
            intent.putExtra("deck_name", deckItem.deckName);
            intent.putExtra("author_id", deckItem.authorId);
            intent.putExtra("price", deckItem.price);
            intent.putExtra("is_private", deckItem.isPrivate);
            context.startService(intent);
        }

        // The view the click is bound to: the download button
        @Override
        public View onBind(@NonNull RecyclerView.ViewHolder viewHolder) {
            // For any other holder type it returns null, so the click is bound to no view.
            if (viewHolder instanceof ViewHolder) {
                return StoreDeckItem.ViewHolder.getDownloadButton((StoreDeckItem.ViewHolder)viewHolder);
            } else {
                return null;
            }
        }
    }

    /**
     * Stays -1 until a deck id is assigned here or through withIdentifier.
     */
    public long deckId = -1;
    public String deckName;
    public String intro;
    public String tags;
    public String coverUrl;
    public long authorId;
    public String authorName;
    public boolean isPrivate;
    public long createdAt;
    /**
     * Zero is taken to mean no update time, and bindView then leaves the date blank.
     */
    public long updatedAt;
    /**
     * Compared with the user's coin count in DownloadClickHook; zero also hides the price label.
     */
    public int price;
    public int viewCount;
    public float voteAverage;
    public int voteCount;
    public int downloadCount;
    public int cardCount;

    /**
     * When null, bindView shows the name and intro as plain text.
     */
    public HighlightTextProvider highlightProvider;

    /**
     * Set through withSetSelected and pushed to the row's view only on a full bind, not on a
     * payload update.
     */
    public boolean selected = false;

    // Whether the item is selected
    @Override
    public boolean isSelected() {
        return selected;
    }

    // Sets the selected state
    @Override
    public Object withSetSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    // The item can be selected
    @Override
    public boolean isSelectable() {
        return true;
    }

    // Creates the view holder
    @NonNull
    @Override
    public RecyclerView.ViewHolder getViewHolder(@NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_store_deck, parent, false);
        return new StoreDeckItem.ViewHolder(itemView);
    }

    // Binds the deck to the view holder
    @Override
    public void bindView(@NonNull RecyclerView.ViewHolder holder, @NonNull List payloads) {
        // The holder must be one created by getViewHolder; any other holder type throws ClassCastException.
        StoreDeckItem.ViewHolder viewHolder = (StoreDeckItem.ViewHolder) holder;

        final Context context = viewHolder.itemView.getContext();

        if (payloads.size() > 0) {// Partial update: refresh only the download button
            // The partial path touches nothing else, so selection, text and cover keep what the
            // last full bind set.
            if (ViewHolder.getDownloadButton(viewHolder) != null) {
                updateDownloadButton(ViewHolder.getDownloadButton(viewHolder), context);
            }
        } else {
            viewHolder.itemView.setSelected(selected);

            if (highlightProvider != null) {
                String highlightText = highlightProvider.getHighLightText();
                // build returning null means no highlighted text was produced, and the plain name
                // is shown instead, falling back to the default-deck hint string when deckName is
                // null.
                HighlightBuilder nameBuilder = new HighlightBuilder(context, deckName, highlightText);
                HighlightBuilder result = nameBuilder.build();
                if (result == null) {
                    ViewHolder.getNameView(viewHolder).setText(deckName!=null ? deckName : context.getString(R.string.card_edit_front_fragment_hint_default_deck));
                } else {
                    ViewHolder.getNameView(viewHolder).setText(result.getSpannable());
                }

                HighlightBuilder introBuilder = new HighlightBuilder(context, intro, highlightText);
                result = introBuilder.build();
                if (result == null) {
                    // The intro falls back to the same default-deck hint string resource as the
                    // name.
                    ViewHolder.getIntroView(viewHolder).setText(intro!=null?intro:context.getString(R.string.card_edit_front_fragment_hint_default_deck));
                } else {
                    ViewHolder.getIntroView(viewHolder).setText(result.getSpannable());
                }
            } else {
                ViewHolder.getNameView(viewHolder).setText(deckName!=null?deckName:context.getString(R.string.card_edit_front_fragment_hint_default_deck));
                ViewHolder.getIntroView(viewHolder).setText(intro!=null?intro:context.getString(R.string.card_edit_front_fragment_hint_default_deck));
            }
            // The icon is cleared explicitly for public decks because holders are reused; without
            // the else branch a public deck could keep the lock icon of a private deck shown
            // before it.
            if (isPrivate) {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_private);
                ViewHolder.getNameView(viewHolder).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                ViewHolder.getNameView(viewHolder).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }


            ViewHolder.getAuthorNameView(viewHolder).setText(authorName);
            // An updatedAt of 0 sets null text, so the date field is empty rather than showing a
            // formatted zero time.
            ViewHolder.getUpdatedAtView(viewHolder).setText(updatedAt == 0 ? null : DateUtils.formatDate(updatedAt));

            updateDownloadButton(ViewHolder.getDownloadButton(viewHolder), context);

            // Clearing first cancels any image request a reused holder still has from its previous
            // deck, so an old cover cannot land in this row; with an empty coverUrl the view
            // simply stays cleared.
            Glide.with(context).clear(ViewHolder.getCoverView(viewHolder));
            if (!TextUtils.isEmpty(coverUrl)) {
                ((RequestBuilder) Glide.with(context).load(coverUrl).diskCacheStrategy(DiskCacheStrategy.ALL)).into(ViewHolder.getCoverView(viewHolder));
            }

            ViewHolder.getCardCountView(viewHolder).setText(String.valueOf(cardCount));
            // A free deck (price 0) hides the label and sets null text; a price of 120 makes it
            // visible with the text "120".
            ViewHolder.getPriceView(viewHolder).setVisibility(price == 0 ? View.GONE : View.VISIBLE);
            ViewHolder.getPriceView(viewHolder).setText(price ==0?null:String.valueOf(price));
            // Locale.ENGLISH keeps a dot as the decimal separator on every device locale; a
            // voteAverage of 3.46 shows as "3.5".
            ViewHolder.getVoteAverageView(viewHolder).setText(String.format(Locale.ENGLISH, "%.1f", voteAverage));
            ViewHolder.getViewCountView(viewHolder).setText(String.valueOf(viewCount));
            ViewHolder.getDownloadCountView(viewHolder).setText(String.valueOf(downloadCount));
        }
    }

    /**
     * Chooses one of three button states (downloading, download, download again) from shared state
     * keyed by deckId; both full and payload binds call it, so a payload notification is enough to
     * show a changed download state.
     */
    public void updateDownloadButton(final ImageButton mImageButtonDownload, @NonNull Context context) {
        int iconResId;
        // The pending check comes first, so a deck that is being fetched shows the disabled
        // downloading state even if it already exists in the database.
        if (ToastManager.getInstance().pendingIds.contains(deckId)) {
            mImageButtonDownload.setEnabled(false);
            // setTooltipText exists only from API 26, so older devices get only the content
            // description.
            if (Build.VERSION.SDK_INT>=26) {mImageButtonDownload.setTooltipText(context.getString(R.string.downloading));}
            mImageButtonDownload.setContentDescription(context.getString(R.string.downloading));
            iconResId = R.drawable.ic_downloading;
        } else {
            boolean deckDownloaded = MemoryDatabase.getInstance().deckExists(deckId);
            // The button stays enabled for a deck already in the database so it can be fetched
            // again.
            mImageButtonDownload.setEnabled(true);
            if (!deckDownloaded) {
                if (Build.VERSION.SDK_INT>=26) {mImageButtonDownload.setTooltipText(context.getString(R.string.download));}
                mImageButtonDownload.setContentDescription(context.getString(R.string.download));
                iconResId = R.drawable.ic_download;
            } else {
                if (Build.VERSION.SDK_INT>=26) {mImageButtonDownload.setTooltipText(context.getString(R.string.download_again));}
                mImageButtonDownload.setContentDescription(context.getString(R.string.download_again));
                iconResId = R.drawable.ic_download_again;
            }
        }
        // The icon is loaded once after the branch picks its resource, so each state sets exactly
        // one drawable.
        Drawable drawable = ContextCompat.getDrawable(context, iconResId);
        mImageButtonDownload.setImageDrawable(drawable);
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only deckId, so two items for the same deck are equal even when their
        // other fields differ, as the adapter's identifier is the same value.
        if (this == o) return true;
        if (!(o instanceof StoreDeckItem)) return false;
        StoreDeckItem that = (StoreDeckItem) o;
        return deckId == that.deckId;
    }

    @Override
    public int hashCode() {
        // Boxed Long hashing folds the two halves of the id, so it agrees with equals; the unset
        // id -1 hashes to 0.
        return ((Long) deckId).hashCode();
    }

    @Override
    public int getType() {
        // Every item returns view type 0, so all rows share one holder pool and layout.
        return 0;
    }

    // Layout resource of the item
    @Override
    public int getLayoutRes() {
        // Must name the same layout that getViewHolder inflates.
        return R.layout.item_store_deck;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    // Item identifier: the deck id
    @Override
    public long getIdentifier() {
        // getIdentifier and withIdentifier read and write the same deckId, so changing the
        // identifier also changes equality and which deck the download button looks up.
        return deckId;
    }

    // Sets the item identifier
    @Override
    public Object withIdentifier(long identifier) {
        this.deckId = identifier;
        return this;
    }

    // Clears the views when the holder is unbound
    @Override
    public void unbindView(@NonNull RecyclerView.ViewHolder holder) {
        // Texts and images are cleared so a recycled row shows nothing stale before its next bind;
        // the Glide request and the name's lock icon are reset by the next bindView instead.
        StoreDeckItem.ViewHolder viewHolder = (StoreDeckItem.ViewHolder)holder;

        if (ViewHolder.getNameView(viewHolder) != null) { ViewHolder.getNameView(viewHolder).setText(null); }
        if (ViewHolder.getIntroView(viewHolder) != null) { ViewHolder.getIntroView(viewHolder).setText(null); }
        if (ViewHolder.getAuthorNameView(viewHolder) != null) { ViewHolder.getAuthorNameView(viewHolder).setText(null); }
        if (ViewHolder.getUpdatedAtView(viewHolder) != null) { ViewHolder.getUpdatedAtView(viewHolder).setText(null); }

        if (ViewHolder.getCardCountView(viewHolder) != null) { ViewHolder.getCardCountView(viewHolder).setText(null); }
        if (ViewHolder.getPriceView(viewHolder) != null) { ViewHolder.getPriceView(viewHolder).setText(null); }
        if (ViewHolder.getVoteAverageView(viewHolder) != null) { ViewHolder.getVoteAverageView(viewHolder).setText(null); }
        if (ViewHolder.getViewCountView(viewHolder) != null) { ViewHolder.getViewCountView(viewHolder).setText(null); }
        if (ViewHolder.getDownloadCountView(viewHolder) != null) { ViewHolder.getDownloadCountView(viewHolder).setText(null); }

        if (ViewHolder.getDownloadButton(viewHolder) != null) { ViewHolder.getDownloadButton(viewHolder).setImageDrawable(null); }
        if (ViewHolder.getCoverView(viewHolder) != null) { ViewHolder.getCoverView(viewHolder).setImageDrawable(null); }
    }

    /**
     * Nothing is done when the row is attached to the window.
     */
    @Override
    public void attachToWindow(@NonNull RecyclerView.ViewHolder holder) {
    }

    /**
     * Nothing is done when the row is detached from the window.
     */
    @Override
    public void detachFromWindow(@NonNull RecyclerView.ViewHolder holder) {

    }

    /**
     * Returning false leaves the decision to recycle the holder to the RecyclerView.
     */
    @Override
    public boolean failedToRecycle(@NonNull RecyclerView.ViewHolder holder) {
        return false;
    }
}
