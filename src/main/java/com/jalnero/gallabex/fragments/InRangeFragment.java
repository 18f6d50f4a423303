/*
 * Shows the access boxes that a Bluetooth scan finds nearby. Each box is paired with a stored
 * smart key that is valid now and lists that box's MAC address, or with an empty placeholder key
 * when none matches. On start and on pull-to-refresh, an online device first fetches keys from the
 * web and saves them to shared preferences, and the scan starts only after that response. Offline,
 * the scan starts at once over the keys loaded from preferences. Found boxes are added to the list
 * on the UI thread, and when the scan stops they update the stored widget keys.
 */
package com.jalnero.gallabex.fragments;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.activities.SendDataActivity;
import com.jalnero.gallabex.adapters.BluetoothKeysAdapter;
import com.jalnero.gallabex.models.DeviceKey;
import com.jalnero.gallabex.models.DeviceKeys;
import com.jalnero.gallabex.network.NetworkData;
import com.jalnero.gallabex.utils.BluetoothKeyActionListener;
import com.jalnero.gallabex.utils.BoxLogsManager;
import com.jalnero.gallabex.utils.SharedPreferencesHelper;

import java.util.GregorianCalendar;

import ro.gallabex.accessbox.sdk.AccessBoxManager;
import ro.gallabex.accessbox.sdk.AccessBoxesListener;
import ro.gallabex.accessbox.sdk.WebRequestManager;
import ro.gallabex.accessbox.sdk.models.AccessPointRoot;
import ro.gallabex.accessbox.sdk.models.SmartKey;
import ro.gallabex.accessbox.sdk.models.SmartKeyRoot;
import ro.gallabex.accessbox.sdk.models.SmartKeys;

