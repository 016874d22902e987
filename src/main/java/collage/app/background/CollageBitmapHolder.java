/*
 * Builds the collage background picker and routes every choice to one PatternSelectListener. The
 * choice row either resets to white (None) or calls openList, which swaps the shared RecyclerView
 * to an ItemAdapter of colours or generated tiles and shows the container over the footer;
 * handleBackPressed reverses that swap. A gallery result goes through handleResult and decode into
 * the bitmap field. The most recently constructed holder is kept in the static current, which is
 * how the back check finds it.
 */
package collage.app.background;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;

import app.util.AppUtils;

/**
 * The collage's background panel: a row of choices (none, colours, textures, patterns); a colour,
 * texture or pattern list opens in the colour container, and a photo picked from the gallery
 * becomes the background image.
 */
public class CollageBitmapHolder {
    /**
     * Every pick from either adapter ends in one of these calls; colour and tile picks always call
     * onPatternCleared first.
     */
    public interface PatternSelectListener {
        void onPatternCleared();

        void onColorSelected(int color);

        void onTextureSelected(int index, Bitmap bitmap);

        void onImageSelected(Bitmap bitmap);
    }

    /**
     * Thirteen opaque ARGB colours; they fill the colour list and also tint every generated tile,
     * so all three lists have 13 items.
     */
    public static final int[] COLORS = {0xFFFFFFFF, 0xFF000000, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3,
            0xFF009688, 0xFF4CAF50, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548, 0xFF9E9E9E};
    /**
     * The index here is the kind passed to openList and tile: 1 colours, 2 textures, 3 patterns.
     */
    public static final String[] CHOICES = {"None", "Color", "Texture", "Pattern"};
    /**
     * Side of a generated tile in pixels.
     */
    public static final int TILE = 32;
    /**
     * Overwritten by each new holder, so only the latest one answers handleBackPressed.
     */
    public static CollageBitmapHolder current;

    public final Activity activity;
    public final PatternSelectListener listener;
    public final LinearLayout footer;
    public final LinearLayout container;
    public final RecyclerView list;
    public int backgroundColor;
    public int accentColor;
    public Bitmap bitmap;
    public RecyclerView.Adapter<?> patternAdapter;
    /**
     * -1 means no choice row is highlighted yet.
     */
    public int choice = -1;

    public CollageBitmapHolder(Activity activity, PatternSelectListener listener, LinearLayout footer, LinearLayout container,
                               RecyclerView list, int backgroundColor, int accentColor) {
        this.activity = activity;
        this.listener = listener;
        this.footer = footer;
        this.container = container;
        this.list = list;
        this.backgroundColor = backgroundColor;
        this.accentColor = accentColor;
        current = this;
    }

    public void setup(Activity activity, int backgroundColor, int accentColor) {
        this.backgroundColor = backgroundColor;
        this.accentColor = accentColor;
        // The adapter is only stored here; nothing in this class sets it on a list.
        patternAdapter = new ChoiceAdapter();
    }

    /** Drops the background image (before another is picked). */
    public void clear() {
        bitmap = null;
    }

    /** The gallery's answer: the picked photo becomes the background image. */
    public void handleResult(int resultCode, Intent data) {
        // A cancelled or empty result leaves the current background image as it was.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // decode can return null, and the listener is still told, with that null.
        bitmap = decode(data.getData());
        if (listener != null) {
            listener.onImageSelected(bitmap);
        }
    }

