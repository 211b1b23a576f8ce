/*
 * Gives event subclasses a per-instance counter for retrying failed sends.
 */
package com.cylerix.android.keepsafe.statistics.event;

import com.syvitia.libs.statistics.BaseEvent;

public abstract class BaseStatisticsEvent extends BaseEvent {

    int retryCount = 0;
}
