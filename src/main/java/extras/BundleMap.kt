/*
 * A mutable map type whose implementers also return an untyped object through getOriginal.
 */
package extras

/**
 * A map that also exposes one extra value.
 */
interface BundleMap<K, V> : MutableMap<K, V> {

    fun getOriginal(): Any
}
