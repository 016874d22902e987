/*
 * Lists frame images from the pack folders in a thumbnail row, keeps the chosen frame's index, and
 * composes the photo inside that frame for the preview and for Done. reload rebuilds the list and
 * the row from disk and then refreshes the preview. Both ways of choosing a frame, a thumbnail tap
 * or selectIndex, end in showSelection, which renders again. reload and selectFrame use
 * requireContext, so they need the fragment attached; setBitmap and selectIndex called before the
 * view exists only store their value.
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.common.editor.ToolPanel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import art.luxury.activity.FrameEditorActivity;
import base.common.util.DisplayUtils;

/**
 * The downloaded frames (one folder per pack under the app's /f/ folder): a row of the frames of
 * one pack (all packs at first), the photo shown in the chosen frame, "+" to get more frames from
 * the shop (request 2312), Done to hand the framed photo on, close or back to leave.
 */
public class FrameImageFragment extends Fragment {

    public interface Listener {
        void onBitmapReady(Bitmap bitmap);

        void onFinish(boolean finished);
    }

    public static final int REQUEST_FRAME_SHOP = 2312;

    private Bitmap bitmap;
    private Listener listener;
    private final List<File> frames = new ArrayList<>();
    private String pack;
    /**
     * -1 means no frame is chosen; any other value is an index into frames.
     */
    private int selectedIndex = -1;
    private ImageView preview;
    private LinearLayout frameRow;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        showSelection();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** True once the panel is on screen and can take a selection. */
    public boolean isReady() {
        // preview is set only in onCreateView.
        return preview != null;
    }

    /** Lists only the frames of this pack (null: every pack). */
    public void selectFrame(String pack) {
        this.pack = pack;
        reload();
    }

    /** Puts the photo in the frame at this position of the row. */
    public void selectIndex(int index) {
        // Anything outside the list becomes -1 (no frame); with three frames, for example, index 5
        // becomes -1.
        selectedIndex = index >= 0 && index < frames.size() ? index : -1;
        showSelection();
    }

    /** Reads the frame folders again (after a download). */
    public void reload() {
        frames.clear();
        File root = DisplayUtils.getStickerDirectory(requireContext(), "/f/", "");
        File[] packs = root.listFiles();
        if (packs != null) {
            // Sorting by path keeps the row order stable, because listFiles returns files in no
            // set order.
            Arrays.sort(packs);
            for (File dir : packs) {
                // Only folders count, and while pack is set, only the folder with exactly that
                // name.
                if (dir.isDirectory() && (pack == null || dir.getName().equals(pack))) {
                    File[] files = dir.listFiles();
                    if (files != null) {
                        Arrays.sort(files);
                        for (File file : files) {
                            if (DisplayUtils.isImageFile(file.getName())) {
                                frames.add(file);
                            }
                        }
                    }
                }
            }
        }
        // The index is kept only while it still fits the new list; otherwise no frame is chosen.
        if (selectedIndex >= frames.size()) {
            selectedIndex = -1;
        }
        fillRow();
        showSelection();
    }

    /** After the shop: the frames of the pack just used, with its first frame chosen. */
    public void useFrame(String pack) {
        // selectFrame must run first so that frames holds this pack's files when index 0 is
        // checked; an empty pack leaves no frame chosen.
        selectFrame(pack);
        selectIndex(0);
    }

    public List<File> getFrames() {
        // The live list, which reload empties and refills.
        return frames;
    }

    /** The photo in the chosen frame: the photo covers the frame's size, the frame on top. */
    public Bitmap render() {
        if (bitmap == null || selectedIndex < 0) {
            // With no photo this returns null; with no frame chosen, it returns the photo
            // unframed.
            return bitmap;
        }
        // The frame file is decoded again on every render; a file that won't decode falls back to
        // the unframed photo.
        Bitmap frame = BitmapFactory.decodeFile(frames.get(selectedIndex).getAbsolutePath());
        if (frame == null) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The larger of the two ratios makes the photo cover the whole frame. A 1000x1000 frame
        // and a 2000x1000 photo give max(0.5, 1.0) = 1, so the photo spans x -500..1500 and the
        // canvas crops both sides.
        float scale = Math.max(frame.getWidth() / (float) bitmap.getWidth(), frame.getHeight() / (float) bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        canvas.drawBitmap(bitmap, null, new RectF((frame.getWidth() - w) / 2f, (frame.getHeight() - h) / 2f,
                (frame.getWidth() + w) / 2f, (frame.getHeight() + h) / 2f), new Paint(Paint.FILTER_BITMAP_FLAG));
        // The frame is drawn last, so the photo shows only through the frame's transparent parts.
        canvas.drawBitmap(frame, 0, 0, null);
        return result;
    }

    /** Done: the photo in the chosen frame goes back to the editor (nothing without a frame). */
    public void onDone() {
        if (listener != null && selectedIndex >= 0) {
            listener.onBitmapReady(render());
        }
    }

    public void onBackPressed() {
        if (listener != null) {
            listener.onFinish(false);
        }
    }

    private void showSelection() {
        if (preview != null) {
            preview.setImageBitmap(render());
        }
    }

    private void fillRow() {
        if (frameRow == null) {
            return;
        }
        frameRow.removeAllViews();
        // 64 dp converted to pixels, for example 128 px at density 2.
        int size = Math.round(64 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < frames.size(); i++) {
            final int index = i;
            ImageView thumb = new ImageView(getContext());
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Thumbnails decode at a quarter of each side, a sixteenth of the pixels, so a 1200 px
            // frame decodes at 300 px.
            options.inSampleSize = 4;
            thumb.setImageBitmap(BitmapFactory.decodeFile(frames.get(i).getAbsolutePath(), options));
            // index is a final copy of i, so each thumbnail selects its own frame.
            thumb.setOnClickListener(v -> selectIndex(index));
            frameRow.addView(thumb, new LinearLayout.LayoutParams(size, size));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = ToolPanel.column(getContext(), 0xFF202020);
        preview = ToolPanel.addPreview(root);
        LinearLayout row = new LinearLayout(getContext());
        Button shop = new Button(getContext());
        shop.setText("+");
        shop.setOnClickListener(v -> {
            // The shop opens only when the host is a FrameEditorActivity; with any other host, +
            // does nothing.
            if (getActivity() instanceof FrameEditorActivity) {
                ((FrameEditorActivity) getActivity()).openShop(REQUEST_FRAME_SHOP);
            }
        });
        row.addView(shop);
        HorizontalScrollView scroller = new HorizontalScrollView(getContext());
        frameRow = new LinearLayout(getContext());
        scroller.addView(frameRow);
        row.addView(scroller, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(row);
        ToolPanel.addButtons(root, v -> onBackPressed(), v -> onDone());
        // Runs last, so frameRow and preview exist and the first reload fills the row.
        reload();
        return root;
    }
}
