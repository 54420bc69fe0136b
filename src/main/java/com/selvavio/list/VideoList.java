/*
 * Binds Video records into rows of tpl_list_video that show the upload time and a play button.
 * getView fills the time label and attaches a click listener. The listener bundles the clicked
 * video's owner, id, name, coordinates and upload time and forwards it to a playback screen
 * through ui.forward. Rows are cached through a videoListItem tag. The listener is replaced on
 * every bind, including for recycled rows, so each button targets its current position.
 */
package com.selvavio.list;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selvavio.base.BaseList;
import com.selvavio.base.BaseUi;
import com.selvavio.model.Video;
import com.selvavio.qianliyan.PlayPermission;
import com.selvavio.qianliyan.R;
import com.selvavio.qianliyan.UiPlay;

import java.util.ArrayList;

public class VideoList extends BaseList {
	private BaseUi ui;
	private LayoutInflater inflater;
	private ArrayList<Video> videoList;
	private String userId;
	private String videoId;
	private String videoName;
	private String latitude;
	private String longitude;
	private String upTime;
	private String showTime;

	public VideoList(BaseUi ui, ArrayList<Video> videoList) {
		this.ui = ui;
		inflater = LayoutInflater.from(this.ui);
		this.videoList = videoList;
	}

	public int getCount() {
		return videoList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		videoId = videoList.get(position).getId();
		userId = videoList.get(position).getCustomerid();
		videoName = videoList.get(position).getVideoname();
		latitude = videoList.get(position).getLatitude();
		longitude = videoList.get(position).getLongitude();
		upTime = videoList.get(position).getUptime();
		// The label is a fixed prefix followed by the raw uptime string, with no date formatting
		// applied.
		showTime = "纪录：" + upTime;

		if (view == null) {
			view = inflater.inflate(R.layout.tpl_list_video, null);
			videoListItem showVideoListItem = new videoListItem();

			showVideoListItem.time = (TextView) view.findViewById(R.id.tpl_list_video_text_time);
			showVideoListItem.play = (Button) view.findViewById(R.id.tpl_list_video_button_play);
			showVideoListItem.time.setText(showTime);

			// The listener captures the final position parameter, which is why a fresh listener is
			// set each time the row is bound.
			showVideoListItem.play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// read the clicked row, not the last row bound
					Video video = videoList.get(position);
					// The bundle is built at click time from the list, so it reflects the list
					// contents when the button is tapped, not when the row was bound.
					Bundle configBundle = new Bundle();// 定义bundle对象
					configBundle.putString("fromUi", "18");// 传递参数
					configBundle.putString("userId", video.getCustomerid());
					configBundle.putString("videoId", video.getId());
					configBundle.putString("videoName", video.getVideoname());
					configBundle.putString("videoLatitude", video.getLatitude());
					configBundle.putString("videoLongitude", video.getLongitude());
					configBundle.putString("upTime", video.getUptime());
					// On API 23 (Android M) and above, the bundle goes to PlayPermission; older
					// versions open UiPlay directly with the same bundle.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						ui.forward(PlayPermission.class, configBundle);
					} else {
						ui.forward(UiPlay.class, configBundle);
					}
				}

			});
			view.setTag(showVideoListItem);
		} else {
			videoListItem showVideoListItem = (videoListItem) view.getTag();
			showVideoListItem.time.setText(showTime);

			// A View holds one click listener at a time, so reassigning it here drops the listener
			// tied to the row's earlier position.
			showVideoListItem.play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// read the clicked row, not the last row bound
					Video video = videoList.get(position);
					Bundle configBundle = new Bundle();// 定义bundle对象
					configBundle.putString("fromUi", "18");// 传递参数
					configBundle.putString("userId", video.getCustomerid());
					configBundle.putString("videoId", video.getId());
					configBundle.putString("videoName", video.getVideoname());
					configBundle.putString("videoLatitude", video.getLatitude());
					configBundle.putString("videoLongitude", video.getLongitude());
					configBundle.putString("upTime", video.getUptime());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						ui.forward(PlayPermission.class, configBundle);
					} else {
						ui.forward(UiPlay.class, configBundle);
					}
				}
			});
		}
		return view;
	}

	/**
	 * Holder for one row's widgets, stored as the row view's tag so that recycled rows skip
	 * findViewById.
	 */
	public final class videoListItem {
		public TextView time;
		public Button play;
	}

}