    public Bitmap decode(Uri uri) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // A null stream, or data BitmapFactory can't decode, gives null.
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /** Back closes an open colour / texture list first; true when it did. */
    public static boolean handleBackPressed(Activity activity) {
        // The activity must match, so a holder left from another screen is not touched. INVISIBLE
        // keeps the container's layout space.
        if (current != null && current.activity == activity && current.container != null
                && current.container.getVisibility() == View.VISIBLE) {
            current.container.setVisibility(View.INVISIBLE);
            if (current.footer != null) {
                current.footer.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return false;
    }

    /** Opens the list of the chosen kind (1 colours, 2 textures, 3 patterns) in the container. */
    public void openList(int kind) {
        // Storing choice lets ChoiceAdapter highlight this kind; a new ItemAdapter is built on
        // every open.
        choice = kind;
        list.setAdapter(new ItemAdapter(kind));
        container.setVisibility(View.VISIBLE);
        footer.setVisibility(View.INVISIBLE);
    }

    /** Texture i: a tile of stripes (textures) or dots (patterns) in colour i. */
    public static Bitmap tile(int kind, int i) {
        Bitmap tile = Bitmap.createBitmap(TILE, TILE, Bitmap.Config.ARGB_8888);
        // The index wraps modulo 13.
        int color = COLORS[i % COLORS.length];
        // Each channel is halfway to white, e.g. 0xF44336 gives (249, 161, 154).
        int light = Color.argb(255, (Color.red(color) + 255) / 2, (Color.green(color) + 255) / 2, (Color.blue(color) + 255) / 2);
        for (int y = 0; y < TILE; y++) {
            for (int x = 0; x < TILE; x++) {
                // Kind 2 draws diagonal stripes 4 px wide, where (x+y)/4 is even. Otherwise a dot
                // of radius under 4 (squared distance under 16) sits at (8, 8) of each 16 px cell,
                // giving four dots per tile.
                boolean mark = kind == 2 ? ((x + y) / 4) % 2 == 0
                        : (x % 16 - 8) * (x % 16 - 8) + (y % 16 - 8) * (y % 16 - 8) < 16;
                tile.setPixel(x, y, mark ? color : light);
            }
        }
        return tile;
    }

    public static TextView cell(ViewGroup parent, int color) {
        TextView view = new TextView(parent.getContext());
        // Every cell is a 48 dp square with centred text.
        int size = AppUtils.dpToPx(parent.getContext(), 48);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        return view;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView view;

        public Holder(TextView view) {
            super(view);
            this.view = view;
        }
    }

    /** None / Color / Texture / Pattern. */
    public class ChoiceAdapter extends RecyclerView.Adapter<Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(cell(parent, backgroundColor));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.view.setText(CHOICES[position]);
            // The current choice is drawn in the accent colour, the rest in white.
            holder.view.setTextColor(position == choice ? accentColor : Color.WHITE);
            holder.view.setOnClickListener(v -> {
                // The position is read at click time, since the bound position may be stale.
                int at = holder.getAdapterPosition();
                if (at == 0) {
                    // None resets to a plain white background instead of opening a list.
                    choice = 0;
                    if (listener != null) {
                        listener.onPatternCleared();
                        listener.onColorSelected(Color.WHITE);
                    }
                } else {
                    openList(at);
                }
                // Rebinds every row so the highlight moves to the new choice.
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return CHOICES.length;
        }
    }

    /** The colours, or the textures / patterns built from them. */
    public class ItemAdapter extends RecyclerView.Adapter<Holder> {
        public final int kind;

        public ItemAdapter(int kind) {
            this.kind = kind;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(cell(parent, backgroundColor));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            if (kind == 1) {
                // Kind 1 shows the colour itself; kinds 2 and 3 build a new tile bitmap on every
                // bind.
                holder.view.setBackgroundColor(COLORS[position]);
            } else {
                holder.view.setBackground(new android.graphics.drawable.BitmapDrawable(activity.getResources(), tile(kind, position)));
            }
            holder.view.setOnClickListener(v -> {
                int at = holder.getAdapterPosition();
                if (listener == null) {
                    return;
                }
                if (kind == 1) {
                    listener.onPatternCleared();
                    listener.onColorSelected(COLORS[at]);
                } else {
                    listener.onPatternCleared();
                    // The listener receives a fresh tile, not the one shown in the cell.
                    listener.onTextureSelected(at, tile(kind, at));
                }
            });
        }

        @Override
        public int getItemCount() {
            // Every kind has one entry per colour, 13 in all.
            return COLORS.length;
        }
    }
}
