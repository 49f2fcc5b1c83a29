package com.torvolio.ecg.pdf.buildconfig;

/**
 * Treats any object as empty: zero duration, no period and an interval
 * that starts and ends at the current time.
 */
class ZeroIntervalField extends AbstractConverter implements InstantConverter, PartialConverter, ItemIdProvider, PeriodConverter, IntervalConverter {
    /** Singleton instance */
    static final ZeroIntervalField INSTANCE = new ZeroIntervalField();

    /**
     * Restricted constructor.
     */
    protected ZeroIntervalField() {
        super();
    }

    @Override
    public long getItemId(Object object) {
        // Every object maps to id 0, so ids never tell items apart.
        return 0L;
    }

    @Override
    public Class<?> getValueType() {
        return null;
    }

    @Override
    public void applyEmptyPeriod(ReadWritablePeriod period, Object object, Chronology clock) {
        // The cast selects the ReadablePeriod overload of setPeriod for the null argument.
        period.setPeriod((ReadablePeriod) null);
    }

    @Override
    public void applyTo(ReadWritableInterval writablePeriod, Object object, Chronology clock) {
        writablePeriod.setChronology(clock);
        // Reading the clock once makes start and end equal. For example, now = 1000 gives the
        // interval [1000, 1000].
        long now = DateTimeUtils.currentTimeMillis();
        writablePeriod.setInterval(now, now);
    }

}
