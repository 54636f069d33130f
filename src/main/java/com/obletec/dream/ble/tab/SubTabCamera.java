/*
 * Shows a live camera preview and samples a colour from each frame, showing its R, G and B values
 * and passing them to the activity through setRgb while the first segment option is checked.
 * Frames arrive as preview_callback messages on focusHandler. Each message updates the display and
 * asks CameraManager for the next frame, so sampling continues as a chain; auto_focus messages
 * re-request focus the same way. The camera opens in initCamera once a surface exists, either
 * directly in onShow or from surfaceCreated, and it is closed in unCheck and surfaceDestroyed. The
 * pick button freezes the display through stopchange, while later frames still refresh the colour
 * stored in colorPix's tag.
 */
package com.obletec.dream.ble.tab;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.activity.MainTabActivity;
import com.obletec.dream.ble.record.CameraManager;
import com.obletec.dream.ble.slidemenu.SubTabView;
import com.obletec.dream.ble.utils.Tool;
import com.obletec.dream.ble.view.SegmentedRadioGroup;

import java.io.IOException;

public class SubTabCamera extends SubTabView implements SurfaceHolder.Callback {
	private ImageView captureImage;
	private TextView colorPix; 
	private Button btnPick;
	/**
	 * True from surfaceCreated until surfaceDestroyed; onShow checks it to open the camera at once
	 * instead of waiting for the surface callback.
	 */
	private boolean hasSurface;
	TextView tvR,tvG,tvB;
	SegmentedRadioGroup segment;
	/**
	 * Set by the pick button and cleared by unCheck; while it is true, incoming frames update only
	 * colorPix's tag, so the swatch and the R/G/B text stay frozen.
	 */
	private boolean stopchange; 
	private Animation scaleAnimation;
	
	public SubTabCamera(MainTabActivity activity) { 
		super (activity);
	}
	
