/*
 * Checks that the call-block manager's answers come from the service object that
 * OnePlusSceneCallBlockStandIn.install puts in place, whose blocked and muted sets are filled
 * before the manager is fetched.
 */
package com.ixlalor.android.scene;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioManager;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnePlusSceneCallBlockManagerTest {
    @Test
    public void blockAndMuteDecisionsComeFromTheCallBlocker() {
        OnePlusSceneCallBlockStandIn service = OnePlusSceneCallBlockStandIn.install();
        service.blocked.add("com.blocked");
        service.muted.add("com.noisy");
        IOnePlusSceneCallBlockManager manager = (IOnePlusSceneCallBlockManager) new OneplusContextImpl()
                .queryInterface(EType.ONEPLUS_SCENE_CALL_BLOCK);

        // Only the package name changes between these two calls; uid 10050, the empty intent and
        // the false flag stay the same.
        assertTrue(manager.isCallBlockedWithUid("com.blocked", 0, new Intent(), null, 10050, false));
        assertFalse(manager.isCallBlockedWithUid("com.ok", 0, new Intent(), null, 10050, false));
        assertTrue(manager.isStreamMutedByCallBlocker("com.noisy", AudioManager.STREAM_RING));
        // A blocked package is not muted, so the mute check reads its own set, separate from the
        // blocked one.
        assertFalse(manager.isStreamMutedByCallBlocker("com.blocked", AudioManager.STREAM_RING));
    }
}
