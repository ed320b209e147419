package com.sysavio.workflow.device.mkio.client;

import static com.sysavio.workflow.device.mkio.MkioTestSupport.PROJECT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysavio.workflow.device.mkio.MkioTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MkioHttpClientTest {
    private MkioTestSupport mkio;

    @Before
    public void setUp() throws Exception {
        mkio = new MkioTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        mkio.close();
    }

    @Test
    public void createOrUpdateTransformMakesItExistUnderOneId() throws Exception {
        // "mkio-1" is the resource whose token the fixture writes.
        MkioHttpClient client = new MkioHttpClient("mkio-1", mkio.device.getUrl());
        assertFalse(client.isTransformExists(PROJECT, "H265ContentAwareEncoding"));
        String id = client.createOrUpdateTransform(PROJECT, "H265ContentAwareEncoding");
        assertTrue(client.isTransformExists(PROJECT, "H265ContentAwareEncoding"));
        // A second call on an existing transform must return the first call's id.
        assertEquals(id, client.createOrUpdateTransform(PROJECT, "H265ContentAwareEncoding"));
        assertEquals("H265ContentAwareEncoding",
                mkio.held("transforms/H265ContentAwareEncoding").at("/properties/outputs/0/preset/presetName").asText());
    }
}
