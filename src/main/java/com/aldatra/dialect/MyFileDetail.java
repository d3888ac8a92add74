/*
 * Shows the file detail layout and nothing more; it reads no extras and binds no views.
 */
package com.aldatra.dialect;

import android.os.Bundle;

import com.aldatra.dialect.base.MyActivity;

public class MyFileDetail extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_file_detail);
    }
}
