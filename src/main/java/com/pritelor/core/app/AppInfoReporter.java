/*
 * Copies each AppInfo the provider emits into a crash report manager as key/value entries. execute
 * subscribes on the computation scheduler to the provider's BehaviorSubject, so the latest info
 * arrives at once and each later change overwrites the same keys. Stream errors go to a consumer
 * that drops them.
 */
package com.pritelor.core.app;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import android.annotation.SuppressLint;

import kotlin.jvm.internal.Intrinsics;

import com.pritelor.core.ValueRunnable;
import com.pritelor.library.feature.crash.CrashReportManager;

/**
 * Reports the app info to the crash report manager
 */
public final class AppInfoReporter extends ValueRunnable<AppInfoProvider> {

  private final CrashReportManager reportManager;

  /**
   * Constructor
   */
  public AppInfoReporter(CrashReportManager crashReportManager) {
    super();
    Intrinsics.checkParameterIsNotNull(crashReportManager, "crashReportManager");
    this.reportManager = crashReportManager;
  }

  /**
   * Static bridge that lets the anonymous consumer reach the private putAppInfo.
   */
  public static final void forwardAppInfo(AppInfoReporter reporter, AppInfo appInfo) {
    reporter.putAppInfo(appInfo);
  }

  private final void putAppInfo(AppInfo appInfo) {
    // app details
    reportManager.addEntry("app_code", appInfo.getAppCode());

    // A null event code or cluster group removes its key instead of writing it, so a value from an
    // earlier emission does not stay in the report.
    String eventCode = appInfo.getEventCode();
    if (eventCode != null) {
      reportManager.addEntry("event_code", eventCode);
    } else {
      reportManager.removeEntry("event_code");
    }
    String clusterGroup = appInfo.getClusterGroup();
    if (clusterGroup != null) {
      reportManager.addEntry("cluster_group", clusterGroup);
    } else {
      reportManager.removeEntry("cluster_group");
    }

    // The Uri object itself is passed; each reporter decides how to store it, and SentryLogger
    // turns it into a string.
    reportManager.addEntry("eventbase_uri", appInfo.getEventUri());

    reportManager.addEntry("schedule_database_version", Integer.valueOf(appInfo.getScheduleDbVersion()));

    reportManager.addEntry("product_version", appInfo.getProductVersion());
  }

  @SuppressLint("CheckResult")
  @Override
  protected void execute(AppInfoProvider appInfoProvider) {
    Intrinsics.checkParameterIsNotNull(appInfoProvider, "appInfoProvider");

    Observable<AppInfo> observable = appInfoProvider.getObservable();

    observable.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
        .subscribe(new Consumer() {
          public final void accept(AppInfo it) {
            forwardAppInfo(AppInfoReporter.this, it);
          }

          @Override
          public void accept(Object value) {
            this.accept((AppInfo) value);
          }
        }, (Consumer) IgnoreErrorConsumer.instance);
  }
}
