/*
 * Adjusts the plus-panel plugin list for a conversation. It takes the default list for the
 * conversation type, drops the combined location plugin and the file plugin, and appends the
 * default location plugin at the end.
 */
package com.cydalin.hugeroad.im.model;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.CombineLocationPlugin;
import io.rong.imkit.plugin.DefaultLocationPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.ListIterator;

/**
 * <p>描述：这里只是简单的自定义键盘扩展功能的实现</p>
 * 完整的说明请参考融云官方文档。
 */
public class MyExtensionModule extends DefaultExtensionModule {

    /**
     * 获取扩展功能栏的所有扩展，即“+”号里的扩展内容
     *
     */
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> pluginModules = super.getPluginModules(conversationType);
        // Removing through the iterator avoids the ConcurrentModificationException that
        // list.remove inside the loop would cause. The list returned by super must allow removing
        // and adding.
        ListIterator<IPluginModule> iterator = pluginModules.listIterator();
        while (iterator.hasNext()) {
            IPluginModule pluginModule = iterator.next();
            //如果不想使用融云默认的地理位置,则排除掉；然后新加地理位置
            if (pluginModule instanceof CombineLocationPlugin) {
                iterator.remove();
            //去掉文件插件
            } else if (pluginModule instanceof FilePlugin) {
                iterator.remove();
            }
        }
        // Added once after the loop, so it is last and present even when no combined location
        // plugin was found.
        pluginModules.add(new DefaultLocationPlugin());
        return pluginModules;
    }

}
