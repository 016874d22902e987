/*
 * Lets the user blur a source bitmap in one of three modes (focal, motion, radial) on a
 * BlurEffectView, then pass the result to a CropFragment.CropResultListener or to the host's
 * eraser. onCreateView binds the layout's views, wires the buttons and seek bars, builds the
 * full-size blur view, queues quarter-size previews for the three mode thumbnails and applies
 * default slider values, so setSourceBitmap must run before the view is created. Each seek bar
 * converts its 0–100 progress into an effect parameter with mapProgress or mapProgressUnit. It
 * updates live at most once per 250 ms through the shared lastUpdateTime, and reapplies its final
 * value when the touch ends.
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import art.luxury.feature.cut.BlurEffectView;

import com.makeramen.roundedimageview.RoundedImageView;

import app.crop.CropFragment;
import app.main.util.MatrixUtils;

import luxury.art.baby.photo.art.R;

public class EffectFragment extends Fragment {

    /**
     * Bitmap the effect is applied to; setupBlurView, the preview task and the eraser button all
     * read it, so it has to be set through setSourceBitmap before onCreateView.
     */
    public Bitmap sourceBitmap;
    /**
     * Full-size effect view created in setupBlurView and added to container; every slider writes
     * to it, and the save and eraser buttons read its bitmap.
     */
    public BlurEffectView blurView;
    public RelativeLayout container;
    public RoundedImageView focalImage;
    public RoundedImageView motionImage;
    public RoundedImageView radialImage;
    public SeekBar seekRadial;
    public SeekBar seekFade;
    public SeekBar seekSize;
    public SeekBar seekHardness;
    public SeekBar seekDistanceFocal;
    public SeekBar seekMotionFade;
    public SeekBar seekMotion;
    public SeekBar seekMotionAngle;
    public SeekBar seekFadeRadial;
    
    public LinearLayout focalOptions;
    public LinearLayout motionOptions;
    public LinearLayout radialOptions;

    public RoundedImageView focalMask;
    public RoundedImageView motionMask;
    public RoundedImageView radialMask;
    /**
     * Receives the blurred bitmap on save and onFinish(true) on back; it must be set through
     * setCallback before either button is pressed.
     */
    public CropFragment.CropResultListener callback;

    public TextView textDistanceFocalValue;
    public TextView textSizeFocalValue;
    public TextView textHardnessFocalValue;
    public TextView textFadeValue;
    public TextView textMotionValue;
    public TextView textMotionFadeValue;
    public TextView textMotionAngleValue;
    public TextView textRadialValue;
    public TextView textFadeRadialValue;

    public ImageButton saveButton;
    public ImageButton backButton;
    public ImageButton eraserButton;

    /**
     * Time in ms of the last live slider update, shared by all nine seek bars, so dragging one bar
     * also holds back live updates from any other bar for 250 ms.
     */
    public long lastUpdateTime = 0;

    /**
     * Created in onCreateView on the calling thread's looper; here it is used only to defer the
     * preview rendering.
     */
    public Handler handler;

    public static EffectFragment newInstance() {

        return new EffectFragment();
    }
    public final void setupListeners(){
        // Casts the host activity to EraserHost, so a host that does not implement it throws
        // ClassCastException here; passes the untouched source and the current blurred bitmap
        // under the tag effect.
        eraserButton.setOnClickListener(view -> {
            ((EraserHost) getActivity()).openEraser("effect",sourceBitmap,blurView.getBitmap());

        });
        backButton.setOnClickListener(view -> {
                finishEditing();
        });
        // Sends the blur view's current bitmap; the fragment stays in place afterwards.
        saveButton.setOnClickListener(view -> {
            callback.onBitmapReady(blurView.getBitmap());
        });
        focalImage.setOnClickListener(view -> {
            hideMaskViews();
            // The panel's visibility is read before hideOptionPanels clears it, so tapping the
            // mode whose panel is open closes that panel, while tapping a closed one opens it; the
            // mode and its mask are set either way. A panel that is GONE rather than INVISIBLE
            // stays hidden.
            int visibility = focalOptions.getVisibility();
            hideOptionPanels();
            if (visibility == View.INVISIBLE) {
                focalOptions.setVisibility(View.VISIBLE);
            }

            blurView.setModeView(BlurEffectView.MODE_FOCAL);
            focalMask.setVisibility(View.VISIBLE);
        });
        radialImage.setOnClickListener(view -> {
            hideMaskViews();
            int visibility = radialOptions.getVisibility();
            hideOptionPanels();
            if (visibility == View.INVISIBLE) {
                radialOptions.setVisibility(View.VISIBLE);
            }

            blurView.setModeView(BlurEffectView.MODE_RADIAL);
            radialMask.setVisibility(View.VISIBLE);
        });
        motionImage.setOnClickListener(view -> {
            hideMaskViews();
            int visibility = motionOptions.getVisibility();
            hideOptionPanels();
            if (visibility == View.INVISIBLE) {
                motionOptions.setVisibility(View.VISIBLE);
            }
            motionMask.setVisibility(View.VISIBLE);
            blurView.setModeView(BlurEffectView.MODE_MOTION);
        });
        seekFade.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textFadeValue.setText(progress + "");
                // Live updates are throttled to one per 250 ms and happen only for user drags; the
                // label above is updated on every change regardless.
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        blurView.setFadeFocal(mapProgress(progress, 0, 255));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Restarting the clock on touch means the first live update of a drag comes at
                // least 250 ms after the finger goes down.
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Values dropped by the throttle during the drag are not lost: the value at
                // release is always applied here.
                int progress = seekBar.getProgress();
                blurView.setFadeFocal(mapProgress(progress, 0, 255));
                textFadeValue.setText(progress + "");
            }
        });
        // This radial fade bar, like the focal and motion fade bars, writes through the same
        // setFadeFocal setter with the same 0–255 range.
        seekFadeRadial.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textFadeRadialValue.setText(progress + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        blurView.setFadeFocal(mapProgress(progress, 0, 255));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setFadeFocal(mapProgress(progress, 0, 255));
                textFadeRadialValue.setText(progress + "");
            }
        });
        seekSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textSizeFocalValue.setText(progress + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        // Maps 0–100 onto 1–300; for example, progress 25 gives 1 + 25 * 299 / 100
                        // = 75.75.
                        blurView.setSizeFocal(mapProgress(progress, 1, 300));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setSizeFocal(mapProgress(progress, 1, 300));
                textSizeFocalValue.setText(progress + "");
            }
        });
        seekHardness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textHardnessFocalValue.setText(progress + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        blurView.setHardness(mapProgress(progress, 0, 100));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setHardness(mapProgress(progress, 0, 100));
                textHardnessFocalValue.setText(progress + "");
            }
        });
        seekDistanceFocal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textDistanceFocalValue.setText(progress + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        // Progress 25 gives 25 * 0.002 / 100 = 0.0005, and full progress 100 gives
                        // 0.002.
                        blurView.setBlurFocal(mapProgress(progress, 0, 0.002f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setBlurFocal(mapProgress(progress, 0, 0.002f));
                textDistanceFocalValue.setText(progress + "");

            }
        });
        seekMotionFade.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This listener ignores the fromUser flag, so setProgress from code can also reach
                // blurView.
                textMotionFadeValue.setText(progress + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    blurView.setFadeFocal(mapProgress(progress, 0, 255));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setFadeFocal(mapProgress(progress, 0, 255));
                textMotionFadeValue.setText(progress + "");
            }
        });
        seekMotion.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textMotionValue.setText(progress + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        // Passes both the 0–1 fraction (progress 50 gives 0.5) and the raw
                        // progress.
                        blurView.setMotionBlur(mapProgressUnit(progress, 0, 1), progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setMotionBlur(mapProgressUnit(progress, 0, 1), progress);
                textMotionValue.setText(progress + "");
            }
        });
        seekRadial.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textRadialValue.setText(progress + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        blurView.setValueBlurRadius(mapProgress(progress, 0, 0.1f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setValueBlurRadius(mapProgress(progress, 0, 0.1f));
                textRadialValue.setText(progress + "");
            }
        });
        setupMotionAngleListener();
    }
    public final void setupMotionAngleListener(){
        seekMotionAngle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textMotionAngleValue.setText(progress + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        // The angle's upper end is half the view's current motion distance, read
                        // at each update, so the same slider position yields a different angle
                        // once the distance changes; for example, a distance of 200 with progress
                        // 50 gives 50.
                        blurView.setAngleMotion(mapProgress(progress, 0, blurView.getDistanceMotion() / 2.0f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setAngleMotion(mapProgress(progress, 0, blurView.getDistanceMotion() / 2.0f));
                textMotionAngleValue.setText(progress + "");
            }
        });
    }
    public final void loadPreviews(){
        // Posted rather than run inline, so the previews are rendered after onCreateView returns,
        // by which time resetDefaults has also run.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Quarter size by integer division, so 1001 x 750 becomes 250 x 187; a source
                // under 4 px in either dimension gives a zero size, which createScaledBitmap
                // rejects with IllegalArgumentException.
                Bitmap sample = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth() / 4, sourceBitmap.getHeight() / 4, false);
                BlurEffectView blurSample = new BlurEffectView(getContext(), sample, sample.getWidth(), sample.getHeight());
                // An identity matrix draws the sample unscaled, unlike the fit matrix used for the
                // main view.
                blurSample.setMatrixSetup(new Matrix());
                // One sample view is reused for all three thumbnails: each step switches the mode,
                // sets that mode's strength at progress 50 and invalidates before the bitmap is
                // taken.
                blurSample.setModeView(BlurEffectView.MODE_FOCAL);
                blurSample.setBlurFocal(mapProgress(50, 0, 0.002f));
                blurSample.invalidate();
                focalImage.setImageBitmap(blurSample.getBitmap());
                blurSample.setModeView(BlurEffectView.MODE_MOTION);
                blurSample.setMotionBlur(mapProgressUnit(50, 0, 1), 50);
                blurSample.invalidate();
                motionImage.setImageBitmap(blurSample.getBitmap());
                blurSample.setModeView(BlurEffectView.MODE_RADIAL);
                blurSample.setValueBlurRadius(mapProgress(50, 0, 0.1f));
                blurSample.invalidate();
                radialImage.setImageBitmap(blurSample.getBitmap());
            }
        });
        // Runs at once, before the posted previews, marking focal as the initial selection.
        hideMaskViews();
        focalMask.setVisibility(View.VISIBLE);
    }
    public final void hideMaskViews(){
        focalMask.setVisibility(View.INVISIBLE);
        radialMask.setVisibility(View.INVISIBLE);
        motionMask.setVisibility(View.INVISIBLE);

    }
    /**
     * Puts the sliders, labels and blur parameters at their start values; setProgress here fires
     * onProgressChanged with fromUser false, so the listeners mostly just refresh labels, and the
     * blur values come from the explicit calls.
     */
    public final void resetDefaults(){
        //motion
        seekMotion.setProgress(25);
        blurView.setMotionBlur(mapProgressUnit(25, 0, 1), 25);
        textMotionValue.setText("25");
        //motion Fade
        seekMotionFade.setProgress(70);
        textMotionFadeValue.setText("70");
        //angle
        seekMotionAngle.setProgress(0);
        blurView.setAngleMotion(mapProgress(0, 0, blurView.getDistanceMotion() / 2.0f));
        textMotionAngleValue.setText("0");
        //radial
        seekRadial.setProgress(50);
        blurView.setValueBlurRadius(mapProgress(50, 0, 0.1f));
        textRadialValue.setText("50");
        //radial Fade
        seekFadeRadial.setProgress(70);
        textFadeRadialValue.setText("70");
        //distance focal distance
        seekDistanceFocal.setProgress(25);
        blurView.setBlurFocal(mapProgress(25, 0, 0.002f));
        textDistanceFocalValue.setText("25");
        //fade focal
        seekFade.setProgress(70);
        blurView.setFadeFocal(mapProgress(70, 0, 255));
        textFadeValue.setText("70");
        //size focal
        seekSize.setProgress(25);
        blurView.setSizeFocal(mapProgress(25, 1, 300));
        textSizeFocalValue.setText("25");
        //hard focal
        seekHardness.setProgress(25);
        blurView.setHardness(mapProgress(25, 0, 100));
        textHardnessFocalValue.setText("25");
    }
    /**
     * Linear map of a 0–100 progress onto start..end: progress 0 gives start, 100 gives end, and
     * anything above 100 goes past end. Example: progress 70 on 0–255 gives 70 * 255 / 100 =
     * 178.5.
     */
    public float mapProgress(int progress, float start, float end) {
        return start + (progress * (end - start)) / 100;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // parent must be non-null here, since its context is used for inflation.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_fragment, parent, false);
        container = (RelativeLayout) root.findViewById(R.id.layout);
        seekDistanceFocal = (SeekBar) root.findViewById(R.id.DistanceFocal);
        seekFade = (SeekBar) root.findViewById(R.id.fadeFocal);
        seekSize = (SeekBar) root.findViewById(R.id.sizeFocal);
        seekHardness = (SeekBar) root.findViewById(R.id.hardnessFocal);
        seekMotion = (SeekBar) root.findViewById(R.id.seekBarMotion);
        seekMotionFade = (SeekBar) root.findViewById(R.id.seekBarMotionFade);
        seekMotionAngle = (SeekBar) root.findViewById(R.id.seekBarMotionAngle);
        seekRadial = (SeekBar) root.findViewById(R.id.seekBarRadial);
        seekFadeRadial = (SeekBar) root.findViewById(R.id.fadeRadial);
        focalImage = (RoundedImageView) root.findViewById(R.id.imvFocal);
        motionImage = (RoundedImageView) root.findViewById(R.id.imvMotion);
        radialImage = (RoundedImageView) root.findViewById(R.id.imvRadius);
        focalMask = (RoundedImageView) root.findViewById(R.id.maskFocal);
        motionMask = (RoundedImageView) root.findViewById(R.id.maskMotion);
        radialMask = (RoundedImageView) root.findViewById(R.id.maskRadial);
        focalOptions = (LinearLayout) root.findViewById(R.id.optionFocal);
        motionOptions = (LinearLayout) root.findViewById(R.id.optionMotion);
        radialOptions = (LinearLayout) root.findViewById(R.id.optionRadial);
        textDistanceFocalValue = (TextView) root.findViewById(R.id.textValueDistanceFocal);
        textSizeFocalValue = (TextView) root.findViewById(R.id.textValuesizeFocal);
        textHardnessFocalValue = (TextView) root.findViewById(R.id.textValuehardnessFocal);
        textFadeValue = (TextView) root.findViewById(R.id.textValueFade);
        textMotionValue = (TextView) root.findViewById(R.id.textValueseekBarMotion);
        textMotionAngleValue = (TextView) root.findViewById(R.id.textValueseekBarMotionAngle);
        textMotionFadeValue = (TextView) root.findViewById(R.id.textValueseekBarMotionFade);
        textRadialValue = (TextView) root.findViewById(R.id.textValueseekBarRadial);
        textFadeRadialValue = (TextView) root.findViewById(R.id.textValuefadeRadial);
        backButton = (ImageButton) root.findViewById(R.id.btnBack);
        saveButton = (ImageButton) root.findViewById(R.id.btnSave);
        eraserButton = (ImageButton) root.findViewById(R.id.btnEraser);
        // Created here on the main thread so that loadPreviews posts to the UI looper.
        handler = new Handler();
        // Order matters: setupBlurView needs sourceBitmap and container, loadPreviews needs the
        // image views, and resetDefaults needs blurView to exist, while the listeners touch
        // blurView only once they fire.
        setupListeners();
        setupBlurView();
        loadPreviews();
        resetDefaults();
        return root;
    }
    /**
     * Must be called before the fragment's view is created; keeps the same width and height, with
     * filtering off.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
    }

    public void setCallback(CropFragment.CropResultListener callback) {
        this.callback = callback;
    }
    /**
     * Same formula as mapProgress; used for motion strength, where the range 0–1 turns progress 25
     * into 0.25.
     */
    public float mapProgressUnit(int progress, float start, float end) {
        return start + (progress * (end - start)) / 100;
    }
    public final void setupBlurView() {

        // Built at the source's full pixel size; the fit matrix below scales it for display.
        blurView = new BlurEffectView(
                getContext(),
                sourceBitmap,
                sourceBitmap.getWidth(),
                sourceBitmap.getHeight()
        );
        int adHeight = 156;
        // Height left for the image is the screen height minus adHeight (156 dp) in pixels; for
        // example, a 1920 px screen at density 3 leaves 1920 - 468 = 1452 px.
        int rvHeight = (int) (getResources().getDisplayMetrics().heightPixels
                - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                adHeight, getResources().getDisplayMetrics()));
        // Fits the bitmap into the full screen width by that height, and the matrix is set before
        // the view is added to container.
        Matrix fitMatrix = MatrixUtils.getFitMatrix(sourceBitmap, getResources().getDisplayMetrics().widthPixels, rvHeight);
        blurView.setMatrixSetup(fitMatrix);
        container.addView(blurView);
    }
    public final void hideOptionPanels(){
        focalOptions.setVisibility(View.INVISIBLE);
        motionOptions.setVisibility(View.INVISIBLE);
        radialOptions.setVisibility(View.INVISIBLE);
    }

    /**
     * The host that opens the eraser on the blurred layer (the frame editor).
     */
    public interface EraserHost {
        /**
         * Receives a tag naming the caller, the unblurred source and the blurred result.
         */
        void openEraser(String tag, Bitmap source, Bitmap effect);
    }

    public void finishEditing() {

        // Tells the listener that editing is finished; the fragment does not remove itself.
        callback.onFinish(true);

    }

}
