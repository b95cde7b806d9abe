package app.key;

import cache.CacheKey;

import java.security.MessageDigest;

/**
 * Cache key that contributes no bytes to the digest.
 */
public final class EmptySignature implements CacheKey {
    public static final EmptySignature EMPTY = new EmptySignature();

    @Override // cache.CacheKey
    public final void updateDigest(MessageDigest messageDigest) {
    }

    public final String toString() {
        return "EmptySignature";
    }
}
