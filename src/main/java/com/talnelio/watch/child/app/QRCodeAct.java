/*
 * Shows a QR code built from a child's validate code, rendering a cached JSON copy when one exists
 * and otherwise requesting a fresh code with a packet. Replies arrive through EventBus as
 * ReturnGetBVC on the main thread. A successful reply is encoded, cached under IMEI-keyed entries
 * that expire with the code's survival time, and displayed with its formatted creation time.
 * Registration in onCreate and unregistration in onDestroy bound the window in which replies are
 * received. Tapping the image requests a new code, and a toggled panel offers share, refresh and
 * cancel.
 */
package com.talnelio.watch.child.app;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.WriterException;
import com.talnelio.watch.child.R;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.ReturnGetBVC;
import com.talnelio.watch.child.entity.ValidateCode;
import com.talnelio.watch.child.utils.ACache;
import com.talnelio.watch.child.utils.FileUtil;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.QRCodeUtil;
import com.talnelio.watch.child.utils.SocketUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class QRCodeAct extends BaseAct implements View.OnClickListener {
	private LinearLayout lineGoback, lineShareQRCode ,lineShare;
	private Button btnCancel, btnShare, btnRefresh;
	private Child child;
	private Bitmap qrCodeBmp;
	private ACache mACache;
	private ImageView ivQRCode;
	private TextView tvQRCodeTime;
	/**
	 * Mirrors whether lineShare is visible; it starts false, so the first toggle shows the panel.
	 */
	private boolean shareViewShow;
	private static String TAG = "QRCodeAct";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		EventBus.getDefault().register(this);
		// Every request and cache key below uses this child's IMEI, so the "child" extra must be
		// present.
		child = (Child) getIntent().getSerializableExtra("child");
		intScreenHeightAndWidth();
		lineGoback = (LinearLayout) findViewById(R.id.line_qrcode_back);
		lineShareQRCode = (LinearLayout) findViewById(R.id.line_share_qrcode);
		ivQRCode = (ImageView) findViewById(R.id.iv_show_qrcode);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnShare = (Button) findViewById(R.id.btn_share);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		lineShare = (LinearLayout) findViewById(R.id.line_share_layout);
		tvQRCodeTime = (TextView) findViewById(R.id.tv_show_qrcode_time);
		lineGoback.setOnClickListener(this);
		lineShareQRCode.setOnClickListener(this);
		ivQRCode.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		mACache = ACache.get(this);
		// Entries are written with an expiry in dealValidateCode, so an empty result means no code
		// was cached or it has expired, and a new one is requested.
		String vcString = mACache.getAsString("validateCode" + child.getImei());
		if (TextUtils.isEmpty(vcString)) {
			sendPacket(NetWork.getGetQRCodePacket(child.getImei()));
		} else {
			ValidateCode code = JSON.parseObject(vcString, ValidateCode.class);
			try {
				qrCodeBmp = getWhiteBgBitmap(QRCodeUtil.CreateQRCode(code.getValidateCode()));
				ivQRCode.setImageBitmap(qrCodeBmp);
				tvQRCodeTime.setText(getString(R.string.qrcode_create_time) + getFormatTime(code.getCreateTime()));
			} catch (WriterException e) {
				sendPacket(NetWork.getGetQRCodePacket(child.getImei()));
				e.printStackTrace();
			}
		}
	}

	/**
	 * A status of "0" means success; any other status shows the server's message and leaves the
	 * current image in place.
	 */
	public void onEventMainThread(ReturnGetBVC mReturn) {
		if (!mReturn.getBody().getStatus().equals("0")) {
			showTip(mReturn.getBody().getMsg());
		} else {
			ValidateCode code = new ValidateCode(mReturn.getBody().getCreateTime(), mReturn.getBody().getSurvival(),
					mReturn.getBody().getValidateCode());
			dealValidateCode(code);
		}
	}

	/**
	 * Both cache entries get the same lifetime of survival × 60 seconds, with survival shown to
	 * the user in minutes; for example, survival 30 keeps them for 1800 seconds. The share button
	 * checks the bitmap entry, and onCreate checks the JSON entry.
	 */
	private void dealValidateCode(ValidateCode code) {
		Bitmap bitmap;
		try {
			bitmap = QRCodeUtil.CreateQRCode(code.getValidateCode());
			qrCodeBmp = getWhiteBgBitmap(bitmap);
			if (qrCodeBmp != null) {
				QRCodeUtil.setQRCodeToView(this, qrCodeBmp, child);
				mACache.put("qrCodeBmp" + child.getImei(), qrCodeBmp, code.getSurvival() * 60);
				mACache.put("validateCode" + child.getImei(), JSON.toJSONString(code), code.getSurvival() * 60);
				ivQRCode.setImageBitmap(qrCodeBmp);
				tvQRCodeTime.setText(getString(R.string.qrcode_create_time) + getFormatTime(code.getCreateTime()));
				showTip(getString(R.string.qrcode_notice) + code.getSurvival() + getString(R.string.qrcode_minute));
			}
		} catch (WriterException e1) {
			showTip(getString(R.string.qrcode_create_failed));
			e1.printStackTrace();
		}
	}

	/**
	 * Only a 14-character value is split into 4-2-2-2-2-2 digit groups, so "12345678901234"
	 * becomes "1234-56-78  90:12:34". Any other length, including empty, is returned unchanged.
	 */
	private String getFormatTime(String time) {
		if (!TextUtils.isEmpty(time) && time.length() == 14) {
			String year = time.substring(0, 4);
			String month = time.substring(4, 6);
			String day = time.substring(6, 8);
			String hour = time.substring(8, 10);
			String minute = time.substring(10, 12);
			String second = time.substring(12, time.length());
			time = String.format("%s-%s-%s  %s:%s:%s", year, month, day, hour, minute, second);
		}
		return time;
	}

	/**
	 * The first resolved activity whose lowercased package or class name contains type is
	 * targeted. Only the candidates are lowercased, so type must already be lowercase. With no
	 * match, no chooser opens.
	 */
	private void initShareIntent(String type, String path) {
		boolean found = false;
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		// gets the list of intents that can be loaded.
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				if (info.activityInfo.packageName.toLowerCase().contains(type) || info.activityInfo.name.toLowerCase().contains(type)) {
					share.putExtra(Intent.EXTRA_SUBJECT, "subject");
					share.putExtra(Intent.EXTRA_TEXT, "your text");
					share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
					share.setPackage(info.activityInfo.packageName);
					found = true;
					break;
				}
			}
			if (!found) {
				return;
			}
			startActivity(Intent.createChooser(share, "Select"));
		}
	}
	
	public void showAndHideShareView(){
		if (!shareViewShow) {
			lineShare.setVisibility(View.VISIBLE);
		} else {
			lineShare.setVisibility(View.GONE);
		}
		shareViewShow = !shareViewShow;
	}

	public void intScreenHeightAndWidth() { // 获取屏幕的高宽
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	/**
	 * Copies the code onto an opaque white ARGB_8888 bitmap of the same size, so any transparent
	 * pixels render as white.
	 */
	private Bitmap getWhiteBgBitmap(Bitmap qrCodeBmp) {
		Bitmap bitmap = Bitmap.createBitmap(qrCodeBmp.getWidth(), qrCodeBmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(qrCodeBmp, 0, 0, new Paint());
		return bitmap;
	}
	
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.line_share_qrcode:
			showAndHideShareView();
			break;
		case R.id.line_qrcode_back:
			back();
			break;
		case R.id.iv_show_qrcode:
			sendPacket(NetWork.getGetQRCodePacket(child.getImei()));
			break;
		case R.id.btn_share:
			showAndHideShareView();
			// The existence check uses the ACache entry, while the shared stream points at the
			// file returned by FileUtil.getQrcodeFile.
			if (mACache.file("qrCodeBmp" + child.getImei()) == null) {
				showTip("file==null");
			} else {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(FileUtil.getQrcodeFile(this, child.getImei())));
				startActivity(Intent.createChooser(intent, getString(R.string.text_share)));
			}
			break;
		case R.id.btn_cancel:
			showAndHideShareView();
			break;
		case R.id.btn_refresh:
			// When the network is down, the request is not sent and the panel stays open.
			// Otherwise the panel closes after sending.
			if (!SocketUtil.getNetWorkInfo(this)) {
				showTip(getString(R.string.text_net_err));
			} else {
				sendPacket(NetWork.getGetQRCodePacket(child.getImei()));
				showAndHideShareView();
			}
			break;
		default:
			break;
		}
	}
}
