/*
 * Edits a TextSticker's text, font, colour, opacity and alignment, with an EditText as the live
 * preview. onCreateView copies the sticker passed in the arguments, or a new default one, into the
 * fragment's own sticker field and copies its state into the views. After that, each grid, seek
 * bar, button and the text watcher writes into that shared sticker and updates the EditText to
 * match. showPanel switches between four panels, 0 keyboard, 1 font, 2 text colour and 3
 * background colour, and updateIcons uses the same numbers. The OK button hands the edited sticker
 * to TextSaveListener.
 */
package app.filter.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import art.luxury.widgets.collage.TextStickerEditText;

import app.filter.adapter.ColorAdapter;
import app.filter.adapter.FontAdapter;
import app.filter.sticker.model.TextSticker;
import app.util.AppUtils;

import lib.common.text.style.font.helper.FontUtils;
import lib.common.text.style.font.helper.TextAlignUtils;

import luxury.art.baby.photo.art.R;

import java.io.IOException;

public class TextEditFragment extends Fragment {
    public ImageView alignButton;
    public ImageView bgColorButton;
    /**
     * Holds the four panel buttons in panel order, 0 to 3; the align and OK buttons are not
     * included.
     */
    public View[] buttons = new View[4];
    public View colorContainer;
    public GridView colorGrid;
    public View bgColorContainer;
    public ImageView colorButton;
    public TextStickerEditText editText;
    public ImageView fontButton;
    public GridView fontGrid;
    public ImageView keyboardButton;
    public ImageView okButton;
    public TextSaveListener listener;

