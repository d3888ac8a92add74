/*
 * Shows the favourites screen: a favourites list fragment is placed in the content frame and
 * handed a Net request aimed at the favourites list endpoint, which this activity builds with no
 * parameters.
 */
package com.aldatra.dialect;

import android.os.Bundle;

import com.aldatra.dialect.base.MyActivity;
import com.aldatra.dialect.base.Net;
import com.aldatra.dialect.list.MyFavouriteList;

public class MyFavourite extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_favourite);

        showTitle("我的收藏");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, MyFavouriteList.newInstance(getNetUtil()))
                .commit();
    }

    private Net getNetUtil() {
        return new Net(this, "resfavouritesapi/list");
    }
}
