/*
 * Lists the user's bank cards in one of two modes chosen by the "isSelect" extra. With "1",
 * tapping a card returns it to the caller under "bean" with result code 88. Otherwise, tapping
 * opens YinHangKaDetailsActivity for that card. loadCards refreshes the cards list from the server
 * every time the screen resumes, and again when a child screen returns result code 100, as
 * AddYinHangKaActivity does after adding a card.
 */
package com.sk.weichat.ui.me.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sk.weichat.R;
import com.sk.weichat.adapter.CardAdapter;
import com.sk.weichat.bean.CardListBean;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ArrayCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class CardListActivity extends BaseActivity {
    CardAdapter adapter;
    ListView listView;
    /**
     * The same list instance is handed to CardAdapter. loadCards refills it in place, and the item
     * click handler indexes into it by position.
     */
    List<CardListBean> cards = new ArrayList<>();
    String name;
    /**
     * "1" means selection mode. Any other value, including null when the extra is missing, means
     * browse mode.
     */
    String selectFlag = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_list);

        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mTvTitleCenter = findViewById(R.id.tv_title_center);
        selectFlag = getIntent().getStringExtra("isSelect");
        if ("1".equals(selectFlag)) {
            mTvTitleCenter.setText("选择银行卡");
        } else {
            mTvTitleCenter.setText("我的卡包");
        }
        name = getIntent().getStringExtra("name");
        listView = findViewById(R.id.list_view);
        adapter = new CardAdapter(this, cards);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("1".equals(selectFlag)) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean",cards.get(position));
                    intent.putExtras(bundle);
                    // The caller receives the chosen card as a serialized CardListBean under
                    // "bean".
                    setResult(88, intent);
                    finish();
                } else {
                    Intent intent = new Intent(CardListActivity.this, YinHangKaDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean",cards.get(position));
                    intent.putExtras(bundle);
                    // Request code 100 lets onActivityResult reload the list when the details
                    // screen answers with result 100.
                    startActivityForResult(intent,100);
                }
            }
        });

        findViewById(R.id.tv_add).setOnClickListener(this::onAddClicked);
    }

    private void onAddClicked(View view) {
        Intent i = new Intent(this, AddYinHangKaActivity.class);
        // Passed on so AddYinHangKaActivity can fill its account name field.
        i.putExtra("name", name);
        startActivityForResult(i, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the list reflects cards added or changed in other screens.
        loadCards();
    }

    public void loadCards() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().bankCardListUrl).params(params).build()
                .execute(new ArrayCallback<CardListBean>(CardListBean.class) {

                    @Override
                    public void onResponse(ArrayResult<CardListBean> result) {
                        // On a non-success code the current list is left unchanged and nothing is
                        // shown.
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            // Cleared before adding, so a reload replaces the entries instead of
                            // appending to them. The notify call afterwards makes the adapter
                            // redraw from the refilled list.
                            cards.clear();
                            cards.addAll(result.getData());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showErrorNet(CardListActivity.this);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 100: the request code set in this activity and the result code the
        // child sets on success.
        if (requestCode==100&&resultCode==100) {
            loadCards();
        }
    }
}
