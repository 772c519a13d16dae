package com.zalnevio.goodio;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.d_2;
import androidx.appcompat.app.i_2;

import b.l.a.c_2;

/**
 * VideoSourceDialogFragment
 * Dialog listing the video source options; the chosen option is reported
 * to the attached CastOptionDialogListener.
 */
public class VideoSourceDialogFragment extends c_2 {
    private CharSequence[] items;
    private Context context;
    private CharSequence title;
    /**
     * Taken from the attached context, so the host must implement CastOptionDialogListener.
     */
    CastOptionDialogListener listener;

    /**
     * Fails at attach time with a message naming the host, rather than at the first tap.
     */
    @Override
    public void a(Context activity) {
        super.a(activity);
        context = activity;

        try {
            listener = (CastOptionDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement CastOptionDialogListener");
        }

    }

    /**
     * setItems and setTitle must be called before this runs. Both are plain fields that are read
     * only here.
     */
    @Override
    public i_2 n(Bundle savedInstanceState) {
        d_2.a builder = new d_2.a(context);
        builder.a(R.string.video_source);
        builder.a(R.string.cancel_text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        VideoSourceDialogFragment.this.i0().cancel();
                    }
                });
        builder.a(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into items, passed on unchanged.
                listener.onOptionSelected(VideoSourceDialogFragment.this, which);
            }
        });
        builder.b(title);

        // Create the AlertDialog object and return it
        return builder.a();
    }

    /**
     * Implemented by the host to respond to the chosen option
     */
    public interface CastOptionDialogListener {
        void onOptionSelected(c_2 dialog, int which);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setItems(CharSequence[] items) {
        this.items = items;
    }
}
