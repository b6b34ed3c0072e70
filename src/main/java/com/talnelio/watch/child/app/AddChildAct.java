/*
 * Lets the user fill in a new child's profile, ask for a verification code for a watch IMEI, and
 * register the child with the server, with an optional cropped head picture. Row clicks open edit,
 * list or date dialogs. Name, height, weight, phones and IMEI stay in their TextViews until
 * check() copies them into the shared child, while sex, birthday and relation are written to child
 * at once. Saving sends a create packet. The EventBus reply stores the child locally and, if a
 * bitmap was picked, sends the head upload, whose outcome comes back as a broadcast. A head
 * picture comes from the gallery or the camera, then passes through a crop activity via
 * onActivityResult.
 */
package com.talnelio.watch.child.app;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnelio.watch.child.R;
import com.talnelio.watch.child.dbs.ChildDAOImpl;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.ReturnCreateChild;
import com.talnelio.watch.child.entity.ReturnGetTVC;
import com.talnelio.watch.child.ui.CircleImageDrawable;
import com.talnelio.watch.child.ui.EditDialog;
import com.talnelio.watch.child.ui.EditTextCleanable;
import com.talnelio.watch.child.ui.TitleBar;
import com.talnelio.watch.child.utils.FileUtil;
import com.talnelio.watch.child.utils.Log;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.SocketUtil;
import com.talnelio.watch.child.utils.Util;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

/**
 * 添加小孩
 */
public class AddChildAct extends BaseAct implements View.OnClickListener {
	private TitleBar titleBar;
	private EditTextCleanable etCode;
	private Button btCode;
	private ImageView ivHead;
	private TextView tvName;
	private TextView tvSex;
	private TextView tvBirthday;
	private TextView tvHeight;
	private TextView tvWeight;
	private TextView tvWatchPhone;
	private TextView tvUserPhone;
	private TextView tvImei;
	private TextView tvRelation;
	private EditDialog editDialog;
	/**
	 * Started by the confirm dialog in getCode; it disables the code button until it finishes.
	 */
	private MyCountDownTimer myCountDownTimer;
	/**
	 * Crop output file; startPhotoZoom sets it each time, and sendPic2Next sets it only if it is
	 * still null.
	 */
	private File outFile;
	/**
	 * The file the camera writes to; its FileProvider URI is built both in setHeadIcon and in
	 * onActivityResult.
	 */
	private File tempFile;
	/**
	 * Cropped head picture, null until a crop returns one; updateHead uploads it only when it is
	 * non-null.
	 */
	private Bitmap bitmap;
	/**
	 * Profile being built. On a successful create reply it is replaced by the server's child,
	 * which the receiver and updateHead then use.
	 */
	private Child child;

