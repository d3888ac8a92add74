package com.aldatra.dialect.fragment;

import com.aldatra.dialect.base.MyFragment;

// Placeholder so the tree compiles; its screen developer replaces it.
public class HomeFragment extends MyFragment {
}
