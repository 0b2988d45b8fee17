/*
 * Header bar inflated from header_view with a title, a back button and the rotaBtn button; the
 * owner attaches click handlers through the two setters and can replace the title text.
 */
package com.rennedor.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennedor.R;
import com.rennedor.nativelibs.MLUtils;

public class HeaderView extends RelativeLayout {
    private TextView mTitle;
    private ImageView mBackBtn;
    private ImageView mRotaBtn;
    private static final String TAG = "HeaderView";

    public HeaderView(@NonNull Context context) {
        super(context);
    }

    public HeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor inflates the layout, so the setters work only on views built with
        // attributes. The title starts as the photo label from multiTextMap, which must hold that
        // key.
        LayoutInflater.from(context).inflate(R.layout.header_view, this);
        mTitle = findViewById(R.id.headerView_title);
        mTitle.setText(MLUtils.getInstance().multiTextMap.get("photo").toString());
        mBackBtn = findViewById(R.id.headerView_back);
        mRotaBtn = findViewById(R.id.rotaBtn);
    }

    public HeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackBtnClickListener(OnClickListener listener) {
      mBackBtn.setOnClickListener(listener);
    }

    public void setRotaButtonClickListener(OnClickListener listener) {
        mRotaBtn.setOnClickListener(listener);
    }

    public void setHeaderTitle(String text) {
        mTitle.setText(text);
    }

}
