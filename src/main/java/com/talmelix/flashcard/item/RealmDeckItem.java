/*
 * Stores a flashcard deck as a Realm record and also serves as its FastAdapter list row, so one
 * object carries both stored deck fields and in-memory list state. FastAdapter calls getViewHolder
 * to inflate item_deck and then bindView to fill it. A bind with a payload refreshes only the
 * download button, the card count or the swiped label. A full bind draws either the swipe-result
 * panel or the deck content, depending on swipeState. The two click hooks attach to the checkbox
 * and the download button: one writes the checked flag back through MemoryDatabase, the other
 * checks access and starts DownloadDeckCardsService.
 */
package com.talmelix.flashcard.item;

import android.content.Context;
import android.content.Intent;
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

import items.FastItem;

import cc.brainbook.view.checkableimageview.CheckableImageView;

import app.checkin.CheckInManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.store.service.DownloadDeckCardsService;
import com.mikepenz.fastadapter.FastAdapter;

import app.concurrent.ToastManager;

import app.database.MemoryDatabase;

import drawables.StateDrawables;

import hook.ItemClickHook;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

import java.util.List;
import java.util.Locale;

import swipe.SwipeableItem;

import app.util.HighlightBuilder;

public class RealmDeckItem extends RealmObject implements FastItem<RealmDeckItem.ViewHolder>, SwipeableItem {
    // region Attribute
    public interface HighlightProvider {
        /**
         * Returns the current search text; bindView passes it to HighlightBuilder with the name
         * and the intro, and when no provider is set both are shown plain.
         */
        String getHighLightText();
    }

    // 唯一标识
    @PrimaryKey
    @RealmField("identifier")
    public long deckId;
    // 封面图片
    public String coverUrl;
    // 名称
    @RealmField("name")
    public String deckName;
    // 简介
    public String intro;
    // 勾选
    @RealmField("enable")
    public boolean checked;
    // 可见
    public boolean visible;
    // 时间戳
    public long timestamp;
    // 私密
    public boolean isPrivate;
    // 价格
    public int price;
    // 作者Id
    public long authorId;
    // 作者
    public String author;
    // 更新时间
    public long updateTime;
    // 网址
    public String url;

    // -----------

    @RealmField("type")
    public int viewType;
    @Ignore
    public HighlightProvider highlightProvider;
    @Ignore
    public boolean selected;
    /**
     * Distinct from checked: checked is stored in the column named enable, while this flag lives
     * only in memory and answers isEnabled.
     */
    @Ignore
    public boolean enabled;
    @Ignore
    public boolean swiped;
    // swipeable
    @Ignore
    public boolean swipeable;
    /**
     * 0 shows the normal deck content; any other value makes bindView show the swipe-result panel
     * instead, with 4 treated as delete and every other non-zero value as switch.
     */
    @Ignore
    public int swipeState;
    /**
     * Set through setSwipeFinishCallback and handed to the ViewHolder in bindView, where a click
     * on the swiped action text runs it.
     */
    @Ignore
    public Runnable swipeActionRunnable;
    // endregion

    // region Constructor
    public RealmDeckItem() {
        // Defaults are set through the setters. The id stays -1 until a
        // real one is assigned, and the item starts enabled, unselected and swipeable with view
        // type 0.
        setDeckId(-1);
        this.enabled = true;
        this.selected = false;
        this.swipeable = true;
        // setViewType writes the persisted type column, so a new item keeps type 0 until it is
        // changed.
        setViewType(0);
    }

    // endregion

    // region getter & setter
    public long getDeckId() {
        return deckId;
    }

