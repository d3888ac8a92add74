/*
 * Builds a dialog whose fixed layout wraps subclass content from onCreateContentView with OK,
 * delete and cancel buttons; each button runs its overridable hook, then dismisses. Creation and
 * OK are reported to an optional DialogListener. Show flags must be set before the view exists,
 * and image options exist only after onActivityCreated.
 */
package com.zalvotia.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvotia.interfaces.DialogListener;
import com.zalvotia.utils.DialogUtil;
import com.zalvotia.utils.ETUtil;
import com.zalvotia.utils.R;

/**
 * 对话框基类
 *
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public DialogListener dialogListener;
    private Button btnOk, btnDelete, btnCancel;
    /**
     * Read only in onCreateView, so changing them after the view exists has no effect on the
     * buttons.
     */
    private boolean isShowDelete = false, isShowCancel = true;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Stays null until onActivityCreated builds it; subclasses should load images with it only
     * after that.
     */
    protected DisplayImageOptions options;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_dialog_fragment, container, false);
        FrameLayout flContent = (FrameLayout) view.findViewById(R.id.base_dialog_fragment_content);

        btnOk = (Button) view.findViewById(R.id.base_dialog_fragment_ok);
        btnDelete = (Button) view.findViewById(R.id.base_dialog_fragment_delete);
        btnCancel = (Button) view.findViewById(R.id.base_dialog_fragment_cancel);

        // Delete is only ever shown here and cancel only ever hidden, relative to the layout
        // defaults.
        if (isShowDelete) btnDelete.setVisibility(View.VISIBLE);
        if (!isShowCancel) btnCancel.setVisibility(View.GONE);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked();
                dismiss();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClicked();
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
                dismiss();
            }
        });

        // Content is added last into the frame; a null return from onCreateContentView makes
        // addView throw.
        flContent.addView(onCreateContentView(inflater, container, savedInstanceState));
        return view;
    }

    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void setOnDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (dialogListener != null) dialogListener.onCreated();

        // One placeholder drawable covers loading, empty URI and failure, and results are cached
        // in memory and on disk.
        int res = R.drawable.default_image;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(res)
                .showImageForEmptyUri(res)
                .showImageOnFail(res)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Default OK action notifies the listener; subclasses overriding it must call super to keep
     * that notification.
     */
    public void onOkClicked() {
        if (dialogListener != null) dialogListener.onComplete();
    }

    public void onDeleteClicked() {

    }

    public void onCancelClicked() {

    }

    /**
     * Back press or touch outside routes to the same hook as the cancel button, so subclasses
     * handle both in one place.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onCancelClicked();
    }

    public void showToast(String msg) {
        DialogUtil.getInstance().showToast(getActivity(), msg);
    }

    /**
     * Overload taking an EditText rather than a resource id; reading is delegated to ETUtil.
     */
    public String getString(EditText et) {
        return ETUtil.getString(et);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void setShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
    }

    public void setShowCancel(boolean isShowCancel) {
        this.isShowCancel = isShowCancel;
    }
}