public class InRangeFragment extends Fragment implements AccessBoxesListener, BluetoothKeyActionListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in onCreateView with this fragment as its listener; scans are started only in
     * scanForDevices and stopped in onPause.
     */
    private AccessBoxManager mAccessBoxManager;

    /**
     * Built in onActivityCreated with the OAuth token NetworkData holds at that moment; only
     * syncSmartKeys uses it.
     */
    private WebRequestManager mWebRequestManager;

    private BluetoothKeysAdapter mListAdapter;

    /**
     * Keys that scanned boxes are matched against: first the stored copy or an empty SmartKeys,
     * then replaced by each successful sync.
     */
    private SmartKeys mSmartKeys;

    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView emptyListTextView;


    public static InRangeFragment getInstance(){
        return new InRangeFragment();
    }

    @Override
    public void onRefresh() {
        refreshSmartKeys();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_in_range, container, false);

        mAccessBoxManager = new AccessBoxManager(getActivity(), this, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        mListAdapter = new BluetoothKeysAdapter(getActivity(), getString(R.string.bluetooth_keys_action_open), this);

        ListView listView = (ListView) view.findViewById(R.id.listView);

        listView.setAdapter(mListAdapter);

        emptyListTextView = (TextView) view.findViewById(R.id.empty_list);
        // The message stays until the first box is reported through onAccessBoxFound.
        showEmptyListMsg();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs before onStart, so an offline refresh in onStart already has the
        // stored keys to match against.
        mSmartKeys = retrieveStoredKeys();
        mWebRequestManager = new WebRequestManager("https://api.portal.example/", NetworkData.getOAuthData().getToken());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs each time the fragment becomes visible, so every return to the screen syncs again
        // when online and rescans.
        refreshSmartKeys();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAccessBoxManager.stopScan();
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online, so a sync may be tried and end in
        // the error toast.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void refreshSmartKeys() {
        if(isOnline()){
            syncSmartKeys();
        } else {
            // Offline, the scan matches against whatever keys are already in mSmartKeys.
            scanForDevices(); // if online, this method will be called after the stored keys have been synced
        }
    }

    private void syncSmartKeys() {
        mWebRequestManager.performSmartKeys(new Response.Listener<SmartKeys>() {
            @Override
            public void onResponse(SmartKeys smartKeys) {
                // The fetch time is stamped before saving, so the stored copy records when it was
                // requested.
                smartKeys.setRequestedAt(new GregorianCalendar().getTime());

                // Saved under the same key that retrieveStoredKeys reads back.
                SharedPreferencesHelper.getInstance().putGson("smartKeys", smartKeys);
                mSmartKeys = smartKeys;

                // Scanning starts only after mSmartKeys is replaced, so boxes are matched against
                // the fresh keys.
                scanForDevices();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed sync starts no scan; only the refresh spinner is stopped.
                swipeRefreshLayout.setRefreshing(false);

                // Told only while the screen is still shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.in_range_request_error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private SmartKeys retrieveStoredKeys() {
        SmartKeys smartKeys = SharedPreferencesHelper.getInstance().getGson("smartKeys", SmartKeys.class);

        // A missing stored value becomes an empty SmartKeys, so mSmartKeys is never null.
        if(smartKeys == null){
            smartKeys = new SmartKeys();
        }

        return smartKeys;
    }

    private void scanForDevices() {
        swipeRefreshLayout.setRefreshing(true);

        // A scan already running is left alone and the list is not cleared, so repeated refreshes
        // keep the boxes already found.
        if (!mAccessBoxManager.isScanning()) {
            if (mAccessBoxManager.isBluetoothAvailable()) {
                showEmptyListMsg();

                // Clearing before a new scan means every listed box was reported by the current
                // scan.
                mListAdapter.data.clear();
                mListAdapter.notifyDataSetChanged();

                mAccessBoxManager.startScan();
            } else {
                // No scan starts on this call when Bluetooth is unavailable; a later refresh is
                // needed to scan.
                mAccessBoxManager.enableBluetooth();
            }
        }

        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Returns the first stored key that is available at the current time and has an access point
     * with the given MAC address, or null. Example: key A expired, key B valid with a point at the
     * box's address; A is skipped by isAvailableAt and B is returned.
     */
    private SmartKey findValidSmartKey(String macAddress) {
        boolean validSmartKeyFound = false;
        SmartKey smartKey = null;

        for (SmartKeyRoot smartKeyRoot : mSmartKeys.getSmartKeys()) {
            smartKey = smartKeyRoot.getSmartKey();

            if (!smartKey.isAvailableAt(new GregorianCalendar())) {
                continue;
            }

            for (AccessPointRoot accessPointRoot : smartKey.getAccessPoints()) {
                if (accessPointRoot.getAccessPoint().getMacAddress().equals(macAddress)) {
                    validSmartKeyFound = true;
                    // Leaves only the access point loop; the flag then ends the outer loop below.
                    break;
                }
            }

            if (validSmartKeyFound) {
                break;
            }
        }

        // smartKey still holds the last key examined even when nothing matched, so the flag
        // decides the result.
        return validSmartKeyFound ? smartKey : null;
    }

    @Override
    public void onAccessBoxFound(final BluetoothDevice accessBox) {
        // A box reported after the fragment is detached has no activity and is dropped.
        if (getActivity() != null) {
            // The scan callback is moved to the UI thread because it changes the adapter and
            // views.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SmartKey smartKey = findValidSmartKey(accessBox.getAddress());

                    // Hidden once any box is seen, whether or not it has a matching key.
                    hideEmptyListMsg();
                    if (smartKey != null) {
                        if (smartKey.getBluetoothDevice() != null) {
                            // A key already bound to another box is copied, so one stored key
                            // listed at two boxes keeps a separate device for each.
                            smartKey = new SmartKey(smartKey);
                        }

                        smartKey.setBluetoothDevice(accessBox);
                        // A box reported again is already listed with this key.
                        if (!mListAdapter.data.contains(smartKey)) {
                            mListAdapter.data.add(smartKey);
                            mListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A box with no valid key is still listed, as a key holding only the
                        // device.
                        SmartKey virtualSmartKey = new SmartKey();
                        virtualSmartKey.setBluetoothDevice(accessBox);

                        if (!mListAdapter.data.contains(virtualSmartKey)) {
                            mListAdapter.data.add(virtualSmartKey);
                            mListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onScanStopped() {
        // Called by the scan manager when a scan ends.
        updateStoredDeviceKeys();
    }

    /**
     * For each listed key, every stored widget key with the same box address gets the box's
     * current name; if none matched and the key can be opened, a new DeviceKey is appended.
     * Nothing is removed. Example: stored X and Y, listed X and an openable Z give X renamed, Y
     * kept and Z added.
     */
    private void updateStoredDeviceKeys() {
        // update the stored widget keys with the devices found in range and add new openable ones
        DeviceKeys keysForWidget = SharedPreferencesHelper.getInstance().getGson("deviceKeysForWidget", DeviceKeys.class);

        if(keysForWidget == null){
            keysForWidget = new DeviceKeys();
        }

        for(SmartKey sk : mListAdapter.data) {
            boolean dkUpdated = false;

            for(DeviceKey dk : keysForWidget.getDeviceKeys()){
                // Every listed key has a device, since onAccessBoxFound sets one before each add.
                if(sk.getBluetoothDevice().getAddress().equals(dk.getBluetoothDevice().getAddress())){
                    dk.setDeviceName(sk.getBluetoothDevice().getName());
                    dkUpdated = true;
                }
            }

            if(!dkUpdated && sk.canBeOpened()){
                keysForWidget.getDeviceKeys().add(DeviceKey.fromSmartKey(sk));
            }
        }

        // Written back even when nothing changed.
        SharedPreferencesHelper.getInstance().putGson("deviceKeysForWidget", keysForWidget);
    }

    @Override
    public void onCommandResponse(String command, String response) {

    }

    @Override
    public void onCommandDisconnect(String command) {

    }

    @Override
    public void onCommandTimedOut() {

    }

    @Override
    public void onClickBluetoothKeyAction(SmartKey smartKey) {
        Intent intent = new Intent(getActivity(), SendDataActivity.class);
        intent.putExtra("device_extra", smartKey.getBluetoothDevice());
        // The command extra is the key's access command with the fixed prefix "10" in front.
        intent.putExtra("command_extra", "10" + smartKey.getAccessCommand());
        // The log entry passed along is built with the direction "in".
        intent.putExtra("box_log_extra", BoxLogsManager.buildBoxLog(smartKey, "in"));

        getActivity().startActivity(intent);
    }

    private void showEmptyListMsg() {
        emptyListTextView.setText(R.string.in_range_parkings_list_empty);
        emptyListTextView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyListMsg() {
        getActivity().findViewById(R.id.empty_list).setVisibility(View.GONE);
    }
}
