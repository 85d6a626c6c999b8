package com.caltevan.shuttle.ui;

import android.view.View;
import android.widget.ImageView;

import com.caltevan.shuttle.AppTest;
import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.LoginResult;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The driver's car and the service line to change it. */
public class CarTest extends AppTest {

    @Test
    public void showsTheCarAndCallsTheService() {
        loginDriver();
        Car car = Robolectric.buildActivity(Car.class).setup().get();
        View root = car.getWindow().getDecorView();
        waitFor(() -> "别克GL8  黑色\n沪A·D1234".equals(text(root, R.id.car_name)));
        // The driver has no picture of his own car, so the default one shows.
        ImageView picture = car.findViewById(R.id.car_image);
        assertEquals(R.mipmap.car_default, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals("如需修改车辆信息，请联系所属服务商：021-55550001", text(root, R.id.car_service));
        car.findViewById(R.id.car_service).performClick();
        assertEquals("tel:021-55550001", shadowOf(car).getNextStartedActivity().getDataString());
    }

    /** Rule: a login result that holds no driver record still shows the car. */
    @Test
    public void aLoginWithoutTheDriverRecordStillShowsTheCar() {
        loginDriver();
        LoginResult withoutDriver = new LoginResult();
        withoutDriver.setLoginInfo(MyApplication.getInstance().getLoginResult().getLoginInfo());
        MyApplication.getInstance().setLoginResult(withoutDriver);
        Car car = Robolectric.buildActivity(Car.class).setup().get();
        waitFor(() -> "别克GL8  黑色\n沪A·D1234".equals(text(car, R.id.car_name)));
    }
}
