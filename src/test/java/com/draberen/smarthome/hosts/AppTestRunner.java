package com.draberen.smarthome.hosts;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.ShadowMap;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.stream.Stream;

/**
 * Runs a test with the app's own Application, pointed at one cloud stand-in that is started before
 * any Application is created (the app reads the addresses when it starts) and shared by the tests
 * as {@link #CLOUD}, and at a usage tracker's server of its own; on the phone of {@link Phone}, with
 * AMap's location and search servers and map camera of {@link AMapHost}.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public static final CloudHost CLOUD = startCloud();
    private static final Class<?>[] RUN_SHADOWS = {Phone.Wifi.class, Phone.Art.class,
            AMapHost.Locating.class, AMapHost.Pois.class, AMapHost.Geocoder.class, AMapHost.Camera.class};

    private static CloudHost startCloud() {
        try {
            TrackerHost.start().pointAppAt();
            return CloudHost.start().pointAppAt();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        return Stream.concat(Arrays.stream(super.getExtraShadows(method)), Arrays.stream(RUN_SHADOWS)).toArray(Class<?>[]::new);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Phone.Installed.class;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder builder =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        for (Class<?> shadow : RUN_SHADOWS) {
            builder.addInstrumentedClass(ShadowMap.obtainShadowInfo(shadow).shadowedClassName);
        }
        builder.doNotAcquireClass(AppTestRunner.class.getName());
        builder.doNotAcquireClass(CloudHost.class.getName());
        for (Class<?> nested : CloudHost.class.getDeclaredClasses()) {
            builder.doNotAcquireClass(nested.getName());
        }
        return builder.build();
    }
}
