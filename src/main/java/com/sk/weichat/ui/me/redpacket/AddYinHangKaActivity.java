/*
 * Collects bank card details, sends an SMS verification code to the entered phone and submits the
 * card to the server. onCreate wires the views and pre-fills them from an optional "bean" extra.
 * sendVerifyCode requests a code, keeps the code the server returns in verifyCode, and starts
 * countdownHandler, which disables the resend button for about a minute. submitCard validates each
 * field in turn, including a length of 15 to 19 and a Luhn check through validateCardNumber. It
 * then compares the entered code with verifyCode and posts the card, finishing with result code
 * 100 on success.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.CardListBean;
import com.sk.weichat.bean.Code;
import com.sk.weichat.helper.LoadingHelper;
import com.sk.weichat.i18n.LocaleStrings;
import com.sk.weichat.ui.account.SelectPrefixActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

/**
 * 绑定银行卡界面
 */

public class AddYinHangKaActivity extends BaseActivity {
    TextView accountNameView;
    EditText cardNumberEdit;
    TextView prefixView;
    EditText phoneEdit;
    EditText codeEdit;
    TextView bankNameView;
    TextView submitView;
    /**
     * Set only by a successful sendVerifyCode response and null until then. Before a code has been
     * requested, submitCard therefore rejects any entered code.
     */
    private String verifyCode;
    private Button sendAgainButton;
    /**
     * Dialling prefix sent with both requests. It starts at 86 and is replaced by the bean's value
     * or by the prefix picker's result.
     */
    private int areaCode = 86;
    /**
     * Seconds left on the resend button. countdownHandler decrements it and resets it to 60 when
     * the count ends.
     */
    private int countdown = 60;
    /**
     * Existing card passed in under "bean". It is used only to pre-fill the form.
     */
    private CardListBean bankBean;

