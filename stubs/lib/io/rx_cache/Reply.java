// Stand-in for RxCache 1.x (io.rx_cache): a provider's result type.
package io.rx_cache;

public class Reply<T> {
}
