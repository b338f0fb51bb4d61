package com.draberen.smarthome.hosts;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Runs a test with the app's own Application, pointed at one cloud stand-in that is started before
 * any Application is created (the app reads the addresses when it starts) and shared by the tests
 * as {@link #CLOUD}.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public static final CloudHost CLOUD = startCloud();

    private static CloudHost startCloud() {
        try {
            return CloudHost.start().pointAppAt();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder builder =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        builder.doNotAcquireClass(AppTestRunner.class.getName());
        builder.doNotAcquireClass(CloudHost.class.getName());
        for (Class<?> nested : CloudHost.class.getDeclaredClasses()) {
            builder.doNotAcquireClass(nested.getName());
        }
        return builder.build();
    }
}
