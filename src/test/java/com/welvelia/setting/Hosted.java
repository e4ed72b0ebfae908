package com.welvelia.setting;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.Device;
import stubs.Launcher;
import stubs.MarketServer;

/**
 * Tests of the app on the host that the start sets up: the stand-ins running, the device's
 * radios off and some of the market's apps installed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.class)
public abstract class Hosted {
    protected MarketServer market;

    @Before
    public void startHost() throws Exception {
        market = Launcher.host();
    }

    @After
    public void stopHost() {
        market.stop();
    }
}
