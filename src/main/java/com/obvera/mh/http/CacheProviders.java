/*
 * RxCache provider declarations for daily reports, Chunyu text and monthly reports. Each method
 * takes the Observable that fetches fresh data and returns its result wrapped in a Reply, cached
 * for 60 minutes. The DynamicKeyGroup picks the cache entry, and EvictDynamicKey can drop that
 * entry so the data is fetched again.
 */
package com.obvera.mh.http;

import com.obvera.mh.model.ChunyuTextResult;
import com.obvera.mh.model.DailyResult;
import com.obvera.mh.model.MonthlyResult;

import io.rx_cache.DynamicKeyGroup;
import io.rx_cache.EvictDynamicKey;
import io.rx_cache.LifeCache;
import io.rx_cache.Reply;

import java.util.concurrent.TimeUnit;

import rx.Observable;

public interface CacheProviders {
    // 配置时间，配置类型
    @LifeCache(duration = 60, timeUnit = TimeUnit.MINUTES)
    Observable<Reply<DailyResult>> getDayReport(Observable<DailyResult> dayReport, DynamicKeyGroup dynamicKeyGroup, EvictDynamicKey evictProvider);

    @LifeCache(duration = 60, timeUnit = TimeUnit.MINUTES)
    Observable<Reply<ChunyuTextResult>> getChunyuText(Observable<ChunyuTextResult> chunyuTextResultObservable, DynamicKeyGroup dynamicKeyGroup, EvictDynamicKey evictProvider);

    @LifeCache(duration = 60, timeUnit = TimeUnit.MINUTES)
    Observable<Reply<MonthlyResult>> getMonthReport(Observable<MonthlyResult> monthReport, DynamicKeyGroup dynamicKeyGroup, EvictDynamicKey evictProvider);


}
