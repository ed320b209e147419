package com.sysavio.workflow.device.mkio.entity;

/**
 * Reply to a job PUT. It is the same job resource that a GET returns.
 */
public class PutJobResponse extends GetJobResponse {
}
