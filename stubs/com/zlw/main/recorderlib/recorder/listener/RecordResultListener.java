// Stand-in for com.zlw.main.recorderlib.recorder.listener.RecordResultListener (zlw audio recorder library).
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordResultListener {
    void onResult(File result);
}
