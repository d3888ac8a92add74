package com.aldatra.dialect;

import android.os.Bundle;

import com.aldatra.dialect.base.MyActivity;
import com.aldatra.dialect.base.Net;
import com.aldatra.dialect.list.HomeHotVideos;

public class DiscoverCharts extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_frame);

        showTitle("排行榜");

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, HomeHotVideos.newInstance(getNet(), false))
                .commit();
    }

    private Net getNet() {
        Net net = new Net(this, "resinfoapi/list");
        net.setParams("resInfo.orderList[0]", "desc-upNumber");
        return net;
    }
}
