/*
 * Shows a resource's comments as a paged list, with a header that holds its title, praise and
 * favourite buttons, description and an embedded player. newInstance fills the inherited paging
 * fields, and initHeaderView builds the header, wires the buttons, then calls getDetail. getDetail
 * swaps in the full resource from the server, refreshes both buttons and puts a video or audio
 * player fragment into R.id.video_play. Praise taps change the count locally at once and are
 * throttled through praise and submitPraise, which share a Handler, a Runnable and the last send
 * time. Each comment row's reply button passes that comment to the hosting VideoDetail activity.
 */
package com.aldatra.dialect.list;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvotia.base.BaseList;
import com.zalvotia.utils.LogUtil;
import com.zalvotia.utils.NetUtil;
import com.zalvotia.utils.ViewHelper;
import com.aldatra.dialect.R;
import com.aldatra.dialect.VideoDetail;
import com.aldatra.dialect.base.Net;
import com.aldatra.dialect.fragment.AudioPlaySmall;
import com.aldatra.dialect.fragment.VideoPlaySmall;
import com.aldatra.dialect.item.CommentItem;
import com.aldatra.dialect.item.ResItem;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAndComment extends BaseList<CommentItem> {
	private Button btnFavourite;
	private Button btnPraise;
	/**
	 * The resource shown in the header, read by the click handlers and submitPraise and replaced
	 * by the parsed detail in getDetail.
	 */
	private ResItem item;

	/**
	 * Sets the comment request, the paging key "curPage", a first page of 1 and the row class on
	 * inherited fields before returning the unattached fragment.
	 */
	public static VideoAndComment newInstance(ResItem item, Net commentNet) {
		VideoAndComment fragment = new VideoAndComment();
		fragment.item = item;
		fragment.netUtil = commentNet;
		fragment.pageKey = "curPage";
		fragment.pageStart = 1;
		fragment.itemClass = CommentItem.class;
		return fragment;
	}

	@Override
	public void onItemClick(int position) {
	}

	@Override
	public String parseData(String data) {
		String dataList;
		try {
			JSONObject json = new JSONObject(data);
			dataList = json.getString("list");
		} catch (JSONException e) {
			e.printStackTrace();
			dataList = super.parseData(data);
		}
		return dataList;
	}

	@Override
	public void initHeaderView() {
		View header = LayoutInflater.from(getActivity()).inflate(
				R.layout.video_detail_header, null);
		// The header is added before the null check, so the list always has it, left blank and
		// without listeners when there is no resource.
		getListView().addHeaderView(header);

		if (item == null) {
			return;
		}

		TextView tvTitle = (TextView) getView(header, R.id.title);
		btnPraise = (Button) getView(header, R.id.praise);
		btnFavourite = (Button) getView(header, R.id.favourite);
		TextView tvDesc = (TextView) getView(header, R.id.desc);

		tvTitle.setText(item.resTitle);
		// Appending "" turns the int into text; TextView.setText with a bare int would look it up
		// as a string resource id.
		btnPraise.setText(item.upNumber + "");
		tvDesc.setText(item.getDescAll());

		btnPraise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The count only rises when isPraise() was false before this tap, so repeated taps
				// add at most one.
				if (!item.isPraise()) {
					item.upNumber++;
					btnPraise.setText(item.upNumber + "");
				}
				item.thumbType = "UP";
				btnPraise.setSelected(item.isPraise());
				praise();
			}
		});

		btnFavourite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				favourite();
			}
		});

		// Runs last because its callback writes to btnPraise and btnFavourite, which are assigned
		// above.
		getDetail(tvDesc);
	}

	private void favourite() {
		Net favouriteNet = new Net(getActivity(), "resfavouritesapi/switch");
		favouriteNet.setParams("resId", item.id);
		// The progress text depends on the state before the request, and the state flips between
		// "Y" and "N" only on success; a failure leaves the button unchanged.
		favouriteNet.sendPost("正在" + (item.isFavourites() ? "取消收藏" : "收藏"),
				new NetUtil.OnJsonResultListener() {
					@Override
					public void onSuccess(String data) {
						if (!item.isFavourites()) {
							item.isFavourites = "Y";
							btnFavourite.setText("已收藏");
						} else {
							item.isFavourites = "N";
							btnFavourite.setText("收藏");
						}
						btnFavourite.setSelected(item.isFavourites());
					}

					@Override
					public void onFail(int code, String data) {
					}
				});
	}

	/**
	 * The deferred send posted by praise; submitPraise removes every pending post of it.
	 */
	Runnable task = new Runnable() {
		@Override
		public void run() {
			submitPraise();
		}
	};
	Handler handler = new Handler();
	/**
	 * Created once on first submit and reused, with its params overwritten each time.
	 */
	Net thumbupNet;
	/**
	 * Starts at 0, so the first tap is always sent at once.
	 */
	long lastPraiseTime;

	// Clicks within 5 seconds of the last submit are deferred instead of sent at once
	private void praise() {
		// Example: a send at t=10000 sets lastPraiseTime; a tap at t=12000 (2000 < 5000) posts
		// task for t=17000 without updating lastPraiseTime, and a tap at t=15001 sends at once and
		// cancels that task.
		long curTime = System.currentTimeMillis();
		if (curTime - lastPraiseTime < 5 * 1000) {
			handler.postDelayed(task, 5 * 1000);
		} else {
			submitPraise();
			lastPraiseTime = curTime;
		}
	}

	private void submitPraise() {
		handler.removeCallbacks(task);

		if (thumbupNet == null) {
			thumbupNet = new Net(getActivity(), "resinfoapi/thumbup");
		}
		// The type reflects the praise state when the request is sent, not when the tap happened.
		thumbupNet.setParams("type", item.isPraise() ? "UP"
				: "DOWN");
		thumbupNet.setParams("resId", item.id);
		thumbupNet.sendPost();
	}

	private void getDetail(final TextView tvDesc) {
		Net detailNet = new Net(getActivity(), "resinfoapi/loadbyid");
		detailNet.setParams("resId", item.id);
		detailNet.sendPost("", new NetUtil.OnJsonResultListener() {
			@Override
			public void onSuccess(String data) {
				try {
					// Item, buttons and player are only updated while the fragment is visible;
					// tvDesc is set either way from whichever item is current.
					if (isVisible()) {
						// Later clicks and submits use the server's fields from this object.
						item = new Gson().fromJson(data, ResItem.class);
						btnPraise.setSelected(item.isPraise());
						btnPraise.setText(item.upNumber + "");
						btnFavourite.setSelected(item.isFavourites());
						btnFavourite
								.setText(item.isFavourites() ? "已收藏" : "收藏");

						if (item.isVideo()) {
							playVideo();
						} else {
							playAudio();
						}
					}
					tvDesc.setText(item.getDescAll());

				} catch (Exception e) {
					e.printStackTrace();
					showToast("数据解析失败");
					getActivity().finish();
				}
			}

			@Override
			public void onFail(int code, String data) {
				showToast("获取播放id失败");
			}
		});
	}

	private void playVideo() {
		LogUtil.showLog("play video");
		VideoPlaySmall videoPlay = VideoPlaySmall.newInstance(item);
		// replace swaps out whatever player is already in the container.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.video_play, videoPlay).commit();
	}

	private void playAudio() {
		LogUtil.showLog("play audio");
		AudioPlaySmall audio = AudioPlaySmall.newInstance(item);
		getChildFragmentManager().beginTransaction()
				.replace(R.id.video_play, audio).commit();
	}

	@Override
	public View getItemView(LayoutInflater inflater, ViewGroup parent,
			int position) {
		View view = inflater.inflate(R.layout.item_comment, parent, false);
		ViewHelper vh = new ViewHelper(view);
		// This local shadows the item field, so reply receives the comment, not the resource.
		final CommentItem item = getItem(position);
		vh.id(R.id.avatar).image(item.getAvatar(), R.drawable.ic_avatar_default);
		vh.id(R.id.name).text(item.userName);
		vh.id(R.id.time).text(item.createTime);
		vh.id(R.id.content).text(item.commentInfo);
		// The cast needs the host activity to be VideoDetail.
		vh.id(R.id.reply).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((VideoDetail) getActivity()).reply(item);
			}
		});
		return view;
	}
}
