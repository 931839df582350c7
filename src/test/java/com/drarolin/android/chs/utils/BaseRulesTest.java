package com.drarolin.android.chs.utils;

import com.drarolin.android.chs.managers.MainThreadManager;
import com.drarolin.android.chs.managers.ThreadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

    @Test
    public void mulIsExactInDecimal() {
        assertEquals(59.7, Arith.mul(19.9, 3), 0);
        assertEquals("37.5", "" + Arith.mul(12.5, 3));
    }

    @Test
    public void excuteRunsOffTheMainThread() throws InterruptedException {
        final boolean[] onMain = {true};
        final CountDownLatch done = new CountDownLatch(1);
        ThreadManager.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                onMain[0] = MainThreadManager.isInMainThread();
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertFalse(onMain[0]);
        assertTrue(MainThreadManager.isInMainThread());
    }
}
