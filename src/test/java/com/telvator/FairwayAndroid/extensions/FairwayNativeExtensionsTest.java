/*
 * Checks which context class FairwayNativeExtensions.createContext returns for each id, and
 * whether repeated calls share one instance. "Zip" and "Marketing" give the same object each time,
 * while "Achievements" gives a new one per call. "Main" and "InAppPurchase" give one shared
 * BFGLibContext.
 */
package com.telvator.FairwayAndroid.extensions;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.telvator.FairwayAndroid.AchievementContext;
import com.telvator.FairwayAndroid.BFGLibContext;
import com.telvator.FairwayAndroid.Host;
import com.telvator.FairwayAndroid.MarketingContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FairwayNativeExtensionsTest {
    @Test
    public void createContextGivesEachIdItsContext() {
        // Host.start runs before initialize and any createContext call, as setUp does in
        // ZipFileContextTest.
        Host.start();
        FairwayNativeExtensions extension = new FairwayNativeExtensions();
        extension.initialize();
        assertTrue(extension.createContext("Zip") instanceof ZipFileContextGoogle);
        assertSame(extension.createContext("Zip"), extension.createContext("Zip"));
        assertTrue(extension.createContext("Achievements") instanceof AchievementContext);
        assertNotSame(extension.createContext("Achievements"), extension.createContext("Achievements"));
        assertTrue(extension.createContext("Marketing") instanceof MarketingContext);
        assertSame(extension.createContext("Marketing"), extension.createContext("Marketing"));
        assertTrue(extension.createContext("Main") instanceof BFGLibContext);
        assertSame(extension.createContext("Main"), extension.createContext("InAppPurchase"));
    }
}
