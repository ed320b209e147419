/*
 * Checks that EnvivioHBS reports success on a beat while the device answers, and failure on a beat
 * after the device has stopped. The listener records each success flag in order.
 */
package com.sysavio.workflow.device.envivio;

import static org.junit.Assert.assertEquals;

import com.sysavio.devices.EnvivioDevice;
import com.sysavio.workflow.resourcemanager.entities.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class EnvivioHBSTest {
    @Test
    public void successWhileTheEncoderAnswersFailureWhenNothingListens() throws Exception {
        EnvivioDevice device = EnvivioDevice.start(0);
        List<Boolean> events = new ArrayList<>();
        EnvivioHBS strategy = new EnvivioHBS();
        strategy.init(new Resource("envivio", device.getUrl(), device.getUrl(), 1, 0),
                Collections.<String, String>emptyMap(), (success, event) -> events.add(success));
        strategy.beat();
        // Stopping the device between the two beats leaves nothing listening at the url for the
        // second beat.
        device.stop();
        strategy.beat();
        assertEquals(List.of(true, false), events);
    }
}
