// Stand-in for AdvancedLuban's compress listener (me.shaohui.advancedluban:library), not served: the result of
// Luban.launch.
package me.shaohui.advancedluban;

import java.io.File;

public abstract class OnCompressListener {
    public abstract void onSuccess(File file);

    public abstract void onError(Throwable e);
}
