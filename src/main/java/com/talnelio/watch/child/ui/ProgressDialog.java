/*
 * A loading dialog with a spinning image that closes itself after a timeout. Callers build the
 * layout with createDialog, may set the text, then call show, which starts a 20-second
 * MyCountDownTimer. The dialog ends by an explicit dismiss, the back key or the timer firing, and
 * every path goes through dismiss, so the optional listener is told and the timer is cancelled. On
 * timeout it also shows a toast and broadcasts an over-time action so other components can react.
 */
package com.talnelio.watch.child.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnelio.watch.child.R;
import com.talnelio.watch.child.utils.SendBroadcasts;
import com.talnelio.watch.child.utils.Util;

public class ProgressDialog extends Dialog {
	private Context context = null;
	private ImageView imageView = null;
	private MyCountDownTimer countDownTimer;
	private OnLoginDialogShowListener listener;

	public ProgressDialog(Context context) {
		this(context, R.style.ProgressDialog);
	}

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public ProgressDialog(Context context, OnLoginDialogShowListener listener) {
		super(context, R.style.ProgressDialog);
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Call this before setMessage or setTextSize, because it installs the layout that holds the
	 * text view. The image gets the given drawable as its background and a rotation animation that
	 * stays at its end state. The dialog is made non-cancelable so outside touches don't close it.
	 */
	public ProgressDialog createDialog(int drawable) {
		this.setContentView(R.layout.dialog_refresh);

		android.view.WindowManager.LayoutParams lay = this.getWindow()
				.getAttributes();

		Util.setParams(lay, context, 1.0, 1.0);

		imageView = (ImageView) findViewById(R.id.loadingImageView);

		if (imageView != null) {
			imageView.clearAnimation();
		}

		imageView.setBackgroundResource(drawable);

		Animation anim = AnimationUtils.loadAnimation(context,
				R.anim.round_loading1500);
		anim.setFillAfter(true);
		imageView.startAnimation(anim);

		this.setCancelable(false);
		return this;
	}

	@Override
	public void show() {
		// 20 × 1000 ms gives a 20 s total with a tick every second. Ticks do nothing; only
		// onFinish matters.
		countDownTimer = new MyCountDownTimer(1000 * 20, 1000);
		countDownTimer.start();
		super.show();
	}

	@Override
	public void dismiss() {
		// The listener runs on every dismissal, including timeout and the back key.
		super.dismiss();
		if (listener != null) {
			listener.dialogDismiss();
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	public ProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) this.findViewById(R.id.tv_loadingmsg);
		tvMsg.setText(strMessage);
		return this;
	}

	public void setTextSize(float size) {
		TextView tvMsg = (TextView) this.findViewById(R.id.tv_loadingmsg);
		tvMsg.setTextSize(size);
	}

	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			// Exceptions here are only printed, so a failed toast or broadcast never escapes the
			// timer callback.
			try {
				dismiss();
				Toast.makeText(getContext(),
						getContext().getString(R.string.d_time_out),
						Toast.LENGTH_SHORT).show();
				SendBroadcasts.sendAction(context, "com.talnelio.child.watch.ACTION_PROGRESS_OVER_TIME");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onTick(long millisUntilFinished) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed. Back still closes the dialog through dismiss even though it is
		// non-cancelable.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.dismiss();
		}
		return true;
	}

	public interface OnLoginDialogShowListener {
		void dialogDismiss();
	}

}
