/*
 * Robolectric test for the sticker picker. It writes one valid pack and one broken pack into the
 * app's sticker directory, then opens StickerFragment. It checks that broken packs are deleted,
 * that storage and asset packs become pager pages, that the tab strip and a sticker tap reach the
 * pager and the host, and that a removal broadcast rebuilds the pages. The host records the
 * ListItem it is handed.
 */
package app.filter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import app.shop.model.ListItem;
import app.shop.model.ShopHostCallback;
import base.common.util.DisplayUtils;
import luxury.art.baby.photo.art.R;

@RunWith(RobolectricTestRunner.class)
public class StickerFragmentTest {
    public static class Host extends FragmentActivity implements ShopHostCallback {
        ListItem picked;

        @Override
        public void onItemSelected(ListItem item, int position) {
            picked = item;
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void layout(View v) {
        // Exact 1080 px width and at most 1500 px height, so the RecyclerViews create children
        // that getChildAt can reach.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    @Test
    public void packsFromStorageAndAssetsAreShownAndATapReachesTheHost() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        File packs = DisplayUtils.getStickerDirectory(host, "/s/", "");
        File mine = new File(packs, "mine");
        mine.mkdirs();
        // Two real 4x4 PNGs make a pack that loads.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(mine, "a.png"));
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(mine, "b.png"));
        File broken = new File(packs, "broken");
        broken.mkdirs();
        new File(broken, "a.png").createNewFile(); // empty: an unfinished download
        new File(broken, "b.png").createNewFile();
        File brokenDat = new File(packs, "broken.dat");
        // An empty .dat beside the broken pack; the fragment is expected to delete both.
        new FileOutputStream(brokenDat).close();

        StickerFragment f = StickerFragment.newInstance(null, false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        idle();

        ViewPager pager = f.viewPager;
        assertEquals(3, pager.getAdapter().getCount()); // mine, stickers/hearts, stickerDefault/basic
        assertFalse(broken.exists());
        assertFalse(brokenDat.exists());
        RecyclerView strip = f.getView().findViewById(R.id.rcv_data);
        layout(strip);
        // The third entry of the tab strip selects page 2.
        strip.getChildAt(2).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());

        layout(f.getView());
        idle();
        ListFrameFragment page = (ListFrameFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        layout(page.recyclerView);
        assertEquals(2, page.recyclerView.getAdapter().getItemCount());
        page.recyclerView.getChildAt(1).performClick();
        assertEquals("stickerDefault/basic/star_2.png", host.picked.assetPath);
        // The first sticker item comes from the storage pack and carries its file path.
        assertTrue(f.stickerItems.get(0).filePath.endsWith("mine/a.png"));

        DisplayUtils.deleteFolder(mine.getPath()); // My materials deletes the pack and says so
        // The fragment listens for this local broadcast and reloads its packs, so the deleted one
        // disappears.
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("remove-material-broadcastintent"));
        idle();
        assertEquals(2, pager.getAdapter().getCount());
    }
}
