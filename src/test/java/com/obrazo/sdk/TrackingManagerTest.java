package com.obrazo.sdk;

import com.obrazo.HostTestBase;
import com.obrazo.sdk.utils.PreferencesManager;
import com.obrazo.sdk.workers.TrackingManager;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertTrue;

public class TrackingManagerTest extends HostTestBase {

    @Test
    public void authorizeKeepsTheIssuedToken() throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        TrackingManager.authorizeWithoutTracking(TrackingManager.context(), result::set);
        await("authorization", 10000, () -> result.get() != null);

        assertTrue(result.get());
        String token = PreferencesManager.getInstance().getToken();
        assertTrue(server.issuedTokens().contains(token));
    }
}
