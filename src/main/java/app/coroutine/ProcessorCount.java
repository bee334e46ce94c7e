/*
 * The number of processors available to the JVM, read once when the class is initialized.
 */
package app.coroutine;

public final class ProcessorCount {

    public static final int PROCESSOR_COUNT = Runtime.getRuntime().availableProcessors();
}
