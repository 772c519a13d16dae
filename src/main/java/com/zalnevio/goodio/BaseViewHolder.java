package com.zalnevio.goodio;

import androidx.recyclerview.widget.RecyclerView;

abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    protected BaseViewHolder()
    {
        // Built with a null item view.
        super(null);
    }
}
