/*
 * Robolectric tests of journeys that start on the home screen and lead into the frame editor and
 * the shop. They share ShopActivityTest's material server and helpers. SharingProvider plays
 * another app's content provider, so photos can arrive as content URIs without a file path. home
 * waits for the shop data that the home's start loads, which is why AppCache.shopData is cleared
 * before each test. pickFrame answers the Frames button's gallery pick. tap sends real touch
 * events, so a hidden or covered view fails where performClick would still pass.
 */
package art.luxury.mainHome;

import static art.luxury.activity.ShopActivityTest.previewButton;
import static art.luxury.activity.ShopActivityTest.row;
import static art.luxury.activity.ShopActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.common.FragmentUtils;
import app.filter.ui.FrameImageFragment;
import app.util.AppCache;
import art.luxury.activity.FrameEditorActivity;
import art.luxury.activity.ShopActivity;
import art.luxury.activity.ShopActivityTest;
import luxury.art.baby.photo.art.R;

@RunWith(RobolectricTestRunner.class)
public class HomeShopTest {
    /** Another app's provider: its photo's stream and name, no _data column. */
    public static class SharingProvider extends ContentProvider {
        /**
         * Set by the test after setupContentProvider. openFile streams this file read-only for
         * every URI.
         */
        File photo;

