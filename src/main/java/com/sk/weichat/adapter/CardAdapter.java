/*
 * Shows CardListBean rows in the item_card layout, filling in the bank name and number. Recycled
 * row views keep their child lookups through ViewHolderUtil, so each id is searched only once per
 * row view. The list is held by reference, so a caller that changes it must call
 * notifyDataSetChanged.
 */
package com.sk.weichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.CardListBean;
import com.sk.weichat.util.ViewHolderUtil;

import java.util.List;

public class CardAdapter extends BaseAdapter {
    private final Context context;
    private final List<CardListBean> cards;

    public CardAdapter(Context context, List<CardListBean> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflate only when there is no view to recycle. attachToRoot is false because the
            // ListView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_card, parent, false);
        }
        CardListBean card = cards.get(position);
        ViewHolderUtil.<TextView>get(convertView, R.id.tv_bank_name).setText(card.getBankName());
        ViewHolderUtil.<TextView>get(convertView, R.id.tv_bank_num).setText(card.getBankNum());
        return convertView;
    }
}
