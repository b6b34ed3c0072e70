/*
 * Shows and edits one child's profile, taken as a serialized Child from the launching intent, and
 * uploads the changes. Dialogs change either the on-screen TextViews or the child object directly.
 * Saving copies the text fields into child and sends an update packet. The server reply arrives
 * through EventBus as ReturnUpdateChild. If a cropped photo is pending in bitmap, a second packet
 * uploads it, and its outcome arrives as a broadcast that stores the child and the image before
 * returning home. The photo path runs from gallery or camera, through the crop activity, to
 * sendPic2Next.
 */
package com.talnelio.watch.child.app;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnelio.watch.child.R;
import com.talnelio.watch.child.dbs.ChildDAOImpl;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.ReturnUpdateChild;
import com.talnelio.watch.child.ui.CircleImageDrawable;
import com.talnelio.watch.child.ui.EditDialog;
import com.talnelio.watch.child.ui.TitleBar;
import com.talnelio.watch.child.utils.FileUtil;
import com.talnelio.watch.child.utils.Log;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.SendBroadcasts;
import com.talnelio.watch.child.utils.SocketUtil;
import com.talnelio.watch.child.utils.Util;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Listens to its own views' clicks through onClick; the request codes below tie each started
 * activity to its branch in onActivityResult.
 */
public class DataEditAct extends BaseAct implements View.OnClickListener {

	private static final String TAG = "DataEditAct";
	// 拍照
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	// 从相册选取
	private static final int PHOTO_REQUEST_GALLERY = 0;
	// 裁剪
	private static final int PHOTO_REQUEST_CUT = 3;

	private TitleBar titleBar;
	private ImageView ivHead;
	/**
	 * Name, height, weight and both phone fields reach child only when updateChild reads them;
	 * sex, birthday and relation are written into child as soon as their dialogs close.
	 */
	TextView tvName, tvSex, tvBirthday, tvHeight, tvWeight, tvWatchPhone, tvUserPhone, tvImei, tvRelation;

	/**
	 * Camera output target, created in init under the external storage root with a fixed name, so
	 * each new photo overwrites the last.
	 */
	private File tempFile;