    public FontAdapter fontAdapter;
    public Activity activity;
    /**
     * Alignment index used by setAlignment: 0 left, 1 centre, 2 right.
     */
    public int alignMode = 0;
    public String[] fontNames;
    public TextSticker sticker;
    public View.OnClickListener clickListener = new TextLibClickListener();
    public SeekBar.OnSeekBarChangeListener seekBarListener = new OpacitySeekListener();
    public GridView bgColorGrid;
    /**
     * Unselected icon for the current alignment, which updateIcons shows on the align button
     * whatever panel is active.
     */
    public int alignIcon = R.drawable.ic_paragraph;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_canvas_texview, viewGroup, false);
        activity = getActivity();
        SeekBar textOpacitySeek = view.findViewById(R.id.seekbar_text_color_opacity);
        textOpacitySeek.setOnSeekBarChangeListener(seekBarListener);

        SeekBar backgroundOpacitySeek = view.findViewById(R.id.seekbar_text_background_color_opacity);
        backgroundOpacitySeek.setOnSeekBarChangeListener(seekBarListener);
        this.keyboardButton = view.findViewById(R.id.text_lib_keyboard);
        this.fontButton = view.findViewById(R.id.text_lib_font);
        this.colorButton = view.findViewById(R.id.text_lib_color);
        this.bgColorButton = view.findViewById(R.id.text_lib_bg_color);
        this.alignButton = view.findViewById(R.id.text_lib_align);
        this.okButton = view.findViewById(R.id.text_lib_ok);

        buttons[0] = keyboardButton;
        buttons[1] = fontButton;
        buttons[2] = colorButton;
        buttons[3] = bgColorButton;

        keyboardButton.setOnClickListener(clickListener);
        fontButton.setOnClickListener(clickListener);
        colorButton.setOnClickListener(clickListener);
        bgColorButton.setOnClickListener(clickListener);
        alignButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);

        editText = view.findViewById(R.id.text_lib_edittext);
        // ORs the no-suggestions flag and the filter variation into the input type the layout
        // already set, keeping its other bits.
        editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_FILTER);


        //retrieve initial data
        Bundle extras = getArguments();

        // sticker is assigned only inside this branch, and every listener below writes into it, so
        // the fragment expects arguments to be set.
        if (extras != null) {

            TextSticker textData = (TextSticker) extras.getSerializable("text_data");

            if (textData == null) {//default

                // A new sticker gets the font size from the dimension resource and a default
                // position computed from the placeholder text's bounds.
                textData = new TextSticker(this.activity.getResources().getDimension(R.dimen.myFontSize));

                final float screenWidth = this.getResources().getDisplayMetrics().widthPixels;
                final float screenHeight = this.getResources().getDisplayMetrics().heightPixels;
                Rect previewBounds = new Rect();
                // Example: on a 1080 x 1920 screen with placeholder bounds 300 px wide, x = 540 -
                // 150 = 390 and y = 640. The width is halved with integer division, so a 301 px
                // width also gives 150.
                textData.paint.getTextBounds("Preview Text", 0, "Preview Text".length(), previewBounds);
                // center the preview text horizontally
                textData.x = (screenWidth / 2.0f - previewBounds.width() / 2);
                // set y
                textData.y = (screenHeight / 3.0f);

                this.editText.setText("");
                //populate
                sticker = new TextSticker();
                // The fragment edits its own TextSticker filled by copyFrom, not the object taken
                // from the arguments.
                sticker.copyFrom(textData);

            } else {

                sticker = new TextSticker();
                sticker.copyFrom(textData);
                // The placeholder is not copied into the box, so the user starts with an empty
                // field. This check is case-sensitive, unlike the one in the OK handler.
                if(!sticker.text.equals("Preview Text")){
                    this.editText.setText(sticker.text, TextView.BufferType.EDITABLE);
                }
                this.setAlignment(TextAlignUtils.getAlignMode(sticker.paint));
                this.editText.setTextColor(sticker.paint.getColor());

                if (sticker.getFontPath() != null) {
                    // Applies the stored font path to the working copy, and then shows the same
                    // typeface in the EditText when FontUtils can load it.
                    sticker.setFont(sticker.getFontPath(), activity);
                    Typeface customFont = FontUtils.getTypeface(this.activity, sticker.getFontPath());
                    if (customFont != null) {
                        this.editText.setTypeface(customFont);
                    }
                }

                // The opacity listener is already attached, so these calls can run
                // onProgressChanged, which writes the same alpha values back into sticker.
                backgroundOpacitySeek.setProgress(sticker.getBackgroundAlpha());
                textOpacitySeek.setProgress(sticker.paint.getAlpha());
                this.editText.setBackgroundColor(sticker.getBackgroundColor());

            }
        }

        this.colorContainer = view.findViewById(R.id.gridViewColorContainer);
        this.bgColorContainer = view.findViewById(R.id.gridViewBackgroundColorContainer);
        this.fontGrid = view.findViewById(R.id.gridview_font);

        try {
            // Lists the file names in the font_text assets folder. Each name is later prefixed
            // with "font_text/" to form the asset path given to FontUtils and setFont.
            fontNames = getActivity().getAssets().list("font_text");
        } catch (IOException e) {
            e.printStackTrace();
            AppUtils.showToast(getContext(), "Không load được fonts");
        }

        fontAdapter = new FontAdapter(activity, R.layout.item_row_text_sticker, fontNames);
        this.fontGrid.setAdapter(fontAdapter);
        this.fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                // position indexes fontNames, so the adapter must show the names in the same order.
                Typeface customFont = FontUtils.getTypeface(TextEditFragment.this.activity, "font_text/" + fontNames[position]);
                if (customFont != null) {
                    TextEditFragment.this.editText.setTypeface(customFont);
                }
                // The sticker stores the font path even when no typeface could be loaded for the
                // preview.
                TextEditFragment.this.sticker.setFont("font_text/" + fontNames[position], TextEditFragment.this.activity);
            }
        });

        final RelativeLayout panelContainer = view.findViewById(R.id.text_lib_container);
        final RelativeLayout mainLayout = view.findViewById(R.id.text_lib_main_layout);

        // resize the panel container to the height taken by the soft keyboard
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        int height = mainLayout.getHeight();
                        Rect visibleFrame = new Rect();
                        mainLayout.getWindowVisibleDisplayFrame(visibleFrame);
                        // The window height minus the visible frame height is the part covered by
                        // the soft keyboard. Example: height 1800 and a visible frame from 0 to
                        // 1100 give heightDiff 700, so the panel becomes 700 px tall.
                        int heightDiff = height - (visibleFrame.bottom - visibleFrame.top);
                        // Changes of 150 px or less are ignored, so panelContainer keeps its last height.
                        // Skipping an unchanged height matters because requestLayout starts
                        // another layout pass, which calls this listener again.
                        if (heightDiff > 150
                                && panelContainer.getLayoutParams().height != heightDiff) {
                            panelContainer.getLayoutParams().height = heightDiff;
                            panelContainer.requestLayout();
                        }
                    }

                });

