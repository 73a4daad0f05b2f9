package com.cydalin.hugeroad;

import android.app.Activity;

import com.cydalin.hugeroad.activity.MainActivity;
import com.cydalin.hugeroad.host.Host;
import com.cydalin.hugeroad.natives.AndroidModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as the host program does and records what it sends to JS. */
public final class TestApp {
    /** Each JS event as "name payload", e.g. dzEvent {"type":"7"}. */
    public static final List<String> events = new ArrayList<>();

    public static MainActivity start() {
        ReactApplicationContext.jsEvents = (name, data) -> events.add(name + " " + data);
        MainActivity main = Host.start();
        events.clear();
        return main;
    }

    public static AndroidModule module() {
        return (AndroidModule) Host.module("AndroidModule");
    }

    public static void idle() {
        Host.idle();
    }

    /** Brings up the activities the app started, closes finished ones; the top one. */
    public static Activity next() {
        Host.settle();
        return Host.current();
    }
}
