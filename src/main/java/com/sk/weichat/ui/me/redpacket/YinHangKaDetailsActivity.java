/*
 * Edits or deletes one bank card passed in the "bean" extra. onCreate fills the form from the
 * card. Picking a bank or a country prefix comes back through onActivityResult. Saving requires an
 * SMS code: sendVerifyCode stores the server's code in verifyCode and starts a 60-second countdown
 * driven by countdownHandler, and saveCard accepts only a matching entered code before sending the
 * update. Both delete and update report success to the caller with result code 100 and then
 * finish.
 */
package com.sk.weichat.ui.me.redpacket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.i18n.LocaleStrings;
import com.sk.weichat.bean.CardListBean;
import com.sk.weichat.bean.Code;
import com.sk.weichat.helper.PayTypeHelper;
import com.sk.weichat.helper.LoadingHelper;
import com.sk.weichat.helper.PayPasswordHelper;
import com.sk.weichat.ui.account.SelectPrefixActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.SelectionFrame;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

/*
* 银行卡详情
* */
public class YinHangKaDetailsActivity extends BaseActivity {
    TextView bankNameView;
    TextView cardNumberView;
    TextView phoneView;
    TextView verifyCodeView;
    private Button resendButton;
    TextView accountNameView;
    TextView submitButton;
    TextView prefixView;

    /**
     * Holds the code returned by the last successful SMS request; it is null until one succeeds,
     * so saveCard rejects any input before then.
     */
    private String verifyCode;
    /**
     * Starts at 86; it is replaced by the card's stored code or the prefix picker, and is sent
     * with both the SMS request and the update.
     */
    private int areaCode = 86;
    private CardListBean card;

    public YinHangKaDetailsActivity() {
        initBeforeCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns to the foreground, the application connection is
        // reconnected if it has dropped.
        if (!MyApplication.getInstance().getConnection().isConnected()) {
            MyApplication.getInstance().getConnection().connect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending countdown messages are dropped so the handler stops touching resendButton after
        // the activity is gone.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinhangka_details);

        getSupportActionBar().hide();

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_title_center)).setText("银行卡详情");
        TextView deleteButton = findViewById(R.id.tv_title_right);
        deleteButton.setText("删除");

        bankNameView = findViewById(R.id.tv_kaihuhang);
        cardNumberView = findViewById(R.id.et_kahao);
        phoneView = findViewById(R.id.et_phone);
        verifyCodeView = findViewById(R.id.et_yanzhengma);
        resendButton = findViewById(R.id.send_again_btn);
        accountNameView = findViewById(R.id.et_zhanghuming);
        submitButton = findViewById(R.id.login_btn);
        prefixView = findViewById(R.id.tv_prefix);

        // Without a "bean" extra, card stays null and the form starts empty. The delete path then
        // needs a card, because it reads card.getId().
        Bundle bundle = getIntent().getExtras();

