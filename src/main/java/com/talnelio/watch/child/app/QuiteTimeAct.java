/*
 * Edits up to four quiet-time slots for the current child. Slots are read from the local
 * QuietTimeDAOImpl store and shown as inflated rows kept in linList. A query packet is sent at
 * start, and its ReturnQueryMR reply rewrites the store and rebuilds the rows. Saving turns each
 * row's start, end and switch into a QuietTime, confirms the list in a dialog, and sends a set
 * packet; the ReturnSetMR reply closes the screen on success. Delete mode swaps each row's switch
 * for a remove button and disables save and add.
 */
package com.talnelio.watch.child.app;

import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talnelio.watch.child.R;
import com.talnelio.watch.child.dbs.QuietTimeDAOImpl;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.QuietTime;
import com.talnelio.watch.child.entity.ReturnQueryMR;
import com.talnelio.watch.child.entity.ReturnSetMR;
import com.talnelio.watch.child.ui.EditDialog;
import com.talnelio.watch.child.ui.SlipButton;
import com.talnelio.watch.child.ui.TitleBar;
import com.talnelio.watch.child.utils.DateUtil;
import com.talnelio.watch.child.utils.Log;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuiteTimeAct extends BaseAct implements View.OnClickListener {

	private ImageButton ibBtnJia;
	private LinearLayout lineRoot;
	private TitleBar titleBar;
	private TextView tvNotice;
	private Button btnDelete;
	private EditDialog editDialog;
	/**
	 * While true, refresh leaves the rows alone, new rows open with delete-mode controls, and save
	 * and add stay disabled.
	 */
	private boolean isDelState = false;
	/**
	 * A row's position in this list is both its label index and the slot index sent to the server,
	 * so removals renumber later rows.
	 */
	private List<LinearLayout> linList = new ArrayList<LinearLayout>();
	private String[] quietTimeArray;
	Map<SlipButton, Boolean> listSlideBtnCheck = new HashMap<SlipButton, Boolean>();
	private Child child;
	private List<QuietTime> quietTimes;

	/**
	 * Dismisses the progress shown when the user confirmed the save dialog.
	 */
	public void onEventMainThread(ReturnSetMR mReturn) {
		dismiss();
		if (!mReturn.getBody().getStatus().equals("0")) {
			showTip(mReturn.getBody().getMsg());
		} else {
			showTip(getString(R.string.text_set_success));
			back();
		}
	}

	public void onEventMainThread(ReturnQueryMR mReturn) {
		if (!mReturn.getBody().getStatus().equals("0")) {
			showTip(mReturn.getBody().getMsg());
		} else {
			QuietTimeDAOImpl dbs = new QuietTimeDAOImpl(this);
			// The store is updated under the reply's IMEI, but refresh reads it back with the
			// current child's IMEI.
			dbs.updateOrInsert(mReturn.getBody().getImei(), mReturn.getBody().getMrs());
			refresh();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_quite_time);
		EventBus.getDefault().register(this);
		init();
	}

	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void addItemQuiet() {
		QuietTime qtime = new QuietTime();
		addItemQuite(lineRoot, qtime);
	}

	/**
	 * @Description:刷新数据
	 */
	protected void refresh() {
		Log.d("tag","查询到历史数据，刷新");
		QuietTimeDAOImpl dbs = new QuietTimeDAOImpl(this);
		quietTimes = dbs.getQuietTimes(child.getImei());
		// Rows are not rebuilt in delete mode, so pending removals are not overwritten by stored
		// data.
		if (!isDelState) {
			lineRoot.removeAllViews();
			linList.clear();
			// 清理掉空数据
			if (quietTimes.size() == 1) {
				QuietTime quiet = quietTimes.get(0);
				if (quiet.getEnd().equals("0000") && quiet.getStart().equals("0000")) {
					quietTimes.remove(0);
				}
			}

			for (QuietTime qTime : quietTimes) {
				addItemQuite(lineRoot, qTime);
			}
		}
	}

	/**
	 * @Description: 删除item
	 */
	private void delete() {
		// With no rows, the first tap only shows a tip and does not enter delete mode.
		if (linList.size() == 0 && !isDelState) {
			showTip(getString(R.string.text_set_no_quiet_time));
			return;
		}
		isDelState = !isDelState;
		if (isDelState) {
			btnDelete.setText(getString(R.string.text_finish));
			setJiaBtnNoCanState();
			setSureBtnNoCanState();
		} else {
			btnDelete.setText(getString(R.string.text_delete));
			setSureBtnCanState();
			// On leaving delete mode, four rows keep add disabled because addItemQuite accepts no
			// more.
			if (linList.size() >= 4) {
				setJiaBtnNoCanState();
			} else {
				setSureBtnCanState();
				setJiaBtnCanState();
			}
		}
		for (int i = 0; i < linList.size(); i++) {
			linList.get(i).findViewById(R.id.slipButton).setVisibility(isDelState ? View.GONE : View.VISIBLE);
			linList.get(i).findViewById(R.id.ib_set_quite_time_jian_1).setVisibility(isDelState ? View.VISIBLE : View.GONE);
		}
	}

	private void init() {
		initViews();
		initData();
	}

	private void initViews() {
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		tvNotice = (TextView) findViewById(R.id.tv_set_quiet_time1_notice);
		ibBtnJia = (ImageButton) findViewById(R.id.ib_set_quiet_time_jia);
		lineRoot = (LinearLayout) findViewById(R.id.sqt_lin_root);
		btnDelete = (Button) findViewById(R.id.sqt_can);
		ibBtnJia.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		titleBar.setTitleAndListener(getString(R.string.text_quiet_times), getString(R.string.text_save), new TitleBar.OnTitleBarClickListener() {

			@Override
			public void onClick(boolean isBack) {
				if (isBack) {
					QuiteTimeAct.this.back();
				} else {
					sendMessage();
				}
			}
		});
	}

	private void initData() {
		child = Util.getCurrentChild(this);
		quietTimeArray = getResources().getStringArray(R.array.quite_time);
		sendPacket(NetWork.getQueryQuietTimePacket(child.getImei()));
		refresh();
	}

	private void sendMessage() {
		StringBuffer sb;
		List<QuietTime> quietTimes = new ArrayList<QuietTime>();
		// With no rows, a single all-zero QuietTime is sent, which refresh later treats as an
		// empty list.
		if (linList.size() == 0) {
			quietTimes.add(new QuietTime(0, 0, "0000", "0000"));
			showContentDialog(quietTimes, "清空静音时段？");
		} else {
			boolean hasOne = false;
			sb = new StringBuffer();
			if (makeUpContent(quietTimes, hasOne, sb)) {
				showContentDialog(quietTimes, sb.toString());
			} else {
				quietTimes.add(new QuietTime(0, 0, "0000", "0000"));
				showContentDialog(quietTimes, "清空静音时段？");
			}
		}
	}

	/**
	 * hasOne is passed by value, so the result reaches the caller only through the return value.
	 * For each row, "08:30" is stored as "0830", the switch maps to enabled 1 or 0, and one
	 * summary line per row is appended to sb.
	 */
	private boolean makeUpContent(List<QuietTime> quietTimes, boolean hasOne, StringBuffer sb) {
		for (LinearLayout layout : linList) {
			String muteBgStr = ((Button) layout.findViewById(R.id.sqt_one_start)).getText().toString().trim();
			String muteEdStr = ((Button) layout.findViewById(R.id.sqt_one_end)).getText().toString().trim();
			SlipButton slipButton = (SlipButton) layout.findViewById(R.id.slipButton);
			boolean check = checkTimes(muteBgStr, muteEdStr);
			if (check) {
				hasOne = true;
				int index = linList.indexOf(layout);
				String muteBg = muteBgStr.replace(":", "");
				String muteEd = muteEdStr.replace(":", "");
				int enabled = slipButton.isChecked() ? 1 : 0;
				quietTimes.add(new QuietTime(index, enabled, muteBg, muteEd));
				sb.append(getQuietTimeText(linList.indexOf(layout)) + (muteBgStr) + "-" + muteEdStr + (slipButton.isChecked() ? getString(R.string.text_open) : getString(R.string.text_close)) + "\n");
			} else {
				sb.append(getQuietTimeText(linList.indexOf(layout)) + (muteBgStr) + "-" + muteEdStr + getString(R.string.text_vain) + "\n");
			}
		}
		return hasOne;
	}

	/**
	 * The packet is sent only from the OK callback; cancelling discards the list.
	 */
	private void showContentDialog(final List<QuietTime> quietTimes, String content) {
		editDialog = new EditDialog(this);
		editDialog.createShowDialog(getString(R.string.text_set_quiet_times), content, new EditDialog.OnOKClickListener() {
			@Override
			public void okClick(String text) {// 修改设定好的时间
				showProgress(getString(R.string.text_setting_quiet_time));
				sendPacket(NetWork.getSetQuietTimePacket(child.getImei(), quietTimes));
			}

			@Override
			public void cancelClick() {

			}
		});
		editDialog.show();
	}

	// 获取名字

	private String getQuietTimeText(int index) {
		String[] array = getResources().getStringArray(R.array.quite_time);
		return array[index];

	}

	/**
	 * 判断时间段的合理性
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	private boolean checkTimes(String start, String end) {
		return true;
	}

	/**
	 * The cap is checked before adding, so sizes 0 to 3 accept a row, at most four rows exist, and
	 * a fifth call does nothing. The new row's label uses its position, size − 1.
	 */
	private void addItemQuite(LinearLayout root, QuietTime qTime) {
		if (linList.size() <= 3) {
			final LinearLayout lin = (LinearLayout) getLayoutInflater().inflate(R.layout.set_quiet_time_item, null);
			linList.add(lin);
			root.addView(lin);
			((TextView) lin.findViewById(R.id.tv_set_quiet_time_1)).setText(this.getQuietTimeText(linList.size() - 1));
			final Button btStart = (Button) lin.findViewById(R.id.sqt_one_start);
			btStart.setOnClickListener(this);
			btStart.setTextColor(Color.BLACK);
			final Button btEnd = (Button) lin.findViewById(R.id.sqt_one_end);
			btEnd.setOnClickListener(this);
			btEnd.setTextColor(Color.BLACK);
			final ImageButton jian = (ImageButton) lin.findViewById(R.id.ib_set_quite_time_jian_1);
			final SlipButton sb = (SlipButton) lin.findViewById(R.id.slipButton);
			sb.setChecked(false);
			sb.setChecked(qTime.getEnabled() != 0);
			btStart.setEnabled(true);
			btEnd.setEnabled(true);
			listSlideBtnCheck.put(sb, true);

			btStart.setText(getFormatTime(qTime.getStart()));
			btEnd.setText(getFormatTime(qTime.getEnd()));
			jian.setTag(lin);// 记录ImageButton所在的布局。
			jian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After a removal, the remaining rows are relabelled by their new positions,
					// so labels stay contiguous from the first entry.
					linList.remove(lin);
					root.removeView(lin);
					for (int i = 0; i < linList.size(); i++) {
						LinearLayout l = linList.get(i);
						((TextView) l.findViewById(R.id.tv_set_quiet_time_1)).setText(quietTimeArray[i]);
					}

					tvNotice.setVisibility(linList.size() == 0 ? View.VISIBLE : View.GONE);

				}
			});

			sb.setOnChangedListener(new SlipButton.OnChangedListener() {
				@Override
				public void setPattView(boolean falg) {

				}

				@Override
				public void OnChanged(View view, boolean CheckState) {
					listSlideBtnCheck.put((SlipButton) view, CheckState);
					// When a switch is turned off, that row's time buttons are disabled; new rows
					// start with them enabled regardless of the switch.
					btStart.setEnabled(CheckState);
					btEnd.setEnabled(CheckState);
				}
			});
			tvNotice.setVisibility(linList.size() == 0 ? View.VISIBLE : View.GONE);
			// After an add, the else path with one to three rows enables save and add. The only
			// other size possible here is four, which disables add.
			if (isDelState) {
				setSureBtnNoCanState();
				setJiaBtnNoCanState();
			} else {
				if (linList.size() < 4 && linList.size() != 0) {
					setSureBtnCanState();
					setJiaBtnCanState();
				} else {
					setJiaBtnNoCanState();
				}
				jian.setVisibility(View.GONE);
				sb.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The stored "HHmm" form needs at least four characters, so "0830" becomes "08:30". Null or
	 * empty becomes "00:00".
	 */
	private String getFormatTime(String time) {
		return TextUtils.isEmpty(time) ? "00:00" : String.format("%s:%s", time.substring(0, 2), time.substring(2, 4));
	}

	private void setJiaBtnCanState() {
		ibBtnJia.setEnabled(true);
		ibBtnJia.setBackgroundResource(R.drawable.set_quit_time_img_btn_selector);

	}

	private void setJiaBtnNoCanState() {
		ibBtnJia.setEnabled(false);
		ibBtnJia.setBackgroundResource(R.drawable.set_quit_time_add_normal_enable);
	}

	private void setSureBtnCanState() {
		titleBar.setRightBtnVisible(View.VISIBLE);
	}

	private void setSureBtnNoCanState() {
		// INVISIBLE hides the save button but keeps its space in the title bar.
		titleBar.setRightBtnVisible(View.INVISIBLE);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.sqt_one_start:
		case R.id.sqt_one_end:
			// The button text is always written as "HH:mm" by getFormatTime or DateUtil, so
			// splitting on ":" yields hour and minute for the 24-hour picker's defaults.
			String[] array = ((Button) v).getText().toString().split(":");
			int hourDefault = Integer.parseInt(array[0]);
			int minDefault = Integer.parseInt(array[1]);
			new TimePickerDialog(QuiteTimeAct.this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					((Button) v).setText(DateUtil.getFormatTime(hourOfDay, minute));
				}
			}, hourDefault, minDefault, true).show();
			break;
		case R.id.ib_set_quiet_time_jia:
			addItemQuiet();
			break;
		case R.id.sqt_can:
			delete();
			break;
		default:
			break;
		}
	}
}
