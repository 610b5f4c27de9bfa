package net.jalmetor.collections;

/**
 * Function; one set of parameters in, result out.
 */
public interface Functor<T, U> {
    /**
     * Takes one U and returns a T. ListX.reduce applies it once per element.
     */
    public T call(U u);
}
