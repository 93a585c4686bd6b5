/*
 * Renders a throwable's full stack trace, as printStackTrace writes it, into one string.
 */
package pl.ralmevel.applauncher;

import java.io.PrintWriter;
import java.io.StringWriter;

class ErrorFormatter {
    static String format(Throwable ex) {
        StringWriter text = new StringWriter();
        ex.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
