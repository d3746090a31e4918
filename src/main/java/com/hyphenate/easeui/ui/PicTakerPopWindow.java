/*
 * Shows a full-screen popup with an action button labelled by the caller and a cancel button, and
 * dims the host activity while it is open. showAtLocation calls preShow to dim the activity
 * window, and preDismiss restores it and closes the popup. The cancel button, a tap above the
 * panel and the dismiss listener all go through preDismiss, so the dimming is undone however the
 * popup closes.
 */
package com.hyphenate.easeui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.easeui.R;

public class PicTakerPopWindow extends PopupWindow {
	private Activity context;
	private View mMenuView;
	private TextView btn_take_phone,btn_cancel;

	@SuppressLint("SetTextI18n")
	public PicTakerPopWindow(Activity context, View.OnClickListener listener, String desc){
		super(context);

		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_headselect, null);
		btn_take_phone = mMenuView.findViewById(R.id.btn_take_phone);
		btn_take_phone.setText(desc);
		btn_cancel = mMenuView.findViewById(R.id.btn_cancel);

		// Closes the popup first, then passes the cancel view to the caller's listener, so one
		// listener can tell the two buttons apart by view id.
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PicTakerPopWindow.this.preDismiss();
				if (listener != null) listener.onClick(v);
			}
		});

		// The action button gets the listener directly and does not close the popup.
		btn_take_phone.setOnClickListener(listener);

		this.setContentView(mMenuView);
		this.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
		this.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.headerTakerStyle);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Touching outside the popup content dismisses it
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touch y is compared with the top of pop_layout. With that top at 1200, a release
				// at y=300 closes the popup and a release at y=1500 does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						PicTakerPopWindow.this.preDismiss();
					}
				}
				// Every touch is consumed, including those that do not close the popup.
				return true;
			}
		});

		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				PicTakerPopWindow.this.preDismiss();
			}
		});
	}

	private void preShow(){
		Window window = context.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.4f;
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setAttributes(lp);
	}

	private void preDismiss(){
		Window window = context.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f;
		window.setAttributes(lp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		this.dismiss();
	}

	/**
	 * Only this entry point dims the activity, because the other show methods skip preShow.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		preShow();
		super.showAtLocation(parent, gravity, x, y);
	}
}
