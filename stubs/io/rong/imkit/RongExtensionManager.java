// Stand-in for the IM kit's extension manager: the registered extension modules and the quick phrases.
package io.rong.imkit;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RongExtensionManager {
    private static final RongExtensionManager instance = new RongExtensionManager();
    final List<IExtensionModule> modules = new ArrayList<>();
    final Set<String> phrases = new LinkedHashSet<>();

    public static RongExtensionManager getInstance() {
        return instance;
    }

    public List<IExtensionModule> getExtensionModules() {
        return modules;
    }

    public void registerExtensionModule(IExtensionModule module) {
        if (!modules.contains(module)) modules.add(module);
        Log.i("RongIM", "extension module registered: " + module.getClass().getSimpleName());
    }

    public void unregisterExtensionModule(IExtensionModule module) {
        modules.remove(module);
        Log.i("RongIM", "extension module removed: " + module.getClass().getSimpleName());
    }

    public void addPhraseList(List<String> list) {
        phrases.addAll(list);
        Log.i("RongIM", "phrases " + phrases);
    }

    public Set<String> getPhraseList() {
        return phrases;
    }
}
