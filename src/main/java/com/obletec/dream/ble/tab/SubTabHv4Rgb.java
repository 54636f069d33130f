/*
 * Drives an RGB light from three touch controls: a colour wheel, a brightness bar whose gradient
 * follows the picked colour, and a warm/cool bar. The wheel and brightness paths share one busy
 * flag and send through the activity's setHvRgb and setHvBrightness after a 50 ms delay. Each
 * touch on them is repeated 200 ms later, so the last value still goes out if the throttle dropped
 * the first. The warm/cool bar has its own flag and sends through setHvCT after 10 ms. initView
 * creates every view these listeners use.
 */
package com.obletec.dream.ble.tab;

import android.view.View;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.activity.MainTabActivity;
import com.obletec.dream.ble.slidemenu.SubTabView;
import com.obletec.dream.ble.task.GCD;
import com.obletec.dream.ble.utils.Tool;
import com.obletec.dream.ble.view.BlackWiteSelectView;
import com.obletec.dream.ble.view.ColorTextView;
import com.obletec.dream.ble.view.RgbColorPicker;

import java.util.ArrayList;

public class SubTabHv4Rgb extends SubTabView {

    private RgbColorPicker imageViewPicker;
    private BlackWiteSelectView blackWiteSelectView;
    private BlackWiteSelectView coolWarmSelectView;
    private ArrayList<ColorTextView> colorViews;
    private int p;
    private int[] colors;
    private int[] sendRgb;

    private boolean bSendWarmCool = true;
    private boolean bSendRing = true;

    public SubTabHv4Rgb(MainTabActivity activity) {
        super(activity);
    }

    @Override
    public void initView() {
        mContentView = View.inflate(mActivity, R.layout.tab_hv_rgb, null);
        imageViewPicker = (RgbColorPicker) mContentView.findViewById(R.id.imageViewPicker);
        blackWiteSelectView = (BlackWiteSelectView) mContentView.findViewById(R.id.blackWiteSelectView);
        // This layout's cool bar is hidden, so the warm view alone carries the warm/cool value.
        mContentView.findViewById(R.id.coolSelectView).setVisibility(View.GONE);
        coolWarmSelectView = (BlackWiteSelectView) mContentView.findViewById(R.id.WarnSelectView);

        imageViewPicker.setOnTouchPixListener(new RgbColorPicker.OnTouchPixListener() {
            @Override
            public void onColorSelect(int color, float angle, float scale) {
                // colors is a field, so the 200 ms block re-sends the colour from the latest
                // touch, not the one it was scheduled with.
                colors = Tool.getRGB(color);
                blackWiteSelectView.setStartColor(color);
                updateRgbText(colors);

                GCD.dispatch_after(200, new GCD.Block() {
                    @Override
                    public void IBuild() {
                        updateRgbText(colors);
                    }
                });
            }
        });
        blackWiteSelectView.setOnSelectColor(new BlackWiteSelectView.OnSelectColor() {
            @Override
            public void onColorSelect(int color, int progress) {
                p = progress;
                if (p <=0) p = 0;
                if (p > 100) p = 100;
                setBrightness(p);
                GCD.dispatch_after(200, new GCD.Block() {
                    @Override
                    public void IBuild() {
                        setBrightness(p);
                    }
                });
            }
        });

        coolWarmSelectView.setOnSelectColor(new BlackWiteSelectView.OnSelectColor() {
            @Override
            public void onColorSelect(int color, int progress) {
                // Scales the bar's 0..100 range to a byte: progress 50 gives 127 (127.5 truncated)
                // and 100 gives 255; negative progress sends 0.
                int p = (int)(progress * 2.55);
                if (progress < 0) p = 0;
                if (progress > 255) p = 255;
                  setModelFromPicker(p);
            }
        });
    }

    private void setModelFromPicker(final int warm) {
        // While a 10 ms send is pending, further values are dropped, and this path has no later
        // re-send.
        if (bSendWarmCool) {
            bSendWarmCool = false;
            GCD.dispatch_after(10, new GCD.Block() {
                @Override
                public void IBuild() {
                    mActivity.setHvCT(warm);
                    bSendWarmCool = true;
                }
            });
        }
    }

    @Override
    public void onShow() {

    }

    /**
     * Sends the RGB value to the device, at most once per 50 ms.
     *
     */
    private void updateRgbText(int[] rgb) {
        // The array is stored even when a send is pending, so the queued block reads the newest
        // colour when it runs. bSendRing is also taken by setBrightness, so when a colour change
        // and a brightness change fall in the same 50 ms, only the first gets through.
        sendRgb = rgb;
        if (bSendRing) {
            bSendRing = false;
            GCD.dispatch_after(50, new GCD.Block() {
                @Override
                public void IBuild() {
                    mActivity.setHvRgb(sendRgb[0], sendRgb[1], sendRgb[2]);
                    bSendRing = true;
                }
            });
        }
    }

    private void setBrightness(final int brightness) {
        // Unlike updateRgbText, the value is captured when the send is scheduled, so the first
        // brightness in a window is sent and later ones wait for the 200 ms re-send.
        if (bSendRing) {
            bSendRing = false;
            GCD.dispatch_after(50, new GCD.Block() {
                @Override
                public void IBuild() {
                    mActivity.setHvBrightness(brightness);
                    bSendRing = true;
                }
            });
        }
    }

    @Override
    public void onSetTabFlag() {
        tabFlag = TAB_RGB;
    }

    @Override
    public void check() {

    }

    @Override
    public void unCheck() {

    }
}
