/*
 * Hosts a lasso crop screen. It scales the supplied bitmap to fit between the header and footer,
 * places a LassoCropView in the container, and routes button clicks and the seek bar to that view.
 * Once the view reports a closed outline, the footer and eraser button appear. Apply then renders
 * the view to a bitmap and hands it to the CropResultListener, while cancel, or apply with no
 * crop, reports onFinish(false). The eraser button saves the cutout as a PNG in app-private
 * storage and starts CutActivity, and a successful result reads the same file back into the view.
 * setSourceBitmap must run before the view is created, and onDestroyView drops the references that
 * the click and result handlers null-check.
 */
package app.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import art.luxury.activity.CutActivity;

import app.editor.util.ImageUtils;

import luxury.art.baby.photo.art.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CropFragment
  extends Fragment
  implements View.OnClickListener, LassoCropView.CropListener
{
  public View rootView;
  public FragmentActivity host;
  public Bitmap sourceBitmap;
  public LinearLayout.LayoutParams cropLayoutParams;
  public LinearLayout cropContainer;
  public LassoCropView cropView;
  public ImageButton applyButton;
  public LinearLayout footerLayout;
  public LinearLayout supportFooterLayout;
  public AppCompatSeekBar seekBar;
  public TextView countText;
  public CropResultListener listener;
  /**
   * Keeps the copy count at least 1, because LassoCropView divides by it when spacing and fading
   * copies. Progress 0 or 1 both set 1, and progress 7 sets 7, giving copies at steps 7 down to 0.
   */
  public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
  {
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
    {
      if (progress <= 1)
      {
        countText.setText(String.valueOf(1));
        cropView.setImageCount(1);
        return;
      }
      countText.setText(String.valueOf(progress));
      cropView.setImageCount(progress);
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar bar) {}
    
    @Override
    public void onStopTrackingTouch(SeekBar bar) {}
  };
  
  /**
   * The arguments bundle stays empty, so the bitmap and listener must be supplied afterwards
   * through the setters.
   */
  public static CropFragment newInstance()
  {
    CropFragment fragment = new CropFragment();
    fragment.setArguments(new Bundle());
    return fragment;
  }
  
  /**
   * Must be called before onCreateView, which scales this bitmap and replaces the field with the
   * scaled result.
   */
  public void setSourceBitmap(Bitmap bitmap)
  {
    sourceBitmap = bitmap;
  }
  
  public void setListener(CropResultListener resultListener)
  {
    listener = resultListener;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Cached host activity, used for the toast, the display size and private file access.
    host = getActivity();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    setRetainInstance(true);
    rootView = inflater.inflate(R.layout.fragment_motion, container, false);
    applyButton = rootView.findViewById(R.id.button_apply_action);
    rootView.findViewById(R.id.button_cancel_action).setOnClickListener(this);
    rootView.findViewById(R.id.btnReset).setOnClickListener(this);
    rootView.findViewById(R.id.btnEraser).setOnClickListener(this);
    cropContainer = rootView.findViewById(R.id.linear);
    FrameLayout header = rootView.findViewById(R.id.apply_header);
    footerLayout = rootView.findViewById(R.id.footer);
    supportFooterLayout = rootView.findViewById(R.id.supportFooter);
    seekBar = rootView.findViewById(R.id.seekBar);
    countText = rootView.findViewById(R.id.tvCount);
    seekBar.setOnSeekBarChangeListener(seekBarListener);
    applyButton.setOnClickListener(this);
    Toast.makeText(host, getResources().getString(R.string.toast_draw), Toast.LENGTH_LONG).show();
    int width = host.getWindowManager().getDefaultDisplay().getWidth();
    int height = host.getWindowManager().getDefaultDisplay().getHeight();
    int headerHeight = (int)getResources().getDimension(R.dimen.header_height);
    // Example: a 1080x1920 display with a 150px header leaves 1620px. If the bitmap scales to
    // 1080x810, the vertical offset is 405, the side margins are 0, and the top and bottom margins
    // are 555.
    int availableHeight = height - headerHeight * 2;
    sourceBitmap = ImageUtils.scaleToFit(sourceBitmap, width, availableHeight);
    // Center the scaled image in the space between header and footer
    int verticalOffset = (availableHeight - sourceBitmap.getHeight()) / 2;
    int horizontalMargin = (width - sourceBitmap.getWidth()) / 2;
    cropView = new LassoCropView(getContext(), sourceBitmap, this);
    // Both sides match the parent, so the margins alone decide the view's size.
    cropLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    int verticalMargin = verticalOffset + headerHeight;
    cropLayoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
    cropContainer.addView(cropView, cropLayoutParams);
    // The header was inflated before the crop view was added, so it is raised to keep drawing on
    // top.
    header.bringToFront();
    // onCropReady shows the footer once a crop exists.
    footerLayout.setVisibility(View.INVISIBLE);
    // Starts at five, matching LassoCropView's default imageCount of 5.
    seekBar.setProgress(5);
    countText.setText("5");
    return rootView;
  }
  
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Once these are null, later clicks and activity results do nothing, because each handler
    // checks cropView or listener first.
    listener = null;
    cropView = null;
    rootView = null;
  }
  
  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    default: 
      return;
    case R.id.btnEraser: 
      if (cropView != null)
      {
        // These values come from the last crop; getBoundLeft and getBoundTop need applyCrop to
        // have run.
        Bitmap croppedBitmap = cropView.getCroppedBitmap();
        ArrayList<Point> pointsList = (ArrayList<Point>)cropView.getPointsList();
        try
        {
          // MODE_PRIVATE overwrites the file. The result handler reads the same file
          // name back.
          FileOutputStream stream = host.openFileOutput("tmp191119", Context.MODE_PRIVATE);
          croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
          stream.flush();
          stream.close();
        }
        catch (Exception exception) {}
        // The same point list is sent under two keys, and the bounds give the cutout's offset
        // within the view. Request code 2312 is matched again in onActivityResult.
        Intent intent = new Intent(host, CutActivity.class);
        intent.putParcelableArrayListExtra("crop_path", pointsList);
        intent.putExtra("from", 999);
        intent.putParcelableArrayListExtra("points", cropView.getListPoint());
        intent.putExtra("boundLeft", cropView.getBoundLeft());
        intent.putExtra("boundTop", cropView.getBoundTop());
        startActivityForResult(intent, 2312);
      }
      break;
    case R.id.button_apply_action: 
      if (cropView == null) {
        return;
      }
      // With a finished crop, the whole view, faded copies included, is rendered and passed on;
      // otherwise apply behaves like cancel.
      if (cropView.isFinished())
      {
        Bitmap bitmap = cropView.renderToBitmap();
        if (listener != null) {
          listener.onBitmapReady(bitmap);
        }
        return;
      }
      if (listener != null) {
        listener.onFinish(false);
      }
      break;
    case R.id.button_cancel_action: 
      if (listener != null) {
        listener.onFinish(false);
      }
      break;
    case R.id.btnReset: 
      if (cropView != null)
      {
        // The view returns to drawing mode, and the footer stays hidden until the next crop calls
        // onCropReady.
        cropView.reset();
        rootView.findViewById(R.id.footer).setVisibility(View.INVISIBLE);
      }
      break;
    }
  }
  
  @Override
  public void onCropReady()
  {
    // Called by the view from applyCrop once the outline closes.
    rootView.findViewById(R.id.btnEraser).setVisibility(View.VISIBLE);
    footerLayout.setVisibility(View.VISIBLE);
  }
  
  /**
   * The only path in this class that reports onFinish(true).
   */
  public void finishEditing()
  {
    if (listener != null) {
      listener.onFinish(true);
    }
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The null check on cropView skips results that arrive after the references were dropped.
    if ((requestCode == 2312) && (resultCode == Activity.RESULT_OK) && (data != null) && (cropView != null)) {
      // The decoded bitmap replaces the view's cutout but keeps its old position and bounds. If
      // the file cannot be opened, the error is printed and the view is left unchanged.
      try (FileInputStream in = host.openFileInput("tmp191119"))
      {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        cropView.setCroppedBitmap(bitmap);
        return;
      }
      catch (IOException exception)
      {
        exception.printStackTrace();
      }
    }
  }
  
  /**
   * applied is false for cancel and for apply before any crop, and true from finishEditing;
   * onBitmapReady receives the rendered view.
   */
  public interface CropResultListener
  {
    void onFinish(boolean applied);
    
    void onBitmapReady(Bitmap bitmap);
  }
}
