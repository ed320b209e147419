package com.sysavio.workflow.device.mkio;

import static org.junit.Assert.assertEquals;

import com.sysavio.workflow.resourcemanager.entities.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MkioHBSTest {

    @Test
    public void successWhenTheStandInAnswersFailureOtherwise() throws Exception {
        MkioTestSupport mkio = new MkioTestSupport();
        String url = mkio.device.getUrl();
        List<Boolean> events = new ArrayList<Boolean>();
        try {
            beat(url, events);
        } finally {
            mkio.close();
        }
        // This beat runs after close against the same URL, so nothing answers there and the second
        // recorded flag must be false.
        beat(url, events);
        assertEquals(List.of(true, false), events);
    }

    private static void beat(String url, List<Boolean> events) {
        MkioHBS strategy = new MkioHBS();
        // Each beat builds and initialises a fresh strategy; the callback appends its success flag
        // to events.
        strategy.init(new Resource("mkio-1", url, url, 1, 0), Map.of(), (success, event) -> events.add(success));
        strategy.beat();
    }
}
