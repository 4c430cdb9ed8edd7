package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the third-party ShimmerRecyclerView, which no registry here serves: a plain
 * RecyclerView with the constructor that layout inflation calls, and no shimmer.
 */
public class ShimmerRecyclerView extends RecyclerView {
    /**
     * The library also has one- and three-argument constructors.
     */
    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
