/*
 * Singleton Joda-Time converter covering instant, partial, duration, period and interval
 * conversion, where the methods shown ignore the object argument and take every result from fixed
 * values or the current clock.
 */
package com.torvolio.ecg.pdf.buildconfig;

import org.joda.time.convert.AbstractConverter;
import org.joda.time.convert.InstantConverter;
import org.joda.time.convert.PartialConverter;
import org.joda.time.convert.DurationConverter;
import org.joda.time.convert.PeriodConverter;
import org.joda.time.convert.IntervalConverter;
import org.joda.time.Chronology;
import org.joda.time.ReadWritablePeriod;
import org.joda.time.ReadablePeriod;
import org.joda.time.ReadWritableInterval;
import org.joda.time.DateTimeUtils;

/**
 * Treats any object as empty: zero duration, no period and an interval
 * that starts and ends at the current time.
 */
class ZeroIntervalField extends AbstractConverter implements InstantConverter, PartialConverter, DurationConverter, PeriodConverter, IntervalConverter {
    /** Singleton instance */
    static final ZeroIntervalField INSTANCE = new ZeroIntervalField();

    /**
     * Restricted constructor.
     */
    protected ZeroIntervalField() {
        super();
    }

    @Override
    public long getDurationMillis(Object object) {
        return 0L;
    }

    @Override
    public Class<?> getSupportedType() {
        return null;
    }

    @Override
    public void setInto(ReadWritablePeriod period, Object object, Chronology clock) {
        // The cast selects the ReadablePeriod overload of setPeriod, and a null period sets every
        // field to zero.
        period.setPeriod((ReadablePeriod) null);
    }

    @Override
    public void setInto(ReadWritableInterval writablePeriod, Object object, Chronology clock) {
        writablePeriod.setChronology(clock);
        // One clock reading serves as both start and end, so the interval is always empty: at 1000
        // ms it becomes 1000 to 1000, whereas two separate reads could differ.
        long now = DateTimeUtils.currentTimeMillis();
        writablePeriod.setInterval(now, now);
    }

}
