/*
 * Shows one secured parking on a map with its address, price and feature icons, and lets the user
 * pick a start and end time and submit a booking for it. onCreateView binds the views and seeds
 * both calendars. onActivityCreated attaches or recovers the map, reads the parking id from the
 * host intent and looks up host views. Once the map is ready, downloadParkingPlaces fetches a
 * level and renders it, and the level arrows fetch neighbouring levels the same way. The date and
 * time pickers write into calendarStart and calendarEnd, which buildBookingRoot later reads. A
 * successful booking request opens a dialog that calls back into showPaymentView.
 */
package com.jalnero.gallabex.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.callbacks.BookingPaymentDialogListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.constants.NetworkConstants;
import com.jalnero.gallabex.fragments.dialogs.CreateBookingDialogFragment;
import com.jalnero.gallabex.models.Booking;
import com.jalnero.gallabex.models.BookingRoot;
import com.jalnero.gallabex.models.ParkingFeatures;
import com.jalnero.gallabex.network.SharedRequestQueue;
import com.jalnero.gallabex.network.models.ParkingPlace;
import com.jalnero.gallabex.network.models.Point;
import com.jalnero.gallabex.network.models.ServerError;
import com.jalnero.gallabex.network.requests.CreateBookingRequest;
import com.jalnero.gallabex.network.requests.ParkingPlaceRequest;
import com.jalnero.gallabex.network.requests.ParkingsRequest;
import com.jalnero.gallabex.subclasses.BaseFragment;
import com.jalnero.gallabex.subclasses.SButton;
import com.jalnero.gallabex.subclasses.STextView;
import com.jalnero.gallabex.subclasses.TimePickerDialogFixedNougatSpinner;
import com.jalnero.gallabex.utils.ParkingInfoRenderer;
import com.jalnero.gallabex.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CreateBookingFragment extends BaseFragment implements View.OnClickListener, BookingPaymentDialogListener {

    /**
     * Passed as the last argument to the time picker dialog subclass.
     */
    private static final int PICKERS_MINUTES_STEP = 30;
    /**
     * How many hours before now a picked date or time may reach; it sets the picker minimum and is
     * shown in the warning toasts.
     */
    private static int ALLOWED_HOURS_IN_PAST = 24;
    private BookingRoot mBookingRoot;
    private SButton create_booking_button;
    private STextView date_from_TextView, date_until_TextView;
    private STextView time_from_TextView, time_until_TextView;
    /**
     * The selected booking start and end; both pickers mutate them and buildBookingRoot reads them
     * when the booking is sent.
     */
    private Calendar calendarStart = Calendar.getInstance();
    private Calendar calendarEnd = Calendar.getInstance();
    /**
     * Day plus abbreviated month in the device locale for the date views, and 24-hour time for the
     * time views.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
    private SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private ImageView mBooking24hImageView;
    private ImageView mBookingBarrierImageView;
    private ImageView mBookingCameraImageView;
    private ImageView mBookingCardImageView;
    private ImageView mBookingDisabilityImageView;
    private ImageView mBookingGarageImageView;
    private ImageButton mLeftArrow;
    private ImageButton mRightArrow;
    private SupportMapFragment mMapFragment;
    private GoogleMap mGoogleMap;
    /**
     * Parking id from the host intent; mSecuredParking stays null until the first successful
     * parking response.
     */
    private int mSecuredParkingId;
    private ParkingPlace mSecuredParking;
    private TextView mMainAddressTextView;
    private TextView mSecondaryAddressTextView;
    private TextView mPriceTextView;
    private LinearLayout mPSCSLoadingView;
    private ImageButton mGoToMapsButton;
    /**
     * Recreated on every parking response with the current map.
     */
    private ParkingInfoRenderer mParkingInfoRenderer;

    /**
     * Plain factory; the parking id comes from the activity intent, not from fragment arguments.
     */
    public static CreateBookingFragment getInstance() {
        return new CreateBookingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_booking, container, false);
        // Must run before initPickers, which writes into the text views bound here.
        initElements(view);
        initPickers();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On first creation a new map fragment is added; after recreation the child fragment
        // manager has already restored it, so it is looked up by container id instead of adding a
        // second one.
        if (savedInstanceState == null) {
            mMapFragment = new SupportMapFragment();
            addInnerFragment(R.id.map_fragment_container, mMapFragment, false);
        } else {
            mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment_container);
        }
        // The parking download is started from the map-ready callback, so parking data is only
        // requested once mGoogleMap exists for the renderer.
        setUpMap();

        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        // The "secured_parking" extra must be present and an Integer, otherwise the unboxing cast
        // throws.
        mSecuredParkingId = (Integer) bundle.get("secured_parking");

        // These views come from the activity's layout, not from this fragment's inflated view.
        mMainAddressTextView = (TextView) getActivity().findViewById(R.id.main_address_text_view);
        mSecondaryAddressTextView = (TextView) getActivity().findViewById(R.id.secondary_address_text_view);
        mPriceTextView = (TextView) getActivity().findViewById(R.id.price_text_view);
        mPSCSLoadingView = (LinearLayout) getActivity().findViewById(R.id.pscs_loading_view);
        Utils.disableViewTouches(mPSCSLoadingView);
        mGoToMapsButton = (ImageButton) getActivity().findViewById(R.id.go_to_maps_button);
        mGoToMapsButton.setOnClickListener(this);
        mLeftArrow = (ImageButton) getActivity().findViewById(R.id.left_level_arrow);
        mLeftArrow.setOnClickListener(this);
        mRightArrow = (ImageButton) getActivity().findViewById(R.id.right_level_arrow);
        mRightArrow.setOnClickListener(this);
        // The arrows stay hidden until addLevelArrows decides, so their click handlers only run
        // once mSecuredParking has been set.
        hideArrows();
    }

    /**
     * Loads one level of a parking (levelId 0 for the default level) and redraws everything from
     * the response; loadImage is forwarded to the background image drawing.
     */
    public void downloadParkingPlaces(int levelId, int parkingId, final boolean loadImage) {
        mPSCSLoadingView.setVisibility(View.VISIBLE);
        // Pending map refresh and parking detail requests are cancelled, so a slow earlier level
        // cannot overwrite the one just requested.
        SharedRequestQueue.cancelAllRequestsContainingTag(ParkingsRequest.REFRESH_MAP_REQUEST_TAG);
        SharedRequestQueue.cancelAllRequestsContainingTag(ParkingPlaceRequest.GET_PARKING_DETAILS_TAG);
        VolleyListener<ParkingPlace> listener = new VolleyListener<ParkingPlace>() {
            @Override
            public void onErrorResponse(ServerError error) {
                // On error the previous mSecuredParking and drawings remain; only the address text
                // and the loading overlay change.
                mMainAddressTextView.setText("Unknown");
                mSecondaryAddressTextView.setText("");
                mPSCSLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(ParkingPlace parkingPlace) {
                // The parking is stored first, so navigation and booking become available; then
                // the background, spots, arrows and feature icons are drawn from the same
                // response.
                mSecuredParking = parkingPlace;
                mParkingInfoRenderer = new ParkingInfoRenderer(getActivity(), mGoogleMap);
                setParkingDetails(parkingPlace);
                mParkingInfoRenderer.drawBackgroundImage(mSecuredParking, loadImage, mPSCSLoadingView);
                addParkingSpotsOnMap(parkingPlace);
                addLevelArrows(parkingPlace);
                updateParkingFeatures(parkingPlace.features);
                mPSCSLoadingView.setVisibility(View.GONE);
            }
        };

        ParkingPlaceRequest parkingPlaceRequest = new ParkingPlaceRequest(parkingId, levelId, listener, null);
        // Tagged so the next call to this method cancels this request if it is still running.
        parkingPlaceRequest.setTag(ParkingPlaceRequest.GET_PARKING_DETAILS_TAG);
        startLocalRequest(parkingPlaceRequest);
    }

    public void openMapsApplication() {
        // Nothing to navigate to until the parking has arrived, which follows the map.
        if (mSecuredParking == null) {
            return;
        }
        // When the location is missing, the user is asked to enable location services instead of
        // opening navigation.
        Location currentLocation = getUserLocation();
        if (currentLocation != null) {
            Point destinationLocation = mSecuredParking.location.point;
            // Locale.ENGLISH keeps '.' as the decimal separator; for example, a start at 52.1, 4.3
            // gives "saddr=52.100000,4.300000", whereas a comma locale would put commas inside
            // each coordinate.
            String mapsURI = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f", currentLocation.getLatitude(), currentLocation.getLongitude(), destinationLocation.latitude, destinationLocation.longitude);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapsURI));
            // The new-task flag lets the external maps activity start in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Utils.openExternalIntent(getActivity(), getString(R.string.go_to_maps_title), getString(R.string.open_maps_message), intent);
        } else {
            Utils.enableLocationServices(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        // Every clickable view in the fragment and the host layout is routed here by view id.
        int id = v.getId();
        switch (id) {
            case R.id.go_to_maps_button:
                openMapsApplication();
                break;
            case R.id.left_level_arrow:
                // 0 is sent when there is no previous level, the same id used for the first load.
                int leftId = 0;
                if (mSecuredParking.level != null && mSecuredParking.level.previousLevel != null) {
                    leftId = mSecuredParking.level.previousLevel.levelId;
                }
                // The parking id stays the same; only the level changes.
                downloadParkingPlaces(leftId, mSecuredParkingId, true);
                break;
            case R.id.right_level_arrow:
                int rightId = 0;
                if(mSecuredParking.level != null && mSecuredParking.level.nextLevel != null) {
                    rightId = mSecuredParking.level.nextLevel.levelId;
                }
                downloadParkingPlaces(rightId, mSecuredParkingId, true);
                break;
            case R.id.date_from_textview:
                // The clicked view itself is passed on, and the handler later finds it again by
                // its own id to update its text.
                dateViewPressed(v, R.id.date_from_textview);
                break;
            case R.id.time_from_textview:
                timeViewPressed(v, R.id.time_from_textview);
                break;
            case R.id.date_until_textview:
                dateViewPressed(v, R.id.date_until_textview);
                break;
            case R.id.time_until_textview:
                timeViewPressed(v, R.id.time_until_textview);
                break;
            case R.id.create_booking_button:
                createBooking();
                break;
        }
    }

    public void hideArrows() {
        mLeftArrow.setVisibility(View.GONE);
        mRightArrow.setVisibility(View.GONE);
    }

    private static Calendar minimumPickersDateTime() {
        // Computed fresh on each call; for example, at 10:15 on the 5th it returns 10:15 on the
        // 4th.
        Calendar minTime = Calendar.getInstance();
        minTime.add(Calendar.HOUR, -ALLOWED_HOURS_IN_PAST);
        return minTime;
    }

    private Location getUserLocation() {
        // Null when the my-location layer is off; getMyLocation can also be null before a fix, and
        // the caller handles both cases.
        return mGoogleMap.isMyLocationEnabled() ? mGoogleMap.getMyLocation() : null;
    }

    private void addParkingSpotsOnMap(ParkingPlace parkingPlace) {
        // Drawing priority: individual spaces when the list is non-empty, then the parking
        // polygon, and otherwise a single pin at the parking coordinates.
        if (parkingPlace.parkingSpaces != null && parkingPlace.parkingSpaces.size() > 0) {
            mParkingInfoRenderer.drawParkingSpots(parkingPlace.parkingSpaces);
        } else if (parkingPlace.usePolygon()) {
            mParkingInfoRenderer.drawPolygon(parkingPlace.getPolygon());
        } else {
            mParkingInfoRenderer.drawPin(new LatLng(parkingPlace.latitude, parkingPlace.longitude), R.drawable.logo_pin);
        }
    }

    private void addLevelArrows(ParkingPlace parkingPlace) {
        // An arrow is shown only when the neighbouring level has a positive id, so an id of 0 or
        // less counts as no level.
        if (parkingPlace.level != null && parkingPlace.level.previousLevel != null && parkingPlace.level.previousLevel.levelId > 0) {
            mLeftArrow.setVisibility(View.VISIBLE);
        } else {
            mLeftArrow.setVisibility(View.GONE);
        }
        if (parkingPlace.level != null && parkingPlace.level.nextLevel != null && parkingPlace.level.nextLevel.levelId > 0) {
            mRightArrow.setVisibility(View.VISIBLE);
        } else {
            mRightArrow.setVisibility(View.GONE);
        }
    }

    private void setParkingDetails(ParkingPlace parkingPlace) {
        // Expects the response to carry both location and level.
        mMainAddressTextView.setText(parkingPlace.location.getStreet() + " - " + parkingPlace.level.levelName);
        mSecondaryAddressTextView.setText(parkingPlace.location.getCity() + ", " + parkingPlace.location.getCountry());
        mPriceTextView.setText(Utils.getFormattedPriceLong(parkingPlace.defaultPrice, parkingPlace.getCurrency(), parkingPlace.getPriceUnit()));
        getActivity().setTitle(parkingPlace.parkingName);
    }

    private BookingRoot buildBookingRoot() {
        // A fresh root is built for each booking attempt and is also kept in mBookingRoot.
        mBookingRoot = new BookingRoot();
        String url = NetworkConstants.getReturnUrlEncoded();
        mBookingRoot.setReturnUrl(url);
        // Seconds are zeroed so the times sent land exactly on the minute.
        calendarStart.set(Calendar.SECOND, 0);
        calendarEnd.set(Calendar.SECOND, 0);
        Booking booking = new Booking(mSecuredParking.id, mSecuredParking.parkingName, mSecuredParking.type, calendarStart.getTime(), calendarEnd.getTime());
        mBookingRoot.setBooking(booking);
        return mBookingRoot;
    }

    private void createBooking() {
        // Nothing to book until the parking has arrived.
        if (mSecuredParking == null) {
            return;
        }
        // Start and end are sent as local date-time text without a zone, following the pattern
        // given.
        startLocalRequest(new CreateBookingRequest(buildBookingRoot(), getCreateRequestResponse(), this)
                .withLoadingForced()
                .withDateFormat("yyyy-MM-dd'T'HH:mm:ss"));
    }

    private void dateViewPressed(final View v, final int id) {

        // The dialog opens on the date currently held by the calendar behind the pressed view.
        int year = id == R.id.date_from_textview ? calendarStart.get(Calendar.YEAR) : calendarEnd.get(Calendar.YEAR);
        int month = id == R.id.date_from_textview ? calendarStart.get(Calendar.MONTH) : calendarEnd.get(Calendar.MONTH);
        int day = id == R.id.date_from_textview ? calendarStart.get(Calendar.DAY_OF_MONTH) : calendarEnd.get(Calendar.DAY_OF_MONTH);

        // The picked date is merged with the existing hour and minute, validated, and then the
        // other calendar is pushed so that start never ends up after end.
        final DatePickerDialog dpd = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                final STextView text_view = (STextView) v.findViewById(id);
                Calendar tmpCalendar = Calendar.getInstance();

                if (id == R.id.date_from_textview) {
                    tmpCalendar.set(year, monthOfYear, dayOfMonth, calendarStart.get(Calendar.HOUR_OF_DAY), calendarStart.get(Calendar.MINUTE));
                    // Picker 0 is start; a date before the 24-hour limit keeps the previous start.
                    calendarStart.setTimeInMillis(validateTime(0, tmpCalendar).getTimeInMillis());
                    text_view.setText(simpleDateFormat.format(calendarStart.getTime()));
                    // Strictly greater, so equal start and end are allowed; for example, a start
                    // of the 6th at 14:00 against an end of the 5th at 16:00 moves the end to the
                    // 6th at 15:00.
                    if (calendarStart.getTimeInMillis() > calendarEnd.getTimeInMillis()) {
                        calendarEnd.setTimeInMillis(calendarStart.getTimeInMillis());
                        calendarEnd.add(Calendar.HOUR, 1);
                        date_until_TextView.setText(simpleDateFormat.format(calendarEnd.getTime()));
                        time_until_TextView.setText(simpleTimeFormat.format(calendarEnd.getTime()));
                    }
                } else {
                    tmpCalendar.set(year, monthOfYear, dayOfMonth, calendarEnd.get(Calendar.HOUR_OF_DAY), calendarEnd.get(Calendar.MINUTE));
                    calendarEnd.setTimeInMillis(validateTime(1, tmpCalendar).getTimeInMillis());
                    text_view.setText(simpleDateFormat.format(calendarEnd.getTime()));
                    if (calendarStart.getTimeInMillis() > calendarEnd.getTimeInMillis()) {
                        // The mirror case: the start is set one hour before the new end.
                        calendarStart.setTimeInMillis(calendarEnd.getTimeInMillis());
                        calendarStart.add(Calendar.HOUR, -1);
                        date_from_TextView.setText(simpleDateFormat.format(calendarStart.getTime()));
                        time_from_TextView.setText(simpleTimeFormat.format(calendarStart.getTime()));
                    }
                }
            }
        }, year, month, day);

        try {
            // The minimum is 24 hours ago; if the picker rejects it, the error is logged and the
            // dialog still opens without a minimum.
            dpd.getDatePicker().setMinDate(minimumPickersDateTime().getTimeInMillis());
        } catch (IllegalArgumentException e) {
            Log.e("DatePicker", e.getMessage());
        }
        dpd.show();
    }

    /**
     * Same flow as dateViewPressed, but only the hour and minute change while the calendar keeps
     * its date.
     */
    private void timeViewPressed(final View v, final int id) {

        int hour = id == R.id.time_from_textview ? calendarStart.get(Calendar.HOUR_OF_DAY) : calendarEnd.get(Calendar.HOUR_OF_DAY);
        int minute = id == R.id.time_from_textview ? calendarStart.get(Calendar.MINUTE) : calendarEnd.get(Calendar.MINUTE);

        final TimePickerDialog tpd;
        tpd = new TimePickerDialogFixedNougatSpinner(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        final STextView text_view = (STextView) v.findViewById(id);
                        Calendar tmpCalendar = Calendar.getInstance();

                        if (id == R.id.time_from_textview) {
                            // The date is taken from the current start, so a time change never
                            // moves it to another day.
                            tmpCalendar.set(calendarStart.get(Calendar.YEAR), calendarStart.get(Calendar.MONTH), calendarStart.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                            calendarStart.setTimeInMillis(validateTime(0, tmpCalendar).getTimeInMillis());
                            text_view.setText(simpleTimeFormat.format(calendarStart.getTime()));
                            if (calendarStart.getTimeInMillis() > calendarEnd.getTimeInMillis()) {
                                calendarEnd.setTimeInMillis(calendarStart.getTimeInMillis());
                                calendarEnd.add(Calendar.HOUR, 1);
                                date_until_TextView.setText(simpleDateFormat.format(calendarEnd.getTime()));
                                time_until_TextView.setText(simpleTimeFormat.format(calendarEnd.getTime()));
                            }
                        } else {
                            tmpCalendar.set(calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH), calendarEnd.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                            calendarEnd.setTimeInMillis(validateTime(1, tmpCalendar).getTimeInMillis());
                            text_view.setText(simpleTimeFormat.format(calendarEnd.getTime()));

                            // For example, with the start at 14:00, setting the end to 13:00 on
                            // the same day moves the start to 12:00.
                            if (calendarStart.getTimeInMillis() > calendarEnd.getTimeInMillis()) {
                                calendarStart.setTimeInMillis(calendarEnd.getTimeInMillis());
                                calendarStart.add(Calendar.HOUR, -1);
                                date_from_TextView.setText(simpleDateFormat.format(calendarStart.getTime()));
                                time_from_TextView.setText(simpleTimeFormat.format(calendarStart.getTime()));
                            }
                        }
                    }
                }, hour, minute, DateFormat.is24HourFormat(getActivity()), PICKERS_MINUTES_STEP);
        tpd.show();
    }

    /**
     * Start becomes the next whole hour and end one hour after it; for example, at 10:37 start is
     * 11:00 and end is 12:00.
     */
    private void initPickers() {

        int currYear = calendarStart.get(Calendar.YEAR);
        int currMonth = calendarStart.get(Calendar.MONTH);
        int currDay = calendarStart.get(Calendar.DAY_OF_MONTH);
        int currHour = calendarStart.get(Calendar.HOUR_OF_DAY);
        // Minutes and seconds are dropped so both times start from the current whole hour.
        int currMinute = 0;
        int currSecond = 0;
        calendarStart.set(currYear, currMonth, currDay, currHour, currMinute, currSecond);
        calendarStart.add(Calendar.HOUR, 1);

        calendarEnd.set(currYear, currMonth, currDay, currHour, currMinute, currSecond);

        date_from_TextView.setText(simpleDateFormat.format(calendarStart.getTime()));
        date_from_TextView.setOnClickListener(this);
        time_from_TextView.setText(simpleTimeFormat.format(calendarStart.getTime()));
        time_from_TextView.setOnClickListener(this);

        // Two hours from the truncated hour, which is one hour after the start set above.
        calendarEnd.add(Calendar.HOUR, 2);
        date_until_TextView.setText(simpleDateFormat.format(calendarEnd.getTime()));
        date_until_TextView.setOnClickListener(this);
        time_until_TextView.setOnClickListener(this);
        time_until_TextView.setText(simpleTimeFormat.format(calendarEnd.getTime()));
    }

    private void initElements(View view) {
        create_booking_button = (SButton) view.findViewById(R.id.create_booking_button);
        date_from_TextView = (STextView) view.findViewById(R.id.date_from_textview);
        date_until_TextView = (STextView) view.findViewById(R.id.date_until_textview);
        time_from_TextView = (STextView) view.findViewById(R.id.time_from_textview);
        time_until_TextView = (STextView) view.findViewById(R.id.time_until_textview);
        create_booking_button.setOnClickListener(this);
        initParkingFeatures(view);
    }

    /**
     * Binds the six feature icons that updateParkingFeatures recolours.
     */
    private void initParkingFeatures(View view) {
        mBooking24hImageView = (ImageView) view.findViewById(R.id.booking_24h);
        mBookingBarrierImageView = (ImageView) view.findViewById(R.id.booking_barrier);
        mBookingCameraImageView = (ImageView) view.findViewById(R.id.booking_camera);
        mBookingCardImageView = (ImageView) view.findViewById(R.id.booking_card);
        mBookingDisabilityImageView = (ImageView) view.findViewById(R.id.booking_disability);
        mBookingGarageImageView = (ImageView) view.findViewById(R.id.booking_garage);
    }

    /**
     * Each true flag swaps in its blue drawable, and false flags leave the icon as it is; features
     * must be non-null.
     */
    private void updateParkingFeatures(ParkingFeatures features) {
        if (features.booking24h) {
            mBooking24hImageView.setImageResource(R.drawable.booking_24h_blue);
        }
        if (features.bookingBarrier) {
            mBookingBarrierImageView.setImageResource(R.drawable.booking_barrier_blue);
        }
        if (features.bookingCamera) {
            mBookingCameraImageView.setImageResource(R.drawable.booking_camera_blue);
        }
        if (features.bookingCard) {
            mBookingCardImageView.setImageResource(R.drawable.booking_card_blue);
        }
        if (features.bookingDisabillity) {
            mBookingDisabilityImageView.setImageResource(R.drawable.booking_disabillity_blue);
        }
        if (features.bookingGarage) {
            mBookingGarageImageView.setImageResource(R.drawable.booking_garage_blue);
        }
    }

    // Reverts to the picker's current value (and warns) if the chosen time lies too far in the past
    private Calendar validateTime(int picker, Calendar newTime) {
        // The newTime calendar is changed in place and returned; for example, at 10:00 on the 5th
        // a pick on the 3rd falls below the 4th at 10:00 and is rejected. Picker values other than
        // 0 and 1 pass through unchanged.
        if ((newTime.getTimeInMillis() < minimumPickersDateTime().getTimeInMillis())) {
            switch (picker) {
                case 0:
                    newTime.setTimeInMillis(calendarStart.getTimeInMillis());
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.validate_start_time, ALLOWED_HOURS_IN_PAST), Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    newTime.setTimeInMillis(calendarEnd.getTimeInMillis());
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.validate_end_time, ALLOWED_HOURS_IN_PAST), Toast.LENGTH_LONG).show();
                    break;
            }
        }
        return newTime;
    }

    /**
     * On success, the server's booking and the current parking are shown in a confirmation dialog
     * hosted by this fragment's child fragment manager.
     */
    private VolleyListener<BookingRoot> getCreateRequestResponse() {
        return new VolleyListener<BookingRoot>() {
            @Override
            public void onResponse(BookingRoot bookingRoot) {
                CreateBookingDialogFragment dialog = CreateBookingDialogFragment.getInstance(bookingRoot, mSecuredParking);
                showDialogFragment(dialog, null, getChildFragmentManager());
            }

            // Errors get no handling here.
            @Override
            public void onErrorResponse(ServerError error) {
            }
        };
    }

    /**
     * Reached through BookingPaymentDialogListener; a null response is ignored, otherwise the
     * payment web view opens at the booking's pay URL.
     */
    @Override
    public void showPaymentView(BookingRoot bookingResponse) {
        if (bookingResponse != null) {
            replaceFragment(PaymentWebViewDialogFragmentV4.getInstance(bookingResponse.getPayUrl()), true, true);
        }
    }

    private void setUpMap() {
        OnMapReadyCallback mapCallback = new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The map is stored before the download because the renderer and getUserLocation
                // both read it.
                mGoogleMap = googleMap;
                // The my-location layer follows Utils.isLocationEnabled, which decides whether
                // getUserLocation can return anything.
                mGoogleMap.setMyLocationEnabled(Utils.isLocationEnabled(getActivity()));
                downloadParkingPlaces(0, mSecuredParkingId, true);
            }
        };
        mMapFragment.getMapAsync(mapCallback);
    }

}
