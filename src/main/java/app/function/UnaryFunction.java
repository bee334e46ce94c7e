/*
 * One-argument function; SavedStateHandlesViewModel.INITIALIZER implements it over CreationExtras.
 */
package app.function;

public interface UnaryFunction<A, R> {
    R invoke(A argument);
}
