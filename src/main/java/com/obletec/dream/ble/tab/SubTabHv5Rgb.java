/*
 * Drives an RGB light with separate cool and warm channels from a colour wheel, a brightness bar,
 * a cool bar and a warm bar. initView first sends a fixed starting state (white, brightness 255,
 * switched on). Every control also sets the activity's power icon to its on image. Colour and
 * brightness share one busy flag with a 50 ms delay, and cool and warm share another with a 10 ms
 * delay. Each touch is repeated 200 ms later, so the last value goes out even if the throttle
 * dropped the first. onShow re-applies the warm bar's gradient each time the tab appears.
 */
package com.obletec.dream.ble.tab;

import android.graphics.Color;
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

public class SubTabHv5Rgb extends SubTabView {
    private RgbColorPicker imageViewPicker;
    private BlackWiteSelectView blackWiteSelectView;
    private BlackWiteSelectView coolSelectView;
    private BlackWiteSelectView warmSelectView;
    private ArrayList<ColorTextView> colorViews;
    private int p;
    private int[] colors;
    private int[] sendRgb;
    /**
     * Gradient for the warm bar, running from black to yellow.
     */
    private int[] warmColors = {Color.BLACK, Color.YELLOW};
    private boolean bSendWarmCool = true;
    private boolean bSendRing = true;

    public SubTabHv5Rgb(MainTabActivity activity) {
        super(activity);
    }

    @Override
    public void initView() {
        // This starting state is sent on each initView; the sliders and wheel are not moved to
        // match it.
        mActivity.setHvRgb(255, 255, 255);
        mActivity.setHvBrightness(255);
        mActivity.setHvOpenClose(1);
        mContentView = View.inflate(mActivity, R.layout.tab_hv_rgb, null);
        imageViewPicker = (RgbColorPicker)mContentView.findViewById(R.id.imageViewPicker);
        blackWiteSelectView = (BlackWiteSelectView)mContentView.findViewById(R.id.blackWiteSelectView);
        coolSelectView = (BlackWiteSelectView)mContentView.findViewById(R.id.coolSelectView);
        warmSelectView = (BlackWiteSelectView)mContentView.findViewById(R.id.WarnSelectView);

        imageViewPicker.setOnTouchPixListener(new RgbColorPicker.OnTouchPixListener() {
            @Override
            public void onColorSelect(int color, float angle, float scale) {
                // colors is a field, so the 200 ms block sends whatever colour the latest touch
                // stored.
                colors = Tool.getRGB(color);
                blackWiteSelectView.setStartColor(color);
                updateRgbText(colors);
                mActivity.ivOnOff.setBackground(mActivity.getResources().getDrawable(R.drawable.power_switch_on));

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
                if (p < 0) p = 0;
                if (p > 100) p = 100;
                setBrightness(p);

                mActivity.ivOnOff.setBackground(mActivity.getResources().getDrawable(R.drawable.power_switch_on));

                GCD.dispatch_after(200, new GCD.Block() {
                    @Override
                    public void IBuild() {
                        setBrightness(p);
                    }
                });
            }
        });

        coolSelectView.setOnSelectColor(new BlackWiteSelectView.OnSelectColor() {
            // nP lives in the listener rather than in the method, so the delayed re-send reads the
            // newest scaled value, not the one from its own touch.
            private int nP;
            @Override
            public void onColorSelect(int color, int progress) {
                int p = progress;
                if (progress < 0) p = 0;
                if (progress > 100) p = 100;
                // Maps the clamped 0..100 progress to 0..255: 40 gives 102 and 100 gives 255.
                nP = (int)(2.55 * p);
                setCoolData(nP);
                mActivity.ivOnOff.setBackground(mActivity.getResources().getDrawable(R.drawable.power_switch_on));

                GCD.dispatch_after(200, new GCD.Block() {
                    @Override
                    public void IBuild() {
                        setCoolData(nP);
                    }
                });
            }
        });

        warmSelectView.setOnSelectColor(new BlackWiteSelectView.OnSelectColor() {
            private int nP;
            @Override
            public void onColorSelect(int color, int progress) {
                int p = progress;
                if (progress < 0) p = 0;
                if (progress > 100) p = 100;
                // Same scaling as the cool bar, kept in this listener's own nP.
                nP = (int)(2.55 * p);
                setWarmData(nP);
                mActivity.ivOnOff.setBackground(mActivity.getResources().getDrawable(R.drawable.power_switch_on));

                GCD.dispatch_after(200, new GCD.Block() {
                    @Override
                    public void IBuild() {
                        setWarmData(nP);
                    }
                });
            }
        });
    }

    private void setWarmData(final int warm) {
        // Shares bSendWarmCool with setCoolData, so a warm value that arrives while a cool send is
        // pending is dropped until the 200 ms re-send. The argument is captured, so the first
        // value in a window wins.
        if (bSendWarmCool) {
            bSendWarmCool = false;
            GCD.dispatch_after(10, new GCD.Block() {
                @Override
                public void IBuild() {
                    mActivity.setHvWarm(warm);
                    bSendWarmCool = true;
                }
            });
        }
    }

    private void setCoolData(final int cool) {
        if (bSendWarmCool) {
            bSendWarmCool = false;
            GCD.dispatch_after(10, new GCD.Block() {
                @Override
                public void IBuild() {
                    mActivity.setHvCool(cool);
                    bSendWarmCool = true;
                }
            });
        }
    }

    @Override
    public void onShow() {
        warmSelectView.setColors(warmColors);
    }

    /**
     * Sends the RGB value to the device, at most once per 50 ms.
     *
     */
    private void updateRgbText(int[] rgb) {
        // The array is stored even while a send is pending, so the queued block reads the newest
        // colour. bSendRing also gates setBrightness, so the colour and brightness paths block
        // each other for 50 ms.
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

    /**
     * The argument is captured, so the first brightness in a 50 ms window is sent and later ones
     * wait for the 200 ms re-send.
     */
    private void setBrightness(final int brightness) {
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
