package com.cylerix.android.keepsafe.constants;

/** RxBus event: the download-folder observer should restart. */
public class FileObserverCommand {
}
