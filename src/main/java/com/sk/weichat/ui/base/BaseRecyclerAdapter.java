/*
 * Base RecyclerView adapter over a list held by reference. Subclasses supply createViewHolder and
 * bindItem, and this class supplies the item count and picks the item for each position.
 * onCreateViewHolder stores the parent before calling createViewHolder, so inflate() can be used
 * there.
 */
package com.sk.weichat.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    private final List<T> data;
    private ViewGroup parent;

    public BaseRecyclerAdapter(List<T> data) {
        this.data = data;
    }

    public abstract void bindItem(@NonNull VH holder, T item, int position);

    @NonNull
    public abstract VH createViewHolder();

    protected View inflate(int layout) {
        // This works only after onCreateViewHolder has stored a parent. Until then parent is null.
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        this.parent = parent;
        return createViewHolder();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        bindItem(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