    public AddYinHangKaActivity() {
        initBeforeCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects the app-wide connection whenever the screen returns to the foreground and the
        // connection is down.
        if (!MyApplication.getInstance().getConnection().isConnected()) {
            MyApplication.getInstance().getConnection().connect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown messages, so the handler no longer touches sendAgainButton after
        // the activity is gone.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_yinhangka);

        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mTvTitleCenter = findViewById(R.id.tv_title_center);
        mTvTitleCenter.setText("添加银行卡");

        bankNameView = findViewById(R.id.tv_kaihuhang);

        cardNumberEdit = findViewById(R.id.et_kahao);
        phoneEdit = findViewById(R.id.et_phone);
        codeEdit = findViewById(R.id.et_yanzhengma);
        sendAgainButton = findViewById(R.id.send_again_btn);
        accountNameView = findViewById(R.id.et_zhanghuming);
        submitView = findViewById(R.id.login_btn);
        prefixView = findViewById(R.id.tv_prefix);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("bean")) {
            bankBean = (CardListBean) bundle.getSerializable("bean");
        }
        if (bankBean != null) {
            bankNameView.setText(bankBean.getBankName());
            // Parses the stored prefix so later requests send the card's own area code instead of
            // the default 86.
            areaCode = Integer.valueOf(bankBean.getAreCode());
            prefixView.setText("+" + bankBean.getAreCode());
            cardNumberEdit.setText(bankBean.getBankNum());
            phoneEdit.setText(bankBean.getUserPhone());
            accountNameView.setText(bankBean.getUserName());
        }
        // Runs after the bean pre-fill, so the account name always comes from the "name" extra
        // rather than from the bean.
        accountNameView.setText(getIntent().getStringExtra("name"));
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCard();
            }
        });

        sendAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String targetPhone = phoneEdit.getText().toString().trim();
                // Only checks for an empty value; the number's format is not validated before the
                // SMS request.
                if (TextUtils.isEmpty(targetPhone)) {
                    Toast.makeText(AddYinHangKaActivity.this, LocaleStrings.get("JX_InputPhone"), Toast.LENGTH_SHORT).show();
                    return;
                }
                sendVerifyCode(targetPhone, "");
            }
        });

        findViewById(R.id.tv_prefix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddYinHangKaActivity.this, SelectPrefixActivity.class);
                // onActivityResult recognises this picker by the result code 110, not by this
                // request code.
                startActivityForResult(intent, 11123);
            }
        });

        findViewById(R.id.main_content).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongViewCast")
            @Override
            public void onClick(View v) {

                InputMethodManager imm;
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Hides the soft keyboard when the user taps the background.
                    imm.hideSoftInputFromWindow(findViewById(R.id.main_content).getWindowToken(), 0);
                }
            }
        });
        findViewById(R.id.ll_kaihuhang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddYinHangKaActivity.this, kaiHuHangListActivity.class);
                startActivityForResult(intent, 88);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode only, so each picker is told apart by the code it returns. Code
        // 110 carries "MOBILE_PREFIX" (86 if missing), and code 88 carries the bank "name".
        if (resultCode == 110) {
            areaCode = data.getIntExtra("MOBILE_PREFIX", 86);
            prefixView.setText("+" + areaCode);
        } else if (resultCode == 88) {
            String bankname = data.getStringExtra("name");
            bankNameView.setText(bankname);
        }
    }

    /**
     * Requests an SMS code for phone using the current areaCode. On success it disables the resend
     * button, stores the returned code in verifyCode for submitCard, and sends message 1 to start
     * the countdown. Otherwise it shows the server's message, or a generic error when the message
     * is empty. The loading dialog is dismissed on every outcome.
     */
    private void sendVerifyCode(String phone, String usrId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("language", Locale.getDefault().getLanguage());
        params.put("areaCode", String.valueOf(areaCode));
        params.put("telephone", phone);
        params.put("imgCode", "123456789");
        params.put("isRegister", String.valueOf(0));
        params.put("version", "1");
        LoadingHelper.show(AddYinHangKaActivity.this);
        HttpUtils.get().url(coreManager.getConfig().sendSmsCodeUrl).params(params).build().execute(new ObjectCallback<Code>(Code.class) {
            @Override
            public void onResponse(ObjectResult<Code> result) {
                LoadingHelper.dismiss();
                if (result.getResultCode() == Result.CODE_SUCCESS) {
                    Log.e(TAG, "onResponse: verification code received");
                    sendAgainButton.setEnabled(false);
                    verifyCode = result.getData().getCode();
                    countdownHandler.sendEmptyMessage(1);
                } else if (!TextUtils.isEmpty(result.getResultMsg())) {
                    ToastUtil.showToast(AddYinHangKaActivity.this, result.getResultMsg());
                } else {
                    ToastUtil.showToast(AddYinHangKaActivity.this, getString(R.string.tip_server_error));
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
     * Countdown that runs on the thread that created the activity. Message 1 shows the remaining
     * seconds, decrements, and re-posts itself after 1000 ms until the count drops below zero;
     * message 2 restores the button. Trace: from 60 it shows "60 S" down to "0 S", which is 61
     * labels over about 60 seconds. countdown then becomes -1, and message 2 re-enables the button
     * and resets the count to 60.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                sendAgainButton.setText(countdown + " S");
                countdown--;
                if (countdown < 0) {
                    countdownHandler.sendEmptyMessage(2);
                } else {
                    countdownHandler.sendEmptyMessageDelayed(1, 1000);
                }
            } else if (msg.what == 2) {
                sendAgainButton.setText(LocaleStrings.get("JX_Send"));
                sendAgainButton.setEnabled(true);
                countdown = 60;
            }
        }
    };

    /**
     * Checks fields in a fixed order and stops at the first failure with its own toast: bank name,
     * card number present, length 15 to 19, check digit, account name, phone, code present, and
     * code equal to verifyCode. Only when all of these pass is the card posted with the access
     * token.
     */
    private void submitCard() {
        String bankName = bankNameView.getText().toString();
        if ("".equals(bankNameView.getText().toString())) {
            ToastUtil.showToast(AddYinHangKaActivity.this, getString(R.string.hint145));
            return;
        }
        String cardNo = cardNumberEdit.getText().toString();
        if ("".equals(cardNumberEdit.getText().toString())) {
            ToastUtil.showToast(AddYinHangKaActivity.this, getString(R.string.hint147));
            return;
        }
        // This bound also means validateCardNumber always receives at least 15 characters, so its
        // payload substring is never empty. For example, a 14-digit number is rejected here before
        // any check digit is computed.
        if (cardNo.length() < 15 || cardNo.length() > 19) {
            ToastUtil.showToast(AddYinHangKaActivity.this, getString(R.string.hint147_0));
            return;
        }
        if (!validateCardNumber(cardNo)) {
            ToastUtil.showToast(AddYinHangKaActivity.this, getString(R.string.hint147_0));
            return;
        }
        String name = accountNameView.getText().toString();
        if ("".equals(accountNameView.getText().toString())) {
            ToastUtil.showToast(AddYinHangKaActivity.this, getString(R.string.hint149));
            return;
        }
        String phone = phoneEdit.getText().toString();
        if ("".equals(phoneEdit.getText().toString())) {
            ToastUtil.showToast(AddYinHangKaActivity.this, getString(R.string.hint151));
            return;
        }
        String code = codeEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, LocaleStrings.get("JX_InputMessageCode"), Toast.LENGTH_SHORT).show();
            return;
        }

        // verifyCode stays null until a code has been sent successfully. For any non-empty input,
        // equals(null) is false, so submitting without requesting a code always stops here.
        if (!code.equals(verifyCode)) {
            Toast.makeText(this, LocaleStrings.get("inputPhoneVC_MsgCodeNotOK"), Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("bankNum", cardNo);
        params.put("bankName", bankName);
        params.put("userName", name);
        params.put("userPhone", phone);
        params.put("areCode", areaCode + "");
        params.put("smsCode", code);

        HttpUtils.get().url(coreManager.getConfig().addBankCardUrl).params(params).build().execute(new ObjectCallback<Void>(Void.class) {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                if (Result.checkSuccess(AddYinHangKaActivity.this, result)) {
                    Toast.makeText(AddYinHangKaActivity.this, LocaleStrings.get("JXAlert_UpdateOK"), Toast.LENGTH_SHORT).show();
                    // CardListActivity looks for result code 100, together with its own request
                    // code 100, to reload its card list.
                    setResult(100);
                    finish();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(AddYinHangKaActivity.this, LocaleStrings.get("JXServer_ErrorNetwork"), Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Treats the last character as the check digit and compares it with the digit computed from
     * everything before it. An 'N' from computeCheckDigit (empty or non-digit payload) means the
     * number is invalid. Example: "125" has payload "12", which computes to '5' and matches the
     * last character, so the result is true. The input must have at least one character, because
     * substring(0, length - 1) needs a non-negative end.
     */
    public static boolean validateCardNumber(String aNumber) {
        //长度
        int length = aNumber.length();
        char last = computeCheckDigit(aNumber.substring(0, length - 1));
        if (last == 'N') {
            return false;
        } else if (aNumber.charAt(aNumber.length() - 1) != last) {
            return false;
        }
        return true;
    }

    /**
     * Computes the Luhn check digit for a digit-only payload, returning 'N' for null, blank or
     * non-digit input. Walking from the rightmost digit, it doubles every other digit starting
     * with that one and adds the two digits of the product (8 becomes 16, then 1 + 6 = 7). It
     * takes the total mod 10 and subtracts it from 10. Example: "12" gives 2*2 + 1 = 5, so the
     * check digit is '5'.
     */
    public static char computeCheckDigit(String aNumber) {
        if (aNumber == null || aNumber.trim().length() == 0) {
            return 'N';
        } else if (!aNumber.matches("\\d+")) {
            return 'N';
        } else {
            char[] digits = aNumber.trim().toCharArray();
            int sum = 0, len = digits.length;
            for (int i = len - 1, j = 0; i >= 0; i--, j++) {
                int k = digits[i] - '0';
                k = j % 2 == 0 ? k * 2 / 10 + k * 2 % 10 : k;
                sum += k;
            }
            sum %= 10;
            // The zero case is separate because 10 - 0 would give 10, which is not a single digit.
            return sum == 0 ? '0' : (char) (10 - sum + '0');
        }
    }
}
