/*
 * Builds a themed dialog from one inflated layout. The constructor finds its parts once, and
 * chained with* calls then change them, each returning this. The show listener reads the effect
 * type and duration only when the dialog shows, so withEffect and withDuration work if set any
 * time before show. With no effect set, the dialog appears without animation.
 */
package com.obletec.dream.ble.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.custom_mode_view.BaseEffects;
import com.obletec.dream.ble.custom_mode_view.Effectstype;

/**
 * A dialog set up by chained calls: a title bar (icon, title, divider), a message or a custom
 * view, two buttons. When it shows, the chosen effect animates its main view.
 */
public class NiftyDialogBuilder extends Dialog {

	private View mDialogView;
	private View mTopPanel;
	private View mDivider;
	private ImageView mIcon;
	private TextView mTitle;
	private TextView mMessage;
	private FrameLayout mCustomPanel;
	private View mCustomView;
	private Button mButton1;
	private Button mButton2;
	private Effectstype type;
	// -1: the effect's own duration
	private int mDuration = -1;

	public NiftyDialogBuilder(Context context, int theme) {
		super(context, theme);
		// Inflated with no parent; setContentView attaches it to the dialog below.
		mDialogView = View.inflate(context, R.layout.nifty_dialog_layout, null);
		mTopPanel = mDialogView.findViewById(R.id.nifty_top);
		mDivider = mDialogView.findViewById(R.id.nifty_divider);
		mIcon = (ImageView) mDialogView.findViewById(R.id.nifty_icon);
		mTitle = (TextView) mDialogView.findViewById(R.id.nifty_title);
		mMessage = (TextView) mDialogView.findViewById(R.id.nifty_message);
		mCustomPanel = (FrameLayout) mDialogView.findViewById(R.id.nifty_custom);
		mButton1 = (Button) mDialogView.findViewById(R.id.nifty_button1);
		mButton2 = (Button) mDialogView.findViewById(R.id.nifty_button2);
		setContentView(mDialogView);
		// Makes the window span the full width, with its height following the content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				if (type != null) {
					// A fresh effect on each show, so its AnimatorSet starts empty instead of
					// collecting animators from earlier shows.
					BaseEffects animator = type.getAnimator();
					// -1 keeps the effect's default of 700 ms. Any other value, including 0,
					// replaces it.
					if (mDuration != -1) {
						animator.setDuration(mDuration);
					}
					// Animates the whole dialog view, which BaseEffects.reset pivots about its
					// centre.
					animator.start(mDialogView);
				}
			}
		});
	}

	public NiftyDialogBuilder withTitle(CharSequence title) {
		mTitle.setText(title);
		return this;
	}

	public NiftyDialogBuilder withTitleColor(String colorString) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse. Forms
		// such as #RRGGBB and #AARRGGBB are accepted, and the other string colour setters behave
		// the same.
		mTitle.setTextColor(Color.parseColor(colorString));
		return this;
	}

	public NiftyDialogBuilder withTitleBarColor(String colorString) {
		mTopPanel.setBackgroundColor(Color.parseColor(colorString));
		return this;
	}

	public NiftyDialogBuilder withDividerColor(String colorString) {
		mDivider.setBackgroundColor(Color.parseColor(colorString));
		return this;
	}

	public NiftyDialogBuilder withMessage(CharSequence msg) {
		mMessage.setText(msg);
		// Made visible again, because setMessageHide may have set it to gone.
		mMessage.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder withMessageColor(String colorString) {
		mMessage.setTextColor(Color.parseColor(colorString));
		return this;
	}

	public NiftyDialogBuilder setMessageHide() {
		mMessage.setVisibility(View.GONE);
		return this;
	}

	public NiftyDialogBuilder withIcon(Drawable icon) {
		mIcon.setImageDrawable(icon);
		return this;
	}

	public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	public NiftyDialogBuilder withDuration(int duration) {
		// Milliseconds, read only when the dialog shows.
		mDuration = duration;
		return this;
	}

	public NiftyDialogBuilder withEffect(Effectstype type) {
		this.type = type;
		return this;
	}

	public NiftyDialogBuilder withButton1Text(CharSequence text) {
		mButton1.setText(text);
		return this;
	}

	public NiftyDialogBuilder withButton2Text(CharSequence text) {
		mButton2.setText(text);
		return this;
	}

	public NiftyDialogBuilder withBtn1Selector(int resid) {
		mButton1.setBackgroundResource(resid);
		return this;
	}

	public NiftyDialogBuilder withBtn2Selector(int resid) {
		mButton2.setBackgroundResource(resid);
		return this;
	}

	/**
	 * The same background for both buttons.
	 */
	public NiftyDialogBuilder withButtonDrawable(int resid) {
		mButton1.setBackgroundResource(resid);
		mButton2.setBackgroundResource(resid);
		return this;
	}

	public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
		mButton1.setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
		mButton2.setOnClickListener(click);
		return this;
	}

	/**
	 * Inflates a layout into the dialog's body, height pixels high; getContentView returns it.
	 */
	public NiftyDialogBuilder setCustomView(int resId, Context context, int height) {
		mCustomView = View.inflate(context, resId, null);
		// Clearing first lets a second call swap the view instead of stacking both.
		mCustomPanel.removeAllViews();
		// Width fills the panel; the height is taken in pixels.
		mCustomPanel.addView(mCustomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		return this;
	}

	public View getContentView() {
		// Null until setCustomView has run.
		return mCustomView;
	}

	public NiftyDialogBuilder setDialogBackgroundColor(int color) {
		// Takes a packed ARGB int, unlike the string-based colour setters.
		mDialogView.setBackgroundColor(color);
		return this;
	}
}
