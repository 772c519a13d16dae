package com.zalnevio.goodio.events;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose items get headers drawn by StickyHeaderDecoration: consecutive items with the
 * same id share one header.
 */
public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    long getItemId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(@NonNull T viewholder, int position);

    /** The decoration drops a header it built: what its binding holds on to ends here. */
    void onReleaseHeaderViewHolder(@NonNull T viewholder);
}
