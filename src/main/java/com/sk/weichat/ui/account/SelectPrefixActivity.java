/*
 * Lists the codes from R.array.area_codes, each shown with a "+" in front. Tapping one finishes
 * the screen with result code 110 and puts the chosen code under MOBILE_PREFIX as a plain int,
 * without the "+".
 */
package com.sk.weichat.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择手机号的国家/地区代码
 */
public class SelectPrefixActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int[] codes = getResources().getIntArray(R.array.area_codes);
        List<String> items = new ArrayList<>();
        for (int code : codes) {
            items.add("+" + code);
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // codes and items share the same indexes, so position picks the same code that the
            // tapped row shows.
            setResult(110, new Intent().putExtra("MOBILE_PREFIX", codes[position]));
            finish();
        });
        setContentView(listView);
    }
}
