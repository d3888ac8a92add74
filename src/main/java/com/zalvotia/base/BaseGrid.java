package com.zalvotia.base;

import android.widget.AbsListView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * A grid with header views, filled page by page from netUtil like BaseList.
 */
public abstract class BaseGrid<T> extends BaseList<T> {

    @Override
    protected AbsListView createListView() {
        return new GridViewWithHeaderAndFooter(getActivity());
    }

    public GridViewWithHeaderAndFooter getGridView() {
        return (GridViewWithHeaderAndFooter) listView;
    }
}
