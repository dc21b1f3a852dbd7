/*
 * Shows the available skins in a four-column grid and lets the user switch to one. initViews reads
 * the current skin and the full skin list from SkinUtil, then initRecycler binds that list to
 * SkinAdapter. Each cell's holder handles taps: it stores the choice through SkinUtil, sets
 * MainActivity.skinChanged, starts MainActivity and closes this screen. The switching flag is
 * shared by all holders, so only the first tap takes effect.
 */
package com.sk.weichat.ui.me;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.sk.weichat.R;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.BaseRecyclerAdapter;
import com.sk.weichat.ui.base.BaseViewHolder;
import com.sk.weichat.util.ItemSpaceDecoration;
import com.sk.weichat.util.SkinUtil;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

public class SkinStore extends BaseActivity {
    private SkinAdapter adapter;
    private List<SkinUtil.SkinItem> skins;
    /**
     * The skin currently in use. SkinAdapter shows the check mark only on the list element that is
     * this same object.
     */
    private SkinUtil.SkinItem selectedSkin;
    /**
     * Set on the first tap of a cell and never cleared here, so later taps before the activity
     * finishes are ignored. onCreate resets it for each new instance.
     */
    private boolean switching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_switch_skin);
        switching = false;

        // 查找控件
        initViews();
    }

    protected void initViews() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mTvTitleCenter = findViewById(R.id.tv_title_center);
        mTvTitleCenter.setText(getString(R.string.change_skin));
        // Must be read before initRecycler builds the adapter, because bindItem compares every
        // item with it.
        selectedSkin = SkinUtil.getSkin(this);
        // The adapter gets this list directly, and ColorViewHolder.onClick indexes into the same
        // list by adapter position.
        skins = SkinUtil.skins;
        initRecycler();
    }

    void initRecycler() {
        SwipeRecyclerView recyclerView = findViewById(R.id.rv_pager);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new SkinAdapter(skins);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ItemSpaceDecoration(8, 0, 1));

    }

    /**
     * Holder for one skin cell. It registers itself as the click listener of the whole cell view.
     */
    public class ColorViewHolder extends BaseViewHolder implements View.OnClickListener {

        public TextView nameView;
        public ImageView colorView;
        public ImageView checkView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_color_name);
            colorView = itemView.findViewById(R.id.iv_color);
            checkView = itemView.findViewById(R.id.check);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();

            // Guards against a second tap while the switch and restart are under way. Without it,
            // a quick double tap could start MainActivity twice.
            if (switching)
                return;

            switching = true;
            selectedSkin = skins.get(position);
            SkinUtil.setSkin(SkinStore.this, selectedSkin);
            // Redraws every cell so the check mark moves to the new selection before the screen
            // closes.
            adapter.notifyDataSetChanged();

            Toast.makeText(SkinStore.this, getString(R.string.tip_change_skin_success), Toast.LENGTH_SHORT).show();
            // Static flag on MainActivity. It is set before the activity is started, so the new
            // launch already sees it.
            MainActivity.skinChanged = true;
            Intent intent = new Intent(SkinStore.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    class SkinAdapter extends BaseRecyclerAdapter<SkinUtil.SkinItem, ColorViewHolder> {

        SkinAdapter(List<SkinUtil.SkinItem> skins) {
            super(skins);
        }

        @Override
        public void bindItem(@NonNull ColorViewHolder holder, SkinUtil.SkinItem skinItem, int position) {
            holder.nameView.setText(skinItem.getName());
            // Tints the label background with the skin colour. The text colour then follows
            // isLight: black on light skins and white on dark ones, so the name stays readable.
            ViewCompat.setBackgroundTintList(holder.nameView, ColorStateList.valueOf(skinItem.getColor()));
            if (skinItem.isLight()) {
                holder.nameView.setTextColor(holder.nameView.getContext().getResources().getColor(R.color.black));
            } else {
                holder.nameView.setTextColor(holder.nameView.getContext().getResources().getColor(android.R.color.white));
            }

            ImageViewCompat.setImageTintList(holder.colorView, ColorStateList.valueOf(skinItem.getIconColor()));
            // This is a reference comparison, not equals. The check appears only when the item is
            // the exact object returned by SkinUtil.getSkin.
            if (selectedSkin == skinItem) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public ColorViewHolder createViewHolder() {
            return new ColorViewHolder(inflate(R.layout.item_switch_skin_new));
        }
    }
}
