// Stands in for OkGo 3's CacheMode (com.lzy.okgo.cache.CacheMode): NO_CACHE never reads or writes the cache;
// REQUEST_FAILED_READ_CACHE answers from the cache when the request fails; FIRST_CACHE_THEN_REQUEST answers from the
// cache first and then from the network. Both keep successful answers.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE,
    REQUEST_FAILED_READ_CACHE,
    FIRST_CACHE_THEN_REQUEST
}