    public void setDeckId(long deckId) {
        this.deckId = deckId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getDeckName() {
        return deckName;
    }

    public void setDeckName(String deckName) {
        this.deckName = deckName;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public final boolean isSwiped() {
        return this.swiped;
    }

    public final Object setSwiped(boolean swiped) {
        this.swiped = swiped;
        return this;
    }

    /**
     * Selectability follows the swipeable flag, so withIsSwipeable(false) also makes the item
     * unselectable.
     */
    @Override
    public final boolean isSelectable() {
        return this.swipeable;
    }

    @Override
    public final boolean isSwipeable() {
        return this.swipeable;
    }

    @Override
    public final Object withIsSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
        return this;
    }

    @Override
    public final int getSwipeState() {
        return this.swipeState;
    }

    @Override
    public final void setSwipeState(int state) {
        this.swipeState = state;
    }

    @Override
    public final void setSwipeFinishCallback(Runnable runnable) {
        this.swipeActionRunnable = runnable;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * FastAdapter's item type comes from the stored viewType (column type), although getLayoutRes
     * gives the same layout for every type.
     */
    @Override
    public final int getType() {
        return getViewType();
    }

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public final boolean isSelected() {
        return this.selected;
    }

    @Override
    public final Object withSetSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    // endregion

    @Override
    public final long getIdentifier() {
        return getDeckId();
    }

    public final RealmDeckItem withDeckName(String deckName) {
        // 标识为 -998 的卡册不改名称
        if (getDeckId() != -998L) {
            setDeckName(deckName);
        }
        return this;
    }

    /**
     * Despite the parameter name, this sets deckId, which getIdentifier, equals and hashCode all
     * read.
     */
    @Override
    public final Object withIdentifier(long timestamp) {
        setDeckId(timestamp);
        return this;
    }

    @Override
    public final int getLayoutRes() {
        // Return the layout to use
        return R.layout.item_deck;
    }

    @Override
    public final ViewHolder getViewHolder(@NonNull ViewGroup parent) {
        // Inflates without attaching to the parent, because RecyclerView attaches the row itself.
        final View v = LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false);
        return new ViewHolder(v);
    }

    @Override
    public final void attachToWindow(@NonNull ViewHolder holder) {
    }

    @Override
    public final void detachFromWindow(@NonNull ViewHolder holder) {
    }

    @Override
    public final boolean failedToRecycle(@NonNull ViewHolder holder) {
        return false;
    }

    /**
     * A non-null first payload takes a partial path that returns early; only an empty payload list
     * or a null first payload rebinds the whole row.
     */
    @Override
    public final void bindView(@NonNull ViewHolder viewHolder, @NonNull List<Object> payloads) {
        final Context context = viewHolder.itemView.getContext();

        if (payloads.size() > 0 && payloads.get(0) != null) {
            // 下载开始、结束或失败：刷新下载按钮
            if ("action_download_start".equals(payloads.get(0)) ||
                    "action_download_end".equals(payloads.get(0)) ||
                    "action_download_fail".equals(payloads.get(0))) {
                if (ViewHolder.getDownloadButton(viewHolder) != null) {
                    updateDownloadButton(ViewHolder.getDownloadButton(viewHolder), context);
                }
                // Start and fail stop here; only the end action goes on to recount the cards,
                // since the count can change once a download finishes.
                if (!"action_download_end".equals(payloads.get(0))) {
                    return;
                }
                // 下载结束：刷新卡片数
                long cardCount = MemoryDatabase.getInstance().countCardsInDeck(getDeckId());
                ViewHolder.getCardCountView(viewHolder).setText(String.format(Locale.getDefault(), "(%d)", cardCount));
                return;
            }

            // Any other payload is shown as a seconds value after the stored swiped text: with
            // swiped text X and payload 3, the label reads X (3s).
            if (ViewHolder.getSwipedView(viewHolder) != null) {
                ViewHolder.getSwipedView(viewHolder).setText(String.format("%s (%ss)", ViewHolder.getSwipedText(viewHolder), String.valueOf(payloads.get(0))));
            }

            return;
        }

        // 初始化 Download Button 状态
        ViewHolder.getDownloadButton(viewHolder).setVisibility(isVisible() ? View.VISIBLE : View.GONE);
        // Visibility follows the visible field, but the icon and enabled state are refreshed even
        // when the button is hidden.
        updateDownloadButton(ViewHolder.getDownloadButton(viewHolder), context);

        // set visibility and content
        ViewHolder.getSwipeResultContentView(viewHolder).setVisibility(getSwipeState() != 0 ? View.VISIBLE : View.GONE);
        ViewHolder.getItemContentView(viewHolder).setVisibility(getSwipeState() != 0 ? View.GONE : View.VISIBLE);

        // bind data
        //移除swiped状态
        if (isSwiped() || getSwipeState() != 0) {
            // Runs while the row is still marked swiped or has a swipe state; the action text is
            // undo only for a non-zero state and is blanked otherwise.
            String swipedActionText = null;
            if (getSwipeState() != 0) {
                swipedActionText = context.getString(R.string.action_undo);
                // 删除（状态 4）与切换使用不同的文字和背景色
                ViewHolder.setSwipedText(viewHolder, context.getString(getSwipeState() == 4 ? R.string.swiped_text_delete : R.string.swiped_text_switch));
                ViewHolder.getSwipeResultContentView(viewHolder).setBackgroundColor(ContextCompat.getColor(context, getSwipeState() == 4 ? R.color.swiped_text_delete_background_color : R.color.swiped_text_switch_background_color));
            }
            ViewHolder.getSwipedActionView(viewHolder).setText(swipedActionText == null ? "" : swipedActionText);
            // mSwipedText lives on the holder, so a recycled holder keeps the last text given to
            // setSwipedText until a non-zero state replaces it.
            ViewHolder.getSwipedView(viewHolder).setText(ViewHolder.getSwipedText(viewHolder) != null ? ViewHolder.getSwipedText(viewHolder) : "");
            // The holder's action listener reads this runnable at click time, so it has to be
            // refreshed on every bind of a recycled holder.
            viewHolder.mSwipedActionRunnable = this.swipeActionRunnable;
            // Clearing swiped only for non-zero states means a swiped row with state 0 stays
            // marked until its state changes.
            if (getSwipeState() != 0)
                this.swiped = false;
        }

        // A row with a swipe state shows only the result panel, so the content binding below is
        // skipped.
        if (getSwipeState() != 0)
            return;

        //根据是否选中显示背景
        viewHolder.itemView.setSelected(this.selected);

        // set checked
        ViewHolder.getEnableCheckbox(viewHolder).setChecked(isChecked());

        if (ViewHolder.getCoverImage(viewHolder) != null) {
            // Clearing the Glide request first keeps a recycled holder from showing the previous
            // deck's cover or receiving its late result.
            Glide.with(context).clear(ViewHolder.getCoverImage(viewHolder));
            if (TextUtils.isEmpty(getCoverUrl())) {
                ViewHolder.getCoverImage(viewHolder).setImageDrawable(null);
            } else {
                ((RequestBuilder) Glide.with(context).load(getCoverUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)).into(ViewHolder.getCoverImage(viewHolder));
            }
            // TextUtils.isEmpty treats null as empty, so a missing URL both clears the drawable
            // and hides the view.
            ViewHolder.getCoverImage(viewHolder).setVisibility(TextUtils.isEmpty(getCoverUrl()) ? View.GONE : View.VISIBLE);
        }

        // 有搜索词时高亮显示
        if (highlightProvider != null) {
            String highLightText = highlightProvider.getHighLightText();
            // title
            HighlightBuilder titleHighlightBuilder = new HighlightBuilder(context, getDeckName(), highLightText).build();
            // A null result from build means there is nothing to highlight, so the name falls back
            // to plain text, or to the default-deck hint when the name is null.
            if (titleHighlightBuilder == null) {
                ViewHolder.getNameView(viewHolder).setText(getDeckName() == null ? context.getString(R.string.card_edit_front_fragment_hint_default_deck) : getDeckName());
            } else {
                ViewHolder.getNameView(viewHolder).setText(titleHighlightBuilder.getSpannable());
            }

            // intro
            HighlightBuilder introPreviewHighlightBuilder = new HighlightBuilder(context, getIntro(), highLightText).build();
            if (introPreviewHighlightBuilder != null) {
                ViewHolder.getIntroView(viewHolder).setText(introPreviewHighlightBuilder.getSpannable());
            } else {
                ViewHolder.getIntroView(viewHolder).setText(getIntro());
            }
        } else {
            ViewHolder.getNameView(viewHolder).setText(getDeckName() == null ? context.getString(R.string.card_edit_front_fragment_hint_default_deck) : getDeckName());
            ViewHolder.getIntroView(viewHolder).setText(getIntro());
        }

        // A null intro and an empty intro both hide the view, so no blank line is left in the row.
        ViewHolder.getIntroView(viewHolder).setVisibility(TextUtils.isEmpty(getIntro()) ? View.GONE : View.VISIBLE);

        // set cards count
        long cardCount = MemoryDatabase.getInstance().countCardsInDeck(getDeckId());
        // Queries MemoryDatabase on every full bind and formats the count in the default locale; a
        // count of 12 shows as (12).
        ViewHolder.getCardCountView(viewHolder).setText(String.format(Locale.getDefault(), "(%d)", cardCount));
    }

    /**
     * Picks one of three states. A deck id in ToastManager.pendingIds shows the downloading icon
     * and disables the button. Otherwise the button is enabled and shows download again if
     * MemoryDatabase already has the deck, or download if it does not.
     */
    private void updateDownloadButton(ImageButton imageButton, @NonNull Context context) {
        boolean isPendingDeckId = ToastManager.getInstance().pendingIds.contains(getDeckId());
        int downloadIconId;
        if (isPendingDeckId) {
            downloadIconId = R.drawable.ic_downloading;
            imageButton.setEnabled(false);
            // setTooltipText exists only from API 26, so older devices get only the content
            // description, which every branch sets.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                imageButton.setTooltipText(context.getString(R.string.downloading));
            imageButton.setContentDescription(context.getString(R.string.downloading));
        } else {
            final MemoryDatabase database = MemoryDatabase.getInstance();
            // Existence is checked only when no download is pending, so a pending deck shows
            // downloading even if it already exists locally.
            boolean exists = database.deckExists(getDeckId());
            imageButton.setEnabled(true);
            if (!exists) {
                downloadIconId = R.drawable.ic_download;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    imageButton.setTooltipText(context.getString(R.string.download));
                imageButton.setContentDescription(context.getString(R.string.download));
            } else {
                downloadIconId = R.drawable.ic_download_again;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    imageButton.setTooltipText(context.getString(R.string.download_again));
                imageButton.setContentDescription(context.getString(R.string.download_again));
            }
        }

        imageButton.setImageDrawable(ContextCompat.getDrawable(context, downloadIconId));
    }

    /**
     * Resets the texts, images and action runnable so that a recycled holder carries nothing of
     * this deck; panel visibility and mSwipedText are left for the next bindView to set.
     */
    @Override
    public final void unbindView(@NonNull ViewHolder viewHolder) {
        if (ViewHolder.getCoverImage(viewHolder) != null) {
            ViewHolder.getCoverImage(viewHolder).setImageDrawable(null);
        }
        ViewHolder.getNameView(viewHolder).setText(null);
        ViewHolder.getIntroView(viewHolder).setText(null);
        ViewHolder.getIntroView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getCardCountView(viewHolder).setText(null);
        if (ViewHolder.getDownloadButton(viewHolder) != null) {
            ViewHolder.getDownloadButton(viewHolder).setImageDrawable(null);
        }
        ViewHolder.getSwipedActionView(viewHolder).setText(null);
        ViewHolder.getSwipedView(viewHolder).setText(null);
        viewHolder.mSwipedActionRunnable = null;
    }

    /**
     * Both objects must pass RealmObject.isValid before ids are compared; otherwise they are unequal
     * even with the same deckId. hashCode uses deckId only, so equal items always share a hash.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!RealmObject.isValid(this) || !(o instanceof RealmDeckItem)) return false;
        RealmDeckItem that = (RealmDeckItem) o;
        if (!RealmObject.isValid(that)) return false;
        return this.getDeckId() == that.getDeckId();
    }

    @Override
    public final int hashCode() {
        return Long.valueOf(getDeckId()).hashCode();
    }

    // 点击勾选框时更新卡册
    public static final class CheckClickHook extends ItemClickHook {

        @Override
        public final View getTargetView(@NonNull RecyclerView.ViewHolder viewHolder) {
            if (viewHolder instanceof ViewHolder) {
                return ViewHolder.getEnableCheckbox(((ViewHolder) viewHolder));
            }
            return null;
        }

        @Override
        public final void onClick(@NonNull View v, int position, @NonNull FastAdapter fastAdapter, @NonNull FastItem item) {
            // Writes the checkbox's current checked state through MemoryDatabase.updateDeck and
            // passes every other field unchanged from the item; the cast requires the target view
            // to be a CheckableImageView.
            RealmDeckItem baseItem = (RealmDeckItem) item;
            MemoryDatabase.getInstance().updateDeck(null, baseItem, baseItem.getViewType(), baseItem.getCoverUrl(),
                    baseItem.getDeckName(), ((CheckableImageView) v).isChecked(), baseItem.isVisible(),
                    baseItem.isPrivate(), baseItem.getPrice(), baseItem.getAuthorId(), baseItem.getUrl());
        }
    }

    // 点击下载按钮时下载卡册
    public static final class DownloadClickHook extends ItemClickHook {

        @Override
        public final View getTargetView(@NonNull RecyclerView.ViewHolder viewHolder) {
            if (viewHolder instanceof ViewHolder) {
                return ViewHolder.getDownloadButton(((ViewHolder) viewHolder));
            }
            return null;
        }

        @Override
        public final void onClick(@NonNull View v, int position, @NonNull FastAdapter fastAdapter, @NonNull FastItem item) {
            // Only the author can download a private deck. A public deck needs at least price
            // coins unless the user is its author: with price 50 and 30 coins, a non-author gets
            // the not-enough-coin toast while the author proceeds. A private deck's coin count is
            // never checked.
            RealmDeckItem baseItem = (RealmDeckItem) item;
            Context context = v.getContext();
            if (baseItem.isPrivate()) {
                if (baseItem.getAuthorId() != CheckInManager.getUserId(context)) {
                    Toast.makeText(context, context.getString(R.string.msg_download_fail_is_private), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (CheckInManager.getCoinCount(context) < baseItem.getPrice() && baseItem.getAuthorId() != CheckInManager.getUserId(context)) {
                Toast.makeText(context, context.getString(R.string.msg_download_fail_not_enough_coin), Toast.LENGTH_SHORT).show();
                return;
            }
            // 开始下载
            Intent pullCardsIntent = new Intent(context, DownloadDeckCardsService.class);
            // The extras are keyed by name and carry long deck and author ids, an int price and a
            // boolean private flag.
            pullCardsIntent.putExtra("deck_id", baseItem.getDeckId());
            pullCardsIntent.putExtra("deck_name", baseItem.getDeckName());
            pullCardsIntent.putExtra("author_id", baseItem.getAuthorId());
            pullCardsIntent.putExtra("price", baseItem.getPrice());
            pullCardsIntent.putExtra("is_private", baseItem.isPrivate());
            context.startService(pullCardsIntent);
        }
    }

    // region View Holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View mViewSwipeResultContent;
        private final View mViewItemContent;
        private final CheckableImageView mImageViewEnable;
        private final ImageButton mImageButtonDownload;
        private final ImageView mImageViewCover;
        private final TextView mTextViewName;
        private final TextView mTextViewIntro;
        private final TextView mTextViewCardCount;

        private final TextView mTextViewSwiped;
        private final TextView mTextViewSwipedAction;
        /**
         * Replaced on each bind; the listener set in the constructor reads it at click time, so
         * one listener serves every deck the holder shows.
         */
        public Runnable mSwipedActionRunnable;
        /**
         * Kept on the holder rather than the item; setSwipedText writes it and both bindView paths
         * read it.
         */
        private CharSequence mSwipedText = null;

        public ViewHolder(View itemView) {
            super(itemView);

            // item swipe result
            mViewSwipeResultContent = itemView.findViewById(R.id.swipe_result_content);

            // These texts are looked up inside the swipe-result panel, so item_deck must place
            // them there.
            mTextViewSwiped = (TextView) mViewSwipeResultContent.findViewById(R.id.swiped_text);
            mTextViewSwipedAction = (TextView) mViewSwipeResultContent.findViewById(R.id.swiped_action);

            mTextViewSwipedAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mSwipedActionRunnable != null) {
                        mSwipedActionRunnable.run();
                    }
                }
            });

            Context context = itemView.getContext();
            int colors = ContextCompat.getColor(context, R.color.selected_background_color);

            // The state drawable uses the selected color, so the itemView.setSelected call in
            // bindView is what shows the selection highlight.
            ViewCompat.setBackground(this.itemView, StateDrawables.createStateDrawable(context, colors));

            // item content
            mViewItemContent = itemView.findViewById(R.id.item_content);

            mImageViewEnable = (CheckableImageView) itemView.findViewById(R.id.iv_enable);
            mImageButtonDownload = itemView.findViewById(R.id.btn_download);
            mImageViewCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            mTextViewName = (TextView) itemView.findViewById(R.id.tv_name);
            mTextViewIntro = itemView.findViewById(R.id.tv_intro);
            mTextViewCardCount = (TextView) itemView.findViewById(R.id.tv_card_count);
        }

        public static ImageButton getDownloadButton(ViewHolder viewHolder) {
            return viewHolder.mImageButtonDownload;
        }

        public static CheckableImageView getEnableCheckbox(ViewHolder viewHolder) {
            return viewHolder.mImageViewEnable;
        }

        public static ImageView getCoverImage(ViewHolder viewHolder) {
            return viewHolder.mImageViewCover;
        }

        public static void setSwipedText(ViewHolder viewHolder, CharSequence text) {
            viewHolder.mSwipedText = text;
        }

        public static CharSequence getSwipedText(ViewHolder viewHolder) {
            return viewHolder.mSwipedText;
        }

        public static TextView getNameView(ViewHolder viewHolder) {
            return viewHolder.mTextViewName;
        }

        public static TextView getIntroView(ViewHolder viewHolder) {
            return viewHolder.mTextViewIntro;
        }

        public static TextView getCardCountView(ViewHolder viewHolder) {
            return viewHolder.mTextViewCardCount;
        }

        public static TextView getSwipedView(ViewHolder viewHolder) {
            return viewHolder.mTextViewSwiped;
        }

        public static TextView getSwipedActionView(ViewHolder viewHolder) {
            return viewHolder.mTextViewSwipedAction;
        }

        public static View getItemContentView(ViewHolder viewHolder) {
            return viewHolder.mViewItemContent;
        }

        public static View getSwipeResultContentView(ViewHolder viewHolder) {
            return viewHolder.mViewSwipeResultContent;
        }

    }
    // endregion
}
