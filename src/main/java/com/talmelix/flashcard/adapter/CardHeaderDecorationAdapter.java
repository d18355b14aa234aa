/*
 * Wraps a FastAdapter so card rows can be grouped under date headers: getHeaderId maps a position
 * to a day index taken from the card's timestamp, or -1 when the row gets no header, and
 * onBindHeaderViewHolder turns that index back into a timestamp and writes the formatted date into
 * the header's text view. Header views are inflated from one fixed layout into
 * CardHeaderViewHolder.
 */
package com.talmelix.flashcard.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DateUtils;

import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.mikepenz.fastadapter.commons.adapters.BaseWrapAdapter;

import io.realm.RealmObject;

import java.util.TimeZone;

import headers.HeaderAdapter;

import items.FastItem;

public class CardHeaderDecorationAdapter<Item extends FastItem> extends BaseWrapAdapter<Item> implements HeaderAdapter<RecyclerView.ViewHolder>
{

    /**
     * Rows that share a day index share one header; -1 is returned for non-card items, for invalid
     * (deleted or closed) Realm objects and for cards whose pattern index is 1 or below.
     */
    @Override
    public long getHeaderId(int position)
    {
        Item item = mFastAdapter.getItem(position);
        if(item instanceof RealmCardItem)
        {
            RealmCardItem cardItem = (RealmCardItem) item;
            if(RealmObject.isValid(cardItem))
            {
                // Only valid RealmCardItems whose date pattern index is above 1 are grouped by
                // the day of their date.
                if(cardItem.getDatePatternIndex() > 1)
                {
                    return DateUtils.dayIndex(cardItem.getTimestamp());
                }
            }

        }
        return -1L;
    }

    /**
     * Only headerIndex shapes the title, and -1 yields an empty string.
     */
    public String getHeaderTitle(@NonNull RecyclerView.ViewHolder holder, int position, int headerIndex)
    {
        if(headerIndex == -1)
        {
            return "";
        }
        // Day index back to a local-time timestamp
        long time = headerIndex*86400000L;
        // Subtracts the default zone's offset in effect on that day (raw offset plus DST savings
        // only when DST applies); e.g. index 2 with +1h raw and 1h savings in effect:
        // 172800000 − 7200000 = 165600000.
        long newTime = time - TimeZone.getDefault().getOffset(time - TimeZone.getDefault().getRawOffset());
        return DateUtils.formatDate(newTime);
    }

    /**
     * Resolves the colour through the holder's own context on each call.
     */
    @ColorInt
    public int getHeaderBackgroundColor(@NonNull RecyclerView.ViewHolder holder, int position, int headerIndex)
    {
        return ContextCompat.getColor(holder.itemView.getContext(), R.color.primary_background_color);
    }

    @LayoutRes
    public int getHeaderViewResource()
    {
        return R.layout.layout_card_header_view;
    }

    @Override
    public void onBindHeaderViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        int headerIndex = (int)getHeaderId(position);
        // A negative id marks a row with no header, so the header view is left as it is.
        if(headerIndex < 0)
        {
            return;
        }
        TextView type = holder.itemView.findViewById(R.id.tv_type);
        type.setText(getHeaderTitle(holder, position, headerIndex));
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(@NonNull ViewGroup parent)
    {
        // attachToRoot is false because the RecyclerView adds the view to the parent itself.
        return new CardHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(getHeaderViewResource(), parent, false));
    }
}
