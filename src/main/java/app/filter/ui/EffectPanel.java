/*
 * Nests two listener types for an adjust panel; only page changes carry data.
 */
package app.filter.ui;

/** The listeners an adjust panel reports to. */
public interface EffectPanel {
    interface ViewStateListener {
        void onPageChanged(int page);
    }

    interface GestureListener {
    }
}
