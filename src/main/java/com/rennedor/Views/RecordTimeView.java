package com.rennedor.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennedor.R;

/**
 * The running time of a recording, with a red dot beside it.
 */
public class RecordTimeView extends FrameLayout {
    private ImageView mDotView;
    private TextView mTimeView;

    public RecordTimeView(@NonNull Context context) {
        super(context);
    }

    public RecordTimeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.record_time_view, this);
        mDotView = findViewById(R.id.record_time_view_dot);
        mTimeView = findViewById(R.id.record_time_view_time);
    }

    public void setTimeViewText(String text) {
        mTimeView.setText(text);
    }

    /**
     * Shows the dot if it is hidden and hides it if it is shown. Called twice a second while
     * recording, it blinks once a second.
     */
    public void setDotViewVisibility() {
        mDotView.setVisibility(mDotView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }
}
