package com.zalmevik.upgrade;

/** Callbacks of a self upgrade to the app that asked for it. */
public abstract class UpgradeEventHandler {
    /** A forced upgrade was refused: the app must close. */
    protected abstract void finishApp();

    /** The upgrade strategy was loaded: target version and flag (0 none, 1 optional, 2 forced). */
    protected void handleLoadStrategySuccess(int targetVersion, int updateFlag) {
    }
}
