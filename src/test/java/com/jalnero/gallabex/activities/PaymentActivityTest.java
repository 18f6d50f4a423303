package com.jalnero.gallabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnero.gallabex.Backend;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.fragments.PaymentFragment;
import com.jalnero.gallabex.network.AccountRequestsTest;
import com.jalnero.gallabex.network.models.CarPlate;
import com.jalnero.gallabex.network.models.payment.CarEnclosure;
import com.jalnero.gallabex.network.models.payment.ZoneEnclosure;
import com.jalnero.gallabex.network.requests.NewCarRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stopRequests();
    }

    /** Registers and logs in a new driver, with one car unless withCar is false; returns the plate. */
    private static String logIn(boolean withCar) throws Exception {
        String email = AccountRequestsTest.register("payer" + System.nanoTime() + "@mail.example");
        assertNotNull(AccountRequestsTest.login(email, "secret12"));
        String plate = "CJ" + (System.nanoTime() % 100000);
        if (withCar) {
            CarPlate car = new CarPlate();
            car.setPlateNumber(plate);
            AccountRequestsTest.Result<CarPlate> added = new AccountRequestsTest.Result<>();
            new NewCarRequest(car, added, null).start();
            assertTrue(added.await() instanceof CarPlate);
        }
        return plate;
    }

    private static PaymentActivity open(Intent intent) throws Exception {
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        Spinner zones = activity.findViewById(R.id.parking_zone_spinner);
        Backend.await(() -> zones.getCount() > 1);
        return activity;
    }

    @Test
    public void openFromTheMapWithTheParkingsZone() throws Exception {
        String plate = logIn(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtras(PaymentFragment.getParams(-1, 1));
        PaymentActivity activity = open(intent);
        Spinner zones = activity.findViewById(R.id.parking_zone_spinner);
        Spinner cars = activity.findViewById(R.id.car_spinner);
        Backend.settle();
        System.out.println("now " + System.currentTimeMillis() + " " + new java.util.Date());
        System.out.println(((ZoneEnclosure) zones.getSelectedItem()).getZone().getName());
        System.out.println(((CarEnclosure) cars.getSelectedItem()).getCar().getPlateNumber() + " " + plate);
        System.out.println(activity.findViewById(R.id.black_overlay).getVisibility());
        System.out.println(activity.findViewById(R.id.price_wheel_view).getWidth());
        System.out.println(((TextView) activity.findViewById(R.id.end_time)).getText());
    }
}
