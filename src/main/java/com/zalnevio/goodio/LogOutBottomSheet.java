/*
 * Bottom sheet offering one log-out item, which passes the user's choice to the hosting context.
 * onAttach requires the context to implement LogOutDialogListener and keeps it as the listener.
 * onCreateView inflates the layout, gives the item its left icon and routes the item's click to
 * that listener.
 */
package com.zalnevio.goodio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class LogOutBottomSheet extends BottomSheetDialogFragment {

    Context context;

    public interface LogOutDialogListener {
        void onLogOutChosen(BottomSheetDialogFragment dialog, int which);
    }

    LogOutDialogListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A host that does not implement the interface fails here, at attach time, with a message
        // naming the context, rather than later when the item is clicked.
        try {
            listener = (LogOutDialogListener)this.context;
        } catch (ClassCastException exc) {
            throw new ClassCastException(context.toString() + " must implement LogOutDialogListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.logout_bottom_sheet,container,false);

        TextView logOutItem = root.findViewById(R.id.tv_btn_log_out);
        logOutItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_log_out,0,0,0);


        logOutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The which argument is always 0, since the sheet has only the one option.
                listener.onLogOutChosen(LogOutBottomSheet.this, 0);
            }
        });
        return root;
    }
}
