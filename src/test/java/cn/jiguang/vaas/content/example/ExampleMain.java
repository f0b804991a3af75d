package cn.jiguang.vaas.content.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start: boots Robolectric as the host app and shows the screen named by the first
 * argument (see {@link ExampleScenario}).
 */
public final class ExampleMain {

    private ExampleMain() {
    }

    public static void main(String[] args) {
        System.setProperty("example.screen", args.length > 0 ? args[0] : "init");
        Result result = JUnitCore.runClasses(ExampleScenario.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.out.println("ExampleMain: " + (result.wasSuccessful() ? "ok" : "failed"));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
