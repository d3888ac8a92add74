/*
 * Shows resources as a two-column grid of ResItem cards and, when the header is on, a horizontal
 * strip of randomly ordered resources above it. onActivityCreated sizes the thumbnails and builds
 * the image options that getItemView and MyAdapter read, so cells rely on it having run first.
 * parseData pulls the items out of each grid response; initHeaderView starts the strip, which
 * fetches another batch whenever scrolling stops at its last item. Tapping a card in either place
 * opens VideoDetail with that item.
 */
package com.aldatra.dialect.list;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.zalvotia.base.BaseGrid;
import com.zalvotia.utils.DensityUtil;
import com.zalvotia.utils.NetUtil;
import com.zalvotia.utils.ScreenUtil;
import com.zalvotia.utils.ViewHelper;
import com.aldatra.dialect.R;
import com.aldatra.dialect.SearchResult;
import com.aldatra.dialect.VideoDetail;
import com.aldatra.dialect.base.Net;
import com.aldatra.dialect.item.ResItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页-热门推荐
 */
public class HomeHotVideos extends BaseGrid<ResItem> {
    private static final int ADD_HOME_LIKE_VIDEOS = 1;

    /**
     * Adds the header flag and a title argument on top of newInstance(net); setArguments runs here
     * while the fragment is still unattached.
     */
    public static Fragment newInstance(Net net, String title, boolean isAddHeaderView) {
        HomeHotVideos videos = HomeHotVideos.newInstance(net);
        videos.isAddHeaderView = isAddHeaderView;
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        videos.setArguments(bundle);
        return videos;
    }

    public static HomeHotVideos newInstance(Net net, boolean isAddHeaderView) {
        HomeHotVideos videos = newInstance(net);
        videos.isAddHeaderView = isAddHeaderView;
        return videos;
    }

    /**
     * Every factory ends here: the request object, ResItem as item class, page key curPage and
     * first page 1 go into inherited fields.
     */
    public static HomeHotVideos newInstance(Net net) {
        HomeHotVideos videos = new HomeHotVideos();
        videos.netUtil = net;
        videos.itemClass = ResItem.class;
        videos.pageKey = "curPage";
        videos.pageStart = 1;
        return videos;
    }

    /**
     * True by default, so newInstance(net) alone gives a fragment with the header strip.
     */
    private boolean isAddHeaderView = true;
    private int imageWidth;
    private int imageHeight;
    /**
     * One LayoutParams object, reused as the thumb_parent size of every grid cell.
     */
    private LinearLayout.LayoutParams thumbParentLP;

    /**
     * Square side of the header-strip thumbnails: 96dp in pixels.
     */
    int imageLikeWidth;

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int screenWidth = ScreenUtil.getScreenWidth(getActivity());
        // Two columns share the width minus 25dp: with 1080 px and 25dp as 75 px, (1080 - 75) / 2
        // = 502 wide and 502 * 9 / 14 = 322 high after integer division.
        imageWidth = (screenWidth - DensityUtil.dip2px(getActivity(), 25)) / 2;
        imageHeight = imageWidth * 9 / 14;
        imageLikeWidth = DensityUtil.dip2px(getActivity(),96);
        thumbParentLP = new LinearLayout.LayoutParams(imageWidth, imageHeight);

