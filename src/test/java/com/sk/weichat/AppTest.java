/*
 * Checks the launcher's navigation and the whole skin flow, using Screens' launch, follow and
 * resume. After a skin is picked, it must be saved, the store must finish and flag MainActivity
 * for a rebuild, a new store must mark that skin in the grid, and the wallet must take its accent
 * color.
 */
package com.sk.weichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.me.SkinStore;
import com.sk.weichat.ui.me.redpacket.CardListActivity;
import com.sk.weichat.ui.me.redpacket.WxPayBlance;
import com.sk.weichat.util.SkinUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest extends Screens {
    @Test
    public void launcherLeadsToEachEntry() throws Exception {
        MainActivity main = launch();
        assertTrue(follow(main, R.id.btn_wallet) instanceof WxPayBlance);
        assertTrue(follow(main, R.id.btn_cards) instanceof CardListActivity);
        assertTrue(follow(main, R.id.btn_skin) instanceof SkinStore);
    }

    private static int checkVisibility(RecyclerView grid, int position) {
        // Only laid-out positions have a holder; for any other position this throws
        // NullPointerException.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.check).getVisibility();
    }

    @Test
    public void chosenSkinIsSavedCheckedAndRecreatesMain() throws Exception {
        MainActivity main = launch();
        SkinStore store = follow(main, R.id.btn_skin);
        RecyclerView grid = store.findViewById(R.id.rv_pager);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(SkinUtil.skins.size(), grid.getAdapter().getItemCount());
        // With nothing saved yet, SkinUtil falls back to the first skin, so that one is marked.
        assertEquals(View.VISIBLE, checkVisibility(grid, 0));

        // Skin 2 is not light, so its accent color is its own color.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(store.getString(R.string.tip_change_skin_success), ShadowToast.getTextOfLatestToast());
        // The store both finishes and sets the flag, then starts MainActivity, as the next
        // assertion shows.
        assertTrue(store.isFinishing() && MainActivity.skinChanged);
        assertEquals(MainActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        // Resuming main must consume the flag, so it rebuilds only once.
        resume(main);
        assertFalse(MainActivity.skinChanged);

        RecyclerView again = follow(main, R.id.btn_skin).findViewById(R.id.rv_pager);
        // The new store reads the saved skin, so the check moves from index 0 to index 2.
        assertEquals(View.GONE, checkVisibility(again, 0));
        assertEquals(View.VISIBLE, checkVisibility(again, 2));
        WxPayBlance wallet = follow(main, R.id.btn_wallet);
        // The wallet's quxian text must follow the chosen skin's accent color.
        assertEquals(SkinUtil.skins.get(2).getAccentColor(), ((TextView) wallet.findViewById(R.id.quxian)).getCurrentTextColor());
    }
}
