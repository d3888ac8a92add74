/*
 * Turns server pages into one growing list. onCreateView builds the list and its click and scroll
 * listeners. onActivityCreated lets the subclass add headers, sets the adapter and asks for the
 * first page. Reaching the end of the list asks for the next one. isLoading, isEnd, loadedPage and
 * requestedPage decide when a request may go out. setNetUtil swaps the source and starts again at
 * pageStart, and replies from a replaced NetUtil are ignored. Subclasses supply the rows, the
 * click handling, the headers and itemClass, and may override parseData.
 */
package com.zalvotia.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalvotia.utils.LogUtil;
import com.zalvotia.utils.NetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView filled page by page from netUtil: each page is posted with pageKey, parsed into
 * itemClass, and the next page loads when the end of the list is reached.
 */
public abstract class BaseList<T> extends BaseFragment {
    /**
     * While this is null, getData sends nothing.
     */
    protected NetUtil netUtil;
    /**
     * Form parameter that carries the page number.
     */
    protected String pageKey = "page";
    /**
     * Number of the first page; the page counters start one below it.
     */
    protected int pageStart = 1;
    /**
     * Element type that each page's JSON array is parsed into.
     */
    protected Class<T> itemClass;

    protected AbsListView listView;
    private List<T> items = new ArrayList<>();
    private MyAdapter adapter = new MyAdapter();
    /**
     * isLoading is true from a request until its reply is handled. isEnd becomes true once a page
     * comes back empty or cannot be parsed.
     */
    private boolean isLoading, isEnd;
    /**
     * loadedPage is the last page that returned items, and requestedPage is the highest page asked
     * for; reset sets both to pageStart - 1.
     */
    private int loadedPage, requestedPage;

    public abstract View getItemView(LayoutInflater inflater, ViewGroup parent, int position);

    public abstract void onItemClick(int position);

    public abstract void initHeaderView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = createListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A ListView counts its header views; the grid hands on positions without them.
                int index = position - (listView instanceof ListView ? ((ListView) listView).getHeaderViewsCount() : 0);
                // Positions outside the items, such as a header (negative index) or a row past the
                // end, are not passed on. With one header, position 3 becomes index 2.
                if (index >= 0 && index < items.size()) {
                    BaseList.this.onItemClick(index);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Once per page: the next page is asked for only after the last one came back.
                int next = loadedPage + 1;
                // first + visible >= total means the last row is on screen. With loadedPage 2 and
                // page 3 pending, next is 3 and not above requestedPage 3, so nothing is sent
                // until page 3 returns items. An empty list never pages, so only the first request
                // can fill it.
                if (!isLoading && !isEnd && !items.isEmpty() && first + visible >= total && next > requestedPage) {
                    requestedPage = next;
                    getData(next);
                }
            }
        });
        return listView;
    }

    protected AbsListView createListView() {
        return new ListView(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Headers are added before setAdapter, which older ListView versions require.
        initHeaderView();
        listView.setAdapter(adapter);
        // Clears any state left from an earlier view before asking for the first page.
        reset();
        getData(pageStart);
    }

    private void reset() {
        items.clear();
        adapter.notifyDataSetChanged();
        isLoading = false;
        isEnd = false;
        loadedPage = pageStart - 1;
        requestedPage = pageStart - 1;
    }

    public void getData(final int page) {
        if (netUtil == null) {
            return;
        }
        // Captured so that the reply can tell whether netUtil has been replaced in the meantime.
        final NetUtil net = netUtil;
        isLoading = true;
        // Recorded here as well, so a direct call to getData also counts for the scroll check.
        requestedPage = page;
        // Overwrites the page value from the last request in the shared params.
        net.setParams(pageKey, page);
        net.sendPost(new NetUtil.OnJsonResultListener() {
            @Override
            public void onSuccess(String data) {
                // A reply to a request that was swapped out, or for a closed screen, is dropped.
                if (net != netUtil || getActivity() == null) {
                    return;
                }
                List<T> list = parse(data);
                // An empty page or a failed parse ends the paging; scrolling asks for nothing more
                // until reset.
                if (list == null || list.isEmpty()) {
                    isEnd = true;
                } else {
                    // loadedPage moves forward only when a page brings items.
                    loadedPage = page;
                    addAll(list);
                }
                refreshComplete();
            }

            @Override
            public void onFail(int code, String data) {
                if (net != netUtil || getActivity() == null) {
                    return;
                }
                // On failure only isLoading is cleared; loadedPage stays as it was.
                refreshComplete();
            }
        });
    }

    private List<T> parse(String data) {
        try {
            // parseData's output is read as a JSON array of itemClass. A JsonParseException gives
            // null, which the caller treats as the end of the list.
            return new Gson().fromJson(parseData(data), TypeToken.getParameterized(List.class, itemClass).getType());
        } catch (JsonParseException e) {
            LogUtil.showLog("parse failed " + e.getMessage());
            return null;
        }
    }

    /**
     * The JSON array of the items in the reply's data; the data as it is by default.
     */
    public String parseData(String data) {
        // Override this when the array sits inside a larger object in the reply.
        return data;
    }

    /**
     * An override that skips this call leaves isLoading true, and then no further page is ever
     * requested.
     */
    protected void refreshComplete() {
        isLoading = false;
    }

    public void setNetUtil(NetUtil netUtil) {
        this.netUtil = netUtil;
        // Starts again from pageStart; a reply still coming from the old NetUtil fails the net !=
        // netUtil check and is dropped.
        reset();
        getData(pageStart);
    }

    public T getItem(int position) {
        // The position counts items only, not header rows.
        return items.get(position);
    }

    /**
     * Unlike reset, this keeps the paging counters and isEnd.
     */
    public void clear() {
        items.clear();
        adapter.notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        if (list != null) {
            items.addAll(list);
        }
        // Notifies the adapter even when list is null.
        adapter.notifyDataSetChanged();
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public ListView getListView() {
        // Works only when createListView returned a ListView; BaseGrid has its own getter for the
        // grid.
        return (ListView) listView;
    }

    public View getView(View parent, int id) {
        return parent.findViewById(id);
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is built again through getItemView; convertView is not passed on.
            return getItemView(LayoutInflater.from(getActivity()), parent, position);
        }
    }
}
