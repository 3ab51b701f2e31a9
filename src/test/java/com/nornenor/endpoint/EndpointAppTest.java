/*
 * Checks that starting the Application alone, with no activity launched, leaves exactly one job
 * under the unique work name dms_heartbeat, read back from WorkManager through the test
 * application's context.
 */
package com.nornenor.endpoint;

import static org.junit.Assert.assertEquals;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application starts the DMS heartbeat through WorkManager, configured by the app. */
@RunWith(RobolectricTestRunner.class)
public class EndpointAppTest {
  @Test
  public void appStartSchedulesTheDmsHeartbeat() throws Exception {
    // get() blocks on the returned future, so the count below is what WorkManager holds once the
    // query finishes.
    List<WorkInfo> work = WorkManager.getInstance(RuntimeEnvironment.getApplication())
        .getWorkInfosForUniqueWork("dms_heartbeat").get();
    assertEquals(1, work.size());
  }
}