	/**
	 * Handles the outcome of the head upload sent by updateHead. Both branches close the progress
	 * dialog that has stayed open since check().
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.talnelio.child.watch.ACTION_CREATE_WEARER_AVATAR_FAILED")) {
				dismiss();
				showTip(intent.getStringExtra("msg"));
			} else if (action.equals("com.talnelio.child.watch.ACTION_CREATE_WEARER_AVATAR_SUCCESS")) {
				dismiss();
				long avatarID = intent.getLongExtra("long", 0);
				// A missing extra yields the default 0, so the avatar id and bitmap are only saved
				// locally for a non-zero id; the screen still goes home either way.
				if (avatarID != 0) {
					child.setAvatarPicID(avatarID);
					new Thread(new CreateAvatarThread(child, bitmap)).start();
				}
				go2Home();
			}
		}
	};

	/**
	 * 拍照
	 */
	protected static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	/**
	 * 相册
	 */
	protected static final int PHOTO_REQUEST_GALLERY = 0;
	/**
	 * 剪切图片
	 */
	private static final int PHOTO_REQUEST_CUT = 2;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_child);
		EventBus.getDefault().register(this);
		register();
		initViews();
		initTitleBar();
		ivHead.setImageDrawable(new CircleImageDrawable(
				BitmapFactory.decodeResource(getResources(), R.drawable.share_male)));
		// The extra 100 ms makes the first tick, which fires at start with about 30100 ms left,
		// show 30 after integer division by 1000 rather than 29.
		myCountDownTimer = new MyCountDownTimer(30100, 1000);
		tempFile = new File(Environment.getExternalStorageDirectory(), "IMG.jpg");
	}

	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Pairs with register() in onCreate.
		unregisterReceiver(receiver);
	}

	public void onEventMainThread(ReturnCreateChild mReturn) {
		// Status "0" means success; any other status closes the progress dialog and shows the
		// server message, leaving the form open for another try.
		if (!mReturn.getBody().getStatus().equals("0")) {
			dismiss();
			showTip(mReturn.getBody().getMsg());
		} else {
			showTip(getString(R.string.text_add_success));
			// The child built from the server reply carries the childrenID; it replaces the typed
			// values in the field below, so the head upload need not wait for the database write.
			Child child = mReturn.getBody().getChildren();
			// Asks for these named parameters for the new child's IMEI right after creation.
			NetWork.newInstance().send(
					NetWork.getQueryParameterPacket(child.getImei(), "locMode", "locPeriod", "cillSwitch",
							"sleepPeriod", "cillLevel", "beltSwitch", "locSwitch"));
			child.settLoginID(Util.getPhone(this));
			this.child = child;
			// The database write runs off the main thread and does not block the head upload that
			// follows.
			new Thread(new CreateChildThread(child)).start();
			// Either finishes the flow here or keeps the progress dialog open until the upload
			// broadcast arrives.
			updateHead();
		}
	}

	/**
	 * Reply to the code request sent from getCode; it only shows a tip.
	 */
	public void onEventMainThread(ReturnGetTVC mReturn) {
		if (!mReturn.getBody().getStatus().equals("0")) {
			showTip(mReturn.getBody().getMsg());
		} else {
			showTip(getString(R.string.text_code_has_sended));
		}
	}

	private void initViews() {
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
		etCode = (EditTextCleanable) findViewById(R.id.et_code);
		btCode = (Button) findViewById(R.id.bt_code);
		btCode.setOnClickListener(this);
		ivHead.setOnClickListener(this);
		findViewById(R.id.ll_name).setOnClickListener(this);
		findViewById(R.id.ll_sex).setOnClickListener(this);
		findViewById(R.id.ll_birthday).setOnClickListener(this);
		findViewById(R.id.ll_height).setOnClickListener(this);
		findViewById(R.id.ll_weight).setOnClickListener(this);
		findViewById(R.id.ll_watch_phone).setOnClickListener(this);
		findViewById(R.id.ll_user_phone).setOnClickListener(this);
		findViewById(R.id.ll_imei).setOnClickListener(this);
		findViewById(R.id.ll_relation).setOnClickListener(this);
		// A fresh Child backs the form; rows other than name show whatever defaults Child has.
		child = new Child();
		child.setChildrenName(getString(R.string.text_child));
		tvName.setText(child.getChildrenName());
		// Gender 0 shows boy, and any other value shows girl.
		tvSex.setText(child.getGender() == 0 ? getString(R.string.text_boy) : getString(R.string.text_girl));
		tvBirthday.setText(getFormatBirth(child.getBirthDay()));
		tvHeight.setText(child.getHeight() + "");
		tvWeight.setText(child.getWeight() + "");
		tvWatchPhone.setText(child.getMobile());
		tvUserPhone.setText(child.getDialbackMobile());
		tvImei.setText(child.getImei());
		tvRelation.setText(getRelation(child.getRelationShip()));
	}

	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setTitleAndListener(getString(R.string.item_add_child),
				getString(R.string.text_save), new TitleBar.OnTitleBarClickListener() {
					public void onClick(boolean isBack) {
						if (isBack) {
							back();
						} else {
							check();
						}
					}
				});
	}

	/**
	 * Runs when the title bar's right button is pressed; the back button calls back() instead.
	 */
	protected void check() {
		if (!SocketUtil.getNetWorkInfo(this)) {
			showTip(getString(R.string.text_net_err));
		} else {
			child.setChildrenName(tvName.getText().toString());
			// These values come from number-only edit dialogs, and parseInt expects plain digits; a
			// cleared field gives 0, which Child reads as its default.
			child.setHeight(TextUtils.isEmpty(tvHeight.getText()) ? 0 : Integer.parseInt(tvHeight.getText().toString()));
			child.setWeight(TextUtils.isEmpty(tvWeight.getText()) ? 0 : Integer.parseInt(tvWeight.getText().toString()));
			child.setMobile(tvWatchPhone.getText().toString());
			child.setDialbackMobile(tvUserPhone.getText().toString());
			child.setImei(tvImei.getText().toString());
			String code = etCode.getText().toString();
			// The IMEI must be exactly 15 characters and the code exactly 4. The IMEI is checked
			// first, so only the first failing rule shows a tip.
			if (TextUtils.isEmpty(child.getImei()) || child.getImei().length() != 15) {
				showTip(getString(R.string.notice_input_15_imei));
			} else if (TextUtils.isEmpty(code) || code.length() != 4) {
				showTip(getString(R.string.notice_input_4_code));
			} else {
				// The progress dialog stays up until the create reply fails, or updateHead or the
				// upload broadcast dismisses it.
				showProgress(getString(R.string.text_adding_child));
				sendPacket(NetWork.getCreateChildByHandPacket(code, child));
			}
		}
	}

	/**
	 * Splits the first 8 characters 4/2/2 with dashes and drops the rest; any value that is not 14
	 * characters, including null or empty, is returned unchanged.
	 */
	private String getFormatBirth(String birth) {
		if (!TextUtils.isEmpty(birth) && birth.length() == 14) {
			return String.format("%s-%s-%s", birth.substring(0, 4), birth.substring(4, 6),
					birth.substring(6, 8));
		} else {
			return birth;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTO_REQUEST_GALLERY:
			// A cancelled pick returns no data, so nothing happens and the current head stays.
			if (data != null && data.getData() != null) {
				Log.i("tag", data.getData().toString());
				startPhotoZoom(data.getData());
			}
			break;
		case PHOTO_REQUEST_TAKEPHOTO:
			// The camera result carries no image. The photo is read back from tempFile, which was
			// passed as EXTRA_OUTPUT in setHeadIcon; a cancelled camera wrote none.
			if (resultCode == RESULT_OK) {
				startPhotoZoom(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempFile));
				Log.d("zdk", "PHOTO_REQUEST_TAKEPHOTO uri=" + Uri.fromFile(tempFile));
			}
			break;
		case PHOTO_REQUEST_CUT:
			// Cancelling the crop gives null data, so the bitmap stays as it was.
			if (data != null) {
				sendPic2Next(data);
			}
			break;
		}
	}

	/**
	 * 获取裁剪后的图片数据并显示
	 * 
	 * @param data
	 */
	private void sendPic2Next(Intent data) {
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			// A missing "data" bitmap puts back the default image on screen but leaves the bitmap
			// field unchanged.
			if (photo == null) {
				ivHead.setImageResource(R.drawable.share_male);
				return;
			}
			bitmap = photo;
			ivHead.setImageDrawable(new CircleImageDrawable(photo));
			if (outFile == null) {
				Log.i("tag", "outFile==null");
				outFile = new File(Environment.getExternalStorageDirectory(), "/yu.jpg");
			}
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 *            裁剪
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Lets the crop activity read the FileProvider URI produced for the camera photo.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		outFile = new File(Environment.getExternalStorageDirectory(), "/yu.jpg");
		intent.putExtra("output", Uri.fromFile(outFile));
		Log.i("tag", "outPut字段：output,MediaStore.ACTION_IMAGE_CAPTURE=android.media.action.IMAGE_CAPTURE");
		// With return-data the crop activity puts the bitmap in the "data" extra, which
		// sendPic2Next reads.
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * finish() removes this screen so back from HomeAct does not return to the form.
	 */
	private void go2Home() {
		Intent intent = new Intent(this, HomeAct.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_left_int, R.anim.push_right_out);
	}

	private void register() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.talnelio.child.watch.ACTION_CREATE_WEARER_AVATAR_FAILED");
		intentFilter.addAction("com.talnelio.child.watch.ACTION_CREATE_WEARER_AVATAR_SUCCESS");
		// On TIRAMISU and later the receiver is registered as not exported; older releases use the
		// two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
	}

	private void showRelationChooseDialog(final TextView tvRelation) {
		editDialog = new EditDialog(this);
		editDialog.createListDialog(getResources().getStringArray(R.array.relation),
				new EditDialog.MyItemClickListener() {
					public void onItemClick(int position) {
						// The chosen list index is stored as both the relationship and its picture
						// index.
						child.setRelationShip(position);
						child.setRelationShipPic(position);
						AddChildAct.this.tvRelation.setText(getRelation(child.getRelationShip()));
					}
				});
		editDialog.show();
	}

	/**
	 * With a picture, the upload is keyed by the server-assigned childrenID and finishes in the
	 * receiver; without one, the child is made current and the screen leaves at once.
	 */
	private void updateHead() {
		if (bitmap != null) {
			sendPacket(NetWork.getUpdateHeadPacket(child.getChildrenID(),
					FileUtil.Bitmap2Bytes(bitmap)));
		} else {
			dismiss();
			Util.setCurrentChild(child);
			go2Home();
		}
	}

	/**
	 * List position 0 maps to boy; any other position shows girl.
	 */
	private void showSexChooseDialog(final TextView tvSex) {
		editDialog = new EditDialog(this);
		editDialog.createListDialog(getResources().getStringArray(R.array.sex),
				new EditDialog.MyItemClickListener() {
					public void onItemClick(int position) {
						child.setGender(position);
						tvSex.setText(child.getGender() == 0 ? getString(R.string.text_boy)
								: getString(R.string.text_girl));
					}
				});
		editDialog.show();
	}

	private void showEditDialog(String title, String text, int inputType, final TextView textView) {
		editDialog = new EditDialog(this);
		editDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialog) {
				// Brings up the soft keyboard as soon as the dialog appears, so the user can type
				// at once.
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(editDialog.getEditText(), InputMethodManager.SHOW_IMPLICIT);
			}
		});
		editDialog.createEditDialog(title, text, inputType, new EditDialog.OnOKClickListener() {
			public void okClick(String text) {
				// Only the TextView changes here; check() copies the value into child later.
				textView.setText(text);
			}

			public void cancelClick() {
			}
		});
		editDialog.show();
	}

	private String getRelation(int relationShip) {
		String[] relations = getResources().getStringArray(R.array.relation);
		// An out-of-range index, such as a negative value, yields an empty string instead of
		// throwing.
		return relationShip >= 0 && relationShip < relations.length ? relations[relationShip] : "";
	}

	/**
	 * Sends each row or button to its editor by view id; unknown ids are ignored.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_code) {
			getCode();
		} else if (id == R.id.iv_head) {
			setHeadIcon();
		} else if (id == R.id.ll_name) {
			setName();
		} else if (id == R.id.ll_sex) {
			setSex();
		} else if (id == R.id.ll_birthday) {
			setBirthday();
		} else if (id == R.id.ll_height) {
			setHeight();
		} else if (id == R.id.ll_weight) {
			setWeight();
		} else if (id == R.id.ll_watch_phone) {
			setWatchPhone();
		} else if (id == R.id.ll_user_phone) {
			setUserPhone();
		} else if (id == R.id.ll_imei) {
			setImei();
		} else if (id == R.id.ll_relation) {
			setRelation();
		}
	}

	private void setRelation() {
		showRelationChooseDialog(tvRelation);
	}

	private void setImei() {
		showEditDialog(getString(R.string.text_imei), tvImei.getText().toString(), InputType.TYPE_CLASS_NUMBER, tvImei);
	}

	private void setUserPhone() {
		showEditDialog(getString(R.string.text_user_phone), tvUserPhone.getText().toString(),
				InputType.TYPE_CLASS_PHONE, tvUserPhone);
	}

	private void setWatchPhone() {
		showEditDialog(getString(R.string.text_watch_phone), tvWatchPhone.getText().toString(),
				InputType.TYPE_CLASS_PHONE, tvWatchPhone);
	}

	private void setWeight() {
		showEditDialog(getString(R.string.text_weight), tvWeight.getText().toString(), InputType.TYPE_CLASS_NUMBER, tvWeight);
	}

	private void setHeight() {
		showEditDialog(getString(R.string.text_height), tvHeight.getText().toString(), InputType.TYPE_CLASS_NUMBER, tvHeight);
	}
	
	private void setBirthday() {
		// These fixed defaults seed the picker when the birthday text is empty or has no dash.
		int year = 2015;
		int monthOfYear = 6;
		int dayOfMonth = 26;
		if (!TextUtils.isEmpty(tvBirthday.getText().toString()) && tvBirthday.getText().toString().contains("-")) {
			String[] arr = tvBirthday.getText().toString().split("-");
			year = Integer.parseInt(arr[0]);
			// DatePickerDialog months are zero-based, so a displayed month of 03 becomes index 2.
			monthOfYear = Integer.parseInt(arr[1]) - 1;
			dayOfMonth = Integer.parseInt(arr[2]);
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// Builds an 8-digit date plus six zeros, which is the 14-character form
				// getFormatBirth expects. For example, month index 2 and day 9 become 03 and 09,
				// giving a string ending in 0309000000.
				child.setBirthDay(String.format("%s%s%s000000",
						year,(month + 1 >= 10 ? month + 1 : "0" + (month + 1)),(day >= 10 ? day : "0" + day)));
				tvBirthday.setText(getFormatBirth(child.getBirthDay()));
				Log.d("tag", "birdth:"+child.getBirthDay());
			}
		} , year, monthOfYear, dayOfMonth).show();
	}

	private void setSex() {
		showSexChooseDialog(tvSex);
	}

	private void setName() {
		showEditDialog(getString(R.string.text_name), tvName.getText().toString(), InputType.TYPE_CLASS_TEXT, tvName);
	}

	private void setHeadIcon() {
		editDialog = new EditDialog(this);
		editDialog.createSetPhotoDialog(new EditDialog.OnSetPhotoListener() {
			public void onSetPhoto(int flag) {
				// 0: 相册, 1: 拍照
				if (flag == EditDialog.FROM_LOCAL) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				} else if (flag == EditDialog.FROM_PHOTO) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes into tempFile through a FileProvider URI; the result is
					// read back in onActivityResult.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(AddChildAct.this, getPackageName() + ".fileprovider", tempFile));
					startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
				}
			}
		});
		editDialog.show();
	}

	private void getCode() {
		if (!SocketUtil.getNetWorkInfo(this)) {
			showTip(getString(R.string.text_net_err));
		} else {
			// Here the IMEI is trimmed before the 15-character check; check() tests the untrimmed
			// text.
			final String imei = tvImei.getText().toString().trim();
			if (TextUtils.isEmpty(imei) || imei.length() != 15) {
				showTip(getString(R.string.notice_input_15_imei));
			} else {
				editDialog = new EditDialog(this);
				editDialog.createShowDialog(getString(R.string.notify_warning),
						getString(R.string.notice_send_code_info), new EditDialog.OnOKClickListener() {
							public void okClick(String text) {
								// The packet is sent and the countdown started only after the user
								// confirms the warning dialog.
								sendPacket(NetWork.getGetCodePacket(imei));
								myCountDownTimer.start();
							}

							public void cancelClick() {
							}
						}).show();
			}
		}
	}

	/**
	 * 获取验证码倒数定时器
	 * 
	 */
	class MyCountDownTimer extends CountDownTimer {

		/**
		 * Kept so onTick can turn the remaining milliseconds into whole ticks.
		 */
		private long countDownInterval;

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.countDownInterval = countDownInterval;
		}

		public void onTick(long millisUntilFinished) {
			// Shows the remaining whole seconds, for example 12900 ms / 1000 = 12, and keeps the
			// button disabled.
			btCode.setText(String.format(getString(R.string.text_reget_code), millisUntilFinished / countDownInterval));
			btCode.setEnabled(false);
		}

		public void onFinish() {
			btCode.setText(getString(R.string.text_get_code));
			btCode.setEnabled(true);
		}

	}// ~end of MyCountDownTimer

	/**
	 * 添加小孩后，新线程保存小孩信息
	 * 
	 */
	private class CreateChildThread implements Runnable {
		private Child child;

		public CreateChildThread(Child child) {
			this.child = child;
		}

		public void run() {
			// Stores the server's child and refreshes the in-memory list, so later screens see the
			// new entry.
			new ChildDAOImpl(AddChildAct.this).updateOrInsert(child);
			Util.refreshChildren(AddChildAct.this);
		}
	}

	/**
	 * 收到上传头像成功后，线程保存头像
	 * 
	 */
	private class CreateAvatarThread implements Runnable {
		private Child child;
		private Bitmap bitmap;

		public CreateAvatarThread(Child child, Bitmap bitmap) {
			this.child = child;
			this.bitmap = bitmap;
		}

		public void run() {
			// Saves the avatar id set by the receiver; the row comes from CreateChildThread, which
			// was started earlier.
			new ChildDAOImpl(AddChildAct.this).updateChild(child);
			Util.refreshChildren(AddChildAct.this);
			try {
				FileUtil.saveFile(bitmap, FileUtil.getHeadFolder(AddChildAct.this),
						FileUtil.getHeadFileName(child.getAvatarPicID()));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Caches the bitmap under the child's id as a string, so a head can be shown without
			// reading the file.
			Util.bitmapsMap.put(Long.toString(child.getChildrenID()), bitmap);
		}
	}

}// ~end of AddChildAct
