package com.zalnevio.goodio;

import androidx.recyclerview.widget.RecyclerView;

abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    protected BaseViewHolder()
    {
        // Built with an empty item view, as RecyclerView refuses a holder without one.
        super(new android.view.View(RumbleApp.getAppContext()));
    }
}
