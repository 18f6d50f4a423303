/*
 * Sends one command over Bluetooth to one access box, shows the box's answer on screen and uploads
 * a log of the attempt. The device, command text, log object and widget flag come from the host
 * activity's intent in onActivityCreated. Each resume calls sendOpenCommand, which reaches
 * connectToBluetooth. connectToBluetooth either sends straight away or starts a scan, and the scan
 * callbacks retry or give up. The flags mCommandStarted, mCommandResponded and mDeviceFound are
 * shared by all these callbacks and decide which step runs next. The result callbacks update the
 * status text and call sendBoxLog.
 */
package com.jalnero.gallabex.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.models.DeviceKey;
import com.jalnero.gallabex.models.DeviceKeys;
import com.jalnero.gallabex.network.NetworkData;
import com.jalnero.gallabex.subclasses.SButton;
import com.jalnero.gallabex.utils.BoxLogsManager;
import com.jalnero.gallabex.utils.SharedPreferencesHelper;

import ro.gallabex.accessbox.sdk.AccessBoxManager;
import ro.gallabex.accessbox.sdk.AccessBoxesListener;
import ro.gallabex.accessbox.sdk.WebRequestManager;
import ro.gallabex.accessbox.sdk.models.BoxLog;
import ro.gallabex.accessbox.sdk.models.BoxLogsRoot;
import ro.gallabex.accessbox.sdk.utils.GpsLocationTracker;
import ro.gallabex.accessbox.sdk.utils.HexStringUtils;
import ro.gallabex.accessbox.sdk.utils.SharedGsonParser;

/**
 * The fragment is the listener for both AccessBoxManager and GpsLocationTracker. Its location
 * callbacks are empty, so in this class the tracker is only handed to BoxLogsManager when a log is
 * sent.
 */
public class SendDataFragment extends Fragment implements AccessBoxesListener, LocationListener {
    private AccessBoxManager mAccessBoxManager;

    private GpsLocationTracker mGpsLocationTracker;

    private TextView mStatusMessage;
    private SButton  mReopenButton;

    private boolean mCommandStarted   = false;
    private boolean mCommandResponded = false;
    /**
     * This starts true, so the first attempt sends directly to the intent's device when its name
     * is known. connectToBluetooth sets it to false before scanning, and onAccessBoxFound sets it
     * back.
     */
    private boolean mDeviceFound      = true;
    private boolean mFromWidget       = false;

    private BluetoothDevice mDevice;
    private String          mCommandString;
    private WebRequestManager mWebRequestManager;
    private BoxLog mBoxLog;

