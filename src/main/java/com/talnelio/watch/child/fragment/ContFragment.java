/*
 * Shows the voice chat between this phone and the current child's watch, and offers buttons to
 * call the watch or ask it to dial back. A finished recording goes through saveAndSending, which
 * appends a Voice to the shared voices list. SendVoiceThread then stores it and sends its packet,
 * and ten seconds later a voice still in sending state 0 is set to state 1. Every change reloads
 * the list through refresh: a worker thread reads VoiceDAOImpl for the login phone and child's
 * imei, and the UI thread puts the result in place. Broadcasts and EventBus replies either refresh
 * the list or show a tip, and mHandler runs the delayed UI steps on the main thread.
 */
package com.talnelio.watch.child.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.talnelio.watch.child.R;
import com.talnelio.watch.child.adapter.RecorderAdapter;
import com.talnelio.watch.child.app.DataEditAct;
import com.talnelio.watch.child.dbs.ChildDAOImpl;
import com.talnelio.watch.child.dbs.FamilyDAOImpl;
import com.talnelio.watch.child.dbs.VoiceDAO;
import com.talnelio.watch.child.dbs.VoiceDAOImpl;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.FamilyNumber;
import com.talnelio.watch.child.entity.Message;
import com.talnelio.watch.child.entity.MyPacket;
import com.talnelio.watch.child.entity.ReturnNotifyOP;
import com.talnelio.watch.child.entity.Voice;
import com.talnelio.watch.child.recorder.AudioRecorderButton;
import com.talnelio.watch.child.recorder.MediaManager;
import com.talnelio.watch.child.ui.EditDialog;
import com.talnelio.watch.child.utils.Log;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.SendBroadcasts;
import com.talnelio.watch.child.utils.Util;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ContFragment extends Fragment implements View.OnClickListener {

	/**
	 * What of the message that saveAndSending posts with a five-second delay; MyHandler re-enables
	 * the recorder button when it arrives.
	 */
	private static final int MSG_SET_BUTTON_ENABLE = 0;
	/**
	 * Backs the adapter, and list positions index into it. RefreshThread replaces the whole list
	 * on the UI thread, while saveAndSending appends to the current one.
	 */
	private List<Voice> voices = new ArrayList<Voice>();
	private RecorderAdapter mAdapter;
	/**
	 * Set by saveAndSending on the UI thread and by ResendVoiceThread on a worker thread.
	 */
	private Voice voiceSend;
	/**
	 * Its imei chooses which voices are loaded and which pushed messages count. It is reloaded in
	 * onCreate, in onResume and on ACTION_CHILD_CHANGED.
	 */
	private Child child;
	/**
	 * Item view whose playback animation is running. Its tag, "left" or "right", tells playAnim
	 * which idle background to restore.
	 */
	private View mAnimView;
	private AudioRecorderButton mAudioRecorderButton;
	private ListView mListView;
	private LinearLayout llRecall;
	/**
	 * One toast is reused, so a new tip replaces the text on screen instead of queuing another
	 * toast.
	 */
	private Toast mToast;

	/**
	 * greenrobot EventBus calls this on the main thread for each posted ReturnNotifyOP. A status
	 * other than "0" shows the server's message, and status "0" with operation DIALBACK shows a
	 * wait tip. Any other success shows nothing.
	 */
	public void onEventMainThread(ReturnNotifyOP mReturn) {
		if (!mReturn.getBody().getStatus().equals("0")) {
			showTip(mReturn.getBody().getMsg());
		} else if (mReturn.getBody().getOperation().equals(
				"DIALBACK")) {
			showTip(getString(R.string.t_wait_watch_dialback));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both registrations are undone in onDestroy, so they last as long as the fragment
		// instance.
		EventBus.getDefault().register(this);
		child = Util.getCurrentChild(getActivity());
		registerReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact, null);
		mListView = (ListView) view.findViewById(R.id.id_chat_listView);
		mAudioRecorderButton = (AudioRecorderButton) view
				.findViewById(R.id.id_recorder_btn);
		llRecall = (LinearLayout) view.findViewById(R.id.id_recall_listen);
		view.findViewById(R.id.id_call_out).setOnClickListener(this);
		view.findViewById(R.id.id_recall_listen).setOnClickListener(this);
		// Runs after the views are found, because refresh and initListView use mListView and
		// mAudioRecorderButton.
		init();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The current child may have changed while this screen was in the background, so it is
		// read again before the list is reloaded.
		child = Util.getCurrentChild(getActivity());
		refresh();
		MediaManager.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback pauses with the fragment and resumes in onResume.
		MediaManager.pause();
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
		MediaManager.release();
		// Drops every pending message and runnable on mHandler. A stop keeps them, so the delayed
		// re-enables and the ten-second state change still run while the screen is left.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_call_out:
			callOut();
			break;
		case R.id.id_recall_listen:
			reCallListen();
			break;

		default:
			break;
		}
	}

	/**
	 * 判断号码是否是亲情号码
	 * 
	 * @param phone
	 * @return
	 */
	private boolean isFMNumber(String phone) {
		Log.d("phone = " + phone);
		// Only an 11-character number starting with "1" is looked up. It returns true on the first
		// family number stored for the child's imei that equals it, and false for an empty family
		// list.
		if (!TextUtils.isEmpty(phone) && phone.length() == 11
				&& phone.startsWith("1")) {
			List<FamilyNumber> fms = new FamilyDAOImpl(getActivity())
					.getFamilyStr(child.getImei());
			for (int i = 0; i < fms.size(); i++) {
				Log.d("本机：" + phone + ",亲情：" + fms.get(i).getMobile());
				if (phone.equals(fms.get(i).getMobile())) {
					return true;
				}
			}
		}
		return false;
	}

	private void showTip(String str) {
		// Created once, with the first text; later calls only swap the text.
		if (mToast == null) {
			mToast = Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT);
		}
		mToast.setText(str);
		mToast.show();
	}

	/**
	 * Every action it handles ends in a refresh. The success and failure actions also re-enable
	 * the recorder button, and the failure action shows the "msg" extra.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.talnelio.child.watch.ACTION_PUSH_AUDIO")) {
				Message message = (Message) intent
						.getSerializableExtra("message");
				String imei = message.getImei();
				// A pushed voice for another child does not reload this list.
				if (imei.equals(child.getImei())) {
					refresh();
				}
			} else if (action.equals("com.talnelio.child.watch.ACTION_SEND_AUDIO_SUCCESS")) {
				Log.d("tag", "语音上传成功");
				mAudioRecorderButton.setEnabled(true);
				refresh();
			} else if (action.equals("com.talnelio.child.watch.ACTION_SEND_AUDIO_FAILED")) {
				mAudioRecorderButton.setEnabled(true);
				String msg = intent.getStringExtra("msg");
				showTip(msg);
				refresh();
			} else if (action.equals("com.talnelio.child.watch.ACTION_SEND_AUDIO_OVER_TIME")) {
				showTip(getString(R.string.notice_voice_over_time));
				refresh();
			} else if (action.equals("com.talnelio.child.watch.ACTION_CHILD_CHANGED")) {
				child = Util.getCurrentChild(context);
				Log.d("小孩改变" + child.getImei());
				refresh();
			}
		}
	};

	/**
	 * Static, and it holds the fragment only weakly, so a queued message does not keep the
	 * fragment alive. A message that arrives after collection is dropped.
	 */
	static class MyHandler extends Handler {

		WeakReference<ContFragment> reference;

		public MyHandler(ContFragment fragment) {
			reference = new WeakReference<ContFragment>(fragment);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			ContFragment fragment = reference.get();
			if (fragment != null) {
				switch (msg.what) {
				case MSG_SET_BUTTON_ENABLE:
					fragment.mAudioRecorderButton.setEnabled(true);
					break;

				default:
					break;
				}
			}
		}

	}

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds the
	 * fragment. Posted runnables and messages run there.
	 */
	private Handler mHandler = new MyHandler(this);

	private void init() {

		// Only the worker part of refresh starts here. Its UI part runs after init returns, by
		// which time initListView has set mAdapter.
		refresh();

		mAudioRecorderButton
				.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {

					@Override
					public void onFinish(float seconds, String filePath) {
						// 录完音频后，开始上传到服务器，并且保存到数据库
						saveAndSending(seconds, filePath);
					}
				});
		initListView();
	}

	private void initListView() {
		// The adapter starts with the empty list, and each refresh hands it the new list through
		// notifyDataChanged.
		mAdapter = new RecorderAdapter(getActivity(), voices);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Log.d("setOnItemClickListener" + position + "," + id);
				playAudioChoosed(view, position);

			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Both branches open the same dialog. createEditDialog itself chooses the menu
				// from the voice's origin and state.
				final Voice mVoice = voices.get(position);

				if (!mVoice.isFromWatch() && mVoice.getSendingState() == 1) {
					createEditDialog(mVoice);
				} else {
					createEditDialog(mVoice);
				}

				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	private void playAudioChoosed(View view, int position) {

		final Voice mVoice = voices.get(position);

		// Order matters: playAnim must set mAnimView before playback starts, because the
		// completion listener resets whatever mAnimView holds then.
		setAudioReaded(view, mVoice);

		playAnim(view, mVoice);

		playAudio(position, mVoice);

	}

	/**
	 * 播放音频
	 * 如果播放完成，恢复未播放前状态
	 * @param position
	 * @param mVoice
	 */
	private void playAudio(int position, final Voice mVoice) {

		// Reads the path from voices at the clicked position. On completion the idle background is
		// chosen by mVoice's origin, while the view reset is the current mAnimView.
		MediaManager.playSound(voices.get(position).getFilePath(),
				new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if (mVoice.isFromWatch()) {
							mAnimView.setBackgroundResource(R.drawable.play_left_normal);
						} else {
							mAnimView.setBackgroundResource(R.drawable.play_right_normal);
						}
					}
				});

	}

	/**
	 * 播放动画
	 * @param view
	 * @param mVoice
	 */
	private void playAnim(View view, final Voice mVoice) {

		// Stops the previous item's animation by putting back the idle drawable that matches its
		// tag.
		if (mAnimView != null) {
			if (mAnimView.getTag().equals("left")) {
				mAnimView.setBackgroundResource(R.drawable.play_left_normal);
			} else {
				mAnimView.setBackgroundResource(R.drawable.play_right_normal);
			}
			mAnimView = null;
		}
		// 播放动画
		mAnimView = view.findViewById(R.id.id_recorder_anim);
		if (mVoice.isFromWatch()) {
			mAnimView.setBackgroundResource(R.drawable.play_anim_left);
			mAnimView.setTag("left");
		} else {
			mAnimView.setBackgroundResource(R.drawable.play_anim_right);
			mAnimView.setTag("right");
		}
		// getBackground returns the drawable just set, and the cast requires it to be an
		// AnimationDrawable.
		AnimationDrawable anim = (AnimationDrawable) mAnimView
				.getBackground();
		anim.start();
	}

	/**
	 * 设置语音已读    
	 * 如果是手表发过来的消息
	 * 只有第一次播放后，才算是已读
	 * @param view
	 * @param mVoice
	 */
	private void setAudioReaded(View view, Voice mVoice) {
		// Acts only on the first playback of a watch voice. It hides the item's marker, stores
		// hasPlayed, clears the child's new-voice flag and broadcasts ACTION_AUDIO_READED.
		if (mVoice.isFromWatch() && !mVoice.isHasPlayed()) {
			view.findViewById(R.id.id_recorder_sending).setVisibility(
					View.GONE);
			mVoice.setHasPlayed(true);
			new VoiceDAOImpl(getActivity()).updateVoice(mVoice);
			child.settNewVoice(false);
			new ChildDAOImpl(getActivity()).updateChild(child);
			SendBroadcasts.sendAction(getActivity(),
					"com.talnelio.child.watch.ACTION_AUDIO_READED");
		}
	}

	/**
	 * 根据当前语音是否是手表发过来的来创建对话框
	 * @param voice
	 */
	private void createEditDialog(final Voice voice) {
		String[] array = null;
		// Uses the same test as dealVoiceByIndex, which maps positions in the array chosen here to
		// actions. Phone voices in state 1 get resend, delete and delete all at indices 0, 1 and
		// 2; all other voices get delete and delete all at 0 and 1.
		if (voice.isFromWatch() || voice.getSendingState()!=1){
			array = getResources().getStringArray(R.array.voice_edit_watch);
		}else{
			array = getResources().getStringArray(R.array.voice_edit_phone);
		}
		EditDialog dialog = new EditDialog(getActivity());
		dialog.createListDialog(array, new EditDialog.MyItemClickListener() {
			@Override
			public void onItemClick(int index) {
				dealVoiceByIndex(voice, index);
			}
		}).show();
	}

	/**
	 * 根据发送状态和意向判断要做的事情
	 * @param voice
	 * @param index
	 */
	private void dealVoiceByIndex(final Voice voice, int index) {
		if(voice.isFromWatch() || voice.getSendingState()!=1){
			if (index == 0) {
				deleteVoice(voice);
			} else if(index == 1){
				deleteVoice(null);
			}
		}else{
			if (index == 0) {
				resendVoice(voice);
			} else if(index == 1){
				deleteVoice(voice);
			}else if(index == 2){
				deleteVoice(null);
			}
		}
	}

	/**
	 * 重新发送语音
	 * @param voice
	 */
	private void resendVoice(Voice voice) {
		// Database and network work run off the UI thread.
		new Thread(new ResendVoiceThread(voice)).start();
	}

	/**
	 * 根据语音删除对应的语音 如果语音为null 则表示删除当前账号下的语音
	 * @param voice
	 */
	private void deleteVoice(Voice voice) {
		// A null voice deletes every voice stored for the login phone and the current child's
		// imei.
		if (voice == null) {
			String phone = Util.getPhone(getActivity());
			String imei = child.getImei();
			new Thread(new DeleteVoiceThread(phone, imei)).start();
		} else {
			new Thread(new DeleteVoiceThread(voice)).start();
		}
	}

	/**
	 * Each constructor sets one of two modes, a single voice or a loginID with an imei. run
	 * performs whichever fields are filled, then reloads the list.
	 */
	private class DeleteVoiceThread implements Runnable {

		private Voice voice;
		private String loginID;
		private String imei;
		// Taken on the UI thread: the fragment may be detached before run() ends.
		private Context context = getActivity().getApplicationContext();

		public DeleteVoiceThread(Voice voice) {
			super();
			this.voice = voice;
		}

		public DeleteVoiceThread(String loginID, String imei) {
			super();
			this.loginID = loginID;
			this.imei = imei;
		}

		@Override
		public void run() {
			if (voice != null) {
				new VoiceDAOImpl(context).deleteVoice(voice);
			}
			if (!TextUtils.isEmpty(loginID) && !TextUtils.isEmpty(imei)) {
				new VoiceDAOImpl(context).deleteVoices(loginID, imei);
			}
			// Called on this worker thread; RefreshThread returns at once if the fragment is
			// already detached.
			refresh();
		}

	}

	private class ResendVoiceThread implements Runnable {

		private Voice voice;
		// Taken on the UI thread: the fragment may be detached before run() ends.
		private Context context = getActivity().getApplicationContext();

		public ResendVoiceThread(Voice voice) {
			super();
			this.voice = voice;
		}

		@Override
		public void run() {

			// The voice returns to sending state 0, is stored and shown, and only then is its
			// packet sent. No ten-second fallback is posted on this path.
			voice.setSendingState(0);
			voiceSend = voice;
			new VoiceDAOImpl(context).updateVoice(voice);
			refresh();

			MyPacket packet = NetWork.getUpdateAudioPacket(voice);
			NetWork.newInstance().send(packet);

		}

	}

	/**
	 * Each call starts its own thread, so overlapping refreshes are applied in the order their
	 * reads finish.
	 */
	private void refresh() {
		new Thread(new RefreshThread()).start();
	}

	private class RefreshThread implements Runnable {

		@Override
		public void run() {
			final Activity activity = getActivity();
			// Null once the fragment is detached; onResume refreshes again.
			if (activity == null) {
				return;
			}
			// Voices are filtered by the login phone and the child's imei read at run time.
			String phone = Util.getPhone(activity);
			// The list is read on a worker thread, and only put in place and handed to the adapter
			// on the UI thread.
			final List<Voice> list = new VoiceDAOImpl(activity).getVoices(phone,
					child.getImei());
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					voices = list;
					if (mAdapter != null) {
						mAdapter.notifyDataChanged(voices);
					}
					// Scrolls to the newest voice, the last one in the list.
					mListView.setSelection(voices.size() - 1);
				}
			});
		}
	}

	/**
	 * 保存数据库，并且开始发送
	 * 
	 * @param seconds
	 * @param filePath
	 */
	private void saveAndSending(float seconds, String filePath) {
		// The button stays off until a success or failure broadcast, or the five-second message,
		// turns it back on.
		mAudioRecorderButton.setEnabled(false);

		// The file name between the last separator and the last dot becomes both the time and the
		// audio ID. For ".../12345.amr" that is "12345", and the ID is 12345; a name that is not
		// digits makes parseLong throw NumberFormatException.
		String time = filePath.substring(
				filePath.lastIndexOf(File.separator) + 1,
				filePath.lastIndexOf("."));

		voiceSend = new Voice();
		voiceSend.setAudioID(Long.parseLong(time));
		voiceSend.setSeconds(seconds);
		voiceSend.setFilePath(filePath);
		voiceSend.setFromWatch(false);
		voiceSend.setTime(time);
		voiceSend.setHasPlayed(true);
		voiceSend.setImei(child.getImei());
		voiceSend.setLoginID(Util.getPhone(getActivity()));
		voiceSend.setSendingState(0);

		// Shown right away in sending state 0. It is written to the database only by
		// SendVoiceThread, once a packet is built.
		voices.add(voiceSend);
		mAdapter.notifyDataChanged(voices);
		mListView.setSelection(voices.size() - 1);

		// Passes the application context because the thread can outlive the activity. Its
		// ten-second runnable survives a stop and is dropped in onDestroy.
		new Thread(new SendVoiceThread(getActivity().getApplicationContext(),
				voiceSend)).start();
		// Re-enables the button after five seconds even if no result broadcast ever arrives.
		mHandler.sendEmptyMessageDelayed(MSG_SET_BUTTON_ENABLE, 5 * 1000);
	}

	/**
	 * With no packet, it takes the voice back off the list on the main thread and shows an error.
	 * Otherwise it inserts the voice, sends the packet and schedules the ten-second check.
	 */
	private class SendVoiceThread implements Runnable {
		private Context context;
		private Voice voice;

		public SendVoiceThread(Context context, Voice voice) {
			super();
			this.context = context;
			this.voice = voice;
		}

		@Override
		public void run() {

			MyPacket packet = NetWork.getUpdateAudioPacket(voice);
			if (packet == null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The voice appended by saveAndSending. When no packet could be built, it
						// is taken back off the list (a refresh may have replaced the list since)
						// and was never stored.
						voices.remove(voice);
						mAdapter.notifyDataChanged(voices);
						showTip(getString(R.string.t_record_right_error));
					}
				});
				return;
			} else {
				new VoiceDAOImpl(context).insertVoice(voice);
				NetWork.newInstance().send(packet);

				// Posted to mHandler, so the check and its database update run on the main thread.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						VoiceDAO voiceDAO = new VoiceDAOImpl(context);
						Voice mVoice = voiceDAO.getVoice(
								Util.getPhone(context), voice.getImei(),
								voice.getAudioID());
						// A stored voice still in state 0 after ten seconds is set to state 1, the
						// state for which the long-press menu offers a resend. isAdded keeps a
						// detached fragment from starting a refresh.
						if (mVoice != null && mVoice.getSendingState() == 0) {
							mVoice.setSendingState(1);
							voiceDAO.updateVoice(mVoice);
							if (isAdded()) {
								refresh();
							}
						}
					}
				}, 10 * 1000);
			}
		}
	}

	/**
	 * Registered in onCreate and removed in onDestroy. It listens for the three send outcomes,
	 * pushed audio and child changes.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talnelio.child.watch.ACTION_SEND_AUDIO_SUCCESS");
		filter.addAction("com.talnelio.child.watch.ACTION_SEND_AUDIO_FAILED");
		filter.addAction("com.talnelio.child.watch.ACTION_SEND_AUDIO_OVER_TIME");
		filter.addAction("com.talnelio.child.watch.ACTION_PUSH_AUDIO");
		filter.addAction("com.talnelio.child.watch.ACTION_CHILD_CHANGED");
		// Only this app's broadcasts (see BaseAct.register).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
	}

	/**
	 * 实现呼出功能
	 */
	void callOut() {
		// A call starts only if the watch number and the dial-back number both have 11 characters
		// starting with "1", and the dial-back number is a family number. A bad watch number or a
		// bad dial-back number opens DataEditAct for this child, while a dial-back number that is
		// not a family number only shows a tip.
		String mobile = child.getMobile();
		if (!TextUtils.isEmpty(mobile) && mobile.length() == 11
				&& mobile.startsWith("1")) {
			String dialbackMobile = child.getDialbackMobile();
			if (!TextUtils.isEmpty(dialbackMobile)
					&& dialbackMobile.length() == 11
					&& dialbackMobile.startsWith("1")) {
				if (isFMNumber(dialbackMobile)) {
					// ACTION_CALL dials directly rather than showing the dialer, which on Android
					// needs the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + mobile));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					showTip(getString(R.string.text_phone_is_not_family));
				}
			} else {
				showTip(getString(R.string.notice_watch_mobile_err));
				Intent intent = new Intent(getActivity(), DataEditAct.class);
				intent.putExtra("child", child);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		} else {
			showTip(getString(R.string.notice_watch_mobile_err));
			Intent intent = new Intent(getActivity(), DataEditAct.class);
			intent.putExtra("child", child);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		}
	}

	/**
	 * 实现回拨功能
	 */
	void reCallListen() {
		// A valid dial-back number (11 characters, starting with "1") is sent with the child's
		// imei in a dial-back packet. Otherwise DataEditAct opens so the number can be edited.
		String mobile = child.getDialbackMobile();
		if (!TextUtils.isEmpty(mobile) && mobile.length() == 11
				&& mobile.startsWith("1")) {
			NetWork.newInstance().send(
					NetWork.getDialbackPacket(child.getImei(), mobile));
		} else {
			showTip(getString(R.string.notice_phone_mobile_err));
			Intent intent = new Intent(getActivity(), DataEditAct.class);
			intent.putExtra("child", child);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		}
		// The button is disabled for five seconds on either path. isAdded keeps the delayed
		// runnable from touching a detached fragment's view.
		llRecall.setEnabled(false);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isAdded()) {
					llRecall.setEnabled(true);
				}
			}
		}, 5 * 1000);
	}
}
