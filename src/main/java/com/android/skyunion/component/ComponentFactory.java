/*
 * A process-wide registry of four optional feature services: call rejecting, cleaning, safe box
 * and battery. Other modules install their real implementations through the setters. Callers fetch
 * them through the getters without null checks, because each getter substitutes and caches a no-op
 * Empty implementation while none is set. Setting a provider to null makes the next get fall back
 * to a fresh no-op again.
 */
package com.android.skyunion.component;

import com.android.skyunion.component.service.EmptyBatteryProvider;
import com.android.skyunion.component.service.EmptyCleanProvider;
import com.android.skyunion.component.service.EmptyRejectCallProvider;
import com.android.skyunion.component.service.EmptySafeBoxProvider;
import com.android.skyunion.component.service.IBatteryProvider;
import com.android.skyunion.component.service.ICleanProvider;
import com.android.skyunion.component.service.IRejectCallProvider;
import com.android.skyunion.component.service.ISafeBoxProvider;

/**
 * desc： 组件工厂
 */

public class ComponentFactory {
	private IRejectCallProvider rejectCallProvider;
	private ICleanProvider cleanProvider;
	private ISafeBoxProvider safeBoxProvider;
	private IBatteryProvider batteryProvider;

	/**
	 * The single instance is built when Inner is first loaded, on the first getInstance call, and
	 * the JVM's class initialization ensures that happens once.
	 */
	private static class Inner {
		private static ComponentFactory instance = new ComponentFactory();
	}

	private ComponentFactory() {
	}

	public static ComponentFactory getInstance() {
		return Inner.instance;
	}

	/**
	 * The no-op is cached in the field, so later calls return the same object until a setter
	 * replaces it.
	 */
	public IBatteryProvider getBatteryProvider() {
		if (batteryProvider == null) {
			batteryProvider = new EmptyBatteryProvider();
		}
		return batteryProvider;
	}

	public void setBatteryProvider(IBatteryProvider iBatteryProvider) {
		this.batteryProvider = iBatteryProvider;
	}

	public void setCleanProvider(ICleanProvider cleanProvider) {
		this.cleanProvider = cleanProvider;
	}

	public ICleanProvider getCleanProvider() {
		if (cleanProvider == null) {
			cleanProvider = new EmptyCleanProvider();
		}
		return cleanProvider;
	}

	public ISafeBoxProvider getSafeBoxProvider() {
		if (safeBoxProvider == null) {
			safeBoxProvider = new EmptySafeBoxProvider();
		}
		return safeBoxProvider;
	}

	public void setSafeBoxProvider(ISafeBoxProvider iSafeBoxProvider) {
		this.safeBoxProvider = iSafeBoxProvider;
	}

	public IRejectCallProvider getRejectCallProvider() {
		if (rejectCallProvider == null) {
			rejectCallProvider = new EmptyRejectCallProvider();
		}
		return rejectCallProvider;
	}

	public void setRejectCallProvider(IRejectCallProvider iRejectCallProvider) {
		this.rejectCallProvider = iRejectCallProvider;
	}
}
