// Stand-in for the host framework's application states: an observer is only handed back.
package com.cynenix.rhodes;

public class RhodesApplication {
    public static class StateObserver {
    }

    public enum AppState {
        AppStarted;

        public StateObserver addObserver(String name, boolean once) { return new StateObserver(); }
    }
}
