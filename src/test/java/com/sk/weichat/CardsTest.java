/*
 * Runs the card screens end to end against the server that Screens' helpers talk to. addCard and
 * get seed and read that server's cards per access token, and each test uses its own token so its
 * cards stay apart from the others'. Helpers set the token, open screens, fill in forms and then
 * await the asynchronous effect, a list count, a toast or a finishing activity, before asserting.
 * Each check pairs what the screen shows with what the server then holds.
 */
package com.sk.weichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sk.weichat.bean.CardListBean;
import com.sk.weichat.ui.account.SelectPrefixActivity;
import com.sk.weichat.ui.me.redpacket.AddYinHangKaActivity;
import com.sk.weichat.ui.me.redpacket.CardListActivity;
import com.sk.weichat.ui.me.redpacket.YinHangKaDetailsActivity;
import com.sk.weichat.ui.me.redpacket.kaiHuHangListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CardsTest extends Screens {
    private static final String CARD = "6222021234567894";
    /**
     * Differs from CARD, so tests can tell the two apart both in rows and in the server's list.
     */
    private static final String OTHER_CARD = "6225880123456783";

    /** Opens the card list from the launcher, as the user with this token, once it shows that many cards. */
    private static CardListActivity cardList(String token, int cards) throws Exception {
        // The token is written into the shared CoreManager before launching, because the list
        // request reads it from there.
        MyApplication.getInstance().getCoreManager().getSelfStatus().accessToken = token;
        CardListActivity list = follow(launch(), R.id.btn_cards);
        // Loading is asynchronous, so wait until the adapter holds exactly the expected number of
        // cards.
        await(() -> ((ListView) list.findViewById(R.id.list_view)).getAdapter().getCount() == cards);
        return list;
    }

    private static <T extends Activity> T tapRow(Activity activity, ListView listView, int position) throws Exception {
        // The click goes through the ListView's item listener, just as a user's tap would.
        shadowOf(listView).performItemClick(position);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when the tap starts nothing, as when the screen only sets a result and
        // finishes.
        return next == null ? null : start(next);
    }

    private static void enterSmsCode(Activity form) throws Exception {
        // The code can only be typed once the button shows "60 S". The countdown then runs down
        // one second at a time, as the adding test checks.
        form.findViewById(R.id.send_again_btn).performClick();
        await(() -> text(form, R.id.send_again_btn).equals("60 S"));
        type(form, R.id.et_yanzhengma, lastSmsCode());
    }

    /** Taps the form's submit button and waits for the toast that the server's answer brings. */
    private static void submitToasts(Activity form, String toast) throws InterruptedException {
        // Reset first, so that an identical toast from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        form.findViewById(R.id.login_btn).performClick();
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the list's first card, confirms its deletion and enters the pay password. */
    private static YinHangKaDetailsActivity deleteFirst(CardListActivity list, String password) throws Exception {
        YinHangKaDetailsActivity details = tapRow(list, list.findViewById(R.id.list_view), 0);
        // This opens a confirmation dialog; its OK button leads on to the pay-password dialog.
        details.findViewById(R.id.tv_title_right).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Wait until a new dialog replaces the confirmation, since the password dialog appears
        // later.
        await(() -> ShadowDialog.getLatestDialog() != confirm);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) ((ViewGroup) ask.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(password);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The details screen finishes whether or not the password is right, as the deleting test
        // relies on.
        await(details::isFinishing);
        return details;
    }

    @Test
    public void listShowsTheUsersCardsAndOpensThem() throws Exception {
        addCard("lister", CARD);
        addCard("lister", OTHER_CARD);
        CardListActivity list = cardList("lister", 2);
        ListView listView = list.findViewById(R.id.list_view);
        View row = listView.getAdapter().getView(1, null, listView);
        assertEquals("中国银行", ((TextView) row.findViewById(R.id.tv_bank_name)).getText().toString());
        assertEquals(OTHER_CARD, ((TextView) row.findViewById(R.id.tv_bank_num)).getText().toString());
        YinHangKaDetailsActivity details = tapRow(list, listView, 1);
        assertEquals(OTHER_CARD, text(details, R.id.et_kahao));
        // The details screen shows "+86" for a card whose area code was never chosen in this test.
        assertEquals("+86", text(details, R.id.tv_prefix));
        assertTrue(follow(list, R.id.tv_add) instanceof AddYinHangKaActivity);
    }

    /**
     * Started directly with isSelect "1", not through the launcher, so the token is set by hand
     * first.
     */
    @Test
    public void selectingReturnsTheTappedCard() throws Exception {
        addCard("selector", CARD);
        addCard("selector", OTHER_CARD);
        MyApplication.getInstance().getCoreManager().getSelfStatus().accessToken = "selector";
        CardListActivity list = start(new Intent(RuntimeEnvironment.getApplication(), CardListActivity.class).putExtra("isSelect", "1"));
        ListView listView = list.findViewById(R.id.list_view);
        await(() -> listView.getAdapter().getCount() == 2);
        tapRow(list, listView, 1);
        // In select mode a tap sets result code 88 and returns the tapped card as a CardListBean
        // under "bean".
        assertEquals(88, shadowOf(list).getResultCode());
        assertEquals(OTHER_CARD, ((CardListBean) shadowOf(list).getResultIntent().getSerializableExtra("bean")).getBankNum());
    }

    @Test
    public void bankAndAreaCodeChoosersFillTheForm() throws Exception {
        AddYinHangKaActivity add = follow(cardList("chooser", 0), R.id.tv_add);
        kaiHuHangListActivity banks = follow(add, R.id.ll_kaihuhang);
        ListView bankList = banks.findViewById(R.id.list_view);
        assertEquals(14, bankList.getAdapter().getCount());
        assertNotNull(((ImageView) bankList.getAdapter().getView(13, null, bankList).findViewById(R.id.iv_img)).getDrawable());
        // Tapping index 3 ends the bank list with result code 88, and back() passes that result to
        // the form.
        tapRow(banks, bankList, 3);
        assertEquals(88, shadowOf(banks).getResultCode());
        back(add, banks);
        assertEquals("中国银行", text(add, R.id.tv_kaihuhang));

        SelectPrefixActivity prefixes = follow(add, R.id.tv_prefix);
        // SelectPrefixActivity sets a bare ListView as its content, so that view is the first
        // child of android.R.id.content.
        tapRow(prefixes, (ListView) ((ViewGroup) prefixes.findViewById(android.R.id.content)).getChildAt(0), 1);
        assertEquals(110, shadowOf(prefixes).getResultCode());
        back(add, prefixes);
        // Index 1 of the area codes must come back as 852, which the form shows with a "+".
        assertEquals("+852", text(add, R.id.tv_prefix));
    }

    @Test
    public void addingChecksTheFieldsThenSendsTheCard() throws Exception {
        CardListActivity list = cardList("adder", 0);
        AddYinHangKaActivity add = follow(list, R.id.tv_add);
        // The form is only filled in after MyApplication's chat connection reports that it is up.
        await(() -> MyApplication.getInstance().getConnection().isConnected());

        tapToasts(add, R.id.login_btn, add.getString(R.string.hint145));
        type(add, R.id.tv_kaihuhang, "中国银行");
        // This number differs from CARD only in its last digit, and must be refused with
        // hint147_0.
        type(add, R.id.et_kahao, "6222021234567895");
        tapToasts(add, R.id.login_btn, add.getString(R.string.hint147_0));
        type(add, R.id.et_kahao, CARD);
        tapToasts(add, R.id.login_btn, add.getString(R.string.hint149));
        type(add, R.id.et_zhanghuming, "李雷");
        type(add, R.id.et_phone, "13800000000");
        // A code with a letter is refused on the client with inputPhoneVC_MsgCodeNotOK.
        type(add, R.id.et_yanzhengma, "000000x");
        tapToasts(add, R.id.login_btn, add.getString(R.string.inputPhoneVC_MsgCodeNotOK));
        // The server must still lack the card, so none of the refused taps reached it.
        assertFalse(get("card/list?access_token=adder").contains(CARD));

        enterSmsCode(add);
        // One second of main-looper time moves the countdown from "60 S" to "59 S".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59 S", text(add, R.id.send_again_btn));
        // Any other phone number makes the server answer 短信验证码不正确, so the code counts only for the
        // phone it was sent to.
        type(add, R.id.et_phone, "13800000001");
        submitToasts(add, "短信验证码不正确");
        type(add, R.id.et_phone, "13800000000");
        add.findViewById(R.id.login_btn).performClick();
        await(add::isFinishing);
        // On success the form finishes with result code 100, and back() lets the list reload and
        // show the new card.
        assertEquals(100, shadowOf(add).getResultCode());
        back(list, add);
        await(() -> ((ListView) list.findViewById(R.id.list_view)).getAdapter().getCount() == 1);
        assertTrue(get("card/list?access_token=adder").contains("\"bankNum\":\"" + CARD + "\",\"userName\":\"李雷\""));
    }

    @Test
    public void editingUpdatesTheCardOnTheServer() throws Exception {
        addCard("editor", CARD);
        CardListActivity list = cardList("editor", 1);
        YinHangKaDetailsActivity details = tapRow(list, list.findViewById(R.id.list_view), 0);
        kaiHuHangListActivity banks = follow(details, R.id.ll_kaihuhang);
        // Index 13 is the last bank, whose name the final assertion expects.
        tapRow(banks, banks.findViewById(R.id.list_view), 13);
        back(details, banks);
        type(details, R.id.et_phone, "13900000000");
        // A new phone number needs a new SMS code before saving.
        enterSmsCode(details);
        type(details, R.id.et_phone, "13900000001");
        submitToasts(details, "短信验证码不正确");
        type(details, R.id.et_phone, "13900000000");

        type(details, R.id.et_kahao, OTHER_CARD);
        // A number that is not among this token's cards is refused by the server with 没有这张银行卡.
        submitToasts(details, "没有这张银行卡");
        type(details, R.id.et_kahao, CARD);
        details.findViewById(R.id.login_btn).performClick();
        await(details::isFinishing);
        assertEquals(100, shadowOf(details).getResultCode());
        // The bank and phone must change, while the number and the holder name, which this test
        // never types, must stay as they were added.
        assertTrue(get("card/list?access_token=editor").contains("\"bankName\":\"招商银行\",\"bankNum\":\"" + CARD + "\",\"userName\":\"Li\",\"userPhone\":\"13900000000\""));
    }

    @Test
    public void deletingAsksTwiceThenRemovesTheCard() throws Exception {
        addCard("demo-user-token", CARD);
        addCard("demo-user-token", OTHER_CARD);
        CardListActivity list = cardList("demo-user-token", 2);
        deleteFirst(list, "654321");
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(get("card/list?access_token=demo-user-token").contains(CARD));
        YinHangKaDetailsActivity details = deleteFirst(list, "123456");
        // A successful delete finishes the details screen with result code 100, and back() then
        // makes the list reload to one card.
        assertEquals(100, shadowOf(details).getResultCode());
        back(list, details);
        await(() -> ((ListView) list.findViewById(R.id.list_view)).getAdapter().getCount() == 1);
        assertFalse(get("card/list?access_token=demo-user-token").contains(CARD));
    }

    @Test
    public void cardNumberRules() {
        for (String good : new String[]{CARD, "79927398713"}) {
            assertTrue(AddYinHangKaActivity.validateCardNumber(good));
            assertTrue(YinHangKaDetailsActivity.isValidBankCard(good));
        }
        for (String bad : new String[]{"6222021234567895", "4", "62220212345678a4"}) {
            assertFalse(bad, AddYinHangKaActivity.validateCardNumber(bad));
            assertFalse(bad, YinHangKaDetailsActivity.isValidBankCard(bad));
        }
    }
}
