/*
 * Shows a fixed list of banks and returns the tapped bank's name to the caller. bankIcons and
 * bankNames are parallel arrays read at the same position by both the adapter and the click
 * handler. The result is delivered with result code 88 and the name under the "name" extra, which
 * is what YinHangKaDetailsActivity's onActivityResult looks for.
 */
package com.sk.weichat.ui.me.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ViewHolderUtil;

/*
* 选择开户行
* */
public class kaiHuHangListActivity extends BaseActivity {

    ListView bankListView;

    /**
     * Must stay the same length and order as bankNames. getCount uses bankNames.length, so a
     * shorter icon array would fail on the missing rows.
     */
    private int[] bankIcons = {
            R.mipmap.yinhang1,R.mipmap.yinhang2,R.mipmap.yinhang3,R.mipmap.yinhang4,
            R.mipmap.yinhang5,R.mipmap.yinhang6,R.mipmap.yinhang7,R.mipmap.yinhang8,
            R.mipmap.yinhang9,R.mipmap.yinhang10,R.mipmap.yinhang11,R.mipmap.yinhang12,
            R.mipmap.yinhang13,R.mipmap.yinhang14};
    private String[] bankNames = {
            "中国邮政储蓄银行","中国工商银行","中国农业银行","中国银行","中国建设银行",
            "交通银行","中信银行","中国光大银行","华夏银行","民生银行","兴业银行",
            "平安银行","广发银行","招商银行"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaihuhang);

        getSupportActionBar().hide();
        bankListView = findViewById(R.id.list_view);

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_title_center)).setText(getResources().getText(R.string.hint248));


        BankListAdapter adapter =  new BankListAdapter();

        bankListView.setAdapter(adapter);
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("name",bankNames[position]);
                // Result code 88, not the request code, is what the caller matches to read the
                // bank name.
                setResult(88, intent);
                finish();
            }
        });
    }

    /**
     * Rows come straight from the two arrays. getItem returns the position rather than a bank, so
     * callers index bankNames themselves, as the click handler does.
     */
    public class BankListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return bankNames.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and simply has its icon and name overwritten, so no per-row
            // state is kept.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_kaihuhang, parent, false);
            }

            ImageView imageView = ViewHolderUtil.get(convertView, R.id.iv_img);
            TextView textView = ViewHolderUtil.get(convertView, R.id.tv_name);
            imageView.setImageResource(bankIcons[position]);
            textView.setText(bankNames[position]);
            return convertView;
        }
    }
}
