package com.aldatra.dialect;

import com.aldatra.dialect.base.MyActivity;

// Placeholder so the tree compiles; its screen developer replaces it.
public class SelectLocalFile extends MyActivity {
}
