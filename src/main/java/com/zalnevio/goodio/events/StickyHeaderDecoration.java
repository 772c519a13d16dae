package com.zalnevio.goodio.events;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Draws a header above the first item of each run of equal item ids; the header of the topmost
 * item stays at the top of the list until the next header pushes it away. Each header is created
 * and bound once per id, and the places they were last drawn answer taps.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private StickyHeaderAdapter adapter;
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();
    private final Map<RecyclerView.ViewHolder, Rect> drawn = new LinkedHashMap<>();

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    /** A new adapter's items get headers of their own; the ones built for the old adapter are released. */
    public void setAdapter(StickyHeaderAdapter adapter) {
        release();
        this.adapter = adapter;
    }

    /** Hands each header built so far back to the adapter that bound it, and forgets them. */
    @SuppressWarnings("unchecked")
    public void release() {
        for (RecyclerView.ViewHolder holder : headers.values()) {
            adapter.onReleaseHeaderViewHolder(holder);
        }
        headers.clear();
        drawn.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, position != RecyclerView.NO_POSITION && hasHeader(position)
                ? getHeader(parent, position).itemView.getHeight() : 0, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawn.clear();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || (i > 0 && !hasHeader(position))) {
                continue;
            }
            RecyclerView.ViewHolder holder = getHeader(parent, position);
            View header = holder.itemView;
            int top = child.getTop() - header.getHeight();
            if (i == 0) {
                top = Math.max(0, top);
                View next = count > 1 ? parent.getChildAt(1) : null;
                int nextPosition = next == null ? RecyclerView.NO_POSITION : parent.getChildAdapterPosition(next);
                if (nextPosition != RecyclerView.NO_POSITION && hasHeader(nextPosition)) {
                    int nextTop = next.getTop() - getHeader(parent, nextPosition).itemView.getHeight();
                    top = Math.min(top, nextTop - header.getHeight());
                }
            }
            c.save();
            c.translate(child.getLeft(), top);
            header.draw(c);
            c.restore();
            drawn.put(holder, new Rect(child.getLeft(), top, child.getLeft() + header.getWidth(), top + header.getHeight()));
        }
    }

    /** The header drawn last at this point of the list, or null. */
    public RecyclerView.ViewHolder findHeaderAt(float x, float y) {
        RecyclerView.ViewHolder found = null;
        for (Map.Entry<RecyclerView.ViewHolder, Rect> entry : drawn.entrySet()) {
            if (entry.getValue().contains((int) x, (int) y)) {
                found = entry.getKey();
            }
        }
        return found;
    }

    /** Whether the point falls on the visible view with this id inside the header drawn there. */
    public boolean isHeaderChildClicked(float x, float y, int viewId) {
        RecyclerView.ViewHolder holder = findHeaderAt(x, y);
        View view = holder == null ? null : holder.itemView.findViewById(viewId);
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect at = drawn.get(holder);
        int left = at.left, top = at.top;
        for (View v = view; v != holder.itemView; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        return x >= left && x < left + view.getWidth() && y >= top && y < top + view.getHeight();
    }

    private boolean hasHeader(int position) {
        return position == 0 || adapter.getItemId(position) != adapter.getItemId(position - 1);
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        long id = adapter.getItemId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            headers.put(id, holder);
        }
        // Measured again each time, so a header whose texts changed since is drawn at its new size.
        View header = holder.itemView;
        ViewGroup.LayoutParams params = header.getLayoutParams();
        int width = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                parent.getPaddingLeft() + parent.getPaddingRight(), params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.width);
        int height = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED),
                parent.getPaddingTop() + parent.getPaddingBottom(), params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height);
        header.measure(width, height);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return holder;
    }
}
