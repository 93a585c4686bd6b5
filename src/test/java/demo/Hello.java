package demo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The application that the tests put in their bundles: prints its arguments and what its bundle holds. */
public class Hello {
    public static void main(String[] args) throws IOException {
        ClassLoader loader = Hello.class.getClassLoader();
        // Resolved through the loader that ran this class, so the URL printed shows where the
        // bundle serves it from.
        URL greeting = loader.getResource("demo/greeting.txt");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(greeting.openStream(), StandardCharsets.UTF_8))) {
            // Kept to one line so the tests can match it whole; a missing resource must print as
            // null.
            System.out.println("args=" + String.join(" ", args) + ", loader=" + loader.getClass().getSimpleName()
                    + ", " + greeting + "=" + reader.readLine() + ", missing=" + loader.getResource("demo/missing.txt"));
        }
    }
}