	@Override
	public void initView() {
		mContentView = View.inflate(mActivity, R.layout.tab_camera, null);
		captureImage = (ImageView) findViewById(R.id.imageView1);
		colorPix=(TextView) findViewById(R.id.textView_colorpix);			
		tvR=(TextView) findViewById(R.id.textViewR);
		tvG=(TextView) findViewById(R.id.textViewG);
		tvB=(TextView) findViewById(R.id.textViewB);
		segment=(SegmentedRadioGroup) findViewById(R.id.segmentedRadioGroup1);
		// Starts in live mode (radio0); the group is hidden, so the mode changes only through the
		// pick button and unCheck.
		segment.check(R.id.radio0);
		segment.setVisibility(View.GONE);
		
		scaleAnimation=AnimationUtils.loadAnimation(getActivity(), R.anim.scale_anim);
		// Pulse for the pick button: it scales to 1.4x about its centre, and with repeat count 2
		// in REVERSE mode it makes three 100 ms passes (grow, shrink, grow).
		final ScaleAnimation animation = new ScaleAnimation(1,1.4f,1,1.4f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(100);
		animation.setFillBefore(true);
		animation.setRepeatCount(2);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setInterpolator(new AccelerateInterpolator());
		
		btnPick=(Button) findViewById(R.id.button_colorpix);			
		btnPick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				stopchange=true; 
				mActivity.ivOnOff.setBackground(mActivity.getResources().getDrawable(R.drawable.power_switch_on));
				btnPick.startAnimation(animation);
				colorPix.startAnimation(scaleAnimation);	
				
				// Locked on segment, as is the mode check in updateRGBtextView, so the mode cannot
				// change between reading it and acting on it.
				synchronized (segment) {	
					int id=segment.getCheckedRadioButtonId();
					
					// In pick mode, another press resends the latest sampled colour from the tag
					// and redraws the frozen swatch and text with it.
					if(id==R.id.radio1) {	
						if(null != colorPix && null != colorPix.getTag()) {
							int[] rgb = Tool.getRGB((Integer) colorPix.getTag());
							mActivity.setRgb(rgb[0], rgb[1], rgb[2]);
							colorPix.setBackgroundColor((Integer) colorPix.getTag());
							tvR.setText("R:"+rgb[0]);
							tvG.setText("G:"+rgb[1]);
							tvB.setText("B:"+rgb[2]);
	
						} else {
							// With no sampled colour yet, the camera manager is initialised again
							// and hasSurface is reset, so the next onShow waits for
							// surfaceCreated.
							CameraManager.init(mActivity.getApplication()); 
		                    hasSurface = false;
						}
					} else if (id == R.id.radio0) { 
						// The first pick in live mode switches to pick mode and sends the current
						// colour; before any frame has arrived there is no colour to send.
						segment.check(R.id.radio1);
						if (null != colorPix.getTag()) {
							int[] rgb = Tool.getRGB((Integer) colorPix.getTag());
							mActivity.setRgb(rgb[0], rgb[1], rgb[2]);
						}
					}
				}
				
			}
		});
		
		// CameraManager must be initialised before onShow and the callbacks call get(); hasSurface
		// starts false, so the first onShow registers the surface callback.
		CameraManager.init(mActivity.getApplication()); 
        hasSurface = false;
	}
	
	/**
	 * Each message requests another event of the same kind, which keeps both the focus loop and
	 * the frame-sampling loop running.
	 */
	Handler focusHandler = new Handler() { 
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case R.id.auto_focus:
				CameraManager.get().requestAutoFocus(focusHandler, R.id.auto_focus);
				break;
			case R.id.preview_callback: 
				// msg.obj carries the sampled pixel colour as a boxed Integer.
				int color=(int) msg.obj;
								
				updateRGBtextView(color); 
                
				// The next frame is requested only after this one has been handled, which
				// continues the sampling chain started in initCamera.
				CameraManager.get().requestPreviewFrame(
						focusHandler,
						R.id.preview_callback);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Stores every sampled colour in colorPix's tag so the pick button can use it; only when the
	 * display is not frozen does it repaint the swatch and the R/G/B text.
	 */
	private void updateRGBtextView(int pixelcolor) {
		if(stopchange){
			colorPix.setTag(pixelcolor); 
		} else {
			colorPix.setBackgroundColor(pixelcolor);
			colorPix.setTag(pixelcolor);
			int[] rgb=Tool.getRGB(pixelcolor);
			tvR.setText("R:"+rgb[0]);
			tvG.setText("G:"+rgb[1]);
			tvB.setText("B:"+rgb[2]);
			synchronized (segment) {
				// In live mode each frame's colour is forwarded to the activity; both branches
				// keep the pick button visible.
				if(segment.getCheckedRadioButtonId() == R.id.radio0){
					mActivity.setRgb(rgb[0], rgb[1], rgb[2]); 
					btnPick.setVisibility(View.VISIBLE);
				} else {
					btnPick.setVisibility(View.VISIBLE);
				}
			}   
		} 
	}

	@Override
	public void onShow() {
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface still exists, for example when the tab is shown again after unCheck, the
		// camera opens now; otherwise opening waits for surfaceCreated.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// Push-buffer type, which older Android versions need for a camera preview surface.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}  
	
	private void initCamera(SurfaceHolder surfaceHolder) { 
        try {
        	// Opens the driver on the surface, starts the preview, then starts the frame chain and
        	// the focus chain; if any step throws an IOException or a RuntimeException, the
        	// remaining steps are skipped.
        	CameraManager.get().openDriver(surfaceHolder);
            CameraManager.get().startPreview();
            CameraManager.get().requestPreviewFrame(
            		focusHandler,
                    R.id.preview_callback);
            
            // Any earlier focus request is cancelled before the new focus chain starts.
            CameraManager.get().cancelAutoFocus();
            CameraManager.get().requestAutoFocus(
            		focusHandler,
                    R.id.auto_focus);
        } catch (IOException ioe) {
        } catch (RuntimeException e) { 
        } 
 
    }

	@Override
	public void check() { 

	}

	@Override
	public void unCheck() {
		// Leaving the tab unfreezes the display and returns to live mode; the camera is released,
		// but hasSurface is left unchanged.
		stopchange=false;
		
		segment.check(R.id.radio0);
		
		CameraManager.get().stopPreview();
		CameraManager.get().closeDriver();
	}

	@Override
	public void onSetTabFlag() {
		tabFlag = TAB_CAMERA;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        // Prevents a second open if the callback fires again without surfaceDestroyed in between.
        if (!hasSurface) { 
            hasSurface = true;
            initCamera(holder);
        }
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) { 
		// A change in size or format triggers a fresh focus request.
		CameraManager.get().requestAutoFocus(focusHandler, R.id.auto_focus);
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        // Reset so that onShow waits for the next surfaceCreated before it opens the camera.
        hasSurface=false;
        
        CameraManager.get().stopPreview();
        CameraManager.get().closeDriver();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
