/*
 * Collects a support request made of a category, email, phone, description and optional device
 * data, and turns it into a SupportTicket for a preview screen. Categories come from a
 * SupportCategoriesRequest started in each onCreate, with this fragment as the callback that fills
 * the spinner adapter. The form is rebuilt into a ticket in onSaveInstanceState, restored together
 * with the category list in onCreate, and applied to the fields in onCreateView. The preview menu
 * action builds the ticket through createTicket and passes it to the listener, which also supplies
 * any server error to mark on the fields.
 */
package com.jalnero.gallabex.fragments.supportFragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.Spinner;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.fragments.ActionBarFragment;
import com.jalnero.gallabex.models.SupportItem;
import com.jalnero.gallabex.models.SupportTicket;
import com.jalnero.gallabex.network.NetworkData;
import com.jalnero.gallabex.network.models.ServerError;
import com.jalnero.gallabex.network.models.SupportProblemCategory;
import com.jalnero.gallabex.network.requests.SupportCategoriesRequest;
import com.jalnero.gallabex.subclasses.TextInputLayoutKey;
import com.jalnero.gallabex.utils.Utils;

import java.util.ArrayList;

public class SupportFragment extends ActionBarFragment implements VolleyListener<ArrayList<SupportProblemCategory>> {
    private static final String CURRENT_VALUE = "currentValues";
    private static final String CATEGORIES = "categories";
    private TextInputLayoutKey mEmailTextInput;
    private TextInputLayoutKey mPhoneTextInput;
    private TextInputLayoutKey mDescriptionTextInput;
    private Spinner mIssueCategorySpinner;
    /**
     * Created in onCreate rather than onCreateView, so the loaded categories stay in it when only
     * the view is rebuilt.
     */
    private ArrayAdapter<SupportProblemCategory> mSupportCategoriesAdapter;
    private SupportFragmentListener mListener;
    private SupportTicket mCurrentValues;
    private Checkable mIncludeSystemData;
    private ArrayList<SupportProblemCategory> mCategories;
    /**
     * Accepts a local part of letters, digits, underscore, hyphen or plus, with optional
     * dot-separated parts, then an @ and a host. The host must end in a dot followed by two or
     * more letters, so a host with no dot fails.
     */
    private static final String EMAIL_VALIDATION_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    public static SupportFragment getInstance() {
        return new SupportFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getParentFragment() instanceof SupportFragmentListener) {
            mListener = (SupportFragmentListener) getParentFragment();
        } else {
            // Falls back to the activity; the cast throws if the activity does not implement
            // SupportFragmentListener.
            mListener = (SupportFragmentListener) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the draft ticket and the category list saved by onSaveInstanceState.
        if (savedInstanceState != null) {
            mCategories = savedInstanceState.getParcelableArrayList(CATEGORIES);
            mCurrentValues = savedInstanceState.getParcelable(CURRENT_VALUE);
        }
        mSupportCategoriesAdapter = new ArrayAdapter<SupportProblemCategory>(getActivity(), R.layout.spinner_layout_item);
        mSupportCategoriesAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        // Restored categories fill the spinner at once, so onCreateView can reselect the saved
        // category before the new request answers.
        if (mCategories != null) {
            mSupportCategoriesAdapter.addAll(mCategories);
        }
        // The request runs on every creation, whether or not the fragment was restored; onResponse
        // then replaces the adapter contents.
        startLocalRequest(new SupportCategoriesRequest(this, this));
        setHasOptionsMenu(true);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.drawer_support);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.support_fragment_layout, container, false);
        mIssueCategorySpinner = (Spinner) view.findViewById(R.id.issue_category);
        mIssueCategorySpinner.setAdapter(mSupportCategoriesAdapter);

        ServerError error = mListener.getCurrentError();

        mEmailTextInput = (TextInputLayoutKey) view.findViewById(R.id.edit_text_email);
        // The keys email, phone and problem are the same keys createTicket gives to the matching
        // SupportItems.
        mEmailTextInput.setKey("email");
        mEmailTextInput.setRegex(EMAIL_VALIDATION_REGEX);
        mEmailTextInput.setIsValidateEnabled(true);

        mPhoneTextInput = (TextInputLayoutKey) view.findViewById(R.id.phone_number);
        mPhoneTextInput.setIsValidateEnabled(true);
        mPhoneTextInput.setKey("phone");

        mDescriptionTextInput = (TextInputLayoutKey) view.findViewById(R.id.description);
        mDescriptionTextInput.setKey("problem");
        mDescriptionTextInput.setIsValidateEnabled(true);

        mIncludeSystemData = (Checkable) view.findViewById(R.id.include_system_data);
        // Server validation errors from the listener are applied to the fields in this view
        // through the map of errors.
        if (error != null && error.getServerErrorResponse() != null) {
            TextInputLayoutKey.updateErrors(view, error.getServerErrorResponse().getErrorsAsMap());
        }
        // With no saved draft, the contact fields start from the current user, if there is one,
        // and the description stays empty.
        if (mCurrentValues == null) {

            if (NetworkData.getCurrentUser() != null) {
                mEmailTextInput.setText(NetworkData.getCurrentUser().getEmail());
                mPhoneTextInput.setText(NetworkData.getCurrentUser().getPhone());
            }
        } else {
            mEmailTextInput.setText(mCurrentValues.emailItem.value);
            mPhoneTextInput.setText(mCurrentValues.phoneItem.value);
            // The draft holds the description with the two newlines appended for sending.
            mDescriptionTextInput.setText(mCurrentValues.problemItem.value.trim());
            // The saved category is found by id in the restored list, which fills the adapter in
            // the same order. If there is no match, the spinner keeps its default position.
            if (mCategories != null && mCurrentValues.category != null) {
                for (int i = 0; i < mCategories.size(); i++) {
                    SupportProblemCategory category = mCategories.get(i);
                    if (TextUtils.equals(category.getId(), mCurrentValues.category.getId())) {
                        mIssueCategorySpinner.setSelection(i);
                        break;
                    }
                }
            }
            // System data counts as chosen when the saved ticket carries any device items.
            mIncludeSystemData.setChecked(mCurrentValues.deviceDataItems.size() > 0);
        }


        return view;
    }

    @Override
    public void onErrorResponse(ServerError serverError) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.support_fragment_menu, menu);
    }

    private SupportTicket createTicket() {
        // Returns null, meaning no preview and no saved draft, in these cases: the view has not
        // been built, nothing is selected, the selection lies past the loaded categories, or
        // Utils.validateView rejects the view.
        if(mEmailTextInput == null || mIssueCategorySpinner.getSelectedItemPosition() < 0 || mSupportCategoriesAdapter.getCount() <= mIssueCategorySpinner.getSelectedItemPosition() || !Utils.validateView(getView())){
            return null;
        }
        ArrayList<SupportItem> items = new ArrayList<>();
        SupportProblemCategory category = mSupportCategoriesAdapter.getItem(mIssueCategorySpinner.getSelectedItemPosition());
        SupportItem emailItem = new SupportItem(R.string.field_email_address, mEmailTextInput.getText().toString(), "email");
        SupportItem phoneItem = new SupportItem(R.string.field_phone_number, mPhoneTextInput.getText().toString(), "phone");
        // Two newlines are appended for sending; onCreateView trims them off when the draft is
        // restored.
        SupportItem problemItem = new SupportItem(R.string.description, mDescriptionTextInput.getText().toString() + "\n\n", "problem");

        // Device items are added only when the box is checked. If the package lookup throws,
        // nothing has been added yet, so the list stays empty and the ticket is still built.
        if (mIncludeSystemData.isChecked()) {
            try {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                String version = pInfo.versionName;
                items.add(new SupportItem(R.string.app_version, version, "app_version"));
                // The OS version sent is the numeric API level, not the release name.
                items.add(new SupportItem(R.string.os_version, String.valueOf(Build.VERSION.SDK_INT), "os_version"));

                String deviceName = Build.MODEL;
                String deviceMan = Build.MANUFACTURER;
                items.add(new SupportItem(R.string.device_model, deviceMan + " " + deviceName, "device"));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return new SupportTicket(category, emailItem, phoneItem, problemItem, items);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_preview) {
            // The draft is replaced even when validation fails, so a rejected preview leaves it
            // null.
            mCurrentValues = createTicket();
            if (mCurrentValues != null) {
                mListener.showPreview(mCurrentValues);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public interface SupportFragmentListener {
        void showPreview(SupportTicket ticket);

        ServerError getCurrentError();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The live form is saved as a ticket. When it cannot be built, null is stored, and
        // onCreateView later falls back to the user's details.
        outState.putParcelable(CURRENT_VALUE, createTicket());
        outState.putParcelableArrayList(CATEGORIES, mCategories);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResponse(ArrayList<SupportProblemCategory> supportCategories) {
        // Each answer replaces the spinner entries and the saved list together, so a later save
        // stores what the spinner shows.
        mSupportCategoriesAdapter.clear();
        mSupportCategoriesAdapter.addAll(supportCategories);
        mSupportCategoriesAdapter.notifyDataSetChanged();
        mCategories = supportCategories;
    }

}