    public static SendDataFragment getInstance() {
        return new SendDataFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is built with the OAuth token current when the view is created, and sendBoxLog uses
        // it for every upload.
        mWebRequestManager = new WebRequestManager("https://www.gate-access.example/", NetworkData.getOAuthData().getToken());
        return inflater.inflate(R.layout.fragment_send_data, container, false);
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mGpsLocationTracker = new GpsLocationTracker(getActivity(), this);
        mAccessBoxManager = new AccessBoxManager(getActivity(), this, false);

        mStatusMessage = (TextView) getActivity().findViewById(R.id.status_message);
        mReopenButton = (SButton) getActivity().findViewById(R.id.reopen_button);
        mReopenButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                sendOpenCommand();
            }
        });

        Intent intent = getActivity().getIntent();
        // The launching intent must carry extras. mDevice and mBoxLog are used later without null
        // checks.
        mDevice = (BluetoothDevice) intent.getExtras().get("device_extra");
        mCommandString = intent.getStringExtra("command_extra");
        mBoxLog = intent.getParcelableExtra("box_log_extra");
        mFromWidget = intent.getBooleanExtra("from_widget", false);
    }

    @Override public void onResume() {
        super.onResume();
        // Every resume retries a command that has no answer yet; sendOpenCommand itself does
        // nothing while a scan is already running.
        if (!mCommandResponded) {
            sendOpenCommand();
        }
    }

    @Override public void onPause() {
        super.onPause();
        // Stopping the scan here triggers onScanStopped while paused, which leaves it to the next
        // resume.
        mAccessBoxManager.stopScan();
    }

    @Override public void onAccessBoxFound(final BluetoothDevice accessBox) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    // A scan can report other boxes. Only a named device whose address matches the
                    // intent's device is accepted, and it replaces mDevice with the scanned
                    // instance.
                    if (accessBox.getName() != null && mDevice.getAddress().equals(accessBox.getAddress())) {
                        mDeviceFound = true;
                        mDevice = accessBox;
                        sendOpenCommand();
                    }
                }
            });
        }
    }

    @Override public void onScanStopped() {
        Activity activity = getActivity();
        if (activity != null && isResumed()) {
            // The scan ended without a matching box. The out-of-range text becomes the log's
            // decrypted command before upload. From the widget, finishAffinity closes the whole
            // task rather than just this activity.
            if (!mDeviceFound) {
                Toast.makeText(activity.getApplicationContext(), R.string.bluetooth_notice_out_of_range, Toast.LENGTH_LONG).show();
                mBoxLog.setCommandDecrypted(getString(R.string.bluetooth_notice_out_of_range));
                sendBoxLog();
                if (mFromWidget) {
                    activity.finishAffinity();
                } else {
                    activity.finish();
                }
            } else if (!commandIsPending() && !mCommandResponded) {
                sendOpenCommand();
            }
        }
    }

    @Override public void onCommandResponse(String command, String response) {
        final Activity activity = getActivity();
        // The raw response is stored before the activity check, so the log carries it on both
        // branches.
        mBoxLog.setResponse(response);
        if (activity != null) {
            final byte[] bytes = HexStringUtils.hexStringToBytes(response);
            mCommandResponded = true;
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    mStatusMessage.setTextSize(25f);
                    mReopenButton.setVisibility(View.VISIBLE);
                    String message;
                    // The fourth response byte carries the result code; 0 means the gate opened
                    if (bytes[3] == 0) {
                        incrementDeviceOpenCounter();
                        mStatusMessage.setTextColor(Color.parseColor("#078A08"));
                        message = "The gate was opened";
                    } else {
                        mStatusMessage.setTextColor(Color.parseColor("#C83633"));
                        // Java bytes are signed, so result codes arrive negative. For example,
                        // bytes[3] == -84 yields "No barrier match", while any unlisted nonzero
                        // value such as 5 yields "Something went wrong".
                        switch (bytes[3]) {
                            case -87:
                                message = "Access time is out of bounds";
                                break;
                            case -86:
                                message = "OUT CMD not allowed";
                                break;
                            case -85:
                                message = "IN CMD not allowed";
                                break;
                            case -84:
                                message = "No barrier match";
                                break;
                            case -83:
                                message = "Barrier list null";
                                break;
                            case -82:
                                message = "Wrong parking ID";
                                break;
                            case -81:
                                message = "User not allowed access";
                                break;
                            default:
                                message = "Something went wrong";
                                break;
                        }
                    }
                    mStatusMessage.setText(message);
                    // The decoded message goes into the log before upload, and this runs only on
                    // the UI-thread path.
                    mBoxLog.setResponseDecrypted(message);
                    sendBoxLog();
                }
            });
        } else {
            sendBoxLog();
        }
    }

    @Override
    public void onCommandDisconnect(String command) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A disconnect after a response has arrived keeps the shown result. The
                    // failure text appears only while no answer is recorded.
                    if (!mCommandResponded) {
                        displayConnectFailure();
                    }
                }
            });
        }
    }

    @Override public void onCommandTimedOut() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mStatusMessage.setTextSize(25f);
                    mStatusMessage.setTextColor(getResources().getColor(R.color.red_error));
                    mStatusMessage.setText(R.string.bluetooth_notice_out_of_range);
                    mReopenButton.setVisibility(View.VISIBLE);
                }
            });
            // Marking the command as answered stops onResume and onScanStopped from retrying by
            // themselves, which leaves the reopen button as the way to retry.
            mCommandResponded = true;
        }
    }

    @Override public void onLocationChanged(Location location) {

    }

    @Override public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * While a scan runs this does nothing. When Bluetooth is off it only asks to enable it, and no
     * command is sent in that call.
     */
    private void sendOpenCommand() {
        if (!mAccessBoxManager.isScanning()) {
            if (mAccessBoxManager.isBluetoothAvailable()) {
                connectToBluetooth();
            } else {
                mAccessBoxManager.enableBluetooth();
            }
        }
    }

    private void connectToBluetooth() {
        displayConnecting();
        // A direct send needs the box to be marked found and to have a name. Otherwise the device
        // is looked up by scanning.
        if (mDeviceFound && mDevice.getName() != null) {
            // Any running scan is stopped before sending. mCommandResponded is reset so that later
            // disconnects and resumes treat this command as unanswered.
            mAccessBoxManager.stopScan();
            mCommandStarted = true;
            mCommandResponded = false;
            getActivity().setTitle(mDevice.getName());

            mBoxLog.setCommand(mCommandString);
            mAccessBoxManager.sendCommand(mDevice, mCommandString);
        } else {
            // Marking the device not found here is what lets onScanStopped give up if no matching
            // box appears.
            mDeviceFound = false;
            mAccessBoxManager.startScan();
        }
    }

    private void displayConnectFailure() {
        setGrayText("Couldn't connect. Please try again.");
        mReopenButton.setVisibility(View.VISIBLE);
    }

    private void displayConnecting() {
        setGrayText(getString(R.string.smart_access_box_connect));
        mReopenButton.setVisibility(View.GONE);
    }

    /**
     * The small gray style is used for progress and failure text, while result messages use 25sp
     * colored text.
     */
    private void setGrayText(String text) {
        mStatusMessage.setTextSize(16f);
        mStatusMessage.setTextColor(getResources().getColor(R.color.dark_gray));
        mStatusMessage.setText(text);
    }

    private void sendBoxLog() {
        // Each call uses a new manager holding only the current log.
        final BoxLogsManager logsManager = new BoxLogsManager(mGpsLocationTracker);
        logsManager.addBoxLog(mBoxLog);

        mWebRequestManager.boxLogsRequest(new Response.Listener<BoxLogsRoot>() {
            @Override public void onResponse(BoxLogsRoot response) {
                logsManager.clear();
            }
        }, SharedGsonParser.getInstance().toJson(logsManager.getBoxLogsRoot()), new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                // A failed upload persists the log first, so a 422 saves and then clears it, while
                // other errors leave it persisted.
                logsManager.persist();
                NetworkResponse networkResponse = error.networkResponse;
                // A 422 means the server rejected the logs: they are discarded.
                if (networkResponse != null && networkResponse.data != null && networkResponse.statusCode == 422) {
                    logsManager.clear();
                }
            }
        });
    }

    private boolean commandIsPending() {
        // A command is pending from the moment it is sent until a response or timeout marks it
        // answered.
        return !mCommandResponded && mCommandStarted;
    }

    private void incrementDeviceOpenCounter() {
        // Nothing to count while no widget keys have been stored.
        DeviceKeys deviceKeys = SharedPreferencesHelper.getInstance().getGson("deviceKeysForWidget", DeviceKeys.class);
        if (deviceKeys == null) {
            return;
        }
        // Every stored key whose device address matches gets its counter raised by one, and the
        // whole object is written back.
        for (DeviceKey deviceKey : deviceKeys.getDeviceKeys()) {
            if (deviceKey.getBluetoothDevice().getAddress().equals(mDevice.getAddress())) {
                deviceKey.setOpenedCounter(deviceKey.getOpenedCounter() +1);
            }
        }
        SharedPreferencesHelper.getInstance().putGson("deviceKeysForWidget", deviceKeys);
    }
}
