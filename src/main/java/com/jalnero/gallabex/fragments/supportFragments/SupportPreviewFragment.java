/*
 * Shows a read-only summary of a SupportTicket and sends it to the server when the user presses
 * send. The ticket arrives through the fragment arguments. onCreateView adds one label and value
 * row each for the email, the phone and the description, plus one combined row for device data.
 * The send click starts a PostSupportProblemRequest with this fragment as its callback, and the
 * outcome goes to a listener resolved in onAttach: the parent fragment if it implements the
 * interface, else the activity.
 */
package com.jalnero.gallabex.fragments.supportFragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.models.SupportItem;
import com.jalnero.gallabex.models.SupportTicket;
import com.jalnero.gallabex.network.models.ServerError;
import com.jalnero.gallabex.network.requests.PostSupportProblemRequest;
import com.jalnero.gallabex.subclasses.BaseFragment;
import com.jalnero.gallabex.utils.Utils;

import java.util.ArrayList;

public class SupportPreviewFragment extends BaseFragment implements View.OnClickListener, VolleyListener<Void> {
    private static final String TICKET_PARAM = "ticket";
    private SupportTicket mSupportTicket;
    private SupportPreviewListener mListener;

    public static SupportPreviewFragment getInstance(SupportTicket ticket) {
        SupportPreviewFragment fragment = new SupportPreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable(TICKET_PARAM, ticket);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getParentFragment() instanceof SupportPreviewListener) {
            mListener = (SupportPreviewListener) getParentFragment();
        } else {
            mListener = (SupportPreviewListener) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSupportTicket = getArguments().getParcelable(TICKET_PARAM);
    }

    /**
     * Inflates without attaching and then adds the row itself, so each call appends one row after
     * the previous ones.
     */
    private void addItemLine(LayoutInflater inflater, ViewGroup parentView, SupportItem supportItem) {
        View view = inflater.inflate(R.layout.support_preview_line, parentView, false);
        ((TextView) view.findViewById(R.id.label)).setText(supportItem.titleResource);
        ((TextView) view.findViewById(R.id.data)).setText(supportItem.value);
        parentView.addView(view);
    }

    /**
     * Joins the items as title = value pairs separated by " & ", so two items give "A = 1 & B =
     * 2". An empty list gives an empty string.
     */
    private String getDeviceData(ArrayList<SupportItem> items) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            SupportItem item = items.get(i);
            if (i > 0) {
                builder.append(" & ");
            }
            builder.append(getString(item.titleResource) + " = " + item.value);
        }
        return builder.toString();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.support_preview_fragment_layout, container, false);
        // Without a category, the title keeps whatever text the layout sets.
        if (mSupportTicket.category != null) {
            TextView titleView = (TextView) view.findViewById(R.id.title);
            titleView.setText(mSupportTicket.category.getName());
        }
        ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.fields_layout);
        addItemLine(inflater, viewGroup, mSupportTicket.emailItem);
        addItemLine(inflater, viewGroup, mSupportTicket.phoneItem);
        addItemLine(inflater, viewGroup, mSupportTicket.problemItem);
        // All device items are shown in one row; its null key is not used for display.
        addItemLine(inflater, viewGroup, new SupportItem(R.string.device_data, getDeviceData(mSupportTicket.deviceDataItems), null));
        view.findViewById(R.id.sendPreview).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sendPreview) {
            // The same ticket the user is viewing is posted; success and failure come back through
            // onResponse and onErrorResponse.
            startLocalRequest(new PostSupportProblemRequest(mSupportTicket, this, this).withLoadingForced());
        }
    }

    @Override
    public void onErrorResponse(ServerError serverError) {
        // Error handling is left to the listener; this screen stays as it is.
        mListener.onPostError(serverError);
    }

    @Override
    public void onResponse(Void response) {
        // The toast appears before the listener is told, so it shows whatever the listener does
        // next.
        Utils.showLongToast(R.string.ticket_sent);
        mListener.onTicketSubmitted();
    }

    public interface SupportPreviewListener {
        void onPostError(ServerError serverError);
        void onTicketSubmitted();
    }
}
