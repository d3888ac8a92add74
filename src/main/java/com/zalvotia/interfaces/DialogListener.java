/*
 * Two callbacks, onCreated and onComplete, with no arguments and no result.
 */
package com.zalvotia.interfaces;

public interface DialogListener {
    void onCreated();

    void onComplete();
}
