// Stand-in for RxCache 1.x (io.rx_cache): the evict flag of a dynamic key (type only).
package io.rx_cache;

public class EvictDynamicKey {
}
