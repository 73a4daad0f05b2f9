// Stand-in for the IM push config: built by its Builder (no vendor channels set here).
package io.rong.push.pushconfig;

public class PushConfig {
    public static class Builder {
        public PushConfig build() {
            return new PushConfig();
        }
    }
}
