/*
 * Keeps per-cache counters fed by access events from Cache: visits and hits from gets, and an
 * entry count raised by new puts and lowered by real removals. The hit factor is hits divided by
 * visits, rounded to two decimals.
 */
package cn.com.lanbemex.foundation.cache2.core;

import cn.com.lanbemex.foundation.cache2.core.event.AccessEvent;
import cn.com.lanbemex.foundation.cache2.core.event.ClearEvent;
import cn.com.lanbemex.foundation.cache2.core.event.DeleteEvent;
import cn.com.lanbemex.foundation.cache2.core.event.GetEvent;
import cn.com.lanbemex.foundation.cache2.core.event.PutEvent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * cache status.
 */

public class CacheStatus {
    private int visit = 0;
    private int hit = 0;
    private int count = 0;


    public CacheStatus() {
    }


    /**
     * Dispatches on the event class; any other event type is ignored.
     */
    public void access(AccessEvent event) {

        if (event instanceof GetEvent) {
            get(event.success());
        } else if (event instanceof PutEvent) {
            put(event.success());
        } else if (event instanceof DeleteEvent) {
            delete(event.success());
        } else if (event instanceof ClearEvent) {
            clear(event.success());
        }
    }

    private void get(boolean suc) {
        // Every get counts as a visit; only a successful one counts as a hit.
        visit++;

        if (suc) {
            hit++;
        }
    }

    private void put(boolean suc) {

        if (suc) {
            // Only puts of new keys add to the count.
            count++;
        }
    }

    private void delete(boolean suc) {
        if (suc) {
            count--;
        }
        // Keeps the count from going below zero if deletes outnumber recorded puts.
        if (count < 0) {
            count = 0;
        }
    }

    private void clear(boolean suc) {

        if (suc) {
            // A successful clear resets all three counters, so the hit factor starts over as well.
            visit = 0;
            hit = 0;
            count = 0;
        }
    }

    public double getHitFactor() {
        // With no visits the factor is 0 rather than the NaN that 0 / 0 gives.
        if (visit == 0) {
            return 0;
        } else {
            // For example 2 hits in 3 visits gives 0.6666…, formatted as .67 and returned as 0.67.
            return format(hit * 1.0 / visit);

        }
    }

    public int getCount() {
        return count;
    }

    private double format(double d) {
        // The ".00" pattern formats with root locale symbols, so the decimal mark is always a dot
        // and parseDouble accepts the text.
        DecimalFormat des = new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return Double.parseDouble(des.format(d));

    }
}
