/*
 * Shows a default or remote image and, when tapped, opens the system picker through the hosting
 * activity. That activity must pass its onActivityResult on to this view. The picked image is
 * decoded at a reduced size, cut around its centre to the ratio and written as a JPEG under dir.
 * It is then shown, rounded if asked, and the file goes to the listener. init must run before the
 * view is tapped.
 */
package com.zalvotia.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvotia.utils.DensityUtil;
import com.zalvotia.utils.DialogUtil;
import com.zalvotia.utils.FileUtil;
import com.zalvotia.utils.LogUtil;
import com.zalvotia.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An image the user replaces by tapping it: the picked picture is cut to the ratio (width /
 * height) around its centre, saved as a JPEG in dir, shown, and handed to the OnCropListener.
 */
public class UploadImageView extends ImageView {
    /**
     * Limit for decoding: sampling halves the image until its long side is below twice this value.
     */
    private static final int MAX_SIDE = 1024;

    public interface OnCropListener {
        void croped(File file);
    }

    /**
     * Width over height as a whole number: 1 gives a square and 2 twice as wide as high. Values of
     * 0 or less are treated as 1.
     */
    private int ratio = 1;
    /**
     * Folder for the saved JPEG files; it is created if needed.
     */
    private String dir;
    /**
     * Matches picker results to this view.
     */
    private int requestCode;
    private boolean isRoundRect;
    /**
     * Corner radius in dp, converted to pixels when the image is shown.
     */
    private int radius;
    private OnCropListener onCropListener;

    public UploadImageView(Context context) {
        super(context);
    }

    public UploadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(int defaultRes, int ratio, String url, String dir, int requestCode) {
        this.ratio = ratio;
        this.dir = dir;
        this.requestCode = requestCode;
        // An empty address shows the default resource directly, without the image loader.
        if (StringUtil.isEmpty(url)) {
            setImageResource(defaultRes);
        } else {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultRes)
                    .showImageForEmptyUri(defaultRes)
                    .showImageOnFail(defaultRes)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader.getInstance().displayImage(url, this, options);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Reads the request code when tapped, so a later init call applies to the next
                // tap.
                getActivity().startActivityForResult(intent, UploadImageView.this.requestCode);
            }
        });
    }

    public void setIsRoundRect(boolean isRoundRect) {
        this.isRoundRect = isRoundRect;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setOnCropListener(OnCropListener onCropListener) {
        this.onCropListener = onCropListener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results for other requests, cancelled picks and results without a URI.
        if (requestCode != this.requestCode || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            Bitmap bitmap = crop(decode(data.getData()));
            // The file name is made unique by FileUtil, so earlier crops are kept.
            File file = new File(FileUtil.getTempFileName(dir, "jpg"));
            FileOutputStream out = new FileOutputStream(file);
            // JPEG quality is 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            show(bitmap);
            if (onCropListener != null) {
                onCropListener.croped(file);
            }
        } catch (IOException e) {
            // Only IOException is handled here; the user sees a toast and the image stays as it
            // was.
            LogUtil.showLog("crop failed " + e.getMessage());
            DialogUtil.getInstance().showToast(getContext(), "图片处理失败");
        }
    }

    /**
     * Decodes the picked image, scaled down by powers of two to at most about MAX_SIDE a side.
     */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the size. The stream is then opened again because this pass
        // has consumed it.
        opts.inJustDecodeBounds = true;
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, opts);
        in.close();
        opts.inSampleSize = 1;
        // For 3000×2000, sample 1 gives 1500, which is at least 1024, so sample becomes 2; 750
        // then stops the loop, giving 1500×1000. An image whose long side is under 2048 is not
        // scaled.
        while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= MAX_SIDE) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        in = getContext().getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
        in.close();
        // A null bitmap means the data could not be decoded; the IOException reaches the handler
        // in onActivityResult.
        if (bitmap == null) {
            throw new IOException("not an image: " + uri);
        }
        return bitmap;
    }

    private Bitmap crop(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        float r = ratio > 0 ? ratio : 1;
        // With ratio 2 and 1000×800, 1000 is not above 1600, so height becomes 500 and the crop
        // starts 150 pixels down. With ratio 1 and 1200×800, width becomes 800 and the crop starts
        // 200 pixels in.
        if (width > height * r) {
            width = Math.round(height * r);
        } else {
            height = Math.round(width / r);
        }
        return Bitmap.createBitmap(src, (src.getWidth() - width) / 2, (src.getHeight() - height) / 2, width, height);
    }

    private void show(Bitmap bitmap) {
        if (isRoundRect) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            // The dp radius is converted to pixels for this screen.
            drawable.setCornerRadius(DensityUtil.dip2px(getContext(), radius));
            setImageDrawable(drawable);
        } else {
            setImageBitmap(bitmap);
        }
    }

    private Activity getActivity() {
        Context context = getContext();
        // Unwraps context wrappers until an Activity is found; the view must sit in an Activity,
        // or the cast below fails.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
