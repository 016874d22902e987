/*
 * Robolectric tests of the shop screen, run against a material server on the local machine. Before
 * each test the shop data is loaded into AppCache through StickerLoader. The test then opens
 * ShopActivity with a request code in its intent and drives its lists, preview pages and
 * downloaded-materials fragment by clicks and typed text. The server starts once per class, and
 * the ApiClient base URL property points at it until the class ends, when the old value comes
 * back. waitFor, row and previewButton are static so HomeShopTest can reuse them. Files created
 * under the app's files directory make a pack look as if it was downloaded in an earlier session.
 */
package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.common.FragmentUtils;
import app.util.AppCache;
import billing.PurchaseStore;
import f.a.network.ApiClient;
import f.a.sticker.StickerLoader;
import luxury.art.baby.photo.art.R;
import materialserver.MaterialServer;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
    /**
     * Set again before every test by loadShop, so it is always the current Robolectric
     * application.
     */
    private Application app;

    /**
     * Static because the server lives for the whole class, and HomeShopTest starts and stops it
     * through these methods.
     */
    private static MaterialServer server;
    /**
     * The property value from before startServer, kept so stopServer can put it back.
     */
    private static String baseUrl;

    /** A server of its own on a free port, so that test runs side by side don't share one (HomeShopTest's too). */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server choose a free port, which is then read back through getPort.
        server = MaterialServer.start(0, new File(MaterialServer.DEFAULT_FOLDER));
        baseUrl = System.getProperty(ApiClient.BASE_URL_PROPERTY);
        // The trailing slash makes the URL a base that relative request paths are appended to.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        // Restored before the server stops, so nothing read after the class ends sees the dead
        // port.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, baseUrl);
        server.stop();
    }

    @Before
    public void loadShop() {
        app = RuntimeEnvironment.getApplication();
        // Cleared first so that the wait below ends only on data loaded by this call, not on data
        // left from an earlier test.
        AppCache.shopData = null;
        ApiClient.setBaseUrl("");
        new StickerLoader(app).loadConfigAsync();
        // The config load runs asynchronously, so the test blocks until it publishes
        // AppCache.shopData.
        waitFor(() -> AppCache.shopData != null);
    }

    /**
     * Polls the condition every 10 ms for up to 10 s. It idles the main looper before each check
     * so that callbacks posted from background threads can run and change state. On timeout it
     * throws an AssertionError, and an interrupted sleep is rethrown unchecked.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The request code goes in the "request" extra, with "is_frame_shop" false. setup() runs the
     * activity through create, start and resume, and the idle then runs work it posted to the main
     * thread.
     */
    private ShopActivity open(int request) {
        Intent intent = new Intent(app, ShopActivity.class).putExtra("request", request).putExtra("is_frame_shop", false);
        ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Measures the list at an exact width of 480 px with an unbounded height, then lays it out, so
     * that its rows exist as child views that getChildAt can reach.
     */
    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    /** The row of the list whose text view textId reads text. */
    public static View row(Activity activity, int listId, int textId, String text) {
        // Lays the list out first, so it works on a list that has not been drawn yet.
        ViewGroup list = list(activity, listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(textId);
            // contentEquals compares the characters, so a styled or spanned text still matches a
            // plain String.
            if (name != null && text.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        // Failing here names the text that was missing, rather than letting a null click fail
        // further on.
        throw new AssertionError("no row " + text);
    }

    public static TextView previewButton(Activity activity, int position) {
        // Each page of the preview pager carries the tag "preview" plus its position, so this
        // finds the page's own download button and not the button of whichever page happens to be
        // current.
        return activity.findViewById(R.id.vpg_preview_img).findViewWithTag("preview" + position).findViewById(R.id.txt_preview_download);
    }

    /** A pack downloaded in an earlier session: its unpacked folder and thumbnail. */
    private File downloaded(String folder, String name) throws Exception {
        // folder starts and ends with a slash, so ("/s/", "stars") gives filesDir/s/stars, with
        // the thumbnail stars_1.png inside it and the marker file filesDir/s/stars.dat beside it.
        File dir = new File(app.getFilesDir(), folder + name);
        dir.mkdirs();
        // createNewFile returns false for a file that already exists, so these asserts also catch
        // files left over from an earlier test.
        assertTrue(new File(dir, name + "_1.png").createNewFile());
        assertTrue(new File(dir.getPath() + ".dat").createNewFile());
        return dir;
    }

    @Test
    public void shopListsPacksOfItsTypeWithTopicsSearchPagingAndEmptyViews() {
        // Request 2311, the code the collage's sticker button is shown to send below, lists six
        // packs and three topics.
        ShopActivity stickers = open(2311);
        RecyclerView shop = list(stickers, R.id.rcvShopMaterial);
        assertEquals(6, shop.getAdapter().getItemCount());
        assertEquals(3, list(stickers, R.id.rcvTopicMaterial).getAdapter().getItemCount());
        ((EditText) stickers.findViewById(R.id.edt_sticker_shop_search)).setText("heart");
        // The search filter applies asynchronously, so the test waits rather than asserting at
        // once. "heart" leaves one pack.
        waitFor(() -> shop.getAdapter().getItemCount() == 1);
        ((EditText) stickers.findViewById(R.id.edt_sticker_shop_search)).setText("zzz");
        waitFor(() -> shop.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, stickers.findViewById(R.id.viewNoneData).getVisibility());

        // Request 0 lists every type: ten packs before paging, against six for 2311.
        ShopActivity all = open(0);
        RecyclerView allList = list(all, R.id.rcvShopMaterial);
        assertEquals(10, allList.getAdapter().getItemCount());
        // Topic clicks filter at once: "frame" narrows the ten packs to three, and a second click
        // on the same topic brings back all ten.
        row(all, R.id.rcvTopicMaterial, R.id.tvTopic, "frame").performClick();
        assertEquals(3, allList.getAdapter().getItemCount());
        row(all, R.id.rcvTopicMaterial, R.id.tvTopic, "frame").performClick();
        assertEquals(10, allList.getAdapter().getItemCount());
        View scroll = all.findViewById(R.id.nestedScrollView);
        // With a 300 px viewport the content is taller than the screen, so scrolling by child
        // height minus viewport height reaches the bottom. The idle of one second then lets the
        // next page load, taking the list from 10 to 12.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 480, 300);
        scroll.scrollTo(0, ((ViewGroup) scroll).getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(12, allList.getAdapter().getItemCount());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info makes the next shop open offline: it shows the no-connection view
        // and never gives the list an adapter.
        shadowOf(cm).setActiveNetworkInfo(null);
        ShopActivity offline = open(2311);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.viewNoConnected).getVisibility());
        assertNull(((RecyclerView) offline.findViewById(R.id.rcvShopMaterial)).getAdapter());
    }

    @Test
    public void freePackDownloadsAfterFailedAdsAndPremiumPackAsksForPremium() {
        ShopActivity shop = open(2311);
        // The balloons preview opens as a fragment, and its page 2 holds a premium item.
        row(shop, R.id.rcvShopMaterial, R.id.tvShopName, "balloons").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        previewButton(shop, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The premium dialog opens in place of a download, and no pack folder appears.
        assertNotNull(FragmentUtils.findPremiumDialog(shop));
        assertFalse(new File(app.getFilesDir(), "s/balloons").exists());
        // Back presses unwind one layer each: the first closes the premium dialog and the second
        // closes the preview.
        shop.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FragmentUtils.findPremiumDialog(shop));
        shop.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FragmentUtils.findPreviewFragment(shop));

        row(shop, R.id.rcvShopMaterial, R.id.tvShopName, "hearts").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView button = previewButton(shop, 0);
        // the ad stand-in loads no ad: the fifth failed ad lets the download go ahead
        for (int i = 0; i < 5; i++) {
            // Each click is followed by an idle, so every failed ad is handled before the next
            // click.
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        File pack = new File(app.getFilesDir(), "s/hearts");
        // The last image of the pack and the button's "use" text both have to appear before the
        // download counts as finished.
        waitFor(() -> new File(pack, "hearts_3.png").exists() && shop.getString(R.string.use).contentEquals(button.getText()));
        // The pack also writes hearts.io inside its folder and a hearts.dat marker beside the
        // folder.
        assertTrue(new File(pack, "hearts.io").exists());
        assertTrue(new File(app.getFilesDir(), "s/hearts.dat").exists());
        // Three more seconds of idle show that no delayed callback resets the button from "use".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shop.getString(R.string.use), button.getText().toString());
    }

    @Test
    public void packDownloadedFromTheCollageShowsInItsStickerPanel() throws Exception {
        // A collage editor opened on one 80x60 photo.
        CollageArtActivity collage = CollageArtActivityTest.startWithPath(CollageArtActivityTest.photo("one.jpg", 80, 60), false);
        CollageArtActivityTest.click(collage, R.id.btn_sticker_shop);
        ShadowActivity.IntentForResult started = shadowOf(collage).getNextStartedActivityForResult();
        // The sticker shop is started for a result with request code 2311.
        assertEquals(2311, started.requestCode);
        // The shop is built from the collage's own intent, so it receives whatever extras the
        // collage put in.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        row(shop, R.id.rcvShopMaterial, R.id.tvShopName, "clouds").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView button = previewButton(shop, 3);
        for (int i = 0; i < 5; i++) {
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> shop.getString(R.string.use).contentEquals(button.getText()));
        // Clicking "use" on a finished pack ends the shop with RESULT_OK.
        button.performClick();
        assertTrue(shop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());

        // Delivering the shop's result intent to the collage gives its sticker panel a "clouds"
        // page and makes that page current.
        shadowOf(collage).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(shop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        int page = collage.stickerFragment.pagerAdapter.findPageIndex("clouds");
        assertTrue(page >= 0);
        assertEquals(page, collage.stickerFragment.viewPager.getCurrentItem());
    }

    @Test
    public void premiumUserDownloadsPremiumPackAtOnce() {
        // The purchase flag outlives the test, so the finally block clears it again.
        PurchaseStore.setPurchased(PurchaseStore.PREMIUM, true);
        try {
            ShopActivity shop = open(2313);
            row(shop, R.id.rcvShopMaterial, R.id.tvShopName, "night").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            previewButton(shop, 2).performClick();
            // The premium pack downloads with no ads and no dialog. The test waits for its image
            // file and for the shared shop data's item at index 11 to reach status 2.
            waitFor(() -> new File(app.getFilesDir(), "bg/night/night_2.png").exists() && AppCache.shopData.getItems().get(11).getStatus() == 2);
        } finally {
            PurchaseStore.setPurchased(PurchaseStore.PREMIUM, false);
        }
    }

    @Test
    public void packDownloadedEarlierReturnsToTheEditorAtOnce() throws Exception {
        // Created after @Before has loaded the shop data, so loadShop runs again to load it with
        // the pack's files present.
        downloaded("/f/", "wood");
        loadShop();
        ShopActivity shop = open(2312);
        TextView status = row(shop, R.id.rcvShopMaterial, R.id.tvShopName, "wood").findViewById(R.id.tvShopStatus);
        // A pack whose files exist reads "use" in the shop list, with no download step.
        assertEquals(shop.getString(R.string.use), status.getText().toString());
        // Clicking the pack finishes the shop straight away.
        row(shop, R.id.rcvShopMaterial, R.id.tvShopName, "wood").performClick();
        assertTrue(shop.isFinishing());
        assertEquals("wood", shadowOf(shop).getResultIntent().getStringExtra("is_use_sticker"));
        // The default passed here is true, so this assert passes only if the extra is present and
        // set to false.
        assertFalse(shadowOf(shop).getResultIntent().getBooleanExtra("is_download_completed", true));

        ShopActivity fromMine = open(0);
        // buttonDownload opens the downloaded-materials fragment, where clicking a pack returns it
        // in the same way.
        fromMine.findViewById(R.id.buttonDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(fromMine, R.id.rcvMaterialDownloaded, R.id.tvMaterial, "wood").performClick();
        assertTrue(fromMine.isFinishing());
        assertEquals("wood", shadowOf(fromMine).getResultIntent().getStringExtra("is_use_sticker"));
    }

    @Test
    public void myMaterialsFiltersAndDeletesPackWithItsFolderAndTellsTheStickerPanel() throws Exception {
        // One pack in each of three folders, so the list mixes types. The shop data is then loaded
        // again, for the same reason as above.
        File stars = downloaded("/s/", "stars");
        downloaded("/f/", "wood");
        downloaded("/bg/", "beach");
        loadShop();
        List<String> removed = new ArrayList<>();
        // Collects the pack name from each local removal broadcast, to check which packs the
        // sticker panel is told about.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                removed.add(intent.getStringExtra("packageNameSticker"));
            }
        }, new IntentFilter("remove-material-broadcastintent"));

        ShopActivity shop = open(0);
        shop.findViewById(R.id.buttonDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View mine = FragmentUtils.findDownloadedFragment(shop).getView();
        RecyclerView materials = mine.findViewById(R.id.rcvMaterialDownloaded);
        // All three packs on disk are listed.
        assertEquals(3, materials.getAdapter().getItemCount());
        ((EditText) mine.findViewById(R.id.edt_sticker_shop_search)).setText("woo");
        // "woo" matches only wood, and clearing the search brings back all three.
        waitFor(() -> materials.getAdapter().getItemCount() == 1);
        ((EditText) mine.findViewById(R.id.edt_sticker_shop_search)).setText("");
        waitFor(() -> materials.getAdapter().getItemCount() == 3);
        RecyclerView topics = mine.findViewById(R.id.rcvTopicMaterial);
        // The topic list is laid out so that its first topic exists as a child view to click.
        topics.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        topics.layout(0, 0, 480, topics.getMeasuredHeight());
        topics.getChildAt(0).performClick();
        // the list the view reads changes on the main thread, when the view is told
        assertEquals(3, materials.getAdapter().getItemCount());
        // After the main thread runs, the first topic leaves one pack.
        waitFor(() -> materials.getAdapter().getItemCount() == 1);

        // Laid out again so that the single remaining row, stars, can be reached as child 0.
        materials.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        materials.layout(0, 0, 480, materials.getMeasuredHeight());
        assertEquals("stars", ((TextView) materials.getChildAt(0).findViewById(R.id.tvMaterial)).getText().toString());
        materials.getChildAt(0).findViewById(R.id.buttonRemove).performClick();
        // Remove asks for confirmation, and only the dialog's positive button deletes the pack.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion finishes asynchronously, leaving an empty list and the empty view.
        waitFor(() -> materials.getAdapter().getItemCount() == 0 && mine.findViewById(R.id.viewNoneData).getVisibility() == View.VISIBLE);
        assertFalse(stars.exists());
        assertFalse(new File(stars.getPath() + ".dat").exists());
        // Exactly one broadcast, carrying "stars", goes out.
        assertEquals(Collections.singletonList("stars"), removed);
        // Packs that the filter hid, here wood, are left on disk.
        assertTrue(new File(app.getFilesDir(), "f/wood").exists());
    }

    @Test
    public void myMaterialsLeftBeforeItsHouseAdArrives() {
        ShopActivity shop = open(0);
        shop.findViewById(R.id.buttonDownload).performClick();
        // executePendingTransactions applies the fragment add at once, so the fragment's view can
        // be read.
        shop.getSupportFragmentManager().executePendingTransactions();
        // The view is kept after its fragment is removed, to watch it receive the late answer.
        View mine = FragmentUtils.findDownloadedFragment(shop).getView();
        mine.findViewById(R.id.btn_back).performClick();
        shop.getSupportFragmentManager().executePendingTransactions();
        // Back removes the fragment before the house ad answers.
        assertNull(FragmentUtils.findDownloadedFragment(shop));
        // the house ad's answer comes after the screen has gone
        waitFor(() -> mine.findViewById(R.id.llMyAds).getVisibility() == View.VISIBLE);
    }
}
