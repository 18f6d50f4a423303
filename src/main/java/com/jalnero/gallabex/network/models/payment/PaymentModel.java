/*
 * Tracks a parking payment being chosen and one already paid, and prices the extra time against a
 * zone's weekly schedule. A tick count is mapped to minutes. The end time is the paid end, or the
 * server-adjusted current time, plus those minutes. The cost works out the start from that end and
 * walks hour by hour across the week, using each scheduled hour's price and the zone's base price
 * for other hours. Changing ticks or zone recomputes the cost and rejects prices above the app
 * maximum, with a throttled toast. setEndTime stores the server's payment reply.
 */
package com.jalnero.gallabex.network.models.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnero.gallabex.CustomApplication;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.constants.NetworkConstants;
import com.jalnero.gallabex.network.models.AppSettings;
import com.jalnero.gallabex.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentModel implements Parcelable {

    /**
     * Hours of the week are indexed 0 to 167, counted from Monday 00:00 in device-local time.
     */
    private static final int HOURS_IN_WEEK = 24 * 7; // 168
    /**
     * Floor applied to any positive tick count, so 1 tick (5 minutes) still gives 10.
     */
    private static final int MIN_PARKING_MINUTES = 10;
    private static final long TOAST_TIME_DIFFERENCE = 3000;

    /**
     * Cached price and last toast time. Both are transient and left out of the parcel, so a
     * restored model starts at 0 and getCost recomputes the price.
     */
    private transient double mCost;
    private transient long mLastToast;

    private Zone mCurrentZone;
    private CarPayment mCar;
    private int mNumberOfTicks;
    /**
     * Reply for the paid session. It is null when nothing is paid or after resetPaidData.
     */
    private PscsCreateResponse mPscsCreateResponse;
    /**
     * Offset used when no reply is held. It is kept after resetPaidData.
     */
    private long mServerTimeOffset;

    public PaymentModel() {
    }

    /**
     * Goes through setNumberOfTicks so the maximum-price check applies. Passing 0 computes
     * nothing, because the field already starts at 0.
     */
    public PaymentModel(Zone currentZone, CarPayment car, int numberOfTicks) {
        mCurrentZone = currentZone;
        mCar = car;
        setNumberOfTicks(numberOfTicks);
    }

    protected PaymentModel(Parcel in) {
        mCurrentZone = in.readParcelable(Zone.class.getClassLoader());
        mCar = in.readParcelable(CarPayment.class.getClassLoader());
        mNumberOfTicks = in.readInt();
        mPscsCreateResponse = in.readParcelable(PscsCreateResponse.class.getClassLoader());
        mServerTimeOffset = in.readLong();
    }

    /**
     * Prorates the hourly price: 30 minutes at 2.0 per hour gives 1.0.
     */
    private static double getCostForMinutes(double hourCost, int minutes){
        return (minutes * hourCost) / 60;
    }

    /**
     * Bills the first and last hours partially and the hours between them in full. Example: hours
     * 10 to 13, 20 first minutes, 15 last minutes, price 2.0 gives 2×2.0 + 0.667 + 0.5 = 5.17.
     */
    private static double getCostForPeriod(double hourCost, int hourOfStart, int hourOfEnd, int minutesOfFirstHour, int minutesOfLastHour) {
        if (hourOfStart == hourOfEnd) {
            return getCostForMinutes(hourCost, minutesOfFirstHour);
        }
        double cost = (hourOfEnd - hourOfStart - 1) * hourCost;
        cost += getCostForMinutes(hourCost, minutesOfFirstHour);

        cost += getCostForMinutes(hourCost, minutesOfLastHour);

        return cost;
    }

    /**
     * startingMinute and endMinute are the minutes billed in the first and last hour, not clock
     * minutes. Scheduler hours must be in ascending hour order, because an entry earlier than the
     * current hour matches neither branch and is skipped. Example: base 1.0, scheduled hour 10 at
     * 3.0, from hour 9 with 30 minutes to hour 11 with 15 minutes gives 0.5 + 3.0 + 0.25 = 3.75.
     */
    private static double calculateCost(Zone zone, int hourOfWeek, int startingMinute, int endHourOfWeek, int endMinute) {
        double cost = 0;

        if (hourOfWeek <= endHourOfWeek) {
            if (zone.getSchedulerHours() != null && zone.getSchedulerHours().size() > 0) {
                for (int i = 0; i < zone.getSchedulerHours().size() && hourOfWeek <= endHourOfWeek; ++i) {
                    SchedulerHour hour = zone.getSchedulerHours().get(i).getSchedulerHour();
                    // The current hour has its own price. After advancing, the next hour is billed
                    // endMinute if it is the last hour, and 60 otherwise.
                    if (hour.getHourOfWeek() == hourOfWeek) {
                        cost += getCostForMinutes(hour.getPrice(), startingMinute);
                        hourOfWeek++;

                        if (hourOfWeek == endHourOfWeek) {
                            startingMinute = endMinute;
                        } else {
                            startingMinute = 60;
                        }
                    } else if (hour.getHourOfWeek() > hourOfWeek) {
                        // The next scheduled hour lies past the end, so the rest is billed at the
                        // base price. Setting the hour past the end stops any further billing.
                        if (hour.getHourOfWeek() > endHourOfWeek) {
                            cost += getCostForPeriod(zone.getPricePerHour(), hourOfWeek, endHourOfWeek, startingMinute, endMinute);
                            hourOfWeek = endHourOfWeek + 1;
                            break;
                        } else {
                            // Counts full base-price hours strictly between the current hour and
                            // the scheduled one, and adds the current hour's partial minutes
                            // separately on the next line.
                            cost += (hour.getHourOfWeek() - 1 - hourOfWeek) * zone.getPricePerHour();

                            cost += getCostForMinutes(zone.getPricePerHour(), startingMinute);

                            int endMinutesH = 60;
                            if (endHourOfWeek == hour.getHourOfWeek()) {
                                endMinutesH = endMinute;
                            }

                            cost += getCostForMinutes(hour.getPrice(), endMinutesH);

                            hourOfWeek = hour.getHourOfWeek() + 1;
                            if (hourOfWeek == endHourOfWeek) {
                                startingMinute = endMinute;
                            } else {
                                startingMinute = 60;
                            }
                        }
                    }

                }
            }
            // Hours left after the last scheduled entry are billed at the base price.
            if (hourOfWeek <= endHourOfWeek) {
                cost += getCostForPeriod(zone.getPricePerHour(), hourOfWeek, endHourOfWeek, startingMinute, endMinute);
            }
        }

        return cost;
    }

    private static int getDayOfWeek(Calendar calendar) {
        // Calendar numbers Sunday 1 to Saturday 7. Adding 5 mod 7 shifts this to Monday 0 through
        // Sunday 6.
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /**
     * Prices minutesTotal minutes that end at endTime. It returns 0 for a null zone or end, or for
     * a non-positive duration. Spans that cross the end of the week are split at Sunday 23:59 and
     * priced in pieces.
     */
    private static double calculateCost(Zone zone, Calendar endTime, int minutesTotal) {
        double cost = 0;

        if (zone != null
                && endTime != null
                && minutesTotal > 0) {

            while (minutesTotal > 0) {
                int hours = minutesTotal / 60;
                int minutes = minutesTotal % 60;

                Calendar startTime = Calendar.getInstance();
                startTime.setTime(endTime.getTime());
                startTime.add(Calendar.MINUTE, minutesTotal * -1);

                int dayOfWeek = getDayOfWeek(startTime);
                int hourOfDay = startTime.get(Calendar.HOUR_OF_DAY);

                int hourOfWeek = (dayOfWeek * 24) + hourOfDay;

                int initialMinute = startTime.get(Calendar.MINUTE);
                int startingMinute;
                // The duration fits in the start hour: 5 minutes from 9:50 bills 5. Otherwise the
                // rest of that hour is billed: 20 minutes from 9:50 bills 10.
                if (hours <= 0 && minutes + initialMinute <= 60) {
                    startingMinute = minutes;
                } else {
                    startingMinute = 60 - initialMinute;
                }

                // Example: end Monday 11:15 with 105 minutes gives start 9:30, hours 1, minutes
                // 45. That makes startingMinute 30 and endHourOfWeek 9+1+75/60 = 11, with
                // endMinute 15.
                int endHourOfWeek = hourOfWeek + hours + (initialMinute + minutes) / 60;
                int endMinute;
                if (endHourOfWeek == hourOfWeek) {
                    endMinute = startingMinute;
                } else {
                    endMinute = endTime.get(Calendar.MINUTE);
                }

                if (endHourOfWeek < HOURS_IN_WEEK) {
                    cost += calculateCost(zone, hourOfWeek, startingMinute, endHourOfWeek, endMinute);
                    break;
                }

                // Bills up to the end of hour 167. The next pass recomputes the start as Monday
                // 00:00 using the remaining minutes. Example: 60 minutes from Sunday 23:30 bills
                // 30 now, and 30 more from hour 0.
                cost += calculateCost(zone, hourOfWeek, startingMinute, HOURS_IN_WEEK - 1, 60);
                // subtract the minutes from the start time until the end of the week
                minutesTotal -= startingMinute + (24 - (hourOfDay + 1) + (6 - dayOfWeek) * 24) * 60;
            }
        }

        return cost;
    }

    private static int getMinutesForParkingTime(int ticks) {
        // 1–12 ticks are 5-minute steps up to 60, 13–24 are 10-minute steps up to 180, 25–30 are
        // 30-minute steps up to 360, and after that each tick adds an hour. For example, 31 ticks
        // give 420.
        if (ticks <= 0) {
            return 0;
        } else if (ticks <= 12) {
            ticks = ticks * 5;
        } else if (ticks <= 24) {
            ticks = 60 + (ticks - 12) * 10;
        } else if (ticks <= 30) {
            ticks = 180 + (ticks - 24) * 30;
        } else {
            ticks = 360 + (ticks - 30) * 60;
        }

        return Math.max(MIN_PARKING_MINUTES, ticks);
    }

    private static int getTicksForMinutes(int minutes) {
        // Inverse of getMinutesForParkingTime, rounding down to a step. 95 minutes gives 15 ticks,
        // which is 90 minutes. 2 to 4 minutes give 0 ticks.
        if (minutes <= 0) {
            minutes = 0;
        } else if (minutes == 1) {
            minutes = 1;
        } else if (minutes <= 60) {
            minutes = minutes / 5;
        } else if (minutes <= 180) {
            minutes = 12 + ((minutes - 60) / 10);
        } else if (minutes <= 360) {
            minutes = 24 + ((minutes - 180) / 30);
        } else {
            minutes = 30 + ((minutes - 360) / 60);
        }

        return minutes;
    }

    public int getPaymentId() {
        // 0 means no payment has been stored.
        return mPscsCreateResponse == null ? 0 : mPscsCreateResponse.id;
    }

    public Zone getCurrentZone() {
        return mCurrentZone;
    }

    public void setCurrentZone(Zone selectedZone) {
        mCurrentZone = selectedZone;

        if (mNumberOfTicks < 0) {
            mNumberOfTicks = 0;
        }

        double newCost = calculateCost(mCurrentZone, getTotalEndTime(), getCurrentSpinMinutes());

        // A new zone that is too expensive clears both ticks and cost, unlike setNumberOfTicks,
        // which keeps the previous ticks.
        if (newCost > AppSettings.getInstance().getMaxPrice()) {
            mNumberOfTicks = 0;
            mCost = 0;
            showMaxPriceToast();
        } else {
            mCost = newCost;
        }

    }

    private void showMaxPriceToast() {
        // Shows the toast at most once per TOAST_TIME_DIFFERENCE. The first call always shows it.
        if (mLastToast <= 0 || System.currentTimeMillis() > mLastToast + TOAST_TIME_DIFFERENCE) {
            Utils.showShortToast(CustomApplication.getContext().getString(R.string.maximum_cost_param));
            mLastToast = System.currentTimeMillis();
        }
    }

    public CarPayment getCar() {
        return mCar;
    }

    public void setCar(CarPayment selectedCar) {
        mCar = selectedCar;
    }

    /**
     * Start time sent to the server, formatted in UTC with Latin digits whatever the device's
     * language, equal to the total end time minus the newly chosen minutes.
     */
    public String getIso8601StartTime() {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        df.setTimeZone(tz);

        // Because the total end includes the new minutes, subtracting them gives the paid end when
        // one exists, and otherwise the adjusted current time, always on a whole minute.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getTotalEndTime().getTime());
        calendar.add(Calendar.MINUTE, -getCurrentSpinMinutes());

        return df.format(calendar.getTime());
    }

    public int getEntireDurationInMinutes() {
        // New minutes plus the whole minutes still left on the paid session.
        return getCurrentSpinMinutes() + getPaidMinutes();
    }

    public int getCurrentSpinMinutes() {
        return getMinutesForParkingTime(mNumberOfTicks);
    }

    public void setDurationInMinutes(int minutes) {
        // Rounds down through ticks, so 95 becomes 90 minutes.
        setNumberOfTicks(getTicksForMinutes(minutes));
    }

    public int getNumberOfTicks() {
        return mNumberOfTicks;
    }

    public void setNumberOfTicks(int ticks) {
        // Setting the same count does nothing and does not refresh the cost.
        if (ticks != mNumberOfTicks) {
            int currentTicks = mNumberOfTicks;

            mNumberOfTicks = ticks;

            if (mNumberOfTicks < 0) {
                mNumberOfTicks = 0;
            }

            double newCost = calculateCost(mCurrentZone, getTotalEndTime(), getCurrentSpinMinutes());

            if (newCost > AppSettings.getInstance().getMaxPrice()) {
                //reset
                mNumberOfTicks = currentTicks;
                showMaxPriceToast();
            } else {
                mCost = newCost;
            }
        }
    }

    public Calendar getTotalEndTime() {
        Calendar endTime = Calendar.getInstance();
        // The offset is subtracted from device time here and added to server times elsewhere, so
        // it acts as device clock minus server clock.
        endTime.setTimeInMillis(endTime.getTimeInMillis() - getServerTimeOffset());

        if (mPscsCreateResponse != null) {
            // A paid session extends from its own end time, which is already in server time.
            endTime.setTimeInMillis(mPscsCreateResponse.endTime.getTime());
        }

        int nextMinutes = getCurrentSpinMinutes();
        if (nextMinutes > 0) {
            endTime.add(Calendar.MINUTE, nextMinutes);
        }

        // Seconds are cleared so the start time sent to the server falls on a whole minute.
        endTime.set(Calendar.SECOND, 0);
        endTime.set(Calendar.MILLISECOND, 0);

        return endTime;
    }

    public Date getPaidEndTime() {
        return mPscsCreateResponse == null ? null : mPscsCreateResponse.endTime;
    }

    public boolean isPaymentActive() {
        // The payment is active while its end, converted to the device clock, is still in the
        // future.
        return mPscsCreateResponse != null && (mPscsCreateResponse.endTime.getTime() + getServerTimeOffset() - System.currentTimeMillis() > 0);
    }

    public void setEndTime(PscsCreateResponse pscsCreateResponse) {
        mPscsCreateResponse = pscsCreateResponse;
        // Runs after the reply is stored, so the reset counts from the paid end. If ticks were
        // nonzero, the cost becomes 0, because zero minutes are priced at 0.
        setNumberOfTicks(0);

        // Copied into the field so the offset survives resetPaidData.
        mServerTimeOffset = pscsCreateResponse.getServerTimeOffset();
    }

    public void resetPaidData() {
        mPscsCreateResponse = null;
    }

    public long getServerTimeOffset() {
        return mPscsCreateResponse == null ? mServerTimeOffset : mPscsCreateResponse.getServerTimeOffset();
    }

    public void setServerTimeOffset(long serverTimeOffset) {
        mServerTimeOffset = serverTimeOffset;
    }

    public int getPaidMinutes() {
        // Truncates to whole minutes, so 150,000 ms gives 2.
        return (int) ((getPaidTimeMilliseconds() / 1000) / 60);
    }

    public long getPaidTimeMilliseconds() {
        if (mPscsCreateResponse != null) {
            long milliseconds = mPscsCreateResponse.endTime.getTime();

            milliseconds += getServerTimeOffset();

            milliseconds -= System.currentTimeMillis();

            // An expired session counts as 0.
            if (milliseconds > 0) {
                return milliseconds;
            }
        }

        return 0;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // Zone and car ids are added only when set.
            if (mCurrentZone != null) {
                json.put("zone_id", mCurrentZone.getId());
            }

            if (mCar != null) {
                json.put("car_id", mCar.getId());
            }

            json.put("start_time", getIso8601StartTime());
            // Only the newly chosen minutes are sent, not the remaining paid time.
            json.put("duration_minutes", getCurrentSpinMinutes());
            json.put("return_url", NetworkConstants.getReturnUrlEncoded());
        } catch (JSONException e) {

        }

        return json;
    }

    public double getCost() {
        int spinMinutes = getCurrentSpinMinutes();

        // Recomputes only when the cache is 0 and minutes are chosen, for example after
        // unparceling. This path does not apply the maximum-price check.
        if (mCost == 0 && spinMinutes != 0) {
            mCost = calculateCost(mCurrentZone, getTotalEndTime(), getCurrentSpinMinutes());
        }

        return mCost;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the parcel constructor. The cost and toast time are not written.
        dest.writeParcelable(mCurrentZone, 0);
        dest.writeParcelable(mCar, 0);
        dest.writeInt(mNumberOfTicks);
        dest.writeParcelable(mPscsCreateResponse, 0);
        dest.writeLong(mServerTimeOffset);
    }

    public static final Creator<PaymentModel> CREATOR = new Creator<PaymentModel>() {
        @Override
        public PaymentModel createFromParcel(Parcel source) {
            return new PaymentModel(source);
        }

        @Override
        public PaymentModel[] newArray(int size) {
            return new PaymentModel[size];
        }
    };
}
