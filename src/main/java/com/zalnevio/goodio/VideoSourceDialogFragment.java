package com.zalnevio.goodio;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import androidx.fragment.app.DialogFragment;

/**
 * VideoSourceDialogFragment
 * Dialog listing the video source options; the chosen option is reported
 * to the attached CastOptionDialogListener.
 */
public class VideoSourceDialogFragment extends DialogFragment {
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
    public void onAttach(Context activity) {
        super.onAttach(activity);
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
     * A dialog that the system recreates takes both back from the state saved below.
     */
    @Override
    public AppCompatDialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            items = savedInstanceState.getCharSequenceArray("items");
            title = savedInstanceState.getCharSequence("title");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.video_source);
        builder.setNegativeButton(R.string.cancel_text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        VideoSourceDialogFragment.this.getDialog().cancel();
                    }
                });
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into items, passed on unchanged.
                listener.onOptionSelected(VideoSourceDialogFragment.this, which);
            }
        });
        builder.setTitle(title);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequenceArray("items", items);
        outState.putCharSequence("title", title);
    }

    /**
     * Implemented by the host to respond to the chosen option
     */
    public interface CastOptionDialogListener {
        void onOptionSelected(DialogFragment dialog, int which);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setItems(CharSequence[] items) {
        this.items = items;
    }

    public CharSequence[] getItems() {
        return items;
    }
}
