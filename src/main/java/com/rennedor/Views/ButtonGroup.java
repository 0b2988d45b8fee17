/*
 * Three-tab selector for gallery, photo and video, built from the button_group layout. Labels come
 * from the shared MLUtils multiTextMap, and the starting tab comes from the mediaType entry of
 * MLUtils deviceInfo; both are read once in the constructor. galleryClick, photoClick and
 * videoClick each mark one tab as selected, with black text on the rounded background, and reset
 * the other two to white text on a transparent background. A tap applies the same highlight and
 * then reports the tab index to the callback registered through setButtonGroupClickCallBack.
 */
package com.rennedor.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennedor.R;
import com.rennedor.nativelibs.MLUtils;

import java.util.HashMap;

public class ButtonGroup extends FrameLayout implements View.OnClickListener {
    private Context mContext;
    private static final String TAG = "ButtonGroup";

    private TextView mGalleryTextView;
    private TextView mPhotoTextView;
    private TextView mVideoTextView;

    /**
     * Holds the map object MLUtils held at construction; a later reassignment of the shared field
     * does not reach this view.
     */
    private HashMap multiTextMap;

    /**
     * Only the constructor taking an AttributeSet, the one used when inflating from XML, inflates
     * the layout and finds the three views; this one and the three-argument one leave them null.
     */
    public ButtonGroup(@NonNull Context context) {
        super(context);
    }

    public ButtonGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        multiTextMap = MLUtils.getInstance().multiTextMap;
        LayoutInflater.from(context).inflate(R.layout.button_group, this);
        mGalleryTextView = findViewById(R.id.button_group_gallery);
        mPhotoTextView = findViewById(R.id.button_group_photo);
        mVideoTextView = findViewById(R.id.button_group_video);

        mGalleryTextView.setText(multiTextMap.get("gallery").toString());
        mPhotoTextView.setText(multiTextMap.get("photo").toString());
        mVideoTextView.setText(multiTextMap.get("video").toString());

        mGalleryTextView.setOnClickListener(this);
        mVideoTextView.setOnClickListener(this);
        mPhotoTextView.setOnClickListener(this);

        // mediaType must be present, or equals is called on null. An Integer 1 selects photo, and
        // any other value, including the string 1, selects video. The click methods are called
        // directly here, so no callback fires for the starting tab.
        Object currentMedia = MLUtils.getInstance().deviceInfo.get("mediaType");

        if (currentMedia.equals(1)) {
            photoClick();
        } else {
            videoClick();
        }

    }

    public ButtonGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface ButtonClickCallBack {
        void clickButtonWithIndex(int idx);
    }

    private ButtonClickCallBack callBack;


    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.button_group_gallery) {
            this.galleryClick();
            // callBack must be registered before the first tap. The indices are 0 for gallery, 1
            // for photo and 2 for video, and the highlight is applied before the callback runs.
            callBack.clickButtonWithIndex(0);
        } else if (viewID == R.id.button_group_photo) {
            this.photoClick();
            callBack.clickButtonWithIndex(1);
        } else if (viewID == R.id.button_group_video) {
            this.videoClick();
            callBack.clickButtonWithIndex(2);
        }
    }

    public void galleryClick() {
        mGalleryTextView.setTextColor(Color.BLACK);
        mPhotoTextView.setTextColor(Color.WHITE);
        mVideoTextView.setTextColor(Color.WHITE);

        Drawable drawable = getResources().getDrawable(R.drawable.round_backgroud, null);
        mGalleryTextView.setBackground(drawable);

        mPhotoTextView.setBackgroundColor(Color.TRANSPARENT);
        mVideoTextView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void photoClick() {
        mPhotoTextView.setTextColor(Color.BLACK);
        mGalleryTextView.setTextColor(Color.WHITE);
        mVideoTextView.setTextColor(Color.WHITE);

        Drawable drawable = getResources().getDrawable(R.drawable.round_backgroud, null);
        mPhotoTextView.setBackground(drawable);

        mGalleryTextView.setBackgroundColor(Color.TRANSPARENT);
        mVideoTextView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void videoClick() {
        mVideoTextView.setTextColor(Color.BLACK);
        mGalleryTextView.setTextColor(Color.WHITE);
        mPhotoTextView.setTextColor(Color.WHITE);

        Drawable drawable = getResources().getDrawable(R.drawable.round_backgroud, null);
        mVideoTextView.setBackground(drawable);

        mGalleryTextView.setBackgroundColor(Color.TRANSPARENT);
        mPhotoTextView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setButtonGroupClickCallBack(ButtonClickCallBack callBack) {
        this.callBack = callBack;
    }
}
