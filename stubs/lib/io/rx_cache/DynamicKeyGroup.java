// Stand-in for RxCache 1.x (io.rx_cache): the key and group of a cached entry (type only).
package io.rx_cache;

public class DynamicKeyGroup {
}