        @Override public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI and projection and always returns one row with only a display name and
         * no _data column, so the app has to read the photo through openFile.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"i.jpg"});
            return cursor;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Calls ShopActivityTest's methods, so both classes start and stop the server and restore
        // the base URL property the same way.
        ShopActivityTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        ShopActivityTest.stopServer();
    }

    @Before
    public void clearShop() {
        // Cleared so that home() waits on a load made in this test.
        AppCache.shopData = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home, started by this intent, once the shop data its start loads is in. */
    private static StartHomeActivity home(Intent intent) {
        StartHomeActivity home = Robolectric.buildActivity(StartHomeActivity.class, intent).setup().get();
        waitFor(() -> AppCache.shopData != null);
        return home;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The intents here come from activities that are not really started. Checking the target
        // class first catches an intent aimed at the wrong screen before it is built as another
        // class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The frame editor the home opens for the photo picked with its Frames button. */
    private static FrameEditorActivity pickFrame(StartHomeActivity home, Uri photo) {
        // The Frames button starts a picker for a result. Answering it with the photo makes the
        // home start the editor, whose intent must carry the 90 degree rotation.
        home.findViewById(R.id.btn_home_frame).performClick();
        ShadowActivity shadow = shadowOf(home);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(90, editor.getIntExtra("orientationImage", -1));
        return open(FrameEditorActivity.class, editor);
    }

    /** A tap dispatched to the window at the view's centre: it clicks only a view that is shown and not covered. */
    private static void tap(View view) {
        // Touches that miss a shown, laid-out view would click nothing, so the view is checked
        // first.
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates, where the root view's hit testing finds the view on
        // top at that point.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a click, which is dispatched to
        // the root view rather than to the target.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Depth-first search, starting with the root itself, for the first TextView whose text matches
     * exactly. It returns null if none matches, so a missing button fails as an exception at the
     * caller.
     */
    private static View buttonWithText(View view, CharSequence text) {
        if (view instanceof TextView && text.toString().contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = buttonWithText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aPhotoFromAProviderWithoutDataOpensTurnedWhenSharedAndWhenPicked() throws Exception {
        // Registers the provider under authority other.app.share, so content URIs with that
        // authority reach it.
        SharingProvider provider = Robolectric.setupContentProvider(SharingProvider.class, "other.app.share");
        provider.photo = StartHomeActivityTest.writePhoto(new File(RuntimeEnvironment.getApplication().getCacheDir(), "i.jpg"));
        Uri shared = Uri.parse("content://other.app.share/shared/i.jpg");

        // A share intent with the photo in EXTRA_STREAM makes the home open the editor directly,
        // with no picker.
        StartHomeActivity home = home(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(90, opened.getIntExtra("orientationImage", -1));
        FrameEditorActivity editor = open(FrameEditorActivity.class, opened);
        assertFalse(editor.isFinishing());
        // The 40x30 photo turned 90 degrees is 30x40, and 375x500 keeps that 3:4 portrait shape,
        // which shows the rotation was applied.
        assertEquals(375, editor.defaultBitmap.getWidth());
        assertEquals(500, editor.defaultBitmap.getHeight());

        // The same content URI arrives again, this time through the Frames picker, and must open
        // turned in the same way.
        editor = pickFrame(home(null), shared);
        assertFalse(editor.isFinishing());
        assertEquals(375, editor.defaultBitmap.getWidth());
        assertEquals(500, editor.defaultBitmap.getHeight());
    }

    @Test
    public void aServedFramePackDownloadedFromTheFramePanelFramesThePhoto() throws Exception {
        File photo = StartHomeActivityTest.writePhoto(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg"));
        FrameEditorActivity editor = pickFrame(home(null), Uri.fromFile(photo));
        // The overlay button shows the frame fragment under the tag "frameImageFragment", and its
        // "+" button opens the shop for a result.
        editor.findViewById(R.id.button_frame_overlay).performClick();
        idle();
        FrameImageFragment frames = (FrameImageFragment) editor.getSupportFragmentManager().findFragmentByTag("frameImageFragment");
        buttonWithText(frames.getView(), "+").performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        ShopActivity shop = open(ShopActivity.class, started.intent);
        row(shop, R.id.rcvShopMaterial, R.id.tvShopName, "wood").performClick();
        idle();
        TextView button = previewButton(shop, 0);
        // the ad stand-in loads no ad: the fifth failed ad lets the download go ahead
        for (int i = 0; i < 5; i++) {
            button.performClick();
            idle();
        }
        waitFor(() -> shop.getString(R.string.use).contentEquals(button.getText()));
        button.performClick();
        assertTrue(shop.isFinishing());

        // The shop's result tells the fragment about the new pack, so its frame list grows to two,
        // with the first frame inside the wood folder.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(shop).getResultIntent());
        idle();
        assertEquals(2, frames.getFrames().size());
        assertEquals("wood", frames.getFrames().get(0).getParentFile().getName());
        // OK applies the chosen frame and replaces the editor's bitmap: 375x500 before, 16x16
        // after.
        buttonWithText(frames.getView(), editor.getString(android.R.string.ok)).performClick();
        idle();
        assertEquals(16, editor.defaultBitmap.getWidth());
        assertEquals(16, editor.defaultBitmap.getHeight());
    }

    @Test
    public void theHomesShopOpensMyMaterialsWhichListsAndDeletesTheDownloadedPacks() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        for (String pack : new String[]{"f/wood", "s/stars"}) {
            // Each pack is a folder plus a .dat marker beside it. The assert fails if either
            // already exists.
            assertTrue(new File(files, pack).mkdirs() && new File(files, pack + ".dat").createNewFile());
        }
        StartHomeActivity home = home(null);
        tap(home.findViewById(R.id.btn_home_shop));
        Intent started = shadowOf(home).getNextStartedActivity();
        // The home's shop button opens the shop with no "request" extra.
        assertFalse(started.hasExtra("request"));
        ShopActivity shop = open(ShopActivity.class, started);
        tap(shop.findViewById(R.id.buttonDownload));

        View mine = FragmentUtils.findDownloadedFragment(shop).getView();
        RecyclerView materials = mine.findViewById(R.id.rcvMaterialDownloaded);
        assertEquals(2, materials.getAdapter().getItemCount());
        // Removing wood through its confirm dialog deletes its folder and leaves only stars, whose
        // row lookup throws if it is missing.
        row(shop, R.id.rcvMaterialDownloaded, R.id.tvMaterial, "wood").findViewById(R.id.buttonRemove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> materials.getAdapter().getItemCount() == 1);
        assertFalse(new File(files, "f/wood").exists());
        row(shop, R.id.rcvMaterialDownloaded, R.id.tvMaterial, "stars");

        // the back buttons read "Back" (they were white circles on the near-white screen)
        assertEquals(shop.getString(R.string.tool_back), ((TextView) mine.findViewById(R.id.btn_back)).getText().toString());
        // The first back closes only the fragment, and the second ends the shop.
        tap(mine.findViewById(R.id.btn_back));
        assertNull(FragmentUtils.findDownloadedFragment(shop));
        assertEquals(shop.getString(R.string.tool_back), ((TextView) shop.findViewById(R.id.btn_back)).getText().toString());
        tap(shop.findViewById(R.id.btn_back));
        assertTrue(shop.isFinishing());
    }
}
