/*
 * Lists favourite entries in a two-column grid, drawing each cell from the ResItem nested in a
 * FavouriteItem with the same cell layout, sizing and image options as the home grid.
 * onActivityCreated computes the sizes, builds the options and sets columns and spacing
 * unconditionally, since no header exists here. parseData takes the items from the list field of
 * each response, and tapping a cell opens VideoDetail with the nested resource.
 */
package com.aldatra.dialect.list;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.zalvotia.base.BaseGrid;
import com.zalvotia.utils.DensityUtil;
import com.zalvotia.utils.ScreenUtil;
import com.zalvotia.utils.ViewHelper;
import com.aldatra.dialect.R;
import com.aldatra.dialect.VideoDetail;
import com.aldatra.dialect.base.Net;
import com.aldatra.dialect.item.FavouriteItem;
import com.aldatra.dialect.item.ResItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的-我的收藏
 */
public class MyFavouriteList extends BaseGrid<FavouriteItem> {

    /**
     * Sets the request object, FavouriteItem as item class, page key curPage and first page 1 on
     * inherited fields.
     */
    public static MyFavouriteList newInstance(Net net) {
        MyFavouriteList videos = new MyFavouriteList();
        videos.netUtil = net;
        videos.itemClass = FavouriteItem.class;
        videos.pageKey = "curPage";
        videos.pageStart = 1;
        return videos;
    }

    private int imageWidth;
    private int imageHeight;
    private LinearLayout.LayoutParams thumbParentLP;

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int screenWidth = ScreenUtil.getScreenWidth(getActivity());
        // Example: a 720 px screen with 25dp as 50 px gives (720 - 50) / 2 = 335 wide and 335 * 9
        // / 14 = 215 high.
        imageWidth = (screenWidth - DensityUtil.dip2px(getActivity(), 25)) / 2;
        imageHeight = imageWidth * 9 / 14;
        thumbParentLP = new LinearLayout.LayoutParams(imageWidth, imageHeight);

        defaultImageId = R.drawable.default_audio_red;
        // Bitmaps are stretched to exactly the cell size, whatever their aspect ratio.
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
        getGridView().setNumColumns(2);
        getGridView().setHorizontalSpacing(DensityUtil.dip2px(getActivity(), 5));
        getGridView().setVerticalSpacing(DensityUtil.dip2px(getActivity(), 10));
    }

    /**
     * {"list":[...]} yields [...]; anything not parsable as an object with list goes whole to the
     * base parser.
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

    /**
     * Passes the nested resInfo, not the favourite, so VideoDetail gets the same kind of item as
     * from the home grid.
     */
    @Override public void onItemClick(int position) {
        FavouriteItem item = getItem(position);
        openActivity(VideoDetail.class, item.resInfo);
    }

    /**
     * Left empty: this list has no header.
     */
    @Override public void initHeaderView() {

    }


    /**
     * Each favourite needs resInfo filled by the response, since its fields are read directly; a
     * null resInfo throws NullPointerException here.
     */
    @Override public View getItemView(LayoutInflater inflater, ViewGroup parent, int position) {
        View convertView = inflater.inflate(R.layout.item_home_hot_videos, parent, false);

        ResItem item = getItem(position).resInfo;
        ViewHelper viewHelper = new ViewHelper(convertView);
        viewHelper.id(R.id.title).text(item.resTitle + "");
        viewHelper.id(R.id.info).text(item.getInfo());
        viewHelper.id(R.id.date).text(item.getCreateDate());
        viewHelper.id(R.id.like_count).text(item.upNumber + "");
        viewHelper.id(R.id.thumb).image(item.getResCoverImg(), options);
        viewHelper.id(R.id.thumb_parent).view.setLayoutParams(thumbParentLP);
        return convertView;
    }
}