// Request focus and show soft keyboard automatically
        editText.requestFocus();
        // The watcher is added after the initial setText, so that call does not go through it;
        // sticker.text was already set by copyFrom.
        editText.addTextChangedListener(new TextChangeWatcher());
        editText.setFocusableInTouchMode(true);


        // Tapping the text returns to panel 0, hiding the font and colour grids so the keyboard
        // area is free.
        this.editText.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false lets the EditText still handle the touch
                // for cursor and focus.
                if (MotionEvent.ACTION_UP == event.getAction())
                    showPanel(0);
                return false;
            }
        });

        InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to show the keyboard for the focused EditText as soon as the view
        // is built.
        mgr.showSoftInput(editText, 0);

        this.bgColorGrid = view.findViewById(R.id.gridViewBackgroundColor);
        // Text colour and background colour each use their own ColorAdapter; the clicked item is
        // read as an Integer colour.
        this.bgColorGrid.setAdapter(new ColorAdapter(activity, TextSticker.DEFAULT_BACKGROUND_COLOR));
        this.bgColorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                // Sets the colour on the sticker first, then shows the sticker's resulting
                // background colour in the EditText.
                sticker.setBackgroundColor(((Integer) bgColorGrid.getItemAtPosition(position)).intValue());
                editText.setBackgroundColor(sticker.getBackgroundColor());

            }
        });

        this.colorGrid = view.findViewById(R.id.gridViewColor);
        this.colorGrid.setAdapter(new ColorAdapter(activity, Color.WHITE));
        this.colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                // The preview shows the colour value that sticker.setTextColor returns.
                editText.setTextColor(sticker.setTextColor(((Integer) colorGrid.getItemAtPosition(position)).intValue()));
            }
        });
        return view;
    }


    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    public void setListener(TextSaveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // isVisible is true only once the fragment is added and its view is attached and shown.
        if (this.isVisible()) {
            InputMethodManager imgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // A forced toggle followed by an implicit show request, both aimed at bringing up the
            // keyboard for editText.
            imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }


    }


    @Override
    public void onDestroyView() {

        // Clears every cached typeface in the font adapter and then drops the list itself, so
        // afterwards fontAdapter.typefaces is null.
        if (this.fontAdapter != null) {
            if (this.fontAdapter.typefaces != null) {

                int size = this.fontAdapter.typefaces.size();
                for (int i = 0; i < size; i++) {

                    this.fontAdapter.typefaces.set(i, null);
                }
                this.fontAdapter.typefaces = null;
            }
        }

        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    /**
     * Maps mode 0, 1 or 2 to left, centre or right for both the EditText gravity and the sticker's
     * paint; any other value falls back to left. The align button gets the selected icon and every
     * other button is reset to its plain icon, so no panel button looks active afterwards.
     */
    public void setAlignment(final int mode) {

        this.alignMode = mode;
        Paint.Align align = Paint.Align.LEFT; //default
        int grav = Gravity.LEFT;
        int alignImg = R.drawable.ic_paragraph_left_sel;
        this.alignIcon = R.drawable.ic_paragraph_left;

        if (mode == 1) {
            align = Paint.Align.CENTER;
            grav = Gravity.CENTER;
            alignImg = R.drawable.ic_paragraph_center_sel;
            this.alignIcon = R.drawable.ic_paragraph_center;
        }

        if (mode == 2) {
            align = Paint.Align.RIGHT;
            grav = Gravity.RIGHT;
            alignImg = R.drawable.ic_paragraph_right_sel;
            this.alignIcon = R.drawable.ic_paragraph_right;
        }

        this.editText.setGravity(grav);
        this.sticker.paint.setTextAlign(align);
        //update icons
        this.alignButton.setImageResource(alignImg);
        this.keyboardButton.setImageResource(R.drawable.ic_keyboard);
        this.fontButton.setImageResource(R.drawable.ic_font);
        this.colorButton.setImageResource(R.drawable.ic_color);
        this.bgColorButton.setImageResource(R.drawable.ic_text_bg_color);
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * Shows the selected icon only on the button for the given panel and plain icons on the rest.
     * The align button always shows alignIcon. Values other than 0 to 3 change no icons.
     */
    public final void updateIcons(final int panel) {

        int colorIcon = R.drawable.ic_color;
        int fontIcon = R.drawable.ic_font;


        switch (panel) {

            case 0: {
                this.keyboardButton.setImageResource(R.drawable.ic_keybroad_sel);
                this.fontButton.setImageResource(fontIcon);
                this.colorButton.setImageResource(colorIcon);
                this.bgColorButton.setImageResource(R.drawable.ic_text_bg_color);
                this.alignButton.setImageResource(this.alignIcon);
                break;
            }

            case 1: {
                this.keyboardButton.setImageResource(R.drawable.ic_keyboard);
                this.fontButton.setImageResource(R.drawable.ic_font_sel);
                this.colorButton.setImageResource(colorIcon);
                this.bgColorButton.setImageResource(R.drawable.ic_text_bg_color);
                this.alignButton.setImageResource(this.alignIcon);
                break;
            }

            case 2: {
                this.keyboardButton.setImageResource(R.drawable.ic_keyboard);
                this.fontButton.setImageResource(fontIcon);
                this.colorButton.setImageResource(R.drawable.ic_color_sel);
                this.bgColorButton.setImageResource(R.drawable.ic_text_bg_color);
                this.alignButton.setImageResource(this.alignIcon);
                break;
            }

            case 3: {
                this.keyboardButton.setImageResource(R.drawable.ic_keyboard);
                this.fontButton.setImageResource(fontIcon);
                this.colorButton.setImageResource(colorIcon);
                this.bgColorButton.setImageResource(R.drawable.ic_text_bg_color_sel);
                this.alignButton.setImageResource(this.alignIcon);
                break;
            }
        }
    }

    public void refreshIcons(int panel) {

        updateIcons(panel);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Focus returns to the text field each time the fragment resumes.
        this.editText.requestFocus();

    }

    /**
     * Mode 0 hides every grid, leaving the area for the keyboard. Modes 1 to 3 show only their own
     * container. Other values keep the current visibility but still call refreshIcons.
     */
    public void showPanel(final int mode) {

        if (mode == 0) {
            this.fontGrid.setVisibility(GridView.GONE);
            this.colorContainer.setVisibility(GridView.GONE);
            this.bgColorContainer.setVisibility(GridView.GONE);
        } else if (mode == 1) {
            this.fontGrid.setVisibility(GridView.VISIBLE);
            this.colorContainer.setVisibility(GridView.GONE);
            this.bgColorContainer.setVisibility(GridView.GONE);
        } else if (mode == 2) {
            this.fontGrid.setVisibility(GridView.GONE);
            this.colorContainer.setVisibility(GridView.VISIBLE);
            this.bgColorContainer.setVisibility(GridView.GONE);
        } else if (mode == 3) {
            this.fontGrid.setVisibility(GridView.GONE);
            this.colorContainer.setVisibility(GridView.GONE);
            this.bgColorContainer.setVisibility(GridView.VISIBLE);
        }
        this.refreshIcons(mode);
    }

    /**
     * Receives the fragment's working sticker when the user confirms a non-empty, non-placeholder
     * text.
     */
    public interface TextSaveListener {
        void onTextSaved(TextSticker sticker);
    }

    public class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Both seek bars share this listener and are told apart by view id; progress must fall
            // in the 0 to 255 alpha range.
            int id = seekBar.getId();
            if (id == R.id.seekbar_text_color_opacity) {
                if (progress < 0 || progress > 255) {
                    return;
                }
                // setAlpha changes only the alpha byte of the paint colour, so getColor returns
                // the same RGB with the new opacity for the preview.
                sticker.paint.setAlpha(progress);
                editText.setTextColor(sticker.paint.getColor());
                return;
            }
            if (id == R.id.seekbar_text_background_color_opacity && progress >= 0 && progress <= 255) {
                sticker.setBackgroundAlpha(progress);
                editText.setBackgroundColor(sticker.getBackgroundColor());
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    public class TextLibClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.text_lib_font) {
                // The font panel hides the keyboard through AppUtils, while the colour panels hide
                // it through InputMethodManager.
                AppUtils.hideKeyboard(TextEditFragment.this.getActivity());
                TextEditFragment.this.showPanel(1);
            } else if (id == R.id.text_lib_keyboard) {
                TextEditFragment.this.showPanel(0);
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else if (id == R.id.text_lib_color) {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                TextEditFragment.this.showPanel(2);
            } else if (id == R.id.text_lib_bg_color) {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                TextEditFragment.this.showPanel(3);
            } else if (id == R.id.text_lib_align) {
                // Increments alignMode and then takes it modulo 3, cycling left, centre, right.
                // Example: alignMode 2 becomes 3, and 3 % 3 = 0 gives left.
                TextEditFragment.this.setAlignment(++alignMode % 3);
            } else if (id == R.id.text_lib_ok) {
                String text = sticker.text;
                // sticker.text holds the placeholder whenever the field is empty, so this rejects
                // empty input as well as a typed placeholder in any letter case, and keeps the
                // fragment open.
                if (text.compareToIgnoreCase("Preview Text") == 0 || text.length() == 0) {
                    if (TextEditFragment.this.activity == null) {
                        TextEditFragment.this.activity = TextEditFragment.this.getActivity();
                    }
                    Toast toast = Toast.makeText(TextEditFragment.this.activity, TextEditFragment.this.getString(R.string.canvas_text_enter_text), Toast.LENGTH_LONG);
                    // CENTER puts the toast in the middle of the screen.
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    return;
                }
                if (text.length() == 0) {
                    sticker.text = "Preview Text";
                } else {
                    sticker.text = text;
                }
                // With no listener set, nothing is delivered, but the keyboard is still hidden
                // below.
                if (TextEditFragment.this.listener != null) {
                    listener.onTextSaved(sticker);
                }
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

    public class TextChangeWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String text = charSequence.toString();

            // Any non-empty string compares as non-zero; an empty field stores the placeholder,
            // which the OK button then rejects.
            if (text.compareToIgnoreCase("") != 0) {
                sticker.text = text;
            } else {
                sticker.text = "Preview Text";
            }
        }
    }
}