	/**
	 * Mutated by every edit and sent whole in the update packet; also passed on to the QR code
	 * screen.
	 */
	private Child child;
	private EditDialog editDialog;
	/**
	 * Holds the crop output path after a successful crop, or empty when the crop returned no
	 * bitmap.
	 */
	private String imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_edit);
		// Registration lets onEventMainThread receive ReturnUpdateChild; onDestroy undoes it.
		EventBus.getDefault().register(this);
		// The launching intent must carry extras with a Serializable Child under "child".
		child = (Child) getIntent().getExtras().getSerializable("child");

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talnelio.child.watch.ACTION_CREATE_WEARER_AVATAR_FAILED");
		filter.addAction("com.talnelio.child.watch.ACTION_CREATE_WEARER_AVATAR_SUCCESS");
		// Receives the avatar upload outcome; unregistered in onDestroy.
		registerReceiver(receiver, filter);
		init();
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.talnelio.child.watch.ACTION_CREATE_WEARER_AVATAR_FAILED")) {
				dismiss();
				String msg = intent.getStringExtra("msg");
				showTip(msg);
			} else if (action.equals("com.talnelio.child.watch.ACTION_CREATE_WEARER_AVATAR_SUCCESS")) {
				dismiss();
				showTip("头像已更新");
				// The new avatar id comes in the "long" extra with default 0; a zero id or no
				// pending bitmap leaves nothing to store, so the screen goes home at once.
				long avatarID = intent.getLongExtra("long", 0);
				if (avatarID != 0 && bitmap != null) {
					child.setAvatarPicID(avatarID);
					// saveBitmap navigates home itself when its background work ends.
					saveBitmap(child, bitmap);
				} else {
					go2Home();
				}
			}
		}

	};

	/**
	 * Runs the database write, cache update and file save on an IO thread through map, then
	 * switches to the main thread to go home. The empty string return exists only to reach the
	 * subscriber.
	 */
	private void saveBitmap(final Child child, final Bitmap bitmap) {

		Observable.just(child).subscribeOn(Schedulers.io()).map(new Func1<Child, String>() {
			@Override
			public String call(Child child) {
				new ChildDAOImpl(DataEditAct.this).updateOrInsert(child);
				Util.refreshChildren(DataEditAct.this);
				// Caches the image keyed by the child ID as a string.
				Util.bitmapsMap.put(Long.toString(child.getChildrenID()), bitmap);
				try {
					// The file name comes from the avatar id, which the receiver sets on child
					// just before this call.
					FileUtil.saveFile(bitmap, FileUtil.getHeadFolder(DataEditAct.this),FileUtil.getHeadFileName(child.getAvatarPicID()));
				} catch (IOException e) {
					// A failed save is only printed; navigation home still happens.
					e.printStackTrace();
				}
				return "";
			}

		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
			@Override
			public void call(String s) {
				Log.d("跳转");
				go2Home();
			}
		});
	}

	/**
	 * Status "0" means success; any other status shows the server's message and keeps the screen
	 * open.
	 */
	public void onEventMainThread(ReturnUpdateChild mReturn) {
		dismiss();
		if (!mReturn.getBody().getStatus().equals("0")) {
			showTip(mReturn.getBody().getMsg());
		} else {
			showTip(getString(R.string.text_child_data_refreshed));
			// Local storage is updated only when the reply names the child being edited.
			if (child.getChildrenID() == mReturn.getBody().getChildrenID()) {
				// Runs on a plain thread, apart from the navigation that follows.
				new Thread(new UpdateChildThread(child)).start();
			}
			// With no new cropped photo the edit is complete; otherwise the avatar bytes are sent
			// and the receiver handles the reply.
			if (bitmap == null) {
				go2Home();
			} else {
				sendPacket(NetWork.getUpdateHeadPacket(child.getChildrenID(), FileUtil.Bitmap2Bytes(bitmap)));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		unregisterReceiver(receiver);
	}

	/**
	 * Stores the updated child, refreshes the in-memory list, then broadcasts
	 * ACTION_CHILDREN_REFRESH so other screens reload.
	 */
	private class UpdateChildThread implements Runnable {

		private Child child;

		public UpdateChildThread(Child child) {
			this.child = child;
		}

		@Override
		public void run() {
			new ChildDAOImpl(DataEditAct.this).updateChild(child);
			Util.refreshChildren(DataEditAct.this);
			SendBroadcasts.sendAction(DataEditAct.this, "com.talnelio.child.watch.ACTION_CHILDREN_REFRESH");
		}

	}

	/**
	 * 初始化信息
	 */
	private void init() {
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		ivHead = (ImageView) findViewById(R.id.iv_head);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvBirthday = (TextView) findViewById(R.id.tv_birthday);
		tvHeight = (TextView) findViewById(R.id.tv_height);
		tvWeight = (TextView) findViewById(R.id.tv_weight);
		tvWatchPhone = (TextView) findViewById(R.id.tv_watch_phone);
		tvUserPhone = (TextView) findViewById(R.id.tv_user_phone);
		tvImei = (TextView) findViewById(R.id.tv_imei);
		tvRelation = (TextView) findViewById(R.id.tv_relation);
		// Starts from the child's current head image, drawn circular.
		ivHead.setImageDrawable(new CircleImageDrawable(Util.getHeadBitmap(this, child)));
		tvName.setText(child.getChildrenName());
		// Gender 0 shows boy; any other value shows girl.
		tvSex.setText(child.getGender() == 0 ? getString(R.string.text_boy) : getString(R.string.text_girl));
		tvBirthday.setText(getFormatBirth(child.getBirthDay()));
		tvHeight.setText(child.getHeight() + "");
		tvWeight.setText(child.getWeight() + "");
		tvWatchPhone.setText(child.getMobile());
		tvUserPhone.setText(child.getDialbackMobile());
		tvImei.setText(child.getImei());
		tvRelation.setText(getRelation(child.getRelationShip()));

		// Must be set before setHeadIcon or onActivityResult use tempFile.
		tempFile = new File(Environment.getExternalStorageDirectory(), "IMG.jpg");

		// The title includes the child's name; the back button leaves, the right-hand button
		// saves.
		titleBar.setTitleAndListener(String.format(getString(R.string.item_data_of_child), child.getChildrenName()), getString(R.string.text_save), new TitleBar.OnTitleBarClickListener() {

			@Override
			public void onClick(boolean isBack) {
				if (isBack) {
					back();
				} else {
					updateChild();
				}
			}
		});

		ivHead.setOnClickListener(this);
		findViewById(R.id.btn_graneral_qrcode).setOnClickListener(this);
		findViewById(R.id.ll_name).setOnClickListener(this);
		findViewById(R.id.ll_sex).setOnClickListener(this);
		findViewById(R.id.ll_birthday).setOnClickListener(this);
		findViewById(R.id.ll_height).setOnClickListener(this);
		findViewById(R.id.ll_weight).setOnClickListener(this);
		findViewById(R.id.ll_watch_phone).setOnClickListener(this);
		findViewById(R.id.ll_user_phone).setOnClickListener(this);
		findViewById(R.id.ll_relation).setOnClickListener(this);

	}

	/**
	 * Finishes this screen after starting HomeAct, so back does not return here.
	 */
	protected void go2Home() {
		Intent intent = new Intent(this, HomeAct.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_left_int, R.anim.push_right_out);
	}

	protected void updateChild() {

		// Without a network it stops before the progress dialog appears, so nothing needs
		// dismissing.
		if (!SocketUtil.getNetWorkInfo(this)) {
			showTip(getString(R.string.text_net_err));
			return;
		}
		// Dismissed in onEventMainThread when the reply arrives.
		showProgress(getString(R.string.text_refreshing_child_data));
		child.setChildrenName(tvName.getText().toString().trim());
		// Height and weight text must parse as an int, or parseInt throws; a cleared field gives 0,
		// which Child reads as its default.
		child.setHeight(TextUtils.isEmpty(tvHeight.getText()) ? 0 : Integer.parseInt(tvHeight.getText().toString().trim()));
		child.setWeight(TextUtils.isEmpty(tvWeight.getText()) ? 0 : Integer.parseInt(tvWeight.getText().toString().trim()));
		child.setMobile(tvWatchPhone.getText().toString().trim());
		child.setDialbackMobile(tvUserPhone.getText().toString().trim());

		// The reply comes back as a ReturnUpdateChild event.
		sendPacket(NetWork.getUpdateChildPacket(child));
		Log.d("info", "updateChild" + child.toString());

	}

	/**
	 * 
	 * @param birth
	 *            20010101000000
	 * @return 2001-1-1
	 */
	private String getFormatBirth(String birth) {
		// Only 14-character strings are formatted: "20010101000000" gives "2001" + "-" +
		// parseInt("01") + "-" + parseInt("01") = "2001-1-1", without leading zeros. Anything else
		// gives "".
		if (!TextUtils.isEmpty(birth) && birth.length() == 14) {
			return birth.substring(0, 4) + "-" + Integer.parseInt(birth.substring(4, 6)) + "-" + Integer.parseInt(birth.substring(6, 8));
		} else {
			return "";
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A cancelled pick returns no data, so it is skipped without a resultCode check.
		case PHOTO_REQUEST_GALLERY:
			if (data != null && data.getData() != null) {
				Log.i("tag", data.getData().toString());
				startPhotoZoom(data.getData());
			}
			break;
		// The camera was told to write tempFile, so cropping starts from that file; a cancelled
		// camera wrote none.
		case PHOTO_REQUEST_TAKEPHOTO:
			if (resultCode == RESULT_OK) {
				// The authority, package name plus ".fileprovider", must match the one used when
				// the camera was launched.
				startPhotoZoom(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempFile));
				Log.d("zdk", "PHOTO_REQUEST_TAKEPHOTO uri=" + Uri.fromFile(tempFile));
			}
			break;

		case PHOTO_REQUEST_CUT:
			if (data != null) {
				sendPic2Next(data);
			}
			break;
		}
	}

	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 100 by 100. With return-data true the
	 * bitmap comes back in the "data" extra that sendPic2Next reads.
	 */
	private void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Needed so the crop activity can read a FileProvider content URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		// Kept in a field so sendPic2Next can report its path.
		outFile = new File(Environment.getExternalStorageDirectory(), "/yu.jpg");
		intent.putExtra("output", Uri.fromFile(outFile));

		Log.i("tag", "outPut output,MediaStore.ACTION_IMAGE_CAPTURE=" + MediaStore.ACTION_IMAGE_CAPTURE);

		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private File outFile;

	private Bitmap bitmap;

	/**
	 * A returned bitmap becomes the pending avatar that onEventMainThread uploads after the next
	 * successful save. A missing bitmap shows the default image but leaves any earlier bitmap in
	 * place.
	 */
	private void sendPic2Next(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo == null) {
				ivHead.setImageResource(R.drawable.share_male);
				imageUrl = "";
			} else {
				ivHead.setImageDrawable(new CircleImageDrawable(photo));
				bitmap = photo;
				if (outFile != null) {
					imageUrl = outFile.getAbsolutePath();
					Log.d("tag", "imageUrl:" + imageUrl);
				} else {
					Log.i("tag", "outFile==null");
					outFile = new File(Environment.getExternalStorageDirectory(), "/yu.jpg");
				}
			}
		}

	}

	@Override
	public void onClick(View v) {

		// Each clickable row opens the matching editor; the head image opens the photo source
		// chooser.
		switch (v.getId()) {
		case R.id.iv_head:
			setHeadIcon();
			break;
		case R.id.btn_graneral_qrcode:
			go2QRCode();
			break;
		case R.id.ll_name:
			setName();
			break;
		case R.id.ll_sex:
			setSex();
			break;
		case R.id.ll_birthday:
			setBirthday();
			break;
		case R.id.ll_height:
			setHeight();
			break;
		case R.id.ll_weight:
			setWeight();
			break;
		case R.id.ll_watch_phone:
			setWatchPhone();
			break;
		case R.id.ll_user_phone:
			setUserPhone();
			break;
		case R.id.ll_relation:
			setRelation();
			break;
		}
	}

	private void setRelation() {
		showRelationChooseDialog(tvRelation);
	}

	private void setUserPhone() {
		showEditDialog(getString(R.string.text_user_phone), tvUserPhone.getText().toString(), InputType.TYPE_CLASS_PHONE, tvUserPhone);
	}

	private void setWatchPhone() {
		showEditDialog(getString(R.string.text_watch_phone), tvWatchPhone.getText().toString(), InputType.TYPE_CLASS_PHONE, tvWatchPhone);
	}

	private void setWeight() {
		showEditDialog(getString(R.string.text_weight), tvWeight.getText().toString(), InputType.TYPE_CLASS_NUMBER, tvWeight);
	}

	private void setHeight() {
		showEditDialog(getString(R.string.text_height), tvHeight.getText().toString(), InputType.TYPE_CLASS_NUMBER, tvHeight);
	}

	/**
	 * With no parseable date the picker opens on the defaults, with month 6 meaning July because
	 * the picker counts months from 0.
	 */
	private void setBirthday() {

		int year = 2015;// 初始值
		int monthOfYear = 6;// 初始值
		int dayOfMonth = 26;// 初始值
		// 转换
		if (!TextUtils.isEmpty(tvBirthday.getText().toString()) && tvBirthday.getText().toString().contains("-")) {
			// Reads the "2001-1-1" form that getFormatBirth produces: year 2001, month 1 - 1 = 0,
			// day 1.
			String[] arr = tvBirthday.getText().toString().split("-");
			year = Integer.parseInt(arr[0]);
			monthOfYear = Integer.parseInt(arr[1]) - 1;
			dayOfMonth = Integer.parseInt(arr[2]);
		}

		DatePickerDialog dialog = new DatePickerDialog(DataEditAct.this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				String month = null;
				// Pads to two digits: monthOfYear 6 gives "07", and 11 gives "12".
				if (monthOfYear + 1 >= 10) {
					month = String.valueOf(monthOfYear + 1);
				} else {
					month = "0" + String.valueOf(monthOfYear + 1);
				}

				String day = null;
				if (dayOfMonth >= 10) {
					day = String.valueOf(dayOfMonth);
				} else {
					day = "0" + String.valueOf(dayOfMonth);
				}

				// For 2001, month 0 and day 1 this stores "20010101000000", which displays as
				// "2001-1-1".
				child.setBirthDay(String.format("%s%s%s%s", year, month, day, "000000"));
				tvBirthday.setText(getFormatBirth(child.getBirthDay()));
			}
		}, year, monthOfYear, dayOfMonth);
		dialog.show();
	}

	private void setSex() {
		showSexChooseDialog(tvSex);
	}

	private void setName() {
		showEditDialog(getString(R.string.text_name), tvName.getText().toString(), InputType.TYPE_CLASS_TEXT, tvName);
	}

	private void go2QRCode() {
		// QRCodeAct receives the child as currently edited, including unsaved changes.
		Intent intent = new Intent(this, QRCodeAct.class);
		intent.putExtra("child", child);
		startActivity(intent);
	}

	/**
	 * 设置头像
	 */
	private void setHeadIcon() {
		// Offers the gallery or the camera; both lead to startPhotoZoom through onActivityResult.
		editDialog = new EditDialog(this);
		editDialog.createSetPhotoDialog(new EditDialog.OnSetPhotoListener() {

			@Override
			public void onSetPhoto(int what) {
				if (what == EditDialog.FROM_LOCAL) {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, PHOTO_REQUEST_GALLERY);// 采用ForResult打开
				} else if (what == EditDialog.FROM_PHOTO) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 指定拍照输出文件
					intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(DataEditAct.this, getPackageName() + ".fileprovider", tempFile));
					startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);// 用户点击了从照相机获取
				}
			}
		});
		editDialog.show();
	}

	/**
	 * 选择关系
	 */
	private void showRelationChooseDialog(final TextView tvShow) {
		editDialog = new EditDialog(this);
		editDialog.createListDialog(getResources().getStringArray(R.array.relation), new EditDialog.MyItemClickListener() {

			@Override
			public void onItemClick(int which) {
				// The chosen index serves as both relationship and picture index, so it follows
				// the order of R.array.relation.
				child.setRelationShip(which);
				child.setRelationShipPic(which);
				tvShow.setText(getRelation(child.getRelationShip()));
			}
		});
		editDialog.show();
	}

	/**
	 * 显示性别选择对话框
	 */
	private void showSexChooseDialog(final TextView tvShow) {
		editDialog = new EditDialog(this);
		editDialog.createListDialog(getResources().getStringArray(R.array.sex), new EditDialog.MyItemClickListener() {

			@Override
			public void onItemClick(int which) {
				// Index 0 of R.array.sex is stored as gender 0, which displays as boy.
				child.setGender(which);
				tvShow.setText(child.getGender() == 0 ? getString(R.string.text_boy) : getString(R.string.text_girl));
			}
		});
		editDialog.show();
	}

	/**
	 * 显示修改信息对话框
	 * 
	 * @param title
	 * @param content
	 */
	private void showEditDialog(final String title, final String content, final int inputType, final TextView tvShow) {
		editDialog = new EditDialog(this);
		editDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Asks for the soft keyboard once the dialog is visible.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editDialog.getEditText(), InputMethodManager.SHOW_IMPLICIT);
			}
		});
		editDialog.createEditDialog(title, content, inputType, new EditDialog.OnOKClickListener() {

			@Override
			public void okClick(String content) {
				tvShow.setText(content);
			}

			@Override
			public void cancelClick() {
			}
		});
		editDialog.show();
	}

	private String getRelation(int relation) {
		String[] relationshipList = getResources().getStringArray(R.array.relation);
		// An out-of-range relationship value, such as -1, shows an empty label.
		return relation >= 0 && relation < relationshipList.length ? relationshipList[relation] : "";
	}
}