        if (bundle != null){
            if (bundle.containsKey("bean")){
               card = (CardListBean) bundle.getSerializable("bean");
                if (card != null){
                    bankNameView.setText(card.getBankName());
                    // The stored area code must be numeric text, since Integer.valueOf parses it.
                    areaCode = Integer.valueOf(card.getAreCode());
                    prefixView.setText("+" + card.getAreCode());
                    cardNumberView.setText(card.getBankNum());
                    phoneView.setText(card.getUserPhone());
                    accountNameView.setText(card.getUserName());
                }
            }
        }

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectionFrame selectionFrame = new SelectionFrame(YinHangKaDetailsActivity.this);
                selectionFrame.setContent(null, "是否确定删除此银行卡？", new SelectionFrame.OnSelectionListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {

                        // Only the DEFAULT pay type leads anywhere; its password check runs first,
                        // and deleteCard receives the entered password. Any other choice ends
                        // without deleting.
                        PayTypeHelper.selectPayType(mContext, payType -> {
                            switch (payType) {
                                case DEFAULT:
                                    PayPasswordHelper.verifyPassword(mContext, "", "", password -> {
                                        deleteCard(card.getId(), password);
                                    });
                                    break;
                            }
                        });
                    }
                });
                selectionFrame.show();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCard();
            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is requested for whatever number is in the phone field now, with the
                // current areaCode, not necessarily the number saved on the card.
                String phone = phoneView.getText().toString().trim();
                sendVerifyCode(phone, "");
            }
        });

        findViewById(R.id.tv_prefix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YinHangKaDetailsActivity.this, SelectPrefixActivity.class);
                // The picker's reply is recognised in onActivityResult by result code 110, not by
                // this request code.
                startActivityForResult(intent, 11123);
            }
        });

        findViewById(R.id.main_content).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongViewCast")
            @Override
            public void onClick(View v) {
                // Tapping the background closes the soft keyboard.
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im != null) {
                    im.hideSoftInputFromWindow(findViewById(R.id.main_content).getWindowToken(), 0);
                }
            }
        });
        findViewById(R.id.ll_kaihuhang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YinHangKaDetailsActivity.this, kaiHuHangListActivity.class);
                // kaiHuHangListActivity answers with result code 88 and the chosen bank name under
                // "name".
                startActivityForResult(intent, 88);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the result code, not the request code. A cancelled picker returns another
        // code and leaves both fields unchanged.
        if (resultCode == 110) {// 修改国家代码
            areaCode = data.getIntExtra("MOBILE_PREFIX", 86);
            prefixView.setText("+" + areaCode);
        }else if (resultCode == 88) {// 开户行
            bankNameView.setText(data.getStringExtra("name"));
        }
    }
    /**
     * Sends the card id and the verified pay password. A LoadingHelper overlay covers the call and
     * is dismissed on every outcome.
     */
    private void deleteCard(String id, String payPassword) {
        LoadingHelper.show(this);
        Map<String,String> param = new HashMap<>();
        param.put("userBankId",id);
        param.put("payPassword",payPassword);
        HttpUtils.post().url(coreManager.getConfig().deleteBankCardUrl)
                .params(param)
                .build()
                .execute(new ObjectCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        LoadingHelper.dismiss();
                        if(result.getResultCode() == Result.CODE_SUCCESS) {
                            // Result code 100 tells the opening screen the card set has changed.
                            setResult(100);
                            finish();
                        } else if (!TextUtils.isEmpty(result.getResultMsg())) {
                            ToastUtil.showToast(YinHangKaDetailsActivity.this, result.getResultMsg());
                            finish();
                        } else {
                            ToastUtil.showToast(YinHangKaDetailsActivity.this, getString(R.string.tip_server_error));
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismiss();
                        ToastUtil.showErrorNet(mContext);
                    }
                });
    }
    /**
     * Asks the server to text a code to areaCode plus phone. On success the returned code is kept
     * for the local comparison in saveCard.
     */
    private void sendVerifyCode(String phone, String imgToken) {
        // 获取短信验证码
        Map<String, String> params = new HashMap<>();
        params.put("language", Locale.getDefault().getLanguage());
        params.put("areaCode", String.valueOf(areaCode));
        params.put("telephone", phone);
        params.put("imgCode","123456789");
        params.put("isRegister", "1");
        params.put("version","1");

        LoadingHelper.show(this);
        HttpUtils.get()
                .url(coreManager.getConfig().sendSmsCodeUrl)
                .params(params)
                .build()
                .execute(new ObjectCallback<Code>(Code.class) {
                    @Override
                    public void onResponse(ObjectResult<Code> result) {
                        LoadingHelper.dismiss();
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            Log.e(TAG,"onResponse: verify code received");
                            // The resend button stays disabled until the countdown handler's
                            // message 2 re-enables it, which blocks repeated requests during the
                            // countdown.
                            resendButton.setEnabled(false);
                            verifyCode = result.getData().getCode();
                            // Starts the countdown loop. Each message 1 re-posts itself one second
                            // later until the counter runs out.
                            countdownHandler.sendEmptyMessage(1);
                        } else if (!TextUtils.isEmpty(result.getResultMsg())) {
                            ToastUtil.showToast(YinHangKaDetailsActivity.this, result.getResultMsg());
                        } else {
                            ToastUtil.showToast(YinHangKaDetailsActivity.this, getString(R.string.tip_server_error));
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismiss();
                        ToastUtil.showErrorNet(mContext);
                    }
                });
    }

    /**
     * Seconds left before resending is allowed; it is decremented only by countdownHandler and
     * reset to 60 when the countdown ends.
     */
    private int countdown = 60;

    // 重发验证码倒计时
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The label is drawn before the decrement, so it runs from "60 S" down to "0 S" over
            // 61 ticks. When countdown reaches -1, message 2 is sent instead of another tick.
            if (msg.what == 1) {
                resendButton.setText(countdown +" S");
                countdown--;
                if (countdown < 0) {
                    countdownHandler.sendEmptyMessage(2);
                } else {
                    countdownHandler.sendEmptyMessageDelayed(1, 1000);
                }
            } else if (msg.what == 2) {
                // Restores the send label, re-enables the button and resets the counter, so the
                // next request starts again from 60.
                resendButton.setText(LocaleStrings.get("JX_Send"));
                resendButton.setEnabled(true);
                countdown = 60;
            }
        }
    };

    /**
     * The checks run in order and stop at the first failure: bank name, card number present, card
     * number passing the Luhn check, account name, phone, code entered, then code equal to
     * verifyCode. Only then is the update request sent.
     */
    private void saveCard() {

        // 开户行信息
        String kaihuhang = bankNameView.getText().toString();
        if ("".equals(bankNameView.getText().toString())){
            ToastUtil.showToast(this, getString(R.string.hint145));
            return;
        }
        // 卡号
        String kahao = cardNumberView.getText().toString();
        if ("".equals(cardNumberView.getText().toString())){
            ToastUtil.showToast(this, getString(R.string.hint147));
            return;
        }
        // The empty check just above is what makes this call valid, because isValidBankCard needs
        // at least one character.
        if (!isValidBankCard(kahao)){
            ToastUtil.showToast(this, getString(R.string.hint147_0));
            return;
        }
        // 账户名
        String zhanghu = accountNameView.getText().toString();
        if ("".equals(accountNameView.getText().toString())){
            ToastUtil.showToast(this, getString(R.string.hint149));
            return;
        }
        // 手机号
        String phone = phoneView.getText().toString();
        if ("".equals(phoneView.getText().toString())){
            ToastUtil.showToast(this, getString(R.string.hint151));
            return;
        }
        //验证验证码
        String yanzhengma = verifyCodeView.getText().toString();
        if (TextUtils.isEmpty(yanzhengma)) {
            Toast.makeText(YinHangKaDetailsActivity.this, LocaleStrings.get("JX_InputMessageCode"), Toast.LENGTH_SHORT).show();
            return;
        }

        // The entered code must exactly equal the one the server returned, so editing the phone
        // after requesting a code does not by itself block saving.
        if (!yanzhengma.equals(verifyCode)) {
            Toast.makeText(YinHangKaDetailsActivity.this, LocaleStrings.get("inputPhoneVC_MsgCodeNotOK"), Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("bankNum", kahao);
        params.put("bankName", kaihuhang);
        params.put("userName", zhanghu);
        params.put("userPhone", phone);
        params.put("areCode",areaCode + "");
        params.put("smsCode", yanzhengma);
        HttpUtils.get()
                .url(coreManager.getConfig().updateBankCardUrl).params(params).build().execute(new ObjectCallback<Void>(Void.class) {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                // Result.checkSuccess decides success; only then does the screen toast, return 100
                // and close.
                if (Result.checkSuccess(YinHangKaDetailsActivity.this, result)) {
                    Toast.makeText(YinHangKaDetailsActivity.this, LocaleStrings.get("JXAlert_UpdateOK"), Toast.LENGTH_SHORT).show();
                    setResult(100);
                    finish();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(YinHangKaDetailsActivity.this, LocaleStrings.get("JXServer_ErrorNetwork"), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /* 验证银行卡卡号是否合法。*/
    public static boolean isValidBankCard(String cardNumber){
        // 非空数据判断 和 非合法数据判断由调用者决定处理
        //提取卡号正文
        String bodyCardCode = cardNumber.substring(0, cardNumber.length() - 1);
        // The last character is the check digit and the rest is the body. For "125", the body "12"
        // gives check digit '5', which matches, so the card is valid. A one-character input has an
        // empty body, which yields 'N' and therefore false.
        char vcode = computeCheckDigit(bodyCardCode);// 根据卡号正文计算校验位，如果vcode == 'N' 则卡号非法
        //返回非法号码
        if(vcode == 'N') return false;
        //根据所给卡号与规则生成卡号对比不同则非法
        if(cardNumber.charAt(cardNumber.length() - 1) != vcode) return false;
        else return true;
    }
    /**
     计算银行卡的校验位，采用Luhn算法：
     1）从卡号正文最右边一位开始，每隔一位数字加倍，加倍后的结果为两位数时取其各位之和
     2）将所有数字相加
     3）校验位为 (10 - 和 % 10) % 10；正文为空或含非数字时返回 'N'
     */
    public static char computeCheckDigit(String cardcode) {
        // Null, blank or non-digit bodies all yield 'N', which isValidBankCard treats as invalid.
        if (cardcode == null) return 'N';
        if (cardcode.trim().length() == 0) return 'N';
        if (!cardcode.matches("\\d+")) return 'N';
        char[] chs = cardcode.trim().toCharArray();
        int luhmSum = 0;
        // j counts positions from the right starting at 0. Even j values are doubled, and a
        // two-digit result is reduced to its digit sum, e.g. 9 becomes 18, then 1+8 = 9.
        for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
            int k = chs[i] - '0';
            if (j % 2 == 0) {
                k *= 2;
                k = k / 10 + k % 10;
            }
            luhmSum += k;
        }
        // For body "12", the 2 doubles to 4 and the 1 adds 1, giving a sum of 5; 10 - 5 gives
        // check digit '5'. A sum ending in 0 gives '0'.
        return (luhmSum % 10 == 0) ? '0' : (char) ((10 - luhmSum % 10) + '0');
    }
}