        // Also shown for a missing cover, since getResCoverImg returns null when none is set.
        defaultImageId = R.drawable.default_audio_red;
        // Each decoded bitmap is stretched to exactly imageWidth by imageHeight, ignoring its own
        // aspect ratio; filter false means no smoothing while scaling.
        options = new DisplayImageOptions.
            Builder().
            showImageOnLoading(defaultImageId).
            showImageForEmptyUri(defaultImageId).
            showImageOnFail(defaultImageId).
            cacheInMemory(true).
            cacheOnDisk(true).postProcessor(new BitmapProcessor() {
            @Override public Bitmap process(Bitmap bitmap) {
                return Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, false);
            }
        }).build();

        // Same placeholder and caching, but bitmaps become imageLikeWidth squares.
        likeOptions = new DisplayImageOptions.
            Builder().
            showImageOnLoading(defaultImageId).
            showImageForEmptyUri(defaultImageId).
            showImageOnFail(defaultImageId).
            cacheInMemory(true).
            cacheOnDisk(true).postProcessor(new BitmapProcessor() {
            @Override public Bitmap process(Bitmap bitmap) {
                return Bitmap.createScaledBitmap(bitmap, imageLikeWidth, imageLikeWidth, false);
            }
        }).build();
    }

    /**
     * Inside SearchResult, passes this request's resInfo.resTitle parameter to updateIntro; a
     * JSONException from getParam is only logged, so the refresh still finishes.
     */
    @Override protected void refreshComplete() {
        super.refreshComplete();
        if (getActivity() instanceof SearchResult) {
            try {
                ((SearchResult)getActivity()).updateIntro(netUtil.getParam("resInfo.resTitle"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the text of the list field, e.g. {"list":[...]} gives [...]; a body that is no JSON
     * object or lacks list goes whole to the base parser.
     */
    @Override public String parseData(String json) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            result = jsonObject.getString("list");
        } catch (JSONException e) {
            e.printStackTrace();
            result = super.parseData(json);
        }
        return result;
    }

    @Override public void onItemClick(int position) {
        ResItem item = getItem(position);
        openActivity(VideoDetail.class, item);
    }


    /**
     * Columns and spacing are set only in this branch; with the header off this method leaves the
     * grid as it is.
     */
    @Override public void initHeaderView() {
        if (isAddHeaderView) {
            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.home_header, null);
            getGridView().addHeaderView(headerView);
            getGridView().setNumColumns(2);
            getGridView().setHorizontalSpacing(DensityUtil.dip2px(getActivity(), 5));
            getGridView().setVerticalSpacing(DensityUtil.dip2px(getActivity(), 10));

            // Horizontal strip; the adapter starts with no list and shows nothing until
            // getLikeData returns.
            recyclerView = (RecyclerView)headerView.findViewById(R.id.recycler_view);
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            myAdapter = new MyAdapter();
            recyclerView.setAdapter(myAdapter);
            // When scrolling comes to rest with children shown and the last visible position at
            // the end, another batch is fetched: 10 items with last visible index 9 gives 9 >= 10
            // - 1, so it loads.
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition >= totalItemCount - 1) {
                        //到达末尾，加载更多
                        getLikeData();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    //获取最后一个可见的ItemPosition
                        lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                }
            });
            // First batch, requested as soon as the header exists.
            getLikeData();
        }
    }

    private int lastVisibleItemPosition;
    /**
     * Sends only the random ordering parameter and no page, so each call asks for a new random
     * batch; JSON errors are logged and a failed request leaves the strip unchanged.
     */
    private void getLikeData() {
        Net net = new Net(getActivity(), "resinfoapi/list");
        net.setParams("resInfo.orderList[0]", "random");
        net.sendPost("", new NetUtil.OnJsonResultListener() {
            @Override public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    parseLikeData(jsonObject.getString("list"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override public void onFail(int resultCode, String json) {

            }
        });
    }

    /**
     * Gson reads the array text into ResItem objects, which are appended to the strip.
     */
    private void parseLikeData(String json) {
        List<ResItem> items = new Gson().fromJson(json, new TypeToken<List<ResItem>>() {
        }.getType());

        myAdapter.addList(items);
    }


    /**
     * Inflates a fresh cell on each call; + "" turns the int like count into text.
     */
    @Override public View getItemView(LayoutInflater inflater, ViewGroup parent, int position) {
        View convertView = inflater.inflate(R.layout.item_home_hot_videos, parent, false);
        ResItem item = getItem(position);
        ViewHelper viewHelper = new ViewHelper(convertView);
        viewHelper.id(R.id.title).text(item.resTitle + "");
        viewHelper.id(R.id.info).text(item.getInfo());
        viewHelper.id(R.id.date).text(item.getCreateDate());
        viewHelper.id(R.id.like_count).text(item.upNumber + "");
        viewHelper.id(R.id.thumb).image(item.getResCoverImg(), options);
        // Fixes the thumb container to the same size the options scale bitmaps to.
        viewHelper.id(R.id.thumb_parent).view.setLayoutParams(thumbParentLP);

        return convertView;
    }


    // 横向list
    RecyclerView recyclerView;
    /**
     * Only initHeaderView assigns these, so they stay null with the header off.
     */
    LinearLayoutManager layoutManager;
    MyAdapter myAdapter;
    private DisplayImageOptions likeOptions;

    class Holder extends RecyclerView.ViewHolder {

        ImageView thumb;
        TextView likeCount;
        TextView info;

        public Holder(View itemView) {
            super(itemView);
            thumb = (ImageView)itemView.findViewById(R.id.thumb);
            likeCount = (TextView)itemView.findViewById(R.id.like_count);
            info = (TextView)itemView.findViewById(R.id.info);
        }
    }

    class MyAdapter extends RecyclerView.Adapter<Holder> {

        private List<ResItem> list;

        @Override public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_like_videos, parent, false);
            return new Holder(convertView);
        }

        /**
         * item is final so this binding's click listener can open VideoDetail with it; covers load
         * through the inherited imageLoader with likeOptions.
         */
        @Override public void onBindViewHolder(Holder holder, int position) {
            final ResItem item = list.get(position);

            holder.likeCount.setText(item.upNumber+"");
            holder.info.setText(item.getInfo());
            imageLoader.displayImage(item.getResCoverImg(), holder.thumb, likeOptions);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    openActivity(VideoDetail.class, item);
                }
            });
        }

        @Override public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        /**
         * The first batch's list object itself becomes the backing list and later batches are
         * added to it, e.g. 10 then 10 gives 20 rows; notifyDataSetChanged rebinds the whole
         * strip.
         */
        public void addList(List<ResItem> items) {
            if(list == null){
                list = items;
            }else {
                list.addAll(items);
            }
            notifyDataSetChanged();
        }
    }
}
