/*
 * Shows and edits the watch settings stored per child, keyed by parameter name, and pushes each
 * change to the device over the network. Values are loaded from the local store into setsMap by
 * refresh(), which also fills in defaults for missing keys and updates every switch, label and
 * time button. A user edit changes the matching Set in the map, shows a progress dialog and sends
 * a set-parameter packet. The reply arrives as a ReturnSetTS event. On success the whole map is
 * saved and reloaded; on failure it is only reloaded, so the unsaved in-memory edit is discarded
 * and the widgets snap back.
 */
package com.talnelio.watch.child.fragment;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talnelio.watch.child.R;
import com.talnelio.watch.child.app.BleScanAct;
import com.talnelio.watch.child.app.QuiteTimeAct;
import com.talnelio.watch.child.app.SafeAreaAMapAct;
import com.talnelio.watch.child.app.SafeAreaGoogleAct;
import com.talnelio.watch.child.app.SetFamilyAct;
import com.talnelio.watch.child.dbs.SetDAOImpl;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.ReturnSetDT;
import com.talnelio.watch.child.entity.ReturnSetTS;
import com.talnelio.watch.child.entity.Set;
import com.talnelio.watch.child.ui.EditDialog;
import com.talnelio.watch.child.ui.ProgressDialog;
import com.talnelio.watch.child.ui.SlipButton;
import com.talnelio.watch.child.utils.DateUtil;
import com.talnelio.watch.child.utils.MyConstants;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.Util;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class SetFragment extends Fragment implements MyConstants, View.OnClickListener {

	private ProgressDialog progressDialog;
	private EditDialog editDialog;
	private Child child;
	/**
	 * Parameter name to Set for the current child. It is replaced wholesale on each refresh(), so
	 * the listeners always look entries up again instead of keeping references across refreshes.
	 */
	private Map<String, Set> setsMap = new HashMap<String, Set>();
	private Button btSleepStart, btSleepEnd;
	private SlipButton sbLocSwh, sbSleep, sbCill, sbBelt, sbFence, sbArrive, sbBle;
	private TextView tvLocMode, tvLocPeriod, tvCillLevel;
	/**
	 * One Toast reused for every tip, so a new message replaces the text of the one on screen
	 * instead of queueing behind it.
	 */
	private Toast mToast;
	
	/**
	 * Reply to the date-time sync sent by setDateTime(). A status of "0" means success; any other
	 * status shows the server's message. Nothing is stored, so no refresh is needed.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(ReturnSetDT mReturn) {
		dismiss();
		if (!mReturn.getBody().getStatus().equals("0")) {
			showTip(mReturn.getBody().getMsg());
		} else {
			showTip(getString(R.string.set_date_time_success));
		}
	}
	
	/**
	 * Reply to any set-parameter packet sent from this fragment. Status "0" persists setsMap;
	 * anything else reloads from the store, which undoes the edit that was sent.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(ReturnSetTS mReturn) {
		dismiss();
		if (!mReturn.getBody().getStatus().equals("0")) {
			showTip(mReturn.getBody().getMsg());
			setTCFailed();
		} else {
			showTip(getString(R.string.text_set_success));
			setTCSuccess();
		}
	}
	
	/**
	 * The child has to be resolved here, before onCreateView runs init() and refresh(), because
	 * refresh() reads child.getImei(). The EventBus and broadcast registrations made here are
	 * undone in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		register();
		child = Util.getCurrentChild(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, null);
		
		tvLocMode = (TextView) view.findViewById(R.id.id_loc_mode_hint);
		tvLocPeriod = (TextView) view.findViewById(R.id.id_loc_interval_hint);
		tvCillLevel = (TextView) view.findViewById(R.id.id_cill_level_hint);
		
		sbLocSwh = (SlipButton) view.findViewById(R.id.sb_loc_swh);
		sbSleep = (SlipButton) view.findViewById(R.id.sb_sleep_period);
		sbCill = (SlipButton) view.findViewById(R.id.sb_cill_swh);
		sbBelt = (SlipButton) view.findViewById(R.id.sb_belt_swh);
		sbFence = (SlipButton) view.findViewById(R.id.sb_fence_swh);
		sbArrive = (SlipButton) view.findViewById(R.id.sb_arrive_swh);
		sbBle = (SlipButton) view.findViewById(R.id.sb_ble);
		
		btSleepStart = (Button) view.findViewById(R.id.bt_sleep_start);
		btSleepEnd = (Button) view.findViewById(R.id.bt_sleep_end);
		
		// Listeners are attached before the first refresh() fills the map, so every key they later
		// look up already has an entry.
		init();
		
		btSleepStart.setOnClickListener(this);
		btSleepEnd.setOnClickListener(this);
		
		view.findViewById(R.id.ll_relation_phone).setOnClickListener(this);
		view.findViewById(R.id.ll_loc_mode).setOnClickListener(this);
		view.findViewById(R.id.ll_loc_period).setOnClickListener(this);
		view.findViewById(R.id.ll_quiet_time).setOnClickListener(this);
		view.findViewById(R.id.ll_set_date_time).setOnClickListener(this);
		view.findViewById(R.id.ll_cill_level).setOnClickListener(this);
		view.findViewById(R.id.ll_ble).setOnClickListener(this);
		view.findViewById(R.id.ll_safe_area).setOnClickListener(this);
		
		return view;
	}

	/**
	 * Reloads on every return to the screen, so values changed elsewhere and saved to the store
	 * show up here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * Routes each clickable row or button to its handler. The switches are not listed because they
	 * report through their own OnChanged listeners.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_sleep_start:
				setSleepStart();
				break;
			case R.id.bt_sleep_end:
				setSleepEnd();
				break;
			case R.id.ll_relation_phone:
				go2SetFamilyNum();
				break;
			case R.id.ll_loc_mode:
				setLocMode();
				break;
			case R.id.ll_loc_period:
				setLocPeriod();
				break;
			case R.id.ll_quiet_time:
				go2SetQuietTime();
				break;
			case R.id.ll_set_date_time:
				setDateTime();
				break;
			case R.id.ll_cill_level:
				setCillLevel();
				break;
			case R.id.ll_ble:
				go2Ble();
				break;
			case R.id.ll_safe_area:
				go2SafeArea();
				break;
		}
	}
	
	/**
	 * Resets each switch to off, attaches its change listener, and then loads the real state from
	 * the store.
	 */
	private void init() {
		initSbLocSwh();
		initSbSleep();
		initSbCill();
		initSbBelt();
		initSbBle();
		initSbFence();
		initSbArrive();
		
		refresh();
	}
	
	/**
	 * Every switch initialiser follows this pattern: on toggle, write "1" or "0" into the named
	 * Set and send it. The switch stays as toggled until the ReturnSetTS reply confirms the change
	 * or triggers a reload.
	 */
	private void initSbArrive() {
		sbArrive.setChecked(false);
		sbArrive.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void setPattView(boolean CheckState) {
			}
			@Override
			public void OnChanged(View v, boolean checkState) {
				showProgress(checkState ? getString(R.string.opening_arrive_swh) : getString(R.string.closing_arrive_swh));
				Set set = setsMap.get("arrivedSwitch");
				set.setParaValue(checkState ? "1" : "0");
				NetWork.newInstance().send(NetWork.getSetParameterPacket(set));
			}
		});
	}
	
	private void initSbFence() {
		sbFence.setChecked(false);
		sbFence.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void setPattView(boolean CheckState) {
			}
			@Override
			public void OnChanged(View v, boolean checkState) {
				showProgress(checkState ? getString(R.string.opening_fence_swh) : getString(R.string.closing_fence_swh));
				Set set = setsMap.get("fenceSwitch");
				set.setParaValue(checkState ? "1" : "0");
				NetWork.newInstance().send(NetWork.getSetParameterPacket(set));
			}
		});
	}
	
	private void initSbBle() {
		sbBle.setChecked(false);
		sbBle.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void setPattView(boolean CheckState) {
			}
			@Override
			public void OnChanged(View v, boolean checkState) {
				showProgress(checkState ? getString(R.string.opening_ble_swh) : getString(R.string.closing_ble_swh));
				Set set = setsMap.get("blueSwitch");
				set.setParaValue(checkState ? "1" : "0");
				NetWork.newInstance().send(NetWork.getSetParameterPacket(set));
			}
		});
	}

	private void initSbBelt() {
		sbBelt.setChecked(false);
		sbBelt.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void setPattView(boolean CheckState) {
			}
			@Override
			public void OnChanged(View v, boolean checkState) {
				showProgress(checkState ? getString(R.string.opening_belt_swh) : getString(R.string.closing_belt_swh));
				Set set = setsMap.get("beltSwitch");
				set.setParaValue(checkState ? "1" : "0");
				NetWork.newInstance().send(NetWork.getSetParameterPacket(set));
			}
		});
	}

	private void initSbCill() {
		sbCill.setChecked(false);
		sbCill.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void setPattView(boolean CheckState) {
			}
			@Override
			public void OnChanged(View v, boolean checkState) {
				showProgress(checkState ? getString(R.string.opening_cill_swh) : getString(R.string.closing_cill_swh));
				Set set = setsMap.get("cillSwitch");
				set.setParaValue(checkState ? "1" : "0");
				NetWork.newInstance().send(NetWork.getSetParameterPacket(set));
			}
		});
	}

	/**
	 * Unlike the other switches, the sleep switch changes the Set's enabled flag and leaves the
	 * paraValue time range alone, so turning it off keeps the stored start and end times.
	 */
	private void initSbSleep() {
		sbSleep.setChecked(false);
		sbSleep.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void setPattView(boolean CheckState) {
			}
			@Override
			public void OnChanged(View v, boolean checkState) {
				showProgress(checkState ? getString(R.string.opening_sleep_period) : getString(R.string.closing_sleep_period));
				Set set = setsMap.get("sleepPeriod");
				set.setEnabled(checkState ? 1 : 0);
				NetWork.newInstance().send(NetWork.getSetParameterPacket(set));
			}
		});
	}

	private void initSbLocSwh() {
		sbLocSwh.setChecked(false);
		sbLocSwh.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void setPattView(boolean CheckState) {
	 		}
			@Override
			public void OnChanged(View v, boolean checkState) {
				showProgress(checkState ? getString(R.string.opening_loc_swh) : getString(R.string.closing_loc_swh));
				Set set = setsMap.get("locSwitch");
				set.setParaValue(checkState ? "1" : "0");
				NetWork.newInstance().send(NetWork.getSetParameterPacket(set));
			}
		});
	}

	/**
	 * Writes all of setsMap to the store, not just the changed entry. Defaults that refresh()
	 * created in memory are saved at this point too.
	 */
	private void setTCSuccess() {
		new SetDAOImpl(getActivity()).updateSets(setsMap);
		refresh();
	}

	/**
	 * Reloading from the store overwrites the Set that was changed before sending, which brings
	 * the UI back to the last saved state.
	 */
	protected void setTCFailed() {
		refresh();
	}

	private void refresh() {
		// Creates a new map from the store for the current child's IMEI. Any unsent or unconfirmed
		// changes in the old map are lost.
		setsMap = new SetDAOImpl(getActivity()).getSets(child.getImei());
		
		refreshLocMode();
		refreshLocPeriod();
		refreshLocSwh();
		refreshSleep();
		refreshCillSwh();
		refreshCillLevel();
		refreshBeltSwh();
		refreshBleSwh();
		refreshFenceSwh();
		refreshArriveSwh();
	}

	/**
	 * Each refresh method has the same shape: when the key is missing, a default Set is created
	 * and put into the map. That guarantees the later get() calls in the listeners and dialogs do
	 * not return null. Arrival, fence and BLE default to "0" (off).
	 */
	private void refreshArriveSwh() {
		Set set = setsMap.get("arrivedSwitch");
		if (set == null) {
			set = new Set(child.getImei(), "arrivedSwitch", "0", 1);
			setsMap.put(set.getParaName(), set);
		}
		sbArrive.setChecked(set.getParaValue().equals("1") ? true : false);
	}

	private void refreshFenceSwh() {
		Set set = setsMap.get("fenceSwitch");
		if (set == null) {
			set = new Set(child.getImei(), "fenceSwitch", "0", 1);
			setsMap.put(set.getParaName(), set);
		}
		sbFence.setChecked(set.getParaValue().equals("1") ? true : false);
	}

	private void refreshBleSwh() {
		Set set = setsMap.get("blueSwitch");
		if (set == null) {
			set = new Set(child.getImei(), "blueSwitch", "0", 1);
			setsMap.put(set.getParaName(), set);
		}
		sbBle.setChecked(set.getParaValue().equals("1") ? true : false);
	}

	/**
	 * Belt, cill and location switches default to "1", so they show as on for a child that has no
	 * stored value yet.
	 */
	private void refreshBeltSwh() {
		Set set = setsMap.get("beltSwitch");
		if (set == null) {
			set = new Set(child.getImei(), "beltSwitch", "1", 1);
			setsMap.put(set.getParaName(), set);
		}
		sbBelt.setChecked(set.getParaValue().equals("1") ? true : false);
	}

	/**
	 * The stored value is parsed as an int index into the cill_level string array; a non-numeric
	 * value would throw here.
	 */
	private void refreshCillLevel() {
		Set set = setsMap.get("cillLevel");
		if (set == null) {
			set = new Set(child.getImei(), "cillLevel", "1", 1);
			setsMap.put(set.getParaName(), set);
		}
		tvCillLevel.setText(getCillLevel(Integer.parseInt(set.getParaValue())));
	}

	private void refreshCillSwh() {
		Set set = setsMap.get("cillSwitch");
		if (set == null) {
			set = new Set(child.getImei(), "cillSwitch", "1", 1);
			setsMap.put(set.getParaName(), set);
		}
		sbCill.setChecked(set.getParaValue().equals("1") ? true : false);
	}

	/**
	 * The sleep period is one eight-digit string of start HHmm followed by end HHmm. The default
	 * "00000700" shows as 00:00 to 07:00.
	 */
	private void refreshSleep() {
		Set set = setsMap.get("sleepPeriod");
		if (set == null) {
			set = new Set(child.getImei(), "sleepPeriod", "00000700", 1);
			setsMap.put(set.getParaName(), set);
		}
		
		// Any value that is empty or not exactly 8 characters is replaced by the default, so the
		// fixed substring offsets below stay within bounds.
		if (TextUtils.isEmpty(set.getParaValue()) || set.getParaValue().length() != 8) 
			set.setParaValue("00000700");
		
		// For example, "22300630" shows the start as "22:30" and the end as "06:30".
		btSleepStart.setText(String.format("%s:%s", set.getParaValue().substring(0, 2), set.getParaValue().substring(2, 4)));
		btSleepEnd.setText(String.format("%s:%s", set.getParaValue().substring(4, 6), set.getParaValue().substring(6, 8)));
		
		sbSleep.setChecked(set.getEnabled() == 1 ? true : false);
	}

	private void refreshLocSwh() {
		Set set = setsMap.get("locSwitch");
		if (set == null) {
			set = new Set(child.getImei(), "locSwitch", "1", 1);
			setsMap.put(set.getParaName(), set);
		}
		sbLocSwh.setChecked(set.getParaValue().equals("1") ? true : false);
	}

	/**
	 * The location period is stored in minutes as a number string and defaults to "30".
	 */
	private void refreshLocPeriod() {
		Set set = setsMap.get("locPeriod");
		if (set == null) {
			set = new Set(child.getImei(), "locPeriod", "30", 1);
			setsMap.put(set.getParaName(), set);
		}
		tvLocPeriod.setText(getLocPeriod(Integer.parseInt(set.getParaValue())));
	}

	/**
	 * The location mode is stored as an index into the loc_mode array and defaults to "1".
	 */
	private void refreshLocMode() {
		Set set = setsMap.get("locMode");
		if (set == null) {
			set = new Set(child.getImei(), "locMode", "1", 1);
			setsMap.put(set.getParaName(), set);
		}
		tvLocMode.setText(getLocMode(Integer.parseInt(set.getParaValue())));
	}

	/**
	 * The time picker opens at the time currently shown on the button, read back by splitting its
	 * text on ':'. This depends on refreshSleep having set that text in HH:mm form.
	 */
	private void setSleepStart() {
		int hourDefault = Integer.parseInt(btSleepStart.getText().toString().split(":")[0]);
		int minDefault = Integer.parseInt(btSleepStart.getText().toString().split(":")[1]);
		new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Picking the same time the dialog opened with sends nothing and shows no progress
				// dialog.
				if (hourDefault == hourOfDay && minDefault == minute) {
					return ;
				}
				
				// 取除结束时间
				int endHour = Integer.parseInt(btSleepEnd.getText().toString().split(":")[0]);
				int endMin = Integer.parseInt(btSleepEnd.getText().toString().split(":")[1]);
				
				btSleepStart.setText(DateUtil.getFormatTime(hourOfDay, minute));
				
				showProgress(getString(R.string.d_refresh_sleep_start_time));
				Set set = setsMap.get("sleepPeriod");
				// The new period is rebuilt from both button texts with the colons removed. If the
				// buttons show 21:15 and 07:00, the value sent is "21150700".
				set.setParaValue(btSleepStart.getText().toString().replace(":", "") + btSleepEnd.getText().toString().replace(":", ""));
				NetWork.newInstance().send(NetWork.getSetParameterPacket(set));
			}
		}, hourDefault, minDefault, true).show();
	}
	
	/**
	 * Mirrors setSleepStart for the end time. The start button's current text supplies the first
	 * four digits of the value sent.
	 */
	private void setSleepEnd() {
		int hourDefault = Integer.parseInt(btSleepEnd.getText().toString().split(":")[0]);
		int minDefault = Integer.parseInt(btSleepEnd.getText().toString().split(":")[1]);
		new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				if (hourDefault == hourOfDay && minDefault == minute) {
					return ;
				}
				
				// 取除开始时间
				int startHour = Integer.parseInt(btSleepStart.getText().toString().split(":")[0]);
				int startMin = Integer.parseInt(btSleepStart.getText().toString().split(":")[1]);
				
				btSleepEnd.setText(DateUtil.getFormatTime(hourOfDay, minute));
				
				showProgress(getString(R.string.d_refresh_sleep_end_time));
				Set set = setsMap.get("sleepPeriod");
				set.setParaValue(btSleepStart.getText().toString().replace(":", "") + btSleepEnd.getText().toString().replace(":", ""));
				NetWork.newInstance().send(NetWork.getSetParameterPacket(set));
			}
		}, hourDefault, minDefault, true).show();
	}

	/**
	 * Opens the family-number screen with the same slide-in animation that the other navigation
	 * methods here use.
	 */
	private void go2SetFamilyNum() {
		Intent intent = new Intent(getActivity(), SetFamilyAct.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("child", Util.getCurrentChild(getActivity()));
		
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	 /**
	  * The dialog opens with the stored mode as its selection. A packet is sent only when the user
	  * picks a different value, so closing on the same choice gives no progress dialog and no
	  * reply event.
	  */
	 private void setLocMode() {
	 	editDialog = new EditDialog(getActivity());
	 	editDialog.createLocModeDialog(Integer.parseInt(setsMap.get("locMode").getParaValue()), 
	 			new EditDialog.OnLocModeChangeListener() {
					@Override
					public void locModeChange(int checked) {
						Set set = setsMap.get("locMode");
						if (checked != Integer.parseInt(set.getParaValue())) {
							showProgress(getString(R.string.setting_loc_mode));
							set.setParaValue("" + checked);
							NetWork.newInstance().send(NetWork.getSetParameterPacket(set));
						}
					}
	 			}).show();
	 }
	 
	 /**
	  * Same flow as setLocMode, applied to the locPeriod value in minutes.
	  */
	 private void setLocPeriod() {
		 editDialog = new EditDialog(getActivity());
		 editDialog.createLocPeriodDialog(Integer.parseInt(setsMap.get("locPeriod").getParaValue()), 
				 new EditDialog.OnLocPeriodChangeListener() {
					@Override
					public void onLocIntervalChange(int checked) {
						Set set = setsMap.get("locPeriod");
						if (checked != Integer.parseInt(set.getParaValue())) {
							showProgress(getString(R.string.setting_loc_interval));
							set.setParaValue("" + checked);
							NetWork.newInstance().send(NetWork.getSetParameterPacket(set));
						}
					}
				}).show();
	 }
	 
	private void go2SetQuietTime() {
		Intent intent = new Intent(getActivity(), QuiteTimeAct.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	 /**
	  * Sends a time-sync packet for the current child's IMEI. No setting in the map changes, and
	  * the outcome comes back as a ReturnSetDT event.
	  */
	 private void setDateTime() {
		showProgress(getString(R.string.setting_date_time));
		NetWork.newInstance().send(NetWork.getSetTimePacket(child.getImei()));
	 }
	 
	 /**
	  * Same flow as setLocMode, applied to the cillLevel index.
	  */
	 private void setCillLevel () {
		 editDialog = new EditDialog(getActivity());
		 editDialog.createCillLevelDialog(Integer.parseInt(setsMap.get("cillLevel").getParaValue()), 
				 new EditDialog.OnCillLevelChangeListener() {
					@Override
					public void cillLevelChange(int checked) {
						Set set = setsMap.get("cillLevel");
						if (checked != Integer.parseInt(set.getParaValue())) {
							showProgress(getString(R.string.setting_cill_level));
							set.setParaValue("" + checked);
							NetWork.newInstance().send(NetWork.getSetParameterPacket(set));
						}
					}
				}).show();
	 }
	 
	 private void go2Ble() {
		Intent intent = new Intent(getActivity(), BleScanAct.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	 }

	/**
	 * The safe-area screen comes in two map implementations. It uses the Google one when
	 * Util.getMap returns "google" and the AMap one for any other value.
	 */
	private void go2SafeArea() {
		Intent intent = new Intent();
		if (Util.getMap(getActivity()).equals("google")) {
			intent.setClass(getActivity(), SafeAreaGoogleAct.class);
		} else {
			intent.setClass(getActivity(), SafeAreaAMapAct.class);
		}
		
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	/**
	 * Closes any dialog still showing before making a new one, so the field only ever refers to
	 * the latest dialog. That is the one dismiss() closes when a reply arrives.
	 */
	private void showProgress(String msg) {
		dismiss();

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.createDialog(R.drawable.refresh_normal);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}
	
	/**
	 * Safe to call when no dialog has been created yet or when the dialog is already hidden.
	 */
	private void dismiss() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Listens for three actions: a change of current child, a pushed settings update, and a
	 * progress timeout.
	 */
	private void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talnelio.child.watch.ACTION_CHILD_CHANGED");
		filter.addAction("com.talnelio.child.watch.ACTION_PUSH_TS");
		filter.addAction("com.talnelio.child.watch.ACTION_PROGRESS_OVER_TIME");
		getActivity().registerReceiver(receiver, filter);
	}

	/**
	 * A child change re-reads the current child before reloading, so refresh() uses the new IMEI.
	 * The other two actions just reload from the store, which also resets the widgets if a request
	 * was still waiting for its reply.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.talnelio.child.watch.ACTION_CHILD_CHANGED")) {
				child = Util.getCurrentChild(getActivity());
				refresh();
			} else if (action.equals("com.talnelio.child.watch.ACTION_PUSH_TS") || action.equals("com.talnelio.child.watch.ACTION_PROGRESS_OVER_TIME")) {
				refresh();
			}
		}
	};

	/**
	 * An index past the end of the array falls back to the last entry. For example, with 3 entries
	 * an index of 5 returns array[2].
	 */
	private String getLocMode(int index) {
		String[] array = getResources().getStringArray(R.array.loc_mode);
		if (index < array.length) {
			return array[index];
		} else {
			return array[array.length - 1];
		}
	}

	/**
	 * The number of minutes followed by a fixed unit suffix.
	 */
	private String getLocPeriod(int index) {
		return index + "分钟";
	}
	
	/**
	 * Uses the same clamping as getLocMode, applied to the cill_level array.
	 */
	private String getCillLevel(int index) {
		String[] array = getResources().getStringArray(R.array.cill_level);
		if (index < array.length) {
			return array[index];
		} else {
			return array[array.length - 1];
		}
	}
	
	private void showTip(String str) {
		if (mToast == null) {
			mToast = Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT);
		}

		mToast.setText(str);
		mToast.show();
	}
}
