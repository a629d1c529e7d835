package com.jalriren.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.app.BaseApplication;
import com.jalriren.app.R;
import com.jalriren.app.ui.entity.MessageEntity;
import com.jalriren.app.ui.entity.OldPersonInfo;
import com.jalriren.app.ui.entity.PersonInfo;
import com.jalriren.app.ui.entity.SetAdminEntity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalriren.app.util.DateFormats;
import com.jalriren.app.util.DensityUtils;
import com.jalriren.app.util.ImageLoader;
import com.jalriren.app.util.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Chat list for voice messages. Incoming and outgoing rows use different layouts.
 */
public class ChatMessageAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private LinkedList<MessageEntity> messages;
	/**
	 * The holder is overwritten on every getView call, so it only refers to the row currently
	 * being bound.
	 */
	private ViewHolder holder;
	private OnMessageClickListener listener;
	private Timer refreshTimer;
	private Context context;
	private MessageEntity selectedItem = null;

	private HashMap<String, SetAdminEntity> userMap;  // 管理员头像昵称列表

	static class ViewHolder{
		TextView timeText;
		TextView contentText;
		RoundedImageView avatar;
		ImageView voiceIcon;
		ImageView statusIcon;
		RelativeLayout bubble;
		TextView durationText;
	}

	public interface OnMessageClickListener{
		void onMessageClick(MessageEntity msg);
	}

	public void setListener(OnMessageClickListener listener){
		this.listener = listener;
	}

	public ChatMessageAdapter(LinkedList<MessageEntity> messages, Context context){
		this.inflater =  (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.messages = messages;
		this.context = context;

		userMap = ((BaseApplication) context.getApplicationContext()).sessions;
	}

	public void setSelectedItem(MessageEntity selectedItem){
		this.selectedItem = selectedItem;
	}

	public MessageEntity getSelectedItem(){
		return this.selectedItem;
	}
	
	@Override
	public int getCount() {
		return (messages != null) ? messages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (messages != null) ? messages.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			final MessageEntity message = messages.get(position);
			// Any nonzero comeFlag counts as an incoming message.
			boolean comeMsg = message.getComeFlag() != 0;
			
			// A fresh view is inflated on every call because the layout depends on the message
			// direction.
			holder = new ViewHolder();
			
			if(comeMsg){
				convertView = inflater.inflate(R.layout.layout_message_item, null);
			}else{
				convertView = inflater.inflate(R.layout.layout_message_me_item, null);
			}
			
			holder.avatar = (RoundedImageView) convertView.findViewById(R.id.avatar);
			holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
			holder.bubble = (RelativeLayout) convertView.findViewById(R.id.bubble);
			holder.durationText = (TextView) convertView.findViewById(R.id.durationText);
			holder.voiceIcon = (ImageView) convertView.findViewById(R.id.voiceIcon);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.statusIcon);
			holder.contentText = (TextView) convertView.findViewById(R.id.content);

			// For today's messages only hour and minute are shown, cut at the last colon. For
			// example, a time part of 14:05:33 shows 14:05.
			if(message.getOwner().contains(DateFormats.DATE_FORMAT.format(new Date()))){ //今天的消息
				holder.timeText.setText(message.getOwner().split(" ")[1].
						substring(0, message.getOwner().split(" ")[1].lastIndexOf(":")));
			}else {
				holder.timeText.setText(message.getOwner());
			}

			// The first row always shows its time.
			if(position == 0){
				holder.timeText.setVisibility(View.VISIBLE);
			}else{
				try {
					MessageEntity lastMessage = messages.get(position - 1);
					Date previousTime = DateFormats.DATE_TIME_FORMAT.parse(lastMessage.getOwner());
					Date currentTime = DateFormats.DATE_TIME_FORMAT.parse(message.getOwner());

					// The time is shown only when the gap to the previous message exceeds 300000
					// ms. An unparsable time also shows it.
					if(currentTime.getTime() - previousTime.getTime() > 5 * 60 * 1000){ //如果相邻消息间隔超过5分钟，显示时间
						holder.timeText.setVisibility(View.VISIBLE);
					}else{
						holder.timeText.setVisibility(View.GONE);
					}
				}catch (Exception e){
					holder.timeText.setVisibility(View.VISIBLE);
					e.printStackTrace();
				}
			}

			holder.durationText.setText(String.format(Locale.getDefault(), "%d''", message.getTimeLength()));
			
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int screenWidth =  wm.getDefaultDisplay().getWidth();
			// Bubble width grows with duration, and a duration of 20 gives 60% of the screen
			// width. For example, a duration of 10 on a 1080-wide screen gives 324 before dp2px,
			// and the result is then clamped to 70..200 dp.
			double ratio = (double) message.getTimeLength() / 20.0;
			int width;
			width = DensityUtils.dp2px(context,
						(int) ((double)screenWidth * 0.6 * ratio));
			if(width > DensityUtils.dp2px(context, 200.0F))
				width = DensityUtils.dp2px(context, 200.0F);
			else if(width < DensityUtils.dp2px(context, 70.0F))
				width = DensityUtils.dp2px(context, 70.0F);

			// -2 is WRAP_CONTENT, so the height follows the content.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, -2);
			// Incoming bubbles sit on the left with a 5 dp left margin. Outgoing bubbles align
			// right with a 5 dp right margin.
			if(comeMsg){
				params.setMargins(DensityUtils.dp2px(context, 5.0F), 0, 0, 0);
			}else{
				params.setMargins(0, 0, DensityUtils.dp2px(context, 5.0F), 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}

			params.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.bubble.setLayoutParams(params);

			if (comeMsg) {
				holder.voiceIcon.setImageResource(R.drawable.voice_from_icon);
				// The status icon shows for state 3 on incoming rows and state 5 on outgoing rows.
				// Only the outgoing icon is clickable.
				if(message.getMsgState() == 3){
					holder.statusIcon.setVisibility(View.VISIBLE);
				}else{
					holder.statusIcon.setVisibility(View.GONE);
				}
				holder.statusIcon.setOnClickListener(null);
			}else{
				holder.voiceIcon.setImageResource(R.drawable.voice_to_icon);
				if (message.getMsgState() == 5){
					holder.statusIcon.setVisibility(View.VISIBLE);
				}else{
					holder.statusIcon.setVisibility(View.GONE);
				}
				holder.statusIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener != null){
							listener.onMessageClick(message);
						}
					}
				});
			}
			// Errors here are caught so the row still gets its click handler, name and avatar.
			try{
				// while playing, step the voice icon frame by its tag and refresh again after 300 ms
				if(message.getFileState() == 1){
					// Frames only advance when the icon already carries a tag. The tag cycles
					// self_1, self_2, self_3 for incoming rows and self_4, self_5, self_6 for
					// outgoing rows; as each bind inflates a fresh row, which starts at the row
					// layout's self_1 or self_4, a playing row shows the frame after it.
					if(holder.voiceIcon.getTag() != null && !StringUtils.isEmpty(holder.voiceIcon.getTag().toString())){
						String tag = holder.voiceIcon.getTag().toString();
						if(comeMsg){
							switch (tag){
								case "self_1":holder.voiceIcon.setImageResource(R.drawable.ado);
											  holder.voiceIcon.setTag("self_2");
											  break;
								case "self_2":holder.voiceIcon.setImageResource(R.drawable.adp);
											  holder.voiceIcon.setTag("self_3");
											  break;
								case "self_3":holder.voiceIcon.setImageResource(R.drawable.voice_from_frame3);
											  holder.voiceIcon.setTag("self_1");
											  break;
								default: break;
							}
						}else{
							switch (tag){
								case "self_4":holder.voiceIcon.setImageResource(R.drawable.adm);
											  holder.voiceIcon.setTag("self_5");
											  break;
								case "self_5":holder.voiceIcon.setImageResource(R.drawable.adn);
											  holder.voiceIcon.setTag("self_6");
											  break;
								case "self_6":holder.voiceIcon.setImageResource(R.drawable.voice_to_frame3);
											  holder.voiceIcon.setTag("self_4");
											  break;
								default: break;
							}
						}
						// One Timer is shared by all rows. Each bind of a playing message
						// schedules another full refresh 300 ms later.
						if (refreshTimer == null){
							refreshTimer = new Timer();
						}
						// The refresh is posted to the list, which runs it on the main thread.
						refreshTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								parent.post(new Runnable() {
									@Override
									public void run() {
										notifyDataSetChanged();
									}
								});
							}
						}, 300);
					}
				}else{
					// The shared Timer is cancelled whenever a non-playing message is bound; the next
					// playing one makes a new Timer.
					if (refreshTimer != null){
						refreshTimer.cancel();
						refreshTimer = null;
					}
					if (comeMsg){
						if(message.getMsgState() == 3){
							holder.statusIcon.setVisibility(View.VISIBLE);
						}else{
							holder.statusIcon.setVisibility(View.GONE);
						}
						holder.voiceIcon.setBackgroundResource(R.drawable.selector_longclick_message);
					}else{
						holder.voiceIcon.setBackgroundResource(R.drawable.shape_longclick_message_green);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			holder.bubble.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.onMessageClick(message);
					}
				}
			});
			// Incoming rows look up the sender in the sessions map by userId. The current user
			// gets its remark, others get their name with the username as fallback, and an unknown
			// sender shows the raw userId with no avatar.
			if(comeMsg){
				//补充用户对应的头像昵称信息
				BaseApplication app = BaseApplication.getInstance();
				SetAdminEntity admin = userMap.get(message.getUserId());
				if(admin != null){
					OldPersonInfo oldPersonInfo = app.getCurrentUser();
					if(oldPersonInfo != null
							&& message.getUserId().equals(oldPersonInfo.getUsername())){
						String remark = oldPersonInfo.getRemarkOf(oldPersonInfo.getUsername());
						holder.contentText.setText(remark);
					}else{
						if(!StringUtils.isEmpty(admin.getName())){
							holder.contentText.setText(admin.getName());
						}else{
							holder.contentText.setText(admin.getUsername());
						}
					}
					ImageLoader.load(holder.avatar, admin.getImageUrl());
				}else{
					holder.contentText.setText(message.getUserId());
				}
			}else{
				// Outgoing rows use the logged-in session's avatar value and nickname. Nothing is
				// set when there is no session.
				BaseApplication app = BaseApplication.getInstance();
				PersonInfo user = app.userSession;
				if (user != null){
					ImageLoader.load(holder.avatar, user.getImei());
					holder.contentText.setText(user.getNickname());
				}
			}
		} catch (Exception e){
			// If the failure happens before inflation, the convertView passed in is returned, and
			// it may be null.
			e.printStackTrace();
		}
		return convertView;
	}

}
